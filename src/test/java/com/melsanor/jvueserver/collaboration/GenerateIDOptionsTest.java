package com.melsanor.jvueserver.collaboration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * GenerateID options. Its flags are static and only ever set, so each run is a JVM of its own.
 */
public class GenerateIDOptionsTest {

	/** Runs GenerateID and returns its output lines. */
	private static String[] run(String... args) throws Exception {
		// The class to run comes first, then its options.
		String[] command = new String[args.length + 1];
		command[0] = GenerateID.class.getName();
		System.arraycopy(args, 0, command, 1, args.length);
		try (ChildJvm jvm = new ChildJvm(LinePrinter.class.getName(), command)) {
			// The child gives one answer with the lines joined by '|'. The limit of -1 keeps
			// trailing empty pieces, so extra empty lines change the count.
			return jvm.next().split("\\|", -1);
		}
	}

	@Test
	public void printsGroupAndPipeByDefault() throws Exception {
		String[] lines = run();
		// With no options, both the group and the pipe are printed.
		assertEquals(2, lines.length);
		assertTrue(lines[0], lines[0].matches("jvueserver\\.collaboration\\.group\\.id=urn:jxta:uuid-[0-9A-F]+"));
		assertTrue(lines[1], lines[1].matches("jvueserver\\.collaboration\\.pipe\\.id=urn:jxta:uuid-[0-9A-F]+"));
	}

	@Test
	public void shortPrintsOnlyTheIds() throws Exception {
		String[] lines = run("-short", "-pipe");
		assertEquals(1, lines.length);
		assertTrue(lines[0], lines[0].matches("urn:jxta:uuid-[0-9A-F]+"));
	}

	@Test
	public void modulePrintsClassAndSpecIds() throws Exception {
		String[] lines = run("-group", "-module");
		assertEquals(3, lines.length);
		assertTrue(lines[0].startsWith("jvueserver.collaboration.group.id=urn:jxta:"));
		assertTrue(lines[1], lines[1].startsWith("classid=urn:jxta:uuid-"));
		assertTrue(lines[2], lines[2].startsWith("specid=urn:jxta:uuid-"));
		// the spec ID is made in the class ID
		String classId = lines[1].substring("classid=urn:jxta:uuid-".length());
		// The first 32 hex digits of the class ID begin the spec ID.
		assertTrue(lines[2].startsWith("specid=urn:jxta:uuid-" + classId.substring(0, 32)));
	}
}
