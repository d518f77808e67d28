/*
 * Keeps a disk cache that maps remote file keys to local copies under one configured directory,
 * and exposes it over RMI together with remote byte streams and per-file download locks. Entries
 * live in a LinkedHashMap kept in recency order by moving an entry to the end on reuse, so every
 * eviction walks from the front, oldest first. Size and file-count limits are enforced through
 * checkForDelete whenever an entry is added or resized, and a daily Swing timer drops entries
 * older than the configured lifetime. The map and its counters are serialized to a profile file
 * after twenty recorded changes and at JVM shutdown, and read back at startup, after which a
 * background thread deletes disk files that no entry refers to. Stream callers receive an ObjectID
 * from a RemoteObjectList and pass it back on every call until they close it.
 */
package com.melsanor.jvueserver;

import com.melsanor.core.ObjectID;
import com.melsanor.io.VueBaOutputStream;
import com.melsanor.io.PathUtils;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.util.JVueSettings;
import com.melsanor.jvueserver.util.Tagger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Timer;

public class CacheImpl extends UnicastRemoteObject implements com.melsanor.jvueserver.Cache {
    private final static JVueLogger logger = JVueLogger.getJVueLogger("com.melsanor.jvueserver.cache");
    /**
     * Appended to a cached file's local path to name the directory that holds its extracted
     * contents; getExtractionDir creates it and cleanExtractionDir empties it.
     */
    private final static String extractedDirSuffix = ".extracted";
    static JVueLogger getLogger() {
        return logger;
    }

    /**
     * Filename for the cache map.
     */
    private final static String profileFileBaseName = "cache.map";

    /**
     * Number of updateCacheDatabase calls that accumulate before the profile is rewritten; a lower
     * value writes the map file more often.
     */
    private final static int dumpThreshold = 20;

    /**
     * Entries evicted per checkForDelete call when the file count is over m_maxNumFiles, so a
     * cache far over the limit shrinks by ten per add or resize.
     */
    private final static int deleteBatchCount = 10;

    /**
     * Floor the constructor applies to the configured maximum file count.
     */
    static private final int minMaxNumFiles = 1000;

    /**
     * Floor in megabytes for the configured cache size; it also gives m_maxSize its value before
     * the constructor calls setMaximumSize.
     */
    private final static int minCacheSizeMb = 50;

    private final static long bytesPerMegabyte = 1048576L;    //1 Megabyte = 1048576 bytes exactly

    /**
     * When set, createCacheEntry swaps any local file name that cannot be encoded as ASCII for a
     * generated "temp0" name.
     */
    private final boolean m_asciiCheck;

    /** The data that we wish to keep around */
    private LinkedHashMap/*<String-->CacheEntry>*/ m_cacheList = new LinkedHashMap/*<String-->CacheEntry>*/();

    /** max size in bytes */
    private long m_maxSize = minCacheSizeMb * bytesPerMegabyte;

    /** max num of files */
    private long m_maxNumFiles;

    /** max life time in days */
    private int m_maxEntryLifeTime;

    /**
     * Fraction of m_maxSize freed when an add or resize would go past the size limit; with the 50
     * MB floor and 0.3 this is 15728640 bytes, oldest entries first.
     */
    private double m_deleteThreshold = 0.3;

    /** The current size of the cache in bytes */
    private long m_currentSize = 0;

    /**
     *  dump the map file only be certain number changes,
     *  in order to lower the dump frequency we increase
     *  this number
     */
    private int m_changeCount = 0;

    /**
     * Concatenated directly with file names by getProfileName and getNextTempNamePath, so the
     * profile and temp directories sit inside it only when the configured value ends with a
     * separator.
     */
    private String m_cacheDir;

    /**
     * Counter for generated temp directory names; it is saved in the profile, so numbering
     * continues after a restart instead of reusing directories.
     */
    private long m_tempCount = 0;

    /** This is the binding key. */
    private String m_host = null;

    /**
     * Fires once a day to run deleteByDate; the shutdown hook stops it.
     */
    private Timer m_maintenanceTaskTimer;

    /** Hashtable of LockedFileHash. */
    private Hashtable LockedFileHash = new Hashtable();
    /**
     * lockTimeoutMillis - timeout for the file lock, in milliseconds
     * the lock might go away if the file has not been modified in this time interval (in MilliSeconds)
     */
    private final static int lockTimeoutMillis = 10*60*1000;   // 10 minutes = 600000 MilliSeconds

    /**
     * Registry of open server-side input and output streams, keyed by the ObjectID handed to
     * remote callers.
     */
    private RemoteObjectList m_remoteObjectList = new RemoteObjectList();

    /**
     * The profile is read and checked (initiateCache) before the object is bound in the RMI
     * registry, and the expiry timer starts only after that.
     */
    public CacheImpl(JVueSettings settings) throws InstantiationException, RemoteException {
        m_cacheDir = settings.getCacheDir();
        if (!PathUtils.isValidPath(m_cacheDir)) {
            getLogger().error("Invalid Cache Directory :" + m_cacheDir);
            throw new RemoteException("Invalid Cache Directory :" + m_cacheDir);
        }
        try {
            File path = new File(m_cacheDir);
            if (!path.isDirectory()){
                path.mkdirs();
            }
        } catch (Exception e) {
            getLogger().error("Invalid Cache Directory :" + m_cacheDir);
            throw new RemoteException("Invalid Cache Directory :" + m_cacheDir, e);
        }
        // Any nonzero setting turns the ASCII name check on.
        m_asciiCheck = settings.getCacheForceAscii() != 0;
        int size = settings.getCacheSize(); // cache size in mega bytes
        // For example, a configured 20 MB becomes 50 MB, which setMaximumSize stores as 52428800
        // bytes.
        if (size < minCacheSizeMb) {
            size = minCacheSizeMb;
        }
        setMaximumSize(size);

        m_maxNumFiles = settings.getCacheMaxNumFiles();
        // For example, a configured limit of 500 files is raised to 1000.
        if(minMaxNumFiles > m_maxNumFiles) {
            m_maxNumFiles = minMaxNumFiles;
        } 
        m_maxEntryLifeTime = settings.getCacheEntryMaxLifeTime();
        // Lifetime is at least one day, so deleteByDate never computes a cutoff at or after the
        // current time, which would expire every entry.
        if(m_maxEntryLifeTime < 1) {
            m_maxEntryLifeTime = 1;
        }
        initiateCache();

        String hostName = settings.getHostName();
        int rmiPort = settings.getRMIPort();
        // This host:port string is the registry address used below and the value getHost returns.
        m_host = hostName + ":" + rmiPort;

        // In direct-connection mode nothing is bound; a bind failure is only logged and
        // construction goes on.
        if (!settings.isDirectConnection()) {
            getLogger().debug("Trying to bind to //" + m_host + "/Cache");
            try {
                Naming.rebind("rmi://" + m_host + "/Cache", this);
            } catch (Exception e) {
                getLogger().error("Unable to bind the cache manager.", e);
            }
            getLogger().debug("Cache bound in registry.");
        } 

        // Started last, once the map is loaded.
        startMaintenanceTaskTimer();
    }

