package org.ow2.dsrg.fm.origbp.node;

/**
 * The sequence of its children, "(a ; b)".
 */
public class SequenceNode extends TreeNode
{
	public SequenceNode(TreeNode[] children)
	{
		super(join(children, ";"), children);
	}
}
