package com.melsanor.jvueserver.console;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melsanor.jvueserver.AdminManager;
import com.melsanor.jvueserver.ServerProcess;
import com.melsanor.jvueserver.util.SessionInfo;

import java.io.File;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Properties;

import org.junit.Test;

/** The console's remote calls (AdminManager, bound //host:rmiPort/JVueServerAdmin); no display needed. */
public class AdminManagerTest {

	/** Settings for a server on the loopback address. */
	static Properties loopback() {
		Properties settings = new Properties();
		settings.setProperty("jvueserver.hostname", "127.0.0.1");
		return settings;
	}

	/** A session as the server saves it in its INI: [Sessions] user_id=loginTime,timeOutMinutes,serial,clientHost. */
	static String savedSession(String user, long id, String clientHost) {
		// The login time is now and the time-out is 30 minutes.
		return "[Sessions]\n" + user + "_" + id + "=" + System.currentTimeMillis() + ",30,SN-1," + clientHost;
	}

	static AdminManager lookup(ServerProcess server) throws Exception {
		// This is the RMI name the server binds its admin object under, at its own RMI port.
		return (AdminManager) Naming.lookup("//127.0.0.1:" + server.rmiPort + "/JVueServerAdmin");
	}

	@Test
	public void listsSessionsAndRefusesLicenceAndSerialNumber() throws Exception {
		// The server starts with alice's session saved in its INI, which it restores on start-up.
		try (ServerProcess server = new ServerProcess(savedSession("alice", 4242, "10.0.0.7"), loopback())) {
			AdminManager man = lookup(server);
			assertTrue(man.getBuildInfo(), man.getBuildInfo().length() > 0);
			assertTrue(man.getLoadInfo(), man.getLoadInfo().contains("Build:"));

			// the session the server restored from its INI, as the console's table lists it
			SessionInfo[] sessions = man.getSessionInfo();
			assertEquals(1, sessions.length);
			assertEquals("alice@10.0.0.7", sessions[0].getSessionParam());
			assertEquals(4242, sessions[0].getSessionID().getSessionID());
			// The server host name is reported as host:rmiPort.
			assertEquals("127.0.0.1:" + server.rmiPort, sessions[0].getServerHostName());

			// a new key is refused and the licences stay as they were
			String[] licences = man.getServerLicenses();
			// A key that fails verification must also be refused by addServerLicense, and the
			// licence list must not change.
			assertFalse(man.verifyLicense("ABCD-1234"));
			try {
				man.addServerLicense("ABCD-1234");
				fail("licence key accepted");
			} catch (RemoteException e) {
				// the reason the server gives
			}
			assertArrayEquals(licences, man.getServerLicenses());

			// the serial number is refused, so neither it nor user and company are stored
			assertFalse(man.setCustomerInformation(new String[] { "Ann", "Acme", "SN-1" }));
			assertArrayEquals(new String[] { "", "", "" }, man.getCustomerInformation());
			// csireg.ini must not be written when the customer information is refused.
			assertFalse(new File(server.home, "csireg.ini").exists());
		}
	}
}
