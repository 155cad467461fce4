package org.objectweb.dsrg.sofa;

/**
 * A stand-in for the component framework's interface, which is not served here: a component
 * that is started.
 */
public interface SOFARunnable
{
	public void start();
}
