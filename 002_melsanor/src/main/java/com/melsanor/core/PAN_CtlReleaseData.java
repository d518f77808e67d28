/*
 * Stores a simplify type, a cleanup-types value and an array of entity IDs given to the
 * constructor, and hands each back unchanged through a getter.
 */
package com.melsanor.core;

import java.io.Serializable;

public class PAN_CtlReleaseData  implements Serializable
{
    static final long serialVersionUID = -3968708533706183703L;
    public static final int PAN_CTLSHAREIDENTICALPARTS = 1;
	public static final int PAN_CTLRELEASEDATA = 2;
	
	/**
	 * These four values are distinct powers of two, so they can be combined into one int with
	 * bitwise OR.
	 */
	public static final int PAN_CTL_INTERFERENCECHECKDATA = 1;
	public static final int PAN_CTL_GEOMETRYDATA = 2;
	public static final int PAN_CTL_GRAPHICALDATA = 4;
	public static final int PAN_CTL_NATIVEDATA = 8;
	
	private int m_simplifyType;
	private int m_cleanupTypes;
	private int[] m_entIDs;

	public PAN_CtlReleaseData(int simplifyType, int cleanupTypes, int[] entIDs)
	{
		m_simplifyType = simplifyType;
		m_cleanupTypes = cleanupTypes;
		// The array is kept by reference, so later changes the caller makes to it show through
		// getEntityIDs.
		m_entIDs = entIDs;
	}
	
	public int getSimplifyType()
	{
		return m_simplifyType;
	}
	
	public int getCleanupTypes()
	{
		return m_cleanupTypes;
	}
	
	public int[] getEntityIDs()
	{
		return m_entIDs;
	}
}
