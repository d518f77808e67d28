package com.melsanor.jvueserver;

import com.melsanor.core.ObjectID;
import com.melsanor.io.VueBaOutputStream;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.util.JVueSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * RMI-exported cache that maps remote names to local copies under m_cacheDir and persists the
 * mapping in cache.map. The list order is recency: reused entries move to the end, and eviction
 * deletes from index 0, so the least recently used files go first.
 */
public class CacheImpl extends UnicastRemoteObject implements Cache {

    //////////// CONSTANTS /////////////
    private static final JVueLogger logger = JVueLogger.getJVueLogger(Cache.class);
    private static final String PROFILE_NAME = "cache.map";

    //after this many change, update the cache database.
    private static final int DUMP_THRESHOLD = 1;

    //minimum cache size in megs
    private static final int MINIMUM_CACHE_SIZE = 50;
    private static final long MEG = 1024 * 1024;

    /** Flag to determine if we should perform ASCII check on local files. */
    private final boolean m_asciiCheck;
    
    ////////////// MEMBERS /////////////
    private CacheVector m_cacheList = new CacheVector();

    private long m_maxSize = 50 * MEG;

    //0.3 means delete %30 of the max size, when you delete
    private double m_deleteThreshold = 0.3;

    private long m_currentSize = 0;

    //number of file changed since the last database update
    private int m_changeCount = 0;

    private String m_cacheDir;
    private long m_tempCount = 0;
    //address:port in string
    private String m_host = null;


    // File locking mechanism
    /** hashtable used for synchronizing requests from multiple clients */
    private Hashtable LockedFileHash = new Hashtable();
    //time needed (in milliseconds) for a request (in a thread) to timeout
    private static final int TIMEOUT  = 10*60*1000;

    /** Tracker of the objects in the cache. */
    private RemoteObjectList m_remoteObjectList = new RemoteObjectList();

    public CacheImpl(JVueSettings settings) throws InstantiationException, RemoteException {
        m_cacheDir = settings.getCacheDir();

        try {
            File cacheDir = new File(m_cacheDir);
            
            if (!cacheDir.isDirectory()) {
                cacheDir.mkdirs();
            }
        } catch (Exception e) { }
        // Any nonzero setting enables the ASCII check on local short names.
        m_asciiCheck = (settings.getCacheForceAscii() != 0);

        //Seting config parameters
        int cacheSize = settings.getCacheSize();
        // The configured size is raised to at least 50 megabytes.
        if (cacheSize < MINIMUM_CACHE_SIZE) {
            cacheSize = MINIMUM_CACHE_SIZE;
        }
        setMaximumSize(cacheSize);

        //Initiating cache
        initiateCache();

        //Register the cache in the RMI registry
        String host = settings.getHostName();
        int port = settings.getRMIPort();
        m_host = host + ":" + port;
        getLogger().debug("Trying to bind to //" + m_host + "/Cache");
        try {
            Naming.rebind("rmi://" + m_host + "/Cache", this);
        } catch (Exception e) {
            // Log the error and continue.
            getLogger().error("Unable to bind the cache manager.", e);

        }
        getLogger().debug("Cache bound in registry.");
    }
    
    static JVueLogger getLogger() {
        return logger;
    }

    /**
     * Recreates the cache folder and profile if the folder is missing.
     */
    private void validateCacheProfile() throws InstantiationException {
        File f = new File(m_cacheDir);
        //if the cache folder doesnt exist, create it
        if (!f.exists()) {
            f.mkdirs();
            // If the folder disappeared, the profile is gone with it, so this usually ends with an
            // empty cache and a newly written profile.
            initiateCache();
        }
    }


    private void initiateCache() throws InstantiationException {
        try {
            readProfile();
        } catch (Exception e) {
            initialValues();
            try {
                dumpProfile();
            } catch(Exception ex1) {
                throw new InstantiationException("Unable to write new cache database");
            }

        }
    }

    private void initialValues() {
        m_tempCount = 0;
        m_currentSize = 0;
        m_cacheList = new CacheVector();
    }

