package com.melsanor.jvueserver.collaboration;

import com.melsanor.core.CheckPoint;
import com.melsanor.core.CollaborationSessionID;
import com.melsanor.core.CollaborationSessionInfo;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.RemoteEvent;
import com.melsanor.core.User;
import com.melsanor.core.UserID;
import com.melsanor.jvueserver.logger.JVueLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Server side collaboration session.
 */
public final class CollaborationSession {

	public static final String BACKUP_MAIN_DIRECTORY = ".backup";
	public static final String CHECKPOINT_FILE_PREFIX = "session";
	
	private final List m_participants = new ArrayList ();
	
	private CollaborationSessionInfo m_sessionInfo;
	private String m_password;
	
	/**
	 * If true this session should is closing down
	 */
	private boolean m_bClosed = false;
	
	private static final JVueLogger m_logger =
     JVueLogger.getJVueLogger(CollaborationSession.class);  

	/**
	 * Constructor.
	 * @param sessionInfo session information
	 * @param password session password
	 */	
	public CollaborationSession (CollaborationSessionInfo sessionInfo, String password) {
		m_sessionInfo = sessionInfo;
		// A null password is stored as empty, and comparePassword maps null the same way, so null
		// and "" match each other.
		if (password == null) {
			password = "";
		}
		m_password = password;
	}
	
	private static JVueLogger getLogger() {
		return m_logger;
	}
	
	private String getBackupDirectory () {
		return "";
	}
	
	/**
	 * Get a chekpoint that correspond to the current session status. The server will pass this
	 * checkpoint to new session so they are synch.
	 * @return the session checkpoint
	 */
	public CheckPoint getCheckPoint () {
		return m_sessionInfo.getCheckPoint ();
	}
	
	/**
	 * Get a checkpoint that correspond to a given user. All events targeted to other users 
	 * will be removed and only events for this user or global events will be kept.  
	 * @param userID the user requiering the checkpoint
	 * @return the filtered checkpoint
	 */
	public CheckPoint getCheckPoint (UserID userID) {
		CheckPoint oldCP = getCheckPoint ();
		RemoteEvent[] events = oldCP.getSessionRemoteEvents ();
		List list = new ArrayList ();
		for (int i = 0; i < events.length; i++) {
			// Private events are kept only when userID is among their destination ids, while
			// public events are always kept.
			if (!events[i].isPublicEvent ()) {
				long[] destinationID = events[i].getDestinationIDs ();
				for (int j = 0; j < destinationID.length; j++) {
					if (userID.getID () == destinationID[j]) {
						list.add (events[i]);
						break;
					}
				}
			}
			else {
				//Public event do not have destination -> it is a public event
				list.add (events[i]);
			}
		}
		// The filtered list is set on a new CheckPoint built from the session one, not on the
		// session checkpoint itself.
		CheckPoint cp = new CheckPoint (oldCP);
		cp.setRemoteSessionEvents ((RemoteEvent[])list.toArray (new RemoteEvent[0]));
		return cp;
	}
	
	/**
	 * Get session information.
	 * @return session information
	 */
	public CollaborationSessionInfo getSessionInfo () {
		return m_sessionInfo;
	}

	/**
	 * Get data related to the session color.	
	 * @return the colors available to the session
	 */
	private int[] getColorData () {
		return m_sessionInfo.getColorData ();
	}
	
	/**
	 * Return whether this session is private.
	 * @return true if private, false otherwise
	 */
	public boolean  isPrivate () {
		return m_sessionInfo.isPrivate ();
	}
	
	public boolean comparePassword (String password) {
		if (password == null) {
			password = "";
		}
		return password.equals (m_password);
	}
	
	/**
	 * Close session
	 */
	public void close () {
		m_bClosed = true;	
	}
	
	/**
	 * Whether this session is closed.
	 * @return true if this session is closed
	 */
	public boolean isClosed () {
		return m_bClosed;
	}
	
	public void addUser (User user) {
		addUser (user, true);
	}
	
	public void addUser (User user, boolean logon) {
		User sessionUser = m_sessionInfo.getUser (user.getID());
		PAN_LAYER layer = (PAN_LAYER)user.getUserData();
		// A new user with no layer gets the least used color, while a layer the user brings is
		// left as it is.
		if (sessionUser == null) {
			long color = -1;
			if (layer == null) {
				color = getNextAvailableColor ();
				user.setUserData (new PAN_LAYER (user.getID().getID(), user.getDisplayName(), color, 1, 0));
			}	
		}
		else {
			// The session copy must already hold a PAN_LAYER. If its color is -1, it takes the
			// incoming layer's color, or a fresh one when that is also -1.
			if (((PAN_LAYER)sessionUser.getUserData()).getColor() == -1) {
				long color = -1;
				if (layer == null) {
					color = -1;
				}
				else {
					color = layer.getColor ();
				}
				if (color == -1) {
					color = getNextAvailableColor ();
					if (user.getUserData () == null) {
						user.setUserData (new PAN_LAYER (user.getID().getID(), user.getDisplayName(), color, 1, 0));
					}
				}
				sessionUser.setUserData (new PAN_LAYER (sessionUser.getID().getID(), sessionUser.getDisplayName(), color, 1, 0));
			}
		}
		User copy = new User (user);
		getLogger().debug ("User Log On : " + copy.getDisplayName() + " on session id " + 
			getSessionID ());
		synchronized (m_participants) {
			// With logon false the user is not added to participants; the session info only
			// records them as logged off.
			if (logon && !m_participants.contains (copy)) {
				m_participants.add (copy);
			}
		}
		//should be in sync with m_participants
		boolean userExists = false;
		// A user already in the session info gets the flag updated in place, and otherwise the
		// copy is added.
		User[] users = m_sessionInfo.getUsers ();
		for (int i = 0; i < users.length; i++) {
			User usr = users[i];
			if (usr.equals (copy)) {
				usr.setLoggedOn (logon);
				userExists = true;
				break;
			}
		}
		if (!userExists) {
			copy.setLoggedOn (logon);
			m_sessionInfo.addUser (copy, logon);
		}		
	}
	
