package com.melsanor.jvueserver;

import com.melsanor.core.ObjectID;
import com.melsanor.io.VueBaOutputStream;

/**
 * This interface represents the cache manager.  The cache stores local versions
 * of remoted files in order to reduce the load on the fileserver, increase
 * performance, and allow offline CSI scripts to work transparently.  Local data 
 * files will be maintained as the original remote path, stripped of any drive 
 * letter reference, and prepended with the name of the corresponding 
 * RemoteObjects it came from, such as BA, BW, or BWShared (e.g.
 * $(cache)/BA/DOCUMENT/TRAVERSE.GFX from $(remote)/iuitest/DOCUMENT/TRAVERSE.GFX).
 * The cache itself will be backed up with a metacache file for persistence,
 * kept as $(cache)/.CSI_CacheMetafile.
 */
public interface Cache extends java.rmi.Remote
{	
	/** Name of the cache metafile */
	public static final String CSI_METAFILE_CACHE = ".CSI_CacheMetafile".
													  toLowerCase();

	/**
	 * This will cause the cache to subtract any files that are larger 
	 * than given percentage from the remote directory.
	 * @param	percent	Percentage to subtract from the size of the remote
	 *					directory.
	 */
	public void setMaximumSize (int percent) throws java.rmi.RemoteException;

	/**
	 * This dictates what percentage of the total remote directory size should be
	 * the threshold for deletion stuff.
	 */
	public void setDeleteThreshold (double lesserThreshold)
		throws java.rmi.RemoteException;

	/**
	 * This will clear files from the cache if the limit has been reached upon 
	 * reading in.
	 */
	public void clearCache () throws java.rmi.RemoteException;

	/**
	 * This returns a local reference to the given remote name pathname
	 * @param	remoteName	Remote pathname
	 * @return	local <code>String</code> referencing the remote path.  Null
	 *			if not found.
	 */
	public String getLocalName (String remoteName)
		throws java.rmi.RemoteException;
	/**
	 * Return if the <code>File</code> exists and is of the given type.
	 *
	 * @return <code>boolean</code> true if the specified 
	 * <code>File</code> exists and is of the specified type, 
	 * otherwise <code>false</code>.
	 */
	public boolean fileExists (String thePathname, int theType)
		throws java.rmi.RemoteException;

	/**
	 * Obtain the length of the specified file in bytes.
	 * @return the length of the file.
	 */
	public long getLocalFileLength(String theFilepath)
		throws java.rmi.RemoteException;
		
	/**
	 * Retrieve the path to where the contents of the specified file are 
	 * extracted.
	 * @param theRemoteFile URL of the extracted file as it appears on the file
	 * server
	 * @param isContainerDB true if it is desired, and possible, to retrieve the
	 *        path to the location where the file was extracted to.  This occurs
	 *        for file extracted to local cache
	 */
	public String getExtractionDir(String theRemoteFile, 
						boolean isContainerDB)
		throws java.rmi.RemoteException;

	/**
	 * Returns if the size exceeds the percentage cache.maxsize
	 */
	public boolean isTooBigToBeCached(int theSize)
		throws java.rmi.RemoteException;
	
	/**
	 * Calls the cache search mechanism.  Returns true if 
	 * key was found in the cache.
	 */
	public boolean isCached (String theKey, long theDate, int theSize) 
		throws java.rmi.RemoteException;
	  
	/**
	 * This retrieves the cached name of the given local filename.
	 * @param    theFilename    Filename to obtain cached name of.
	 * @return   The cached name of the given file.
	 */
	public String getFileCacheName (String   theFilename,
						String   theBase,
						String theTrack, 
						long theLastModified,
						int theSize)  throws java.rmi.RemoteException;



	/**
	 * Same lookup as the five-argument overload but without a track value; note the different
	 * parameter order.
	 */
	public String getFileCacheName (String   theFilename, 
						long theLastModified,
						int theSize,
						String theBase)  throws java.rmi.RemoteException;

	
    /**
     * Delete file specified in theKey from the cache directory and removes
     * it from the md5 cache.
     */
    public int deleteCacheFile (String theKey) throws java.rmi.RemoteException;
    
    /**
     * Returns the specified lock of a file that is being created.
     */
    public Object getFileLock (String theKey) throws java.rmi.RemoteException;
    
    /**
     * Creates a lock of a file that is being created.
     */
    public Object createFileLock (String theKey) throws java.rmi.RemoteException;
    
    /**
     * Removes the lock of a file that was created with 'createFileLock'.
     */
    public void removeFileLock (String theKey) throws java.rmi.RemoteException;
    
    /**
     * Waits for another thread to finish extracting the file.
     */
    public void waitForFileInUse (String theFile) throws java.rmi.RemoteException;

	/**
	 * Returns a server-side handle. Every write, flush and close must pass this same ID, and it is
	 * invalid after close.
	 */
	public ObjectID createOutputStream(String theFilepath, long theOptions)
		throws java.io.IOException;

	public void write(ObjectID theStream, int theByte) 
		throws java.io.IOException;

	public void write(ObjectID theStream, byte[] theBuffer, int theOffset, 
					  int theLength) 
		throws java.io.IOException;

	public void flush(ObjectID theStream)
		throws java.io.IOException;
		
	public void close(ObjectID theStream)
		throws java.io.IOException;

	/**
	 * Opens a server-side read handle that must be released with closeInputStream.
	 */
	public ObjectID createInputStream(String theFilepath, 
									boolean isExtractedDB, 
									boolean localizeFlag)
		throws java.io.IOException;

	/**
	 * Returns at most theLength bytes. A result of size 0 means no data, which the client stream
	 * treats as end of file.
	 */
	public VueBaOutputStream read(ObjectID theStream, 
									int theLength) 
		throws java.io.IOException;
		
	/**
	 * Closing the data stream.
	 *
	 * @throws IOException - if there is a problem closing the file.
	 */
	public void closeInputStream(ObjectID theStream)
		throws java.io.IOException;

	public String directoryFileSearch(String theFilepath,
										 String theFilename)
		throws java.rmi.RemoteException;

	public String searchXRefDirectories(String theXRefFile,
									String theDirectory)
		throws java.rmi.RemoteException;

	public String getRemoteName (String theFilename)
		throws java.rmi.RemoteException;

	/**
	 * Declared with RemoteException only, so the client wrapper can swallow failures to honour
	 * InputStream.mark's no-throw signature.
	 */
	public void mark(ObjectID theStream, int theReadLimit) 
		throws java.rmi.RemoteException;
	
	/**
	 * A reset with no prior mark is left to the server to reject via IOException.
	 */
	public void reset(ObjectID theStream)
		throws java.io.IOException;
	
	public boolean markSupported(ObjectID theStream) 
		throws java.rmi.RemoteException;
		
	/**
	 * Retrieves the name of the specified host
	 * @return the hostname
	 * @exception java.rmi.RemoteException if an RMI error occurs.
	 */
	public String getHost() 
		throws java.rmi.RemoteException;
}
