package com.melsanor.jvueserver.collaboration;

import com.melsanor.core.CollaborationSessionID;
import com.melsanor.core.CollaborationSessionInfo;
import com.melsanor.core.DocID;
import com.melsanor.core.RemoteEvent;
import com.melsanor.core.RemoteMessageEvent;
import com.melsanor.core.RemoteStateEvent;
import com.melsanor.core.User;
import com.melsanor.core.UserID;
import com.melsanor.jvueserver.connection.ConnectionManager;
import com.melsanor.jvueserver.event.RemoteEventListener;
import com.melsanor.jvueserver.event.ServerStateEvent;
import com.melsanor.jvueserver.logger.JVueLogger;

/**
 * Server side handling of collaboration communication.
 */
public final class CollaborationConnection {
	
	/**
	 * Not read anywhere in this class.
	 */
	private static final int DEBUG_LEVEL = 42;

	private ConnectionManager m_connection;
	
	private static final JVueLogger m_logger =
   JVueLogger.getJVueLogger (CollaborationConnection.class);  
	
	public CollaborationConnection (ConnectionManager connection) {
		m_connection = connection;
	}
	
	private static JVueLogger getLogger () {
		return m_logger;
	}
	
	/**
	 * Each event is sent on its own on channel 2. A failure is logged and the loop goes on, so one
	 * bad event does not stop the rest, and no exception reaches the caller.
	 */
	public void sendSynchronizationEvents (RemoteEvent[] events) {
		for (int i = 0; i < events.length; i++) {
			try {
				// synchronization channel
				m_connection.send (2, events[i]);
			}
			catch (Exception e) {
				getLogger().error ("Error while sending synchronization message ", e);
			}
		}
	}
	
	public void announceSession (CollaborationSessionInfo sessionInfo, String password) {
		getLogger().debug ("Announce session " + sessionInfo);
		// Code 4 with {sessionInfo, password}: CollaborationRecord reads parameters[0] of this
		// code as CollaborationSessionInfo, so the array order must stay.
		notifyRemoteListeners (new ServerStateEvent (4, 
			sessionInfo.getHost().getID().getID(), 
			new Object[] {sessionInfo, password}));
	}
	
	/**
	 * Add this user the the session.
	 * @param session the collaborative session being traversed
	 * @param user the user who wants to join
	 * @param sessionPassword optional password to use
	 * @return CollaborationSessionInfo or <code>null</code> if invalid
	 */
	public CollaborationSessionInfo joinSession (CollaborationSession session, User user, String sessionPassword) {
		getLogger().debug ("User " + user + " joins session " + session);
		// A null session, or a user passing neither check, returns null and sends nothing.
		if (session != null) {
			boolean passwordOK = session.comparePassword (sessionPassword);
			// hasUser looks at the current participant list, not at the users kept in the session
			// info.
			boolean isInvited = session.hasUser (user.getID());
			if (passwordOK || isInvited) {
				// The user is added before the event goes out, so the returned session info
				// already lists them.
				session.addUser (user);
				notifyRemoteListeners (new RemoteStateEvent (0, 
					user.getID().getID(), new Object[] {session.getSessionID(), user}));
				return session.getSessionInfo();
			}
		}
		return null;
	}
	
	/**
	 * User has left session.
	 * @param session the session being left
	 * @param user the user
	 */
	public void leaveSession (CollaborationSession session, User user) {
		getLogger().debug ("leave session user=" + user + " session=" + session);
		notifyRemoteListeners (new RemoteStateEvent (1, user.getID().getID(), new Object[] {session.getSessionID(), user}));
	}
	
	/**
	 * Close a session by host
	 * @param session the session to close
	 * @param host the host closing the session
	 * @param password session password
	 */
	public void closeSession (CollaborationSession session, UserID host, String password) {
		getLogger().debug ("close session");
		// Code 5 with {sessionID, password}: CollaborationRecord reads parameters[0] of this code
		// as CollaborationSessionID, so the array order must stay.
		notifyRemoteListeners (new ServerStateEvent (5, host.getID(),
			new Object[] {session.getSessionID(), password}));
	}

	/**
	 * Invite other users to the session
	 * @param hostUserID the inviting user
	 * @param sessionID the session id
	 * @param participants list of participants
	 */
	public void inviteUsersToSession (UserID hostUserID, CollaborationSessionID sessionID, User[] participants) {
		notifyRemoteListeners (new RemoteStateEvent (14, hostUserID.getID(), participants));
	}
	
	/**
	 * Send an IM to the session
	 * @param sessionID
	 * @param sender
	 * @param message
	 */
	public void sendMessage (CollaborationSessionID sessionID, User sender, String message) {
		getLogger().debug ("send message " + sender + " " + message);
		notifyRemoteListeners (new RemoteMessageEvent (-559038737, sender.getID().getID(),  message));
	}
	