	/**
	 * Find the next color that is going to be assigned to a user.
	 * @return the color 
	 */
	private int getNextAvailableColor () {
		// Every user in the session info must hold a PAN_LAYER. An empty color array throws on the
		// return.
		int[] colors = getColorData ();
		User[] users = m_sessionInfo.getUsers ();
		int[] numColors = new int[colors.length];
		for (int i = 0; i < users.length; i++) {
			User user = users[i];
			long color = ((PAN_LAYER)user.getUserData()).getColor();
			for (int j = 0; j < colors.length; j++) {
				if (color == colors[j]) {
					numColors[j]++;
					break;
				}
			}
		}
		int min = Integer.MAX_VALUE;
		int index = 0;
		// Ties go to the earliest color. For counts {2, 1, 1} the second color is returned.
		for (int i = 0; i < numColors.length; i++) {
			if (min > numColors[i]) {
				min = numColors[i];
				index = i;
			}
		}
		return colors[index];
	}
	
	public void removeUser (User user) {
		getLogger().debug ("User Log Off : " + user.getDisplayName() + " on session id " + 
			getSessionID ());
		synchronized (m_participants) {
			// Removes every equal participant and marks them logged off in the session info. A
			// user who is not a participant is left untouched.
			for (Iterator iter = m_participants.iterator (); iter.hasNext (); ) {
				User participant = (User)iter.next ();
				if (participant.equals (user)) {
					iter.remove ();
					m_sessionInfo.logUser (user, false);
				}
			}
		}
	}
	
	public User[] getUsers () {
		User[] users = null;
		synchronized (m_participants) {
			users = new User[m_participants.size ()];
			users = (User[])m_participants.toArray (users);
		}
		return users;
	}
	
	public int getUserCount () {
		return m_participants.size ();
	}

	public boolean hasUser (UserID userID) {
		synchronized (m_participants) {
			for (Iterator iter = m_participants.iterator (); iter.hasNext ();) {
				User participant = (User)iter.next ();
				if (userID.equals (participant.getID ())) {
					return true;
				}
			}	
		}
		return false;
	}
	
	/**
	 * Unlike hasUser, this also finds users of the session info who are no longer logged on.
	 */
	public boolean isUserInvited (UserID userID) {
		User[] users = m_sessionInfo.getUsers ();
		if (users != null) {
			for (int i = 0; i < users.length; i++) {
				if (users[i].getID ().equals (userID)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Record this event on the session.
	 * @param event the event to record on
	 */
	public void recordEvent (RemoteEvent event) {
		try {
			m_sessionInfo.getCheckPoint().addRemoteEvent (event);
		}
		catch (Exception e) {
			getLogger().error ("Error while recording event " + event + " on session " + this, e);
		}
	}
	
	public RemoteEvent[] getRecordedEvents () {
		return m_sessionInfo.getCheckPoint().getEvents ();
	}
	
	public CollaborationSessionID getSessionID () {
		return m_sessionInfo.getSessionID ();
	}
	
	public UserID getHost () {
		return getSessionInfo().getHost().getID();
	}

	public void setHost (UserID userID) {
		User[] users = getUsers ();
		User host = null;
		for (int i = 0; i < users.length; i++) {
			if (users[i].getID().equals (userID)) {
				host = users[i];
				break;
			}
		}
		// Only a current participant can become host; any other id leaves the host unchanged
		// without notice.
		if (host != null) {
			getSessionInfo().setHost (host);	
		}
	}
	
	public UserID getController () {
		return getSessionInfo().getController().getID();
	}

	public void setController (UserID userID) {
		User[] users = getSessionInfo().getUsers();
		// Leaves at most one controller. An id matching no user clears the flag on everyone.
		for (int i = 0; i < users.length; i++) {
			User user = users[i];
			if (user.getID().equals (userID)) {
				user.setController (true);
			}
			else {
				user.setController (false);
			}
		}
	}
	
	public void destroy () {
	}
	
	/**
	 * Hashing and equality both go by the session info, so two sessions with equal info are the
	 * same key.
	 */
	public int hashCode () {
		return getSessionInfo().hashCode();
	}

	public boolean equals (Object obj) {
		if (!(obj instanceof CollaborationSession)) {
			return false;
		}
		CollaborationSession session = (CollaborationSession)obj;
		return getSessionInfo().equals (session.getSessionInfo());
	}

	public String toString () {
		return "Collaboration Session id=" + m_sessionInfo + " with " + m_participants.size () + " participants";
	}
	
}
