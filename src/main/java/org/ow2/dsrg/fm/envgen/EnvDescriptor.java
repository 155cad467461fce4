package org.ow2.dsrg.fm.envgen;

import java.util.Map;
import java.util.Set;

import org.ow2.dsrg.fm.origbp.node.TreeNode;

/**
 * Describes the component whose environment CodeGenerator writes. The caller fills in every field
 * before calling CodeGenerator.generate.
 */
public class EnvDescriptor
{
	/** The full name of the component, such as "a.b.Comp"; the environment and main classes are named after it. */
	public String componentName;
	
	/** The full name of the class that implements the component. */
	public String implClass;
	
	/** The full name of the class that gives the values of parameters and results. */
	public String valueSetsClass;
	
	/** The folder that the generated sources are written into. */
	public String destDir;
	
	/** Maps each provided interface name of the component to the full name of its Java interface. */
	public Map providedItfs;
	
	/** Maps each required interface name of the component to the full name of its Java interface. */
	public Map requiredItfs;
	
	/** The root of the environment's behaviour protocol tree. */
	public TreeNode envProtocolNode;
	
	/** The "itf.method" names of the requests on required interfaces that the environment waits for. */
	public Set triggerEvents;
}
