package com.melsanor.core;

/**
This class stores all the information known about a collaboration session.
<p>
The info consists of the following:
<ul>
<li>document ID
<li>a list of users
<li>which user has the control
<li>which user is the host
</ul>
*/

public class CollaborationSessionInfo implements java.io.Serializable {
    /**
     * Fixed serial version, so serialized session infos stay compatible while the field layout is
     * unchanged.
     */
    static final long serialVersionUID = 1270831610309957758L;

    private final CollaborationSessionID m_sessionID;

    private DocID        m_docID    = null;

    private final String       m_title;

    private final java.util.Vector m_userList = new java.util.Vector();

    private boolean      m_bPrivateSession;

    private int          m_colorData[];

    private long         m_startTime;

    private CheckPoint   m_checkPoint;

    private int          m_maxUsers   = Integer.MAX_VALUE;

    private boolean      m_colorByUsers[] = null;

    private final java.util.Vector m_fileList   = new java.util.Vector();

    public CollaborationSessionInfo(
        CollaborationSessionID sessionID,
        String title,
        DocID docID,
        User host,
        User userList[],
        boolean bPrivateSession,
        Object colorData) {
        m_startTime = System.currentTimeMillis();

        // init instance data
        m_sessionID = sessionID;
        m_title = title;
        m_docID = docID;

        m_bPrivateSession = bPrivateSession;
        // The colour data arrives as Object and must be an int array or null, otherwise the cast
        // throws ClassCastException. The array is shared with the caller, not copied.
        m_colorData = (int[]) colorData;

        // A null userList throws NullPointerException here. Duplicate users are kept as given,
        // unlike addUser.
        for (int i = 0; i < userList.length; i++) {
            m_userList.addElement(userList[i]);
        }

        // Must run after the user list is filled, because setHost only flags users already on the
        // list. A host that is not in userList leaves every user flagged as non-host.
        setHost(host);

        // we now know at least one file for the session
        addFile(docID);
    }

/**
This is a copy constructor.  The values from info are copied into this
object.
@param info     the info used for the field values of this object
*/

    public CollaborationSessionInfo(CollaborationSessionInfo info) {
        // init instance data

        m_startTime = info.m_startTime;
        // Session ID, title, doc ID, colour arrays and User objects are shared with info, not
        // duplicated. Only the two lists and the checkpoint get new containers.
        m_sessionID = info.m_sessionID;
        m_title     = info.m_title;
        m_docID     = info.m_docID;

        for (int i = 0; i < info.m_userList.size(); i++) {
            m_userList.addElement(info.m_userList.elementAt(i));
        }

        m_bPrivateSession = info.m_bPrivateSession;
        m_colorData = info.m_colorData;
        // Copied after the users so the new checkpoint is independent of the source's.
        m_checkPoint = new CheckPoint(info.m_checkPoint);
        // info's users are the same User objects, so this re-applies flags that are already set.
        // If info has no host, getHost returns null and setHost prints a stack trace.
        setHost(info.getHost());
        m_maxUsers = info.m_maxUsers;
        m_colorByUsers = info.m_colorByUsers;

        for (int i = 0; i < info.m_fileList.size(); i++) {
            m_fileList.addElement(info.m_fileList.elementAt(i));
        }
    }

    public CollaborationSessionID getSessionID() {
        return m_sessionID;
    }

    public long getStartTime() {
        return m_startTime;
    }

    public String getTitle() {
        return m_title;
    }

    public DocID getDocID() {
        return m_docID;
    }

    public void setDocID(DocID docID) {
        m_docID = docID;
    }

    /**
     * Returns the first user flagged as host, or null when none is flagged.
     */
    public User getHost() {
        User     hostUser = null;
        User     user     = null;
        User     users[]  = getUsers();

        for (int i = 0; i < users.length; i++) {
            user = users[i];

            if (user.isHost()) {
                hostUser = user;

                break;
            }
        }

        return hostUser;
    }

