package com.melsanor.jvueserver;

import com.melsanor.core.Authorization;
import com.melsanor.core.DMSContext;
import com.melsanor.core.DMSRemoteException;
import com.melsanor.core.DocID;
import com.melsanor.core.PAN_RESOURCEINFO;
import com.melsanor.core.Property;
import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.util.JVueSettings;
import com.melsanor.jvueserver.util.UserProfile;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.zip.GZIPInputStream;

abstract class DataSource
{
    private static final JVueLogger logger = JVueLogger.getJVueLogger(DataSource.class);
    
    /**
     * Settings of this server
     */
    private JVueSettings m_settings;
    
    /**
     * The Markup manager
     */
    private MarkupManager m_markupManager;
    
    /**
     * Create this data source using the given settings
     * @param settings the settings
     * @param markupManager the markup manager
     */
    public DataSource(JVueSettings settings, MarkupManager markupManager)
    {
        m_settings = settings;
        m_markupManager = markupManager;
    }
    
    /**
     * Get the logger object
     * @return Logger
     */
    protected static JVueLogger getLogger()
    {
        return logger;
    }
    
    /**
     * Get the settings
     * @return the settings
     */
    protected JVueSettings getSettings()
    {
        return m_settings;
    }
    
    /**
     * Get the Markup manager
     * @return the MarkupManager
     */
    protected MarkupManager getMarkupManager()
    {
        return m_markupManager;
    }
    
    /*********************************
     * Remotable property functions
     *********************************/
    public DocID queryDMSDocID(SessionID sessionID, DocID docID, Authorization authorization)
    throws DMSRemoteException
    {
        //Return null; subclasses will override.
        return null;
    }
    
    public void removeAuthorization(SessionID sessionID){}
    
    public void setAuthorization(SessionID sessionID, Authorization authorization){}
    
    public void setAuthorization(SessionID sessionID, DocID docID, Authorization authorization){}
    
    /**
     * Get the list of properties requested, 
     * for each property item: if the property is supported, fill in 
     * this property and its value; otherwise set it as null
     * @param session   sessionID
     * @param dmsObj    object representing the document
     * @param propNames array of properties
     * @return array of response properties
     * @exception VueRemoteException
     */
    public Property[] fileGetProperties(SessionID session, DMSContext dmsObj, Property[] propNames)
    throws VueRemoteException
    {
        // A null request gives null, not an empty array. Each slot holds null where a property is
        // unsupported.
        if(propNames == null) return null;
        Property[] result = new Property[propNames.length];
        for(int i = 0;i < result.length; ++i){
            result[i] = fileGetProperty(session, dmsObj, propNames[i]);
        }
        return result;
    }
    
    /**
     * Get the list of named properties, 
     * for each property item: if the property is supported, fill in 
     * this property and its value; otherwise set it as null
     * @param session   sessionID
     * @param dmsObj    object representing the document
     * @param propNames array of property names
     * @return array of response properties
     * @exception VueRemoteException
     */
    public Property[] fileGetProperties(SessionID session, DMSContext dmsObj, String[] propNames)
    throws VueRemoteException
    {
        if(propNames == null) return null;
        Property[] props = new Property[propNames.length];
        // Each name is wrapped as a name-only Property so both overloads share one lookup path.
        for(int i = 0;i < props.length; ++i) props[i] = new Property(propNames[i]);

        return fileGetProperties(session, dmsObj, props);
    }

    /**
     * Get the property requested, if it is supported, fill in 
     * this property and its value; otherwise use a null object
     * @param session   sessionID
     * @param dmsObj    the DMSObject representing the document
     * @param propName  the property name
     * @return property response
     * @exception VueRemoteException
     */
    public Property fileGetProperty(SessionID session, DMSContext dmsObj, String propName)
    throws VueRemoteException
    {
        return fileGetProperty(session, dmsObj, new Property(propName));
    }
    
    /**
     * Get the property requested, if it is supported, fill in 
     * this property and its value; otherwise use a null object
     * @param session   sessionID
     * @param dmsObj    the DMSObject representing the document
     * @param prop      the property
     * @return property response
     * @exception VueRemoteException
     */
    public Property fileGetProperty(SessionID session, DMSContext dmsObj, Property prop)
    throws VueRemoteException
    {
        // Only symbol libraries are handled here, and only for a DocID. Anything else gives null.
        if(prop != null && "CSI_SymbolLibraries".equals(prop.getName()) && dmsObj instanceof DocID){
            return getSymbolLibraries(session, (DocID)dmsObj);
        }
        return null;
    }
    
