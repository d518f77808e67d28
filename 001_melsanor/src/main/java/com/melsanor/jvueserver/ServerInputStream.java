package com.melsanor.jvueserver;

import com.melsanor.core.VueRemoteException;
import com.melsanor.io.CompressedInputStream;
import com.melsanor.io.Transfer;
import com.melsanor.io.VueBaOutputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A server-side input stream over a file, a byte array or another stream,
 * optionally decompressed.
 */
public class ServerInputStream implements RemoteObject
{		
	/* 
	 * The original source  (pre-compression) 
	 */
	private InputStream m_origStream;
	
	/* 
	 * The source (post-compression)
	 */
	private InputStream m_stream;
	
	/* 
	 * The source file, if it is a file.  m_stream cannot be used for
	 * instanceof checks, since it may be a compressed stream
	 */
	private final File m_file;
	
	/**
	 * If this is a file, indicates whether or not it should be deleted when
	 * it is no longer used
	 */
	private boolean m_isPermanent = false;
	
	/**
	 * Our length
	 */
	private long m_length;
		
	/**
	 * Opens the file at the given path; the file is deleted on close.
	 * 
	 * @param path
	 * @throws VueRemoteException
	 */
	public ServerInputStream(String path) throws VueRemoteException
	{
		this(path, false);
	}
	
	public ServerInputStream(String path, boolean isPermanent)
			throws VueRemoteException
	{
		this(path, isPermanent, false);
	}
	
	public ServerInputStream(String path, boolean isPermanent, boolean compress)
			throws VueRemoteException
	{
		setPermanent(isPermanent);

		m_file = new File(path);

		try
		{
			initStream(compress);
		}
		catch (IOException ex)
		{
			throw new VueRemoteException(new StringBuffer(
					"Unable to open file ").append(path).toString(), ex);
		}
	}
	
	public ServerInputStream(byte[] b, boolean compress)
		throws VueRemoteException
	{
		setPermanent(false);

		m_file = null;
		
		try
		{
			m_origStream = new ByteArrayInputStream(b);
			m_length = b.length;			
			
			if (compress)
			{
				m_stream = new CompressedInputStream(m_origStream);
			}
			else
			{
				m_stream = m_origStream;
			}
		}
		catch (Exception ex)
		{
			throw new VueRemoteException(new StringBuffer(
				"Unable to open data ").append(b).toString(), ex);
		}
	}
	
	public ServerInputStream(InputStream stream, boolean compress)
		throws VueRemoteException
	{		
		setPermanent(false);
		m_file = null;
		m_length = 0;
		
		m_origStream = stream;
		
		try
		{
			if (compress)
			{
				m_stream = new CompressedInputStream(m_origStream);
			}
			else
			{
				m_stream = m_origStream;
			}
		}
		catch (Exception ex)
		{
			throw new VueRemoteException("Unable to construct stream", ex);
		}				
	}
	
	public void setPermanent(boolean val)
	{
	    m_isPermanent = val;
	}
	
	public boolean isPermanent()
	{
	    return m_isPermanent;
	}
	
	public boolean isCompressed()
	{
		// Compression always wraps the original stream, so two different references mean the
		// stream is compressed.
		return m_origStream != m_stream;
	}

	/**
	 * The file length or the array length, taken before any compression. It is 0 for a wrapped
	 * stream.
	 */
	public long length() throws IOException
	{
	    return m_length;
	}
	
	public int available() throws IOException
	{
	    return m_stream.available();
	}
	
	public synchronized void close() throws IOException
	{
	    if (m_stream != null)
        {
            m_stream.close();            
        }
	    
	    // A file that is not permanent is deleted on close, so closing once makes the stream
	    // unusable after that.
	    if ((m_file != null) && (!isPermanent()))
	    {
	        m_file.delete();
	    }
	}
	
	public byte[] readAllAndClose() throws IOException
	{
		// The length only sizes the initial buffer. Transfer copies until the stream ends.
		int size = (int)length();
		byte[] buf = new byte[64 * 1024];
		VueBaOutputStream bas = new VueBaOutputStream(size);
		
		Transfer.copyTo(m_stream, bas, buf);
		close();
		
		return bas.toByteArray();
	}
	
	public VueBaOutputStream read(int bs) throws IOException
	{
		VueBaOutputStream s = new VueBaOutputStream(bs);
        
        int read = m_stream.read(s.getBuffer(), 0, bs);
        // A size of -1 marks end of stream. readBytes turns both -1 and 0 into null.
        if (read < 0)
        {
            s.setSize(-1);
        }
        else
        {
            s.setSize(read);
        }
		
		return s;
	}
		
	public byte[] readBytes(int bs) throws IOException
	{		
		VueBaOutputStream s = read(bs);
		int size = s.size();
		if (size <= 0)
		{
			return null;
		}
		
		byte[] ret = s.getBuffer();
		// The read filled only part of the buffer, so an array of exactly that size is returned.
		if (ret.length != size)
		{
			ret = new byte[size];
			System.arraycopy(s.getBuffer(), 0, ret, 0, size);
		}
		
		return ret;
	}
	
	public int read() throws IOException
	{
		return m_stream.read();
	}
	
	private void initStream(boolean compress) throws IOException
	{
		m_origStream = new FileInputStream(m_file);
		m_length = m_file.length();
		
		if (compress)
        {
            m_stream = new CompressedInputStream(m_origStream);
        }
        else
        {
            m_stream = m_origStream;
        }
	}
	
	/*
     * Marks the underlying stream; files are not marked since they are
     * reset by reopening.
     */
    public void mark(int readlimit)
    {
    	if (markSupported())
    	{
        	// File streams are never marked, because reset reopens the file from the start
        	// whatever the readlimit.
        	if (m_file == null)
        	{
        		m_stream.mark(readlimit);
        	}
    	}
    }
    
    /*
     * Files always support reset; other sources defer to the stream.
     */
    public boolean markSupported()
    {
    	if (m_file != null)
    	{
    		return true;
    	}
    	
    	return m_stream.markSupported();    	
    }
    
    /*
     * Reopens a file from the start, otherwise resets the stream to its mark.
     */
    public void reset() throws IOException
    {
    	if (m_file != null)
    	{
    		// The compression setting must be read before initStream replaces both streams.
    		boolean compress = isCompressed();
    		m_stream.close();
    		initStream(compress);
    	}
    	else
    	{
    		if (markSupported())
    		{
    			m_stream.reset();
    		}
    	}
    }
    
	public long skip(long n) throws IOException
    {
	    return m_stream.skip(n);
    }
	
	/**
	 * Closing in the finalizer means a temporary file is still deleted when close was never
	 * called.
	 */
	protected synchronized void finalize() throws Throwable
	{	
		try
		{
			close();
		}
		finally
		{		
			super.finalize();
		}
	}
}