    public synchronized void setMaximumSize(int megBytes) throws RemoteException {
        // MEG is a long, so the product is computed in long. For example, 200 gives 209,715,200
        // bytes.
        m_maxSize = megBytes * MEG;
    }

    public synchronized void setDeleteThreshold(double threshold) throws RemoteException {
        // Only values strictly between 0 and 1 are accepted. Anything else is ignored without
        // error.
        if (threshold <= 0 || threshold >= 1)
            return;
        m_deleteThreshold = threshold;
    }

    public synchronized void clearCache() throws RemoteException {
        //delete the profile
        new File(getProfileName()).delete();
        
        // This tries to free up to the whole maximum size. Entries whose files cannot be deleted
        // stay. delete() also rewrites the profile removed just above.
        delete(m_maxSize);
        // Reset the temp name counter.
        m_tempCount = 0;
    }


    public synchronized String getLocalName(String remote) throws RemoteException {
        if (remote == null)
            return null;

        int index = indexOf(remote);

        if (index >= 0) {
            CacheEntry ce = elementAt(index);
            String local = ce.getLocal();
            if (local != null && fileExists(local, ce.getSize())) {
                return local;
            }
        }
        return null;
    }


    /**
     * @see com.melsanor.jvueserver.Cache#getRemoteName(String)
     */
    public String getRemoteName(final String local) throws RemoteException {
    	
    	if (local != null) {
    		int elementsCount = m_cacheList.size();
    		for (int i = 0; i < elementsCount; i++) {
    			CacheEntry ce = (CacheEntry) m_cacheList.elementAt(i);
    			if (local.equals(ce.getLocal())) {
    				return ce.getRemote();
    			}
    		}
    	}
        return null;
    }

    /**
     * Return the extraction directory to use for extracting a vue for an
     * object. A directory with the name of the local file with a .extracted
     * extension is created if it does not exist.
     */
    public String getExtractionDir(String remote, boolean fullPath) throws RemoteException {
    	
        // Make sure there is a local copy of the file.
        String filename = getLocalName(remote);

        if (filename != null) {
        	
            File local = new File(filename);
            File parent = local.getParentFile();
            
            // We need to have a directory with sufficient authorization in
            // order to extract a vue.
            if ((parent != null) && parent.canWrite()) {
            	
            	// The extraction directory sits next to the local file, named after it.
            	String dirPath = filename + ".extracted";
                File extractionDirectory = new File(dirPath);

                // Create the extraction folder if it doesn't exist.
                if (!extractionDirectory.exists()) {
                	getLogger().debug("Extraction direcotry " + dirPath + " doesn't exist, creating.");
                	extractionDirectory.mkdir();
                }

                // Return the path or the name of the extraction directory.
                if (fullPath) {
                	return extractionDirectory.getAbsolutePath() + File.separator;
                } else {
                	return extractionDirectory.getName() + File.separator;
                }
            }
        }

        // This is also reached when there is no local copy, and then filename is null.
        throw new RemoteException("Can't create extraction directory within parent " +
            "directory of " + filename);
    }

    /**
     * find out for an input file size if it can be cached
     * @return boolean true if the file can't be cached
     */
    public synchronized boolean isTooBigToBeCached(int size) throws RemoteException {
        if ( m_maxSize < size) return true;
        return false;
    }

    public synchronized boolean isCached(String remote, long timestamp, int length) throws RemoteException {
        int index = indexOf(remote);
        if (index < 0) {
            return false;
        }

        CacheEntry ce = elementAt(index);
        if (!fileExists(ce.getLocal(), ce.getSize())) {
            return false;
        }

        // The entry is fresh only if the caller's timestamp is not newer and the length matches
        // exactly.
        if (timestamp <= ce.getDate() && length == ce.getSize()) {
            return true;
        }

        return false;
    }

