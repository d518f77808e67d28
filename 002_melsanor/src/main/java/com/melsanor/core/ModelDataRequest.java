package com.melsanor.core;

import java.io.Serializable;

/**
 * This structure contains request parameters which are necessary for
 * NodeInstance.retrieveModel().

 */
public class ModelDataRequest implements Serializable {
	static final long serialVersionUID = 1847362895039472947L;

	/**
	 * Request types are single-bit flags so several can be combined in one byte; each new type
	 * needs an unused bit for addRequestType and describeRequestType to work.
	 */
	public final static byte MESH_DATA = 0x01;
	public final static byte MESH_TOPOLOGY = 0x02;
	public final static byte MESH_MEASUREMENT = 0x04;
	public final static byte PMI_DATA = 0x08;

	/**
	 * Both constructors without explicit levels pass -1 for start and end.
	 */
	static final int DEFAULT_START_RES_LEVEL = -1;
	static final int DEFAULT_END_RES_LEVEL = -1;

	/**
	 * Holds an OR of the flag constants, not a single choice, once addRequestType has been called.
	 */
	private byte m_requestType; // Type of requests MESH_DATA, etc
	private int m_groupID; // Node to retrieve data from
	private boolean m_isCompound = false;
	/**
	 * Stays 0 unless the three-argument constructor or setNumPolygons sets it.
	 */
	private int m_numPolygons; // Number of polygons requested
	private int m_startResLevel; // Starting resolution level
	private int m_endResLevel; // Ending resolution level

	private int m_resolutionDelta = 0; // 0 = resource mgr to decide quality
									   // 		  using polygon requestContents.
		                               // -1 = use start resolution
	                                   //  None zero and positive resolution delta
	                                   //  value will be used to decide the number 
	                                   //  of polygons needed.
	                                   //  Note: This flag will be ignored if the number
	                                   //  polygons specified is greater then 0.
	                                   // For less then zero request the highest resolution
	                                   // model will be retrieved.  
										
	/**
	 * Construct a ModelDataRequest for the given parameters.
	 * 
	 * @param requestType
	 *            the type of data to be retrieved (see request...)
	 * @param groupID
	 *            the node to data from
	 * @param requestContents
	 *            the number of polygons requested
	 */
	public ModelDataRequest(byte requestType, int groupID, int requestContents) {
		// Delegates first so the request type, group and default resolution levels are set before
		// the polygon count.
		this(requestType, groupID);
		m_numPolygons = requestContents;
	}

	/**
	 * Construct a ModelDataRequest for the given parameters.
	 * 
	 * @param requestType
	 *            the type of data to be retrieved (see request...)
	 * @param groupID
	 *            the node to data from
	 */
	public ModelDataRequest(byte requestType, int groupID) {
		this(requestType,
				groupID,
				DEFAULT_START_RES_LEVEL,
				DEFAULT_END_RES_LEVEL);
		
	}

	/**
	 * Construct a ModelDataRequest for the given parameters.
	 * 
	 * @param requestType
	 *            the type of data to be retrieved (see request...)
	 * @param groupID
	 *            the node to data from
	 * @param startResLevel
	 *            start resolution level to retrieve from (-1 = start level)
	 * @param endResLevel
	 *            end resolution level to retrieve from (-3 = coarse, -2 = medium, -1 = fine, 0 = finest)
	 */
	public ModelDataRequest(
		byte requestType,
		int groupID,
		int startResLevel,
		int endResLevel) {

		m_requestType = requestType;
		m_groupID = groupID;
		m_startResLevel = startResLevel;
		m_endResLevel = endResLevel;

	}

	/**
	 * Returns the type of data requested.
	 */
	public byte getType() {
		return m_requestType;
	}

	public void setCompound(boolean isCompound) {
		m_isCompound = isCompound;
	}

	public boolean isCompound() {
		return m_isCompound;
	}

	/**
	 * Sets the type of data requested.
	 */
	public void setType(byte requestType) {
		m_requestType = requestType;
	}

	/**
	 * Allow multiple requests for different data groups of the same object.
	 */
	public void addRequestType(byte requestType) {
		// ORs the new flag into the existing ones instead of replacing them; for example MESH_DATA
		// (0x01) plus PMI_DATA (0x08) gives 0x09. The cast back to byte is needed because the OR
		// widens to int.
		m_requestType = (byte) (m_requestType | requestType);
	}

	/**
	 * Returns the ID of the node to retrieve data from.
	 */
	public int getGroupID() {
		return m_groupID;
	}

	/**
	 * Returns requested number of polygons.
	 */
	public int getNumPolygons() {
		return m_numPolygons;
	}

	/**
	 * Sets requested number of polygons.
	 */
	public void setNumPolygons(int numPolygons) {
		m_numPolygons = numPolygons;
	}

	/**
	 * Returns the start resolution level to read from
	 */
	public int getStartResolutionLevel() {
		return m_startResLevel;
	}

	/**
	 * Sets the start resolution level to read from
	 */
	public void setStartResolutionLevel(int startResLevel) {
		m_startResLevel = startResLevel;
	}

	/**
	 * Returns the end resolution level to read to
	 */
	public int getEndResolutionLevel() {
		return m_endResLevel;
	}

	/**
	 * Sets the end resolution level to read to
	 */
	public void setEndResolutionLevel(int endResLevel) {
		m_endResLevel = endResLevel;
	}

	public int getResolutionDelta() {
		return m_resolutionDelta;
	}

	public void setResolutionDelta(int resDelta) {
		m_resolutionDelta = resDelta;
	}

	/**
	 * Builds a space-separated list of the flags set in the request type, for toString. With no
	 * known flag set it returns "UNKNOWN".
	 */
	private String describeRequestType() {
		String reqTypeStr = new String();

		if ((m_requestType & MESH_DATA) != 0) {
			reqTypeStr = reqTypeStr + "MESH_DATA ";
		}

		if ((m_requestType & MESH_TOPOLOGY) != 0) {
			reqTypeStr = reqTypeStr + "MESH_TOPOLOGY ";
		}

		if ((m_requestType & MESH_MEASUREMENT) != 0) {
			reqTypeStr = reqTypeStr + "MESH_MEASUREMENT ";
		}

		if ((m_requestType & PMI_DATA) != 0) {
			// No trailing space here since this is the last flag tested; earlier names keep a
			// trailing space even when they end the string.
			reqTypeStr = reqTypeStr + "PMI_DATA";
		}

		if (reqTypeStr.length() == 0) {
			reqTypeStr = "UNKNOWN";
		}

		return reqTypeStr;

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Leaves out the compound flag and the resolution delta.
		return "ModelDataRequest "
			+ describeRequestType()
			+ " groupID="
			+ m_groupID
			+ " nb="
			+ m_numPolygons
			+ " start="
			+ m_startResLevel
			+ " end="
			+ m_endResLevel;
	}
}
