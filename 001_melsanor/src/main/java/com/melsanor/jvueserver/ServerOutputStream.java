package com.melsanor.jvueserver;

import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Output stream writing to a file on the server.
 *  */
public class ServerOutputStream implements RemoteObject {
	/**
	 * Data written to the stream is stored unchanged.
	 */
	public static final int NO_CHANGE = 0x0;

	/**
	 * Write mode in which data written to the stream is not stored.
	 */
	public static final int ZIP = 0x1;

	/**
	 * Data written to the stream is GZIP compressed and is stored uncompressed.
	 */
	public static final int UNZIP = 0x2;

	/**
	 * Selects how write(byte[], int, int) treats data: ZIP drops it, UNZIP inflates each call's
	 * buffer as one GZIP stream, any other value writes it unchanged.
	 */
	private int m_writeMode = NO_CHANGE;
	
	private File m_file = null;
	private FileOutputStream m_fileOS = null;
	private VCETConnection m_connect = null;
	private SessionID m_session = null;
	private long m_date = -1L;

    public ServerOutputStream( String path ) throws VueRemoteException {
		m_file = new File(path);
		try {
		    // Opening the file here creates or truncates it at once, so a failed or unused stream
		    // still leaves an empty file behind.
		    m_fileOS = new FileOutputStream(m_file);
		}
		catch (Exception ex) {
			throw new VueRemoteException("Unable to open file " + path, ex);
		}
	}
	
    public ServerOutputStream( String path, int writemode ) throws VueRemoteException {
    	this(path);
    	m_writeMode = writemode;
	}

	void synchronizeWith( VCETConnection connect, SessionID session ) {
		m_connect = connect;
		m_session = session;
	}
	
	/**
	 * Sets the time of last modification.
	 */
	public void setLastModified(long time) {
		m_date = time;
	}

    public long length() throws IOException {
    	return (m_file == null ? 0L : m_file.length());
    }

    public void close() throws IOException {
		if (m_fileOS != null) {
			m_fileOS.close();
			// A negative m_date means no time was set, so the file keeps the modification time of
			// its last write.
			if (m_date >= 0L)
				m_file.setLastModified(m_date);
		}
	}

    public void flush() throws IOException {
		if (m_fileOS != null) {
			m_fileOS.flush();
		}
	}

	public void write(byte[] buffer, int offset, int length) throws IOException {
		if (m_fileOS == null) {
			return;
		}
		switch (m_writeMode) {
			case ZIP:
				break;

			case UNZIP:
			   
				// Each call is decoded as a complete GZIP stream; a compressed payload split
				// across two writes cannot be inflated this way.
				ByteArrayInputStream zissBais = new ByteArrayInputStream(buffer,	offset,	length);

				GZIPInputStream zissGis = null;

				try {
					zissGis = new GZIPInputStream(zissBais);
				}
				catch (IOException ex) {
					// A buffer without a valid GZIP header is rejected with the exception, and the
					// session is not touched.
					throw ex;
				}

				int leni;
				int i_lim = 10 * 1024;				
				byte[] i_ba = new byte[i_lim];
				// Reads of up to 10 KiB at a time; a read of 0 also ends the loop, so inflated
				// output may stop early.
				while ((leni = zissGis.read(i_ba, 0, i_lim)) != -1 && leni != 0) {
    				m_fileOS.write(i_ba, 0, leni);
    			}
				break;
			default:
				m_fileOS.write(buffer, offset, length);
			    break;
		}
		// Only block writes refresh the session; the single-byte write leaves the access time
		// unchanged.
		if (m_connect != null && m_session != null)
			m_connect.sessionTouch(m_session);
	}

	public void write(int c) throws IOException {
		if (m_fileOS != null) {
			m_fileOS.write(c);
		}
	}
	
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}
	
	protected void finalize() throws Throwable {
		try {
			close();
		}
		finally {
			m_fileOS = null;
			m_fileOS = null;
			super.finalize();		
		}
    }
}