    /**
     * Get the set properties requested, for each property item: if the property is supported, set it
     * otherwise ignore.
     */
    public void fileSetProperties(SessionID session, DMSContext dmsObj, Property[] propNames)
    throws VueRemoteException
    {
    }
    
    /**
     * Gets the key name used by a remotable file depending on the contents of the DocID object.
     */
    public static final String getRemoteKey(String remoteKey, DocID docID)
    {
        // Example: key "doc" with multi-content index 2 becomes "doc_MC_2". A null or
        // single-content DocID keeps the key unchanged.
        if (docID != null && docID.isMultiContent()) {
            remoteKey = remoteKey + "_MC_" + docID.getMultiContentIndex();
        }
        return remoteKey;
    }
    
    /**
     * Get the set properties requested as a single property, if the property is supported, set it
     * otherwise ignore.
     */
    public void fileSetProperty(SessionID session, DMSContext dmsObj, Property prop)
    throws VueRemoteException
    {
    }
    
    /*********************************
     * Class helper functions
     *********************************/


    /**
     * Download the file with the given docID into the cache, unless it is already cached
     * @param sessionID the user sessionID
     * @param docID the doc ID that identifies the document
     * @param remoteKey the key of the remote file
     * @param folder cache folder. if null, the remote key alone names the cache file
     * @param extension file extension
     * @param cache the cache to use
     * @return the local file name, or null if the cache could not be accessed
     * @throws VueRemoteException
     */
    protected String getDownloadedFile(SessionID sessionID, DocID docID, String remoteKey, String folder, String extension, Cache cache) 
    throws VueRemoteException
    {
        String localFile = null;
        try {
            OutputStream localOutputStream = null;
            boolean needDownload = true;
            long date = 0;
            int size = -1;

            // check if file already exists
            remoteKey = getRemoteKey(remoteKey, docID);
            // The remote date and size are the cache validity key: a cached copy counts only when
            // both match what the source reports now.
            RemoteFileInfo remoteFileInfo = queryRemoteFileInfo(sessionID, docID);
            date = remoteFileInfo.getDate();
            size = remoteFileInfo.getSize();

            // A negative size skips the cache check, so the file is always fetched again. A size
            // of zero is looked up in the cache like any other size, and a hit means no download.
            if (size >= 0 && cache.isCached(remoteKey, date, size)) {
                // Getting name of local file from cache
                localFile = cache.getLocalName(remoteKey);
                needDownload = false;
                getLogger().debug("Using cache file " + localFile);
            }
            
            if(needDownload)
            {
                getLogger().debug("Downloading " + remoteKey);
                // get the local file name. Now it's locked so that when we open the stream in write mode no other threads will get a stream in read mode
                if (folder == null) {
                    // No folder, use file name
                    localFile = cache.getFileCacheName(remoteKey, date, size, extension);
                } else {
                    // Folder is used for specific categories
                    localFile = cache.getFileCacheName(folder, extension, remoteKey, date, size);
                }
                if (localFile == null)
                {
                    throw new VueRemoteException("Unable to create cache file");
                } else {
                    // A zero-byte remote file needs no transfer and no lock. The empty local file
                    // is only created here.
                    if (size == 0) {
                        // Create an empty file
                        try {
                            (new FileOutputStream(localFile)).close();
                        } catch (Throwable e) {
                            throw new VueRemoteException("Unable to create empty file " + remoteKey, e);
                        }
                    } else {
                        Throwable exception = null; 
                        // get a lock on the file so that we can write to it
                        Object lock = null;
                        try {
                            // An existing lock means another thread is already downloading this
                            // key. This thread then waits for that download instead of starting a
                            // second one.
                            lock = cache.getFileLock(remoteKey);
                        } catch (RemoteException e) {
                            throw new VueRemoteException(e.getMessage());
                        }
                        if (lock == null) {
                            try {
                                // Lock creation comes right after the failed lookup, so two
                                // threads can both reach here. A null result means another thread
                                // holds the lock, so this thread waits for that download.
                                lock = cache.createFileLock(remoteKey);
                            } catch (RemoteException e) {
                                throw new VueRemoteException(e.getMessage());
                            }
                            if (lock == null) {
                                try {
                                    cache.waitForFileInUse(remoteKey);
                                } catch (RemoteException e) {
                                    throw new VueRemoteException(e.getMessage());
                                }
                                return localFile;
                            }
                            getLogger().debug("locking download with " + lock + " downloading to " + localFile);
                            try {
                                // The stream is given the remote date so the cached file carries
                                // the same date that later isCached checks compare against.
                                localOutputStream = new CacheFileOutputStream(cache, localFile, date);                          
                                fileDownload(sessionID, docID, remoteKey, localOutputStream);
                            } catch (Throwable t) {
                                if(localOutputStream != null)
                                    try {
                                        localOutputStream.close();
                                    } catch (IOException e) {
                                        getLogger().debug("Failed to close output stream for: " + localFile);
                                    }
                                // A failed download leaves a partial file. Deleting the cache
                                // entry stops the next call from seeing it as a valid cached copy.
                                cache.deleteCacheFile(remoteKey);
                                exception = t;
                            } finally {
                                getLogger().debug("  Notifying end of download " + remoteKey);
                                try {
                                    cache.removeFileLock(remoteKey);
                                } catch (RemoteException e) {
                                    // An error while removing the lock replaces any pending
                                    // download error, so that earlier cause is lost.
                                    throw new VueRemoteException(e.getMessage());
                                }
                                if (exception != null) {
                                    throw new VueRemoteException("Unable to download file " + remoteKey, exception);
                                }
                            }
                        } else {
                            // Using an existing file which was in the process of being downloaded - using it the way it is
                            // so we don't download the same file many times
                            try {
                                // After the wait this thread returns the same local name without
                                // checking whether the other download succeeded.
                                cache.waitForFileInUse(remoteKey);
                            } catch (RemoteException e) {
                                throw new VueRemoteException(e.getMessage());
                            }
                        }
                    }
                }                
            }
        } catch (RemoteException e) {
            logger.error("Failed to download file: " + docID, e);
            localFile = null;
        }
        
        return localFile;
    }
    
