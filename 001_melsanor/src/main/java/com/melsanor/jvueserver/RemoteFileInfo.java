package com.melsanor.jvueserver;

/**
 * Size and modification date of a remote document, as reported by its
 * source (HTTP headers, DMS properties or the cache). Together they form
 * the cache validity key: a cached copy is used only while both match.
 */
public class RemoteFileInfo implements java.io.Serializable
{
	/** Size of the remote file in bytes, -1 when unknown */
	private int m_size;

	/** Last modification time of the remote file, 0 when unknown */
	private long m_date;

	/**
	 * Creates a new RemoteFileInfo.
	 * @param theSize	size of the remote file (-1 = unknown)
	 * @param theDate	timestamp of the remote file (0 = unknown)
	 */
	public RemoteFileInfo(int theSize, long theDate)
	{
		// The size is an int, so it holds at most 2147483647 bytes. For example, a 2048-byte file
		// with an unknown date is new RemoteFileInfo(2048, 0).
		m_size = theSize;
		m_date = theDate;
	}

	/**
	 * Retrieves the size of the remote file.
	 * @return size in bytes, -1 when unknown
	 */
	public int getSize()
	{
		return m_size;
	}

	/**
	 * Retrieves the timestamp of the remote file.
	 * @return last modification time in milliseconds, 0 when unknown
	 */
	public long getDate()
	{
		return m_date;
	}
}
