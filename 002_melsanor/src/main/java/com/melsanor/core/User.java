package com.melsanor.core;

import java.io.Serializable;

/**
 * Represents a user in a session.
 * A user has an ID, a name with a display suffix, optional user data,
 * an internet address and a set of state flags (host, controller,
 * logged on, observer).
 *
 * @see UserID
 */
public class User implements Serializable {


	/** Needed for serialization */
	static final long serialVersionUID = 6042566993987624157L; 


	/** The ID for the where there is suppose to be no user*/
	public static final long NO_ID = -1;

	/**
	 * Indicates that the user is the host of the session.
	 */
	private static final int HOST_FLAG = 0x0001;

	/**
	 * Indicates the user is currently a controller.
	 */
	private static final int CONTROLLER_FLAG = 0x0002;

	/**
	 * Indicates the user is logged on.
	 */
	private static final int LOGGED_ON_FLAG = 0x0004;

	/**
	 * Indicates the user is currently just observing.
	 */
	private static final int OBSERVER_FLAG = 0x0008;

	/**
	 * The identification of this user.
	 */
	private UserID m_id;
	/**
	 * The name of this user.
	 */
	private String m_name;
	/**
	 * The suffix to add on to the name to get the display name.
	 */
	private String m_suffix;

	/** 
	 * The data to associate with this user.
	 */
	private Object m_userData;

	/**
	 * The internet address associated with this user.
	 */
	private String m_inetAddress;

	/**
	 * The condition field to determine what kind of user this one is.
	 * Can be used as a bit wise AND.
	 */
	private int m_flags;
	
	/**
	 * Creates a default user (with no name).
	 */
	public User() {
		// The cast picks the String constructor over the User(User) copy constructor.
		this((String) null);
	}
	
	/**
	 * Creates a user using the given name.
	 * 
	 * @param	userName		The name to give the user
	 */
	public User(String userName) {
		// Users created without an ID get NO_ID (-1), so they compare equal to each other.
		this(NO_ID, userName);
	}

	/**
	 * Creates a user using the given UserID and name.
	 * 
	 * @param	userID			The ID to associate with the user
	 * @param	userName		The name to give the user
	 */
	public User(long userID, String userName) {
		this(userID, userName, null);
	}

	/**
	 * Creates a user using the given userID, name, and a display suffix.
	 * 
	 * @param	userID			The ID to associate with the user
	 * @param	userName		The name to give the user
	 * @param	suffix			The string to append for display purposes 
	 * 							"UserName (suffix)"
	 */
	public User(long userID, String userName, String suffix) {
		// A null suffix becomes "" so the display name never ends in "null".
		if (suffix == null)	{
			suffix = "";
		}
		m_id     = new UserID(userID);
		m_name   = userName; 
		m_suffix = suffix;
	}

	/**
	 * A copy constructor for the User class.
	 * This copies all the fields of the object; the ID and the
	 * user data are shared with the original.
	 * 
	 * @param	user			The original user to copy variables from.
	 */
	public User(User user) {
		// The ID and user data are shared with the original, not copied; the flags are copied by
		// value.
		m_id         = user.m_id;
		m_name       = user.m_name;
		m_suffix     = user.m_suffix;
		m_userData   = user.m_userData;
		m_flags      = user.m_flags;
		m_inetAddress= user.m_inetAddress;
	}

	/**
	 * Gets the ID associated with this user.
	 * This returns the number that was set on this user when it was created.
	 *
	 * @return	Returns the user's id.
	 */
	public UserID getID() {
		return m_id;
	}

	/**
	 * Sets the name for this user.
	 * 
	 * @param	name			The user's name.
	 */
	public void setName(String name) {
		m_name = name;
	}

	/**
	 * Gets the name for this user (without adding suffix).
	 * 
	 * @return	Returns the user's name.
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Sets the user data.
	 * 
	 * @param	userData	The User's data.
	 */
	public void setUserData(Object userData) {
		m_userData = userData;
	}

	/**
	 * Gets the user data.
	 *  
	 * @return	Returns the user's data.
	 */
	public Object getUserData() {
		return m_userData;
	}

