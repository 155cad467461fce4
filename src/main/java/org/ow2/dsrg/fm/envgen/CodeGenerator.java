package org.ow2.dsrg.fm.envgen;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ow2.dsrg.fm.origbp.node.AlternativeNode;
import org.ow2.dsrg.fm.origbp.node.AndParallelNode;
import org.ow2.dsrg.fm.origbp.node.EventNode;
import org.ow2.dsrg.fm.origbp.node.NullNode;
import org.ow2.dsrg.fm.origbp.node.RepetitionNode;
import org.ow2.dsrg.fm.origbp.node.SequenceNode;
import org.ow2.dsrg.fm.origbp.node.TreeNode;

/**
 * Generates the Java sources that run a component under Java PathFinder: one stub per required
 * interface, an environment driver that exercises the provided interfaces, and a main class that
 * wires them together. Every file is overwritten if it already exists.
 */
public class CodeGenerator
{
	private static final String DEF_MAIN_PKG = "test";
	
	private static final String ENV_VALUES_ATTR = "envValues";
	
	private static final String EVENT_LOCK = "eventLock";
	
	private static final String EVENT_FLAG = "eventFlag";

	/**
	 * Generates the environment classes needed to verify the Java implementation of a SOFA 2.0 component.
	 * 
	 * @param envDesc 	An EnvDescriptor object containing information about the component that we want to verify.
	 * 
	 * @return 			A names Map object that maps SOFA 2.0 interface names to Java class names:
	 * 					- The required interface names are mapped to generated stub class names.
	 * 					- The provided interface names are mapped to the implementation class name.
	 * 
	 * @throws Exception
	 */
	public Map generate(EnvDescriptor envDesc) 
		throws Exception
	{
		// Stub names are computed up front because they serve both as stub file names and as the
		// classes the main class instantiates.
		Map requiredItfsStubNames = computeRequiredItfsStubNames(envDesc.requiredItfs);
		
		List triggerEventFlags = new LinkedList();

		// Generate the code for the stubs of required interfaces.
		Iterator it = envDesc.requiredItfs.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			String itfName = (String) entry.getKey();
			String javaItfName = (String) entry.getValue();
			String stubClassName = (String) requiredItfsStubNames.get(itfName);
			
			List flags = generateRequiredItfStub(envDesc, itfName, javaItfName, stubClassName);
			triggerEventFlags.addAll(flags);
		}
		
		// Generate the code for the environment class.
		generateEnvironmentDriver(envDesc);
		
		// Generate the code for the main class.
		generateMainClass(envDesc, requiredItfsStubNames, triggerEventFlags);
		
		// Return the names map.
		Map itf2class = new HashMap();
		// Provided interfaces are added last, so a name that is both required and provided maps to
		// the implementation class.
		itf2class.putAll(requiredItfsStubNames);
		it = envDesc.providedItfs.keySet().iterator();
		while (it.hasNext())
		{
			String itfName = (String) it.next();
			itf2class.put(itfName, envDesc.implClass);
		}
		
