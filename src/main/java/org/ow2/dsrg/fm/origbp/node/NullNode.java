package org.ow2.dsrg.fm.origbp.node;

/**
 * The empty protocol, NULL.
 */
public class NullNode extends TreeNode
{
	public NullNode()
	{
		super("NULL", NO_CHILDREN);
	}
}
