package com.melsanor.core;

import java.util.Hashtable;

/**
 * This class maintains a table of which methods will return a compressed result.
 */
public class RemoteMethodTable implements RemoteMethodConstants
{
	/**
	 * The static table of methods whose results are always compressed.
	 */
	private static final Hashtable resultNeedsCompressionTable = new Hashtable(3);

	/**
	 * The table is filled once when the class loads and is never changed afterwards, so the static
	 * lookup cannot be extended at runtime; use an instance and addMethod for per-session entries.
	 */
	static
	{
		// RM_SessionGetUI is one of only three names the static table marks as compressed, so a
		// change to this string also changes how its result is decoded.
		resultNeedsCompressionTable.put(RM_SessionGetUI, Boolean.TRUE);
		// RM_FileGetStrings is listed in RemoteMethodTable as always returning a compressed
		// result; both ends must agree on that.
		resultNeedsCompressionTable.put(RM_FileGetStrings, Boolean.TRUE);
		// RM_FileGetDrawingInfo is the third name in the static compressed-result table.
		resultNeedsCompressionTable.put(RM_FileGetDrawingInfo, Boolean.TRUE);
	}

	/**
	 * This method allows a static check of whether a given method will return a compressed
	 * response.
	 *
	 * @param method The method signature such as "fileGetStrings".
	 * @return <code>true</code> if this method returns compressed contents, <code>false</code> otherwise.
	 */
	public static final boolean resultNeedsCompression(String method)
	{
		// A null key makes Hashtable throw NullPointerException, so callers must not pass a null
		// method name; an unknown name returns false.
		Boolean result = ((Boolean)resultNeedsCompressionTable.get(method));
		if(result != null)
		{
			return(result.booleanValue());
		}
		return(false);
	}

	/**
	 * Per-instance table of methods added with <code>addMethod</code>; created lazily.
	 */
	private Hashtable session_table = null;

	/**
	 * Default constructor
	 */
	public RemoteMethodTable()
	{
	}

	/**
	 * Similar to the static method, this instance method allows for method-by-method
	 * indexing against the methods added to this table.
	 *
	 * @param method Method signature such as "fileGetStrings".
	 * @return <code>true</code> if this method returns compressed contents, <code>false</code> otherwise.
	 */
	public boolean isCompressed(String method)
	{
		// The per-session table is created only by addMethod, so until the first add every lookup
		// is false; the static table is never consulted here.
		if(session_table == null)
		{
			return(false);
		}
		// As in the static lookup, a null name makes Hashtable throw NullPointerException when the
		// table exists.
		Boolean needCompression = (Boolean)session_table.get(method);
		if(needCompression != null)
		{
			return(needCompression.booleanValue());
		}
		return(false);
	}

	/**
	 * This adds a method to the lookup table for later retrieval.
	 *
	 * @param method The signature of the method.
	 * @exception IllegalArgumentException If the method value is <code>null</code>.
	 */
	public void addMethod(String method)
	{
		// Checked up front because Hashtable rejects null keys and would otherwise throw a less
		// clear NullPointerException.
		if(method == null)
		{
			String err = "'null' method name is not permitted";
			throw(new IllegalArgumentException(err));
		}
		if(session_table == null)
		{
			session_table = new Hashtable();
		}

		// Adding the same name twice just overwrites the entry, so duplicates are harmless.
		session_table.put(method, Boolean.TRUE);
	}

	/**
	 * Removes a method from the current session table.
	 *
	 * @param method The method signature to remove.
	 */
	public void removeMethod(String method)
	{
		if(session_table == null)
		{
			return;
		}
		// A null name makes Hashtable throw NullPointerException once the table exists; removing a
		// name that is absent does nothing.
		session_table.remove(method);
		return;
	}
}
