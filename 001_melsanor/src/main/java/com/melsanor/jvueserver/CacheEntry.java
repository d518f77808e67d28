package com.melsanor.jvueserver;

/**
 * This class stores remote-local pairs. 
 */
class CacheEntry implements java.io.Serializable
{
	/** Remote pathname		*/
	private String m_remote = null;

	/** Local pathname		*/
	private String m_local  = null;

	/** Timestamp of the remote file at storage time*/
	private long m_date     = 0l;
		
	/** Size of the original remote file*/
	private int m_size      = -1;
      
	/** 
	 * Creates a new instance of CacheEntry given a remote reference and a 
	 * local pathname.
	 * @param theRemote	Remote pathname
	 * @param theLocal	Local pathname
	 * @param theDate	timestamp of remote file
	 * @param theSize	size of original remote file
	 */
	public CacheEntry(String theRemote, String theLocal, 
						  long theDate, 
						  int theSize)
	{
		// Both paths are stored as given; equals(CacheEntry) later dereferences m_remote and
		// m_local, so they should not be null.
		m_remote = theRemote;
		m_local  = theLocal;
		m_date   = theDate;
		m_size   = theSize;
	}

	/** 
	 * Creates a new instance of CacheEntry given another CacheEntry.
	 * @param theEntry	entry to copy
	 */
	public CacheEntry(CacheEntry theEntry)
	{
		// Field-by-field copy of the other entry's values. The strings themselves are shared.
		m_remote = theEntry.getRemote();
		m_local  = theEntry.getLocal();
		m_date   = theEntry.getDate();		
		m_size   = theEntry.getSize();		
	}

	/**
	 * Retrieves remote path 
	 * @return remote path <code>String</code>.
	 */
	public String getRemote()
	{
		return m_remote;		
	}

	/**
	 * Retrieves local path 
	 * @return local path <code>String</code>.
	 */
	public String getLocal ()
	{
		return m_local;
	}

	/**
	 * Sets the local path to the given value if it is not null
	 * @param theLocal local path <code>String</code>.
	 */
	public void setLocal (String theLocal)
	{
		// A null argument is ignored, so an existing local path cannot be cleared through this
		// setter.
		if (theLocal != null)
		{
			m_local = theLocal;
		}
	}

	/**
	 * Retrieves date stamp
	 * @return date <code>long</code>.
	 */
	public long getDate()
	{
		return m_date;
	}

	/**
	 * Sets the <code>long</code> of the date stamp to the given parameter 
	 */
	public void setDate (long theDate)
	{
		m_date = theDate;
	}

	/**
	 * Retrieves size 
	 * @return size or <code>int</code>.
	 */
	public int getSize()
	{
		return m_size;
	}

	/**
	 * Sets the <code>int</code> of the size entry to the given parameter 
	 */
	public void setSize (int theSize)
	{
		m_size = theSize;
	}
		
	/**
	 * Checks if entries are the same
	 * @param theEntry Entry to check against
	 * @return true if equivalent, false otherwise.
	 */
  
	public boolean equals (CacheEntry theEntry)
	{
		// Throws NullPointerException if this entry's remote or local path is null, or if theEntry
		// is null.
		if ( (m_remote.equals(theEntry.getRemote())) &&
			 (m_local.equals (theEntry.getLocal()))  &&
			 (m_date  == theEntry.getDate())  && 
			 (m_size  == theEntry.getSize()))
		{
			return true;
		}
		return false;
	}

	/**
	 * Checks if entries are the same
	 * @param theName Name to check against
	 * @return true if equivalent, false otherwise.
	 */

	public boolean equals (String theName)
	{
		// Matching on a name compares only the remote path; date, size and local path are ignored.
		if (  (m_remote != null) &&
			  (theName  != null) &&
			  (m_remote.equals (theName))  )
		{
			return true;
		}
		return false;

	}

	/**
	 * Checks if entries are the same
	 * @param theNameOrCacheEntry remote name or entry to check against
	 * @return true if equivalent, false otherwise.
	 */
	public boolean equals(Object theNameOrCacheEntry)
	{		
		// This lets a String remote name match an entry in collection lookups. The relation is not
		// symmetric, and hashCode is not overridden to match, so hashed collections will not find
		// entries this way.
		if (theNameOrCacheEntry instanceof String)
		{
			return this.equals((String) theNameOrCacheEntry);
		}
		else if (theNameOrCacheEntry instanceof CacheEntry)
		{
			return this.equals((CacheEntry)theNameOrCacheEntry);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Prints out contents of remote-local pair
	 * @return description of pair <code>String</code>
	 */
	public String toString()
	{
		return "["+m_remote+", "+m_date+", "+m_size+" -> "+m_local+"]";
	}
}
