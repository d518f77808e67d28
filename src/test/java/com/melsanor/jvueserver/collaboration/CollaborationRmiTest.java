package com.melsanor.jvueserver.collaboration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

/**
 * Two collaboration servers, each in its own JVM with its own RMI registry on 127.0.0.1,
 * connected over the RMI protocol: a session created on one is joined from the other, and the
 * events of each user reach the other user's getRemoteEvents.
 */
public class CollaborationRmiTest {

	private static final long TIMEOUT = 60000;

	/**
	 * The port is free when checked; the socket is closed before the child binds it.
	 */
	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	@Test
	public void sessionOfOneServerIsJoinedFromTheOtherAndEventsCrossBothWays() throws Exception {
		int portA = freePort();
		int portB = freePort();
		// ID starts of 1000 and 200000 keep the two servers' IDs apart.
		try (ChildJvm a = new ChildJvm(CollaborationPeer.class.getName(), "" + portA, "127.0.0.1:" + portB, "1000");
				ChildJvm b = new ChildJvm(CollaborationPeer.class.getName(), "" + portB, "127.0.0.1:" + portA, "200000")) {
			String alice = a.ask("register Alice");
			String bob = b.ask("register Bob");
			String session = a.ask("init " + alice);
			// A's IDs lie in 1000 to 100999.
			assertTrue(Long.parseLong(session) >= 1000 && Long.parseLong(session) < 101000);

			// B asks the primary servers for their state (synchronization) until A's session and
			// user have come with it; events sent before the servers were connected are lost
			long end = System.currentTimeMillis() + TIMEOUT;
			String sessions = "";
			String active = "";
			// Both the session and the user must have arrived on B before the join below.
			while (!(sessions.contains(session + ",") && active.contains(alice + ",")) && System.currentTimeMillis() < end) {
				b.ask("sync");
				Thread.sleep(500);
				sessions = b.ask("sessions " + bob);
				active = b.ask("active");
			}
			assertEquals("session of A seen on B; log of B:\n" + b.log(), session + ",", sessions);
			assertTrue("Alice is active on B: " + active, active.contains(alice + ","));

			assertEquals(session, b.ask("join " + bob + " " + session));
			// the join (RemoteStateEvent 0) from Bob reaches Alice on A
			a.waitFor("events " + alice, "0:" + bob + ":;", TIMEOUT);

			// Expects the host to be listed before the joined user.
			assertEquals("controller=" + alice + " users=" + alice + "," + bob + ",", a.ask("info " + alice + " " + session));

			b.ask("send " + bob + " hello");
			a.waitFor("events " + alice, "15:" + bob + ":hello;", TIMEOUT);
			a.ask("send " + alice + " hi");
			// waitFor returns every answer it gathered, so the check below covers all of them.
			String eventsOfBob = b.waitFor("events " + bob, "15:" + alice + ":hi;", TIMEOUT);
			// a user never gets its own events back
			assertTrue(eventsOfBob, !eventsOfBob.contains(":" + bob + ":"));

			// control granted on A is known on B
			a.ask("grant " + alice + " " + bob);
			// B learns of the grant through an event before its session state is checked.
			b.waitFor("events " + bob, "4:" + alice + ":;", TIMEOUT);
			assertEquals("controller=" + bob + " users=" + alice + "," + bob + ",", b.ask("info " + bob + " " + session));
		}
	}
}
