package com.melsanor.jvueserver;

import com.melsanor.core.ObjectID;
import com.melsanor.io.VueBaOutputStream;

/**
 * This class is a representation of the <code>ObjectInputStream</code>
 * on the server.
 */
class CacheFileInputStream extends java.io.InputStream
{
	/**
	 * Instance used to call server methods.
	 */
	private Cache m_cache;
	
	/**
	 * Unique identifier representing the server side of the instance.
	 */
	private ObjectID m_streamID;
	
	/**
	 * Default (and only) constructor method for <code>CacheFileInputStream</code>
	 * @param theCache the instance of the local cache representation
	 * @param theFilepath the local file server path for the local cache
	 * @param isExtractedDB used to tell if the file in question is an extracted
	 * (and possibly localized) database file.
	 * @param localizeFlag used to tell if the local cache needs to perform any
	 * conversion magic on files that were extracted from databases (If there is any
	 * to perform
	 */
	CacheFileInputStream(Cache theCache, String theFilepath, 
						 boolean isExtractedDB, boolean localizeFlag)
		throws java.io.IOException
	{
		// The server-side stream is opened immediately; if that throws, no object is created and
		// nothing needs closing.
		m_cache = theCache;
		m_streamID = m_cache.createInputStream(theFilepath, isExtractedDB,
											   localizeFlag);
	}

	/**
	 * Read in <code>theLength</code> bytes.
	 *
	 * @return the read up to <code>theLength</code> bytes. This method
	 * may return 0 or a value less than <code>theLength</code> if the 
	 * amount of bytes read fills the buffer before it reached theLength 
	 * (it uses theLength as a maximum number of bytes to read)
	 *
	 * @throws IOException - if there is a problem reading the file.
	 */
	public synchronized VueBaOutputStream read(int theLength) 
		throws java.io.IOException
	{
		// Once close() clears the ID, every read path ends up here and fails instead of sending a
		// stale handle to the server.
		if (m_streamID == null)
		{
			throw new java.io.IOException ("Read attempt after stream close");
		}
		return m_cache.read(m_streamID, theLength);
	}

	/**
	 * Read in the next byte.
	 *
	 * @return the read in byte  If it is at the end of the 
	 * file it will return -1 
	 *
	 * @throws IOException - if there is a problem reading the file.
	 */
	public int read() throws java.io.IOException
	{
		// One remote round trip per byte; bulk reads should use the array overloads.
		VueBaOutputStream out = this.read(1);
		if (out.size() == 1)
		{
			// The mask maps a signed byte to 0-255, so the value 0xFF is returned as 255 rather
			// than being confused with -1 for end of file.
			return out.getBuffer()[0] & 0xFF;
		}
		return -1;
	}

	/**
	 * Read from this file, up to buffer.length bytes and put it in the buffer.
	 * Returns the number of bytes read.
	 * @see java.io.InputStream#read(byte[])
	 */
	public int read(byte[] theBuffer) throws java.io.IOException
	{
		return this.read(theBuffer, 0, theBuffer.length);
	}

	/**
	 * Read from this file, up to theBytesToRead bytes, and put them in the
	 * buffer starting at offset.
	 * Returns the number of bytes read.
	 * @param theBuffer - buffer to hold data.
	 * @param theOffset - offset to start reading data
     * @param theBytesToRead - bytes allotted for reading data.
	 * @return the number of valid bytes in the buffer
	 * @throws java.io.IOException - if there is a problem reading the file.
	 * @see java.io.InputStream#read(byte[])
	 */
	public int read (byte[] theBuffer, int theOffset, int theBytesToRead) 
		throws java.io.IOException
	{
		// theOffset is not sent to the server; the bytes are placed at theOffset only when copied
		// locally.
		VueBaOutputStream out = this.read(theBytesToRead);
		if (out.size() > 0)
		{
			// Relies on the server returning no more than theBytesToRead bytes; otherwise
			// arraycopy overruns theBuffer.
			System.arraycopy(out.getBuffer(), 0, theBuffer, theOffset, 
													 out.size());
		}
		// Returns -1 at end of data, as the InputStream contract for this overload requires.
		if (out.size() == 0 && theBytesToRead > 0)
		{
			return -1;
		}
		return out.size();
	}

	/**
	 * Returns the available size in bytes to be read from the file.
	 * @return always 0, the remaining size is not known here.
	 * @exception IOException -- If an I/O error has occurred.
	 */
	public int available() throws java.io.IOException
	{
		// Always 0 because the remaining size would need a server call; callers must not use this
		// to detect end of stream.
		return 0;
	}

	/**
	 * Closing the data stream.
	 */
	public synchronized void close() throws java.io.IOException
	{
		if (m_streamID != null)
		{
			// If the remote close throws, the ID is kept, so close() can be retried.
			m_cache.closeInputStream(m_streamID);
			// kill off the stream id because it's no longer valid
			m_streamID = null;
		}
	}

	/**
	 * Set a mark position in this input stream.
	 * @param theReadLimit the maximum limit of bytes that can be read before the
	 * mark position becomes invalid.
	 */
	public void mark (int theReadLimit)
	{
		// must be a try-catch because superclass method says that it does not
		// throw exceptions
		if (m_streamID != null)
		{
			try
			{
				m_cache.mark(m_streamID, theReadLimit);
			}
			catch (Exception ex)
			{
			}
		}
	}

	/**
	 * Reposition this stream to the position at the time the mark 
	 * method was last called on this input stream.
	 * @see java.io.InputStream#mark(int)
	 */
	public void reset() throws java.io.IOException
	{
		// A closed stream makes reset a silent no-op rather than the IOException InputStream
		// normally throws.
		if (m_streamID != null)
		{
			try
			{
				// Remote failures are passed to the caller as an IOException.
				m_cache.reset(m_streamID);
			}
			catch (Exception ex)
			{
				if (ex instanceof java.io.IOException)
				{
					throw (java.io.IOException) ex;
				}
				throw new java.io.IOException(ex.toString());
			}
		}
	}

	/**	
	 * Asks the server whether this stream supports mark; false if the stream
	 * is closed or the call fails.
	 * @see  java.io.InputStream#mark(int)
	 */
	public boolean markSupported()
	{
		// Answers false for a closed stream or a failed call, so callers fall back to not using
		// mark.
		if (m_streamID != null)
		{
			try
			{
				return m_cache.markSupported(m_streamID);
			}
			catch (Exception ex)
			{
			}		
		}
		return false;
	}
}
