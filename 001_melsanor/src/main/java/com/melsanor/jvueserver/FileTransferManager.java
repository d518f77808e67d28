/*
 * Coordinates copying a file between collaborating servers by exchanging FileTransferEvent codes
 * 101–106 over the collaboration connection. uploadRemoteFile registers a FileReceiver, which
 * broadcasts a request (101) and blocks. A peer that holds the file in its local cache and is not
 * already sending it answers with an acknowledgement (102). The receiver confirms (103) only the
 * first server that acknowledges. That server then starts a FileSender thread, which emits start
 * (104), one gzip-compressed chunk per read (105) and end (106). The receiver writes the chunks to
 * a ServerOutputStream. The two tables are shared between the caller's thread, event callbacks and
 * sender threads.
 */
package com.melsanor.jvueserver;

import com.melsanor.core.RemoteEvent;
import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.event.FileTransferEvent;
import com.melsanor.jvueserver.event.RemoteEventListener;
import com.melsanor.jvueserver.logger.JVueLogger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;

class FileTransferManager implements RemoteEventListener {
	private final static JVueLogger m_logger = JVueLogger.getJVueLogger(FileTransferManager.class);

	private final JVueServer m_server;
	/**
	 * Holds senders keyed by their Long ID; the entry is added on confirmation and removed by the
	 * transfer thread when doFileTransfer returns.
	 */
	private final Hashtable m_senders = new Hashtable();
	/**
	 * Holds a receiver only while its uploadRemoteFile call is running, keyed by the receiver's
	 * Long ID.
	 */
	private final Hashtable m_receivers = new Hashtable();
	
	private String m_serverName;

	public FileTransferManager(JVueServer server) {
		m_server = server;
		
		m_serverName = m_server.getSettings().getServerName();
	}

	/**
	 * Blocks the caller until the receiver completes, times out or is interrupted. The finally
	 * block unregisters the receiver, so events arriving later for this file find no receiver and
	 * are dropped.
	 */
	public boolean uploadRemoteFile(String srcFile, String dstFile) {
		FileReceiver receiver = new FileReceiver(srcFile, dstFile);
		m_receivers.put(receiver.getID(), receiver);
		
		try {
			return receiver.uploadRemoteFile();
		} finally {
			m_receivers.remove(receiver.getID());
		}
	}
	
	/*
	 * RemoteEventListener interface implementation
	 * @see com.melsanor.jvueserver.event.RemoteEventListener#remoteEventReceived(com.melsanor.core.RemoteEvent)
	 */
	public void remoteEventReceived(RemoteEvent event) {
		if (!(event instanceof FileTransferEvent)) return;
		
		FileTransferEvent ftEvent = (FileTransferEvent) event;
		// Skips events this server sent itself, since notifyRemoteListeners stamps m_serverName as
		// the source.
		if (m_serverName.equals(ftEvent.getSourceServerName())) return;
		
		switch (ftEvent.getEvent()) {
		case 101:
			onFileTransferRequest(ftEvent);
			break;
			
		case 102:
			onAckFileTransfer(ftEvent);
			break;
			
		case 103:
			onConfirmFileTransfer(ftEvent);
			break;
			
		case 104:
			onFileTransferStarted(ftEvent);
			break;
			
		case 105:
			onFileDataReceived(ftEvent);
			break;
			
		case 106:
			onFileTransferEnded(ftEvent);
			break;
			
		}
	}	
	
	private void onFileTransferRequest(FileTransferEvent event) {
		 try {
			String fileName = event.getFileName();
			// Acknowledges only when the file is cached here and no sender for the same name is
			// active, so a server streams at most one copy of a name at a time.
			if (null != getLocalCache().getLocalName(fileName)
					&& null == getFileSender(fileName))
				notifyRemoteListeners(
						102, -1, 
						new long[] {event.getSourceID()}, event.getSourceServerName(),
						fileName, null);
		} catch (RemoteException e) {
			m_logger.error("File not founded! ", e);			
		}
	}

	private void onAckFileTransfer(FileTransferEvent event) {
		if (m_serverName.equals(event.getDestinationServerName())) {
			long[] destinationIDs = event.getDestinationIDs();
			if (null == destinationIDs || destinationIDs.length <= 0) return;
			
			// The acknowledgement addresses the receiver through its first destination ID, which
			// onFileTransferRequest fills from the request's source ID.
			FileReceiver receiver = (FileReceiver) m_receivers.get(new Long(destinationIDs[0]));
			if (null == receiver) return;
			
			receiver.confirmFileTransfer(event.getSourceServerName());
		}				
	}

