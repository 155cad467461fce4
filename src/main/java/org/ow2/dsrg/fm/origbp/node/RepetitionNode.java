package org.ow2.dsrg.fm.origbp.node;

/**
 * Its child repeated any number of times, "a*".
 */
public class RepetitionNode extends TreeNode
{
	public RepetitionNode(TreeNode child)
	{
		super(child.protocol + "*", new TreeNode[] { child });
	}
}
