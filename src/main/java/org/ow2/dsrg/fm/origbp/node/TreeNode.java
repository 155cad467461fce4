package org.ow2.dsrg.fm.origbp.node;

/**
 * A node of a behaviour protocol tree: an event, the empty protocol, or an operator over its
 * operands.
 */
public abstract class TreeNode
{
	protected static final TreeNode[] NO_CHILDREN = new TreeNode[0];
	
	/**
	 * The protocol text of the node: the token of an event, such as "!itf.method^", or the text of
	 * the whole subtree of an operator node. Never null.
	 */
	public String protocol;
	
	private TreeNode[] children;
	
	protected TreeNode(String protocol, TreeNode[] children)
	{
		this.protocol = protocol;
		this.children = children;
	}
	
	/**
	 * Returns the operands of an operator node, or an empty array for a leaf.
	 */
	public TreeNode[] getChildren()
	{
		return children;
	}
	
	/**
	 * Joins the protocol texts of the children with the operator, in parentheses; for example,
	 * ";" gives "(a ; b)".
	 */
	protected static String join(TreeNode[] children, String operator)
	{
		String text = "(";
		for (int i = 0; i < children.length; i++)
		{
			if (i > 0)
				text = text + " " + operator + " ";
			text = text + children[i].protocol;
		}
		return text + ")";
	}
}
