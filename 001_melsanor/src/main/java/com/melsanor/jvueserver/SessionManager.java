package com.melsanor.jvueserver;

import com.melsanor.core.DocID;
import com.melsanor.core.OverlayInfo;
import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.core.WIN_INIENTRY;
import com.melsanor.jvueserver.docserver.DocServerProxy;
import com.melsanor.jvueserver.event.ServerEvent;
import com.melsanor.jvueserver.event.ServerEventBroadcaster;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.util.JVueSettings;
import com.melsanor.jvueserver.util.License;
import com.melsanor.jvueserver.util.Product;
import com.melsanor.jvueserver.util.SessionInfo;
import com.melsanor.jvueserver.util.UserProfile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

/**
 * The class that controls server sessions.
 */
class SessionManager {
    /**
     * Key for the server-wide last error in m_sessionError, kept apart from the per-session
     * entries.
     */
    private static final Object EMPTY_SESSION_ID = SessionID.NULLID;

    /**
     * A sessions entry key is user name, "_" and session id. For example, user "a_b" with id 42
     * gives "a_b_42". Hints are split at the last "_", so user names may themselves contain "_".
     */
    public static final String USER_SESSION_SEPARATOR = "_";
    public static final String SESSION_TIME_SEPARATOR = "=";
    public static final String SESSION_VALUE_SEPARATOR = ",";

    //keep track of each session's error status
    //currently store them here but should test the idea of storing in Session class instead
    private final Hashtable m_sessionError = new Hashtable();
    /**
     * Guards only m_sessionIndex.
     */
    private final Object m_sessionIndexLock = new Object();
    /**
     * Guards compound work on m_sessions: open, close, cleanup, license update and validity
     * checks. Single gets and puts rely on Hashtable's own locking.
     */
    private final Object m_sessionListLock = new Object();
    private final Hashtable m_sessions = new Hashtable(); //list of opened sessions
    private final JVueServer m_server;
    private final DocumentManager m_documentManager;
    private long m_sessionIndex = 0;
    private boolean m_bDormantSessionsLoaded = false;
    /**
     * Closed sessions that have not expired, keyed by SessionID. It is filled from the ini on
     * first use and by innerCloseSession, and guarded by its own monitor.
     */
    private final Hashtable m_dormantSessions = new Hashtable(11);

    public SessionManager(JVueServer server, DocumentManager docManager) {
	if( server == null || docManager == null ) {
	    throw new IllegalArgumentException("Null license or document manager");
	}
	m_server = server;
	m_documentManager = docManager;
	// The counter is seeded with the clock in milliseconds and then increases by one per new
	// session.
	m_sessionIndex = System.currentTimeMillis();
	// Must run after m_server is set, because it reads the user directory from the server's
	// settings.
	cleanupTempProfiles();
    }

    private static JVueLogger getLogger() {
	return Session.getLogger();
    }

    private final Object getSessionListLock() {
	return m_sessionListLock;
    }

    /**
     * Gets the session with the given session ID
     *
     * @param sessionID the session ID
     * @return the session or reference to it; <i>null</i> if no session exists
     * matching the given session ID or the argument was <i>null</i>
     */
    Session getSession(SessionID sessionID) {
	if (sessionID == null) {
	    return null;
	} else {
	    return (Session)m_sessions.get(sessionID);
	}
    }

    private final LicenseManager getLicenseManager() {
	return m_server.getLicenseManager();
    }

    private final JVueSettings getSettings() {
	return m_server.getSettings();
    }

    private ServerEventBroadcaster getEventBroadcaster() {
	return m_server.getEventBroadcaster();
    }

    /**
     * Returns "FAIL" for no session and "NULL" for a session without a license. Used only in log
     * lines.
     */
    private static final String getLicenseType(Session session) {
	String licenseType = "FAIL";
	if (session != null) {
	    License l2 = session.getLicense();
	    if (l2 != null) {
		licenseType = l2.getTypeString();
	    } else {
		licenseType = "NULL";
	    }
	}
	return licenseType;
    }

    final int getSessionCount() {
	return m_sessions.size();
    }

    public final boolean sessionGetState(SessionID sessionID) {
	return sessionID != null && m_sessions.containsKey(sessionID);
    }

    public final String getSessionLastError(SessionID sessionID) {
	if (sessionID == null) {
	    return getSessionLastError();
	} else {
	    return (String)m_sessionError.get(sessionID);
	}
    }

    //last error not associated with a particular session
    //but with the server or server manager instead
    //such as when server is starting up, registering with management server
    public final String getSessionLastError() {
	return (String)m_sessionError.get(EMPTY_SESSION_ID);
    }

    /**
     * ERROR_NOMORETOKENS is cleared instead of stored for a found session whose license is absent
     * or not of type 3. A type 3 session is marked overloaded and the error is kept. With no
     * matching session, the error is stored as given. A null id stores it in the server-wide slot.
     */
    public final void setSessionLastError(SessionID sessionID, String error) {
	//for OEM some tokens can be overloaded
	if("ERROR_NOMORETOKENS".equalsIgnoreCase(error)) {
	    Session session = getSession(sessionID);
	    if(session!=null && (session.getLicense()==null
		|| session.getLicense().getType()!=3)) {
		error=null;
	    } else if(session!=null) {
		session.setOverloaded();
	    }
	}
	if (sessionID == null) {
	    setSessionLastError(error);
	} else if( error == null  ) {
	    m_sessionError.remove(sessionID);
	} else{
	    m_sessionError.put(sessionID, error);
	}
    }

    public final synchronized void setSessionLastError( String error) {
	if( error == null  ) {
	    m_sessionError.remove(EMPTY_SESSION_ID);
	} else{
	    m_sessionError.put(EMPTY_SESSION_ID, error);
	}
    }

    /**
     * Loads the dormant sessions first, so they are counted. Returns null, not an empty array,
     * when there is none.
     */
    SessionInfo[] getSessionState() {
	reloadDormantSessions();
	int size = getSessionCount() + getDormantSessionCount();
	if( size < 1 ) {
	    return null;
	}
	return getSessionState( new Vector(size), true, true );
    }

    SessionInfo[] getSessionState( Vector toBuild, boolean toArray, boolean includeDormant ) {
	SessionInfo[] info =
	    buildSessionInfo( getSettings().getProcessIndex(), toBuild, toArray, includeDormant );
	for( int i=0; i<info.length; ++i ) {
	    addControlHostToSessionInfo(info[i]);
	}
	return info;
    }

