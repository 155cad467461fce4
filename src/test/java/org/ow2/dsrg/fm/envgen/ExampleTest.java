package org.ow2.dsrg.fm.envgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import bank.Example;

public class ExampleTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	@Test(timeout = 30000)
	public void generatedMainRunsTheComponentFromStartToStop() throws Exception
	{
		File gen = tmp.newFolder("gen");
		File classes = tmp.newFolder("classes");
		EnvDescriptor desc = Example.describe(gen.getPath());
		CodeGenerator generator = new CodeGenerator();
		generator.generate(desc);
		
		// The library, the stand-ins and the example are in target/classes and target/test-classes.
		File[] path = { classes, new File("target/classes"), new File("target/test-classes") };
		List args = new ArrayList(Arrays.asList(new String[] { "-d", classes.getPath(), "-classpath", path[1] + File.pathSeparator + path[2] }));
		Iterator it = Files.walk(gen.toPath()).iterator();
		while (it.hasNext())
		{
			Path source = (Path) it.next();
			if (source.toString().endsWith(".java"))
				args.add(source.toString());
		}
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, (String[]) args.toArray(new String[0])));
		
		// A fresh class loader, so that the generated classes and their flags are new.
		URL[] urls = new URL[path.length];
		for (int i = 0; i < path.length; i++)
			urls[i] = path[i].toURI().toURL();
		Method main = new URLClassLoader(urls, null).loadClass(generator.getMainClassName(desc.componentName)).getMethod("main", new Class[] { String[].class });
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try
		{
			main.invoke(null, new Object[] { new String[0] });
		}
		finally
		{
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		
		// The generated main prints each exception.
		assertEquals("", err.toString());
		List lines = Arrays.asList(out.toString().split("\\R"));
		assertEquals("start", lines.get(0));
		// On every path the first deposit comes before the trigger wait, and the parallel balance
		// and deposit after it: these show that the stub raised the flag.
		int deposits = 0;
		for (int i = 0; i < lines.size(); i++)
			if (((String) lines.get(i)).startsWith("deposit "))
				deposits++;
		assertTrue(out.toString(), deposits >= 2);
		assertTrue(out.toString(), out.toString().contains("balance "));
		assertEquals(Arrays.asList(new String[] { "stopping", "stop" }), lines.subList(lines.size() - 2, lines.size()));
	}
}
