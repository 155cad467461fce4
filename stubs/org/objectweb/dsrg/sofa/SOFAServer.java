package org.objectweb.dsrg.sofa;

/**
 * A stand-in for the component framework's interface, which is not served here: a component
 * that hands out the objects of its provided interfaces.
 */
public interface SOFAServer
{
	public Object getProvided(String name);
}