	/**
	 * Change the user status list
	 * @param user the user changing status
	 * @param status new status
	 */
	public void changeStatus (User user, int status) {
		// Only 1, 2 and 3 are accepted, and each is sent as a server state code equal to the
		// status. Any other value throws before anything is sent.
		switch (status) {
			case 1:
			case 2:
			case 3: 
				notifyRemoteListeners (new ServerStateEvent (status, user.getID().getID(), user));
				break;
			default:
				throw new IllegalArgumentException ("Unknown value for status change");
		}
	}
	
	/**
	 * Request the control of the session by a user
	 * @param userID the user requesting control
	 */
	public void requestControl (UserID userID) {
		getLogger().debug ("Control request from user " + userID);
		notifyRemoteListeners (new RemoteStateEvent (3, 
			userID.getID(), userID));
	}
	
	/**
	 * Grant control to one of the users
	 * @param sourceUserID user id for source
	 * @param userID the user receiving control
	 */
	public void grantControl (UserID sourceUserID, UserID userID) {
		getLogger().debug ("Granting control to user " + userID);
		// With no source given, the user receiving control is also the source.
		long sourceID = (sourceUserID != null ? sourceUserID.getID() : userID.getID());
		notifyRemoteListeners (new RemoteStateEvent (4, 
			sourceID, userID));
	}	
	
	/**
	 * Deny control to one of the users
	 * @param sourceUserID user id for source
	 * @param userID the user denied control
	 */
	public void denyControl (UserID sourceUserID, UserID userID) {
		getLogger().debug ("Denying control to user " + userID);
		// With no source given, -1 is sent as the source id; there is no fallback to userID here.
		long sourceID = (sourceUserID != null ? sourceUserID.getID() : -1L);
		notifyRemoteListeners (new RemoteStateEvent (10, 
			sourceID, userID));
	}
	
	/**
	 * Transfer host to another user
	 * @param sourceUserID user id for source
	 * @param userID the new host
	 */
	public void assignHost (UserID sourceUserID, UserID userID) {
		getLogger().debug ("Assigning hosst to user " + userID);
		// Same fallback as grantControl: the new host stands as the source when none is given.
		long sourceID = (sourceUserID != null ? sourceUserID.getID() : userID.getID());
		notifyRemoteListeners (new RemoteStateEvent (9,
			sourceID, userID));
	}

	public void addSynchronizationListener (RemoteEventListener listener) {
		m_connection.addSynchronizationListener (listener);
	}

	public void removeSynchronizationListener () {
		m_connection.removeSynchronizationListener ();
	}

	public void acceptSyncRequest (String requesterPipeID, String targetPipeID) {
		getLogger().debug ("Accept sync request on " + requesterPipeID + " to synchronize " + targetPipeID);
		// Sync events are not tied to a user, so the source id is 0.
		notifyRemoteListeners (new ServerStateEvent (7, 0, new Object[] {requesterPipeID, targetPipeID}));
	}

	public void sendSyncAck (String pipeID) {
		getLogger().debug ("Send ack " + pipeID);
		notifyRemoteListeners (new ServerStateEvent (8, 0, new Object[] {pipeID}));
	}

	public void requestSetFilePermission (UserID requestUser, DocID docID) {
		notifyRemoteListeners (new RemoteStateEvent (11, 
			requestUser.getID(), docID));
	}	
	
	public void denySetFilePermission (UserID requestUser, DocID docID) {
		// A null requester is sent with source id -1.
		long id = requestUser == null ? -1 : requestUser.getID();
		notifyRemoteListeners (new RemoteStateEvent (12, 
			id, docID));
	}
	
	public void grantSetFilePermission (UserID requestUser, DocID docID) {
		long id = requestUser == null ? -1 : requestUser.getID();
		notifyRemoteListeners (new RemoteStateEvent (101, 
			id, docID));
	}	
	
	public void setFile (UserID userID, DocID docID, String newDoc) {
		notifyRemoteListeners (new RemoteStateEvent (13, 
			userID.getID(), new Object[] {docID, newDoc}));
	}

	/**
	 * A null array throws, but an empty one sends nothing. Each event is sent separately, so a
	 * failing one is logged and the rest still go.
	 */
	public void notifyRemoteListeners (RemoteEvent[] events) {
		if (events == null) {
			throw new IllegalArgumentException ("Cannot send null array of events to remote listeners");
		}
		for (int i = 0; i < events.length; i++) {
			notifyRemoteListeners (events[i]);
		}
	}

	/**
	 * Every collaboration event goes on channel 1. Send errors are only logged, so callers cannot
	 * tell that delivery failed.
	 */
	public void notifyRemoteListeners (RemoteEvent event) {
		try {
			// collaboration channel
			m_connection.send (1, event); 
		}
		catch (Exception e) {
			getLogger().error ("Error while sending collaboration message ", e);
		}
	}

}
