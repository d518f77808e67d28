package com.melsanor.core;

import java.io.Serializable;

/**
 * The class <code>User</code> is a simple data structure.  This class handles requests for
 * retrieving or setting a user's id, name, and data values.
 *
 */
public class User implements Serializable {

    /**
     * Fixed so serialized User objects keep matching across builds of this class.
     */
    static final long serialVersionUID = 6042566993987624157L;

    /**
     * <code>NO_ID</code> is a value that indicates the User has no id value yet.  The value -1 is
     * used for this constant, where -1 indicates the User is not valid or anonymous.
     */
    public static final long NO_ID = -1;

    /**
     * Bit index for checking if a user is the host.
     */
    private static final int FLAG_HOST = 1;

    /**
     * Bit index for checking if a user is the controller.
     */
    private static final int FLAG_CONTROLLER = 2;

    /**
     * Bit index for checking if a user is logged on.
     */
    private static final int FLAG_LOGGED = 4;
        
    /**
     * Bit index for checking if a user is an observer.
     */
    private static final int FLAG_OBSERVER = 8;

    /**
     * Maintains parameters that uniquely identify the client.
     */
    private UserID m_id;

    /**
     * The name of the client.
     */
    private String m_name;

    /**
     * A unique identifier used to prevent duplicate user names.
     */
    private String m_suffix;

    /**
     * The user data could in theory be any object.
     */
    private Object m_userData;

    /**
     * The IP address of this user.
     */
    private String m_inetAddress;

    /**
     * The internal flags stored in the User object.
     */
    private int m_flags;
        
    /**
     * Creates a new unnamed <code>User</code> with no user data.  The internal name is null.
     */
    public User() {
        this((String)null);
    }

    /**
     * Creates a <code>User</code> using the specified name and with no user data.  The user id is
     * set to <code>NO_ID</code>, which is the same as specifying <code>new User(NO_ID,
     *       name)</code>.
     *
     * @pre                 None.
     * @param name          The client's name.
     * @post                The client is assigned a name.
     */
    public User(String name) {
        this(NO_ID, name);
    }

    /**
     * Creates a <code>User</code> using the specified instance id, name, and no user data.
     *
     * @pre                 None.
     * @param id            The id of the client.
     * @param name          The client's name
     * @post                The client has a name and user id.
     */
    public User(long id, String name) {
        this( id, name, null );
    }

    /**
     * Creates a <code>User</code> using the specified instance id, name, and suffix.
     *
     * @pre                 None.
     * @param id            The id of the client.
     * @param name          The client's name
     * @param suffix        A unique suffix used to prevent duplicate display names.
     * @post                The client has a name and user id.
     */
    public User( long id, String name, String suffix ) {
        // A null suffix becomes "" so getDisplayName and toString never append the text "null".
        if ( suffix == null ) {
            suffix = "";
        }

        // The long id is wrapped in a UserID, and equals and hashCode are based only on that id.
        m_id = new UserID(id);
        m_name = name;
        m_suffix = suffix;
    }

    /**
     * Creates a <code>User</code> as a copy of another <code>User</code>.
     *
     * @pre                 A valid user instance.
     * @param user          the user to copy.
     * @post                A <code>User</code> equal to the specified instance.
     */
    public User( User user ) {
        // The UserID and user data are shared with the source, not copied, so the copy and the
        // original refer to the same objects.
        m_id = user.m_id;
        m_name = user.m_name;
        m_suffix = user.m_suffix;
        m_userData = user.m_userData;
        m_flags = user.m_flags;
        m_inetAddress = user.m_inetAddress;
    }

    /**
     * Returns the unique id for this user.
     *
     * @pre                 None.
     * @return              the internal id for this user.
     */
    public UserID getID() {
        return m_id;
    }
        
    /**
     * Sets the name of this client.
     *
     * @pre                 None.
     * @param name          The client's name.
     * @post                <code>getName()</code> will return the specified name.
     * @see                 #getName
     */
    public void setName(String name) {
        m_name = name;
    }

    /**
     * Returns the name of this client, without the suffix.
     *
     * @pre                 None.
     * @return              The client's name.
     * @see                 #setName
     */
    public String getName() {
        return m_name;
    }

    /**
     * Sets the user data to be associated with this client.
     *
     * @pre                 None.
     * @param userData      An arbitrary object associated with this client.
     * @post                <code>getUserData()</code> will return the specified data object.
     * @see                 #getUserData
     */
    public void setUserData(Object userData) {
        m_userData = userData;
    }

    /**
     * Retrieves the user data associated with this client.
     *
     * @pre                 None.
     * @return              An arbitrary data value associated with this client.
     * @see                 #setUserData
     */
    public Object getUserData() {
        return m_userData;
    }

