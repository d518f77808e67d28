package com.melsanor.jvueserver;

import com.melsanor.core.DocID;
import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.core.WIN_INIENTRY;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.util.JVueSettings;
import com.melsanor.jvueserver.util.License;
import com.melsanor.jvueserver.util.SessionInfo;
import com.melsanor.jvueserver.util.UserProfile;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
A class to store and maintain session data.
*/
class Session implements Serializable {
	//
	// Supported Session States
	//
	/** Demo session state. */
	public static final int STATE_DEMO = 0;
	/** Overloaded session state. */      
	public static final int STATE_OVERLOADED = 1;
	/** Valid session state. */      
	public static final int STATE_VALID = 2;
	/** String to display demo state */
	public static final String STATE_DEMO_STRING = "DEMO";
	/** String to display overloaded state */
	public static final String STATE_OVERLOADED_STRING = "OVERLOADED";
	/** String to display valid state  */
	public static final String STATE_VALID_STRING = "VALID";
	/** String to display eval state */
	public static final String STATE_EVALUATION_STRING = "EVALUATION";

	static final long serialVersionUID = 8271576933032836918L;
	private static final String SPECIFIC_PROFILE_SEPARATOR = "_";
	private static final String SPECIFIC_PROFILE_EXT = ".ini";
	private static final String TEMP_PROFILE_EXT = ".tmp";

    private static final JVueLogger m_logger = JVueLogger.getJVueLogger(Session.class);

    private String m_username = "guest";
	private UserProfile m_profile = null;
	private long m_access;
	private long m_logtime;
	private License m_license;
	private SessionID m_sid;
    private int m_state;
	/**
	 * Transient fields are rebuilt in readObject; without that they would be null after
	 * deserialization.
	 */
	private transient Vector m_documents = new Vector();
	private transient Object m_accessLock = new Object();
   
	/**
	 * Static and shared by all sessions, so two sessions of the same user wait on each other for
	 * the same profile file.
	 */
	private static final Map m_lockMap = new HashMap();
    private Map m_cachedData = new HashMap();

	private final List m_metaDocs = new ArrayList();

	public Session(String username, License license) {
		this(username, license, System.currentTimeMillis());
	}

	public Session(String username, License license, long logtime) {
		if (username == null || license == null) {
			throw new IllegalArgumentException("User name and license are required. name = " + username);
		}
		m_username = username;
		m_license = license;
		m_logtime = logtime;
		// The last access starts at creation time, so a new session is not timed out before its
		// first touch.
		m_access = System.currentTimeMillis();
		m_state = initState(license);

        getLogger().debug("Session  " + this + " license type is " + m_license.getTypeString() + ", state is " + getStateString());
    }

	public void destroy() {
		m_logtime = 0L;
		m_license = null;
		m_username = null;
		m_documents.clear();
	}

    static JVueLogger getLogger() {
        return m_logger;
    }

	protected void setUserName(String name) {
		if (name == null) {
			throw new IllegalArgumentException("User name can not be null");
		}
		m_username = name;
	}

	public boolean isExpired() {
		License lc = m_license;
		if (lc != null) {
			long now = System.currentTimeMillis();
			long logtime = getLogTime();
			long timeout = lc.getTimeOut();
			// A timeout of zero or less counts as expired, and so does a session with no license.
			return (timeout > 0 ? (now - logtime) > timeout : true);
		}
		return true;
	}

    public boolean isTimedOut(long timeout) {
		long now = System.currentTimeMillis();
		long access = getAccessTime();
		// Here too a non-positive timeout makes the session count as timed out at once.
		return (timeout > 0 ? (now - access) > timeout : true);
    }
	
	public void setSessionID(SessionID sid, JVueSettings settings) throws VueRemoteException {
		m_sid = sid;
		setProfile(settings);
	}

    public long getSid() {
		// Throws if called before setSessionID has set m_sid.
		return m_sid.getSessionID();
    }
    
    public SessionID getSessionID() {
    	// Gives a new SessionID on every call, so callers cannot change this session's id through
    	// it.
    	return m_sid == null ? null : new SessionID(m_sid.getSessionID());
    }

	public String getUserName() {
		return m_username;
	}
	
	public License getLicense() {
		return m_license;
	}

	public void setLicense(License license) {
		m_license = license;
	}

