package com.melsanor.core;

import java.io.Serializable;

/**
 * SessionID.java
 * <P>Session identifier, optionally associated with a CollaborationSessionID.</P>
 */
public class SessionID implements Serializable
{

    static final long serialVersionUID = 7380234488290227880L;

	/** constant null SessionID */
	public static final SessionID NULLID = new SessionID(0);

	/**
	 * 0 marks the null session; see isNullSessionID and NULLID.
	 */
	private long m_session = 0;
	/** the associated collaboration session ID */
	private CollaborationSessionID m_clbSessionID = null;

	/**
	 * Constructs a default SessionID.
	 */
	public SessionID()
	{
		m_session = 0;
	}

	/**
	 * Constructs a SessionID with the specified session id.
	 */
	public SessionID(long id)
	{
		setSessionID(id);
	}

	/**
	 * Returns the session ID.
	 */
	public long getSessionID()
	{
		return m_session;
	}
	/**
	 * Returns the ID. Alias for getSessionID.
	 */
	public long getID()
	{
		return m_session;
	}

	/**
	 * Sets the session ID.
	 */
	public void setSessionID(long session)
	{
		m_session = session;
	}

	/**
	 * Sets the CollaborationSessionID
	 */
	public void setClbSessionID(CollaborationSessionID clbSessionID)
	{
		m_clbSessionID = clbSessionID;
	}

	/**
	 * Gets the CollaborationSessionID
	 */
	public CollaborationSessionID getClbSessionID()
	{
		return m_clbSessionID;
	}

	/**
	 * Returns the DMS session ID of the CollaborationSessionID, or null if none is set.
	 */
	public String getDMSClbSessionID() 
	{
		// Returns null when no collaboration session is attached.
		return (m_clbSessionID==null?null:m_clbSessionID.getDMSSessionID());
	}

	/**
	 * Determines if this session ID is a Null Session ID
	 */
	public boolean isNullSessionID() {return m_session == 0;}

	/**
	 * Determines if this is equal to the specified session id.
	 */
	public boolean equals(SessionID id) {
	    // Equality looks only at the numeric ID; the collaboration session is ignored.
	    return (id != null && getSessionID() == id.getSessionID());
	}


	/**
	 * Compares with any object; only SessionID instances can be equal.
	 */
	@Override
	public boolean equals(Object o) 
	{
		// This cast sends the call to the SessionID overload, which checks for null and compares
		// IDs.
		if(o instanceof SessionID)
			return equals((SessionID) o);
		else
			return false;
	}

	/**
	 * Returns the string representation of this session ID.
	 */
	@Override
	public String toString()
	{
		return  ("SessionID: " + getSessionID());
	}

	@Override
	public int hashCode() {
	    // Matches equals, because both use only the session ID.
	    return new Long(getSessionID()).hashCode();
	}
	
}
