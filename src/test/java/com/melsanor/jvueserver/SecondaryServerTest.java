package com.melsanor.jvueserver;

import static org.junit.Assert.assertEquals;

import com.melsanor.jvueserver.collaboration.ChildJvm;

import java.net.ServerSocket;

import org.junit.Test;

/**
 * A primary server with one document process and a secondary server (process 1, on the RMI
 * port + 1 beside that document process, with the primary's Cache), each in its own JVM with
 * collaboration over RMI: the secondary connects to the primary and learns the session made there
 * before it started; then the users of both exchange events.
 */
public class SecondaryServerTest {

	private static final String URL = "upload://client/plan.dwg";

	@Test
	public void secondaryLearnsThePrimarysSessionAndEventsCrossBothWays() throws Exception {
		int port = ServerProcess.freePort();
		while (!free(port + 1)) {
			port = ServerProcess.freePort();
		}
		String noOtherPrimary = "127.0.0.1:" + ServerProcess.freePort();
		// the primary runs its documents in one document process (as with -m1), on port + 1
		String[] child = ServerProcess.javaCommand("com.melsanor.jvueserver.docserver.DocServer");
		try (ChildJvm a = new ChildJvm(FileTransferTest.class.getName(), "" + port, noOtherPrimary, "1000",
				"-Djvueserver.processPoolSize=1", "jvueserver.jre=" + child[0], "jvueserver.classpath=" + child[5],
				"docserver.cmdline=" + String.join(" ", child[1], child[2], child[3], child[6]))) {
			a.ask("upload " + URL + " 1000");
			String alice = a.ask("register Alice");
			String session = a.ask("init " + alice + " " + URL);

			try (ChildJvm b = new ChildJvm(FileTransferTest.class.getName(), "" + port, noOtherPrimary, "200000",
					"-Djvueserver.processIndex=1")) {
				String bob = b.ask("register Bob");
				// the secondary asks for a synchronization when it connects; the primary answers
				// once it has connected back (it looks for its family every 5 s)
				b.waitFor("sessions " + bob, session + ",", 60000);
				assertEquals(session + ",", b.ask("sessions " + bob));

				FileTransferTest.joinAndExchangeEvents(a, alice, b, bob, session);
			}
		}
	}

	private static boolean free(int port) {
		try (ServerSocket socket = new ServerSocket(port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