    /**
     * Makes host the only flagged host among current users, matched by UserID. A null host or a
     * user with a null ID throws inside the try. The exception is printed and swallowed, so flags
     * may be left partly updated.
     */
    public void setHost(User host) {
        try {
            UserID hostID = host.getID();

            // go through the list of users, set the one that
            // is the host to be the new host
            int    k       = 0;
            User   user    = null;
            User   users[] = getUsers();

            for (k = 0; k < users.length; k++) {
                user = users[k];

                if (user.getID().equals(hostID)) {
                    user.setHost(true);
                }
                else {
                    user.setHost(false);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public User getController() {
        User     controller = null;
        User     user       = null;
        User     users[]    = getUsers();

        for (int i = 0; i < users.length; i++) {
            user = users[i];

            if (user.isController()) {
                controller = user;

                break;
            }
        }

        return controller;
    }

    /**
     * Unlike setHost, users with a null ID are skipped safely, and a null controller throws
     * NullPointerException to the caller.
     */
    public void setController(User controller) {
        UserID   controllerID = controller.getID();
        User     user         = null;
        User     users[]      = getUsers();

        for (int i = 0; i < users.length; i++) {
            user = users[i];

            if ((user.getID() != null) && user.getID().equals(controllerID)) {
                user.setController(true);
            }
            else {
                user.setController(false);
            }
        }
    }

    /**
     * Matches by UserID. Returns null when no user has that ID.
     */
    public User getUser(UserID userID) {
        User     user = null;

        if (userID == null) {
            throw new IllegalArgumentException(
                "Cannot get user from null user id");
        }

        java.util.Enumeration enumeration = m_userList.elements();

        while (enumeration.hasMoreElements()) {
            user = (User) enumeration.nextElement();

            if (userID.equals(user.getID())) {
                return user;
            }
        }

        return null;
    }

    public User[] getUsers() {
        User users[] = new User[m_userList.size()];

        for (int i = 0; i < m_userList.size(); i++) {
            users[i] = (User) m_userList.elementAt(i);
        }

        return users;
    }

    /**
     * Duplicates are detected with User.equals. The logged-on flag is applied to the passed
     * object and to the equal user already listed.
     */
    public void addUser(User user, boolean bLoggedOn) {
        // add this user to the user list (if not on user list)
        if (!m_userList.contains(user)) {
            m_userList.addElement(user);
        }

        user.setLoggedOn(bLoggedOn);
        logUser(user, bLoggedOn);
    }

    /**
     * Only an equal user already on the list is updated. An unknown user is ignored.
     */
    public void logUser(User user, boolean bLoggedOn) {
        int index = m_userList.indexOf(user);

        // @todo log error if index == -1
        if (index != -1) {
            User currentUser = (User) m_userList.elementAt(index);
            currentUser.setLoggedOn(bLoggedOn);
        }
    }

    public void removeUser(User user) {
        m_userList.removeElement(user);
    }
    /**
     * Removes only the first user whose ID matches. A null userID throws NullPointerException.
     */
    public void removeUser(UserID userID) {
        int i = 0;

        for (i = 0; i < m_userList.size(); i++) {
            if (userID.equals(((User) m_userList.elementAt(i)).getID())) {
                break;
            }
        }

        if (i < m_userList.size()) {
            m_userList.removeElementAt(i);
        }
    }

    public CheckPoint getCheckPoint() {
        return m_checkPoint;
    }

    public void setCheckPoint(CheckPoint checkPoint) {
        m_checkPoint = checkPoint;
    }
    public boolean isPrivate() {
        return m_bPrivateSession;
    }

    /**
     * Returns the internal array itself, so changes made by the caller are visible here.
     */
    public int[] getColorData() {
        return m_colorData;
    }

    public void setMaxUsers(int maxUsers) {
        m_maxUsers = maxUsers;
    }

    public int getMaxUsers() {
        return m_maxUsers;
    }

    public void setColorByUsers(boolean colorByUsers[]) {
        m_colorByUsers = colorByUsers;
    }

    public boolean[] getColorByUsers() {
        return m_colorByUsers;
    }

    /**
     * Files are compared by remote name only, so two DocIDs with the same remote name count as the
     * same file. A DocID with a null remote name throws NullPointerException.
     */
    public boolean isFileLoaded(DocID compareWith) {
        if (compareWith == null) {
            throw new IllegalArgumentException("Null DocID");
        }

        String compareName = compareWith.getRemoteName();

        for (int i = 0; i < m_fileList.size(); i++) {
            DocID docID = (DocID) m_fileList.elementAt(i);

            if (compareName.equals(docID.getRemoteName())) {
                return true;
            }
        }

        return false;
    }

    public DocID[] getFiles() {
        DocID ids[] = new DocID[m_fileList.size()];

        for (int i = 0; i < m_fileList.size(); i++) {
            ids[i] = (DocID) m_fileList.elementAt(i);
        }

        return ids;
    }

/**
This is a helper method for adding a file (typically a doc id for a doc to
load) to the internal list of files.  If the file is already on the list
it will not be added.
@param file     the file to add
*/

    public void addFile(DocID file) {
        // Duplicates are judged by remote name, but removeFile below uses DocID.equals.
        if (!isFileLoaded(file)) {
            m_fileList.addElement(file);
        }
    }

/**
This is a helper method for removing a file (typically a doc id) from the
internal list of files.  If the file is not on the list nothing is done.
@param file     the file to remove
*/
    public void removeFile(DocID file) {
        m_fileList.removeElement(file);
    }

/**
Return a hashcode for an object that uses the session's ID.

@return     a hashcode
*/

    public int hashCode() {
        // Equality and hashing use only the session ID, so copies of the same session are equal.
        CollaborationSessionID id = getSessionID();

        return (id != null) ? id.hashCode() : 0;
    }

/**
Return whether or not this object is equal to the reference object.

@param object   the object to compare
@return         whether or not this object is equal to the reference object
*/

    public boolean equals(Object object) {
        CollaborationSessionID id = getSessionID();

        // Without a session ID an info is never equal to anything, not even itself.
        if ((id != null) && (object instanceof CollaborationSessionInfo)) {
            return id.equals(
                ((CollaborationSessionInfo) object).getSessionID());
        }

        return false;
    }

/**
Return a string representation of this object.

@return     a string representation of this object
*/

    public String toString() {
        String desc = "CollaborationSessionInfo id=" + m_sessionID + " doc="
                      + m_docID + " private=" + isPrivate() + " title="
                      + m_title + " host=" + getHost() + " controller="
                      + getController() + " users=";

        for (int i = 0; i < m_userList.size(); i++) {
            desc += m_userList.elementAt(i) + " ";
        }

        return desc;
    }
}   // End of the CollaborationSessionInfo class
