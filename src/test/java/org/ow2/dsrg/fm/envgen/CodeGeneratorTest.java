/*
 * Tests CodeGenerator by filling an EnvDescriptor for a component whose provided and required
 * interfaces all have the Java type Board. Each test generates into a JUnit temporary folder and
 * reads the written sources back as text. It then checks the returned names map, the file paths
 * and substrings of the generated code. The folder is fresh for each test, so no test sees
 * another's files.
 */
package org.ow2.dsrg.fm.envgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ow2.dsrg.fm.origbp.node.EventNode;
import org.ow2.dsrg.fm.origbp.node.NullNode;
import org.ow2.dsrg.fm.origbp.node.RepetitionNode;
import org.ow2.dsrg.fm.origbp.node.SequenceNode;
import org.ow2.dsrg.fm.origbp.node.TreeNode;

public class CodeGeneratorTest
{
	private static final String BOARD = Board.class.getName();
	
	/**
	 * Turns Board's package into a folder path ending in "/", where the assertions expect
	 * BoardStub1.java and BoardStub2.java.
	 */
	private static final String STUB_DIR = BOARD.substring(0, BOARD.lastIndexOf('.')).replace('.', '/') + "/";
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	/**
	 * A component that provides "board" and requires "left" and "right", all of the Java type Board.
	 */
	private EnvDescriptor describe(String componentName, TreeNode protocol, String[] triggerEvents)
	{
		EnvDescriptor desc = new EnvDescriptor();
		desc.componentName = componentName;
		desc.implClass = "a.b.CompImpl";
		desc.valueSetsClass = "a.b.Values";
		desc.destDir = tmp.getRoot().getPath();
		desc.providedItfs = new LinkedHashMap();
		desc.providedItfs.put("board", BOARD);
		desc.requiredItfs = new LinkedHashMap();
		desc.requiredItfs.put("left", BOARD);
		// Both required interfaces share one Java type, so the stubs get numbers: the test expects
		// left to get Stub1 and right Stub2, in the LinkedHashMap's insertion order.
		desc.requiredItfs.put("right", BOARD);
		desc.envProtocolNode = protocol;
		desc.triggerEvents = new HashSet(Arrays.asList(triggerEvents));
		return desc;
	}
	
	private String read(String path) throws Exception
	{
		// Paths are relative to the temporary root, and the file is decoded as UTF-8.
		return new String(Files.readAllBytes(new File(tmp.getRoot(), path).toPath()), "UTF-8");
	}
	
	@Test
	public void generateNamesAndWritesEachClass() throws Exception
	{
		CodeGenerator generator = new CodeGenerator();
		Map names = generator.generate(describe("a.b.Comp", new NullNode(), new String[0]));
		
		// Two required names and one provided name; the provided name maps to the implementation
		// class, not to a stub.
		assertEquals(3, names.size());
		assertEquals(BOARD + "Stub1", names.get("left"));
		assertEquals(BOARD + "Stub2", names.get("right"));
		assertEquals("a.b.CompImpl", names.get("board"));
		
		assertTrue(read(STUB_DIR + "BoardStub1.java").contains("public class BoardStub1 implements " + BOARD + ", SOFAServer"));
		assertTrue(read(STUB_DIR + "BoardStub2.java").contains("public class BoardStub2 implements " + BOARD + ", SOFAServer"));
		assertTrue(read("a/b/CompEnvironment.java").startsWith("package a.b;"));
		assertTrue(read("a/b/CompMain.java").startsWith("package a.b;"));
		assertEquals("a.b.CompMain", generator.getMainClassName("a.b.Comp"));
	}
	
	@Test
	public void componentWithoutPackageGoesToTest() throws Exception
	{
		CodeGenerator generator = new CodeGenerator();
		generator.generate(describe("Comp", new NullNode(), new String[0]));
		
		// For a name with no dot, the assertions expect the package "test" and the folder test/.
		assertTrue(read("test/CompEnvironment.java").startsWith("package test;"));
		assertTrue(read("test/CompMain.java").startsWith("package test;"));
		assertEquals("test.CompMain", generator.getMainClassName("Comp"));
	}
	
	@Test
	public void driverCallsOnlyWhatTheProtocolAsks() throws Exception
	{
		TreeNode protocol = new SequenceNode(new TreeNode[] {
			new EventNode("!board.grid^", 1),
			// A request on a provided interface, and one that is not a trigger event.
			new EventNode("?board.put^", 2),
			new EventNode("?left.put^", 3),
			// A repetition that only waits for a trigger event.
			new RepetitionNode(new EventNode("?right.put^", 4))
		});
		new CodeGenerator().generate(describe("a.b.Comp", protocol, new String[] { "board.put", "right.put" }));
		
		String driver = read("a/b/CompEnvironment.java");
		// An array argument is requested through getObject with its source-form type name, and the
		// result is cast to that type.
		assertTrue(driver.contains("board.grid((java.lang.String[]) envValues.getObject(\"java.lang.String[]\", \"a.b.Comp\", \"" + BOARD + "\", \"grid\"));"));
		// Neither "?" event becomes a put call in the driver, and this protocol must yield no
		// synchronized code and no Verify.random choice.
		assertFalse(driver.contains("put("));
		assertFalse(driver.contains("synchronized"));
		assertFalse(driver.contains("Verify.random"));
		
		String stub = read(STUB_DIR + "BoardStub1.java");
		assertTrue(stub.contains("public int[][] grid(java.lang.String[] arg0)"));
		assertTrue(stub.contains("return (int[][]) envValues.getObject(\"int[][]\", \"a.b.Comp\", \"" + BOARD + "\", \"grid\");"));
	}
	
	@Test
	public void overloadedTriggerMethodDeclaresItsFlagOnce() throws Exception
	{
		new CodeGenerator().generate(describe("a.b.Comp", new EventNode("?right.put^", 1), new String[] { "right.put" }));
		
		String main = read("a/b/CompMain.java");
		String flag = "public static boolean eventFlag1 = false;";
		assertTrue(main.contains(flag));
		// put is overloaded, so two stub methods match right.put; equal first and last indexes
		// show that eventFlag1 is declared once.
		assertEquals(main.indexOf(flag), main.lastIndexOf(flag));
	}
}
