/*
 * Starts JVueServer in a child JVM through ServerProcess and checks the names bound in its RMI
 * registry, with and without the collaboration setting, then runs it with bad arguments to see the
 * usage text. Closing a ServerProcess kills the process and its descendants.
 */
package com.melsanor.jvueserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class ServerStartTest {

	@Test
	public void startsAndBindsItsRemoteObjects() throws Exception {
		try (ServerProcess server = new ServerProcess(new Properties())) {
			// With a timeout of 0, waitFor still scans every line read so far, so this passes only
			// if the build line was printed before the start line the constructor waited for.
			assertTrue(server.waitFor("Build       : ", 0).matches(".*Build       : \\S+-SNAPSHOT  \\(\\d{4}-\\d\\d-\\d\\d .*\\)"));
			List<String> names = Arrays.asList(LocateRegistry.getRegistry("localhost", server.rmiPort).list());
			assertTrue(names.toString(), names.contains("RMIInvoker"));
			assertTrue(names.toString(), names.contains("JVueServerAdmin"));
			assertTrue(names.toString(), !names.contains("JVueServerConnection"));
		}
	}

	@Test
	public void collaborationSettingStartsTheRmiConnection() throws Exception {
		Properties collaboration = new Properties();
		collaboration.setProperty("jvueserver.collaboration.enable", "true");
		try (ServerProcess server = new ServerProcess(collaboration)) {
			List<String> names = Arrays.asList(LocateRegistry.getRegistry("localhost", server.rmiPort).list());
			assertTrue(names.toString(), names.contains("JVueServerConnection"));
		}
	}

	@Test
	public void wrongOptionOrNoPropertiesFilePrintsTheUsage() throws Exception {
		// Each set is invalid: an unknown option, no properties file, and -m without its count.
		for (String[] args : new String[][] { { "-x", "-pserver.properties" }, { "-u" }, { "-m", "-pserver.properties" } }) {
			List<String> command = new ArrayList<String>(Arrays.asList(ServerProcess.javaCommand("com.melsanor.jvueserver.JVueServer")));
			command.addAll(Arrays.asList(args));
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// The output is read to its end before waitFor, so the child cannot block on a full
			// pipe.
			try (InputStream in = process.getInputStream()) {
				in.transferTo(output);
			}
			assertEquals(0, process.waitFor());
			assertTrue(output.toString(), output.toString().contains("JVueServer Usage: jvueserver [-u | -m x] -pPROPERTIESFILE"));
		}
	}
}
