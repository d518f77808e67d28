package com.melsanor.core;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds the information about a given CollaborationSession.
 */
public class CollaborationSessionInfo implements Serializable {

  static final long serialVersionUID = 1270831610309957758L;
  
  private long m_startTime;               // session start time in milliseconds (System.currentTimeMillis())
  private final CollaborationSessionID m_sessionID;
  private final String m_title;           // User-specified session title.
  private DocID m_docID = null;           // DocID of the collaboration session.
  /**
   * Holds User objects in join order; addUser keeps it free of duplicates.
   */
  private final Vector m_userList = new Vector();  // All users in the session
  private boolean m_bPrivateSession;      // Flag indicating whether session is private or not.
  /**
   * Example: 0x336699 gives red 0x33, green 0x66, blue 0x99.
   */
  private int[] m_colorData;              // Array containing actual RGB colors for each user.
                                          // Element 0 is the starting color for first user and so on.
                                          // Each element of the array is a concatenated RGB value. To get the R, G, B
                                          // values from the concatenated value, do the following:
                                          // int red = color >> 16;
                                          // int green = (color & 0xff00) >> 8;
                                          // int blue = (color & 0xff);
  private CheckPoint m_checkPoint;
  private int m_maxUsers = Integer.MAX_VALUE;  // maximum number of users in this session
  private boolean[] m_colorByUsers = null;     // flags to indicate whether each user should be color tracked
  /**
   * DocIDs are kept unique by remote name; see isFileLoaded.
   */
  private final Vector m_fileList = new Vector();

  /**
   * CollaborationSessionInfo contructor.
   *
   * @param sessionId The collaboration session ID.
   * @param title User-specified session title.
   * @param docId Document ID of the collaboration session.
   * @param host The host user.
   * @param users Array of all users in the session
   * @param isPrivate Flag indicating whether session is private or not.
   * @param colors Array containing actual RGB colors for each user.
   */
  public CollaborationSessionInfo( CollaborationSessionID sessionId,
                                   String title,
                                   DocID docId,
                                   User host,
                                   User[] users,
                                   boolean isPrivate,
                                   Object colors) {
    m_startTime = System.currentTimeMillis();
    m_sessionID = sessionId;
    m_title = title;
    m_docID = docId;
    m_bPrivateSession = isPrivate;
    // Throws ClassCastException unless colors is an int[] or null.
    m_colorData = (int[]) colors;
    // users must not be null.
    for (int i = 0; i < users.length; i++)
      m_userList.addElement(users[i]);
    // Users must be in the list before the host flag is set, since setHost only marks listed
    // users.
    setHost( host);
    // Adds the session document as the first file; a null docId makes isFileLoaded throw.
    addFile( docId);
  }


  /**
   * Clones the contents of the specified CollaborationSessionInfo into this instance.
   *
   * @param info CollaborationSessionInfo to clone.
   */
  public CollaborationSessionInfo(CollaborationSessionInfo info) {
    m_startTime        = info.m_startTime;
    m_sessionID        = info.m_sessionID;
    m_title            = info.m_title;
    m_docID            = info.m_docID;
    // The list is copied, but the User objects, color arrays and file DocIDs are shared with the
    // source.
    for (int x=0; x<info.m_userList.size(); x++)
      m_userList.addElement( (User) info.m_userList.elementAt(x));
    m_bPrivateSession  = info.m_bPrivateSession;
    m_colorData        = info.m_colorData;
    // m_checkPoint is copied through its own constructor rather than shared.
    m_checkPoint       = new CheckPoint(info.m_checkPoint);
    // Sets the host flags on the shared User objects.
    setHost( info.getHost());
    m_maxUsers         = info.m_maxUsers;
    m_colorByUsers     = info.m_colorByUsers;
    for (int i=0; i<info.m_fileList.size(); i++)
      m_fileList.addElement( info.m_fileList.elementAt(i));
  }


  /**
   * Gets the session ID of this session.
   *
   * @return The session ID.
   */
  public CollaborationSessionID getSessionID() {
    return m_sessionID;
  }


  /**
   * Gets the session start time.
   * 
   * @return session start time in milliseconds. Can also use this to convert to Date object like this:
   *    Date d = new Date( session.getStartTime());
   */
  public long getStartTime() {
    return m_startTime;
  }
  