    /**
     * Rebuilds state when the cache directory or the profile file is gone, for example after
     * clearCache deleted the profile; getFileCacheName and createCacheEntry call it before adding
     * entries. A missing profile makes readProfile throw inside initiateCache, which resets the
     * map and writes a fresh profile.
     */
    private void validateCacheProfile() throws InstantiationException {
        File p = new File(m_cacheDir);
        if (!p.exists()){
            p.mkdirs();
            initiateCache();
        } else {
            File profileFile = new File(getProfileName());
            if (!profileFile.exists()) {
                initiateCache();
            }
        }
    }
    
    /**
     * Snapshots the local paths of all entries on the calling thread, so the background scan never
     * iterates the live map. The scan compares against absolute paths, so an entry only protects
     * its file when its stored local path is already absolute.
     */
    private void validateCacheFilesOnDisk() {
        final HashSet cachedFiles = new HashSet();
        Iterator i = m_cacheList.values().iterator();
        while (i != null && i.hasNext()) {
            CacheEntry entry = (CacheEntry)i.next();
            if (entry != null) {
                cachedFiles.add(entry.getLocal());
            }
        }
        // scan the cache directory in a separate thread
        Thread thread = new Thread("Deleting files not belong to Server cache") {
            public void run() {
                validateCacheFilesOnDisk(new File(m_cacheDir), cachedFiles);
            }
        };
        thread.start();
    }

    /**
     * Walks the tree depth first, deleting every regular file that is neither the profile nor in
     * the snapshot, then removes the directory if nothing is left in it, which can include the
     * cache root itself.
     */
    private void validateCacheFilesOnDisk(File dir, final HashSet cachedFiles) {
        if (dir != null && dir.exists()) {
            File[]  files = dir.listFiles();
            for (int j = 0; j < files.length; j++) {
                if (files[j].isDirectory()) {
                    validateCacheFilesOnDisk(files[j], cachedFiles);
                } else {
                    if (!files[j].getAbsolutePath().equals(getProfileName())
                        && !cachedFiles.contains(files[j].getAbsolutePath())) {
                        getLogger().debug("Deleting " + files[j].getAbsolutePath() + " because it does not belong to any cache entry.");
                        files[j].delete();
                    }
                }
            }
            // Listed again after the deletions so a directory emptied by this pass is removed as
            // well.
            files = dir.listFiles();
            if (files == null || files.length == 0) {
                dir.delete();
            }
        }
    }
    
    /**
     * readProfile throws only when the profile is absent or its path is rejected; a corrupt
     * profile is reset inside readProfile without throwing, so the disk scan then runs against an
     * empty map and deletes every cached file except the profile. dumpProfile logs its own IO
     * errors, so the InstantiationException arises only from other exceptions it lets through.
     */
    private void initiateCache() throws InstantiationException {
        try {
            readProfile();
            validateCacheFilesOnDisk();
        } catch (Exception fileNotFoundException) {
            // initialized blank
            initialValues();
            try {
                dumpProfile();
            } catch (Exception ioe) {
                throw new InstantiationException("Unable to write new cache database");
            }
        }
        // Runs on every initiateCache call, including those made through validateCacheProfile, and
        // each call registers another hook.
        addShutdownHook();
    }

    /** Add a shutdown hook to dump the profile when the JVM shuts down. */
    private void addShutdownHook() {
        // At JVM exit the map is written out whatever the change count, then the expiry timer is
        // stopped.
        Runtime.getRuntime().addShutdownHook(new Thread("Cache Profile Dumper Shutdown Hook") {
            public void run() {
                dumpProfile();
                stopCleanupTimer();
            }
        });
    }

    /**
     * Resets only the in-memory state; files on disk and the profile are left alone.
     */
    private void initialValues() {
        m_tempCount = 0;
        m_currentSize = 0;
        m_cacheList = new LinkedHashMap/*<String-->CacheEntry>*/();
    }

    /**
     * The cast to long happens before the multiplication, so 4096 MB gives 4294967296 bytes
     * instead of overflowing int. Unlike the constructor, this public setter applies no 50 MB
     * floor.
     */
    public synchronized void setMaximumSize(int size) throws java.rmi.RemoteException {
        m_maxSize = (long)size * bytesPerMegabyte;
    }

    public synchronized void setDeleteThreshold(double percentage) throws RemoteException {
        // Values outside the open range (0, 1), such as 0 or 1.0, are ignored without error.
        if (percentage <= 0 || percentage >= 1) return;
        m_deleteThreshold = percentage;
    }

    /**
     * Deletes the profile, then evicts entries from the front until m_maxSize bytes have been
     * freed or the map is empty. Each eviction calls updateCacheDatabase, so the profile can be
     * written again during this call; otherwise the next add recreates it through
     * validateCacheProfile.
     */
    public synchronized void clearCache() throws RemoteException {
        // delete the map file and the cached entries
        File f2 = new File(getProfileName());
        f2.delete();
        delete(m_maxSize);
        m_tempCount = 0;
    }

    public synchronized String getLocalName(String remoteFileName) throws RemoteException {
        return getLocalName(remoteFileName, false);
    }

