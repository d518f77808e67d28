package com.melsanor.jvueserver;

import static org.junit.Assert.assertTrue;

import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class ServerStartTest {

	@Test
	public void startsAndBindsItsRemoteObjects() throws Exception {
		try (ServerProcess server = new ServerProcess(new Properties())) {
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
}