	/**
	 * Gets the name for this user appended with the suffix.
	 * This form of the user name is what is generally seen on the screen.
	 * 
	 * @return	The display name of this user
	 */
	public String getDisplayName() {
		// The suffix is added as is, with no separator; a null name gives "null" plus the suffix.
		return m_name + m_suffix;
	}

	/**
	 * Sets whether this user is the host.
	 * 
	 * @param	isHost			Is this user the host.
	 */
	public void setHost(boolean isHost) {
		if (isHost) {
			m_flags |= HOST_FLAG;
		} else {
			// Clears only the host bit; the other flags are kept.
			m_flags &= ~HOST_FLAG;
		}
	}

	/**
	 * Gets whether this user is the host.
	 * 
	 * @return	Returns true if the user is the host.
	 */
	public boolean isHost() {
		// Each flag is a single bit, so the flags can be set or cleared independently.
		return (m_flags & HOST_FLAG) == HOST_FLAG;
	}

	/**
	 * Sets the condition of this user to a controller or passive user.
	 * 
	 * @param	isController	Is this user the controller.
	 */
	public void setController(boolean isController) {
		if (isController) {
			m_flags |= CONTROLLER_FLAG;
		} else {
			m_flags &= ~CONTROLLER_FLAG;
		}
	}

	/**
	 * Gets the controller or passive nature of this user.
	 * 
	 * @return	Returns true if the user is the controller.
	 */
	public boolean isController() {
		return (m_flags & CONTROLLER_FLAG) == CONTROLLER_FLAG;
	}

	/**
	 * Sets the condition field indicating if this user is logged on.
	 * 
	 * @param	loggedOn		Is this user logged on.
	 */
	public void setLoggedOn(boolean loggedOn) {
		if (loggedOn) {
			m_flags |= LOGGED_ON_FLAG;
		} else {
			m_flags &= ~LOGGED_ON_FLAG;
		}
	}

	/**
	 * Gets the condition field indicating if this user is logged on.
	 * 
	 * @return	Returns true if the user is logged on.
	 */
	public boolean isLoggedOn() {
		return (m_flags & LOGGED_ON_FLAG) == LOGGED_ON_FLAG;
	}

	/**
	 * Sets the condition of this user to observer or non observing
	 * user.  This is different from the controller/host flag status.
	 * 
	 * @param	isObserver		Is this user the observing.
	 */
	public void setObserver(boolean isObserver) {
		if (isObserver) {
			m_flags |= OBSERVER_FLAG;
		} else {
			m_flags &= ~OBSERVER_FLAG;
		}
	}
	
	/**
	 * Gets the observer state of this user.
	 * This is different from the controller/host flag status.
	 * 
	 * @return	Returns true if the user is in the observer state.
	 */
	public boolean isObserver() {
		return (m_flags & OBSERVER_FLAG) == OBSERVER_FLAG;
	}

	/**
	 * Resets the state flags for this user.
	 * This clears all flags, including HOST_FLAG.
	 */
	public void resetState() {
		// Clears host, controller, logged-on and observer together.
		m_flags = 0;
	}
	
	/**
	 * The hashCode based on the ID.
	 * Users with the same names are possible, so the hash code
	 * depends on the ID only.
	 * 
	 * @return	The hashCode for this user.
	 */
	@Override
	public int hashCode() {
		// Matches equals, which compares only the ID value. The name is not used because two users
		// may share a name.
		return new Long(getID().getID()).hashCode();
	}

	/**
	 * Equality based on the ID.
	 * Users with the same names are possible, so equality
	 * depends on the ID only.
	 * 
	 * @return	If the user and object are equals.
	 */
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof User)) {
			return false;
		}
		User user = (User) object;
		// Assumes both users have a non-null ID, which every constructor provides.
		if (getID().equals(user.getID())) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the user's internet address
	 * @param	inetAddress		The identification used to identify the user on the network
	 */
	public void setInetAddress(String inetAddress) {
		m_inetAddress = inetAddress;
	}

	/**
	 * Returns the user's internet address.
	 * @return	The identification for a user that is used on the network
	 */
	public String getInetAddress() {
		return m_inetAddress;
	}

	@Override
	public String toString() {
		return "User "
			   + m_name
			   + m_suffix
			   + " id="
			   + m_id;
	}
	
}