    /**
     * Sets the server name, then replaces each document's value with the host that controls it.
     * Proxies are looked up with the full host, port included, before the port is stripped. For
     * example, "srv1:5099" with a matching proxy of index 2 becomes "Process 2 @ srv1". If the
     * host lookup throws, the host stays "". Only values of existing keys are replaced, so no key
     * is added or removed while the keys are enumerated.
     */
    private void addControlHostToSessionInfo( SessionInfo info ) {
	Hashtable docList = info.getDocuments();
	info.setServerHostName(getSettings().getServerName());
	if( docList == null || docList.isEmpty() ) {
	    return;
	}
	Enumeration docIDs = docList.keys();
	while( docIDs.hasMoreElements() ) {
	    DocID docID = (DocID)docIDs.nextElement();
	    Document doc = m_documentManager.getDocument(docID);
	    if( doc != null ) {
		String host = "";
		try {
		    host = doc.getControlHostName();
		    if( host == null ) {
			host = getSettings().getServerName();
		    }
		} catch( VueRemoteException e ) {
		}
		List proxies = m_documentManager.getDocServerProxies(host);
		int semicolon = host.indexOf(":");
		if( semicolon > 0 ) {
		    host = host.substring(0, semicolon);
		}
		for( int i=0; proxies != null && i<proxies.size(); ++i ) {
		    DocServerProxy proxy = (DocServerProxy)proxies.get(i);
		    if( doc.isUsingControl(proxy.getVcetControl()) ) {
			host = "Process " + proxy.getIndex() + " @ " + host;
			break;
		    }
		}
		docList.put( docID, host );
	    }
	}
    }

    /**
     * Active sessions come first, then dormant ones. Returns null when toArray is false or nothing
     * was collected.
     */
    private SessionInfo[] buildSessionInfo( int processIndex, Vector info,
					    boolean toArray, boolean includeDormant ) {
	Enumeration sessions = m_sessions.elements();
	for( ; sessions.hasMoreElements(); ) {
	    Session session = (Session)sessions.nextElement();
	    info.addElement(session.getSessionInfo(processIndex));
	}
	if( includeDormant ) {
	    Enumeration dormant = m_dormantSessions.elements();
	    for (; dormant.hasMoreElements(); ) {
		info.addElement((SessionInfo)dormant.nextElement());
	    }
	}
	if( toArray && info.size() > 0 ) {
	    SessionInfo s[] = new SessionInfo[info.size()];
	    info.copyInto(s);
	    return s;
	}
	return null;
    }

    /**
     * Create a new session for the given user.
     *
     * @param userName the user name to open a session for, in the form
     * username_sessionID
     * @return the session ID for the new session
     * @exception VueRemoteException if an error occurs
     */
    public final SessionID openSession(String userName) throws VueRemoteException {
	getLogger().debug("Opening a session for " + userName);
	synchronized (getSessionListLock()) {
	    SessionID sessionID = null;
	    Session newSession = null;
	    String uName = getUserNameFromHint(userName);
	    SessionID sid = getSessionIDFromHint(userName);

	    if (uName == null) {
		getLogger().error("SessionManager.openSession UserName is null");
		return null;
	    }

	    // Look if session is current active
	    // If found, create new session ID based on the "retrieved" one
	    Session session = getSession(sid);
	    if (session != null) {
		getLogger().debug("SM.OpenSession: Session found in current opened sessions list for sid =" + sid);

		// Names are compared ignoring case. Only a real difference renames the reused session.
		if( ! uName.equalsIgnoreCase(session.getUserName()) ) {
		    getLogger().warn("Changing session " + sid + " username  "
			+ session.getUserName() + " to " + uName);
		    session.setUserName(uName);
		}
		sessionID = new SessionID(session.getSid());
	    } else {
		// Look if a session is open in vueserver.ini file
		getLogger().debug("SM.OpenSession: No active session found for SID =" + sid);

		session = restoreSession(sid);
		if( session == null ) {
		    session = createSessionFromScratch(uName);
		}
		if( session != null ) {
		    getLogger().debug("SM.OpenSession: Session successfully created from Scratch");
		    sessionID = new SessionID(session.getSid());

		    SessionInfo info = session.getSessionInfo(getSettings().getProcessIndex());
		    saveInServerIni(getSettings(), info);
		}
	    }

	    if( sessionID == null ) {
		getLogger().error("SessionManager.openSession returns null SID");
	    } else {
		//event for license usage
		removeFromDormantList(sessionID);
		notify(session, 1);
	    }
	    JVueLogger logger = getLogger();
	    if( logger.isInfoEnabled() ) {
		logger.info("Sesion.Open," + sessionID + "," + uName + ","
		    + getLicenseType(session));
	    }
	    return sessionID;
	}
    }

    /**
     * Get profile entries.
     *
     * @param sessionID the session in which the profiling takes place
     * @param entrys entries whose values to get
     * @return the vector of INI entrys with values set
     * @exception VueRemoteException if an error occurs
     */
    public final WIN_INIENTRY[] sessionReadProfile(SessionID sessionID,
	WIN_INIENTRY entrys[]) throws VueRemoteException {
	WIN_INIENTRY profileEntries[] = null;
	WIN_INIENTRY extraEntries[] = null;
	Vector toReturn = new Vector();
	Session session = getSession(sessionID);
	if (session != null) {
	    synchronized (session) {
		//getting ini file from user profile
		UserProfile profile = session.getProfile();
		profileEntries = profile.getEntries(entrys);

		extraEntries = getAdditionalInfo(session, entrys);
		for( int i=0; profileEntries != null && i<profileEntries.length; ++i ) {
		    toReturn.addElement(profileEntries[i]);
		}
		for( int i=0; extraEntries != null && i<extraEntries.length; ++i ) {
		    toReturn.addElement(extraEntries[i]);
		}
	    }
	} else {
	    getLogger().error("SessionManager.sessionReadProfile received invalid session id");
	}
	WIN_INIENTRY[] entries = new WIN_INIENTRY[ toReturn.size() ];
	toReturn.copyInto(entries);
	return entries;
    }