    /**
     * Get information about a the remote file
     * @param session the current session ID
     * @param docID the document ID
     * @return the remote file info
     * @throws VueRemoteException
     */
    protected abstract RemoteFileInfo queryRemoteFileInfo(SessionID session, DocID docID)
    throws VueRemoteException;

    /**
     * Download a remote file to an output stream
     * @param session the current session ID
     * @param docID the document ID
     * @param remoteKey the key of the remote file
     * @param os the output stream to use
     * @throws VueRemoteException
     */
    protected abstract void fileDownload(SessionID session, DocID docID, String remoteKey, OutputStream os)
    throws VueRemoteException;
       
    /*********************************
     * Document download functions
     *********************************/
    
    /**
     * Download a document into the local folder and return the file name
     * @param sessionID the unique session id of the user
     * @param docID     the DocID of the drawing
     * @return the local file name of the document
     * @throws VueRemoteException
     */
    public abstract String getLocalFile(SessionID sessionID, DocID docID, Cache cache)
        throws VueRemoteException;
    
    /**
     * Get the PAN_RESOURCEINFO object for each XRef of this document
     * if this document has no XRefs, return null 
     * @param sessionID the current session ID
     * @param docID the DMSDocID of the document
     * @return PAN_RESOURCEINFO
     * @exception VueRemoteException
     */
    public PAN_RESOURCEINFO[] downloadXrefs(SessionID sessionID, DocID docID, Cache cache)
    throws VueRemoteException
    {
        return null;
    }
    
    /**
     * Download an XRef file into the local folder end return the file name
     * @param sessionID the unique session id of the user
     * @param docID     the DocID of the drawing
     * @return the local file name of the XRef file
     * @throws VueRemoteException
     */
    public abstract String getLocalXRefFile(SessionID sessionID, DocID docID, Cache cache)
        throws VueRemoteException;
    
    /*********************************
     * Markup functions
     *********************************/
    
    /**
     * Creates a name for a remote attribute to cache its value
     * @param base
     * @param type
     * @param attribute
     * @return
     */
    protected String createAttributeName(String base, String type, String attribute){
        // Example: base "42", type "Markup", attribute "a_b" gives "42&Markup:a_b".
        return base + '&' + type + ':' + attribute;
    }

