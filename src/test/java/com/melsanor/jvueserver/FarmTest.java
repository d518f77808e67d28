package com.melsanor.jvueserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melsanor.jvueserver.event.ServerEvent;
import com.melsanor.jvueserver.event.ServerEventBroadcaster;
import com.melsanor.jvueserver.util.ServerInfo;

import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** A server farm: B's INI lists A ([RMI] RMIHost1); they exchange ServerEvents over RMI. */
public class FarmTest {

	@Test
	public void twoServersSeeEachOther() throws Exception {
		ServerProcess a = new ServerProcess(new Properties());
		// B's INI names A as RMIHost1, so B connects to A; try-with-resources closes B even when
		// an assertion fails.
		try (ServerProcess b = new ServerProcess("[RMI]\nRMIHost1=localhost:" + a.rmiPort, new Properties())) {
			// the events of each server as a console attached to it gets them
			BlockingQueue<ServerEvent> atA = listen(a);
			BlockingQueue<ServerEvent> atB = listen(b);

			// B answers the attach with its state, which A passes on (B is marked invalid: neither has a licence)
			ServerInfo fromB = (ServerInfo) next(atA, ServerEvent.ONSTATEUPDATE, b).getParameter();
			assertFalse(fromB.isValid());

			// B's connection keeper finds A gone and drops what it knew of A
			a.close();
			next(atB, ServerEvent.ONSERVERDOWN, a);
		} finally {
			// Stops A on every path, including a failure before the close above.
			a.close();
		}
	}

	private static BlockingQueue<ServerEvent> listen(ServerProcess server) {
		BlockingQueue<ServerEvent> events = new LinkedBlockingQueue<ServerEvent>();
		// Each console gets its own unbounded queue, so add never refuses an event.
		ServerEventBroadcaster.addRemoteEventListener(events::add, "localhost:" + server.rmiPort);
		return events;
	}

	/** The next state event with that code carrying the ServerInfo of that server; fails after 30 s without one. */
	private static ServerEvent next(BlockingQueue<ServerEvent> events, int code, ServerProcess about) throws InterruptedException {
		// poll answers null after 30 s with nothing new, which ends the loop; events of other
		// codes or about other servers are dropped.
		for (ServerEvent event; (event = events.poll(30, TimeUnit.SECONDS)) != null;) {
			if (event.getType() == ServerEvent.STATEEVENT && event.getCode() == code
					&& event.getParameter() instanceof ServerInfo && ((ServerInfo) event.getParameter()).getRMIPort() == about.rmiPort) {
				return event;
			}
		}
		throw new AssertionError("no event " + code + " about the server on port " + about.rmiPort);
	}
}
