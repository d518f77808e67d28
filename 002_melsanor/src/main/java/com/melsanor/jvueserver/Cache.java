/*
 * Declares the remote operations of a server-side file cache: size limits, mapping between remote
 * and local file names, cache entry lookup and deletion, per-entry file locks, and stream I/O.
 * Because it extends Remote, every method declares RemoteException or its superclass IOException.
 * Stream data moves through ObjectID handles: the handle from createOutputStream is passed to
 * write, flush and close, and the handle from createInputStream to read, mark, reset, length,
 * markSupported and closeInputStream.
 */
package com.melsanor.jvueserver;

import com.melsanor.core.ObjectID;
import com.melsanor.io.VueBaOutputStream;
import com.melsanor.jvueserver.util.Tagger;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This Interface is for the local file cache that can be used on a server to
 * prevent redownloading of the same files from the core server
 */
public interface Cache extends Remote {

    /**
     * Lower-cased once at class initialization with the default locale, since toLowerCase() is
     * called without a Locale; like every interface field it is implicitly public, static and
     * final.
     */
    String CSI_METAFILE_CACHE = ".CSI_CacheMetafile".toLowerCase();

    void setMaximumSize( int InCacheSize ) throws RemoteException;
    void setDeleteThreshold( double InCacheSize ) throws RemoteException;

    void clearCache() throws RemoteException;

    String getLocalName( String remoteName ) throws RemoteException;
    RemoteFileInfo getRemoteFileInfo( String localName ) throws RemoteException;
    String getLocalName( String remoteName, boolean useOriginalName ) throws RemoteException;
    boolean fileExists( String ricDir, int length ) throws RemoteException;
    long getLocalFileLength( String localName ) throws RemoteException;
    String getExtractionDir( String subDir, boolean uncompress ) throws RemoteException;
    boolean isTooBigToBeCached( int size ) throws RemoteException;
    boolean isCached(String release, long date, int size) throws RemoteException;
    String getFileCacheName( String fullName, String fileName, String release, long date, int size) throws RemoteException;
    String getFileCacheName( String fullName, long date, int size, String release ) throws RemoteException;
    int  deleteCacheFile( String cacheName ) throws RemoteException;
    void updateCacheEntry( String cacheName, String sourceFile ) throws RemoteException;
    Object getFileLock( String cacheName ) throws RemoteException;
    Object createFileLock( String cacheName ) throws RemoteException;
    void removeFileLock( String cacheName ) throws RemoteException;
    void waitForFileInUse( String cacheName ) throws RemoteException;
    /**
     * Declares IOException, which covers RemoteException, so local file errors can reach the
     * caller as well.
     */
    ObjectID createOutputStream( String cacheName, long date ) throws IOException;
    void write( ObjectID streamID, int b ) throws IOException;
    void write( ObjectID streamID, byte[] b, int off, int len ) throws IOException;
    void flush( ObjectID streamID ) throws IOException;
    void close( ObjectID streamID ) throws IOException;
    ObjectID createInputStream( String remoteName, boolean allowCache, boolean waitForFile ) throws IOException;
    VueBaOutputStream read( ObjectID streamID, int len ) throws IOException;
    void closeInputStream( ObjectID streamID ) throws IOException;
    String directoryFileSearch( String docName, String absFileName ) throws RemoteException;
    String searchXRefDirectories( String xrefName, String basePath ) throws RemoteException;
    /**
     * Unlike reset, declares only RemoteException, so a failure here reaches the caller only as a
     * remote-call error.
     */
    void mark( ObjectID streamID, int length ) throws RemoteException;
    void reset( ObjectID streamID ) throws IOException;
    long length( ObjectID streamID ) throws IOException;
    boolean markSupported( ObjectID streamID ) throws RemoteException;
    String getHost() throws RemoteException;
    StringBuffer getDiagnosticsReport( Tagger myTagger ) throws RemoteException;
}