	private void onConfirmFileTransfer(FileTransferEvent event) {
		if (m_serverName.equals(event.getDestinationServerName())) {
			 try {				 
				String fileName = event.getFileName();
				String localName = getLocalCache().getLocalName(fileName);
				if (null != localName) {
					final FileSender sender = new FileSender(fileName, localName);
					m_senders.put(sender.getID(), sender);
					Runnable task = new Runnable() {
						public void run() {
							sender.doFileTransfer();
							// FIXME handle error if upload failed
							m_senders.remove(sender.getID());
						}
					};
					// Runs the transfer on its own thread so this event callback returns without
					// waiting for the whole file to be read and sent.
					new Thread(task, "FileTransfer Thread").start();
				}
			} catch (RemoteException e) {
				m_logger.error("File not founded! ", e);				
			}			 
		}
	}

	private void onFileTransferStarted(FileTransferEvent event) {
		// Start, data and end events are matched by file name only, not by ID or destination
		// server.
		FileReceiver receiver = getFileReceiver(event.getFileName());
		if (null != receiver)
			receiver.startDownload();
	}
	
	private void onFileDataReceived(FileTransferEvent event) {
		FileReceiver receiver = getFileReceiver(event.getFileName());
		if (null != receiver)
			receiver.write((byte[]) event.getParameter());
	}

	private void onFileTransferEnded(FileTransferEvent event) {
		FileReceiver receiver = getFileReceiver(event.getFileName());
		if (null != receiver)
			receiver.endDownload();		
	}	
	
	/**
	 * Does a linear scan by name; if two receivers want the same source file, whichever the
	 * Hashtable enumerates first gets the event.
	 */
	private FileReceiver getFileReceiver(String fileName) {
		Enumeration enumeration = m_receivers.elements();
		while (enumeration.hasMoreElements()) {
			FileReceiver receiver = (FileReceiver) enumeration.nextElement();
			if (fileName.equals(receiver.getFileName())) return receiver;
		}
		
		return null;
	}
	
	private FileSender getFileSender(String fileName) {
		Enumeration enumeration = m_senders.elements();
		while (enumeration.hasMoreElements()) {
			FileSender sender = (FileSender) enumeration.nextElement();
			if (fileName.equals(sender.getFileName())) return sender;
		}

		return null;
	}	
	
	private Cache getLocalCache() {
		return m_server.getVCETConnection().getLocalCache();
	}
	
	private void notifyRemoteListeners(int event, long id, long[] destinationIDs, String destServerName, String fileName, Object parameter) {
		FileTransferEvent ftEvent = new FileTransferEvent(event, id, destinationIDs, m_serverName, destServerName, fileName, parameter);
		m_server.getCollaborationManager().getConnection().notifyRemoteListeners(ftEvent);		
	}
	
	class FileSender {
		Long m_ID = new Long(System.currentTimeMillis());
		String m_fileName;
		String m_localName;
		
		FileSender(String fileName, String localName) {
			m_fileName = fileName;
			m_localName = localName;			
		}
		
		Long getID() {
			return m_ID;
		}
		
		public String getFileName() {
			return m_fileName;
		}
		
		void doFileTransfer() {
			if (null == m_localName) return;
			
			try {
				// Pauses one second before announcing the start; an interrupt only shortens the
				// pause.
				Thread.sleep(1000);
			} catch (InterruptedException e) {				
			}
			
			notifyRemoteListeners(104, m_ID, null, null, m_fileName, null);
			// Send the data in chunks
			FileInputStream fis = null;
			try {
				int nb_bytes = 0;
				int MAX_CHUNK_SIZE = 128 * 1024;
				byte[] bytes = new byte[MAX_CHUNK_SIZE];
				fis = new FileInputStream(m_localName);
				// Each read returns at most 128 KB, and each chunk is compressed as a separate
				// gzip stream. For example, a 300 KB file could go out as chunks of 128, 128 and
				// 44 KB.
				while ((nb_bytes = fis.read(bytes)) != -1) {
					// compress contents
					byte[] data = compress(bytes, 0, nb_bytes);
					notifyRemoteListeners(105, m_ID, null, null, m_fileName, data);
				}
				fis.close();
			} catch(IOException e) {
				m_logger.error("Failed to transfer file " + m_localName, e);				
				return;
			} 
			
			notifyRemoteListeners(106, m_ID, null, null, m_fileName, null);
		}
		