    /**
     * newRemote's local file is placed in the same directory as remote's entry. remote gets an
     * entry first if it has none.
     */
    public synchronized String getFileCacheName(String remote, String shortName, String newRemote, long date, int size) throws RemoteException {
        //call getFileCacheName to create a cache entry if needed.

        int index = indexOf(remote);

        if (index < 0) {
            //no cache entry exist for the remote name
            getFileCacheName(remote, 0, -1, null);
            index = indexOf(remote);

        }

        if (index < 0) {
            //cannot create a cache entry for the remote file
            return null;
        }

        if(shortName==null)
            shortName = getShortName(newRemote);

        CacheEntry ce = elementAt(index);
        String local = ce.getLocal();
        // The trailing separator is kept. With no separator the path is empty.
        String path = local.substring(0, local.lastIndexOf(File.separator) + 1);
        String fileCacheName = path + shortName;
        
        // An existing newRemote entry is repointed to the new file, and its size is re-counted.
        int newIndex = indexOf (newRemote);
        if (newIndex < 0)
        {
            //add the new remote to the cache
            update(newRemote, fileCacheName, date, size);
        }
        else
        {
            //update the new entry
            CacheEntry e = elementAt(newIndex);
            e.setLocal(fileCacheName);
            e.setDate(date);
            setEntrySize(e, size);
        }
        
        return fileCacheName;
    }

    /**
     * Do a local directory file search of the cached/downloaded file using the given short name/file name.
     */
    public String directoryFileSearch(String remoteFilename, String searchFilename) throws RemoteException {
        // - Must have a remote name to check against.
        if ((remoteFilename == null) || (remoteFilename.trim().length() == 0)) {
            return null;
        }

        // - Must have a file name to check for.
        if ((searchFilename == null) || (searchFilename.trim().length() == 0)) {
            return null;
        }

        // - Get the local file name.
        String cacheFilename = this.getLocalName(remoteFilename);
        int slashLocClosest = (cacheFilename == null) 
            ? -1 
            : cacheFilename.lastIndexOf(File.separator);

        // - If we have a valid filename.
        if (slashLocClosest > 0) {

            String baseDirString = cacheFilename.substring(0, slashLocClosest+1);
            String fullFileName = baseDirString + searchFilename;

            // * look for the filename in the original's dir.
            if (this.fileExists(fullFileName, -1))
                return fullFileName;

            // * otherwise search the original's dir and its subdirs.
            File dirFile = new File(baseDirString);
            // Check if it is a valid directory.
            if (dirFile.exists() && dirFile.isDirectory())
                return findFileInDirectory(dirFile, searchFilename, true);
        }
        return null;
    }

    /*
     * This feature is used to find the referenced filename into one (or more) given directories.
     * The directories can be given in one String separated with semicolons.
     */
    public String searchXRefDirectories(String filename, String directories)
    {
        // - Must have a remote name to check against.
        if ((filename == null) || (filename.trim().length() == 0)) {
            return null;
        }

        if ((directories == null) || (directories.trim().length() == 0)) {
            return null;
        }

        // - parse the directories String to find the ";" deliminated directory paths.
        StringTokenizer strTok = new StringTokenizer(directories, ";");
        
        // For example, "C:\a**;D:\b*;E:\c" searches a recursively, and b and c without
        // subdirectories.
        while (strTok.hasMoreElements())
        {
            String targetDir = ((String)strTok.nextElement());
            boolean recurse = false;

            // * if the directory name ends with an "**", it means the user wants to recurse subdirs.
            if (targetDir.endsWith("**")){
                recurse = true;
                // * remove the "**" from the end of the directory name.
                targetDir = targetDir.substring(0, targetDir.length()-2);
            }
            // * if it ends with a single "*", it means the user wants to just seach this one directory.
            else if (targetDir.endsWith("*")){
                // * remove the "*" from the end of the directory name.
                targetDir = targetDir.substring(0, targetDir.length()-1);
            }

            File dirFile = new File(targetDir);
            // Check if it is a valid directory.
            if (dirFile.exists() && dirFile.isDirectory()){
                getLogger().debug("Searching for " + filename + " in " + dirFile);
                String fullPath = findFileInDirectory(dirFile, filename, recurse);
                if (fullPath != null)
                    return fullPath;
            }

        }

        return null;
    }

    
    /**
     * The search is depth-first. The directory itself is checked before any subdirectory. An
     * unreadable directory yields null.
     */
    private static String findFileInDirectory(File dir, String searchFilename, boolean recurse) {
        File dirFile = dir;

        // * look for the filename in the given dir.
        File testFileName = new File(dirFile, searchFilename);
        if (testFileName.exists()) {
            return testFileName.getAbsolutePath();
        }
        // * otherwise, look at each subdir.
        File[] subDirs = dirFile.listFiles();
        if (subDirs == null) {
            return null;
        }
        for (int i = 0; i < subDirs.length; i++) {
            if (subDirs[i].isDirectory() && recurse) {
                String foundFile = findFileInDirectory(subDirs[i], searchFilename, true);
                if (foundFile != null) {
                    return foundFile;
                }
            }
        }

        return null;
    }

