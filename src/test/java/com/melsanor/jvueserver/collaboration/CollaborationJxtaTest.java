package com.melsanor.jvueserver.collaboration;

import static org.junit.Assert.assertEquals;

import com.melsanor.jvueserver.FileTransferTest;
import com.melsanor.jvueserver.ServerProcess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Two collaboration servers in their own JVMs over the JXTA protocol, on 127.0.0.1 and 127.0.0.2
 * (loopback only, no multicast, B finds A through A's rendezvous): a session created by a user of
 * A is joined by a user of B, and the events of each user reach the other through VCETConnection;
 * the session's document, uploaded on A in more than two transfer chunks, opens on B whole.
 */
public class CollaborationJxtaTest {

	private static final long TIMEOUT = 120000;
	private static final String URL = "upload://client/plan.dwg";

	/** Test server arguments: JXTA home made before the start, loopback addresses only. */
	private static String[] server(String host, int rmiPort, String other, String idMin, String group, int tcpPort,
			String rendezvous) throws Exception {
		// Each server gets a fresh JXTA home, so the two peers keep their configuration apart. The
		// target folder must already exist.
		File home = Files.createTempDirectory(Paths.get("target"), "jxta").toFile();
		return new String[] { "" + rmiPort, other, idMin, "-DJXTA_HOME=" + home.getAbsolutePath() + "/",
				"-Dnet.jxta.impl.IPUtils.localOnly=true", "jvueserver.hostname=" + host,
				"jvueserver.collaboration.protocol=JXTA", "jvueserver.collaboration.group=" + group,
				"jvueserver.collaboration.tcp.port=" + tcpPort, "jvueserver.collaboration.tcp.address=127.0.0.1",
				"jvueserver.collaboration.tcp.server=127.0.0.1:" + tcpPort,
				"jvueserver.collaboration.tcp.multicast.enable=false", "jvueserver.collaboration.http.enable=false",
				"jvueserver.collaboration.http.address=127.0.0.1", rendezvous };
	}

	@Test
	public void sessionOfOneServerIsJoinedFromTheOtherAndEventsAndDocumentCross() throws Exception {
		int portA = ServerProcess.freePort();
		int portB = ServerProcess.freePort();
		int tcpA = ServerProcess.freePort();
		// The group name is new on each run, so peers left from an earlier run are not found.
		String group = "test" + System.nanoTime();
		// A hosts the rendezvous on its TCP port, and B is pointed at that port. The ID ranges
		// starting at 1000 and 200000 keep the users and sessions of the two servers apart.
		String[] argsA = server("127.0.0.1", portA, "127.0.0.2:" + portB, "1000", group, tcpA,
				"jvueserver.collaboration.rendezvous.enable=true");
		String[] argsB = server("127.0.0.2", portB, "127.0.0.1:" + portA, "200000", group, ServerProcess.freePort(),
				"jvueserver.collaboration.rendezvous=tcp://127.0.0.1:" + tcpA);
		try (ChildJvm a = new ChildJvm(FileTransferTest.class.getName(), argsA);
				ChildJvm b = new ChildJvm(FileTransferTest.class.getName(), argsB)) {
			// The upload's answer is kept to compare with what B opens at the end.
			String uploaded = a.ask("upload " + URL + " 300000");
			String alice = a.ask("register Alice");
			String bob = b.ask("register Bob");
			String session = a.ask("init " + alice + " " + URL);

			// the servers find each other through discovery (every 20 s); B asks A for its state
			// until A's session has come with it, which takes the pipe both ways
			long end = System.currentTimeMillis() + TIMEOUT;
			String sessions = "";
			// The loop also stops at the timeout; the assertion below then reports both logs.
			while (!sessions.contains(session + ",") && System.currentTimeMillis() < end) {
				b.ask("sync");
				Thread.sleep(1000);
				sessions = b.ask("sessions " + bob);
			}
			// The list must hold exactly A's session, the only one B knows.
			assertEquals("session of A seen on B; log of A:\n" + a.log() + "\nlog of B:\n" + b.log(), session + ",", sessions);

			FileTransferTest.joinAndExchangeEvents(a, alice, b, bob, session);
			assertEquals("log of A:\n" + a.log() + "\nlog of B:\n" + b.log(), uploaded, b.ask("open " + URL));
		}
	}
}