	public long getAccessTime() {
		synchronized (getAccessLock()) {
			return m_access;
		}
	}

    public long getLogTime() {
		return m_logtime;
    }

    public UserProfile getProfile() {
		return m_profile;
    }

    public void updateProfile(WIN_INIENTRY[] entries) throws VueRemoteException {
		m_profile.update(entries);
		try {
			m_profile.saveSessionProfile();
		}
		catch (IOException ex) {
			getLogger().error("Failed to save user profile", ex);
		}
    }

    public int getDocumentCount() {
		return m_documents.size();
    }

    /**
     * Gives null, not an empty array, when the session holds no documents.
     */
    public DocID[] getDocumentList() {
		synchronized (m_documents) {
			if (m_documents.size() > 0) {
				DocID[] dids = new DocID[m_documents.size()];
				m_documents.copyInto(dids);
				return dids;
			}
		}
		return null;
    }

    public void addDocument(DocID docId) {
		if (docId != null) {
			m_documents.addElement(docId);
		}
    }

    public boolean hasDocument(DocID docId) {
		return m_documents.contains(docId);
    }

    public boolean removeDocument(DocID docId) {
		return m_documents.removeElement(docId);
    }

    private void setProfile(JVueSettings settings) throws VueRemoteException {
		m_profile = new UserProfile();
		File dir = new File(settings.getUserDir());
		File user_ini = new File(dir, replaceSpecialChars(m_username) + SPECIFIC_PROFILE_EXT);
		String globalP = settings.getAllUsersIni();
		File baseDir = new File(settings.getBaseDir());
    	File global_ini = new File(baseDir, globalP);

    	// if user profile doesn't exist, create a new one
		lockFile(user_ini.getPath());
		try {
			if (!user_ini.exists()) {
				user_ini.createNewFile();
				String defIni = settings.getDefaultIni();
				File default_ini = new File(baseDir, defIni);
				if (default_ini.exists()) {
		    		// If the default ini is missing, the new user file stays empty.
		    		m_profile.read(default_ini, true);
		    		m_profile.write(user_ini);
				}
			}
			else {
				m_profile.read(user_ini, true);
			}
		}
		catch (IOException ex) {
			getLogger().error("Session.setProfile:", ex);
		}
		finally {
		    unlockFile(user_ini.getPath());
		}

		try {
			// The global ini is read after the user profile, with a different second argument from
			// the user read.
			m_profile.read(global_ini, false);
		}
		catch (IOException ex) {
			getLogger().error("Session.setProfile:", ex);
		}

		// Generate temporary profile for this session
		String profile = Long.toString(m_sid.getSessionID()) + 
				SPECIFIC_PROFILE_SEPARATOR + replaceSpecialChars(m_username) + TEMP_PROFILE_EXT;
		File file = new File(dir, profile);
		try {
			file.createNewFile();
			file.deleteOnExit();
	    	// Placeholders are expanded before the write, so the temporary file holds the user
	    	// name and not %user%.
	    	replaceIniVariables(m_profile);
			m_profile.write(file);
		}
		catch (IOException ex) {
			getLogger().error("Session.setProfile:", ex);
		}
		m_profile.setProfiles(user_ini, file);
		
		// Store the session state in the profile.
		String sessionTypeStr = getStateString();
		m_profile.putValue("RunTime", "SessionType", sessionTypeStr);
        
		// days until the license expires, for evaluation and demo licenses
		License license = getLicense();
        if (license != null && (license.isEval() || license.getType() == 0)) {
        	// Integer division rounds toward zero: 36 hours left gives 1 day, and an expired
        	// license gives 0 or a negative count.
        	long daysLeft = (license.getExpirationDate() - System.currentTimeMillis())/(1000 * 60 * 60 * 24);
    		m_profile.putValue("RunTime", "LicenseExpireDays", "" + daysLeft);  
        }
    }

