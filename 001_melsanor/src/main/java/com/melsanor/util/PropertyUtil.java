package com.melsanor.util;

import com.melsanor.core.Property;

import java.util.Hashtable;

/**
 * Helpers for reading DMS properties.
 */
public class PropertyUtil
{
	/**
	 * Parses a CSI_Versions property into a table from version label to version document id;
	 * the work is done by VersionTable.buildVersionTable.
	 *
	 * @param versions the CSI_Versions property
	 * @return the table, or null if the property is null or has no children
	 * @throws Exception if a child cannot be read
	 */
	public static Hashtable parseCSI_VersionsProperty(Property versions) throws Exception
	{
		// All the parsing rules, including the null result, are those of
		// VersionTable.buildVersionTable.
		return VersionTable.buildVersionTable(versions);
	}
}
