/*
 * Runs one CollaborationManager for the whole class, wired to a ConnectionManager the same way
 * CollaborationPeer.main wires it, so every event a call raises goes through the connection layer
 * before it reaches a user's queue. Delivery is asynchronous, so the tests poll getRemoteEvents
 * through waitForEvent instead of reading once. Users and sessions stay in the shared manager from
 * one test to the next, so each test registers its own users and hosts its own sessions.
 */
package com.melsanor.jvueserver.collaboration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.CollaborationSessionID;
import com.melsanor.core.CollaborationSessionInfo;
import com.melsanor.core.RemoteEvent;
import com.melsanor.core.RemoteStateEvent;
import com.melsanor.core.User;
import com.melsanor.core.UserID;
import com.melsanor.jvueserver.connection.ConnectionManager;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of one CollaborationManager: users, sessions, control, and which local users get
 * which events. The events go round through the ConnectionManager (RMI protocol, no other
 * server), as they do in the server.
 */
public class CollaborationManagerTest {

	/**
	 * Shared by every test and never shut down, so state left by one test is still there in the
	 * next.
	 */
	private static CollaborationManager manager;

	@BeforeClass
	public static void startManager() throws Exception {
		// Port 0 lets the system pick a free port; the socket is closed at once so the settings
		// can name that port.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		// no registry on the port: the RMI binding fails and is only logged, as no other server is needed
		CollaborationPeer.Settings settings = CollaborationPeer.createSettings(port, null, 500000);
		ConnectionManager connectionManager = new ConnectionManager(settings);
		manager = new CollaborationManager(settings, connectionManager);
		// The manager listens to the connection it sends through, so its own events come back to
		// it and only then reach local queues; without this listener waitForEvent would time out.
		connectionManager.addCollaborationListener(manager);
		manager.init();
	}

	private static User register(String name) {
		return manager.createNewUser(new User(name), Boolean.FALSE);
	}

	private static CollaborationSessionInfo host(User host, String password) {
		// The session starts with the host as its only user, titled with the host's name; a null
		// password makes an open session that is joined with null, as in the control test.
		return manager.initSession(host.getID(), CollaborationPeer.newSessionInfo(host, host.getName()), password);
	}