    /**
     * Replaces the %user% placeholder (case insensitive) in the XREFPATHS option with the user name.
     */
    private void replaceIniVariables(UserProfile session) {
        String PLACE_HOLDER = "%user%"; // case insensitive

        final String sectionName = "OPTIONS";
        final String propertyName = "XREFPATHS";

        String prop = session.getValue(sectionName, propertyName);
        if (prop == null)
            return;

        final String name  = prop.toLowerCase();   
        final String place = PLACE_HOLDER.toLowerCase(); 

        // The search uses lower-cased copies, but the original prop is cut, so the text around the
        // placeholder keeps its case.
        int startPlace = name.indexOf(place);
        if (startPlace < 0)
            return;
        // Only the first occurrence is replaced; for example "a/%USER%/b/%user%" becomes
        // "a/<name>/b/%user%".
        int endPlace = startPlace + place.length();

        // the part of the property after the placeholder
        String rest = "";
        if (prop.length() > endPlace) {
            rest = prop.substring(endPlace, prop.length());
        }
        // replace with expanded string
        session.putValue(sectionName, propertyName, prop.substring(0, startPlace) + m_username + rest);
    }

	final void touch() {
		synchronized (getAccessLock()) {
			m_access = System.currentTimeMillis();
		}
	}
	
	public final void save(JVueSettings settings, boolean shutdown) throws VueRemoteException {
		getLogger().debug("Session save " + getSid() + " permanent=" + shutdown);
		// This branch only logs; the common profile is saved in both cases.
		if (shutdown == false) {
			if (getState() != STATE_VALID) {
				getLogger().debug("Session save: not saved temp data");
			}
		}
		saveSessionProfile(shutdown);
	}
	
	/**
	 * Get the lock object for the access time.
	 */
	private final Object getAccessLock() {
		return m_accessLock;
	}
	
