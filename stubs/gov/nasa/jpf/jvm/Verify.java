package gov.nasa.jpf.jvm;

import java.util.Random;

/**
 * A plain stand-in for the Java PathFinder model checker's Verify class, which is not served here.
 * Under the model checker each choice is tried; under a plain JVM this takes one random path.
 */
public class Verify
{
	private static final Random RANDOM = new Random();
	
	/**
	 * Returns a value in 0..max.
	 */
	public static int random(int max)
	{
		return RANDOM.nextInt(max + 1);
	}
}