    /**
     * With no requested entries, this returns the full RUNTIME, OEM, HELP and OPTIONS set. With
     * requested entries, it answers only the SESSIONTYPE, OEM, HELP and CMFLIMIT ones; anything
     * else comes from the profile alone. Returns null when nothing was added.
     */
    private WIN_INIENTRY[] getAdditionalInfo(Session session, WIN_INIENTRY[] entrys)
	throws VueRemoteException {

	WIN_INIENTRY entries[] = null;
	WIN_INIENTRY param = null;
	Vector tmp = new Vector();

	if (entrys == null) {
	    String helpSection;

	    //add session type info (console or solid model)
	    //getting information whether it is a console or solid model session
	    tmp.addElement(createEntry("RUNTIME", "SESSIONTYPE",
		session.getStateString(), false));

	    //add serial number
	    tmp.addElement(createEntry("RUNTIME", "SERIALNUMBER",
		session.getLicense().getSerialNumber(), false));

	    //add build information string
	    tmp.addElement(createEntry("RUNTIME", "BUILDINFO",
		getSettings().getBuildInfo(), false));

	    //add server os
	    tmp.addElement(createEntry("RUNTIME", "SERVEROS",
		System.getProperty("os.name"), false));

	    //add jvue version
	    tmp.addElement(createEntry("RUNTIME", "JVUEVERSION",
		getSettings().getJVueVersion(), false));

	    //add dynamic-link library file version information
	    String fileVersionInfo = getDllFileVersionInfo();
	    if (fileVersionInfo != null) {
	        tmp.addElement(createEntry("RUNTIME", "DLLFILEVERSIONINFO",
                    fileVersionInfo, false));
	    }

	    //add basic product name
	    String longProductName = session.getLicense().getProductName();
	    // An empty product name falls back to "AVPRO". The value sent carries a suffix, e.g.
	    // "AVPRO_LONGNAME".
	    if (longProductName.length() == 0) {
		longProductName = "AVPRO";
	    }
	    tmp.addElement(createEntry("RUNTIME", "JVUE_LONGNAME",
		longProductName + "_LONGNAME", false));

	    //add OEM notice info
	    tmp.addElement(createEntry("OEM", "NOTICE_EVALUATION", "", true));
	    tmp.addElement(createEntry("OEM", "NOTICE_LICENSE_EXCEED", "", true));
	    tmp.addElement(createEntry("OEM", "NOTICE_COPYRIGHT", "", true));
	    tmp.addElement(createEntry("OEM", "PURCHASE_CONTACT", "", true));

	    //add help file path
	    //language codes of the help files
	    String sections[] = new String[] {"en", "ch", "da", "de", "es", "fr",
		"it", "ja", "ko", "no", "pt", "ru", "tw"};

	    //check product type for section name
	    int productType = session.getLicense().getProductType();
	    if (Product.is3DSupported(productType) ||
		Product.isEDASupported(productType)) {
		helpSection = "HELP SolidModel";
	    } else {
		helpSection = "HELP";
	    }
	    // For 3D or EDA products the values are read from "HELP SolidModel", but every entry is
	    // relabelled "HELP", so the client sees one section name. This gives 13 FILE_ entries, one
	    // per language code.
	    for(int i=0 ;i<sections.length; ++i ) {
		WIN_INIENTRY entry = createEntry(helpSection, "FILE_" + sections[i],"", true);
		entry.setSection("HELP");
		tmp.addElement(entry);
	    }

	    //add cmf limit
	    int cmfLimit = -2147483647;
	    tmp.addElement(createEntry("OPTIONS", "CMFLIMIT", Integer.toString(cmfLimit), true));

	    //add minimum resolution level
	    tmp.addElement(createEntry("OPTIONS", "MINRESLEVEL", "10", true));

	    //add maximum resolution level
	    tmp.addElement(createEntry("OPTIONS", "MAXRESLEVEL", "100", true));

	    //add resolution level increment value
	    tmp.addElement(createEntry("OPTIONS", "DELTARESLEVEL", "10", true));

	    //add remote browse info
	    if (getSettings().getServerDir() != null || getSettings().getServerDir(1) != null) {
		tmp.addElement(createEntry("OPTIONS", "SERVERBROWSEENABLE", "1", true));
	    }
	} else {
	    param = null;
	    WIN_INIENTRY entry = null;

	    for (int i = 0; i < entrys.length; i++) {
		//get the session type info (console or solid model, etc)
		String section = entrys[i].getSection().toUpperCase();
		String key = entrys[i].getKey().toUpperCase();
		if (section.equalsIgnoreCase("RUNTIME") &&
		    key.equalsIgnoreCase("SESSIONTYPE")) {
		    tmp.addElement(createEntry(section, key, session.getStateString(), false));
		} else if (section.equalsIgnoreCase("OEM")) {
		    tmp.addElement(createEntry(section, key, "", true));
		} else if (section.equalsIgnoreCase("HELP")) {
		    tmp.addElement(createEntry(section, key, "", true));
		} else if (section.equalsIgnoreCase("OPTIONS") && key.equalsIgnoreCase("CMFLIMIT")) {
		    tmp.addElement(createEntry(section, key, "", true));
		}
	    }
	}

	//verify if at least one entry to return
	if (tmp.size() > 0) {
	    entries = new WIN_INIENTRY[tmp.size()];
	    tmp.copyInto(entries);
	} else {
	    entries = null;
	}

	return entries;
    }

    //retrieve the file version info of any registered dynamic-link libraries
    private String getDllFileVersionInfo() {
	String[] dllFileVersionInfo = getSettings().getDllFileVersionInfo();
	if (dllFileVersionInfo == null ||
	    dllFileVersionInfo.length == 0) {
	    return null;
	}

	//format and return the dll file version info
	char separatorChar = File.separatorChar;
	String fileVersionInfo = "";
	for (int i = 0; i < dllFileVersionInfo.length; i++) {
	    //every 3rd string should be the absolute path -- pull off file name
	    String str = dllFileVersionInfo[i];
	    if (i % 3 == 0 && str != null) {
		int pos = str.lastIndexOf(separatorChar);
		if (pos > 0) {
		    str = str.substring(pos + 1);
		}
	    }
	    if (str == null || str.equals("")) {
		str = " ";
	    }
	    fileVersionInfo = fileVersionInfo + str + "\n";
	}

	return fileVersionInfo;
    }

    private WIN_INIENTRY createEntry(String section, String subSection, String defVal, boolean fromSetting)
	throws VueRemoteException {
	WIN_INIENTRY param = null;

	String val = null;

	if (fromSetting) {
	    val = getSettings().getProfileString(section, subSection, defVal);
	} else {
	    val = defVal;
	}

	param = new WIN_INIENTRY(section, subSection, val);

	return param;
    }