		/**
		 * Returns null if compression fails; a 105 event carrying null is treated by
		 * FileReceiver.write as completion.
		 */
		private byte[] compress(byte[] data, int offset, int num) {		
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				GZIPOutputStream gzos = new GZIPOutputStream(baos);
				gzos.write(data, offset, num);
				gzos.flush();
				gzos.close();
				return baos.toByteArray();				
			} catch(IOException e) {
				m_logger.error("Failed to compress file " + m_localName, e);				
			} 
			return null;
		}		
	}
	
	class FileReceiver {
		/**
		 * Each wake-up of the wait loop adds DELAY, whether it came from a timeout or a notify.
		 * With no data arriving, the loop stops on the 61st pass, when 61000 exceeds 60000.
		 */
		long TIMEOUT = 60 * 1000; // one minute
		long DELAY = 1000; // wait for completion every second
		Long m_ID = new Long(System.currentTimeMillis());
		String m_srcFile = null;
		String m_dstFile = null;
		String m_source = null;
		boolean m_started = false, m_completed = false, m_interrupted = false;
		long m_elapsedTime = 0;
		ServerOutputStream m_sos = null;
		
		public FileReceiver(String srcFile, String dstFile) {
			m_srcFile = srcFile;
			m_dstFile = dstFile;
		}
		
		public Long getID() {
			return m_ID;
		}
		
		public String getSource() {
			return m_source;
		}		
		
		public String getFileName() {
			return m_srcFile;
		}
		
		/**
		 * Set by event 104; write ignores chunks until then.
		 */
		public void startDownload() {
			m_started = true;
		}
		
		public void endDownload() {
			synchronized(m_sos) { 
				m_completed = true;
				m_sos.notify();
			}
		}
		
		public boolean uploadRemoteFile() {		
			try {
				m_sos = new ServerOutputStream(m_dstFile, 2);
			} catch (VueRemoteException e) {
				m_logger.error("Failed to create output stream " + m_dstFile, e);				
				return false;
			}
			try {
				notifyRemoteListeners(101, m_ID, null, null, m_srcFile, null);
				while (true) {
					synchronized(m_sos) {
						try {
							m_sos.wait(DELAY);
						} catch (InterruptedException e) {
							m_interrupted = true;
						}
					}
					// Also ends the wait if the thread's interrupt flag was set without an
					// InterruptedException.
					if (false == m_interrupted) m_interrupted = Thread.currentThread().isInterrupted();
		              if (m_interrupted || (m_elapsedTime += DELAY) > TIMEOUT || m_completed) break;                    
				}
				// Close output stream
				synchronized(m_sos) {
					// Closes under the same monitor as write, so a chunk being written is never
					// interleaved with the close.
					m_sos.close();
				}
			} catch(IOException e) {
				m_logger.error("Failed to download file " + m_dstFile, e);				
			} 
			
			// Is true only when an end event or an empty chunk arrived before the timeout or an
			// interrupt.
			return m_completed;
		}
		
		private void confirmFileTransfer(String source) {
			synchronized(m_sos) {
				// Only the first acknowledging server is confirmed; later acknowledgements, or any
				// after an interrupt, get no reply.
				if (null == m_source && false == m_interrupted) {	
					m_source = source;
					notifyRemoteListeners(103, m_ID, null, source, m_srcFile, null);
				}
			}
		}		
		
		private void write(byte[] data) {
			if (!m_started) return;
			
			synchronized(m_sos) {
				if (m_interrupted) return;
				
				try {
					if (null != data && data.length > 0) {
						// Resetting the counter makes TIMEOUT an idle limit between chunks rather
						// than a limit on the whole transfer.
						m_elapsedTime = 0;
						m_sos.write(data);
					} else {
						// A null or empty payload is treated as the end of the file.
						m_completed = true;
					}
					m_sos.notify(); 
				} catch (IOException e) {
					m_logger.error("Failed to write data " + m_dstFile, e);				
				}
			}			
		}
	}	
}
