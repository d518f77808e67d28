package com.melsanor.jvueserver;

import com.melsanor.core.DocID;
import com.melsanor.core.SessionID;
import com.melsanor.jvueserver.metafile.MetaRequest;
import com.melsanor.jvueserver.util.JVueSettings;
import com.melsanor.jvueserver.util.SessionInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This class represents an Admin server interface for the JVueServer
 *
 */
public interface AdminManager extends Remote {

    /**
     * Get the build for the server
     *
     * @return the string of the build information
     */
    String getBuildInfo() throws RemoteException;
    /**
     * Get the current documents in memory
     */
    int [] getProcessState() throws RemoteException;

    /**
     * Like every method of this Remote interface, each call may go over RMI and throw
     * RemoteException on a communication failure.
     */
    String [] getDocServerProcessIDs() throws RemoteException;
    String getLoadInfo() throws RemoteException;
    SessionInfo [] getSessionInfo() throws RemoteException;
    void addMetaRequests (MetaRequest [] requests) throws RemoteException;
    void cancelMetaRequests (MetaRequest [] requests) throws RemoteException;
    void removeMetaRequests (MetaRequest [] requests) throws RemoteException;
    MetaRequest [] getMetaRequests() throws RemoteException;

    /**
     * The returned SessionID is the handle for the session-scoped calls below and should be passed
     * to closeSession when done.
     */
    SessionID openSession(String userInfo) throws RemoteException;
    /**
     * Takes a session from openSession together with the document ID.
     */
    DocID createMetafileDocument( SessionID sessionID, DocID docID ) throws RemoteException;
    void createMetafile( SessionID sessionID, DocID docID ) throws RemoteException;
    void closeDocument( SessionID sessionID, DocID docID )  throws RemoteException;
    void closeSession( SessionID sessionID )  throws RemoteException;
    /**
     * The delay is passed to the server as given; this interface does not fix its unit.
     */
    void shutDownServer(int delay) throws RemoteException;

    /**
     * Returns a success flag instead of throwing when the information is not accepted.
     */
    boolean setCustomerInformation(String[] customerInformation) throws RemoteException;
    String[] getCustomerInformation() throws RemoteException;

    JVueSettings getSettings() throws RemoteException;

    /**
     * Obtain the current server cache status. Returns an array of long:
     * totalFileCacheHits;
     * totalFileCacheLookups;
     * numberOfFileAddedCollisions;
     * fileCacheDisabledLevel;
     * fileCacheFlusherActive;
     * cacheMemoryUsed;
     * cacheMemoryFree;
     * maxSharedDocCount;
     * maxDocCount;
     *
     * @return a long array of cache information
     * @throws RemoteException if cache statistics could not be retrieved
     */
    long [] getCacheInfo() throws RemoteException;

    /**
     * Generate an HTML diagnostics report, starting with the server's system
     * up-time and followed by an overview of the current state of the server.
     * Returns the file location of the saved report.
     *
     * @return path and filename of the generated report
     * @throws RemoteException if there is a problem generating the report
     */
    String generateDiagnosticsReport() throws RemoteException;
}