    /**
     * Returns the local path only when an entry exists, its local path is set and fileExists
     * accepts it; -1 is passed instead of the recorded size when ignoreRemoteFileSize is true.
     * Every other case gives null.
     */
    public synchronized String getLocalName(String remoteFileName, boolean ignoreRemoteFileSize) throws RemoteException {
        String localFileName = null;
        if (remoteFileName == null) return null;
        CacheEntry entry = getEntry(remoteFileName);
        if (entry != null) {
            String local = entry.getLocal();
            int remoteFileSize = ignoreRemoteFileSize ? -1 : entry.getSize(); 
            if (local != null && fileExists(local, remoteFileSize)) {
                localFileName = local;
            }
        }
        return localFileName;
    }

    /**
     * Not synchronized itself; the single map lookup in getEntry is. Returns null for an unknown
     * or null key.
     */
    public RemoteFileInfo getRemoteFileInfo(String remoteFileName) throws RemoteException {
        if (remoteFileName == null) return null;
        CacheEntry entry = getEntry(remoteFileName);
        if (entry != null) {
            return new RemoteFileInfo(entry.getSize(), entry.getDate());
        }
        return null;
    }
    
    /**
     * For a cached file such as <dir>/3/temp3/a.zip this creates <dir>/3/temp3/a.zip.extracted if
     * needed and returns it with a trailing separator, either as an absolute path or as just
     * "a.zip.extracted" plus separator. It throws when the file is not cached, its parent is not
     * writable or the path is rejected, and the message then shows "null" for an uncached file.
     */
    public String getExtractionDir(String remoteFileName, boolean absolute) throws RemoteException {
        final String localFile = getLocalName(remoteFileName);
        if (localFile != null) {
            final File p = new File(localFile);
            final File parent = p.getParentFile();
            if (parent != null && parent.canWrite()) {
                final String result = localFile + extractedDirSuffix;
                if (PathUtils.isValidPath(result)) {
                    File f = new File(result);
                    if (!f.exists()) {
                        getLogger().debug("Extraction directory " + result + " doesn't exist, creating.");                        
                        f.mkdir();
                    }
                    if (absolute) return f.getAbsolutePath() + File.separator;
                    return f.getName() + File.separator;
                }
            }
        }
        throw new RemoteException("Can't create extraction directory within parent directory of " + localFile);
    }

    /**
     * Compares a byte count with the byte limit; a 60 MB file against a 50 MB cache gives true.
     */
    public synchronized boolean isTooBigToBeCached(int fileSize) throws RemoteException {
        if (m_maxSize < fileSize) return true;
        return false;
    }

    /**
     * A file counts as cached only if its local copy passes fileExists with the recorded size, the
     * caller's date is not newer than the recorded date and the sizes are equal; for example, a
     * recorded date of 1000 against a caller date of 2000 gives false.
     */
    public synchronized boolean isCached(String remoteFileName, long fileDate, int fileSize) throws java.rmi.RemoteException {
        CacheEntry entry = getEntry(remoteFileName);
         
        if (entry == null) { // no entry, file is not cached
            return false;
        } else {
            boolean fileExistsLocally = fileExists(entry.getLocal(), entry.getSize());
            if ((fileExistsLocally) && (fileDate <= entry.getDate()) && (fileSize == entry.getSize())){
                return true;      // file is cached
            } else {
                return false;     // file is not cached
            }
        }
    }

    /**
     * Puts a second file beside the cached file of remoteFileKey and records it under its own key
     * remoteFileName. If remoteFileKey has no entry yet, one is created first through the
     * four-argument overload with date 0 and size -1. For example, a key file at
     * <dir>/12/temp12/x.zip and localFileName b.txt give <dir>/12/temp12/b.txt.
     */
    public synchronized String getFileCacheName(String remoteFileKey, String localFileName, String remoteFileName, long date, int size) throws RemoteException {
        try {
            validateCacheProfile();
        } catch (InstantiationException ie) {
            getLogger().error("Error while validating cache profile", ie);
            return null;
        }
        String localFile = null;
        
        CacheEntry entry = getEntry(remoteFileKey);
        if (entry == null){
            // try to add the entry
            getFileCacheName(remoteFileKey, 0, -1, null);
            entry = getEntry(remoteFileKey);
        }
        if (entry == null) {
            return null;
        } else {
            if (localFileName == null) {
                localFileName = PathUtils.toValidFileName(getShortName(remoteFileName));
            }
            localFile = entry.getLocal();
            // The +1 keeps the trailing separator, so the directory and the new name join without
            // adding one.
            String localDirectory = localFile.substring(0, localFile.lastIndexOf(File.separator)+1);
            localFile = localDirectory + localFileName; 
            // Both checks must pass; otherwise null is returned and no entry is added or changed.
            if (PathUtils.isValidDirectory(localDirectory) && PathUtils.isValidChildPath(localDirectory, localFileName)){
                CacheEntry newEntry = getEntry(remoteFileName);
                if (newEntry == null){
                    update(remoteFileName, localFile, date, size);
                } else {
                    // An existing entry is updated in place and not moved to the end; setEntrySize
                    // adjusts the running total and may start an eviction.
                    newEntry.setLocal(localFile);
                    newEntry.setDate(date);
                    setEntrySize(newEntry, size);
                    updateCacheDatabase();
                }
            } else {
                getLogger().error("Error while creating cachefile name" + localFile);
                localFile = null;
            }
        }          
        return localFile;
    }

    /**
     * Looks for relativePath directly beside the cached file of remoteFileKey, then searches that
     * file's directory and all its subdirectories. A local path whose only separator is at
     * position 0, or which has none, is not searched.
     */
    public String directoryFileSearch(String remoteFileKey, String relativePath) throws RemoteException {
        if (remoteFileKey == null || remoteFileKey.trim().length() == 0) return null;
        if (relativePath == null || relativePath.trim().length() == 0) return null;
        final String localFileName = getLocalName(remoteFileKey);
        final int lastSlashIndex = localFileName == null ? -1 : localFileName.lastIndexOf(File.separator);
        if (lastSlashIndex > 0) {
            final String directory = localFileName.substring(0, lastSlashIndex + 1);
            final String result = directory + relativePath;
            if (fileExists(result, -1))
                return result;
            final File f = new File(directory);
            if (f.exists() && f.isDirectory()) {
                return findFileInDirectory(f, relativePath, true);
            }
        }
        return null;
    }