  /**
   * Gets the session title.
   *
   * @return The session title.
   */
  public String getTitle() {
    return m_title;
  }


  /**
   * Gets the DocID of this session.
   *
   * @return The session DocID.
   */
  public DocID getDocID() {
    return m_docID;
  }
  /**
   * Set the DocID of this session.
   */
  public void setDocID(DocID docID) {
    m_docID = docID;
  }

  /**
   * Gets the host user, or null if no user is the host.
   */
  public User getHost() {
    // Returns the first user flagged as host, in list order.
    User[] users = getUsers();
    User u = null;

    for (int i = 0; i < users.length; i++) {
      User ui = users[i];

      if (ui.isHost()) {
        u = ui;
        break;
      }
    }
    return u;
  }


  /**
   * Sets the host.
   */
  public void setHost(User host) {
    int hostIndex = 0;
    try {
      // A null host or null user ID throws here. The exception is caught and printed, so no flags
      // change, or only those already reached are cleared.
      UserID hostName = host.getID();
      User[] users = getUsers();
      for (int i = 0; i < users.length; i++) {
        User ui = users[i];
        UserID uiName = ui.getID();
        // Every other user is cleared, so at most one user with a given ID is host.
        if (uiName.equals(hostName))
          ui.setHost(true);
        else
          ui.setHost(false);
      }
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }


  /**
   * Gets the controller user, or null if no user is the controller.
   */
  public User getController() {
    User[] users = getUsers();
    User u = null;

    for (int i = 0; i < users.length; i++) {
      User ui = users[i];
      if (ui.isController()) {
        u = ui;
        break;
      }
    }
    return u;
  }


  /**
   * Sets the controller.
   */
  public void setController(User controller) {
    // A null controller throws NullPointerException, which is not caught, unlike in setHost.
    UserID controllerID = controller.getID();
    User[] users = getUsers();
    for (int i = 0; i < users.length; i++) {
      User ui = users[i];
      // Users with a null ID are never made controller.
      if (ui.getID() != null && ui.getID().equals(controllerID))
        ui.setController(true);
      else
        ui.setController(false);
    }
  }


  /**
   * Gets a user by user ID.
   */
  public User getUser( UserID userID) {
    if (userID==null) {
      throw new IllegalArgumentException( "Cannot get user from null user id");
    }
    User ret = null;
    for (Enumeration e=m_userList.elements(); e.hasMoreElements(); ) {
      User u = (User) e.nextElement();
      // Comparison goes through equals of the UserID, so a user with a null ID never matches.
      if (userID.equals( u.getID())) {
        ret = u;
        break;
      }
    }
    return ret;
  }


  /**
   * Gets all users connected to this session.
   */
  public User[] getUsers() {
    User[] userlist = new User[m_userList.size()];
    for (int x = 0; x < m_userList.size(); x++)
      userlist[x] = (User) m_userList.elementAt(x);
    return userlist;
  }


  public void addUser(User user, boolean loggedOn) {
    // Membership uses User.equals. The logged-on flag is set even when the user was already
    // present.
    if (m_userList.contains( user)==false) {
      m_userList.addElement(user);
    }
    // Sets the flag on the passed object and on the stored equal instance when one exists.
    user.setLoggedOn( loggedOn);
    logUser( user, loggedOn);
  }


  public void logUser( User logUser, boolean loggedOn) {
    // Unlike addUser, this updates the stored instance that equals logUser.
    int indx = m_userList.indexOf( logUser);
    if (indx!=-1) {
      User user = (User) m_userList.elementAt( indx);
      user.setLoggedOn( loggedOn);
    }
  }


  /**
   * Removes a user from this session.
   */
  public void removeUser( User removeUser) {
    m_userList.removeElement( removeUser);
  }


  /**
   * Removes a user from this session.
   */
  public void removeUser( UserID removeUserID) {
    int indx = 0;
    // Only the first user with a matching ID is removed.
    for (;indx<m_userList.size(); indx++) {
      User user = (User) m_userList.elementAt( indx);
      if (removeUserID.equals( user.getID())) {
        break;
      }
    }
    // indx equals the size when no user matched, so nothing is removed.
    if (indx<m_userList.size()) {
      m_userList.removeElementAt( indx);
    }
  }


  /**
   * Gets the check point for this collab. session.
   */
  public CheckPoint getCheckPoint() {
    return m_checkPoint;
  }


  public void setCheckPoint( CheckPoint checkPoint) {
    m_checkPoint = checkPoint;
  }


  /**
   * Gets the private state of the session.
   *
   * @return True if the session is private.
   */
  public boolean isPrivate() {
    return m_bPrivateSession;
  }


  /**
   * Gets the colors corresponding to each user in this session.
   *
   * @return Array of RGB color values.
   */
  public int[] getColorData() {
    return m_colorData;
  }

  /**
   * Sets the maximum number of users allowed in this session.
   */
  public void setMaxUsers( int maxUsers) {
    m_maxUsers = maxUsers;
  }

  /**
   * Returns the maximum number of users allowed in this session.
   * @return The maximum number of users set previously or Integer.MAX_VALUE if no max has been set.
   */
  public int getMaxUsers() {
    return m_maxUsers;
  }

  /**
   * Sets the flags indicating whether each user should be color tracked.
   */
  public void setColorByUsers( boolean[] colorUsers) {
    m_colorByUsers = colorUsers;
  }

  /**
   * Returns the flags indicating whether each user should be color tracked.
   * @return The array set previously or null if users is not set.
   */
  public boolean[] getColorByUsers() {
    return m_colorByUsers;
  }

  /**
   * Check if a document is loaded in this session.
   *
   * @return True if the document is already in the list, false otherwise.
   */
  public boolean isFileLoaded( DocID docID) {
    if (docID==null) {
      throw new IllegalArgumentException("Null DocID");
    }
    String remoteName = docID.getRemoteName();
    boolean ret = false;
    for (int i=0; i<m_fileList.size(); i++) {
      DocID pastID = (DocID) m_fileList.elementAt(i);
      // Files are compared by remote name, not DocID equality, so two different DocIDs with the
      // same remote name count as one file.
      if (remoteName.equals( pastID.getRemoteName())){
        ret = true;
        break;
      }  
    }
    return ret;
  }

  /**
   * Gets all the files in this session
   */
  public DocID[] getFiles() {
    DocID[] fileList = new DocID[m_fileList.size()];
    for (int x = 0; x < m_fileList.size(); x++)
      fileList[x] = (DocID) m_fileList.elementAt(x);
    return fileList;
  }

  /**
   * A new file has been loaded on to this session's Collab Document Manager.
   *
   * @param docID The newly loaded files DocID.
   */
  public void addFile( DocID docID) {
    if (!isFileLoaded(docID)) {
      m_fileList.addElement( docID);
    }
  }

  /**
   * A file has been unloaded from this session's Collab Document Manager.
   *
   * @param docID The unloaded files DocID.
   */
  public void removeFile( DocID docID) {
    // Removal uses DocID.equals, which can differ from the remote-name matching used when adding.
    m_fileList.removeElement( docID);
  }

  /**
   * Consistent with equals: both depend only on the session ID.
   */
  public int hashCode() {
    int ret = 0;
    CollaborationSessionID id = getSessionID();
    if (id!=null) {
      ret = id.hashCode();
    }
    return ret;
  }


  public boolean equals( Object obj) {
    boolean ret = false;
    CollaborationSessionID id = getSessionID();
    // An info with a null session ID is never equal to anything, including itself.
    if (id!=null && obj instanceof CollaborationSessionInfo) {
      ret = id.equals( ((CollaborationSessionInfo) obj).getSessionID());
    }
    return ret;
  }

  /**
   * Gets a string representation of the session's contents.
   *
   * @return String representing session contents.
   */
  public String toString() {
    String info = "CollaborationSessionInfo id="+m_sessionID+" doc="+m_docID+" private="+isPrivate()+" title="+m_title+" host="+getHost()+" controller="+getController()+" users=";
    for (int x=0; x<m_userList.size(); x++) {
      User u = (User) m_userList.elementAt(x);
      info = info + u + " ";
    }
    return info;
  }
}
