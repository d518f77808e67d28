package com.melsanor.core;

import java.io.Serializable;

/**
 * This structure is returned by Node.retrieveModel() and contains data received
 * from the viewer server requested using ModelDataRequest.
 *
 */
public class ModelDataResponse implements RemoteObjectContainer, Serializable {
	/**
	 * Holds the reply to a model request: the bytes inline, or a local file name for large data,
	 * plus the remote object and its ID.
	 */
	static final long serialVersionUID = 3871430680081988761L;

	// ----------------------------------------------------------------------
	// PRIVATE VARIABLES
	// ----------------------------------------------------------------------
	private int m_numProcessedRequests = 0;
	/**
	 * Stored and returned as the same array reference, so a caller changing the returned array
	 * changes this response.
	 */
	private byte[] m_data = null;
	/**
	 * Stays null unless setLocalDataFile is called; callers should check it as well as
	 * getModelData.
	 */
	private String m_localDataFile = null;
	private Object m_remoteObject = null;
	private ObjectID m_remoteObjectID = null;

	// ----------------------------------------------------------------------
	// PUBLIC METHODS (MODIFIERS)
	// ----------------------------------------------------------------------
	/**
	 * Sets the number of requests processed by the viewer server.
	 */
	public void setNumProcessedRequests(int numProcessedRequests) {
		m_numProcessedRequests = numProcessedRequests;
	}

	// ----------------------------------------------------------------------
	// PUBLIC METHODS (DATA ACCESS)
	// ----------------------------------------------------------------------

	/**
	 * Returns the number of requests that were processed by the viewer server.
	 */
	public int getNumProcessedRequests() {
		return m_numProcessedRequests;
	}

	/**
	 * Sets the model data for specific request.
	 */
	public void setModelData(byte[] data) {
		m_data = data;
	}

	/**
	 * Returns model data for specific request.
	 */
	public byte[] getModelData() {
		return m_data;
	}

	/**
	 * Returns the local data file where the model data is stored. This is only
	 * used for very large data.
	 */
	public String getLocalDataFile() {
		return m_localDataFile;
	}

	/**
	 * Sets the local data file where the model data is stored. This is only
	 * used for very large data.
	 */
	public void setLocalDataFile(String fname) {
		m_localDataFile = fname;
	}

	// ----------------------------------------------------------------------
	// RemoteObjectContainer INTERFACE
	// ----------------------------------------------------------------------

	/**
	 * @see com.melsanor.core.RemoteObjectContainer#getRemoteObject()
	 */
	public Object getRemoteObject() {
		return m_remoteObject;
	}

	/**
	 * @see
	 * com.melsanor.core.RemoteObjectContainer#setRemoteObject(java.lang.Object)
	 */
	public void setRemoteObject(Object object) {
		m_remoteObject = object;
	}

	/**
	 * @see com.melsanor.core.RemoteObjectContainer#getRemoteObjectID()
	 */
	public ObjectID getRemoteObjectID() {
		return m_remoteObjectID;
	}

	/**
	 * @see
	 * com.melsanor.core.RemoteObjectContainer#setRemoteObjectID(com.melsanor.core.
	 * ObjectID)
	 */
	public void setRemoteObjectID(ObjectID object) {
		m_remoteObjectID = object;
	}

}