    /**
     * Sizes of zero or less are never counted in m_currentSize, either when removed or when added.
     */
    private void setEntrySize(CacheEntry ce, long size) {
        if (ce.getSize() > 0) {
            m_currentSize -= ce.getSize();
        }

        ce.setSize((int) size);

        if (size > 0) {
            m_currentSize += size;
        }

        // Eviction may run here and remove entries, so list indexes obtained before this call may
        // no longer point at the same entries.
        checkForDelete(0);
    }


    public synchronized String getFileCacheName(String remote, long timestamp, int length, String shortName) throws RemoteException {
        if (remote == null) return null;

        int index = indexOf(remote);

        if (index < 0) {
            return createCacheEntry(remote, timestamp, length, shortName);
        }

        CacheEntry ce = elementAt(index);

        //check on disk, if the old file exists
        File f = new File(ce.getLocal());
        // When the local file is gone, the stale entry is dropped and a new entry with a new temp
        // directory is created.
        if (!f.exists()) {
            //old file doesnt exist anymore
            removeCacheEntryAt(index);
            return createCacheEntry(remote, timestamp, length, shortName);
        }

        ce.setDate(timestamp);
        setEntrySize(ce, length);
        //to arrange the ordering, put the entry on top of the cache list
        putEntryOnTop(ce);
        return ce.getLocal();
    }

    private String getProfileName() {
        // m_cacheDir is concatenated directly, so it must end with a separator. The same applies
        // to the temp directory paths.
        return m_cacheDir + PROFILE_NAME;
    }

    private synchronized int getCacheElementSize() {
        return m_cacheList.size();
    }

    private synchronized long getCacheSize() {
        return m_currentSize;
    }

    private synchronized long getCacheMaxSize() {
        return m_maxSize;
    }

    private synchronized String getNextTempName() {
        // The counter is stored in the profile, so tempN names do not repeat across restarts.
        // clearCache resets it to 0.
        return "temp" + (m_tempCount++);
    }

    private String getNextTempNamePath() {

        //create a directory under cache dir, to store the temp local file.
        //the local folder is the folder containing the temp file
        String dir = getNextTempName();
        String path = m_cacheDir + dir;
        File f = new File(path);
        // Each entry gets its own tempN directory, so equal short names from different remotes do
        // not collide.
        f.mkdir();

        return path;
    }

    private synchronized int indexOf(String remote) {
        return m_cacheList.indexOf(remote);
    }

    private synchronized int indexOf(String remote, int start) {
        return m_cacheList.indexOf(remote, start);
    }

    private synchronized CacheEntry elementAt(int index) {
        return (CacheEntry) m_cacheList.elementAt(index);
    }

    private synchronized CacheEntry removeAt(int index) {
        CacheEntry ce = elementAt(index);
        m_cacheList.removeElementAt(index);
        return ce;
    }

    private synchronized void putEntryOnTop(CacheEntry ce) {
        m_cacheList.removeElement(ce);
        m_cacheList.addElement(ce);
    }

