/*
 * Adds 3D conversion options to the shared ConvertOptions fields: an int array of selected
 * entities, base file units and an int of flags. Each setter stores its value as given, with no
 * checks and no copy of the array.
 */
package com.melsanor.core;

import java.io.Serializable;

public class ConvertOptions3D extends ConvertOptions implements Serializable {

	/// The serial version UID.
	@SuppressWarnings("hiding")
	static final long serialVersionUID = 2133589439187413883L;

	public final static String ENTRY_POS_TRIANGULATION = "POSITIVE_TRIANGULATION";

	public final static String ENTRY_CONVERT_SELECTED = "CONVERT_SELECTED";

	/**
	 * The two flag values sit on separate bits, so setFlags can take both at once as 1 | 2 = 3.
	 */
	public static int CONVERT_FROM_METAFILE = 1;
	public static int POSITIVE_TRIANGULATION = 2;
	private int[] m_selectedEntities;
	private int m_baseFileUnits;
	private int m_flags;

	public void setSelectedEntities(int[] selectedEntities) {
		m_selectedEntities = selectedEntities;
	}

	public int[] getSelectedEntities() {
		return m_selectedEntities;
	}

	public int getFlags() {
		return m_flags;
	}

	public void setFlags(int flags) {
		m_flags = flags;
	}

	public void setBaseFileUnits(int baseFileUnits) {
		m_baseFileUnits = baseFileUnits;
	}

	public int getBaseFileUnits() {
		return m_baseFileUnits;
	}
}

// end of file
