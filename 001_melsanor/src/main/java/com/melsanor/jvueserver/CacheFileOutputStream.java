package com.melsanor.jvueserver;

import com.melsanor.core.ObjectID;

/**
 * This class represents an <code>OutputStream</code> to write to a 
 * local cache file.
 * @see java.io.OutputStream
 */
class CacheFileOutputStream extends java.io.OutputStream
{
	/**
	 * Instance used to call server methods.
	 */
	private Cache m_cache;

	/** 
	 * ID of the server-side representation of this stream
	 */
	private ObjectID m_streamID;

	/**
	 * Default (and only) constructor method for CacheFileOutputStream
	 * @param theCache local cache that this local representation's 
	 * server-side counterpart came from
	 * @param theFilepath local file server file path
	 */
	CacheFileOutputStream(Cache theCache, String theFilepath, long theOptions) 
		throws java.io.IOException 
	{
		m_cache = theCache;
		// Opens the server-side file immediately; a failure here leaves no stream to close.
		m_streamID = m_cache.createOutputStream(theFilepath, theOptions);
	}

	/**
	 * Write a byte to the file.
	 *
	 * @throws IOException - if there is a problem writing to the file.
	 */
	public synchronized void write(int theByte) throws java.io.IOException
	{
		// Writes after close() fail locally instead of sending a released ID to the server.
		if (m_streamID == null)
		{
			throw new java.io.IOException ("Write attempt after stream close");
		}
		// Each single byte is one remote call; wrap in a buffered stream for bulk output.
		m_cache.write(m_streamID, theByte);
	}

	/**
	 * Writes theLength bytes to the file
	 * @param theBuffer the bytes to write out
	 * @param theOffset the offset into theBuffer to write from
	 * @param theLength the maximum number of bytes to write
	 * @throws IOException - if there is a problem writing to the file.
	 */
	public synchronized void write(byte[] theBuffer, int theOffset, int theLength)
		throws java.io.IOException
	{
		if (m_streamID == null)
		{
			throw new java.io.IOException ("Write attempt after stream close");
		}
		m_cache.write(m_streamID, theBuffer, theOffset, theLength);
	}

	/**
	 * Flush the data stream.
	 *
	 * @throws IOException - if there is a problem flushing the file.
	 */
	public synchronized void flush()
		throws java.io.IOException
	{
		// Flushing a closed stream is a silent no-op, matching how close() clears the ID.
		if (m_streamID != null)
		{
			m_cache.flush(m_streamID);
		}
	}
		
	/**
	 * Closing the data stream.
	 *
	 * @throws IOException - if there is a problem closing the file.
	 */
	public synchronized void close()
		throws java.io.IOException
	{
		if (m_streamID != null)
		{
			// The ID is cleared only after a successful remote close, so a failed close can be
			// retried and a second close does nothing.
			m_cache.close(m_streamID);
			// kill off the stream id because it's no longer valid
			m_streamID = null;
		}
	}		
}
