package org.ow2.dsrg.fm.envgen;

/**
 * Gives the values that the generated stubs return and that the environment driver passes as
 * arguments. The caller writes the class that EnvDescriptor.valueSetsClass names: public, with a
 * no-argument constructor, implementing this interface. Each method returns one value of the set
 * for the method of the Java interface, chosen with Verify.random so that the model checker tries
 * each value.
 */
public interface EnvValueSets
{
	public boolean getBoolean(String componentName, String javaItfName, String methodName);
	
	public byte getByte(String componentName, String javaItfName, String methodName);
	
	public short getShort(String componentName, String javaItfName, String methodName);
	
	public int getInt(String componentName, String javaItfName, String methodName);
	
	public long getLong(String componentName, String javaItfName, String methodName);
	
	public char getChar(String componentName, String javaItfName, String methodName);
	
	public float getFloat(String componentName, String javaItfName, String methodName);
	
	public double getDouble(String componentName, String javaItfName, String methodName);
	
	public String getString(String componentName, String javaItfName, String methodName);
	
	/**
	 * Returns a value of the type typeName, the full name of a class or an array type in source
	 * form such as "int[][]".
	 */
	public Object getObject(String typeName, String componentName, String javaItfName, String methodName);
}
