package org.ow2.dsrg.fm.origbp.node;

/**
 * A choice of one of its children, "(a + b)".
 */
public class AlternativeNode extends TreeNode
{
	public AlternativeNode(TreeNode[] children)
	{
		super(join(children, "+"), children);
	}
}