	private final void saveSessionProfile(boolean shutdown) {
		UserProfile profile = getProfile();
		String key = profile.getCommonProfileFile();
		lockFile(key);
		try {
	    	profile.saveCommonProfile();
		}
		catch (IOException ex) {
			getLogger().error("Failed to save user profile", ex);
		}
		finally {
			unlockFile(key);
		}
		// Cleanup temporary user profile
		if (shutdown) {
			// The temporary session profile is removed only on a permanent save; normal saves keep
			// it for the running session.
			profile.deleteSessionProfile();
		}
	}
	
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		// transient fields are not restored by defaultReadObject
		ois.defaultReadObject();
		m_documents = new Vector();
		m_accessLock = new Object();
    }

	public void setOverloaded() {
		m_state = STATE_OVERLOADED;
	}

	public boolean isOverloaded() {
		return m_state == STATE_OVERLOADED;
	}
	
	public int getState() {
		return m_state;
	}

	/**
	 * Returns the display string of the session state.
	 * <br>The values VALID, DEMO, OVERLOADED are possible.
	 */
	public String getStateString() {
		switch (getState()) {
			case STATE_VALID:
				return STATE_VALID_STRING;
			case STATE_OVERLOADED:
				return STATE_OVERLOADED_STRING;
			case STATE_DEMO:
			default:
				return STATE_DEMO_STRING;
		}
	}

	/**
	 * Computes the initial state from the type and seat counts of the license.
	 */
	private final int initState(License license) {
		// Expired licenses and unknown types stay OVERLOADED.
		int sessionState = STATE_OVERLOADED;   //default value
		if (!license.expired()) {
			switch (license.getType()) {
				case 0:
					if (license.getTotalSeats() < license.getNumberOfSeats()) {
						sessionState = STATE_DEMO;
					} /* else already OVERLOADED */
					break;
				case 1:
					if (license.getTotalSeats() < license.getNumberOfSeats()) {
						sessionState = STATE_VALID;
					} /* else already OVERLOADED */
					break;
				case 2:
				case 5:
					if (license.getTotalSeats() < license.getNumberOfSeats()) {
						sessionState = STATE_VALID;
					} /* else already OVERLOADED */
					break;
				case 3:
					sessionState = STATE_VALID;
					break;
				case 4:
					// Type 4 uses <=, so it allows one session more than the strict < used by
					// types 0, 1, 2 and 5.
					if (license.getTotalSeats() <= license.getNumberOfSeats()) {
						sessionState = STATE_VALID;
					} /* else already OVERLOADED */
					break;
			}
		}
		return sessionState;
	}
	
	public final SessionInfo getSessionInfo(int id) {
		SessionInfo info = new SessionInfo(id, getSessionID(), getUserName(), getClientHostName(), getDocumentCount(), 
				getLogTime(), (getConcurentLicenseTimeout()/(60*1000)), getLicense());
		for (int i = 0; i < m_documents.size(); i++) {
			info.addDocument((DocID)m_documents.elementAt(i), "");
		}
		return info;
	}
	
	public final String getClientHostName() {
		String ret = "???";
		UserProfile prof = getProfile();
		WIN_INIENTRY entry = new WIN_INIENTRY("HOST", "ADDRESS", "");
		WIN_INIENTRY[] entries = prof.getEntries(new WIN_INIENTRY[] {entry});
		if (entries != null && entries.length > 0 && entries[0] != null &&
			entries[0].getValue() != null && entries[0].getValue().length() > 0) {
			ret = entries[0].getValue();
		}
		return ret;
	}

	/**
	 * Time out is applicable only to concurrent licenses.
	 * @return license timeout in milliseconds or 0 if not applicable 
	 */
	private long getConcurentLicenseTimeout() {
		License license = getLicense();
		if (license != null && ((license.getType() == 2) ||
			(license.getType() == 5)) && getState() != STATE_OVERLOADED) {
			// no timeout for overloaded sessions
			return license.getTimeOut();
		}
		else {
			return 0L;
		}
	}
	
	public String generateTempProfile(JVueSettings settings) {
		File file = null;
		long currentTime = System.currentTimeMillis();
		// Counts up from the current time until a free name is found, so two calls in the same
		// millisecond still get different files.
		do {
			StringBuffer buf = new StringBuffer();
			buf.append(Long.toString(currentTime));
			buf.append(SPECIFIC_PROFILE_SEPARATOR).append(replaceSpecialChars(m_username));
			buf.append(TEMP_PROFILE_EXT);
			file = new File(settings.getUserDir(), buf.toString());
			currentTime++;
		} while (file.exists());
		try {
			file.createNewFile();
			m_profile.write(file);
		}
		catch (IOException ex) {
			getLogger().error("Failed to generate temp profile", ex);
		}
		return file.getPath();
	}
	
    public void addMetaDocument(Document doc) {
		synchronized (m_metaDocs) {
			m_metaDocs.add(doc);
		}
    }
    
    public Document getNextMetaDocument() {
    	synchronized (m_metaDocs) {
			// Documents leave in FIFO order, and null means the queue is empty.
			return !m_metaDocs.isEmpty() ? (Document)m_metaDocs.remove(0) : null;
    	}
    }

    public boolean hasMetaDocuments() {
		synchronized (m_metaDocs) {
			return !m_metaDocs.isEmpty();
		}
    }

	/**
	 * Makes an attempt to lock the specified file, waiting at most 5 seconds for a current lock to be released.
	 *
	 * @param filePath  path to the file being locked. The path must be the same all the times to provide exclusiveness
	 */
	private static void lockFile(final String filePath) {
		synchronized (m_lockMap) {
			Boolean status = (Boolean) m_lockMap.get(filePath);
			// Waits for at most 5 seconds in total, rechecking the path after each wake-up, then
			// takes the lock anyway, so exclusion is not guaranteed after a timeout.
			long deadline = System.currentTimeMillis() + 5000L;
			while (status != null && status) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				try {
					m_lockMap.wait(left);
				}
				catch (InterruptedException ex) {
					// nothing to do, the same thread was interrupted
				}
				status = (Boolean) m_lockMap.get(filePath);
			}
			m_lockMap.put(filePath, Boolean.TRUE);
		}
	}

	private static void unlockFile(final String filePath) {
		synchronized (m_lockMap) {
			m_lockMap.remove(filePath);
			// notifyAll wakes every waiter; each one rechecks its own path before taking the lock.
			m_lockMap.notifyAll();
		}
	}
	
	/**
	 * Replaces all special characters in the specified string.
	 *
	 * @param str       - The source string.
	 * @return a string with replaced special characters
	 */
	private String replaceSpecialChars(String str) {
		// Replaces / : * ? " | and backslash with '_', so "a/b:c" becomes "a_b_c"; < and > are not
		// replaced.
		return str.replaceAll("[/:*?\"|]", "_").replace('\\', '_');
	}

    /**
     * Session-level hashmap for keeping track of cached info specific to the data source
     */
    public Map getCachedData() {
        return m_cachedData;
    }
}
