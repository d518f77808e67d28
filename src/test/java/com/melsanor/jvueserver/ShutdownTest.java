package com.melsanor.jvueserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** JVueServer -u -shutdown -p<file>: the console asks the server over RMI to stop. */
public class ShutdownTest {

	@Test
	public void consoleShutdownStopsTheServerAndItsChild() throws Exception {
		try (ServerProcess server = new ServerProcess(new Properties(), "-m1")) {
			ProcessHandle child = server.process().children().findFirst().get();
			List<String> command = new ArrayList<String>(Arrays.asList(ServerProcess.javaCommand("com.melsanor.jvueserver.JVueServer")));
			command.addAll(Arrays.asList("-u", "-shutdown", "-p" + new File(server.home, "jvueserver.properties")));
			Process console = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(server.home, "console.log")).start();
			assertTrue(console.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, console.exitValue());

			// RMIAdminManager.shutDownServer(-1): System.exit(2002), an exit status of 2002 & 0xFF here
			assertTrue(server.process().waitFor(30, TimeUnit.SECONDS));
			assertEquals(2002 & 0xFF, server.process().exitValue());
			// ShutdownHookThread took the DocServer child with it
			child.onExit().get(30, TimeUnit.SECONDS);
			assertFalse(child.isAlive());
		}
	}
}