    private synchronized String createCacheEntry(String remote, long timestamp, int length, String shortName) {
        try {
            validateCacheProfile();
        } catch (InstantiationException ie) {
            getLogger().error("Error while validating cache profile", ie);
            return null;
        }

        String originalRemote = remote;

        // The query string is stripped only for deriving the local name. The entry is still keyed
        // by originalRemote.
        int idx = remote.lastIndexOf("?");
        if (idx > 0) {
            remote = remote.substring(0, idx);
        }

        //keep the file extension of the remote name
        String extension = "";
        idx = remote.lastIndexOf(".");
        if (idx > 0) {
            // The extension is kept only if the last dot is within the final seven characters. For
            // example, "/doc/page.tiff" gives ".tiff", while a longer tail gives no extension.
            if (remote.length() - idx < 8) {
                extension = remote.substring(idx);
            }
        }

        File directory = new File(getNextTempNamePath());

        // getFileCacheName can receive null as the shortname parameter. When this occurs, we'll get the shortname from the remote name
        if(shortName == null)
            shortName = getShortName(remote);
        
		// - Ensure some kindof illegal characters not present
		shortName = shortName.replace('&', '_').replace(':', '_');
        
		// - Ensure the filesystem of the separator can handle the extended characters of the shortName.
		if (m_asciiCheck) {
        	// - If the encoding doesn't support these extended characters,
        	//   use the default 'tempN' name.
    		
			boolean shortNameIsAscii = false;
			
    		// - Look to see if there is any kind of exception thrown using the Ascii character set.
    		try {
    			// The ASCII name is replaced when the short name cannot be encoded or the charset
    			// lookup throws.
    			shortNameIsAscii = Charset.forName("ASCII").newEncoder().canEncode(shortName);
    		}
    		catch (Exception e) {
    		}
    		
    		// - If the local shortname encoding is not possible in ASCII, set it to a temp filename.
    		if (!shortNameIsAscii) {
    	        shortName = "temp0" + extension;        		
    		}
		}

        File local = new File(directory, shortName);

        int data = 0;
        int counter = 0;
        // At most 100 attempts are made. counter is already incremented when a new name is built,
        // so the first fallback name is temp1 plus the extension.
        while (data == 0 && counter++ < 100) {
            if (!local.exists()) {
                try {
                    if (local.createNewFile()) {
                        data = 1;
                        //set the local file to have the timestamp of the remote file
                        if (timestamp >= 0) {
                            // Negative timestamps leave the file's modification time unchanged.
                            local.setLastModified(timestamp);
                        }
                    }
                } catch (Exception ioe) {
                	getLogger().error("Error while creating local file :" + local, ioe);
                }
            }

            if (data == 0) {
                getLogger().error("Failed to use file " + local + ", generating new file name ...");
                // create a new name for the local file
                local = new File(directory, "temp" + counter + extension);
            }
        }

        if (data == 0) {
        	// - Could not create the cached file.
            return null;
        }

        update(originalRemote, local.getPath(), timestamp, length);
        return local.getPath();
    }
    
    /**
     * Returns the file name which is after the last absolute path. This can also handle the paths which have '\' characters.
     *  
     * @param absolutePath Absolute path for the file
     * @return File name which is after the last absolute path part
     */
    String getShortName(String absolutePath) {
    	// The part after whichever separator comes last is returned. For example, "a/b\\c.txt"
    	// gives "c.txt". A separator at index 0, or no separator, gives "".
    	String shortName = "";
    	
    	int indexSla = absolutePath.lastIndexOf("/");
    	int indexBackSla = absolutePath.lastIndexOf("\\");
    	
    	// See if either way returned with an index.
    	if ((indexSla > 0) || (indexBackSla > 0)) {
    		
    		// What ever comes last is the correct index.
    		int lastChar = Math.max(indexSla, indexBackSla);
    		
    		shortName = absolutePath.substring(lastChar + 1);
    	}
    	return shortName;
    }


    private synchronized void removeCacheEntryAt(int index) {
        CacheEntry ce = removeAt(index);
        if (ce.getSize() > 0) {
            m_currentSize -= ce.getSize();
        }

        // This keeps the running total from going negative.
        if (m_currentSize < 0) {
            // careful ... m_currentSize is a long and ce.getSize is an int.
            m_currentSize = 0;
        }
    }

    private synchronized void addCacheEntry(CacheEntry ce) {
        m_cacheList.addElement(ce);
        if (ce.getSize() > 0) {
            m_currentSize += ce.getSize();
        }

        updateCacheDatabase();
    }

