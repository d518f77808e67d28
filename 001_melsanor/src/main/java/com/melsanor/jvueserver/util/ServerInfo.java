package com.melsanor.jvueserver.util;

import com.melsanor.core.SessionID;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Contains information about the server.
 */
public class ServerInfo implements Serializable
{

	public ServerInfo(String address, int rmiPort,
			int socketPort, int poolSize, boolean metafileCaching,
			int maxLoad, License baseLicense, String[] licenses, String buildInfo,
			int numProcessors)
	{
		m_address		= address;
		m_rmiPort		= rmiPort;
		m_socketPort	= socketPort;
		m_poolSize		= poolSize;
		m_metafileCaching= metafileCaching;
		m_maxLoad		= maxLoad;
		m_baseLicense	= baseLicense;
		m_licenses		= licenses;
        m_buildInfo		= buildInfo;
        m_numProcessors = numProcessors;
		// Every new instance starts valid; only setValid(false) marks the server as shut down.
		m_valid			= true;
		// Sessions are keyed by their SessionID, so a later put with the same ID replaces the
		// earlier entry.
		m_sessions		= new HashMap();
	}


	/**
	 * Adds the specified session to the server info session map.
	 */
	public void putSession(SessionInfo info)
	{
		// A null info is ignored; a session with the same ID as an existing one replaces it.
		if (info != null)
			m_sessions.put(info.getSessionID(), info);
	}


     /**
     * Updates the specified session to the server info session map.
     */
    public void updateSession(SessionInfo info)
    {
        // Only replaces an entry whose ID is already mapped; an unknown session is ignored rather
        // than added.
        if ((info != null) && (m_sessions.get(info.getSessionID()) != null))
            m_sessions.put(info.getSessionID(), info);
    }

    
    /**
	 * Removes the specified session from the server info session map.
	 */
	public void removeSession(SessionID info)
	{
		// Removing an ID that is not present leaves the map unchanged.
		m_sessions.remove(info);
	}


	/**
	 * Returns session information about the specified session if it exists;
	 * otherwise returns null.
	 * @param id
	 *	session id to return information for
	 */
	public SessionInfo getSession(SessionID id)
	{
		// Returns null both when the ID is unknown and when no session was stored for it.
		return ((SessionInfo)m_sessions.get(id));
	}


	/**
	 * Returns the number of session that are associated with the "server".
	 */
	public int getNumSessions()
	{
		return m_sessions.size();
	}


	/**
	 * Returns an iterator of the session data structures associated with
	 * this server.
	 */
	public Iterator getSessions()
	{
		// The iterator walks the live map values, so putting or removing sessions while iterating
		// it can fail.
		return m_sessions.values().iterator();
	}


	/**
	 * Returns the host address of the server.
	 */
	public String getAddress()
	{
		return m_address;
	}


	/**
	 * Returns the socket address(ip:port) of the server.
	 */
	public String getSocketAddress()
	{
		// With address "host" and socket port 8080 this gives "host:8080"; a null address gives
		// null rather than "null:8080".
		return (m_address != null) ? m_address + ":" + m_socketPort : null;
	}


	/**
	 * Returns the RMI port the server's process is running.
	 */
	public int getRMIPort()
	{
		return m_rmiPort;
	}
	

	/**
	 * Returns the Socket port the server's process is running.
	 */
	public int getSocketPort()
	{
		return m_socketPort;
	}


	/**
	 * Returns the size of the thread pool for the server.
	 */
	public int getPoolSize()
	{
		return m_poolSize;
	}

	

	/**
	 * Returns true if the metafile caching is enabled or false otherwise.
	 */
	public boolean isMetafileCachingEnabled()
	{
		return m_metafileCaching;
	}

	
	/**
	 * Returns the maximum amount of load the server is allotted to handle.  The
	 * load number is an arbitrary value used to allow servers of different capacities
	 * to coexist.  For example, assigned one server a maxLoad of 3 and another
	 * of 5.
	 */
	public int getMaxLoad()
	{
		return m_maxLoad;
	}


	/**
	 * Returns the base license on the server.
	 */
	public License getBaseLicense()
	{
		return m_baseLicense;
	}


	/**
	 * Sets the base license for the server.
	 */
	public void setBaseLicense(License license)
	{
		m_baseLicense = license;
	}


	/**
	 * Returns an array of the current licensing strings for the server.
	 */
	public String[] getLicenses()
	{
		// Returns the array held by this object, so changes to its elements are seen here too.
		return m_licenses;
	}

	
    /**
     * Returns the build that the server is.
     */
    public String getBuildInfo()
    {
        return m_buildInfo;
    }

    
    /**
     * Returns the number of processors on the server machine.
     */
    public int getNumProcessors()
    {
        return m_numProcessors;
    }


	/**
	 * Returns true if the server information is valid.  The server will initially
	 * consider a server, when it receives notice of the server's start-up, as being
	 * valid.  When a server is shutdown the server may send out a notice that
	 * the server is being shutdown.  Having received this notice the server will
	 * consider the server invalid and remove it from the list of usable servers.
	 * It may reply to clients that want to use said server with an error
	 * message about the server no longer existing.  The idea is to allow clients
	 * that are connecting to the server to tell the users it can no longer be
	 * used instead of just "hanging ups" without get so much as an error code
	 * or descriptive message.
	 *
	 * @return	True if the server information is valid or false otherwise.
	 */
	public boolean isValid()
	{
		return m_valid;
	}


	/**
	 * Sets the server information valid flag.
	 */
	public void setValid(boolean isValid)
	{
		m_valid = isValid;
	}


	/// private instance variables
	private String		m_address;
	private int			m_rmiPort;
	private int			m_socketPort;
	private int			m_poolSize;
	private boolean  m_metafileCaching;
	private int		m_maxLoad;
	private License	m_baseLicense;
	private String[]	m_licenses;    
    private String  m_buildInfo;
    private int     m_numProcessors;
	private boolean	m_valid;
	/**
	 * The map is created once in the constructor and never replaced, so it is never null.
	 */
	private final Map	m_sessions;
}
