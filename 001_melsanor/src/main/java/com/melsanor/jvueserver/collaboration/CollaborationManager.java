package com.melsanor.jvueserver.collaboration;

import com.melsanor.core.CheckPoint;
import com.melsanor.core.CollaborationSessionID;
import com.melsanor.core.CollaborationSessionInfo;
import com.melsanor.core.DocID;
import com.melsanor.core.PAN_RESOURCEINFO;
import com.melsanor.core.RemoteEvent;
import com.melsanor.core.RemoteStateEvent;
import com.melsanor.core.User;
import com.melsanor.core.UserID;
import com.melsanor.jvueserver.connection.ConnectionManager;
import com.melsanor.jvueserver.event.RemoteEventListener;
import com.melsanor.jvueserver.event.ServerStateEvent;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.util.JVueSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Server side manager of collaboration: keeps the users registered on this server, the
 * collaboration sessions of all servers and, for each local user, the remote events waiting
 * to be fetched by its client.
 * <p>
 * Every change is sent through the CollaborationConnection to all servers, this one included.
 * Received events update the copy of the session they belong to, are recorded on its check
 * point and are queued for the local users of the session they are meant for.
 */
public final class CollaborationManager implements RemoteEventListener {

	private final JVueSettings m_settings;
	private final ConnectionManager m_connectionManager;
	private final CollaborationConnection m_connection;
	/**
	 * Every received event is recorded here, and the whole record is replayed to a server that
	 * asks for synchronization (event 6).
	 */
	private final CollaborationRecord m_record = new CollaborationRecord ();

	/** Users registered on this server, by UserID. */
	private final Map m_users = new HashMap ();
	/** For each user registered on this server, the list of events its client has not fetched yet. */
	private final Map m_remoteEvents = new HashMap ();
	/** Users online on any server, by UserID. */
	private final Map m_activeUsers = new LinkedHashMap ();
	/** Sessions of all servers, by CollaborationSessionID. */
	private final Map m_sessions = new LinkedHashMap ();
	/** Session passwords, by CollaborationSessionID. */
	private final Map m_passwords = new HashMap ();
	/** Session of each user (local or remote) that takes part in one, by UserID. */
	private final Map m_userSessions = new HashMap ();
	/** Resolved resources of the session documents: CollaborationSessionID to (remote name to PAN_RESOURCEINFO[]). */
	private final Map m_resources = new HashMap ();

	private static final JVueLogger m_logger =
		JVueLogger.getJVueLogger (CollaborationManager.class);

	/**
	 * Constructor.
	 * @param settings the server settings (collaboration ID range, server name)
	 * @param connectionManager the connection to the other servers
	 */
	public CollaborationManager (JVueSettings settings, ConnectionManager connectionManager) {
		m_settings = settings;
		m_connectionManager = connectionManager;
		m_connection = new CollaborationConnection (connectionManager);
	}

	private static JVueLogger getLogger () {
		return m_logger;
	}

	/**
	 * Starts listening to the synchronization events, which rebuild the users and sessions
	 * of the other servers here.
	 */
	public void init () {
		// Before this call, the users and sessions of the other servers stay unknown here, because
		// the synchronization events are not received.
		m_connection.addSynchronizationListener (this);
	}

	/**
	 * Get the connection used to send collaboration events to all servers.
	 * @return the collaboration connection
	 */
	public CollaborationConnection getConnection () {
		return m_connection;
	}

	/**
	 * Registers a user on this server and announces it online to all servers. The user gets
	 * a new ID unless it brings one; a display name already in use gets a ":n" suffix.
	 * @param user the requested user description
	 * @param loadAll not used by the server
	 * @return the registered user, or <code>null</code> if no ID is left
	 */
	public synchronized User createNewUser (User user, Boolean loadAll) {
		long id = user.getID().getID();
		// A user that brings its own ID keeps it. If the ID is already registered here, that user
		// is returned unchanged and nothing is announced.
		if (id != User.NO_ID) {
			User registered = (User)m_users.get (user.getID());
			if (registered != null) {
				return registered;
			}
			// Marks the ID as taken so createUserID never hands it to another user.
			CollaborationIDFactory.grabUserID (id);
		}
		else {
			id = CollaborationIDFactory.createUserID (m_settings.getCollaborationMinRange(),
				m_settings.getCollaborationMaxRange());
			// -1 means the configured collaboration ID range has no free user ID.
			if (id == -1) {
				getLogger().error ("No user ID left for " + user);
				return null;
			}
		}
		// The suffix is computed before the user enters m_activeUsers, so the user's own name is
		// not counted as taken.
		User newUser = new User (id, user.getName(), getNameSuffix (user.getName()));
		newUser.setUserData (user.getUserData());
		newUser.setInetAddress (user.getInetAddress());
		newUser.setLoggedOn (true);
		m_users.put (newUser.getID(), newUser);
		m_remoteEvents.put (newUser.getID(), new ArrayList ());
		m_activeUsers.put (newUser.getID(), newUser);
		getLogger().debug ("Registered " + newUser);
		// The user is in m_users from here on, so status events received for it leave
		// m_activeUsers alone (see serverEventReceived).
		m_connection.changeStatus (newUser, 1);
		return newUser;
	}