    /**
     * Gets the document name from a property
     * @param prop
     * @return
     */
    protected String getPropDocName(Property prop)
    {
        return prop.getSinglePropertyValue("CSI_DocName");
    }
    
    /**
     * Gets the name that identifies the document in the server
     * @param session
     * @param docID
     * @return
     */
    protected String getPropDocBaseName(SessionID session, DocID docID){
        // By default the name depends only on the session id, so every document in one session
        // shares the same base.
        return "" + session.getSessionID();
    }

    /**
     * Create the markup file name for a property, keeping dots in the name.
     * This is the same as using createPropDocFileName(pSession, pDocID, pProp, category, false);
     * @param pSession
     * @param pDocID
     * @param pProp
     * @param category
     * @return The file name. If the property name cannot be resolved, the property hash code is used instead.
     * @throws VueRemoteException
     */
    protected String createPropDocFileName(SessionID pSession, DocID pDocID , Property pProp, String category) 
    throws VueRemoteException
    {
        return createPropDocFileName(pSession,pDocID,pProp,category, false);
    }
    
    /**
     * Create the markup file name for a property
     * @param pSession
     * @param pDocID
     * @param pProp
     * @param category
     * @param resolveDots if true, dots in the property name are replaced by underscores
     * @return The file name. If the property name cannot be resolved, the property hash code is used instead.
     * @throws VueRemoteException
     */
    protected String createPropDocFileName(SessionID pSession, DocID pDocID , Property pProp, String category, boolean resolveDots)
    throws VueRemoteException
    {
        String result = "";
        String propName = null;
        try {
            propName = getPropDocName(pProp);
            if(resolveDots) {
                /*
                 * The dots in the property name affect encoding of
                 * file name since java maintains it as an encoded file
                 * name object
                 */
                propName = propName.replace('.', '_');
            }
        } catch (Exception e) {
            logger.error("Property has no name, using hashcode", e);
            propName = "" + pProp.hashCode();
        }        
        result = createAttributeName(getPropDocBaseName(pSession, pDocID), category, propName);
        return result;
    }

    /**
     * Create the name for a property Markup file
     * @param pSession
     * @param pDocID
     * @param pProp
     * @return
     * @throws VueRemoteException
     */
    protected String createMarkupFileName(SessionID pSession, DocID pDocID, Property pProp)
        throws VueRemoteException
    {
        return createPropDocFileName(pSession, pDocID , pProp, "Markup",true);
    }

    /**
     * Create a cache name for a property Markup file
     * @param pSession
     * @param pDocID
     * @param pProp
     * @return
     * @throws VueRemoteException
     */
    public String getMarkupCacheFile(SessionID pSession, DocID pDocID, Property pProp, Cache cache) throws VueRemoteException{
        try{
            String markup = createMarkupFileName(pSession, pDocID, pProp);
            // A date of 0 and size of -1 mark a name with no remote version, and no extension is
            // passed.
            return cache.getFileCacheName(markup, 0L, -1, null);
        }catch(RemoteException e){
            logger.error("Failed to get markup cache file: " + pProp, e);
        }
        return null;
    }
    
    /**
     * Save the byte array (data) into the location
     * 
     * @param data - byte array to be saved as file
     * @param aSaveLocation - file name to be stored
     * @exception IOException - if something goes wrong while saving the file
     */
    public void saveMarkupDataToFile(byte[] data, String aSaveLocation) throws IOException { 
        FileOutputStream saveFile = new FileOutputStream(aSaveLocation);
        // TODO can we avoid this step and write directly to the stream
        ByteArrayInputStream bais = new ByteArrayInputStream(data);    
        // The data must be GZIP-compressed. It is stored on disk uncompressed.
        Downloader.copyTo(new GZIPInputStream(bais), saveFile);
        // If the copy throws, close is skipped and the file handle stays open.
        saveFile.close();
    }
    
    /**
     *   Get the list of property names of a Markup File
     */
    public Property fileMarkupGetList(SessionID sessionID, DocID docID, boolean noContent)
    throws VueRemoteException
    {
        // The noContent flag is ignored here and only matters in subclasses that override this
        // overload.
        return fileMarkupGetList(sessionID, docID);
    }
    
    /**
     *   Get the list of property names of a Markup File
     */
    public Property fileMarkupGetList(SessionID sessionID, DocID docID)
    throws VueRemoteException
    {
        return null;
    }
    
