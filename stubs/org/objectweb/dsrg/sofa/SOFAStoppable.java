package org.objectweb.dsrg.sofa;

/**
 * A stand-in for the component framework's interface, which is not served here: a component
 * that is told it is stopping, then stopped.
 */
public interface SOFAStoppable
{
	public void stopping();
	
	public void stop();
}