		return itf2class;
	}
	
	/**
	 * Returns the name of the Java main class that drives the component verification.
	 * 
	 * @param componentName	The component full name.
	 * 
	 * @return				Returns the full name of the generated main class.
	 */
	public String getMainClassName(String componentName)
	{
		String packageName = getPackageName(componentName);
		if (packageName == null || packageName.length() == 0)
			packageName = DEF_MAIN_PKG;
		
		// For example, "a.b.Comp" gives "a.b.CompMain", and "Comp" gives "test.CompMain".
		return packageName + "." + getShortClassName(componentName) + "Main";
	}
	
	/**
	 * Generates the Java code of a stub implementation for a required interface of the component that we want to
	 * verify.
	 * 
	 * @param envDesc		The descriptor of the component that we want to verify.
	 * @param itfName		The name of the required interface in the component.
	 * @param javaItfName	The name of the Java interface that corresponds to the SOFA 2.0 interface.
	 * @param stubClassName	The name of the stub class that we generate.
	 * 
	 * @return				Returns a list of Java flag (Boolean) variable names that are "raised" by the stub when an
	 * 						event is triggered by an interface call. The list may be empty.
	 * 
	 * @throws Exception
	 */
	private List generateRequiredItfStub(EnvDescriptor envDesc, 
										 String itfName, 
										 String javaItfName, 
										 String stubClassName)
		throws Exception
	{
		List eventFlags = new LinkedList();
		
		// Reflection! The class is loaded before the file is opened, so a failed lookup leaves no
		// open writer.
		Class javaItfClass = Class.forName(javaItfName);
		
		// Open the stub file for writing and create the package directories (if necessary).
		String sourceFileName = getSourceFileName(envDesc.destDir, stubClassName);
		makePackageDirs(sourceFileName);
		PrintWriter out = new PrintWriter(new FileWriter(sourceFileName));
		
		// Print the stub package name.
		String packageName = getPackageName(stubClassName);
		// A stub in the default package gets no package statement.
		if (packageName != null && packageName.length() > 0)
		{
			out.println("package " + packageName + ";");
			out.println();
		}
		
		// Imports.
		out.println("import gov.nasa.jpf.jvm.Verify;");
		out.println();
		out.println("import org.objectweb.dsrg.sofa.*;");
		out.println();
		out.println("import org.ow2.dsrg.fm.envgen.EnvValueSets;");
		out.println();
		// Uses the same default package as the main class.
		String compPkgName = getPackageName(envDesc.componentName);
		if (compPkgName == null || compPkgName.length() == 0)
			compPkgName = DEF_MAIN_PKG;
		out.println("import " + compPkgName + ".*;");
		out.println();
		out.println();
		
		// The stub class header.
		out.println("public class " + getShortClassName(stubClassName) + " implements " + javaItfName + ", SOFAServer");
		out.println("{");	
		
		// Declare the environment values attribute and provide the stub constructor.
		printEnvValueAttribute(out, 1, stubClassName, envDesc.valueSetsClass);

		// The mandatory SOFAServer method.
		out.println("\tpublic Object getProvided(String name)");
		out.println("\t{");
		out.println("\t\treturn this;");
		out.println("\t}");
		
		// getMethods also returns public methods inherited from superinterfaces, so the stub
		// implements them all.
		Method[] itfMethods = javaItfClass.getMethods();
		for (int i = 0; i < itfMethods.length; i++)
		{
			Method itfMethod = itfMethods[i];
			
			String retTypeName = itfMethod.getReturnType().getName();
			// For arrays, getName returns the internal form such as "[I", which is not valid
			// source code.
			if (itfMethod.getReturnType().isArray())
				retTypeName = printArrayType(retTypeName);

			out.print("\t");
			
			// All our interfaces are public!
			out.print("public ");
			
			out.print(retTypeName + " ");
			out.print(itfMethod.getName());
			
			// Parameter types.
			Class[] paramTypes = itfMethod.getParameterTypes();
			out.print("(");
			for (int j = 0; j < paramTypes.length; j++)
			{
				Class paramType = paramTypes[j];
				if (paramType.isArray())
					out.print(printArrayType(paramType.getName()) + " arg" + j);
				else
					out.print(paramType.getName() + " arg" + j);
				
				if (j < paramTypes.length - 1)
					out.print(", ");
			}
			out.print(")");
			
			// Exception types.
			Class[] exceptTypes = itfMethod.getExceptionTypes();
			if (exceptTypes.length > 0) out.print(" throws ");
			for (int j = 0; j < exceptTypes.length; j++)
			{
				Class exceptType = exceptTypes[j];
				out.print(exceptType.getName());
				if (j < exceptTypes.length - 1)
					out.print(", ");
			}
			out.println();
			out.println("\t{");
			
			// Is the event in the method call a trigger event?
			String eventName = itfName + "." + itfMethod.getName();
			int eventIndex = getTriggerEventIndex(envDesc.envProtocolNode, eventName, envDesc.triggerEvents);
			if (eventIndex >= 0)
			{
				// The stub raises the flag and wakes the driver under the same lock that
				// printWaitForEventFlags waits on. Both use names fully qualified with the main
				// class, where the flag is declared.
				String lockName = getMainClassName(envDesc.componentName) + "." + EVENT_LOCK;
				String flagName = getMainClassName(envDesc.componentName) + "." + EVENT_FLAG + eventIndex;
				
				out.println("\t\tsynchronized(" + lockName + ")");
				out.println("\t\t{");
				out.println("\t\t\t" + flagName + " = true;");
				out.println("\t\t\t" + lockName + ".notifyAll();");
				out.println("\t\t}");
				
				// Only the bare flag name is returned, because generateMainClass declares it as a
				// field of the main class. Overloads of the method raise the same flag, so it is
				// added once.
				if (!eventFlags.contains(EVENT_FLAG + eventIndex))
					eventFlags.add(EVENT_FLAG + eventIndex);
			}

			// Void methods get no return statement, and every other method returns a value drawn
			// from the value sets.
			if (!retTypeName.equals("void"))
				out.println("\t\treturn " + printValueSelection(envDesc.componentName, 
																javaItfName, 
																itfMethod.getName(), 
																retTypeName) 
									+ ";");

			out.println("\t}");
			out.println();
		}
		
		// The stub class closing curly braces.
		out.println("}");
		
		// Close the stub class file and return the list of trigger event flag names.
		out.close();
		return eventFlags;
	}
	
	/**
	 * Generates the Java code of the main class that drives the component under verification.
	 * 
	 * @param envDesc					The descriptor of the component that we want to verify.
	 * @param requiredItfsStubNames		A map with the names of the stub classes for the required interfaces that
	 * 									should be used for the verification.
	 * @param triggerEventFlags			A list of Java flag (Boolean) variable names that are initially defined in the
	 * 									main class and are "raised" by the stubs when an event is triggered by an
	 * 									interface call.
	 * 
	 * @return							Returns the name of the generated main class.
	 * 
	 * @throws Exception
	 */
	private String generateMainClass(EnvDescriptor envDesc,
								     Map requiredItfsStubNames,
								     List triggerEventFlags)
		throws Exception
	{
		// Get the package and full class name of the generated main class and open its source file for writing.
		String packageName = getPackageName(envDesc.componentName);
		if (packageName == null || packageName.length() == 0)
			packageName = DEF_MAIN_PKG;		
		String mainClassName = getMainClassName(envDesc.componentName);
		String sourceFileName = getSourceFileName(envDesc.destDir, mainClassName);
		makePackageDirs(sourceFileName);
		PrintWriter out = new PrintWriter(new FileWriter(sourceFileName));
		
		// Print the main class package name.
		out.println("package " + packageName + ";");
		out.println();
		
		// Imports.
		out.println("import org.objectweb.dsrg.sofa.SOFARunnable;");
		out.println("import org.objectweb.dsrg.sofa.SOFAStoppable;");
		out.println("import org.objectweb.dsrg.sofa.SOFAServer;");
		out.println("import org.objectweb.dsrg.sofa.SOFAClient;");
		out.println();
		out.println();
		
		// The class header.
		out.println("public class " + getShortClassName(mainClassName));
		out.println("{");

		// The lock object.
		out.println("\tpublic static final String " + EVENT_LOCK + " = \"EventLock\";");
		
		// Create the event flags.
		Iterator it = triggerEventFlags.iterator();
		while (it.hasNext())
		{
			String eventFlag = (String) it.next();
			out.println("\tpublic static boolean " + eventFlag + " = false;");
		}
		
		out.println();
		out.println();

		// The main method.
		out.println("\tpublic static void main(String[] args)");
		out.println("\t{");
		out.println("\t\ttry");
		out.println("\t\t{");
		
		// Create the component implementation instance.
		out.println("\t\t\t" + envDesc.implClass + " comp = new " + envDesc.implClass + "();");
		out.println();
		
		// Create the environment instance.
		out.println("\t\t\t" + envDesc.componentName + "Environment env = new " + envDesc.componentName + "Environment();");
		out.println();
		
		// Connect the component to the environment through it's provided interfaces.
		out.println("\t\t\tSOFAClient envSofaClient = (SOFAClient) env;");
		it = envDesc.providedItfs.keySet().iterator();
		while (it.hasNext())
		{
			String provItf = (String) it.next();
			// A component that is a SOFAServer hands out its interface objects itself. Otherwise
			// the component object is passed directly.
			out.println("\t\t\tif (comp instanceof SOFAServer) envSofaClient.setRequired(\"" + provItf + "\", ((SOFAServer) comp).getProvided(\"" + provItf + "\"));");
			out.println("\t\t\telse envSofaClient.setRequired(\"" + provItf + "\", comp);");
		}
		
		// Connect the component to the stubs through it's required interfaces.
		if (requiredItfsStubNames.size() > 0)
		{
			out.println("\t\t\tSOFAClient compSofaClient = (SOFAClient) comp;");
			it = requiredItfsStubNames.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry entry = (Map.Entry) it.next();
				String reqItf = (String) entry.getKey();
				String stubClassName = (String) entry.getValue();
				
				out.println("\t\t\t" + stubClassName + " " + reqItf + "Obj = new " + stubClassName + "();");
				out.println("\t\t\tcompSofaClient.setRequired(\"" + reqItf + "\", ((SOFAServer) " + reqItf + "Obj).getProvided(\"" + reqItf + "\"));");
			}
		}
		out.println();
		
		// Order: start the component, run the environment on the current thread until its protocol
		// completes, then call stopping and stop.
		out.println("\t\t\tif (comp instanceof SOFARunnable) ((SOFARunnable) comp).start();");
		out.println("\t\t\tenv.run();");
		out.println("\t\t\tif (comp instanceof SOFAStoppable) ((SOFAStoppable) comp).stopping();");
		out.println("\t\t\tif (comp instanceof SOFAStoppable) ((SOFAStoppable) comp).stop();");
		
		// Method closing curly braces.
		out.println("\t\t}");
		out.println("\t\tcatch (Exception e)");
		out.println("\t\t{");
		out.println("\t\t\te.printStackTrace();");
		out.println("\t\t}");
		out.println("\t}");
		
		// Class closing curly braces.
		out.println("}");

		// Close the main class file and return its full name.
		out.close();
		
		return mainClassName;
	}
	
	/**
	 * Generates the Java code of the environment driver that drives the interaction between the provided interfaces
	 * of the component that we want to verify.
	 * 
	 * @param envDesc		The descriptor of the component that we want to verify.
	 * 
	 * @throws Exception
	 */
	private void generateEnvironmentDriver(EnvDescriptor envDesc) 
		throws Exception
	{
		// Create the environment driver file and the package directories (if necessary).
		String packageName = getPackageName(envDesc.componentName);
		if (packageName == null || packageName.length() == 0)
			packageName = DEF_MAIN_PKG;
		String envClassName = packageName + "." + getShortClassName(envDesc.componentName) + "Environment";
		String sourceFileName = getSourceFileName(envDesc.destDir, envClassName);
		makePackageDirs(sourceFileName);
		PrintWriter out = new PrintWriter(new FileWriter(sourceFileName));
		
		// Print the environment driver package name.
		out.println("package " + packageName + ";");
		out.println();

		// Imports.
		out.println("import gov.nasa.jpf.jvm.Verify;");
		out.println();
		out.println("import org.objectweb.dsrg.sofa.SOFAClient;");
		out.println();		
		out.println("import org.ow2.dsrg.fm.envgen.EnvValueSets;");
		out.println();		
		out.println();
		
		// The class header.
		out.println("public class " + getShortClassName(envClassName) + " implements SOFAClient, Runnable");
		out.println("{");
		
		// Declare the environment values attribute and provide the environment driver constructor.
		printEnvValueAttribute(out, 1, envClassName, envDesc.valueSetsClass);
		out.println();
		
		// The local provided interface references.
		Iterator it = envDesc.providedItfs.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			String itfName = (String) entry.getKey();
			String javaItfName = (String) entry.getValue();			
			
			out.println("\tprivate " + javaItfName + " " + itfName + " = null;");
		}
		out.println();
		
		// The SOFAClient method needed to set the local provided interface references.
		out.println("\tpublic void setRequired(String name, Object iface)");
		out.println("\t{");
		it = envDesc.providedItfs.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			String itfName = (String) entry.getKey();
			String javaItfName = (String) entry.getValue();			
			
			out.println("\t\tif (name.equals(\"" + itfName + "\")) " + itfName + " = (" + javaItfName + ") iface;");
		}
		out.println("\t}");
		out.println();

		// The run method, implementing the Runnable interface.
		out.println("\tpublic void run()");
		out.println("\t{");
		
		// The method body, implemented as a translation of the environment protocol tree to Java code. 
		// The counter starts at 0, so the first generated name is i1 or EnvThread1.
		try
		{
			printProtocolNode(out, 2, 0, envDesc.componentName, envDesc.envProtocolNode, envDesc.providedItfs, envDesc.triggerEvents);
		}
		catch (Exception ex)
		{
			// A failed translation, such as a provided interface class that cannot be loaded,
			// closes the file before the exception is passed on.
			out.close();
			throw ex;
		}
		
		// Method closing curly braces.
		out.println("\t}");
		
		// Class closing curly braces.
		out.println("}");
		
		out.close();
	}
	
	/**
	 * Translates one protocol tree node into statements of the driver's run method. Returns the
	 * updated counter used to make the names i<n>, EnvThread<n> and th<n> unique. Event nodes that
	 * are neither trigger events on required interfaces nor "!...^" calls emit nothing.
	 */
	private int printProtocolNode(PrintWriter out, 
								  int tabLevel, 
								  int varNum, 
								  String componentName,
								  TreeNode tn,
								  Map providedItfs,
								  Set triggerEvents)
		throws Exception
	{
		int newVarNum = varNum;
		
		if (tn instanceof EventNode)
		{
			if (isTriggerEventOnRequiredItf(tn, providedItfs, triggerEvents))
			{
				String lockName = getMainClassName(componentName) + "." + EVENT_LOCK;
				String flagName = getMainClassName(componentName) + "." + EVENT_FLAG + ((EventNode) tn).getEventIndex();

				printWaitForEventFlags(out, tabLevel, lockName, new String[] { flagName });
			}
			else
			{
				// If this is a LOCAL context event, start the corresponding call on the provided interface(s).
				if (tn.protocol.charAt(0) == '!' && tn.protocol.charAt(tn.protocol.length() - 1) == '^')
					printCallOnProvItf(out, tabLevel, (EventNode) tn, providedItfs, componentName);	
			}
		}
		else if (tn instanceof SequenceNode)
		{
			TreeNode[] children = tn.getChildren();
			for (int i = 0; i < children.length; i++)
				newVarNum = printProtocolNode(out, tabLevel, newVarNum, componentName, children[i], providedItfs, triggerEvents);
		}
		else if (tn instanceof AlternativeNode)
		{
			TreeNode[] children = tn.getChildren();
			
			printTabs(out, tabLevel);
			// Verify.random(n) yields 0..n, so passing children.length - 1 gives one value per
			// branch; for 3 children the code emits Verify.random(2) and branches 0, 1 and 2.
			out.println("int i" + ++newVarNum + " = Verify.random(" + (children.length - 1) + ");");
			// Keep the selector number, because the recursive calls below advance newVarNum and
			// each nested choice needs its own variable.
			int ifVarNum = newVarNum;
			
			for (int i = 0; i < children.length; i++)
			{
				printTabs(out, tabLevel);
				out.println("if (i" + ifVarNum + " == " + i + ")");
				printTabs(out, tabLevel);
				out.println("{");
				
				newVarNum = printProtocolNode(out, tabLevel + 1, newVarNum, componentName, children[i], providedItfs, triggerEvents);
				
				printTabs(out, tabLevel);
				out.println("}");
			}
		}
		else if (tn instanceof RepetitionNode)
		{
			TreeNode[] children = tn.getChildren();
			
			// Print the repetition only if some child does more than waiting for trigger events on required interfaces.
			boolean allChildrenCallsOnReqItfs = true;
			for (int i = 0; i < children.length; i++)
			{
				if ( !(children[i] instanceof NullNode) && !children[i].protocol.endsWith("$") && !onlyCallsOnRequiredItfs(children[i], providedItfs, triggerEvents))
					allChildrenCallsOnReqItfs = false;
			}
			if (!allChildrenCallsOnReqItfs)
			{
				printTabs(out, tabLevel);
				// A repetition becomes a two-way choice: 0 runs the body twice and 1 runs nothing.
				// The body is printed twice, so the counter gives each copy fresh variable and
				// thread names.
				out.println("int i" + ++newVarNum + " = Verify.random(1);");
				int ifVarNum = newVarNum;
				
				printTabs(out, tabLevel);
				out.println("if (i" + ifVarNum + " == 0)");
				
				printTabs(out, tabLevel);
				out.println("{");
				
				for (int i = 0; i < children.length; i++)
					newVarNum = printProtocolNode(out, tabLevel + 1, newVarNum, componentName, children[i], providedItfs, triggerEvents);
				for (int i = 0; i < children.length; i++)
					newVarNum = printProtocolNode(out, tabLevel + 1, newVarNum, componentName, children[i], providedItfs, triggerEvents);
				
				printTabs(out, tabLevel);
				out.println("}");

				printTabs(out, tabLevel);
				out.println("if (i" + ifVarNum + " == 1)");

				printTabs(out, tabLevel);
				out.println("{");
				printTabs(out, tabLevel);
				out.println("}");
			}
		}
		else if (tn instanceof AndParallelNode)
		{
			// Each parallel branch becomes a local thread class, EnvThread<n>. All threads are
			// declared first, then started, then awaited in turn.
			TreeNode[] children = tn.getChildren();
			
			int[] threadNums = new int[children.length];
			
			for (int i = 0; i < children.length; i++)
			{
				threadNums[i] = ++newVarNum;
				printTabs(out, tabLevel);
				out.println("class EnvThread" + threadNums[i] + " extends Thread");
				printTabs(out, tabLevel);
				out.println("{");
				
				printTabs(out, tabLevel + 1);
				out.println("boolean thFlag = false;");
				out.println("");
				printTabs(out, tabLevel + 1);
				out.println("public void run()");
				printTabs(out, tabLevel + 1);
				out.println("{");
				
				newVarNum = printProtocolNode(out, tabLevel + 2, newVarNum, componentName, children[i], providedItfs, triggerEvents);
				
				printTabs(out, tabLevel + 2);
				// The thread raises thFlag under its own monitor, which is the monitor the parent
				// waits on. A branch that finishes before the parent starts waiting is therefore
				// still seen.
				out.println("synchronized (this) { thFlag = true; this.notify(); }");
				
				printTabs(out, tabLevel + 1);
				out.println("}");
				
				printTabs(out, tabLevel);
				out.println("};");
				
				out.println("EnvThread" + threadNums[i] + " th" + threadNums[i] + " = new EnvThread" + threadNums[i] + "();");
			}
			
			for (int i = 0; i < threadNums.length; i++)
			{
				printTabs(out, tabLevel);
				out.println("th" + threadNums[i] + ".start();");
				
			}
			
			printTabs(out, tabLevel);
			out.println("try");
			printTabs(out, tabLevel);
			out.println("{");
			
			for (int i = 0; i < threadNums.length; i++)
			{
				printTabs(out, tabLevel + 1);
				out.println("synchronized (th" + threadNums[i] + ") { while (!th" + threadNums[i] + ".thFlag) { th" + threadNums[i] + ".wait(); }}");
			}
			
			printTabs(out, tabLevel);
			out.println("}");
			printTabs(out, tabLevel);
			out.println("catch (InterruptedException ex) {}");				
		}

		return newVarNum;
	}
	
	/**
	 * Parses "!itf.method^" at the first '.'; for example, "!a.foo^" gives interface "a" and
	 * method "foo". A call is emitted for every public method with that name, so each overload is
	 * called. Arguments come from the value sets, and results are discarded.
	 */
	private void printCallOnProvItf(PrintWriter out, 
									int tabLevel,
									EventNode en, 
									Map providedItfs,
									String componentName)
	   throws Exception
	{
		String event = en.protocol;
		int k = event.indexOf('.');
		String itfName = event.substring(1, k);
		String methodName = event.substring(k + 1, event.length() - 1);
		
		String javaItfName = (String) providedItfs.get(itfName);
		
		Class javaItfClass = Class.forName(javaItfName);
		Method[] itfMethods = javaItfClass.getMethods();

		for (int i = 0; i < itfMethods.length; i++)
		{
			Method itfMethod = itfMethods[i];
			
			if (itfMethod.getName().equals(methodName))
			{
				printTabs(out, tabLevel);
				out.print(itfName + "." + methodName);
				
				// Parameter types.
				Class[] paramTypes = itfMethod.getParameterTypes();
				out.print("(");
				for (int j = 0; j < paramTypes.length; j++)
				{
					Class paramType = paramTypes[j];

					String paramTypeName = paramType.getName();
					if (paramType.isArray())
						paramTypeName = printArrayType(paramTypeName);

					if ( ! paramTypeName.equals("void") )
						out.print(printValueSelection(componentName, 
													  javaItfName, 
													  itfMethod.getName(), 
													  paramTypeName));
					
					if (j < paramTypes.length - 1)
						out.print(", ");
				}
				out.println(");");
			}
		}
	}
	
	/**
	 * Emits a block that waits on the lock until at least one of the flags is true. The loop
	 * condition is the AND of the negated flags. All flags are then cleared, so a raised event is
	 * consumed only once. Empty names are skipped. If every name is empty, an empty synchronized
	 * block is emitted. A null lock or array emits nothing.
	 */
	private void printWaitForEventFlags(PrintWriter out, 
										int tabLevel, 
										String lockName, 
										String[] flagNames)
	{
		if (lockName == null || flagNames == null)
			return;
		
		printTabs(out, tabLevel);
		out.println("synchronized(" + lockName + ")");
		printTabs(out, tabLevel);
		out.println("{");
		
		boolean flagsEmpty = true;
		for (int i = 0; i < flagNames.length; i++)
		{
			if (!flagNames[i].equals(""))
				flagsEmpty = false;
		}
		if (!flagsEmpty && flagNames.length > 0)
		{
			printTabs(out, tabLevel + 1);
			out.print("while (");
			
			boolean first = true;
			for (int i = 0; i < flagNames.length; i++)
			{
				if (!flagNames[i].equals(""))
				{
					if (first)
						first = false;
					else
						out.print(" && ");
					
					out.print("(!" + flagNames[i] + ")");
				}
			}
			
			out.println(")");
			
			printTabs(out, tabLevel + 1);
			out.println("{");
			printTabs(out, tabLevel + 2);
			out.println("try { " + lockName + ".wait(); } catch (InterruptedException ex) {}");
			printTabs(out, tabLevel + 1);
			out.println("}");
			for (int i = 0; i < flagNames.length; i++)
				if (!flagNames[i].equals(""))
				{
					printTabs(out, tabLevel + 1);
					out.println(flagNames[i] + " = false;");
				}
		}
		
		printTabs(out, tabLevel);
		out.println("}");
	}
	
	/**
	 * Emits the value-set field and a no-arg constructor for the named class. If the value-set
	 * class cannot be instantiated, the stack trace is printed and the field stays null.
	 */
	private void printEnvValueAttribute(PrintWriter out, int tabLevel, String className, String valueSetsClass)
	{
		printTabs(out, tabLevel);
		out.println("private EnvValueSets " + ENV_VALUES_ATTR + ";");

		out.println();
		printTabs(out, tabLevel);
		out.println("public " + getShortClassName(className) + "()");
		
		printTabs(out, tabLevel);
		out.println("{");
		
		printTabs(out, tabLevel + 1);
		out.println("try");
		printTabs(out, tabLevel + 1);
		out.println("{");
		printTabs(out, tabLevel + 2);
		out.println(ENV_VALUES_ATTR + " = new " + valueSetsClass + "();");
		printTabs(out, tabLevel + 1);
		out.println("}");
		printTabs(out, tabLevel + 1);
		out.println("catch (Exception ex)");
		printTabs(out, tabLevel + 1);
		out.println("{");
		printTabs(out, tabLevel + 2);
		out.println("ex.printStackTrace();");
		printTabs(out, tabLevel + 2);
		out.println(ENV_VALUES_ATTR + " = null;");
		printTabs(out, tabLevel + 1);
		out.println("}");
		
		printTabs(out, tabLevel);
		out.println("}");
		out.println();
	}

	/**
	 * Builds the expression that draws a value of the given type from the value sets. Values are
	 * keyed by component, Java interface and method, so every parameter of one type in a method
	 * draws from the same set. For example, int gives envValues.getInt("comp", "itf", "m"). Other
	 * reference types are cast from getObject, and void gives "".
	 */
	private String printValueSelection(String componentName, String javaItfName, String methodName, String typeName)
	{
		if (typeName.equals("boolean"))
		{			
			return ENV_VALUES_ATTR + ".getBoolean(\"" + componentName + "\", \"" + javaItfName + "\", \"" + methodName + "\")";
		}
		else
		if (typeName.equals("byte"))
		{
			return ENV_VALUES_ATTR + ".getByte(\"" + componentName + "\", \"" + javaItfName + "\", \"" + methodName + "\")";
		}
		else
		if (typeName.equals("short"))
		{
			return ENV_VALUES_ATTR + ".getShort(\"" + componentName + "\", \"" + javaItfName + "\", \"" + methodName + "\")";
		}
		else
		if (typeName.equals("int"))
		{
			return ENV_VALUES_ATTR + ".getInt(\"" + componentName + "\", \"" + javaItfName + "\", \"" + methodName + "\")";
		}
		else
		if (typeName.equals("long"))
		{
			return ENV_VALUES_ATTR + ".getLong(\"" + componentName + "\", \"" + javaItfName + "\", \"" + methodName + "\")";
		}
		else
		if (typeName.equals("char"))
		{
			return ENV_VALUES_ATTR + ".getChar(\"" + componentName + "\", \"" + javaItfName + "\", \"" + methodName + "\")";
		}
		else
		if (typeName.equals("float"))
		{
			return ENV_VALUES_ATTR + ".getFloat(\"" + componentName + "\", \"" + javaItfName + "\", \"" + methodName + "\")";
		}
		else
		if (typeName.equals("double"))
		{
			return ENV_VALUES_ATTR + ".getDouble(\"" + componentName + "\", \"" + javaItfName + "\", \"" + methodName + "\")";
		}
		else
		if (typeName.equals("java.lang.String"))
		{
			return ENV_VALUES_ATTR + ".getString(\"" + componentName + "\", \"" + javaItfName + "\", \"" + methodName + "\")";
		}
		else
		if (!typeName.equals("void"))
		{
			return "(" + typeName + ") " + ENV_VALUES_ATTR + ".getObject(\"" + typeName + "\", \"" + componentName + "\", \"" + javaItfName + "\", \"" + methodName + "\")";
		}
		else
			return "";
	}
	
	/**
	 * Numbers stubs per Java interface. Two required interfaces typed p.Foo get p.FooStub1 and
	 * p.FooStub2, in the iteration order of requiredItfs. Each stub lives in the package of its
	 * Java interface.
	 */
	private Map computeRequiredItfsStubNames(Map requiredItfs)
	{
		Map stubNames = new HashMap();
		Map stubCounts = new HashMap();
		
		Iterator it = requiredItfs.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			String itfName = (String) entry.getKey();
			String javaItfName = (String) entry.getValue();
			
			Integer count = (Integer) stubCounts.get(javaItfName);
			if (count == null)
				count = new Integer(1);
			else
				count = new Integer(count.intValue() + 1);
			
			String stubClassName = javaItfName + "Stub" + count.toString();
			
			stubCounts.put(javaItfName, count);
			stubNames.put(itfName, stubClassName);
		}
		
		return stubNames;
	}
	
	/**
	 * True only for an event that does not start with '!', does not end with '$', belongs to an
	 * interface that is not provided, and whose "itf.method" name is in triggerEvents.
	 */
	private boolean isTriggerEventOnRequiredItf(TreeNode tn, Map providedItfs, Set triggerEvents)
	{
		if ( !(tn instanceof EventNode) )
			return false;
		
		EventNode evtn = (EventNode) tn;

		int k = evtn.protocol.indexOf('.');
		String itf = evtn.protocol.substring(1, k);
		String eventName = evtn.protocol.substring(1, evtn.protocol.length() - 1);
		
		if (evtn.protocol.startsWith("!") || evtn.protocol.endsWith("$"))
			return false;
		else if (providedItfs.containsKey(itf))
			return false;
		else if (triggerEvents.contains(eventName))
			return true;
		else
			return false;
	}
	
	/**
	 * True for null nodes, '$' events, trigger events on required interfaces, and composites whose
	 * children all qualify. A composite with no children also counts.
	 */
	private boolean onlyCallsOnRequiredItfs(TreeNode tn, Map providedItfs, Set triggerEvents)
	{
		if (tn instanceof NullNode)
			return true;
		else
		if (tn instanceof EventNode)
		{
			if (tn.protocol.endsWith("$"))
				return true;
			else
				return isTriggerEventOnRequiredItf(tn, providedItfs, triggerEvents);
		}
		else
		{
			TreeNode[] children = tn.getChildren();
			
			for (int i = 0; i < children.length; i++)
			{
				if (!onlyCallsOnRequiredItfs(children[i], providedItfs, triggerEvents))
					return false;
			}
			
			return true;
		}
	}
	
	/**
	 * Depth-first search for the first event "?itf.method^". Returns its event index, or -1 if the
	 * name is not a trigger event or is not found.
	 */
	private int getTriggerEventIndex(TreeNode tn, String eventName, Set triggerEvents)
	{
		if ( !triggerEvents.contains(eventName) )
			return -1;
		
		if (tn instanceof NullNode)
			return -1;
		else
		if (tn instanceof EventNode)
		{
			EventNode evtn = (EventNode) tn;
			if (evtn.protocol.equals("?" + eventName + "^"))
				return evtn.getEventIndex();
			else
				return -1;
		}
		else
		{
			TreeNode[] children = tn.getChildren();
			
			for (int i = 0; i < children.length; i++)
			{
				int evIdx = getTriggerEventIndex(children[i], eventName, triggerEvents);
				if (evIdx >= 0)
					return evIdx;
			}
					
			return -1;
		}
	}

	/**
	 * Returns "" when there is no '.', never null.
	 */
	private String getPackageName(String className)
	{
		String packageName = "";
		
		int k = className.lastIndexOf('.');
		if (k != -1)
			packageName = className.substring(0, k);
		
		return packageName;
	}
	
	private String getShortClassName(String fullClassName)
	{
		int k = fullClassName.lastIndexOf('.');
		
		if (k == -1)
			return fullClassName;
		else
			return fullClassName.substring(k + 1);
	}
	
	/**
	 * For example, destDir "out" and class "a.b.C" give "out/a/b/C.java" with the platform
	 * separator.
	 */
	private String getSourceFileName(String destDir, String className)
	{
		return destDir + File.separator + className.replace('.', File.separatorChar) + ".java";		
	}
	
	/**
	 * Creates the parent directory of the file if it is missing. A path without a separator needs
	 * no directory.
	 */
	private void makePackageDirs(String sourceFileName) throws Exception
	{
		if (sourceFileName == null)
			return;
		if (sourceFileName.length() == 0)
			return;
		int k = sourceFileName.lastIndexOf(File.separatorChar);
		if (k == -1)
			return;
		String sourceDir = sourceFileName.substring(0, k);
		
		File sd = new File(sourceDir);
		if (sd.exists() && sd.isDirectory())
			return;
		
		sd.mkdirs();
	}
	
	/**
	 * Converts a reflective array name to source syntax: "[[I" becomes "int[][]", and
	 * "[Ljava.lang.String;" becomes "java.lang.String[]", dropping the 'L' and the trailing ';'.
	 */
	private String printArrayType(String internalTypeName)
	{
		int arrayDim = 0;
		int pos = 0;
		String typeName = "";
		
		while (internalTypeName.charAt(pos) == '[')
		{
			arrayDim++;
			pos++;
		}
		
		if (internalTypeName.charAt(pos) == 'L')
		{
			pos++;
			typeName = internalTypeName.substring(pos, internalTypeName.length() - 1);
		}
		else
		if (internalTypeName.charAt(pos) == 'Z')
			typeName = "boolean";
		else
		if (internalTypeName.charAt(pos) == 'B')
			typeName = "byte";
		else
		if (internalTypeName.charAt(pos) == 'C')
			typeName = "char";
		else
		if (internalTypeName.charAt(pos) == 'D')
			typeName = "double";
		else
		if (internalTypeName.charAt(pos) == 'F')
			typeName = "float";
		else
		if (internalTypeName.charAt(pos) == 'I')
			typeName = "int";
		else
		if (internalTypeName.charAt(pos) == 'J')
			typeName = "long";
		else
		if (internalTypeName.charAt(pos) == 'S')
			typeName = "short";
		
		for (int i = 0; i < arrayDim; i++)
			typeName = typeName + "[]";
		
		return typeName;		
	}
	
	private void printTabs(PrintWriter out, int tabCount)
	{
		for (int i = 0; i < tabCount; i++)
		{
			out.print("\t");
		}
	}
}
