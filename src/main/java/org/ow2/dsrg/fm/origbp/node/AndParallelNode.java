package org.ow2.dsrg.fm.origbp.node;

/**
 * Its children run in parallel, "(a | b)".
 */
public class AndParallelNode extends TreeNode
{
	public AndParallelNode(TreeNode[] children)
	{
		super(join(children, "|"), children);
	}
}