    private void checkForDelete(int size) {
        if (size < 0) {
            size = 0;
        }

        // Eviction frees a fraction of the maximum, not just the overflow. For example, with a 50
        // MB maximum and threshold 0.3, the target is 15,728,640 bytes.
        if ((getCacheSize() + size) > getCacheMaxSize()) {
            delete((long) (m_deleteThreshold * m_maxSize));
        }
    }

    private long delete(long targetSize) {
        long freed = 0;
        long elementSize = 0;
        int counter = 0;
        // The counter advances only when a deletion fails. A successful deletion removes the
        // element at counter and shifts the next one into its place. The loop ends once targetSize
        // bytes are freed or every remaining entry has failed.
        while (counter < getCacheElementSize() && freed < targetSize) {
            elementSize = deleteCacheFileAt(counter);
            if (elementSize < 0)
                //couldnt delete that file
                counter++;
            else
                freed += elementSize;
        }

        dumpProfile();

        return freed;
    }

    public synchronized int deleteCacheFile(String remote) throws RemoteException {
        int size = 0;
        int index = -1;

        // Only deletions that freed more than zero bytes are counted.
        while ((index = indexOf(remote, index + 1)) >= 0) {
            if (deleteCacheFileAt(index) > 0)
                size++;
        }

        return size;
    }

    private synchronized int deleteCacheFileAt(int index) {
        CacheEntry ce = elementAt(index);

        int size = 0;

        // deleteFile reports success for an already missing file, so entries whose files vanished
        // are still dropped.
        if (deleteFile(ce.getLocal())) {
            removeCacheEntryAt(index);
            updateCacheDatabase();

            size = ce.getSize();
            if(size<0)
                size = 0;
            getLogger().debug("Freed " + size + " bytes by deleting " + ce.getLocal());
            return size;
        }
        
        getLogger().error("Couldn't delete file " + ce.getLocal());
        return -1;
    }

    private boolean deleteFile(String local) {
        if (local == null) return false;

        File f = new File(local);
        if (!f.exists())
            return true;
        if (f.delete()) {
            //try to delete the parent directory if it is empty
            String parent = f.getParent();
            if (parent != null) {
                File dir = new File(parent);
                String[] s = dir.list();
                // Only an empty parent is removed, normally the entry's tempN directory.
                if (s != null && s.length == 0) {
                    // Failing to delete the directory is silently ignored.
                    dir.delete();
                }
            }

            return true;
        }

        return false;
    }

    private synchronized void dumpProfile() {
        try {
            FileOutputStream fos = new FileOutputStream(getProfileName());
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            writeObject(oos);
            fos.close();
        } catch (IOException e) {
            getLogger().error("IOException while trying to dump profile", e);
        }
        m_changeCount = 0;
    }
    