	/**
	 * Find a suffix that makes the display name unique among the active users.
	 */
	private String getNameSuffix (String name) {
		// An unused name gets an empty suffix. For example, with "Ann" and "Ann:1" both active,
		// the loop tries ":1" and then ":2", and returns ":2".
		String suffix = "";
		int count = 0;
		while (isDisplayNameUsed (name + suffix)) {
			suffix = ":" + (++count);
		}
		return suffix;
	}

	private boolean isDisplayNameUsed (String displayName) {
		for (Iterator iter = m_activeUsers.values().iterator(); iter.hasNext();) {
			if (displayName.equals (((User)iter.next()).getDisplayName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes a user from this server: it leaves its session and is announced offline.
	 * @param userID the user
	 */
	public synchronized void unregisterUser (UserID userID) {
		User user = (User)m_users.get (userID);
		if (user == null) {
			return;
		}
		// The user must leave while it is still in m_users, because leaveSession does nothing for
		// an unknown user.
		if (m_userSessions.get (userID) != null) {
			leaveSession (userID);
		}
		m_users.remove (userID);
		m_remoteEvents.remove (userID);
		m_activeUsers.remove (userID);
		// The ID goes back to the factory and may be given to the next new user.
		CollaborationIDFactory.freeUserID (userID.getID());
		getLogger().debug ("Unregistered " + user);
		m_connection.changeStatus (user, 3);
	}

	/**
	 * The client session of a user is closed: a host closes its collaboration session, any
	 * other user leaves it, and the user is unregistered.
	 * @param userID the user
	 */
	public synchronized void globalSessionClose (UserID userID) {
		CollaborationSession session = (CollaborationSession)m_userSessions.get (userID);
		if (session != null) {
			// closeSession acts only for the host. removeSession then drops the host's
			// m_userSessions entry, so unregisterUser does not leave the session a second time.
			if (userID.equals (session.getHost())) {
				closeSession (userID, null);
			}
			else {
				leaveSession (userID);
			}
		}
		unregisterUser (userID);
	}

	/**
	 * Get a user of this server, or else an active user of another server.
	 * @param userID the user id
	 * @return the user or <code>null</code>
	 */
	public synchronized User getUserFromID (UserID userID) {
		User user = (User)m_users.get (userID);
		if (user == null) {
			user = (User)m_activeUsers.get (userID);
		}
		return user;
	}

	/**
	 * Get the users online on all servers.
	 * @return the active users
	 */
	public synchronized User[] getActiveUsers () {
		// m_activeUsers is a LinkedHashMap, so users come out in the order they came online.
		return (User[])m_activeUsers.values().toArray (new User[m_activeUsers.size()]);
	}

	/**
	 * Get the sessions a user can see: every public session, and the private sessions the
	 * user takes part in or is invited to.
	 * @param userID the user
	 * @return the session information
	 */
	public synchronized CollaborationSessionInfo[] getSessions (UserID userID) {
		List list = new ArrayList ();
		for (Iterator iter = m_sessions.values().iterator(); iter.hasNext();) {
			CollaborationSession session = (CollaborationSession)iter.next();
			if (!session.isPrivate() || session.isUserInvited (userID)) {
				list.add (session.getSessionInfo());
			}
		}
		return (CollaborationSessionInfo[])list.toArray (new CollaborationSessionInfo[list.size()]);
	}

	/**
	 * Get the session a user takes part in.
	 * @param userID the user
	 * @return the CollaborationSession or <code>null</code>
	 */
	public synchronized Object getCollaborationSessionFromUser (UserID userID) {
		return m_userSessions.get (userID);
	}

	/**
	 * Creates a session hosted by a user and announces it to all servers. The session gets a
	 * new ID unless the information brings one; the other users of the information are invited.
	 * @param hostID the host
	 * @param clbSessionInfo the requested session (title, document, privacy, colors, users)
	 * @param conferencingParams the session password that users give to join
	 * @return the information of the new session, or <code>null</code>
	 */
	public synchronized CollaborationSessionInfo initSession (UserID hostID,
			CollaborationSessionInfo clbSessionInfo, String conferencingParams) {
		User host = (User)m_users.get (hostID);
		if (host == null) {
			return null;
		}
		// A user takes part in one session at a time, so a host already in a session leaves it
		// first.
		if (m_userSessions.get (hostID) != null) {
			leaveSession (hostID);
		}
		CollaborationSessionID sessionID = clbSessionInfo.getSessionID();
		if (sessionID == null) {
			sessionID = new CollaborationSessionID ();
		}
		// A session ID of 0 means none was given, so a new one is allocated from the range. -1
		// means the range is exhausted.
		if (sessionID.getSessionID() == 0) {
			long id = CollaborationIDFactory.createSessionID (m_settings.getCollaborationMinRange(),
				m_settings.getCollaborationMaxRange());
			if (id == -1) {
				getLogger().error ("No session ID left for " + clbSessionInfo);
				return null;
			}
			sessionID.setSessionID (id);
		}
		else {
			// A given ID must not belong to a known session. It is then grabbed so the factory
			// will not hand it out.
			if (m_sessions.containsKey (sessionID)) {
				getLogger().error ("Session already exists " + sessionID);
				return null;
			}
			CollaborationIDFactory.grabSessionID (sessionID.getSessionID());
		}
		// The host and the users are not copied from the request here; they are added through the
		// session below.
		CollaborationSessionInfo info = new CollaborationSessionInfo (sessionID, clbSessionInfo.getTitle(),
			clbSessionInfo.getDocID(), host, new User[0], clbSessionInfo.isPrivate(),
			clbSessionInfo.getColorData());
		info.setMaxUsers (clbSessionInfo.getMaxUsers());
		info.setColorByUsers (clbSessionInfo.getColorByUsers());
		DocID[] files = clbSessionInfo.getFiles();
		for (int i = 0; i < files.length; i++) {
			info.addFile (files[i]);
		}
		CheckPoint checkPoint = clbSessionInfo.getCheckPoint();
		// A session without a check point starts with an empty one.
		info.setCheckPoint (checkPoint != null ? checkPoint : new CheckPoint ());

		CollaborationSession session = new CollaborationSession (info, conferencingParams);
		session.addUser (host);
		info.setHost (host);
		session.setController (hostID);
		User[] users = clbSessionInfo.getUsers();
		for (int i = 0; i < users.length; i++) {
			// Users other than the host are added with false, which makes them invited and lets
			// them join without the password.
			if (!users[i].equals (host)) {
				session.addUser (users[i], false);
			}
		}
		// The session is stored here before it is announced. When the announcement comes back as
		// event 4, this server already knows the ID and skips it.
		addSession (session, conferencingParams);
		m_userSessions.put (hostID, session);
		m_connection.announceSession (info, conferencingParams);
		return info;
	}

	/**
	 * Recreates a session from a check point: the session information carries the check point
	 * (the events to replay) and the session starts again with the user as host.
	 * @param userID the user, host of the recovered session
	 * @param clbSessionInfo the session information with its check point
	 * @param checkPointName the name of the check point
	 * @return the information of the recovered session, or <code>null</code>
	 */
	public synchronized CollaborationSessionInfo recoverSessionFromCheckPoint (UserID userID,
			CollaborationSessionInfo clbSessionInfo, String checkPointName) {
		getLogger().debug ("Recover session " + clbSessionInfo + " from check point " + checkPointName);
		// The session is recreated with a null password. The check point name is only logged; the
		// check point itself travels in clbSessionInfo.
		return initSession (userID, clbSessionInfo, null);
	}

	/**
	 * A user joins a session. The password must be the session's unless the user is invited;
	 * a user who was in the session before may come back without it when reconnecting.
	 * @param userID the user
	 * @param sessionID the session
	 * @param password the session password
	 * @param shouldReconnect <code>true</code> if the user comes back to the session
	 * @param userCount not used by the server
	 * @return the session information with the check point for this user, or <code>null</code>
	 */
	public synchronized CollaborationSessionInfo joinSession (UserID userID, CollaborationSessionID sessionID,
			String password, Boolean shouldReconnect, Integer userCount) {
		User user = (User)m_users.get (userID);
		CollaborationSession session = (CollaborationSession)m_sessions.get (sessionID);
		if (user == null || session == null || session.isClosed()) {
			return null;
		}
		CollaborationSession current = (CollaborationSession)m_userSessions.get (userID);
		// A user joining the session it is already in skips every check and only gets its check
		// point again.
		if (current != session) {
			if (current != null) {
				// The former session is left before the capacity check, so a user refused below
				// ends up in no session.
				leaveSession (userID);
			}
			if (session.getUserCount() >= session.getSessionInfo().getMaxUsers()) {
				getLogger().debug ("Session " + sessionID + " is full");
				return null;
			}
			CollaborationSessionInfo joined = null;
			// A returning invited user needs no password. State event 0 makes the other servers
			// add the user to their copy of the session.
			if (Boolean.TRUE.equals (shouldReconnect) && session.isUserInvited (userID)) {
				session.addUser (user);
				m_connection.notifyRemoteListeners (new RemoteStateEvent (0, userID.getID(),
					new Object[] {session.getSessionID(), user}));
				joined = session.getSessionInfo();
			}
			else {
				joined = m_connection.joinSession (session, user, password);
			}
			// A null result means the join was refused, so the user is not mapped to the session.
			if (joined == null) {
				return null;
			}
			m_userSessions.put (userID, session);
		}
		CollaborationSessionInfo info = new CollaborationSessionInfo (session.getSessionInfo());
		// The returned info carries the check point for this user only.
		info.setCheckPoint (session.getCheckPoint (userID));
		return info;
	}

	/**
	 * A user leaves its session.
	 * @param userID the user
	 * @return the session left, or <code>null</code> if the user was in none
	 */
	public synchronized CollaborationSessionID leaveSession (UserID userID) {
		CollaborationSession session = (CollaborationSession)m_userSessions.get (userID);
		User user = (User)m_users.get (userID);
		if (session == null || user == null) {
			return null;
		}
		// The local copy changes first; the other servers follow through the connection.
		session.removeUser (user);
		m_userSessions.remove (userID);
		m_connection.leaveSession (session, user);
		return session.getSessionID();
	}

	/**
	 * The host closes its session on all servers.
	 * @param userID the host
	 * @param chatText the chat transcript (saved by the caller, not here)
	 * @return the closed session, or <code>null</code> if the user hosts none
	 */
	public synchronized CollaborationSessionID closeSession (UserID userID, String chatText) {
		CollaborationSession session = (CollaborationSession)m_userSessions.get (userID);
		if (session == null || !userID.equals (session.getHost())) {
			return null;
		}
		// The password is read before removeSession drops it. The other servers close their copy
		// only if it matches (event 5).
		String password = (String)m_passwords.get (session.getSessionID());
		// Passing the host ID means every user except the host gets SESSION_CLOSED.
		removeSession (session, userID.getID());
		m_connection.closeSession (session, userID, password);
		return session.getSessionID();
	}

	/**
	 * Invites users to the session of the host.
	 * @param hostID the inviting user
	 * @param users the invited users
	 * @return the invited users, or <code>null</code> if the host is in no session
	 */
	public synchronized User[] inviteUsers (UserID hostID, User[] users) {
		CollaborationSession session = (CollaborationSession)m_userSessions.get (hostID);
		if (session == null) {
			return null;
		}
		for (int i = 0; i < users.length; i++) {
			// Users already listed in the session are not added twice, but all of them are passed
			// on to the other servers.
			if (session.getSessionInfo().getUser (users[i].getID()) == null) {
				session.addUser (users[i], false);
			}
		}
		m_connection.inviteUsersToSession (hostID, session.getSessionID(), users);
		return users;
	}

	/**
	 * The markup of the session document was saved.
	 * @param userID the user who saved it
	 * @param docName the name of the saved markup
	 * @return the session of the user, or <code>null</code>
	 */
	public synchronized CollaborationSessionID markupSaved (UserID userID, String docName) {
		CollaborationSession session = (CollaborationSession)m_userSessions.get (userID);
		return (session != null ? session.getSessionID() : null);
	}

	/**
	 * Sets a new document for the session of the user.
	 * @param userID the user
	 * @param docID the new document
	 * @return the session, or <code>null</code> if the user is in none
	 */
	public synchronized CollaborationSessionID setFile (UserID userID, DocID docID) {
		CollaborationSession session = (CollaborationSession)m_userSessions.get (userID);
		if (session == null) {
			return null;
		}
		session.getSessionInfo().setDocID (docID);
		session.getSessionInfo().addFile (docID);
		m_connection.setFile (userID, docID, docID.getRemoteName());
		return session.getSessionID();
	}

	public synchronized void requestControl (UserID userID) {
		if (m_userSessions.get (userID) != null) {
			m_connection.requestControl (userID);
		}
	}

	public synchronized void grantControl (UserID userID, User user) {
		CollaborationSession session = (CollaborationSession)m_userSessions.get (userID);
		if (session != null) {
			// The controller changes locally before the other servers are told.
			session.setController (user.getID());
			m_connection.grantControl (userID, user.getID());
		}
	}

	public synchronized void denyControl (UserID userID, User user) {
		if (m_userSessions.get (userID) != null) {
			m_connection.denyControl (userID, user.getID());
		}
	}

	public synchronized void assignHost (UserID userID, User user) {
		CollaborationSession session = (CollaborationSession)m_userSessions.get (userID);
		if (session != null) {
			session.setHost (user.getID());
			m_connection.assignHost (userID, user.getID());
		}
	}

	public synchronized void requestSetFilePermission (UserID userID, DocID docID) {
		if (m_userSessions.get (userID) != null) {
			m_connection.requestSetFilePermission (userID, docID);
		}
	}

	public synchronized void grantSetFilePermission (UserID userID, DocID docID) {
		if (m_userSessions.get (userID) != null) {
			m_connection.grantSetFilePermission (userID, docID);
		}
	}

	public synchronized void denySetFilePermission (UserID userID, DocID docID) {
		if (m_userSessions.get (userID) != null) {
			m_connection.denySetFilePermission (userID, docID);
		}
	}

	/**
	 * Sends events of a client to all servers.
	 * @param events the events
	 */
	public void notifyRemoteListeners (RemoteEvent[] events) {
		m_connection.notifyRemoteListeners (events);
	}

	/**
	 * Get the events received for a user since the last call.
	 * @param userID the user
	 * @return the events, or <code>null</code> if the user is not registered here
	 */
	public synchronized RemoteEvent[] getRemoteEvents (UserID userID) {
		List list = (List)m_remoteEvents.get (userID);
		if (list == null) {
			return null;
		}
		RemoteEvent[] events = (RemoteEvent[])list.toArray (new RemoteEvent[list.size()]);
		list.clear ();
		return events;
	}

	/**
	 * Get the resolved resources of a session document.
	 * @param sessionID the session
	 * @param docID the document
	 * @return the resources, or <code>null</code>
	 */
	public synchronized PAN_RESOURCEINFO[] getResolvedResources (CollaborationSessionID sessionID, DocID docID) {
		Map map = (Map)m_resources.get (sessionID);
		// Resources are keyed by the document's remote name, so DocIDs with the same remote name
		// share one entry.
		return (map != null ? (PAN_RESOURCEINFO[])map.get (docID.getRemoteName()) : null);
	}

	/**
	 * Keeps the resolved resources of a session document, here and on all servers.
	 * @param sessionID the session
	 * @param docID the document
	 * @param resources the resources
	 */
	public synchronized void addResolvedResources (CollaborationSessionID sessionID, DocID docID,
			PAN_RESOURCEINFO[] resources) {
		putResources (sessionID, docID, resources);
		// This server receives event 18 too. Storing the same array again under the same key
		// changes nothing.
		m_connection.notifyRemoteListeners (new ServerStateEvent (18, 0,
			new Object[] {sessionID, docID, resources}));
	}

	private void putResources (CollaborationSessionID sessionID, DocID docID, PAN_RESOURCEINFO[] resources) {
		Map map = (Map)m_resources.get (sessionID);
		if (map == null) {
			map = new HashMap ();
			m_resources.put (sessionID, map);
		}
		map.put (docID.getRemoteName(), resources);
	}

	private void addSession (CollaborationSession session, String password) {
		m_sessions.put (session.getSessionID(), session);
		m_passwords.put (session.getSessionID(), password);
	}

	/**
	 * Removes a closed session; its local users are told with a SESSION_CLOSED event.
	 */
	private void removeSession (CollaborationSession session, long hostID) {
		CollaborationSessionID sessionID = session.getSessionID();
		getLogger().debug ("Remove session " + sessionID);
		// SESSION_CLOSED is queued before the entries are removed, while the user list is still
		// there.
		session.close ();
		RemoteStateEvent closed = new RemoteStateEvent (7, hostID, sessionID);
		User[] users = session.getUsers();
		for (int i = 0; i < users.length; i++) {
			// queueEvent skips users of other servers, because they have no event list here.
			if (users[i].getID().getID() != hostID) {
				queueEvent (users[i].getID(), closed);
			}
		}
		// Removes the mapping of every user, local or remote, that still points to this session.
		for (Iterator iter = m_userSessions.values().iterator(); iter.hasNext();) {
			if (iter.next() == session) {
				iter.remove ();
			}
		}
		m_sessions.remove (sessionID);
		m_passwords.remove (sessionID);
		m_resources.remove (sessionID);
		// The session ID becomes free for new sessions on this server.
		CollaborationIDFactory.freeSessionID (sessionID.getSessionID());
		session.destroy ();
	}

	private void queueEvent (UserID userID, RemoteEvent event) {
		// Only users registered here have a list. Events for anyone else are dropped.
		List list = (List)m_remoteEvents.get (userID);
		if (list != null) {
			list.add (event);
		}
	}

	/**
	 * Receives the events of all servers (this one included), on the collaboration channel and
	 * on the synchronization channel.
	 * @param event the event
	 */
	public synchronized void remoteEventReceived (RemoteEvent event) {
		getLogger().debug ("Received " + event);
		// Recording comes before dispatch, so even events that end up ignored are replayed to a
		// synchronizing server.
		m_record.recordEvent (event);
		if (event instanceof ServerStateEvent) {
			serverEventReceived ((ServerStateEvent)event);
		}
		else {
			sessionEventReceived (event);
		}
	}

	/**
	 * Users and sessions of the servers, and synchronization between servers.
	 */
	private void serverEventReceived (ServerStateEvent event) {
		switch (event.getEvent()) {
			case 1:
			case 2: {
				User user = (User)event.getParameter();
				// Local users enter and leave m_activeUsers only through createNewUser and
				// unregisterUser.
				if (!m_users.containsKey (user.getID())) {
					m_activeUsers.put (user.getID(), user);
				}
				break;
			}
			case 3: {
				User user = (User)event.getParameter();
				if (!m_users.containsKey (user.getID())) {
					m_activeUsers.remove (user.getID());
				}
				break;
			}
			case 4: {
				Object[] parameters = (Object[])event.getParameter();
				CollaborationSessionInfo info = (CollaborationSessionInfo)parameters[0];
				// Known sessions are skipped, including those created here. Only users marked
				// logged on become members and are mapped to the session.
				if (!m_sessions.containsKey (info.getSessionID())) {
					CollaborationSession session = new CollaborationSession (info, (String)parameters[1]);
					User[] users = info.getUsers();
					for (int i = 0; i < users.length; i++) {
						if (users[i].isLoggedOn()) {
							session.addUser (users[i]);
							m_userSessions.put (users[i].getID(), session);
						}
					}
					// The ID is grabbed so this server never allocates an ID already used
					// elsewhere.
					CollaborationIDFactory.grabSessionID (info.getSessionID().getSessionID());
					addSession (session, (String)parameters[1]);
				}
				break;
			}
			case 5: {
				Object[] parameters = (Object[])event.getParameter();
				CollaborationSession session = (CollaborationSession)m_sessions.get (parameters[0]);
				// The session is removed only if the password matches the one stored with it.
				if (session != null && session.comparePassword ((String)parameters[1])) {
					removeSession (session, event.getSourceID());
				}
				break;
			}
			case 6: {
				String requester = (String)event.getParameter();
				String serverName = m_settings.getServerName();
				// Only the primary server answers, and never its own request. It accepts first,
				// then sends the recorded events, then acknowledges.
				if (m_connectionManager.isPrimaryServer() && !serverName.equals (requester)) {
					m_connection.acceptSyncRequest (requester, serverName);
					m_connection.sendSynchronizationEvents (m_record.getRecordedEvents());
					m_connection.sendSyncAck (requester);
				}
				break;
			}
			case 18: {
				Object[] parameters = (Object[])event.getParameter();
				// Resources for a session unknown here are ignored.
				if (m_sessions.containsKey (parameters[0])) {
					putResources ((CollaborationSessionID)parameters[0], (DocID)parameters[1],
						(PAN_RESOURCEINFO[])parameters[2]);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Events of the users of a session: the state changes are applied to the session, then
	 * every event is recorded on the session check point and queued for the local users of the
	 * session it is meant for, except its source.
	 */
	private void sessionEventReceived (RemoteEvent event) {
		CollaborationSession session = null;
		if (event instanceof RemoteStateEvent) {
			session = stateEventReceived ((RemoteStateEvent)event);
		}
		else {
			// Events other than state events belong to the session their source takes part in.
			session = (CollaborationSession)m_userSessions.get (new UserID (event.getSourceID()));
		}
		if (session == null) {
			return;
		}
		session.recordEvent (event);
		User[] users = session.getUsers();
		for (int i = 0; i < users.length; i++) {
			long id = users[i].getID().getID();
			// The source never gets its own event back.
			if (id != event.getSourceID() && isDestination (event, id)) {
				queueEvent (users[i].getID(), event);
			}
		}
	}

	/**
	 * Applies a session state change.
	 * @return the session the event belongs to, or <code>null</code>
	 */
	private CollaborationSession stateEventReceived (RemoteStateEvent event) {
		CollaborationSession session = null;
		Object parameter = event.getParameter();
		switch (event.getEvent()) {
			case 0: {
				Object[] parameters = (Object[])parameter;
				session = (CollaborationSession)m_sessions.get (parameters[0]);
				User user = (User)parameters[1];
				if (session != null) {
					// The join event sent by joinSession comes back here too, so the user is added
					// only once.
					if (!session.hasUser (user.getID())) {
						session.addUser (user);
					}
					m_userSessions.put (user.getID(), session);
				}
				break;
			}
			case 1: {
				Object[] parameters = (Object[])parameter;
				session = (CollaborationSession)m_sessions.get (parameters[0]);
				User user = (User)parameters[1];
				if (session != null) {
					session.removeUser (user);
					// The mapping is cleared only if it still points to this session, because the
					// user may already be in another one.
					if (m_userSessions.get (user.getID()) == session) {
						m_userSessions.remove (user.getID());
					}
				}
				break;
			}
			case 4:
				session = getSourceSession (event);
				if (session != null) {
					session.setController ((UserID)parameter);
				}
				break;
			case 9:
				session = getSourceSession (event);
				if (session != null) {
					session.setHost ((UserID)parameter);
				}
				break;
			case 13:
				session = getSourceSession (event);
				if (session != null) {
					DocID docID = (DocID)((Object[])parameter)[0];
					session.getSessionInfo().setDocID (docID);
					session.getSessionInfo().addFile (docID);
				}
				break;
			case 14:
				session = getSourceSession (event);
				if (session != null) {
					User[] users = (User[])parameter;
					for (int i = 0; i < users.length; i++) {
						if (session.getSessionInfo().getUser (users[i].getID()) == null) {
							session.addUser (users[i], false);
						}
						// invited users who are not in the session yet get the invitation too
						if (!session.hasUser (users[i].getID())) {
							queueEvent (users[i].getID(), event);
						}
					}
				}
				break;
			default:
				// Other state events change nothing here; they are only routed through the
				// source's session.
				session = getSourceSession (event);
				break;
		}
		return session;
	}

	private CollaborationSession getSourceSession (RemoteEvent event) {
		return (CollaborationSession)m_userSessions.get (new UserID (event.getSourceID()));
	}

	/**
	 * Whether a user is a destination of the event: public events go to everybody.
	 */
	private static boolean isDestination (RemoteEvent event, long userID) {
		// An event that is not public reaches only the listed destination IDs. An empty list
		// reaches nobody.
		if (event.isPublicEvent()) {
			return true;
		}
		long[] ids = event.getDestinationIDs();
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == userID) {
				return true;
			}
		}
		return false;
	}

}