    /**
     * Returns the name to be displayed for this user.  This will be the name followed immediately
     * by the unique suffix.  For example, "Guest:1" would be displayed for an instance with
     * the name "Guest" and suffix ":1".
     *
     * @return              The external name to show for this user.
     * @see                 #getName
     */
    public String getDisplayName() {
        // The name is joined directly to the suffix with nothing between them; a null name shows
        // up as "null".
        return new StringBuffer().append(m_name).append(m_suffix).toString();
    }

    /**
     * This sets a flag indicating whether this client is the host.
     *
     * @param host If true, sets this client as the host.
     * @post <code>isHost()</code> will return <b>host</b>.
     */
    public void setHost(boolean host) {
        if (host) {
            // Each flag is its own bit (1, 2, 4, 8), so one role can be set or cleared without
            // changing the others.
            m_flags |= FLAG_HOST;
        } else {
            m_flags &= ~FLAG_HOST;
        }
    }

    /**
     * Returns the host attribute.
     *
     * @return True if the current <Code>User</Code> instance refers to the host.
     * @see  #setHost
     */
    public boolean isHost() {
        return (m_flags & FLAG_HOST) == FLAG_HOST;
    }
    
    /**
     * This sets a flag indicating whether this client is the controller.
     *
     * @param controller If true, sets this client as the controller.
     * @post <code>isController()</code> will return <b>controller</b>.
     */
    public void setController( boolean controller ) {
        if ( controller ) {
            m_flags |= FLAG_CONTROLLER;
        } else {
            m_flags &= ~FLAG_CONTROLLER;
        }
    }

    /**
     * Returns the controller attribute.
     *
     * @return True if the current <Code>User</Code> instance refers to the controller.
     * @see  #setController
     */
    public boolean isController() {
        return (m_flags & FLAG_CONTROLLER) == FLAG_CONTROLLER;
    }

    /**
     * This sets a flag indicating the client is logged.
     *
     * @param loggedOn if <code>true</code>, sets the client logged.
     * @post <code>isLoggedOn()</code> will return <b>loggedOn</b>.
     */
    public void setLoggedOn( boolean loggedOn ) {
        if ( loggedOn ) {
            m_flags |= FLAG_LOGGED;
        } else {
            m_flags &= ~FLAG_LOGGED;
        }
    }

    /**
     * Returns the state of the logged flag for this instance.
     *
     * @return              <code>true</code> if this user is logged or <code>false</code>.
     * @see                 #setLoggedOn
     */
    public boolean isLoggedOn() {
        return (m_flags & FLAG_LOGGED) == FLAG_LOGGED;
    }
    /**
     * This sets a flag indicating the client is an observer.
     *
     * @param observer if <code>true</code>, sets the client as an observer.
     * @post <code>isObserver()</code> will return <b>observer</b>.
     */
    public void setObserver( boolean observer ) {
        if ( observer ) {
            m_flags |= FLAG_OBSERVER;
        } else {
            m_flags &= ~FLAG_OBSERVER;
        }
    }

    /**
     * Returns the state of the observer flag for this instance.
     *
     * @return              <code>true</code> if this user is an observer or <code>false</code>.
     * @see                 #setObserver
     */
    public boolean isObserver() {
        return (m_flags & FLAG_OBSERVER) == FLAG_OBSERVER;
    }

    /**
     * This method resets all flags to their default value.
     *
     * @post                All of flags in this instance will be set to false.
     */
    public void resetState() {
        // Clears every role and the logged-on bit in one step; id, name and address are kept.
        m_flags = 0;
    }

    /**
     * This method returns a hash code based on the unique id.
     *
     * @pre                 None.
     * @return              A hash code for the connection id.
     */
    public int hashCode() {
        // Hashes only the id value, which matches equals; users with different names and the same
        // id hash the same.
        return new Long(getID().getID()).hashCode();
    }

    /**
     * This method returns true if the input object is a <code>User</code> instance with the same
     * id as this instance.  Otherwise, false is returned.
     *
     * @param object The object to compare.
     */
    public boolean equals(Object object)
    {
        if( !(object instanceof User) )
            return false;

        User user = (User)object;
        // Two users with the same id are equal even when their names, flags or addresses differ,
        // so every unassigned NO_ID user equals every other one.
        if (getID().equals(user.getID())) {
            return true;
        }
        return false;
    }

    /**
     * Sets the IP address of the user.
     *
     * @param inetAddress The IP address assigned to the user.
     * @post <code>getInetAddress()</code> will return <b>inetAddress</b>.
     */
    public void setInetAddress(String inetAddress) {
        m_inetAddress = inetAddress;
    }
        
    /**
     * Returns the IP address of the user.
     *
     * @return The IP address assigned to the user.
     * @see  #setInetAddress
     */
    public String getInetAddress() {
        return m_inetAddress;
    }
        
    public String toString() {
        return new StringBuffer().
            append("User "). 
            append(m_name). 
            append(m_suffix). 
            append(" id="). 
            append(m_id).
            toString();
    }
        
}
