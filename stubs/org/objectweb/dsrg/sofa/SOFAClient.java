package org.objectweb.dsrg.sofa;

/**
 * A stand-in for the component framework's interface, which is not served here: a component
 * that is given the objects of its required interfaces.
 */
public interface SOFAClient
{
	public void setRequired(String name, Object iface);
}