    /**
     * Test if a markup file exists in the location Cache manager
     * @param pSession
     * @param pDocID
     * @param pProp
     * @return
     * @throws VueRemoteException
     */
    public boolean fileMarkupExists(SessionID pSession, DocID pDocID, 
                                    Property pProp, Cache cache)
        throws VueRemoteException
    {
        String markup = fileMarkupOpen(pSession, pDocID, pProp, cache);
        // A null, empty or whitespace-only name counts as not existing. With the default
        // fileMarkupOpen this method always throws instead.
        if(markup == null || markup.trim().equals(""))
            return false;
        return true;
    }
    
    /**
     *   Open a property Markup file in the location cache manager and return its file name.
     */
    public String fileMarkupOpen(SessionID sessionID, DocID docID, Property markupServerProp, Cache cache) throws VueRemoteException{
        throw new VueRemoteException("Not Implemented");
    }
    
    /**
     *   Save a property Markup to the location cache manager and then upload to DM.
     */
    public abstract Property fileMarkupSave(SessionID sessionID, DocID docID, Property markupServerProp, byte[] markup)
    throws VueRemoteException;

    /*********************************
     * Symbol library functions
     *********************************/

    /**
     * Get the Symbol Manager
     * @return the symbol manager 
     */
    protected SymbolManager getSymbolManager()
    {
        return getMarkupManager().getSymbolManager();
    }
    
    /**
     * Get the list of symbol libraries
     * @param sessionID (currently not used) the current session id
     * @param docID (currently not used) the document id
     * @return the list
     * @throws VueRemoteException
     */
    public Property getSymbolLibraries(SessionID sessionID, DocID docID)
        throws VueRemoteException
    {
        Property[] result = null;
        try{
            result = getSymbolManager().getLibraries();
        }catch(Throwable e){
            // Any failure from the symbol manager, including runtime errors, is wrapped so callers
            // see only VueRemoteException.
            throw new VueRemoteException("Exception caught in getSymbolLibraries()", e);
        }
        return new Property("CSI_SymbolLibraries", result);
    }
    
    public Object fileGetPropertyObject(SessionID session, DMSContext dmsObj, Document doc, Property getProp)
    throws VueRemoteException
    {
        if(getProp == null) return null;
        // Only the "SymbolLibrary" name is served. Any other name gives null.
        if("SymbolLibrary".equals(getProp.getName()))
            return getSymbolManager().getSymbolLibraryObject(doc, getProp);
        return null;
    }
    
    public void fileDeletePropertyObject(SessionID sessionID, DocID dmsObj, Property prop)
    throws VueRemoteException{
        throw new VueRemoteException("Not supported yet");
    }

    public Property fileSave(SessionID sessionID, DMSContext dmsContext, InputStream is, Property[] props)
    throws VueRemoteException{
        throw new VueRemoteException("Not supported");
    }
    
    public String getAuthorization(SessionID sessionID, DocID docID)
    throws UnsupportedEncodingException{
        logger.debug("getAuthorization in DataSource method called. Check why DMSDataSource.getAuthorization did not get called");
        return null;
    }

    public void createMetafile(Document pDoc, Session pSession, DocID pDocID, boolean saveToServer, Cache cache)
    {
        String metafile = "";
        try {
            metafile = pDoc.getMetafileName();
            // Waits until no other thread holds the metafile lock. The loop checks again after
            // each wake-up because another thread may take the lock first.
            while (cache.getFileLock(metafile) != null) {
                logger.debug("Waiting for lock on Metafile ");
                cache.waitForFileInUse(metafile);
                logger.debug("Waiting for lock on Metafile DONE ");
            }
            // lock the metafile so that no one else for this user can try to create the metafile at the same time.
            // Also will prevent other threads from using it until it's finished. Saves problems with cache.getLocalName 
            if (cache.createFileLock(metafile) == null) {
                cache.waitForFileInUse(metafile);
            }
            try {
                boolean created = pDoc.createMetafile();
                logger.debug("Metafile creation finished: creation = " + created);
                if (created) {
                    RemoteFileInfo info = null;
                    if(saveToServer){
                        // The stream is always closed in the finally block, even when the upload
                        // throws.
                        CacheFileInputStream is = new CacheFileInputStream(cache, metafile, true, false);
                        try {
                            info = saveMetafile(pSession.getSessionID(), pDocID, is);
                        } finally {
                            is.close();
                        }
                    }
                    // This runs even when saveToServer is false. In that case info is null and the
                    // local file length becomes the cache size.
                    updateMetafile(pSession.getSessionID(), pDocID, metafile, info, cache);
                }
            } catch(VueRemoteException e){
                logger.error("Error creating + uploading Metafile: ", e);
            } finally {
                // Lock removal here covers failures before the inner try, including a lock that
                // may not exist yet.
                try {
                    cache.removeFileLock(metafile);
                    logger.debug("Removed Lock on Metafile");
                } catch (RemoteException e) {
                    logger.error("Failed to remove lock on Metafile: " + metafile, e);
                }
            }
        } catch (IOException e) {
            logger.error("Failed to get, create or wait for lock on Metafile: " + metafile, e);
            try {
                cache.removeFileLock(metafile);
            } catch (RemoteException e1) {
                logger.error("Failed to remove lock on Metafile: " + metafile, e1);
            }
        }
    }
    