    /**
     * Update the session profile and get the supported feature data.
     *
     * @param sessionID the session of the client
     * @return byte array(s)
     * @exception VueRemoteException if an error occurs
     */
    public final byte[][] sessionRevise(SessionID sessionID, WIN_INIENTRY entrys[], byte[] licFeatures)
        throws VueRemoteException {
	//update the session profile, from client
	byte data[][] = null;
	int databack = 0;
	Session session = getSession(sessionID);
	if( session == null ) {
	    session = restoreSession(sessionID);
	    databack = 1;
	}
	if( session != null ) {
	    synchronized (session) {
		sessionWriteProfile(session, entrys);

		saveInternalSession(session, false);
		removeFromDormantList(sessionID);
		if( databack == 1 ) {
		    notify(session, 1);
		}

		int productType = session.getLicense().getProductType();

		try {
		    data = Product.getSupportedFeatures(productType, licFeatures);
		}
		catch (Exception e) {
		    getLogger().error("Failed to get the supported feature data", e);
		    data = null;
		}
	    }
	} else {
	    getLogger().error("SessionManager.sessionRevise received invalid session id");
	}

	return data;
    }

    /**
     * Closes with every document the session holds and no profile entries, so no profile is
     * written.
     */
    public final Session closeSession(SessionID sessionID)
        throws VueRemoteException {

	Session session = getSession(sessionID);
	if (session != null) {
	    session = closeSession(sessionID, null, session.getDocumentList());
	}

        return session;
    }

   /**
    * Close a session that the given user has opened with this server.  This method takes
    * in several arguments instead of just the session ID so that a session, its
    * documents, and the associated profile information can be closed with one call.
    *
    * @param sessionID the session ID of the session to close
    * @param entries additional INI entries to write to the session's profile
    * information
    * @param docIDs an array of document IDs representing the documents which are
    * to be closed along with the given session
    * @return the session that was closed
    * @exception VueRemoteException if an error occurs
    */

  //return the Session
  public final Session closeSession(SessionID sessionID, WIN_INIENTRY entries[],
      DocID[] docIDs)
      throws VueRemoteException {
    getLogger().info("Session.NotifyClose," + sessionID);
    Session session = null;
    synchronized (getSessionListLock()) {

      session = getSession(sessionID);
      if (session != null) {
        synchronized (session) {
          //First save profiles for session
          sessionWriteProfile(session, entries);
          //Delete documents for this session
          for (int i = 0; docIDs != null && i < docIDs.length; i++) {
            session.removeDocument(docIDs[i]);
          }
          if (session.getDocumentCount() == 0) {
            innerCloseSession(session);
          }
        }
      }
    }
    //Delete documentID's for this session
    closeDocuments(session, docIDs);
    return session;
  }

   /**
    * This internal close is meant to close a session ONLY. This is important
    * because if consecutive closeFile() are needed on multiple docs
    * i.e. for WorkFlow api
    * multiple session "open/close" events are caught by FlexImageConsole
    *
    * @param session
    * @throws com.melsanor.core.VueRemoteException
    */
    private void innerCloseSession(Session session) throws VueRemoteException {
	if (session != null) {
	    SessionID sessionID = session.getSessionID();
	    removeSession(sessionID);
	    saveInternalSession(session, true);
	    notify(session, 2);

	    SessionInfo info = session.getSessionInfo(getSettings().getProcessIndex());
	    boolean dormant = false;
	    if( !info.isSessionExpired() ) {
		addToDormantList(info);
		dormant = true;
	    } else{
		removeFromServerIni( getSettings(), info );
	    }
	    //don't have to clean up sessions here; will happen eventually
	    JVueLogger logger = getLogger();
	    if( logger.isInfoEnabled() ) {
		logger.info("Session.Close," + sessionID + ","
		    + session.getUserName() + ","
		    + getLicenseType(session) + ", " + dormant);
	    }
	}
    }

    private final void closeDocuments(Session session, DocID[] docIDs)
	throws VueRemoteException {
	if (docIDs == null || docIDs.length == 0) {
	    return;
	}

	for (int i = 0; i < docIDs.length; i++) {
	    closeFile(session, docIDs[i]);
	}
    }

    /**
     * Control host labels are added before broadcasting. Code 1 is sent on open and restore, 2 on
     * close and expiry, 3 on clone and setFile, 4 on file close.
     */
    private final void notify( Session session, int code ) {
	if( session == null ) {
	    return;
	}
	SessionInfo info = session.getSessionInfo(getSettings().getProcessIndex());
	addControlHostToSessionInfo(info);
	notify(info, code);
    }

    private final void notify( SessionInfo info, int code ) {
	if( info == null ) {
	    return;
	}
        getEventBroadcaster().notifyListeners(new ServerEvent(2,
            code, getSettings().getServerName(), info));
    }

    /**
     * True for an active id. Otherwise true only if an ini key, the text before the first "=",
     * equals newSession exactly and with the same case, e.g. "bob_42".
     */
    public boolean isSessionValid (String newSession, SessionID sessionID) throws VueRemoteException {
	boolean isValid = false;
	synchronized (getSessionListLock()) {
	    if (m_sessions.containsKey(sessionID) ) {
		isValid = true;
	    } else {
		String sessions[] = getSettings().getSessions();
		for (int i = 0; sessions != null && i < sessions.length; i++) {
		    String session = sessions[i];
		    if (session != null) {
			int index = session.indexOf(SESSION_TIME_SEPARATOR);
			if (index >= 0 && index + 1 <= session.length())  {
			    String username = session.substring(0, index);
			    if (username.trim().length() < 1) {
				getLogger().error("SessionManager.isValidSession: no value found in vueserver.ini for " + username);
			    } else if (username.equals(newSession)) {
				isValid = true;
				break;
			    }
			} else {
			    getLogger().error("SessionManager.isValidSession: = not found in vueserver.ini");
			}
		    }
		}
	    }

	    return isValid;
	}
    }

    /**
     * Return a byte array that represents the user's interface description.
     *
     * @param sessionID the session of the client to return the UI of
     * @param uiName the name of the file on the server containing the UI
     * @return an array of bytes representing the user's UI
     * @exception VueRemoteException if an error occurs
     */
    //read the user ui file, or the default ui resource file,
    //and return it gzip compressed
    public final byte[] sessionGetUI(SessionID sessionID,
	String uiName) throws VueRemoteException {
	byte data[] = null;
	if (getSession(sessionID) != null) {
	    data = getUI(getSettings(), uiName);
	}
	return data;
    }

