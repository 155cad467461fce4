package org.ow2.dsrg.fm.envgen;

/**
 * A component interface for the tests, with array parameters and results.
 */
public interface Board
{
	int[][] grid(String[] names);
	
	void put(int value);
}