    protected RemoteFileInfo saveMetafile(SessionID session, DocID docID, InputStream is)
    throws VueRemoteException
    {
        return null;
    }
    
    private void updateMetafile(SessionID session, DocID docID, String metafile, RemoteFileInfo info, Cache cache)
    throws VueRemoteException{
        try{
            String remoteKey;
            // The metafile key is built from the DMS id or the original URL plus the metafile
            // suffix, and gets the multi-content suffix below like other remote keys.
            if(docID.isDMS()) remoteKey = docID.getDMSDocID() + Cache.CSI_METAFILE_CACHE;
            else remoteKey = docID.getOriginalUrl() + Cache.CSI_METAFILE_CACHE;
            
            remoteKey = getRemoteKey(remoteKey, docID);
            // get the local name of the metafile from the cache manager
            String cacheMetaFile = cache.getLocalName(remoteKey);
            // The entry is refreshed only when the cache still maps this key to the very file just
            // written and that file exists.
            if (cacheMetaFile != null && cacheMetaFile.equals(metafile)
                && cache.fileExists(metafile, -1)) {
                long date;
                int size;
                if(info != null){
                    date = info.getDate();
                    size = info.getSize();
                }else{
                    // Without server info the date is 0 and the size is the local length. The cast
                    // to int truncates files larger than the int range.
                    date = 0;
                    size = (int)cache.getLocalFileLength(metafile);
                }
                // A zero or negative size leaves the entry untouched, so an empty metafile is
                // never registered.
                if (size > 0) {
                    cache.getFileCacheName(remoteKey, Cache.CSI_METAFILE_CACHE, remoteKey, date, size);
                }
            }
        }catch(RemoteException e){
            logger.error("Failed to update metafile for document: " + docID, e);
        }
    }
    
    protected void downloadMetafile(SessionID pSession, DocID pDocID, String s_url, String s_server, Cache cache)
        throws VueRemoteException
    {
    }
   
    /**
     * Get the last path location of a file (url or windows)
     * @param path the original path
     * @return the base path
     */
    protected String getLastPath(String path)
    {
        // Example: "a/b\\c.txt" gives "a/b\\". With no separator the index is -1 and the result is
        // "".
        int index = Math.max(path.lastIndexOf("/"), path.lastIndexOf("\\"));
        
        return path.substring(0, index + 1);
    }
    
    /**
     * Get the last file name from a full path (url or windows)
     * @param path the original path
     * @return the remote file name
     */
    protected String getFileName(String path)
    {
        // Example: "dir/file.dwg" gives "file.dwg". With no separator the whole path is returned.
        int index = Math.max(path.lastIndexOf("/"), path.lastIndexOf("\\")) + 1;
        
        return index > 0 ? path.substring(index) : path;
    }
    
    /**
     * Resolve a PAN_RESOURCEINFO object from any known location
     * @param sessionID the sessionID
     * @param docID the doc ID that identifies the document
     * @param pri - the queried object
     * @param profile the user profile
     * @param cache the cache to use
     * @return the Resource ResourceInfo object to be returned to the stub
     */
    protected PAN_RESOURCEINFO resolveResource(SessionID sessionID, DocID docID, 
            PAN_RESOURCEINFO pri, UserProfile profile, Cache cache)
    {
        // can't resolve, return null
        return null;
    }
}