    public String searchXRefDirectories(String relativePath, String searchIn) {
        if (relativePath == null || relativePath.trim().length() == 0) return null;
        if (searchIn == null || searchIn.trim().length() == 0) return null;
        final StringTokenizer t = new StringTokenizer(searchIn, ";");
        while (t.hasMoreElements()) {
            String d = (String) t.nextElement();
            boolean includeSubdirs = false;
            if (d.endsWith("**")) {
                includeSubdirs = true;
                d = d.substring(0, d.length() - 2);
            } else if (d.endsWith("*")) {
                d = d.substring(0, d.length() - 1);
            }
            final File f = new File(d);
            if (f.exists() && f.isDirectory()) {
                getLogger().debug("Searching for " + relativePath + " in " + f);
                final String result = findFileInDirectory(f, relativePath, includeSubdirs);
                if (result != null)
                    return result;
            }
        }
        return null;
    }

    /**
     * A direct hit counts only if isValidChildPath accepts relativePath under dir; otherwise, when
     * includeSubdirs is set, subdirectories are searched depth first in listing order and the
     * first absolute path found is returned.
     */
    private static String findFileInDirectory(File dir, String relativePath, boolean includeSubdirs) {
        File f = new File(dir, relativePath);
        if (f.exists() && PathUtils.isValidChildPath(dir.getPath(), relativePath))
            return f.getAbsolutePath();
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory() && includeSubdirs) {
                String result = findFileInDirectory(files[i], relativePath, true);
                if (result != null)
                    return result;
            }
        }
        return null;
    }

    /**
     * Replaces an entry's size while keeping m_currentSize consistent, with non-positive sizes
     * counted as zero; for example, going from 100 to 250 bytes adds 150 to the total. The size is
     * stored as an int, and the trailing checkForDelete(0) lets growth trigger eviction.
     */
    private void setEntrySize(CacheEntry entry, long b) {
        if (entry.getSize() > 0) {
            m_currentSize -= entry.getSize();
        }
        entry.setSize((int)b);
        if (b > 0) {
            m_currentSize += b;
        }
        checkForDelete(0);
    }

    /**
     * Returns the local path for filePath, creating a new entry and empty file when there is no
     * entry or its local file has vanished. Otherwise it empties the extraction directory, records
     * the new date and size and moves the entry to the end as most recently used.
     */
    public synchronized String getFileCacheName(String filePath, long date, int size, String shortName) throws RemoteException {
        if (filePath == null){
            return null;
        }
        CacheEntry entry = getEntry(filePath);
        if (entry == null) {
            return createCacheEntry(filePath, date, size, shortName);
        }
        File localFile = new File(entry.getLocal());
        if (!localFile.exists()) {
            // The stale entry is removed and its size subtracted before a fresh one is created
            // under the same key.
            removeCacheEntry(entry);
            return  createCacheEntry(filePath, date, size, shortName);
        }
        cleanExtractionDir(entry.getLocal());
        entry.setDate(date);
        setEntrySize(entry, size);
        putEntryOnTop(entry);
        return entry.getLocal();
    }

    /**
     * Deletes only direct children of the extraction directory; File.delete fails on non-empty
     * subdirectories, so those stay.
     */
    private void cleanExtractionDir(String localFileName) {
        File test = new File(localFileName);
        if (test.getParentFile() != null) {
            String extractDirName = localFileName + extractedDirSuffix;
            File extractDir = new File(extractDirName);
            if (extractDir.exists()) {
                File[] extractFiles = extractDir.listFiles();
                if (extractFiles != null && extractFiles.length != 0) {
                    for (int i = 0; i < extractFiles.length; i++) {
                        File file = extractFiles[i];
                        if (PathUtils.isValidChildPath(extractDirName, file.getName())) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * File.length gives 0 when the profile does not exist, so the diagnostics report 0 in that
     * case.
     */
    private long getMapFileSize() {
        File f = new File(getProfileName());
        return f.length();
    }

    private String getProfileName() {
        return m_cacheDir + profileFileBaseName;
    }

    /**
     * Synchronized so remote threads read the counters under the same lock that updates them.
     */
    synchronized long getCacheSize() {
        return m_currentSize;
    }

    synchronized long getCacheMaxSize() {
        return m_maxSize;
    }

    synchronized long getCacheNumFiles() {
        return  m_cacheList.size();
    }

    synchronized long getCacheMaxNumFiles() {
        return m_maxNumFiles;
    }

    synchronized int getCacheMaxEntryLifeTime() {
        return m_maxEntryLifeTime;
    }

    /**
     * Spreads temp directories over 64 buckets by the running count; for example, count 70 gives
     * "6<sep>temp70" and the next name uses 71.
     */
    private synchronized String getNextTempName() {
        String num = (m_tempCount % 64) + File.separator + "temp" + m_tempCount;
        m_tempCount++;
        return num;
    }

    /**
     * mkdirs creates both the bucket directory and the per-entry temp directory, so every new
     * entry gets a directory of its own.
     */
    private String getNextTempNamePath() {
        String num = getNextTempName();
        String tempNamePath = m_cacheDir + num;
        File tempPath = new File(tempNamePath);
        tempPath.mkdirs();
        return tempNamePath;
    }

    /**
     * Keys are the remote paths, or the full URL including any query string for entries made by
     * createCacheEntry.
     */
    private synchronized CacheEntry getEntry(String remotePath) {
        return (CacheEntry)(m_cacheList.get(remotePath));
    }

    private synchronized void addEntry(CacheEntry entry) {
        m_cacheList.put(entry.getRemote(), entry);
    }

    private synchronized void removeEntry(CacheEntry entry) {
        m_cacheList.remove(entry.getRemote());
    }

    /**
     * The first value in iteration order is the one added or moved to the end longest ago.
     */
    private synchronized CacheEntry getFirstEntry() {
        Iterator i = m_cacheList.values().iterator();
        if (i != null && i.hasNext()) {
            return (CacheEntry)(i.next());
        } else {
            return null;
        }
    }

    /**
     * The map uses insertion order, and putting an existing key again does not change its
     * position, so the entry is removed first to send it to the end.
     */
    private synchronized void putEntryOnTop(CacheEntry entry) {
        removeEntry(entry);
        addEntry(entry);
    }

    /**
     * Creates an empty local file for a new key and records it. The query after the last '?' is
     * stripped only for naming; the extension is kept only when it is shorter than 8 characters
     * counting the dot, so "x/file.html?a=1" gives ".html".
     */
    private synchronized String createCacheEntry(String urlPath, long date, int size, String realName) {
        try {
            validateCacheProfile();
        } catch (InstantiationException ie) {
            getLogger().error("Error while validating cache profile", ie);
            return null;
        }
        // The original key, query included, is kept so the entry is stored under exactly what
        // callers look up.
        String p2 = urlPath;
        int qpos = urlPath.lastIndexOf("?");
        if (qpos > 0){
            urlPath = urlPath.substring(0, qpos);
        }          
        String extension = "";
        int pos = urlPath.lastIndexOf(".");
        if (pos > 0) {
            // For "x/a.html", length 8 minus position 3 is 5, which is below 8, so ".html" is
            // kept.
            if ((urlPath.length() - pos) < 8) {
                extension = urlPath.substring(pos);
            }
        }
        // each new entry gets its own temp directory
        File name = new File(getNextTempNamePath());

        //get a tentative name for the newly created file. The name will be tested later, then re-generated if necessary.
        String newLocalFileName = "temp0" + extension;
        String shortName = null;
        // A supplied real name is preferred over the last part of the URL.
        if (realName == null){
            shortName = getShortName(urlPath);
        } else {
            shortName = getShortName(realName);
        }
        newLocalFileName = PathUtils.toValidFileName(shortName);
        // If the encoder lookup throws, asciiName stays false and the generated name is used.
        if (m_asciiCheck) {
            boolean asciiName = false;
            try {
                asciiName = Charset.forName("ASCII").newEncoder().canEncode(newLocalFileName);
            } catch (Exception e) {}

            if (!asciiName) newLocalFileName = "temp0" + extension;            
        }
        
        // A name that is blank after conversion also falls back to the generated name.
        if (newLocalFileName.trim().equals("")) newLocalFileName = "temp0" + extension;
        
        // The chosen name must stay inside the new temp directory; otherwise the generated name
        // replaces it.
        if (!PathUtils.isValidChildPath(name.getPath(), newLocalFileName)){
            getLogger().error("Error while validating local file, generating new file name ...");
            newLocalFileName = "temp0" + extension;
        }
        File newFile = new File(name, newLocalFileName);

        boolean fileCreateSuccess = false;
        int counter = 0;
        
        // Up to 100 attempts. After a failed attempt the name becomes temp<counter><ext>, so the
        // first retry is "temp1.html"; since the directory was just created, the first attempt
        // normally succeeds.
        while (!fileCreateSuccess) {
            if (counter++ >= 100) break;
            if (!newFile.exists()) {
                try {
                    fileCreateSuccess = newFile.createNewFile();
                    if (fileCreateSuccess) {
                        // A non-negative date becomes the file's modification time; a failure to
                        // set it is ignored.
                        if ((date >= 0) && (!newFile.setLastModified(date))) {
                        }
                    }
                } catch (Exception e) {
                    getLogger().error("Error while creating local file :" + newFile, e);
                }
            }
            if (!fileCreateSuccess){
                getLogger().warn("Failed to use file " + newFile + ", generating new file name ...");
                newFile = new File(name, ("temp" + counter + extension));
            }
        }
        // The entry is recorded only after the file was created and passes isValidFile, so a
        // failed creation leaves the map unchanged.
        if (fileCreateSuccess && PathUtils.isValidFile(newFile)) {
            //create the Entry
            update(p2, newFile.getPath(), date, size);
            return newFile.getPath();
        } else {
            return null;
        }
    }

    /**
     * Delegates to PathUtils.getShortName so all name shortening goes through one place.
     */
    String getShortName(String fullName) {
        return PathUtils.getShortName(fullName);
    }

    /** Remove a cache entry from the map and decrement the total cache
     * size by the length of the local file.
     */
    private synchronized void removeCacheEntry(CacheEntry entry) {
        removeEntry(entry);
        if (entry.getSize() > 0) {
            m_currentSize -= entry.getSize();
        }
        // Clamped because entries with sizes recorded differently over time can take the total
        // below zero.
        if (m_currentSize < 0) {
            m_currentSize = 0;
        }
    }

    /** Add a cache entry to the map and increment the total cache size
     * by the length of the local file.
     */
    private synchronized void addCacheEntry(CacheEntry entry) {
        String remote = entry.getRemote();
        CacheEntry existingEntry = getEntry(remote);
        // The new entry still replaces the existing one under the same key; only a warning is
        // logged.
        if (existingEntry != null) {
            getLogger().warn("Cache entry with key " + remote + " already exists.");
        }
        addEntry(entry);
        if (entry.getSize() > 0) {
            m_currentSize += entry.getSize();
        }
        updateCacheDatabase();
    }

    /**
     * needed is the size of the file about to be added. For example, with a 50 MB limit, 45 MB in
     * use and 8 MB needed, 53 > 50 starts an eviction of 15 MB, oldest first. The count check runs
     * on its own and removes at most ten entries.
     */
    private void checkForDelete(int needed) {
        if (needed < 0) needed = 0;
        long sz = getCacheSize();
        long maxSize = getCacheMaxSize();
        if ((sz + needed) > maxSize) {
            delete((long)(m_deleteThreshold * m_maxSize));
        }
        if (getCacheNumFiles() > getCacheMaxNumFiles()) {
            deleteByCount(deleteBatchCount);
        }
    }

    /**
     * The following method is not synchronized, but that is OK because it is only called by a method that synchronizes
     * before calling it.
     */
    private void deleteByCount(int num2Delete) {
        // Entries are dropped from the map even when their file could not be deleted; that case is
        // only logged.
        CacheEntry entry = null;
        Iterator iterator = m_cacheList.entrySet().iterator();
        while ((num2Delete > 0) && (iterator.hasNext())) {
            Map.Entry mapEntry = (Map.Entry) iterator.next();
            entry = (CacheEntry)mapEntry.getValue();
            boolean deleted = deleteFile(entry.getLocal());
            iterator.remove();
            updateCacheDatabase();
            if (entry.getSize() > 0) {
                m_currentSize -= entry.getSize();
            }
            if (deleted) {
                getLogger().debug("Delete the cached remote file: " + entry.getRemote() + ", the cached local file: " + entry.getLocal() +
                                  ", free up " + entry.getSize() + " bytes");
            } else {
                getLogger().error("Can not delete the cached remote file: " + entry.getRemote() + ", the cached local file: " + entry.getLocal());
            }
            num2Delete--;
        }
        if (m_currentSize < 0) {
            m_currentSize = 0;
        }
    }

    /**
     * Expiry uses each entry's creation time, stamped in update, not the remote file date. Matches
     * are collected first and removed afterwards because deleteCacheFile changes the map. An entry
     * whose file cannot be deleted stays in the map.
     */
    private synchronized void deleteByDate(int days) {
        long curTime = Calendar.getInstance().getTime().getTime();
        // Long arithmetic throughout; 7 days gives 604800000 ms.
        long expire = 1000l * 60l * 60l * 24l * (long)days;
        long deleteOld = curTime - expire;
        Vector veTemp = new Vector();
        Iterator e = m_cacheList.values().iterator();
        CacheEntry entry = null;
        while (e != null && e.hasNext()) {
            entry = (CacheEntry)(e.next());
            if (entry != null) {
                if (entry.getEntryDate() < deleteOld) {
                    veTemp.add(entry);
                }
            }
        }
        for (int k = 0; k < veTemp.size(); k++) {
            entry = (CacheEntry)(veTemp.get(k));
            deleteCacheFile(entry);
        }
    }

    /**
     * The following method is not synchronized, but that is OK because it is only called by a method that synchronizes
     * before calling it.
     */
    private long delete(long size2Del) {
        // Stops once the bytes freed reach size2Del or the map runs out. Entries with a
        // non-positive size free nothing toward the target but are still removed. Returns the
        // bytes actually freed.
        long deletedSize = 0;
        CacheEntry entry = null;
        Iterator iterator = m_cacheList.entrySet().iterator();
        while ((deletedSize < size2Del) && (iterator.hasNext())) {
            Map.Entry mapEntry = (Map.Entry) iterator.next();
            entry = (CacheEntry)mapEntry.getValue();
            boolean deleted = deleteFile(entry.getLocal());
            iterator.remove();
            updateCacheDatabase();
            if (entry.getSize() > 0) {
                m_currentSize -= entry.getSize();
                deletedSize += entry.getSize();
            }
            if (deleted) {
                getLogger().debug("Delete the cached remote file: " + entry.getRemote() + ", the cached local file: " + entry.getLocal() +
                                  ", free up " + entry.getSize() + " bytes");
            } else {
                getLogger().error("Can not delete the cached remote file: " + entry.getRemote() + ", the cached local file: " + entry.getLocal());
            }
        }
        if (m_currentSize < 0) {
            m_currentSize = 0;
        }

        return deletedSize;
    }

    /**
     * Returns the bytes freed, 0 for an unknown key, or -1 when the local file could not be
     * deleted, in which case the entry is kept.
     */
    public synchronized int deleteCacheFile(String remoteFile) throws RemoteException {
        CacheEntry entry = getEntry(remoteFile);
        if (entry!= null) {
            return deleteCacheFile(entry);
        } else {
            return 0;
        }
    }

    private synchronized int deleteCacheFile(CacheEntry entry) {
        int deletedSize = 0;

        if (deleteFile(entry.getLocal())) {
            removeCacheEntry(entry);
            updateCacheDatabase();
            int entrySize = entry.getSize();
            if (entrySize < 0) {
                entrySize = 0;
            }
            getLogger().debug("Scheduled " + entry.getLocal() + " to be deleted to free up " + entrySize + " bytes");
            return entrySize;
        }
        return -1;
    }

    /**
     * A missing file counts as deleted. After a real deletion the parent, usually the per-entry
     * temp directory, is removed only when it is empty, so it stays while a sibling such as a
     * .extracted directory remains.
     */
    private boolean deleteFile(String fullPath) {
        if (fullPath == null) {
            return false;
        }
        File file = new File(fullPath);

        /*
         * if file doesn't exist, we consider the file has been deleted.
         * directory will be untouched as it may still used by other files.
         */
        if (!file.exists()) {
            return true;
        }

        if (file.delete()) {
            // the parent folder is only deleted when it has no files left
            String parentPhysicalFile = file.getParent();
            if (parentPhysicalFile != null) {
                File parentFile = new File(parentPhysicalFile);
                String[] children = parentFile.list();
                if (children != null && children.length == 0) {
                    if (parentFile.delete()) {
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /** dump map file */
    private synchronized void dumpProfile() {
        // Writes the temp counter, the size total and the whole map to the profile, and only when
        // PathUtils accepts the path as writable and safe.
        try {

            String profileName = getProfileName();

            // Validate the profile name before opening the file.
            if (PathUtils.isWritablePath(profileName) && PathUtils.isSafePath(profileName)) {
                FileOutputStream fos = new FileOutputStream(profileName);
                writeObject(new ObjectOutputStream(fos));
                fos.close();
            } else {
                throw new IOException("Invalid profileName: " + profileName);
            }
        } catch (java.io.IOException e) {
            getLogger().error("IOException while trying to dump profile", e);
        }
        // Reset even after a failed write, so the next attempt comes only after another twenty
        // changes or at shutdown.
        m_changeCount = 0;
    }

    /**
     * Field order must match readObject exactly.
     */
    private void writeObject(ObjectOutputStream s) throws java.io.IOException {
        s.writeLong(m_tempCount);
        s.writeLong(m_currentSize);
        s.writeObject(m_cacheList);
        s.flush();
    }

    /**
     * Reads in the order writeObject wrote. Anything other than a LinkedHashMap raises
     * IOException, which readProfile catches and turns into an empty cache.
     */
    private void readObject(ObjectInputStream s) throws java.io.IOException, ClassNotFoundException {
        m_tempCount = s.readLong();
        m_currentSize = s.readLong();
        Object o = s.readObject();
        if ((o != null) && (o instanceof LinkedHashMap/*<String-->CacheEntry>*/)) {
            m_cacheList = (LinkedHashMap/*<String-->CacheEntry>*/)o;
        } else {
            throw new java.io.IOException("Expecting a vector and got " + o);
        }
    }

    /** read map file */
    private void readProfile() throws java.io.FileNotFoundException {
        // A missing or rejected profile throws FileNotFoundException so that initiateCache builds
        // a blank cache. Any read or deserialization error is handled here by resetting to empty
        // without throwing.
        String cacheFileName = getProfileName();
        if (!PathUtils.fileExists(cacheFileName, -1) || !PathUtils.isSafePath(cacheFileName)) {
            getLogger().warn("Profile : " + cacheFileName + " does not exists");
            throw new java.io.FileNotFoundException();
        }

        boolean all_right= false;
        FileInputStream fis = new FileInputStream(cacheFileName);
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            readObject(ois);
            all_right = true;
            fis.close();
        } catch (Exception e) {
            // treat it as it was never there, clean up and leave quietly
            initialValues();
        }

        // Only the first value is type-checked, as a cheap test that the map holds CacheEntry
        // objects.
        if (all_right) {
            // check the first entry to make sure it is indeed an CacheEntry
            if (m_cacheList.size() > 0){
                Object obj = getFirstEntry();
                if (!(obj instanceof CacheEntry)) {
                    initialValues();
                }
            }
        }
    }

    /**
     * Called to update the database file that keeps track of the contents of the Cache.
     */
    private synchronized void updateCacheDatabase() {
        // Counts changes since the last write; every mutating path calls this instead of writing
        // the profile directly.
        m_changeCount++;
        if (m_changeCount >= dumpThreshold) {
            dumpProfile();
        }
    }

    /**
     * Swing Timer uses the delay as its first delay too, so the first expiry pass runs one day
     * (86400000 ms) after startup. It runs on the event dispatch thread, and deleteByDate takes
     * the cache lock.
     */
    private void startMaintenanceTaskTimer() {
        ActionListener taskPerformer = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                int numDays = getCacheMaxEntryLifeTime();
                deleteByDate(numDays);
            }
        };
        int delay = 1000 * 60 * 60 * 24;    // 1 day period
        m_maintenanceTaskTimer = new Timer(delay, taskPerformer);
        m_maintenanceTaskTimer.start();
    }

    /**
     * Called only from the shutdown hook.
     */
    private void stopCleanupTimer() {
        m_maintenanceTaskTimer.stop();
        m_maintenanceTaskTimer = null;
    }

    /**
     * Called after remote has been modified.
     * @param remoteFile key of the cache entry
     * @param localFile to check for size and date
     * @throws RemoteException
     */
    public synchronized void updateCacheEntry(String remoteFile, String localFile) throws RemoteException {
        // Takes size and date from the file on disk. File.length and File.lastModified return 0
        // for a missing file, so the entry would then get size 0 and date 0.
        CacheEntry entry = getEntry(remoteFile);
        if (entry != null) {
            File local = new File(localFile);
            long fileLen = local.length();
            long fileDate = local.lastModified();
            setEntrySize(entry, fileLen);
            entry.setDate(fileDate);
            updateCacheDatabase();
        }
    }

    /**
     * Makes room before adding, counting the incoming size, then stamps the new entry with the
     * current time, which deleteByDate later uses for expiry.
     */
    private void update(String remoteFileName, String localFileName, long fileDate, int fileSize) {
        checkForDelete(fileSize);
        CacheEntry entry = new CacheEntry(Calendar.getInstance().getTime().getTime(),
                remoteFileName, localFileName, fileDate, fileSize);
        addCacheEntry(entry);
    }

    /** Checks if the file exists on the FS.
     */
    public boolean fileExists(String filePath, int fileSize) throws RemoteException{
        return PathUtils.fileExists(filePath, fileSize);

    }

    /** Returns the length of the local file.
     */
    public long getLocalFileLength(String filePath) throws RemoteException{
        return PathUtils.getFileLength(filePath);
    }


    /** Returns the current lock of the file, removing it when it is stale. */
    public final Object getFileLock(String filePath) {
        if (filePath==null)
            return null;

        // The local length is read under the cache lock, which is released before the lock table
        // is taken.
        final long lt = System.currentTimeMillis();
        long localLen = 0l;

        synchronized (this) {
            CacheEntry e = getEntry(filePath);
            if (e != null) {
                File f = new File(e.getLocal());
                if (f.exists()) {
                    localLen = f.length();
                }
            }
        }

        DownloadLock lock = null;
        synchronized (LockedFileHash) {

            lock = (DownloadLock)LockedFileHash.get(filePath);
            if(lock != null) {

                // A lock counts as stale only if the file length has not changed since the last
                // check and more than ten minutes have passed; for example, a download stuck at
                // 4096 bytes for 11 minutes loses its lock and null is returned. Any length change
                // refreshes the timestamp.
                if (lock.lastSize==localLen && (lt - lock.lastTime)>lockTimeoutMillis) {
                    // remove the stale file lock
                    removeFileLock(filePath);
                    lock = null;

                } else if (lock.lastSize != localLen) {

                    // update the lock timestamp
                    lock.lastTime = lt;
                    lock.lastSize = localLen;
                }
            } 

            return lock;
        }
    }


    /** Create and add the specified lock to the hash of currently locked files; null if the file is already locked. */
    public final Object createFileLock(String filePath) {
        // Returns a new lock, or null while a live lock exists. The check and the put happen under
        // one hold of the table monitor, and that monitor is reentrant for the nested getFileLock
        // call.
        getLogger().debug("createFileLock("+filePath+")");
        DownloadLock lock = null;
        synchronized(LockedFileHash) {
            if (getFileLock(filePath) == null) {
                lock = new DownloadLock();
                lock.lastTime = System.currentTimeMillis();
                if (LockedFileHash.put(filePath, lock)!=null) {
                    getLogger().error("File " + filePath + " is already locked");
                    lock = null;
                }
            }
            return lock;
        }
    }

    /** Remove and notify the lock. */
    public final void removeFileLock(String filePath) {
        // notifyAll wakes threads in waitForFileInUse blocked on this lock object so they check
        // again at once.
        getLogger().debug("removeFileLock("+filePath+")");
        synchronized (LockedFileHash) {
            Object oldLock = LockedFileHash.remove(filePath);
            if (oldLock != null) {
                synchronized(oldLock) {
                    oldLock.notifyAll();
                }
            }
        }
    }

    /** Waits until the file is no longer locked. */
    public final void waitForFileInUse(String filePath) throws RemoteException {
        // Each wait also ends after 500 ms, so a waiter notices a lock that became stale even
        // without a notify. Interruption is turned into a RemoteException.
        getLogger().debug("waitForFileInUse("+filePath+")");
        Object otherLock = null;
        while ((otherLock = getFileLock(filePath)) != null) {
            synchronized (otherLock) {
                try {
                    otherLock.wait(500);
                }
                catch (InterruptedException ie) {
                    throw new RemoteException("Interrupted while waiting lock on " + filePath, ie);
                }
            }
        }
        getLogger().debug("waitForFileInUse("+filePath+") DONE.");
    }

    private RemoteObjectList getRemoteObjectList() {
        return m_remoteObjectList;
    }

    /**
     * The returned ID must be passed to write, flush and close; the last modification time is
     * given to the stream object up front.
     */
    public ObjectID createOutputStream(String fullPath, long lastModTime) throws IOException {
        ServerOutputStream os = new ServerOutputStream(fullPath);
        os.setLastModified(lastModTime);
        ObjectID oid = getRemoteObjectList().putRemoteObject(os);
        return oid;
    }
    public void write(ObjectID oid, int b) throws IOException {
        ServerOutputStream os = (ServerOutputStream) getRemoteObjectList().getRemoteObject(oid);
        if (os == null) {
            throw new IOException("Unknown stream ID: " + oid);
        }
        os.write(b);
    }
    public void write(ObjectID oid, byte b[], int off, int len) throws IOException {
        ServerOutputStream os = (ServerOutputStream) getRemoteObjectList().getRemoteObject(oid);
        if (os == null) {
            throw new IOException("Unknown stream ID: " + oid);
        }
        os.write(b, off, len);
    }
    public void flush(ObjectID oid) throws IOException {
        ServerOutputStream os = (ServerOutputStream) getRemoteObjectList().getRemoteObject(oid);
        if (os == null) {
            throw new IOException("Unknown stream ID: " + oid);
        }
        os.flush();
    }
    /**
     * The ID is removed from the registry before closing, so it is gone even if close throws.
     */
    public void close(ObjectID oid) throws IOException {
        ServerOutputStream os = (ServerOutputStream) getRemoteObjectList().getRemoteObject(oid);
        if (os == null) {
            throw new IOException("Unknown stream ID: " + oid);
        }
        getRemoteObjectList().destroyRemoteObject(oid);
        os.close();
    }

    /**
     * The stream is opened here, and callers then use the returned ID with read, mark, reset,
     * length and closeInputStream.
     */
    public ObjectID createInputStream(String fullPath, boolean zipped, boolean subversion) throws IOException {
        ServerInputStream is = new ServerInputStream(fullPath, zipped, subversion);
        ObjectID oid = getRemoteObjectList().putRemoteObject(is);
        return oid;
    }

    /**
     * Returns what the server stream's read produces for the requested size; an unknown ID throws.
     */
    public VueBaOutputStream read(ObjectID oid, int sz) throws IOException {
        ServerInputStream is = (ServerInputStream) getRemoteObjectList().getRemoteObject(oid);
        if (is == null) {
            throw new IOException("Unknown stream ID: " + oid);
        }
        VueBaOutputStream response = is.read(sz);
        return response;
    }
    public void closeInputStream(ObjectID oid) throws IOException {
        ServerInputStream is = (ServerInputStream) getRemoteObjectList().getRemoteObject(oid);
        if (is == null) {
            throw new IOException("Unknown stream ID: " + oid);
        }
        getRemoteObjectList().destroyRemoteObject(oid);
        is.close();
    }
    /**
     * Unlike read and write, an unknown ID here is ignored without error.
     */
    public void mark(ObjectID oid, int readLimit) throws RemoteException {
        ServerInputStream is = (ServerInputStream) getRemoteObjectList().getRemoteObject(oid);
        if (is != null) {
            is.mark(readLimit);
        }
    }
    public void reset(ObjectID oid) throws IOException {
        ServerInputStream is = (ServerInputStream) getRemoteObjectList().getRemoteObject(oid);
        if (is != null) {
            is.reset();
        }
    }
    /**
     * An unknown ID gives length 0 and not an exception.
     */
    public long length(ObjectID oid) throws IOException {
        ServerInputStream is = (ServerInputStream) getRemoteObjectList().getRemoteObject(oid);
        if (is != null) {
            return is.length();
        }
        return 0;
    }
    /**
     * An unknown ID reports that marks are not supported.
     */
    public boolean markSupported(ObjectID oid) throws RemoteException {
        ServerInputStream is = (ServerInputStream) getRemoteObjectList().getRemoteObject(oid);
        if (is != null) {
            return is.markSupported();
        }
        return false;
    }
    public String getHost() throws java.rmi.RemoteException {
        return m_host;
    }

    /**
     * -1 marks a null or unknown path, so a real size is never confused with "not cached".
     */
    synchronized int getSize(String filePath) throws RemoteException {
        if (filePath == null) return -1;
        CacheEntry entry = getEntry(filePath);
        if (entry != null) {
            return entry.getSize();
        } else {
            return -1;
        }
    }

    /**
     * 0 marks a null or unknown path.
     */
    synchronized long getDate(String filePath) throws RemoteException {
        if (filePath == null) return 0;
        CacheEntry entry = getEntry(filePath);
        if (entry != null) {
            return entry.getDate();
        } else {
            return 0;
        }
    }

    /**
     * Each value comes from its own synchronized getter, so the figures can reflect slightly
     * different moments if the cache changes in between.
     */
    public StringBuffer getDiagnosticsReport(Tagger tagger) throws RemoteException {
        StringBuffer buffer = new StringBuffer();
        tagger.startTag(buffer, "Cache", 7);

        tagger.addElement(buffer, "map file name", getProfileName());
        tagger.addElement(buffer, "map file size", "" + getMapFileSize());
        tagger.addElement(buffer, "size", "" + getCacheSize());
        tagger.addElement(buffer, "max size", "" + getCacheMaxSize());
        tagger.addElement(buffer, "file count", "" + getCacheNumFiles());
        tagger.addElement(buffer, "max count", "" + getCacheMaxNumFiles());
        tagger.addElement(buffer, "max life time", "" + getCacheMaxEntryLifeTime());

        tagger.endTag(buffer, "Cache");
        return buffer;
    }

}