    /**
     * Get the user UI, default if there's nothing there.
     *
     * @param uiName the name of the user UI file
     * @return a byte array of the user interface
     */
    private final byte[] getUI(JVueSettings settings, String uiName)
	throws VueRemoteException {
	byte[] userUI = null;

	File baseFile = new File(settings.getBaseDir(),
	    settings.getDefaultUIFile());
	String path = null;
	if (uiName != null && uiName.trim().length() > 0) {
	    path = uiName;
	    File uiFile = new File(settings.getUserDir(), path);
	    File userDir = new File(settings.getUserDir(), ".");
	    // The UI name comes from the client. A name such as "../x.ui" resolves outside the user
	    // directory, so it is refused and the default UI is used instead.
	    if (isInsideDir(userDir, uiFile)) {
		userUI = readUIFile(uiFile);
	    } else {
		getLogger().error("Session: UI file is outside the user directory: " + uiName);
	    }
	}
	if (userUI == null) {
	    userUI = readUIFile(baseFile);
	}

	return userUI;
    }

    /**
     * Checks by canonical path, so ".." and symbolic links are resolved before comparing. A
     * separator is appended to the base so that "/users2/a" is not taken as inside "/users". The
     * directory itself does not count as inside, and an IOException gives false.
     */
    private static boolean isInsideDir(File dir, File file) {
	try {
	    String base = dir.getCanonicalPath();
	    String target = file.getCanonicalPath();
	    if (!base.endsWith(File.separator)) {
		base = base + File.separator;
	    }
	    return target.startsWith(base);
	} catch (IOException e) {
	    return false;
	}
    }

    /**
     * Returns the whole file gzip-compressed. Returns null if the file is missing, unreadable or
     * fails to read.
     */
    private byte[] readUIFile(File uiFile) {
        if (uiFile == null || !uiFile.exists() || !uiFile.canRead()) {
            return null;
        }
        try {
            byte[] buf = new byte[100000];
            FileInputStream fis = new FileInputStream(uiFile);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int read=0;

            GZIPOutputStream gzip = new GZIPOutputStream(out);

            do {
                read=fis.read(buf,0,buf.length);
                if(read>0)
			    gzip.write(buf,0,read);
            } while(read!=-1) ;

            // The gzip stream must be closed before toByteArray, because closing writes the
            // remaining compressed data and the trailer.
            gzip.close();
            fis.close();

            return out.toByteArray();
	} catch( Exception e ) {
            getLogger().error("Session: Could not read UI file: " + uiFile + " " , e);
        }

        return null;
    }

    /**
     * Touch the given session so that it won't get timed out when
     * <code>cleanup()</code> is called.
     *
     * @param sessionID the session ID of the session to touch
     */
    public final void sessionTouch(SessionID sessionID) {
	Session session = getSession(sessionID);
	if( session != null ) {
	    synchronized( session ) {
		session.touch();
	    }
	}
    }

    /**
     * Close all sessions whose idle time exceeds the idle timeout defined in the jvueserver.ini
     * file.
     *
     * @return the array of sessions that were closed
     * @exception VueRemoteException: if a (VUE) problem is encountered closing a session
     */
    public final Session[] cleanup(boolean forceClean)
        throws VueRemoteException {
	Vector timedOut = new Vector();
	long maxTime = getSettings().getIdleTimeout();
	synchronized( getSessionListLock() ) {
	    //consider all sessions that have timed out
	    Enumeration sessionIDs = m_sessions.keys();
	    for( ; sessionIDs.hasMoreElements(); ) {
		SessionID sid = (SessionID)sessionIDs.nextElement();
		Session session = getSession(sid);
		if( session != null ) {
		    synchronized( session ) {
			boolean isTimedOut = false;
			if( forceClean || session.isTimedOut(maxTime) ) {
			    isTimedOut = true;
			    DocID[] docIDs = session.getDocumentList();
			    //ensure each doc is not still alive
			    if( docIDs != null ) {
				long now = System.currentTimeMillis();
				Document doc = null;
				for( int i=0; i<docIDs.length; ++i ) {
				    if( docIDs[i] != null ) {
					doc = m_documentManager.getDocument(docIDs[i]);
					//if doc not null and still alive
					if( doc != null && ((now-doc.getAccessTime())<maxTime || doc.isWorking()) ) {
					    getLogger().debug("doc " + doc + " is still alive");
					    isTimedOut = false;
					    break;
					}
				    }
				}
			    }
			}
			//add to the list
			if( isTimedOut ) {
			    timedOut.addElement(sid);
			}
		    }
		}
	    }
	}
	//close the timed-out sessions
	int len = timedOut.size();
	Vector toRet = new Vector();
	for( int i=0; i<len; ++i) {
	    SessionID id = (SessionID)timedOut.elementAt(i);
	    //catches any VueRemoteException, IOException or anything else
	    try {
		Session session = closeSession(id);
		if (session != null) {
		    toRet.addElement(session);
		}
	    } catch(Throwable t) {
		getLogger().error("Unable to close session " + id, t );
	    }
	}
	// Dormant expiry is checked on every cleanup, even when no active session timed out.
	cleanupDormantSessions();
	Session dead[] = null;
	if (!toRet.isEmpty()) {
	    dead = new Session[toRet.size()];
	    toRet.copyInto(dead);
	}
	// Null, not an empty array, when nothing was closed.
	return dead;
    }

    private final void cleanVueServerIni()
    {
	synchronized (getSessionListLock()) {
	    getSettings().getSessions();
	}
    }

    public final void sessionWriteProfile(SessionID sessionID,
	WIN_INIENTRY entrys[]) throws VueRemoteException {
	Session session = getSession(sessionID);
	if (session != null) {
	    synchronized (session) {
		sessionWriteProfile(session, entrys);
	    }
	} else {
	    getLogger().error("Failed to write profile: session not found");
	}

    }

    /**
     * RUNTIME, OEM and HELP entries are skipped because the server supplies them on read. Entries
     * are applied one at a time, then the profile is saved once. A null or empty array writes and
     * saves nothing. A save IOException is logged, not thrown.
     */
    private final void sessionWriteProfile(Session session, WIN_INIENTRY entrys[])
	throws VueRemoteException {
	if (session == null || entrys == null) {
	    getLogger().debug(" write ABORTED entries = " + entrys +
		" session = " + session);
	    return;
	}

	getLogger().debug("Writing session profile");
	synchronized( session ) {
	    WIN_INIENTRY[] singleentry = new WIN_INIENTRY[1];
	    UserProfile profile = session.getProfile();
	    //write info to user profile
	    if (entrys != null && entrys.length > 0) {
		String section = null;
		for (int i = 0; i < entrys.length; i++) {
		    section = entrys[i].getSection().toUpperCase();
		    // don't write RUNTIME, OEM or HELP section to user.env, user.ini
		    if (section.equals("RUNTIME") || section.equals("OEM") ||
			section.equals("HELP")) {
			continue;
		    }
		    singleentry[0] = entrys[i];
		    profile.update(singleentry);
		}
		//saves only if update successful
		try {
		    profile.saveSessionProfile();
		} catch (IOException e) {
		    getLogger().error("Failed to save user profile", e);
		}
	    }
	}
    }

