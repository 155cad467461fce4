package org.ow2.dsrg.fm.envgen;

/**
 * A component interface for the tests, with array parameters and results and an overloaded method.
 */
public interface Board
{
	public int[][] grid(String[] names);
	
	public void put(int value);
	
	public void put(String value);
}
