/*
 * Holds one client session: identity fields fixed at construction, plus a mutable process index,
 * license, timeout in minutes, server host name and a table of document names keyed by DocID.
 * Setting a license recomputes the timeout from it, and isSessionExpired compares the time since
 * login with that timeout. Equality uses both process index and session id, while hashing uses
 * only the session id.
 */
package com.melsanor.jvueserver.util;

import com.melsanor.core.DocID;
import com.melsanor.core.SessionID;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Contains simple session information.
 */

public class SessionInfo implements Serializable
{

	public SessionInfo(int processIndex, SessionID sessionID, String userName,
		String clientHostName, int documentCount, long loginTime, long timeOut,
		License license)
	{
		m_processIndex	= processIndex;
		m_id			= sessionID;
		m_userName		= userName;
		m_clientHostName= clientHostName;
		m_documentCount	= documentCount;
		m_loginTime		= loginTime;
		m_timeOut		= timeOut;
		m_license		= license;
		m_documents		= new Hashtable();
	}


	public final int getProcessIndex()
	{
		return m_processIndex;
	}


	public final void setProcessIndex(int idx)
	{
		m_processIndex = idx;
	}


	/**
	 * Returns the session id.
	 */
	public final SessionID getSessionID()
	{
		return m_id;
	}


	/**
	 * Returns the user name.
	 */
	public final String getUserName()
	{
		return m_userName;
	}


	/**
	 * Returns the client host name.
	 */
	public final String getClientHostName()
	{
		return m_clientHostName;
	}


	public final String getSessionParam()
	{
		// Joins user and host as "user@host"; a null part appears as the text "null".
		return getUserName() + "@" + getClientHostName();
	}


	/**
	 * Returns the document count.
	 */
	public final int getDocumentCount()
	{
		return m_documentCount;
	}


	/**
	 * Returns the login time.
	 */
	public final long getLoginTime()
	{
		return m_loginTime;
	}


	/**
	 * Returns the time out.
	 */
	public final long getTimeOutMins()
	{
		return m_timeOut;
	}

	public final long getTimeOutMillis()
	{
		// Converts the stored minutes to milliseconds, e.g. 30 becomes 30 * 60 * 1000 = 1,800,000.
		return m_timeOut * 60 * 1000;
	}


	/**
	 * Returns the license.
	 */
	public final License getLicense()
	{
		return m_license;
	}


	public void setLicense(License license)
	{
		m_license = license;
		// set the timeout
		long timeout = getConcurentLicenseTimeout(license);
		// The license timeout is read as milliseconds and integer-divided into minutes, so
		// 1,800,000 gives 30 and 90,000 gives 1.
		setTimeOutMins(timeout / (60 * 1000));
	}


	/**
	 * Updates the timeout.
	 */
	public final void setTimeOutMins(long timeOut)
	{
		m_timeOut = timeOut;
	}


	public void addDocument(DocID id, String name)
	{
		m_documents.put(id, name);
	}


	public Hashtable getDocuments()
	{
		return m_documents;
	}


	public void setServerHostName(String host)
	{
		m_serverHostName = host;
	}


	public String getServerHostName()
	{
		return m_serverHostName;
	}


	public int hashCode()
	{
		// Hashes only the session id, which stays consistent with equals because equal instances
		// always share an id.
		return getSessionID().hashCode();
	}


	public boolean equals(SessionInfo other)
	{
		return (other != null)
			&& (getProcessIndex() == (other.getProcessIndex()))
			&& (getSessionID().equals(other.getSessionID()));
	}


	public boolean equals(Object o)
	{
		return (o instanceof SessionInfo) ? equals((SessionInfo)o) : false;
	}


	public boolean isSessionExpired()
	{
	    // a zero timeout means the session is always treated as expired
	    if (getTimeOutMillis() == 0)
	        return true;
	    
		// Elapsed milliseconds since login; the session expires only once this strictly exceeds
		// the timeout, e.g. with 30 minutes it is still live at exactly 1,800,000 ms.
		long deadline = (System.currentTimeMillis() - getLoginTime());
		return (deadline > getTimeOutMillis());
	}


	/**
	 * Returns the concurrent license timeout if one is in use.
	 */
	private long getConcurentLicenseTimeout(License license)
	{
		long timeout = 0;
		// Only license types 2 and 5 supply a timeout; a null license or any other type keeps 0.
		if ((license != null) && ((license.getType() == 2) ||
			(license.getType() == 5)))
		{
			timeout = license.getTimeOut();
		}
		return timeout;
	}


	/// private instance variables
	private int			m_processIndex;
	private final SessionID	m_id;
	private final String	m_userName;
	private final String	m_clientHostName;
	/**
	 * Set once in the constructor and not changed by addDocument, so it can differ from the size
	 * of m_documents.
	 */
	private final int		m_documentCount;
	private final long		m_loginTime;
	private long			m_timeOut;
	private License			m_license;
	private final Hashtable	m_documents;
	private String			m_serverHostName;
}
