package org.ow2.dsrg.fm.origbp.node;

/**
 * An event, such as "!itf.method^" (the environment calls) or "?itf.method^" (the component
 * makes a request). Every node of one event carries the same index.
 */
public class EventNode extends TreeNode
{
	private int eventIndex;
	
	public EventNode(String protocol, int eventIndex)
	{
		super(protocol, NO_CHILDREN);
		this.eventIndex = eventIndex;
	}
	
	/**
	 * Returns the index of the event, which names the flag eventFlag<index> of a trigger event.
	 */
	public int getEventIndex()
	{
		return eventIndex;
	}
}