    // return hashtable containing selected overlays docIDs as keys, and VcetCtrl as values
    public Hashtable getOverlaysVcetPairs (SessionID ssid, OverlayInfo[] olinfo) {

	Hashtable idvcetpairs = null;

	// Look for overlays vceCtrl
	if( olinfo != null && olinfo.length > 0 ) {
	    idvcetpairs = new Hashtable();
	    DocID vcetpair = null;
	    for( int i=0; olinfo != null && i<olinfo.length; ++i ) {
		//get the overlay document
		Document overdoc = getDocument(ssid, olinfo[i].docID);
		if( overdoc != null ) {
		    //add overlay docID and pairs into hashtable
		    idvcetpairs.put(new Long(olinfo[i].docID.getDocID()), new Long(overdoc.getVcetCtrl()));
		} else {
		    getLogger().error("ERROR SessionManager.getIdsPairs: Overlay not found !");
		}
	    }
	}
	return idvcetpairs;
    }

    private Object getSessionIndexLock() {
	return m_sessionIndexLock;
    }

    /**
     * Never lowers the counter; it only raises it to an id already in use.
     */
    private final void updateSessionIndex( long lastUsed ) {
	synchronized( getSessionIndexLock() ) {
	    m_sessionIndex = Math.max(m_sessionIndex, lastUsed);
	}
    }

    /**
     * Post-increments under its own lock, so each call in this process gets a distinct value.
     */
    private final SessionID getNewSessionId() {
	SessionID toRet = null;
	synchronized( getSessionIndexLock() ) {
	    toRet = new SessionID( m_sessionIndex++ );
	}
	return toRet;
    }

    /**
     * Rebuilds a session under its original id from dormant info. Null when there is no dormant
     * info, or its license is missing or expired.
     */
    private Session restoreSession( SessionID id ) throws VueRemoteException {
	SessionInfo info = restoreDormantSession(id);
	Session session = createSessionFromInfo(info);
	if( session != null ) {
	    SessionID sid = addSession(session, id);
	    //info sent from VUEServer::open, log event
	    if( sid == null ) {
		//can't test if id == sid, since there isn't one running there
		//-SID restore failed... opening session from scratch
		getLogger().debug("Error while adding session to list");
		session = null;
	    }
	    getLogger().info("Session.Restore," + id + ","
		+ session.getUserName());
	}
	return session;
    }

    /**
     * Takes the text before the last "_", so "a_b_42" gives "a_b". A hint without "_" is returned
     * whole.
     */
    private String getUserNameFromHint( String hint ) {
	if( hint != null ) {
	    int index = hint.lastIndexOf(USER_SESSION_SEPARATOR);
	    if( index >= 0 && index < hint.length() ) {
		return hint.substring(0, index);
	    }
	}
	return hint;
    }

    //retrieve sessionID from sessionID hint comprised of user name and
    //sessionID string in the format username_sessionID
    static SessionID getSessionIDFromHint( String hint ) {
	if( hint != null ) {
	    int index = hint.lastIndexOf(USER_SESSION_SEPARATOR);
	    if (index >= 0 && index < hint.length()) {
		String sid = hint.substring(index + 1);
		try {
		    return new SessionID(Long.parseLong(sid));
		}catch(NumberFormatException e ) {
		}
	    }
	}
	return null;
    }

    /**
     * A null id means a new session and gets the next generated id. An id already active is
     * refused with null, so an existing session is never replaced. The id is set on the session
     * before it is put in the map.
     */
    private final SessionID addSession(Session session, SessionID id) throws VueRemoteException {
	if( session == null ) {
	    return null;
	}
	//id is null for a new session
	if( id == null ) {
	    id = getNewSessionId();
	}
	//so we don't write over another sesion (which someone already closed!)
	if( getSession(id) != null ) {
	    getLogger().error("The session sid = " + id + ", session = "
		+ session + " is already in the list");
	    return null;
	}
	session.setSessionID(id, getSettings());
	//put it in the hashtable, using the session ID as the key
	Object o = m_sessions.put(id, session);
	if( o != null ) {
	    getLogger().error("A session was overwritten and not destroyed!! " + id );
	}
	updateSessionIndex(id.getSessionID());
	return id;
    }

    private void removeSession( SessionID id ) {
	if( id != null ) {
	    m_sessions.remove(id);
	    m_sessionError.remove(id);
	}
    }

    /**
     * The license is refreshed through the license manager first; a failure there is only logged.
     * An expired license produces no session and an event of type 1, code 7.
     */
    private Session createSessionFromInfo( SessionInfo info ) {
	if( info == null ||  info.getLicense() == null ) {
	    return null;
	}
	License license = info.getLicense();

	try {
	    getLicenseManager().setupLicense(license);
	} catch( VueRemoteException e ) {
	    getLogger().debug( "Failed to update license", e );
	}

	Session toRet = null;
	if( !license.expired() ) {
	    toRet = new Session(info.getUserName(), license, info.getLoginTime());
	} else {
	    //send event for NO LICENSE
	    getEventBroadcaster().notifyListeners(new ServerEvent(1,
		7, getSettings().getServerName(), license));
	}
	return toRet;
    }

    /**
     * Without a usable server license, the same type 1, code 7 event is sent and null is returned.
     */
    private final Session createSessionFromScratch(String uName) throws VueRemoteException {
	// Retrieve best license for this user and checks if it's ok
	License license = getLicenseManager().getServerLicense(null);
	Session session = null;
	if( license != null && !license.expired()) {
	    session = new Session(uName, license, System.currentTimeMillis());
	    addSession(session, null);
	}
	else{
	    getEventBroadcaster().notifyListeners(new ServerEvent(1,
		7, getSettings().getServerName(), license));
	}
	return session;
    }

    private final boolean saveInternalSession( Session session, boolean closing ) throws VueRemoteException {
	boolean toRet = false;
	if( session != null ) {
	    synchronized( session ) {
		session.save(getSettings(), closing);
		toRet = true;
	    }
	}
	return toRet;
    }

