package com.melsanor.jvueserver.metafile;

import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.util.JVueSettings;

/**
 * The server side that a CacheUtility works through: it opens its own
 * session, opens each document and has its metafile created.
 */
public interface CacheUtilityManager {
	/**
	 * Returns the server settings (the cache directory is taken from them).
	 */
	JVueSettings getJVueSettings();

	/**
	 * Opens a session for the given user name.
	 */
	SessionID openSession(String user) throws VueRemoteException;

	/**
	 * Closes a session opened by openSession.
	 */
	void closeSession(SessionID session) throws VueRemoteException;

	/**
	 * Opens the document in the session for metafile creation.
	 *
	 * @return the id of the opened document, which may differ from docID;
	 *         it is the one passed to the other document methods
	 */
	DocID createMetafileDocument(SessionID session, DocID docID)
	throws VueRemoteException;

	/**
	 * Creates the metafile of an opened document.
	 */
	void createMetafile(SessionID session, DocID docID)
	throws VueRemoteException;

	/**
	 * Returns the file information of an opened document.
	 */
	PAN_CtlFileInfo getFileInfo(SessionID session, DocID docID)
	throws VueRemoteException;

	/**
	 * Closes an opened document.
	 */
	void closeDocument(SessionID session, DocID docID)
	throws VueRemoteException;

	/**
	 * Maps a document path such as "server://folder/file" to the local
	 * file name on the server.
	 *
	 * @param path	the document path
	 * @param protocol	the path prefix ("server")
	 */
	String getServerLocalName(String path, String protocol)
	throws VueRemoteException;
}
