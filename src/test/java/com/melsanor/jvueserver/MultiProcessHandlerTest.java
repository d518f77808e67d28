package com.melsanor.jvueserver;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/** The console restarts process 0 (the servlet engine) after its monitor has disabled it. */
public class MultiProcessHandlerTest {

	@Test
	public void shutdownOfADisabledProcessIsSkipped() throws Exception {
		File home = Files.createTempDirectory("jvueserver").toFile();
		File properties = new File(home, "jvueserver.properties");
		try (FileOutputStream out = new FileOutputStream(properties)) {
			new Properties().store(out, null);
		}
		MultiProcessHandler handler = new MultiProcessHandler(new JVueServer(properties.getPath()).getSettings());
		// as ProcessMonitor does when the process cannot be started
		handler.m_processList.setElementAt(MultiProcessHandler.DISABLED_FLAG, 0);
		handler.shutdownProcess(0);
		assertEquals(14, handler.getProcessState()[0]);
	}
}