    /**
     * Clone the given document.
     *
     * @param sessionID of the sessions of the client
     * @param docID the document to clone
     * @exception VueRemoteException if an error occurs
     */
    public final DocID cloneDocument(SessionID sessionID, DocID docID)
        throws VueRemoteException {
	Session session = getSession(sessionID);
	if( session != null ) {
	    synchronized( session ) {
		//get the active document
		Document doc = getDocument(sessionID, docID);
		if( doc != null ) {
		    DocID id = m_documentManager.cloneDocument(session, doc);
		    if( id != null ) {
			notify(session, 3);
			return id;
		    }
		}
	    }
	}
	return null;
    }

    /**
     * Close the given file and remove its document ID from the sessions list
     * of doc IDs.
     *
     * @param session the session from which the close command came
     * @param docID the doc ID of the doc to close
     * @exception VueRemoteException if an error occurs
     */
    public final Session closeFile(Session session, DocID docID)
        throws VueRemoteException {
	if (session != null) {
	    getLogger().info("Document.Close," + session.getSessionID() + "," +
		session.getUserName() + "," + docID);

	    try {
		Document toAdd[] = m_documentManager.closeDocument(docID);
		if( toAdd != null ) {
		    for( int i = 0; i < toAdd.length; ++i ) {
			session.addMetaDocument(toAdd[i]);
		    }
		}
	    } finally {
		session.removeDocument(docID);
		notify(session, 4);
	    }

	} else {
	    getLogger().debug("SessionManager.closeFile: session null ");
	}
	return session;
    }

    public final Session closeFile(SessionID sessionID, DocID docID)
        throws VueRemoteException {
	Session session = getSession(sessionID);
	return closeFile( session, docID );
    }

    /**
     * Delete an imported file from the server.
     *
     * @param sessionID the session of the client
     * @param docID the document ID in which the file is being edited
     * @param id the doc ID for the image handler
     * @exception VueRemoteException if an error occurs
     */
    public final Session deleteImportedFile(SessionID sessionID,
					    DocID docID, int id) throws VueRemoteException {
	Session session = getSession(sessionID);
	if( session != null ) {
	    Document toAdd = m_documentManager.deleteImportedFile(docID, id);
	    if( toAdd != null ) {
		session.addMetaDocument(toAdd);
	    }
	}
	return session;
    }

    public final Document getDocument(SessionID sessionID, DocID docID) {
	return getDocument( getSession(sessionID), docID);
    }

    /**
     * Only documents held by the session are returned. A hit touches the session, so document
     * access counts as session activity for cleanup.
     */
    public final Document getDocument(Session session, DocID docID) {
	if( session != null && session.hasDocument(docID) ) {
	    Document doc = m_documentManager.getDocument(docID);
	    if (doc != null) {
		session.touch();
	    }
	    return doc;
	}
	return null;
    }

    /**
     * The process index is reset to 0 and the entry is written to the ini, so the session survives
     * a restart.
     */
    private final void addToDormantList(SessionInfo session) {
	getLogger().debug("addToDormantList() sid: " + session.getSessionID());
	session.setProcessIndex(0);
	synchronized (m_dormantSessions) {
	    m_dormantSessions.put(session.getSessionID(), session);
	}
	saveInServerIni(getSettings(), session);
    }

    /**
     * Only the in-memory list changes here; the ini entry is left as is.
     */
    private void removeFromDormantList( SessionID sessionID ) {
	if (sessionID == null) {
	    getLogger().debug("Trying to remove an empty session");
	    return;
	}
	SessionInfo sinfo = null;
	synchronized( m_dormantSessions ) {
	    sinfo = (SessionInfo)m_dormantSessions.remove(sessionID);
	}
    }

    private int getDormantSessionCount() {
	synchronized( m_dormantSessions ) {
	    return m_dormantSessions.size();
	}
    }

    /**
     * Expiry is re-evaluated against the current server license, which is set on every dormant
     * entry first. Expired entries are dropped from the list and announced with the close code 2.
     */
    private void cleanupDormantSessions() {
	synchronized( m_dormantSessions ) {
	    Enumeration dormant = m_dormantSessions.elements();
	    License serverLic = getLicenseManager().getServerLicense(null, false);
	    while( dormant.hasMoreElements() ) {
		SessionInfo info = (SessionInfo)dormant.nextElement();
		info.setLicense(serverLic);
		if (info.isSessionExpired()) {
		    removeFromDormantList(info.getSessionID());
		    notify(info, 2);
		}
	    }
	}
    }

    /**
     * The first call loads the ini sessions. A null id gives null.
     */
    public SessionInfo restoreDormantSession( SessionID sessionID ) {
	if( sessionID != null ) {
	    reloadDormantSessions();
	    SessionInfo info = null;
	    synchronized( m_dormantSessions ) {
		info = (SessionInfo)m_dormantSessions.get(sessionID);
	    }
	    return info;
	}
	return null;
    }

    /**
     * The flag is set before the ini is read, so the ini is read at most once even if reading
     * fails. Entries that have expired are removed from the ini. Entries that cannot be parsed
     * give null info and are left in place.
     */
    private final void reloadDormantSessions() {
	synchronized( m_dormantSessions ) {
	    if( !m_bDormantSessionsLoaded ) {
		m_bDormantSessionsLoaded = true;
		String[] tokens = getSettings().getSessions();
		for( int i=0; tokens != null && i<tokens.length; ++i ) {
		    SessionInfo info = restoreSessionInfo( tokens[i], null );
		    if( info != null && !info.isSessionExpired() ) {
			m_dormantSessions.put( info.getSessionID(), info );
			notify(info, 1);
		    } else{
			removeFromServerIni( getSettings(), info );
		    }
		}
	    }
	}
    }