    /**
     * Profile layout: temp counter, current size, then the CacheVector. readObject must read the
     * fields in this same order.
     */
    private synchronized void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeLong(m_tempCount);
        oos.writeLong(m_currentSize);
        oos.writeObject(m_cacheList);
        oos.flush();
    }
    
    private synchronized void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        m_tempCount = ois.readLong();
        m_currentSize = ois.readLong();
        Object o = ois.readObject();
        if (o == null || !(o instanceof CacheVector)) {
            throw new IOException("Expecting a vector and got " + o);
        }

        m_cacheList = (CacheVector) o;
    }


    /**
     * A missing profile throws FileNotFoundException to initiateCache, which writes a fresh
     * profile. Any other read failure resets to empty values here without rewriting the file.
     */
    private void readProfile() throws FileNotFoundException {

        // - Open the file.
        FileInputStream fis = new FileInputStream(getProfileName());
        
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            readObject(ois);
            fis.close();
        }

        // - If there is a problem while reading the file, clean the cache and start over.
        catch (Exception e) {
            initialValues();
            return;
        }

        // - If the vector is not of CacheEntry type
        if (m_cacheList.size() > 0 && !(m_cacheList.elementAt(0) instanceof CacheEntry)) {
            initialValues();
        }
    }

    private void updateCacheDatabase() {
        m_changeCount++;
        // With a threshold of 1, every change rewrites the profile.
        if (m_changeCount >= DUMP_THRESHOLD) {
            dumpProfile();
        }
    }

    synchronized void updateCacheEntry(String info, String fName) {
        int index = indexOf(info);
        if (index >= 0) {
            CacheEntry ce = elementAt(index);
            File f = new File(fName);
            // For a missing file, both length and lastModified are 0.
            long size = f.length();
            long date = f.lastModified();

            setEntrySize(ce, size);
            ce.setDate(date);
            updateCacheDatabase();
        }
    }


    private void update(String remote, String local, long date, int length) {
        // Eviction runs before the new entry is added, so the new entry cannot be chosen to make
        // room for itself.
        checkForDelete(length);
        addCacheEntry(new CacheEntry(remote, local, date, length));

    }

    public boolean fileExists(String local, int size) throws RemoteException {
		if (local == null) {
			return false;
		}

        File f = new File(local);

        if (f.exists()) {
            // -1 means existence alone is enough.
            if (size == -1) return true;
            if (f.length() == size) {
                return true;
            }
        }
        return false;
    }

    public long getLocalFileLength(String local) throws RemoteException {
        if (local != null) {
            File f = new File(local);
            if (f.exists()) {
                return f.length();
            }
        }
        return -1;
    }

    /**
     * Checks if the file is locked on the server.
     */
    public final Object getFileLock(String szFile)
    {
        if (szFile == null)
            return null;

        // A lock expires only when the cached file's size has not changed for more than TIMEOUT
        // (ten minutes) since the last observed change. Any size change restarts that clock. The
        // monitor on this is released before LockedFileHash is taken, because createFileLock
        // already holds LockedFileHash when it calls here.
        long now = System.currentTimeMillis();
        // The size stays 0 when there is no entry or no file on disk.
        long filesize = 0;
        // Take the current size of the cached file before looking at the lock.
        synchronized(this){
        	// Synchronizing element access with updateCacheEntry().
        	int index;
        	index = indexOf(szFile);
        	if (index >= 0){
        		CacheEntry ce = elementAt(index);
	            File file = new File(ce.getLocal());
	            if (file.exists())
	            	filesize = file.length();
	        }
        }

		synchronized (LockedFileHash) {
			DownloadLock dl = (DownloadLock) LockedFileHash.get(szFile);
	        if (dl != null){
	        	//is the file still being downloaded ?
	        	 if (dl.lastSize == filesize && (now - dl.lastTime) > TIMEOUT) {
	        		removeFileLock(szFile);
	        		dl = null;
	        	}
	        	else if (dl.lastSize != filesize) {
		            dl.lastTime = now;
		            dl.lastSize = filesize;
	        	}
	        }
	        return dl;
		}
	}
	
	/**
	 * Locks a file on the server. Returns null if the file is already locked.
	 */
	public final Object createFileLock(String szFile) {
	    getLogger().debug("createFileLock(" + szFile + ")");
	
	    DownloadLock dl = null;
	    
	    synchronized ( LockedFileHash )
	    {
	        if (this.getFileLock(szFile) == null){
	            dl = new DownloadLock();
	            dl.lastTime = System.currentTimeMillis();
	            if (LockedFileHash.put(szFile, dl) != null) {         
	                getLogger().error("File "+ szFile + " is already locked !");
	                dl = null;
	            }
	        }
	    }
	    return dl;
	}
	
	/**
     * Removes the file lock imposed on the server.
     */
    public final void removeFileLock(String szFile)
    {
        getLogger().debug("removeFileLock(" + szFile + ")");

        synchronized( LockedFileHash )
        {
            Object dl = LockedFileHash.remove( szFile );

            if (dl != null)
            {
                synchronized(dl)
                {
                    // This wakes threads waiting in waitForFileInUse.
                    dl.notifyAll();
                }
            }
        }
    }
    /**
     * Waits until the file is no longer locked on the server.
     */
    public final void waitForFileInUse(String szFile) throws RemoteException
    {
        getLogger().debug("waitForFileInUse(" + szFile + ")");        
             
        // The lock is polled every 500 ms, so a stale lock also ends through getFileLock's
        // timeout. An interrupt is reported as a RemoteException.
        for(Object dl = null; (dl = getFileLock(szFile)) != null;)
        {
            synchronized(dl)
            {
            	try {
					dl.wait(500);
				} catch (InterruptedException e) {
					throw new RemoteException("Interrupted while waiting lock on " 
							+ szFile, e);
				}
            }
        }
        getLogger().debug("waitForFileInUse(" + szFile + ") DONE.");
    }
    
	/* Streaming */
    private RemoteObjectList getRemoteObjectList() {
        return m_remoteObjectList;
    }

    public ObjectID createOutputStream(String localName, long date)
    	throws IOException {
        ServerOutputStream oStream = new ServerOutputStream(localName);
        oStream.setLastModified(date);
        return getRemoteObjectList().putRemoteObject(oStream);
    }

    public void write(ObjectID streamId, int b) throws IOException {
        ServerOutputStream oStream = 
        	(ServerOutputStream) getRemoteObjectList().getRemoteObject(streamId);
        if (oStream == null)
            throw new IOException("Inknown stream ID: " + streamId);
        
        oStream.write(b);
    }

    public void write(ObjectID streamId, byte[] bytes, int offset, int len)
    	throws IOException {
        ServerOutputStream oStream = 
        	(ServerOutputStream) getRemoteObjectList().getRemoteObject(streamId);
        if (oStream == null)
            throw new IOException("Inknown stream ID: " + streamId);

        oStream.write(bytes, offset, len);
    }

    public void flush(ObjectID streamId) throws IOException {
        ServerOutputStream oStream = 
        	(ServerOutputStream) getRemoteObjectList().getRemoteObject(streamId);
        if (oStream == null)
            throw new IOException("Inknown stream ID: " + streamId);

        oStream.flush();
    }

    public void close(ObjectID streamId) throws IOException {
        ServerOutputStream oStream = 
        	(ServerOutputStream) getRemoteObjectList().getRemoteObject(streamId);
        if (oStream == null)
            throw new IOException("Inknown stream ID: " + streamId);

        // The stream is unregistered before closing, so it is gone from the list even if close
        // throws.
        getRemoteObjectList().destroyRemoteObject(streamId);
        oStream.close();
    }

    public ObjectID createInputStream(String localName, boolean memoryMapped, boolean useThread)
    	throws IOException {
        ServerInputStream is = new ServerInputStream(localName, memoryMapped, useThread);
        return getRemoteObjectList().putRemoteObject(is);
    }

    public VueBaOutputStream read(ObjectID streamId, int bytesToRead) throws IOException {
        ServerInputStream iStream = 
        	(ServerInputStream) getRemoteObjectList().getRemoteObject(streamId);
        if (iStream == null)
            throw new IOException("Inknown stream ID: " + streamId);

        return iStream.read(bytesToRead);
    }

    public void closeInputStream(ObjectID streamId) throws IOException {
        ServerInputStream iStream = 
        	(ServerInputStream) getRemoteObjectList().getRemoteObject(streamId);
        if (iStream == null)
            throw new IOException("Inknown stream ID: " + streamId);

        getRemoteObjectList().destroyRemoteObject(streamId);
        iStream.close();
    }

    public void mark(ObjectID streamId, int readlimit)
    	throws RemoteException {
        ServerInputStream iStream = 
            (ServerInputStream) getRemoteObjectList().getRemoteObject(streamId);
        // Unknown IDs are ignored here, unlike read and write, which throw.
        if (iStream != null )
        	iStream.mark(readlimit);
    }

    public void reset(ObjectID streamId)
    	throws IOException {
        ServerInputStream iStream = 
            (ServerInputStream) getRemoteObjectList().getRemoteObject(streamId);
        if (iStream != null )
        	iStream.reset();
    }

    public boolean markSupported(ObjectID streamId)
    	throws RemoteException {
        ServerInputStream iStream =
            (ServerInputStream) getRemoteObjectList().getRemoteObject(streamId);
        if (iStream != null )
        	return iStream.markSupported();
        return false;
    }

    public String getHost() throws RemoteException {
    	return m_host;
    }
}