	/** Fetches the events of a user until one with the given code and source has come. */
	private static List<RemoteEvent> waitForEvent(User user, int code, User source) throws Exception {
		// Events from every poll are kept, so callers can inspect all that arrived while waiting,
		// not just the last batch.
		List<RemoteEvent> all = new ArrayList<RemoteEvent>();
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			all.addAll(Arrays.asList(manager.getRemoteEvents(user.getID())));
			for (RemoteEvent event : all) {
				// Matching on both code and source matters: at the wait for Carol's
				// USER_LOG_ON_SESSION, Bob's earlier log-on event has the same code but must not
				// end the wait.
				if (event.getEvent() == code && event.getSourceID() == source.getID().getID()) {
					return all;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no event " + code + " from " + source + " for " + user + ", got " + all);
	}

	/**
	 * Looks only at the list passed in; callers pass one fresh fetch, so false means nothing had
	 * arrived at that moment.
	 */
	private static boolean hasEvent(List<RemoteEvent> events, int code) {
		for (RemoteEvent event : events) {
			if (event.getEvent() == code) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void usersGetOwnIdsAndUniqueDisplayNames() throws Exception {
		User first = register("Tom");
		User second = register("Tom");
		assertNotEquals(first.getID(), second.getID());
		// User IDs start at id.min and stay within 100000 of it, so here 500000 to 599999.
		assertTrue(first.getID().getID() >= 500000 && first.getID().getID() < 600000);
		assertEquals("Tom", first.getDisplayName());
		// The second user with an already used name gets the suffix ":1".
		assertEquals("Tom:1", second.getDisplayName());
		assertSame(first, manager.getUserFromID(first.getID()));
		// a client that registers again with its ID keeps its user
		assertSame(first, manager.createNewUser(new User(first.getID().getID(), "Tom"), Boolean.FALSE));
		assertTrue(Arrays.asList(manager.getActiveUsers()).contains(second));

		manager.unregisterUser(second.getID());
		// its own online and offline announcements come round through the connection, in order
		for (long end = System.currentTimeMillis() + 10000; Arrays.asList(manager.getActiveUsers()).contains(second)
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertFalse(Arrays.asList(manager.getActiveUsers()).contains(second));
		// An unregistered user has no event queue at all, so the result is null rather than an
		// empty array.
		assertNull(manager.getRemoteEvents(second.getID()));
		// The first Tom still holds plain "Tom" and the ":1" name was freed by the unregister, so
		// a new Tom gets ":1" again.
		assertEquals("Tom:1", register("Tom").getDisplayName());
	}

	@Test
	public void sessionIsJoinedWithItsPasswordLeftAndClosedByItsHost() throws Exception {
		User host = register("Host");
		User guest = register("Guest");
		CollaborationSessionInfo info = host(host, "secret");
		CollaborationSessionID sessionID = info.getSessionID();
		assertTrue(sessionID.getSessionID() >= 500000);
		assertEquals(host.getID(), info.getHost().getID());
		assertEquals(host.getID(), info.getController().getID());
		assertTrue(Arrays.asList(manager.getSessions(guest.getID())).contains(info));

		// A wrong password gives null, not an exception.
		assertNull(manager.joinSession(guest.getID(), sessionID, "wrong", Boolean.FALSE, null));
		CollaborationSessionInfo joined = manager.joinSession(guest.getID(), sessionID, "secret", Boolean.FALSE, null);
		assertNotNull(joined);
		assertNotNull(joined.getUser(guest.getID()));
		assertNotNull(manager.getCollaborationSessionFromUser(guest.getID()));
		// The host hears of the join only after the event has gone round through the connection,
		// hence the wait.
		waitForEvent(host, RemoteStateEvent.USER_LOG_ON_SESSION, guest);

		// only the host closes the session
		assertNull(manager.closeSession(guest.getID(), null));
		// leaveSession returns the ID of the session left; a second leave returns null because the
		// guest is in no session.
		assertEquals(sessionID, manager.leaveSession(guest.getID()));
		assertNull(manager.getCollaborationSessionFromUser(guest.getID()));
		waitForEvent(host, RemoteStateEvent.USER_LOG_OFF_SESSION, guest);
		assertNull(manager.leaveSession(guest.getID()));

		assertNotNull(manager.joinSession(guest.getID(), sessionID, "secret", Boolean.FALSE, null));
		assertEquals(sessionID, manager.closeSession(host.getID(), "chat"));
		assertFalse(Arrays.asList(manager.getSessions(guest.getID())).contains(info));
		assertNull(manager.getCollaborationSessionFromUser(guest.getID()));
		waitForEvent(guest, RemoteStateEvent.SESSION_CLOSED, host);
		// A closed session cannot be joined even with the right password.
		assertNull(manager.joinSession(guest.getID(), sessionID, "secret", Boolean.FALSE, null));
	}

	@Test
	public void controlIsRequestedFromTheHostAndGrantedOrDenied() throws Exception {
		User host = register("Presenter");
		User guest = register("Viewer");
		CollaborationSessionInfo info = host(host, null);
		assertNotNull(manager.joinSession(guest.getID(), info.getSessionID(), null, Boolean.FALSE, null));

		manager.requestControl(guest.getID());
		// The request names no target; it reaches the session's host.
		waitForEvent(host, RemoteStateEvent.REQUEST_CONTROL, guest);

		manager.denyControl(host.getID(), guest);
		waitForEvent(guest, RemoteStateEvent.DENY_CONTROL, host);
		// A denial leaves the controller unchanged.
		assertEquals(host.getID(), info.getController().getID());

		manager.grantControl(host.getID(), guest);
		List<RemoteEvent> events = waitForEvent(guest, RemoteStateEvent.GRANT_CONTROL, host);
		// The last event fetched is taken as the grant; its parameter carries the new controller's
		// ID.
		assertEquals(guest.getID(), ((RemoteStateEvent) events.get(events.size() - 1)).getParameter());
		assertEquals(guest.getID(), info.getController().getID());

		manager.assignHost(host.getID(), guest);
		waitForEvent(guest, RemoteStateEvent.ASSIGN_HOST, host);
		assertEquals(guest.getID(), info.getHost().getID());
		// the former host is not host any more
		assertNull(manager.closeSession(host.getID(), null));
		assertEquals(info.getSessionID(), manager.closeSession(guest.getID(), null));
	}

	@Test
	public void eventsGoToTheirDestinationsInTheSenderSessionOnly() throws Exception {
		User host = register("Alice");
		User bob = register("Bob");
		User carol = register("Carol");
		User outsider = register("Dave");
		CollaborationSessionInfo info = host(host, null);
		// Dave hosts a second session, so the checks below can show that events stay within the
		// sender's session.
		CollaborationSessionInfo other = host(outsider, null);
		assertNotEquals(info.getSessionID(), other.getSessionID());
		manager.joinSession(bob.getID(), info.getSessionID(), null, Boolean.FALSE, null);
		manager.joinSession(carol.getID(), info.getSessionID(), null, Boolean.FALSE, null);
		waitForEvent(host, RemoteStateEvent.USER_LOG_ON_SESSION, carol);
		// Clears Bob's queue of the join events so the later checks see only new ones.
		manager.getRemoteEvents(bob.getID());

		// private event for Bob only
		manager.notifyRemoteListeners(new RemoteEvent[] {
				new RemoteEvent(4242, host.getID().getID(), new long[] { bob.getID().getID() }) });
		waitForEvent(bob, 4242, host);
		// Checked right after Bob got the event, this only shows that nothing had reached Carol or
		// the host by then.
		assertFalse(hasEvent(Arrays.asList(manager.getRemoteEvents(carol.getID())), 4242));
		assertFalse(hasEvent(Arrays.asList(manager.getRemoteEvents(host.getID())), 4242));

		// public event from Bob: the other participants, not Bob himself nor the other session
		manager.notifyRemoteListeners(new RemoteEvent[] { new RemoteStateEvent(15, bob.getID().getID(), "data") });
		waitForEvent(host, 15, bob);
		waitForEvent(carol, 15, bob);
		// Bob is a known user whose queue was emptied by the earlier fetches, so he gets an empty
		// array, not null.
		assertArrayEquals(new RemoteEvent[0], manager.getRemoteEvents(bob.getID()));
		assertFalse(hasEvent(Arrays.asList(manager.getRemoteEvents(outsider.getID())), 15));

		// a user who joins later gets the public session events in its check point
		User late = register("Eve");
		CollaborationSessionInfo joined = manager.joinSession(late.getID(), info.getSessionID(), null, Boolean.FALSE, null);
		assertTrue(hasEvent(Arrays.asList(joined.getCheckPoint().getSessionRemoteEvents()), 15));

		// Closing globally ends the host's session, tells its participants, and removes the host
		// user itself.
		manager.globalSessionClose(host.getID());
		waitForEvent(bob, RemoteStateEvent.SESSION_CLOSED, host);
		assertNull(manager.getUserFromID(host.getID()));
		// Closes Dave's session as well, so it does not stay open in the shared manager.
		manager.globalSessionClose(outsider.getID());
	}
}
