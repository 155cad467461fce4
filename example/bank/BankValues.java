package bank;

import gov.nasa.jpf.jvm.Verify;

import org.ow2.dsrg.fm.envgen.EnvValueSets;

/**
 * The example's value sets: each method returns one value of a small set, chosen with
 * Verify.random so that the model checker tries each. The example's interfaces use only int and
 * String values.
 */
public class BankValues implements EnvValueSets
{
	private static final int[] AMOUNTS = { 1, 10, 100 };
	
	private static final String[] NAMES = { "alice", "bob" };
	
	public int getInt(String componentName, String javaItfName, String methodName)
	{
		return AMOUNTS[Verify.random(AMOUNTS.length - 1)];
	}
	
	public String getString(String componentName, String javaItfName, String methodName)
	{
		return NAMES[Verify.random(NAMES.length - 1)];
	}
	
	public boolean getBoolean(String componentName, String javaItfName, String methodName)
	{
		return Verify.random(1) == 1;
	}
	
	public byte getByte(String componentName, String javaItfName, String methodName)
	{
		return (byte) Verify.random(1);
	}
	
	public short getShort(String componentName, String javaItfName, String methodName)
	{
		return (short) Verify.random(1);
	}
	
	public long getLong(String componentName, String javaItfName, String methodName)
	{
		return Verify.random(1);
	}
	
	public char getChar(String componentName, String javaItfName, String methodName)
	{
		return (char) ('a' + Verify.random(1));
	}
	
	public float getFloat(String componentName, String javaItfName, String methodName)
	{
		return Verify.random(1);
	}
	
	public double getDouble(String componentName, String javaItfName, String methodName)
	{
		return Verify.random(1);
	}
	
	public Object getObject(String typeName, String componentName, String javaItfName, String methodName)
	{
		return null;
	}
}