    /**
     * Parses one sessions entry. For example, "bob_42=1700000000000,30,SN1,host1" gives user
     * "bob", id 42, login time 1700000000000, timeout 30, serial "SN1" and host "host1". A missing
     * serial or host becomes "". A missing or non-numeric login time or timeout throws, so null is
     * returned. When id is given, any entry for another id yields null.
     */
    private SessionInfo restoreSessionInfo( String token, SessionID id ) {
	if( token == null ) {
	    return null;
	}
	SessionInfo info = null;
	try {
	    //a vueserver.ini entry has the form
	    //username_sessionID=loginTime,timeOut,serialNumber,host
	    int index = token.indexOf(SESSION_TIME_SEPARATOR);
	    if( index < 0 || index + 1 > token.length()) {
		return null;
	    }
	    String key = token.substring(0, index);
	    if (key.trim().length() < 1) {
		return null;
	    }
	    String userName = getUserNameFromHint( key );
	    SessionID sid = getSessionIDFromHint( key );

	    if( id != null && !id.equals(sid) ) {
		return null;
	    }

	    //retrieve session values
	    StringTokenizer values = new StringTokenizer(token.substring(index + 1), SESSION_VALUE_SEPARATOR);
	    String currentTime = values.hasMoreTokens() ? values.nextToken() : "";
	    String timeOut = values.hasMoreTokens() ? values.nextToken() : "";
	    String serialNumber = values.hasMoreTokens() ? values.nextToken() : "";
	    String host = values.hasMoreTokens() ? values.nextToken() : "";

	    long time = Long.parseLong(currentTime);
	    long timeout = Long.parseLong(timeOut);

	    License license = getLicenseManager().getServerLicense(serialNumber, false);
	    info = new SessionInfo(0, sid, userName, host, 0, time, timeout, license);
	} catch( Exception e ) {
	    getLogger().error("SessionManager: Unable to restore session info", e );
	    return null;
	}
	return info;
    }

    /**
     * Writes the same key and value to the settings and to the native license store. The value
     * must keep the field order that restoreSessionInfo reads back. A null license leaves the
     * serial field empty, e.g. "1700000000000,30,,host1".
     */
    private void saveInServerIni( JVueSettings settings, SessionInfo session ) {
	if( session == null ) {
	    return;
	}
	String key = session.getUserName()
	    + USER_SESSION_SEPARATOR
	    + session.getSessionID().getSessionID();
	License license = session.getLicense();
	String value = session.getLoginTime()
	    + SESSION_VALUE_SEPARATOR
	    + session.getTimeOutMins()
	    + SESSION_VALUE_SEPARATOR
	    + ((license != null) ? license.getSerialNumber() : "")
	    + SESSION_VALUE_SEPARATOR
	    + session.getClientHostName();
	settings.putIniSetting(settings.getSessionsSection(), key, value);
	try {
	    CJNILicenseManager.saveSession( key, value );
	} catch( VueRemoteException e ) {
	    getLogger().error("Failed to save sesion info in ini", e);
	}
    }

    private void removeFromServerIni( JVueSettings settings, SessionInfo session ) {
	if( session == null ) return;

	// Must build the key exactly as saveInServerIni does, or the entry is not found.
	String key = session.getUserName()
	    + USER_SESSION_SEPARATOR
	    + session.getSessionID().getSessionID();
	settings.removeIniSetting(settings.getSessionsSection(), key);
	try {
	    CJNILicenseManager.clearSession(key);
	} catch( VueRemoteException e ) {
	    getLogger().error("Failed to remove sesion info from ini", e);
	}
    }

    /**
     * Get the states of the doc servers.
     *
     * @return an array with all of the states in it
     */
    public final int[] getDocServerStates() {
	return m_documentManager.getDocServerStates();
    }

    /**
     * Type 1, code 5 reapplies the server license to all sessions. Every event is also forwarded
     * to the document manager.
     */
    public void onServerEvent(ServerEvent e) {
	if( e.getType() == 1
	    && e.getCode() == 5 ) {
	    updateSessionLicenses();
	}
	m_documentManager.onServerEvent(e);
    }

    public void onServerDown(String host) {
	m_documentManager.onServerDown(host);
    }

    /**
     * Unlike most calls here, an unknown session throws instead of returning null.
     */
    public final DocID createDocument(SessionID sessionID, DocID docID,
				      String fileName) throws VueRemoteException {
	//first get the session's properties
	Session session = getSession(sessionID);
	if (session == null) {
	    throw new VueRemoteException("Invalid session ID: " + sessionID);
	}
	DocID id = null;
	synchronized (session) {
	    id = m_documentManager.createDocument(docID, fileName, session);
	    session.addDocument(id);
	    getLogger().info("Document.open," + sessionID + "," +
		session.getUserName() + "," + id);
	}
	return id;
    }

    /**
     * Release the given document and remove it from the session.
     * If the session is not found, just log it.
     *
     * @param sessionID the session to release it from
     * @param docID the document ID to release
     */
    public final void releaseDocument(SessionID sessionID,
				      DocID docID) {
	Session session = getSession(sessionID);
	if (session == null) {
	    getLogger().error("Invalid session ID: " + sessionID);
	    return;
	}
	synchronized (session) {
	    try {
		m_documentManager.releaseDocument(docID);
	    } catch (Throwable t) {
		getLogger().error("Failed to release document", t);
	    } finally {
		session.removeDocument(docID);
	    }
	}
    }

    /**
     * Load a file into a document.
     *
     * @param sessionID the session of the client
     * @param docID docID
     * @param fileName fileName
     * @param diskPath the location on disk
     * @param renditionID the rendition ID
     * @param skipCache whether or not to prevent checkout
     * @exception VueRemoteException if the session is invalid or an error occurs
     */
    public final void setFile(SessionID sessionID, DocID docID,
	String fileName, String diskPath, String renditionID,
	boolean skipCache) throws VueRemoteException {
	Session session = getSession(sessionID);
	if (session == null) {
	    throw new VueRemoteException("Invalid session ID: " + sessionID);
	}
	m_documentManager.setFile(docID, fileName, diskPath, renditionID, skipCache);
	notify(session, 3);
    }

    public int getTotalLoad() {
	return m_documentManager.getTotalLoad();
    }

    /**
     * Deletes leftover ".tmp" files in the user directory. A failed delete is ignored.
     */
    private void cleanupTempProfiles() {
	File userDir = new File( getSettings().getUserDir() );
	if( userDir.exists() ) {
	    File[] temps = userDir.listFiles(new FilenameFilter() {
		public boolean accept(File dir, String name) {
		    return name.endsWith(".tmp");
		}
	    }
	    );
	    for( int i=0; temps != null && i<temps.length; ++i ) {
		temps[i].delete();
	    }
	}
    }

    void shutdownProcess( int procIndex ) {
	m_documentManager.shutdownProcess( procIndex );
    }

    //apply the current server license to all sessions
    private void updateSessionLicenses() {
	synchronized( getSessionListLock() ) {
	    Enumeration sessions = m_sessions.elements();
	    License serverLicense = getLicenseManager().getServerLicense(null, false);
	    for( ; sessions.hasMoreElements(); ) {
		Session session = (Session)sessions.nextElement();
		session.setLicense(serverLicense);
	    }
	}

	//outside the session list lock
	cleanupDormantSessions();
    }
}
