package com.melsanor.jvueserver;

import com.melsanor.core.Authorization;
import com.melsanor.core.BandListData;
import com.melsanor.core.CollaborationSessionID;
import com.melsanor.core.CollaborationSessionInfo;
import com.melsanor.core.ConvertOptions;
import com.melsanor.core.ConvertOptions2D;
import com.melsanor.core.ConvertOptions3D;
import com.melsanor.core.DMSContext;
import com.melsanor.core.DMSRemoteException;
import com.melsanor.core.DRCRequest;
import com.melsanor.core.DRCViolation;
import com.melsanor.core.DocID;
import com.melsanor.core.DocumentInfo;
import com.melsanor.core.EntityListData;
import com.melsanor.core.MarkupConvertOptions;
import com.melsanor.core.ModelDataRequest;
import com.melsanor.core.OverlayInfo;
import com.melsanor.core.PAN_BLOCK;
import com.melsanor.core.PAN_BOOKMARK;
import com.melsanor.core.PAN_CtlCompareFile;
import com.melsanor.core.PAN_CtlEntityHeader;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlImportFile;
import com.melsanor.core.PAN_CtlLineStyle;
import com.melsanor.core.PAN_CtlMinimumDistance;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_CtlReleaseData;
import com.melsanor.core.PAN_CtlSearchInfo;
import com.melsanor.core.PAN_CtlShowEntity;
import com.melsanor.core.PAN_Format;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.PAN_LINK;
import com.melsanor.core.PAN_RESOURCEINFO;
import com.melsanor.core.PAN_Snap;
import com.melsanor.core.PAN_VIEW;
import com.melsanor.core.PAN_VIEWPORT;
import com.melsanor.core.PAN_XREF;
import com.melsanor.core.PageInfo;
import com.melsanor.core.Pan2DHitInfo;
import com.melsanor.core.PrintInfo;
import com.melsanor.core.Property;
import com.melsanor.core.RemoteEvent;
import com.melsanor.core.RemoteFileData;
import com.melsanor.core.RenderOptions;
import com.melsanor.core.SessionID;
import com.melsanor.core.SymbolLibraryRequest;
import com.melsanor.core.TaskResults;
import com.melsanor.core.TreeModifier;
import com.melsanor.core.User;
import com.melsanor.core.UserID;
import com.melsanor.core.Vec2DMinimumDistance;
import com.melsanor.core.Vec2DShowEntity;
import com.melsanor.core.Vue3DShowEntity;
import com.melsanor.core.VueRemoteException;
import com.melsanor.core.WIN_INIENTRY;
import com.melsanor.jvueserver.collaboration.CollaborationManager;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.util.JVueSettings;
import com.melsanor.jvueserver.util.UserProfile;
import com.melsanor.util.UrlParsing;

import java.awt.Font;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Server side of one connection. It forwards each remote call to the session's Document, to the
 * native or DMS data source, or to the collaboration manager. Sessions and files that close are
 * queued for background metafile creation. Most calls taking a DocID first resolve it through
 * getDocument, which throws for documents not open in the session.
 */
class VCETConnection implements RemoteObject {
    private static final JVueLogger logger = JVueLogger.getJVueLogger(VCETConnection.class);

    /** Reference to the JVue server */
    private final JVueServer m_server;

    /** The list of data sources managed by this connection */
    private DataSource[] m_dataSources;


    /** Reference to the cache */
    private Cache m_cache;

    /** Requests for meta file creation */
    private Vector m_metaQueue = new Vector();

    /**
     * Creates a new VCET connection
     *
     * @param server the VCET server
     * @exception InstantiationException if initialization fails
     * @throws RemoteException
     * @throws VueRemoteException
     */
    public VCETConnection(JVueServer server) throws InstantiationException, VueRemoteException, RemoteException {
        m_server = server;

        JVueSettings settings = server.getSettings();

        m_cache = initCache(settings);

        MarkupManager markupManager = new MarkupManager(this, settings);

        // Add the file and DMS data sources
        m_dataSources = new DataSource[2];
        // Slot 0 must hold the NativeDataSource and slot 1 the DMSDataSource. getNativeDataSource,
        // getDmsDataSource and the cast in sessionGetServerFiles all rely on this order.
        m_dataSources[0] = new NativeDataSource(settings, markupManager);
        m_dataSources[1] = new DMSDataSource(settings, markupManager);

        // Started last because metaCreator calls getDataSource and getCache, which need
        // m_dataSources and m_cache assigned.
        startMetafileThread();
    }


    /**
     * Gets the current logger
     *
     * @return the logger
     */
    static JVueLogger getLogger() {
        return logger;
    }


    /**
     * Gets the VCET server reference.
     *
     * @return a reference to the VCET server
     */
    final JVueServer getServer() {
        return m_server;
    }


    /**
     * Gets the VCET settings.
     *
     * @return a reference to the VCET settings
     */
    final JVueSettings getSettings() {
        return m_server.getSettings();
    }


    /**
     * Gets the VCET session manager.
     *
     * @return a reference to the VCET session manager
     */
    final SessionManager getSessionManager() {
        return m_server.getSessionManager();
    }


    /**
     * Gets the VCET collaboration manager.
     *
     * @return a reference to the VCET collaboration manager
     */
    final CollaborationManager getCollaborationManager() {
        return m_server.getCollaborationManager();
    }


    /**
     * Gets the file data source.
     *
     * @return a reference to the file data source
     */
    private DataSource getNativeDataSource() {
        return m_dataSources[0];
    }


    /**
     * Gets the DMS data source.
     *
     * @return a reference to the DMS data source
     */
    private DataSource getDmsDataSource() {
        return m_dataSources[1];
    }


    /**
     * Gets the data source for the given DMS context. It's either a reference to the DMS data source
     * or to the file data source
     *
     * @param dmsContext the DMS context
     * @return a reference to the data source
     */
    DataSource getDataSource(DMSContext dmsContext) {
        // A DocID is judged by its original DocID, so a clone follows the document it came from. A
        // null context, or a null original, goes to the native data source.
        if (dmsContext instanceof DocID) {
            dmsContext = ((DocID) dmsContext).getOriginalDocID();
        }
        return (dmsContext != null && dmsContext.isDMS())? getDmsDataSource(): getNativeDataSource();
    }


    /**
     * Creates a cache adapter for this connection
     *
     * @param settings the VCET server settings
     * @return a reference to the newly initialized cache
     * @throws InstantiationException if an error occurs during initialization
     * @throws RemoteException
     */
    private Cache initCache(JVueSettings settings) throws InstantiationException, RemoteException {
        Cache cache;
        if (settings.isPrimaryServer()) {
            cache = new CacheImpl(settings);
        } else {
            String serverName = settings.getPrimaryServerName();
            String cacheUrl = "rmi://" + serverName + "/Cache";

            // Retries the lookup up to 60 times with a one-second pause after each miss, so a
            // secondary server waits about a minute for the primary before falling back. Any
            // lookup exception counts as "not available yet".
            int count = 60;
            cache = null;
            while (count > 0 && cache == null) {
                try {
                    cache = (Cache) Naming.lookup(cacheUrl);
                } catch (Exception e) {
                    cache = null;
                }
                if (cache == null) {
                    try {
                        // An interrupt only cuts the current pause short. The retry count alone
                        // ends the loop, and the interrupt flag is not restored.
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) { }
                }
                count --;
            }
            // Falling back to a private CacheImpl keeps this server working, but this connection
            // then no longer shares the primary's cache.
            if (cache == null) {
                // Unable to get shared cache. Create local cache
                cache = new CacheImpl(settings);
                getLogger().warn("Unable to use shared cache: " + cacheUrl);
            }
        }
        return cache;
    }


    /**
     * Gets the local cache.
     *
     * @return a reference to the local cache
     */
    Cache getLocalCache() {
        return m_cache;
    }


    /**
     * Gets a cache for the given session ID and document ID. This method handles the
     * case of the session running on a server and the control transferred to another
     * server.
     *
     * @param id the session ID
     * @param docID the document ID
     * @return a reference to the cache
     * @throws VueRemoteException
     */
    private Cache getCache(SessionID id, DocID docID) throws VueRemoteException {
        // getDocument throws for a document not open in the session, so an unknown docID never
        // falls back here. A document without a control host uses the local cache. Otherwise the
        // named server's Cache is looked up over RMI on every call, and nothing is reused.
        String serverName = null;
        Document doc = getDocument(id, docID);
        if (doc != null) {
            serverName = doc.getControlHostName();
            if (serverName != null) {
                String cacheUrl = "rmi://" + serverName + "/Cache";
                try {
                    return (Cache) Naming.lookup(cacheUrl);
                } catch (Exception e) {
                    throw new VueRemoteException("Failed to get cache for server: " + serverName, e);
                }
            }
        }
        return getLocalCache();
    }


    /**
     * Gets a cache for the given server.
     *
     * @param serverName the server name
     * @return a reference to the cache
     * @throws VueRemoteException
     */
    private Cache getCache(String serverName) throws VueRemoteException {
        // null means this server. Any other name, this server's own included, goes through an RMI
        // lookup.
        if (serverName == null) {
            return getLocalCache();
        }
        String cacheUrl = "rmi://" + serverName + "/Cache";
        try {
            return (Cache) Naming.lookup(cacheUrl);
        } catch (Exception e) {
            throw new VueRemoteException("Failed to get cache for server: " + serverName, e);
        }
    }


    /**
     * Gets the name of the host where this application is running
     *
     * @param port unused port information
     * @param computerName the computer name
     * @param userName the user name
     * @return the host name of this server
     * @throws VueRemoteException
     */
    public String getHost(Integer port, String computerName, String userName) throws VueRemoteException {
        return m_server.getServerAdministrator().getHost(computerName, userName);
    }


    /**
     * Checks whether the server is in RUN state.
     *
     * @return <code>true</code> if the server is running
     */
    public boolean serverGetState() {
        return true;
    }


    /**
     * Gets the server state description.
     *
     * @return the server state description
     * @throws VueRemoteException
     */
    public String serverGetStateDescription() throws VueRemoteException {
        return m_server.getLicenseManager().displayServerLoad();
    }


    /**
     * Sets the last session error information.
     *
     * @param id the session ID
     * @param errorInfo last session error information
     * @throws VueRemoteException
     */
    public void sessionSetLastError(SessionID id, String errorInfo) throws VueRemoteException {
        getSessionManager().setSessionLastError(id, errorInfo);
    }


    /**
     * Gets the session last error information.
     *
     * @param id the session ID
     * @return session last error information
     * @throws VueRemoteException
     */
    public String sessionGetLastError(SessionID id) throws VueRemoteException {
        return getSessionManager().getSessionLastError(id);
    }


    /**
     * Checks weather session is still active
     *
     * @param id the session ID
     * @return session active flag
     * @throws VueRemoteException
     */
    public Boolean sessionGetState(SessionID id) throws VueRemoteException {
        boolean result = getSessionManager().sessionGetState(id);
        return result? Boolean.TRUE: Boolean.FALSE;
    }


    private int tokenNotify() throws VueRemoteException {
        return m_server.getLicenseManager().notifyToken((byte) -128);
    }


    /**
     * Opens a new session and returns session ID.
     *
     * @param info the authorization information
     * @return a new session ID
     * @throws VueRemoteException
     */
    public SessionID sessionOpen(String info) throws VueRemoteException {
        // Any null or null-session result is reported as ERROR_LICENSEOVERLOAD, whatever the
        // session manager's reason.
        SessionID id = getSessionManager().openSession(info);

        if (id == null || id.isNullSessionID()) {
            throw new VueRemoteException("ERROR_LICENSEOVERLOAD");
        }

        return id;
    }


    /**
     * Closes the given session
     *
     * @param id the session ID
     * @throws VueRemoteException
     */
    public void sessionClose(SessionID id) throws VueRemoteException {
        sessionClose(id, (WIN_INIENTRY[]) null);
    }


    /**
     * Closes the given session with the profile to save
     *
     * @param id the session ID
     * @param profile the profile to save
     * @throws VueRemoteException
     */
    public void sessionClose(SessionID id, WIN_INIENTRY[] profile) throws VueRemoteException {
        sessionClose(id, null, profile, null);
    }


    /**
     * Closes the given session with the profile to save and the
     * files to delete list
     *
     * @param id the session ID
     * @param clbUserID the collaboration user ID
     * @param profile the user profile
     * @param deleteList the list of files to delete
     *
     * @throws VueRemoteException
     */
    public void sessionClose(SessionID id, UserID clbUserID,
                             WIN_INIENTRY[] profile, DocID[] deleteList) throws VueRemoteException {

        // The session closes before the collaboration user. The closed session is then queued so
        // the metafiles of its documents are still created.
        Session session = getSessionManager().closeSession(id, profile, deleteList);
        CollaborationManager clbMgr = getCollaborationManager();
        // Runs only when a manager exists and a user is given. The shorter overloads pass null, so
        // they never close a collaboration user.
        if (clbMgr != null && clbUserID != null) {
            clbMgr.globalSessionClose(clbUserID);
        }
        addMetaRequest(session);
    }


    /**
     * Updates the session last time.
     *
     * @param id the session ID
     * @throws VueRemoteException
     */
    void sessionTouch(SessionID id) throws VueRemoteException {
        getSessionManager().sessionTouch(id);
    }


    /**
     * Revises the session with the given profile and signature.
     *
     * @param id the session ID
     * @param profile the profile to save
     * @param signature the signature
     *
     * @return the revision result of the session manager
     * @throws VueRemoteException
     */
    public byte[][] sessionRevise(SessionID id, WIN_INIENTRY[] profile, byte[] signature) throws VueRemoteException {
        return getSessionManager().sessionRevise(id, profile, signature);
    }


    /**
     * Gets the UI data with the given name from the session manager.
     *
     * @param id the session ID
     * @param unknownName the name of the requested UI data
     * @return the UI data
     * @throws VueRemoteException
     */
    public byte[] sessionGetUI(SessionID id, String unknownName) throws VueRemoteException {
        return getSessionManager().sessionGetUI(id,unknownName);
    }


    /**
     * Saves the user profile
     *
     * @param id the session ID
     * @param profile the profile to save
     * @throws VueRemoteException
     */
    public void sessionWriteProfile(SessionID id, WIN_INIENTRY[] profile) throws VueRemoteException {
        getSessionManager().sessionWriteProfile(id, profile);
    }


    /**
     * Reads the user profile
     *
     * @param id the session ID
     * @param profile the profile to read
     * @return the user profile
     * @throws VueRemoteException
     */
    public WIN_INIENTRY[] sessionReadProfile(SessionID id, WIN_INIENTRY[] profile) throws VueRemoteException {
        return getSessionManager().sessionReadProfile(id, profile);
    }


    /**
     * Reads a file from the server base directory, optionally converted to WMF.
     *
     * @param id the session ID
     * @param name the file name relative to the server base directory
     * @param extra optional conversion request and document ID
     * @return the file data
     * @throws VueRemoteException
     */
    public byte[] sessionDownloadServerFile(SessionID id, String name, Object[] extra) throws VueRemoteException {
        Session session = getSessionManager().getSession(id);
        if (session == null) {
            throw new VueRemoteException("Invalid session, request refused.");
        }

        String baseDir = m_server.getSettings().getBaseDir();
        // name is appended with no separator added, so the separator has to come from baseDir or
        // from name. isInsideDirectory then judges the combined path.
        String fullName = baseDir + name;
        try {
            // The containment check must pass before any stream is opened. The refusal is rethrown
            // as it is, so the IOException handler below cannot replace its message.
            if (!isInsideDirectory(baseDir, fullName)) {
                throw new VueRemoteException("Invalid file name, request refused.");
            }
        } catch (VueRemoteException e) {
            throw e;
        } catch (IOException e) {
            throw new VueRemoteException("Unable to resolve file name", e);
        }
        // Created with rethrow enabled, so a missing file fails the call instead of yielding null.
        ServerInputStream stream = createServerInputStream(fullName, true, true);
        try {
            byte[] data = stream.readAllAndClose();
            // Conversion happens only when extra has at least two entries and extra[0] is
            // "CONVERT_TO_WMF". extra[1] must then be a DocID open in this session, or the cast or
            // getDocument fails.
            if (extra != null && extra.length > 1 && "CONVERT_TO_WMF".equals(extra[0])) {
                Document doc = getDocument(id, (DocID) extra[1]);
                data = doc.fileConvertToWMF(data);
            }
            return data;
        } catch (IOException e) {
            throw new VueRemoteException("Exception while reading server input stream", e);
        }
    }



    /**
     * Checks whether a file lies within the given directory.
     *
     * @param baseDir the directory, empty for the current directory
     * @param fullName the file name
     * @return <code>true</code> if the file is inside the directory
     * @throws IOException if a path cannot be resolved
     */
    private static boolean isInsideDirectory(String baseDir, String fullName) throws IOException {
        // Both paths are made canonical, so "..", "." and symbolic links are resolved before the
        // comparison. A null or empty baseDir stands for the current working directory.
        File base = new File(baseDir == null || baseDir.length() == 0 ? "." : baseDir).getCanonicalFile();
        File target = new File(fullName).getCanonicalFile();
        // Walks up from the target through every ancestor, so a file at any depth below base is
        // accepted, and base itself counts too. Example: base "/srv/base" and name "../etc/x" give
        // target "/srv/etc/x". Its ancestors "/srv/etc", "/srv" and "/" never equal base, so the
        // result is false.
        for (File f = target; f != null; f = f.getParentFile()) {
            if (f.equals(base)) {
                return true;
            }
        }
        return false;
    }



    /**
     * Queries DMS for DocID.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param auth the user authorization information
     * @return the query result
     * @throws DMSRemoteException
     */
    private DocID queryDMSDocID(SessionID id, DocID docID, Authorization auth)
            throws DMSRemoteException {
        // Always the DMS data source, whatever kind docID is. Callers ignore the returned DocID.
        DataSource dataSource = getDmsDataSource();
        return dataSource.queryDMSDocID(id, docID, auth);
    }


    /**
     * Sets the user authorization data to be used in the current session.
     *
     * @param id the session ID
     * @param dbID the document ID
     * @param auth the user authorization
     * @throws VueRemoteException
     */
    public void setAuthorization(SessionID id, DocID dbID, Authorization auth) throws VueRemoteException {
        DataSource dataSource = getDataSource(dbID);
        dataSource.setAuthorization(id, dbID, auth);
    }


    /**
     * Sets the user authorization data to be used in the current session.
     *
     * @param id the session ID
     * @param auth the user authorization
     * @throws VueRemoteException
     */
    public void setAuthorization(SessionID id, Authorization auth) throws VueRemoteException {
        // Applied to both data sources, the DMS one first.
        getDmsDataSource().setAuthorization(id, auth);
        getNativeDataSource().setAuthorization(id, auth);
    }


    /**
     * Creates a server input stream.
     *
     * @param fullName the stream file name
     * @return a reference to the newly created stream
     */
    private final ServerInputStream createTempInputStream(String fullName) throws VueRemoteException {
        return createTempInputStream(fullName, false);
    }


    /**
     * Creates a server input stream.
     *
     * @param fullName the stream file name
     * @param async if <code>true</code>, stream produced asynchronously
     * @return a reference to the newly created stream
     */
    private final ServerInputStream createTempInputStream(String fullName, boolean async)
            throws VueRemoteException {
        return createServerInputStream(fullName, false, false, async);
    }


    /**
     * Creates a server input stream.
     *
     * @param fullName the stream file name
     * @param string the stream option flag passed to the stream
     * @param rethrowException if <code>true</code> a creation failure is rethrown, otherwise null is returned
     * @return a reference to the newly created stream
     */
    private final ServerInputStream createServerInputStream(String fullName, boolean string, boolean rethrowException)
            throws VueRemoteException {
        return createServerInputStream(fullName, string, rethrowException, false);
    }


    /**
     * Creates a server input stream.
     *
     * @param fullName the stream file name
     * @param string the stream option flag passed to the stream
     * @param rethrowException if <code>true</code> a creation failure is rethrown, otherwise null is returned
     * @param async if <code>true</code> stream is created asynchronously
     * @return a reference to the newly created stream
     */
    private final ServerInputStream createServerInputStream(String fullName, boolean string, boolean rethrowException, boolean async)
            throws VueRemoteException {
        // With rethrowException false, a failure is logged and null is returned, so callers must
        // handle a null stream. The byte-array overload below behaves the same way.
        try {
            return new ServerInputStream(fullName, string, async);
        } catch (VueRemoteException  e) {
            getLogger().error("Unable to create ServerInputStream", e);
            if (rethrowException) {
                throw e;
            }
            return null;
        }
    }


    /**
     * Creates a server input stream.
     *
     * @param data the stream data
     * @param rethrowException if <code>true</code> a creation failure is rethrown, otherwise null is returned
     * @param streamFlag the option flag passed to the stream
     * @return a reference to the newly created stream
     * @throws VueRemoteException
     */
    private final ServerInputStream createServerInputStream(byte[] data, boolean rethrowException, boolean streamFlag)
            throws VueRemoteException {
        try {
            return new ServerInputStream(data, streamFlag);
        } catch (VueRemoteException e) {
            getLogger().error("Unable to create ServerInputStream", e);
            if (rethrowException) {
                throw e;
            }
            return null;
        }
    }


    /**
     * Gets the remote name for the file specified by the DocID.
     *
     * @param dbID the document ID
     * @return file name identifier in the storage system
     */
    final static String getRemoteName(DocID dbID) {
        // The DMS document ID takes precedence over the original URL. A null DocID yields null.
        String remoteName = null;
        if (dbID != null) {
            if (dbID.getDMSDocID() != null) {
                remoteName = dbID.getDMSDocID();
            } else {
                remoteName = dbID.getOriginalUrl();
            }
        }
        return remoteName;
    }


    /**
     * Creates a file according to the URL in DocID.
     *
     * @param id the session ID
     * @param originalDocID the original document ID
     * @param profile the session profile
     * @return the newly created document ID
     * @throws VueRemoteException
     */
    public DocID fileCreate(SessionID id, DocID originalDocID, WIN_INIENTRY[] profile) throws VueRemoteException {
        getLogger().debug("Create file: " + originalDocID);
        // The profile is saved before the document is created, and only when it has entries.
        if (profile != null && profile.length > 0) {
            sessionWriteProfile(id, profile);
        }
        // Figure out the preferred server
        String preferredServerName = getPreferredServer(id, originalDocID);
        return getSessionManager().createDocument(id, originalDocID, preferredServerName);
    }


    /**
     * Downloads a file according to the docID
     *
     * @param id the session ID
     * @param docID the document ID
     * @param auth the user authorization
     * @param cacheServerName the server to download to
     * @return the downloaded file name
     * @throws VueRemoteException
     * @throws RemoteException
     */
    private String fileDownload(SessionID id, DocID docID, Authorization auth, String cacheServerName)
            throws VueRemoteException, RemoteException {
        // Xrefs and archive members skip the DMS query, the authorization and the VueLink license
        // check. Only ordinary documents go through those three steps, in that order.
        long time = System.currentTimeMillis();
        String fileName = null;

        if (docID.isXRef()) {
            fileName = getLocalXRefFile(id, docID, cacheServerName);
        } else if (UrlParsing.isArchiveFile(getRemoteName(docID))) {
            // It is a file inside a Zip or a Rar
            fileName = getLocalArchiveFile(id, docID, cacheServerName);
        } else {
            // The DocID returned by the query is not used. Later steps read docID as it stands
            // after the call.
            if (docID.getDMSDocID() == null) {
                // Query the DMS for the document
                queryDMSDocID(id, docID, auth);
            }
            if (auth != null) {
                setAuthorization(id, docID, auth);
            }
            // Runs after setAuthorization, so the VueLinkID property is read with auth already
            // handed to the data source.
            checkVueLinkLicense(id, docID);
        }

        // Download the file from data source to the cache
        Cache cache = getCache(cacheServerName);
        // A null fileName here means an ordinary document, or an archive member whose extracted
        // name could not be resolved. Both are fetched into the cache through the collaboration
        // upload or the data source.
        if (fileName == null) {
            // its a file
            if (id.getClbSessionID() != null && getCollaborationManager() != null) {
                // its a collaboration session
                fileName = downloadCollaborationLocalFile(id, docID, cache);
            }

            // downloadCollaborationLocalFile returns null for anything but an upload URL and on
            // any error, so the data source is the fallback.
            if (fileName == null) {
                DataSource dataSource = getDataSource(docID);
                fileName = dataSource.getLocalFile(id, docID, cache);
            }
        }

        return fileName;
    }


    /**
     * Gets the local copy of a file uploaded by a collaboration user, transferring it
     * into the cache together with its resolved resources if needed.
     *
     * @param id the session ID
     * @param dbID the document ID
     * @param cache the cache to use
     * @return the local file name or null
     */
    private String downloadCollaborationLocalFile(SessionID id, DocID dbID, Cache cache) {

        String localName = null;

        try {
            String url = dbID.getOriginalUrl();

            // get the protocol if any
            int resourceStringIndex = url.indexOf("://");
            String protocol = null;
            if (resourceStringIndex >= 0) {
                protocol = url.substring(0, resourceStringIndex);
            }

            // the file is uploaded by the user
            if (protocol != null && protocol.equalsIgnoreCase("upload")) {
                // get file properties from server cache
                localName = cache.getLocalName(url);
                // On a cache miss, a cache name is reserved with unknown date and size (-1) before
                // the transfer. If the transfer fails, the reservation is deleted so no empty
                // entry stays under this URL.
                if (localName == null) {
                    try {
                        localName = cache.getFileCacheName(url, -1L, -1, null);
                        if (localName != null) {
                            boolean isSuccess = m_server.getFileTransferManager().uploadRemoteFile(url, localName);
                            if (!isSuccess) {
                                cache.deleteCacheFile(url);
                                localName = null;
                            }
                        }
                    } catch (RemoteException e) {
                        getLogger().error("Failed to download file" + dbID, e);
                    }
                }
                // Resources are copied only once the main file is in the cache. A failed main file
                // leaves them untouched.
                if (localName != null) {
                    PAN_RESOURCEINFO[] array =
                            getCollaborationManager().getResolvedResources(id.getClbSessionID(), dbID);
                    downloadCollaborationLocalFileResources(id, dbID, cache, array);
                }
            }
        } catch(Exception e) {
            // Every failure is logged and reported as null, including a NullPointerException from
            // a null URL, so fileDownload goes on to the data source.
            getLogger().error("Failed to synchronize server cache" + dbID, e);
        }
        return localName;
    }


    /**
     * Transfers the given resources into the cache and updates the document with
     * their resolved server paths.
     *
     * @param id the session ID
     * @param dbID the document ID
     * @param cache the cache to use
     * @param resources the resources to transfer
     * @throws RemoteException
     */
    private void downloadCollaborationLocalFileResources(SessionID id, DocID dbID, Cache cache, PAN_RESOURCEINFO[] resources)
    throws RemoteException {

        // Null or empty lists return before the document lookup. If the document is not open,
        // nothing is resolved.
        if (resources == null || resources.length == 0) {
            return;
        }
        String localName;
        // get the document from the created document
        Document doc = null;
        try {
            doc = getDocument(id, dbID);
        } catch (VueRemoteException e1) {
            // it should not be equal to null
            getLogger().error("Null document!" + dbID, e1);
        }
        if (doc == null) {
            return;
        }
        // Each resource is transferred and reported to the document on its own, so one failed
        // transfer leaves the others resolved. A RemoteException from the cache ends the loop and
        // reaches the catch in downloadCollaborationLocalFile.
        for (int i = 0; i < resources.length; i++) {
            PAN_RESOURCEINFO res = resources[i];
            String path = res.getResolvedPath();
            localName = cache.getLocalName(path);
            if (localName == null) {
                localName = cache.getFileCacheName(path, -1L, -1, null);
                if (localName != null) {
                    boolean isSuccess = m_server.getFileTransferManager().uploadRemoteFile(path, localName);
                    if (!isSuccess) {
                        cache.deleteCacheFile(path);
                        localName = null;
                    }
                }
            }
            // Resources that could not be transferred keep their previous server path.
            if (localName != null) {
                res.setServerResolvedPath(localName);
                try {
                    doc.updateResolvedResources(new PAN_RESOURCEINFO[] { res });
                } catch (VueRemoteException e) {
                    getLogger().error(
                            "Failed to resolve resource for " + path, e);
                }
            }
        }
    }


    /**
     * Downloads all missing xrefs
     *
     * @param id the session ID
     * @param docID the document ID
     * @param serverName the server where to download files to
     * @return list of downloaded xrefs
     * @throws VueRemoteException
     */
    private PAN_RESOURCEINFO[] downloadXRefs(SessionID id, DocID docID, String serverName)
            throws VueRemoteException {
        DataSource dataSource = getDataSource(docID);
        return dataSource.downloadXrefs(id, docID, getCache(serverName));
    }


    /**
     * Opens a document in the session.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param auth the user authorization
     * @param userName the user name
     * @param concurrentMode the concurrency mode
     * @return the document ID
     * @throws VueRemoteException
     */
    public DocID fileOpen(SessionID id, DocID docID, Authorization auth, String userName, Boolean concurrentMode)
            throws VueRemoteException {
        if (docID == null) {
            throw new VueRemoteException("Null document ID was sent");
        }

        getLogger().debug("Open file: " + docID.getOriginalUrl());

        long time = System.currentTimeMillis();
        // The document must already exist in the session, as fileCreate makes it, because its
        // control host decides which cache receives the file. File, xrefs, metafile name and temp
        // folder are prepared before setFile is called.
        try {
            // Download file from the data source to the cache
            String cacheServerName = getDocument(id, docID).getControlHostName();

            String fullName = fileDownload(id, docID, auth, cacheServerName);

            // Check if xref content is missing
            PAN_RESOURCEINFO[] xRefs = downloadXRefs(id, docID, cacheServerName);
            if (xRefs != null) {
                Document doc = getDocument(id, docID);
                doc.updateResolvedResources(xRefs);
            }

            String metaName = getCachedMetafile(id, docID, cacheServerName);

            // Make sure we can create temp files in the same directory where the file is
            setupTempFilesFolder(id, docID, cacheServerName);

            // setFile ties the cached file and metafile names to the session document. Everything
            // above only prepares the cache.
            getSessionManager().setFile(id, docID, fullName, metaName, userName, concurrentMode);

            // Update the document's ID
            Document fileToClose = getDocument(id, docID);
            // The download steps can change docID, for example through setDocName for archive
            // members, so the updated object is stored back on the document.
            fileToClose.setDocID(docID);

            long timeElapsed = System.currentTimeMillis() - time;
            getLogger().debug("Open file: " + docID.getOriginalUrl() + ", time: " + timeElapsed);

            return docID;
        } catch (DMSRemoteException de) {
            // On any failure the document is released, so a half-opened entry does not stay in the
            // session. A DMSRemoteException is tagged with docID and rethrown unchanged.
            if (docID != null) {
                getSessionManager().releaseDocument(id, docID);
            }
            getLogger().error("Unexpected DMS Exception while opening file", de);
            de.setDMSDocID(docID);
            throw de;
        } catch (Throwable t) {
            // Other VueRemoteExceptions pass through as they are. Any other Throwable, Errors
            // included, is wrapped as "Unable to open file".
            if (docID != null) {
                getSessionManager().releaseDocument(id, docID);
            }
            getLogger().error("Failed to open file", t);
            if (t instanceof VueRemoteException) {
                throw (VueRemoteException) t;
            }
            throw new VueRemoteException("Unable to open file", t);
        }
    }


    /**
     * Finds the local file of an xref, searching the cache, the parent document's
     * directory and the configured xref directories.
     *
     * @param id the session ID
     * @param xRefDocID the xref document ID
     * @param cacheServerName the server of the cache to use
     * @return the local file name
     * @throws VueRemoteException if the xref is not found
     */
    private String getLocalXRefFile(SessionID id, DocID xRefDocID, String cacheServerName) throws VueRemoteException {
        // Search order: the data source's own lookup, then the parent document's directory, then
        // the XREFPATHS directories from the user profile. The last two try the full URL first and
        // then the bare file name when the two differ.
        String url = xRefDocID.getOriginalUrl();
        // Example: "a/b/c.dwg" gives "c.dwg". A URL without separators is its own short path, so
        // the second tries are skipped.
        String shortPath = getFileName(url);

        Cache cache = getCache(cacheServerName);

        // First try to see if it is in the cache
        DataSource dataSource = getDataSource(xRefDocID);
        String localName = dataSource.getLocalXRefFile(id, xRefDocID, cache);

        // Try to see in the same directory as parent document
        if (localName == null) {
            // The parent's remote name is null when the xref has no parent, and it is passed to
            // directoryFileSearch as is.
            String parentRemoteName = getRemoteName(xRefDocID.getParent());
            try {
                localName = cache.directoryFileSearch(parentRemoteName, url);
                if (localName == null && !url.equals(shortPath)) {
                    localName = cache.directoryFileSearch(parentRemoteName, shortPath);
                }
            } catch (RemoteException e1) {
                // A failed search only logs at debug level, and the next source is tried.
                getLogger().debug("Failed to search in base file's cache", e1);
            }
        }

        if (localName == null) {
            Session session = getSessionManager().getSession(id);
            UserProfile profile = session.getProfile();
            // XREFPATHS is read from the "Options" section. When it is unset, the profile search
            // is skipped.
            String xrefsPaths = profile.getValue("Options", "XREFPATHS");
            if (xrefsPaths != null) {
                try {
                    localName = cache.searchXRefDirectories(url, xrefsPaths);
                    if (localName == null && !url.equals(shortPath)) {
                        localName = cache.searchXRefDirectories(shortPath, xrefsPaths);
                    }
                } catch (RemoteException e) {
                    getLogger().debug("Failed to search in xref directories", e);
                }
            }
        }
        if (localName != null) {
            getLogger().debug("Loading XRef " + localName + " from cache for XRef: " + shortPath);
        } else {
            // Not finding the xref anywhere fails the call with a FileNotFoundException as cause.
            // fileOpen then releases the document.
            throw new VueRemoteException("Can't open XRef: " + shortPath,
                    new FileNotFoundException("XRef file " + shortPath + " not found"));
        }
        return localName;
    }


    /**
     * Gets the local file of a document inside an archive, re-opening the archive
     * if it is not open.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param cacheServerName the server of the cache to use
     * @return the extracted file name
     * @throws VueRemoteException
     */
    private String getLocalArchiveFile(SessionID id, DocID docID, String cacheServerName) throws VueRemoteException {
        // It is a file inside a Zip or a Rar
        DocID parentId  = docID.getParent();
        // A DocID without a parent derives the archive from its own URL. Such a derived ID never
        // equals docID.getParent(), so it is closed again at the end.
        if (parentId == null) {
            parentId = new DocID(UrlParsing.getArchiveBaseFile(docID.getOriginalUrl()));
        }
        String archiveFileName = null;

        Document parentDoc = getSessionManager().getDocument(id, parentId);
        // The archive must be open in this session to extract from it. If it is not, it is created
        // on the target cache server and opened without authorization.
        if (parentDoc == null) {
            getLogger().debug("Re-opening parent document " + parentId);

            // Open it
            parentId = getSessionManager().createDocument(id, parentId, cacheServerName);
            fileOpen(id, parentId, null, null, Boolean.FALSE);
        }

        // A RemoteException while extracting or naming is only logged. archiveFileName then stays
        // null, and fileDownload fetches the document through the data source.
        try {
            archiveFileName = getExtractedFileName(id, docID, parentId, docID.getOriginalUrl());
            String parentName = docID.getParent() != null
                ? getRemoteName(docID.getParent())
                : UrlParsing.getArchiveBaseFile(docID.getOriginalUrl());
            Cache cache = getCache(cacheServerName);
            String shortName = getRelativeExtractedFile(archiveFileName, parentName, cache);
            docID.setDocName(shortName);
        } catch (RemoteException e) {
            getLogger().debug("Failed to get extracted file name " + parentId, e);
        }

        // Closes parentId whenever it does not equal docID.getParent(): a parent derived from the
        // URL, or one re-created above. An already open parent named by the DocID stays open.
        if (parentId != null && !parentId.equals(docID.getParent())) {
            getLogger().debug("Closing re-opened document " + parentId);

            fileClose(id, parentId);
        }

        return archiveFileName;
    }


    /**
     * Checks that the VueLink referenced by the document is licensed.
     *
     * @param id the session ID
     * @param docID the document ID
     * @throws VueRemoteException if the VueLink is not licensed
     */
    private void checkVueLinkLicense(SessionID id, DocID docID) throws VueRemoteException {

        // Get the VueLink ID property
        DataSource dataSource = getDataSource(docID);
        Property property = dataSource.fileGetProperty(id, docID, "VueLinkID");
        if (property == null) {
            return;
        }

        // A missing or blank VueLinkID property means no license check. Only IDs that start with
        // the MELSANOR prefix are checked. Example: an ID made of that prefix and "Abc", padded
        // with spaces, is trimmed, loses the prefix and matches a licensed "ABC", since the
        // comparison ignores case.
        String vueLinkID = property.getValue();
        if (vueLinkID == null || vueLinkID.trim().length() <= 0) {
            return;
        }
        vueLinkID = vueLinkID.trim();
        String MELSANOR = "Melsanor:";
        if (!vueLinkID.startsWith(MELSANOR)) {
            // Not a Melsanor VueLink, do not check
            return;
        }

        vueLinkID = vueLinkID.substring(MELSANOR.length());

        Session session = getSessionManager().getSession(id);
        String[] vueLinks = session.getLicense().getVueLinks();
        boolean found = false;
        // A null list of licensed VueLinks is treated as empty, so any prefixed ID then fails.
        for (int i = 0; vueLinks != null && i < vueLinks.length; ++i) {
            if (vueLinkID.equalsIgnoreCase(vueLinks[i])) {
                found = true;
                break;
            }
        }
        if (!found) {
            throw new VueRemoteException("VueLink " + vueLinkID + " is not licensed");
        }
    }


    /**
     * Gets the file name part of a path.
     *
     * @param name the path
     * @return the file name
     */
    private String getFileName(String name) {
        String path = getLastPath(name);
        return name.substring(path.length());
    }


    /**
     * Gets the directory part of a path, including the trailing separator.
     *
     * @param name the path
     * @return the directory part
     */
    private String getLastPath(String name) {
        // Both '/' and '\' count as separators, and the later one wins. Example: "a/b\c.dwg" gives
        // pos 3, directory "a/b\" and file name "c.dwg". With no separator pos is -1, the
        // directory is "" and the file name is the whole string.
        int pos = Math.max(name.lastIndexOf("/"), name.lastIndexOf("\\"));
        return name.substring(0, pos + 1);
    }


    /**
     * Gets the server on which the document should be opened.
     *
     * @param id the session ID
     * @param docID the document ID
     * @return the preferred server name, or null if there is none
     * @throws VueRemoteException
     */
    private String getPreferredServer(SessionID id, DocID docID) throws VueRemoteException {
        String url = docID.getOriginalUrl();
        // Archive members go to the server controlling their open parent, whose document does the
        // extraction. If the parent is not open or has no control host, this server is used.
        if (UrlParsing.isArchiveFile(url) && docID.getParent() != null) {
            Document doc = getSessionManager().getDocument(id, docID.getParent());
            String serverName = (doc == null) ? getSettings().getServerName() : doc.getControlHostName();
            return (serverName == null) ? getSettings().getServerName() : serverName;
        }

        int indexOfSeparator = url.indexOf("://");
        String protocol = null;
        if (indexOfSeparator >= 0) {
            protocol = url.substring(0, indexOfSeparator);
        }
        // "upload" and "server" URLs, in any case, are always pinned to this server.
        if ("upload".equalsIgnoreCase(protocol) ||
            "server".equalsIgnoreCase(protocol)) {
            return getSettings().getServerName();
        }

        // null leaves the server choice to createDocument.
        return null;
    }


    /**
     * Sets the document's temp files folder to the directory of its cached file.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param cacheServerName the server of the cache to use
     * @throws VueRemoteException
     */
    private void setupTempFilesFolder(SessionID id, DocID docID, String cacheServerName) throws VueRemoteException {
        Cache cache = getCache(cacheServerName);
        String localName = null;
        String cacheName = DataSource.getRemoteKey(docID.getRemoteName(), docID);
        // If the file is not cached or the lookup fails, the temp folder is left unchanged. The
        // failure is logged only.
        try {
            localName = cache.getLocalName(cacheName);
        } catch (RemoteException e) {
            getLogger().error("Failed to get local file for " + cacheName, e);
        }
        if (localName != null) {
            // The folder keeps its trailing separator. Example: "/cache/x/a.dwg" gives
            // "/cache/x/".
            String path = getLastPath(localName);
            Document doc = getDocument(id, docID);
            doc.updateProfile("Options", "TempFilesFolder", path);
        }
    }


    /**
     * Checks whether the document is open.
     *
     * @param id the session ID
     * @param docID the document ID
     * @return <code>true</code> if the document is open
     * @throws VueRemoteException
     */
    public Boolean fileGetState(SessionID id, DocID docID) throws VueRemoteException {
        Document doc = getSessionManager().getDocument(id, docID);
        return doc != null ? Boolean.TRUE : Boolean.FALSE;
    }


    /**
     * Closes a document.
     *
     * @param id the session ID
     * @param docID the document ID
     * @throws VueRemoteException
     */
    public void fileClose(SessionID id, DocID docID) throws VueRemoteException {
        Session session = getSessionManager().closeFile(id, docID);
        // The session returned by closeFile is queued for metafile creation of the closed
        // document.
        addMetaRequest(session);
    }


    /**
     * Checks whether the file can be downloaded.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param auth the user authorization
     * @return <code>true</code> if the file exists
     * @throws VueRemoteException
     */
    public boolean fileExists(SessionID id, DocID docID, Authorization auth) throws VueRemoteException {
        // Creates a scratch document only to try the download. It is closed in finally in every
        // case: on success, on a RemoteException (logged, result false) and on a
        // VueRemoteException (propagated after the close). Unlike fileClose, the session returned
        // by closeFile is not queued for metafile creation.
        DocID newDocID = fileCreate(id, docID, null);
        String fullName = null;
        try {
            fullName = fileDownload(id, newDocID, auth, getDocument(id, newDocID).getControlHostName());
        } catch (RemoteException e) {
            getLogger().error("Failed to download file " + newDocID, e);
        } finally {
            getSessionManager().closeFile(id, newDocID);
        }
        return fullName != null;
    }


    /**
     * Opens a server stream, returns output stream to put data
     *
     * @param id the session ID
     * @param fileInfo file information
     * @return an output stream handle
     * @throws VueRemoteException
     */
    public ServerOutputStream sessionGetServerOutputStream(SessionID id, PAN_CtlFileInfo fileInfo)
            throws VueRemoteException {
        Session session = getSessionManager().getSession(id);
        if (session == null) {
            throw new VueRemoteException("Invalid session, request refused.");
        }

        String fullName = null;
        Cache cache = getLocalCache();
        try {
            // A non-empty description selects the five-argument getFileCacheName with the
            // description as the key. Otherwise the file name is the key. Both pass the client's
            // date and size.
            if (fileInfo.getDescription() != null && fileInfo.getDescription().length() > 0) {
                fullName = cache.getFileCacheName(fileInfo.getDescription(), null, fileInfo.getFileName(),
                        fileInfo.getDate(), fileInfo.getFileSize());
            } else {
                fullName = cache.getFileCacheName(fileInfo.getFileName(), fileInfo.getDate(),
                        fileInfo.getFileSize(),
                        null);
            }
        } catch (RemoteException e) {
            throw new VueRemoteException("Unable to getFileCacheName", e);
        }

        ServerOutputStream outputStream = null;

        try {
            outputStream = new ServerOutputStream(fullName, 2);
        } catch (Exception e) {
            throw new VueRemoteException("Unable to create ServerOutputStream", e);
        }

        // The client's date is handed to the stream before it is returned.
        outputStream.setLastModified(fileInfo.getDate());
        outputStream.synchronizeWith(this, id);
        return outputStream;
    }


    /**
     * Checks if the file is in cache.
     *
     * @param id the session ID
     * @param fileInfo the file information
     * @return the cache response information
     * @throws VueRemoteException
     */
    public PAN_CtlFileInfo sessionGetFileCacheInfo(SessionID id, PAN_CtlFileInfo fileInfo)
            throws VueRemoteException {
        Session session = getSessionManager().getSession(id);
        if (session == null) {
            throw new VueRemoteException("Invalid session, request refused.");
        }

        PAN_CtlFileInfo rv = null;
        Cache cache = getLocalCache();
        try {
            // Returns fileInfo itself when a copy with the same name, date and size is cached. A
            // file too big for the cache is also returned, with its date set to -1 on the caller's
            // object. null means neither applies.
            if (cache.isCached(fileInfo.getFileName(), fileInfo.getDate(), fileInfo.getFileSize())) {
                rv = fileInfo;
            } else if (cache.isTooBigToBeCached(fileInfo.getFileSize())) {
                getLogger().debug("File " + fileInfo.getFileName() +
                                       " is too big to be uploaded, size = " + fileInfo.getFileSize() +
                                       ".\n  Check chache size");
                rv = fileInfo;
                rv.setDate(-1);
            }
        } catch (RemoteException e) {
            throw new VueRemoteException("Unable to check cached version", e);
        }
        return rv;
    }


    /**
     * Gets document with specified ID.
     *
     * @param id the session ID
     * @param docID the document ID
     * @return the document with specific ID
     * @throws VueRemoteException if the document is not found
     */
    private final Document getDocument(SessionID id, DocID docID) throws VueRemoteException {
        Document doc = getSessionManager().getDocument(id, docID);
        if (doc == null) {
            throw new VueRemoteException("Invalid document identifier: " + docID);
        }
        return doc;
    }


    /**
     * Gets general file information.
     *
     * @param id the session ID
     * @param docID the file ID
     * @param forceFileLoad flag indicating if actual file should be loaded during this call
     * @return the file information
     * @throws VueRemoteException
     */
    public PAN_CtlFileInfo fileInfo(SessionID id, DocID docID, Boolean forceFileLoad)
            throws VueRemoteException {
        // A null flag is refused before the document lookup.
        if (forceFileLoad == null) {
            throw new VueRemoteException("Invalid forceFileLoad flag");
        }
        Document doc = getDocument(id, docID);
        return doc.fileInfo(forceFileLoad);
    }


    /**
     * Gets general file information.
     *
     * @param id the session ID
     * @param docID the file ID
     * @return the document information
     * @throws VueRemoteException
     */
    public DocumentInfo documentInfo(SessionID id, DocID docID) throws VueRemoteException {
        // documentInfo never forces the file to load.
        PAN_CtlFileInfo pageInfo = fileInfo(id, docID, Boolean.FALSE);
        return new DocumentInfo(pageInfo);
    }


    /**
     * Gets specific global file attribute.
     *
     * @param id the session ID
     * @param docID the file ID
     * @param attributeID the file attribute identifier
     * @param fileInfo the file information
     * @return contains an update on requested file atribute if any
     * @throws VueRemoteException
     */
    public Object fileGetGlobalAttributeInfo(SessionID id, DocID docID, String attributeID, Object fileInfo)
            throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetGlobalAttributeInfo(attributeID, fileInfo);
    }


    /**
     * Gets information about a page.
     *
     * @param id the session ID
     * @param docID the page ID
     * @param page the page number
     * @return the page information
     * @throws VueRemoteException
     */
    public PageInfo pageInfo(SessionID id, DocID docID, Integer page) throws VueRemoteException {
        return pageInfo(id, docID, page, Boolean.TRUE);
    }


    /**
     * Gets information about a page.
     *
     * @param id the session ID
     * @param docID the page ID
     * @param page the page number
     * @param forceFileLoad flag indicating if actual file should be loaded during this call
     * @return the page information
     * @throws VueRemoteException
     */
    public PageInfo pageInfo(SessionID id, DocID docID, Integer page, Boolean forceFileLoad)
            throws VueRemoteException {
        // fileSetPage runs first, so an unusable page fails before fileInfo is read.
        fileSetPage(id, docID, page);

        PAN_CtlFileInfo docInfo = fileInfo(id, docID, forceFileLoad);
        // A page count of 0 or less skips the bound check. Pages up to and including the count are
        // accepted: with 3 pages, 3 passes and 4 fails.
        if (docInfo.getPagesNumber() > 0 && page.intValue() > docInfo.getPagesNumber()) {
            throw new VueRemoteException("Page " + page + " is out of bounds. numpages = "
                                              + docInfo.getPagesNumber());
        }
        return new PageInfo(docInfo);
    }


    /**
     * Clones a document.
     *
     * @param id the sessionID
     * @param docID the document ID
     * @return a clone of the document ID
     * @throws VueRemoteException
     */
    public DocID fileClone(SessionID id, DocID docID) throws VueRemoteException {
        return getSessionManager().cloneDocument(id, docID);
    }


    /**
     * Obtains current visibility flags of all viewports.
     *
     * @param id the session ID
     * @param docID the document ID
     * @return a reference to the viewport states
     * @throws VueRemoteException
     */
    public PAN_VIEWPORT[] fileGetViewportsState(SessionID id, DocID docID) throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetViewportsState();
    }


    /**
     * Switches visibility flags of all viewports.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param viewports a reference to the viewport states
     * @throws VueRemoteException
     */
    public void fileSetViewportsState(SessionID id, DocID docID, PAN_VIEWPORT[] viewports) throws VueRemoteException {
        Document doc = getDocument(id, docID);
        doc.fileSetViewportsState(viewports);
    }


    /**
     * Obtains current visibility flags of all layers of specific document.
     * Obtained information may be modified and then sent back using fileSetLayersState.
     *
     * @param id the session ID
     * @param docID the document ID
     * @return a reference to the layer states
     * @throws VueRemoteException
     */
    public PAN_LAYER[] fileGetLayersState(SessionID id, DocID docID) throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetLayersState();
    }


    /**
     * Switches visibility flags of all layers for active page.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param layers a reference to the layer states
     * @throws VueRemoteException
     */
    public void fileSetLayersState(SessionID id, DocID docID, PAN_LAYER[] layers) throws VueRemoteException {
        Document doc = getDocument(id, docID);
        doc.fileSetLayersState(layers);
    }


    /**
     * Obtains names of all xrefs for specific file.
     *
     * @param id the session ID
     * @param docID the document ID
     * @return a reference to the xref states
     * @throws VueRemoteException
     */
    public PAN_XREF[] fileGetXRefsState(SessionID id, DocID docID) throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetXRefsState();
    }


    /**
     * Switches visibility flags on and off for all xrefs.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param xrefs a reference to the xref states
     * @throws VueRemoteException
     */
    public void fileSetXRefsState(SessionID id, DocID docID, PAN_XREF[] xrefs) throws VueRemoteException {
        Document doc = getDocument(id, docID);
        doc.fileSetXRefsState(xrefs);
    }


    /**
     * Gets information about available drawing blocks
     *
     * @param id the session ID
     * @param docID the document ID
     * @return the block names
     * @throws VueRemoteException
     */
    public PAN_BLOCK[] fileGetBlocksNames(SessionID id, DocID docID) throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetBlocksNames();
    }


    /**
     * Gets the current block index.
     *
     * @param id the session ID
     * @param docID the document ID
     * @return the current block index
     * @throws VueRemoteException
     */
    public Integer fileGetBlock(SessionID id, DocID docID) throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return new Integer(doc.fileGetBlock());
    }


    /**
     * Makes the block with the specific id, active.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param blkno the block index
     * @throws VueRemoteException
     */
    public void fileSetBlock(SessionID id, DocID docID, Integer blkno) throws VueRemoteException {
        // Boxed arguments are checked for null before the document lookup, so a missing value
        // fails with a message. The setters below follow the same pattern.
        if (blkno == null) {
            throw new VueRemoteException("Null block index");
        }
        Document doc = getDocument(id, docID);
        doc.fileSetBlock(blkno);
    }


    /**
     * Applies highlighting to the specified entities.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param list the list of entities to highlight
     * @throws VueRemoteException
     */
    public void fileAddEntityHighlight(SessionID id, DocID docID, PAN_CtlShowEntity[] list) throws VueRemoteException {
        Document doc = getDocument(id, docID);
        doc.fileAddEntityHighlight(list);
    }


    /**
     * Removes highlighting from the specified entities.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param list the list of entities to remove highlight from
     * @throws VueRemoteException
     */
    public void fileRemoveEntityHighlight(SessionID id, DocID docID, PAN_CtlShowEntity[] list) throws VueRemoteException {
        Document doc = getDocument(id, docID);
        doc.fileRemoveEntityHighlight(list);
    }


    /**
     * Removes highlighting from all entities.
     *
     * @param id the session ID
     * @param docID the document ID
     * @throws VueRemoteException
     */
    public void fileClearEntityHighlight(SessionID id, DocID docID) throws VueRemoteException {
        Document doc = getDocument(id, docID);
        doc.fileClearEntityHighlight();
    }


    /**
     * Gets information about available views.
     *
     * @param id the session ID
     * @param docID the document ID
     * @return the views information
     * @throws VueRemoteException
     */
    public PAN_VIEW[] fileGetViewsNames(SessionID id, DocID docID) throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetViewsNames();
    }


    /**
     * Gets current view for the page and the viewport.
     *
     * @param id the session ID
     * @param docID the document ID
     * @return the view information
     * @throws VueRemoteException
     */
    public PAN_VIEW fileGetView(SessionID id, DocID docID) throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetView();
    }


    /**
     * Sets new view for the current page and viewport.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param viewInfo the view information
     * @param requestedFlag the view setting flags
     * @throws VueRemoteException
     */
    public void fileSetView(SessionID id, DocID docID, PAN_VIEW viewInfo, Integer requestedFlag)
            throws VueRemoteException {
        if (requestedFlag == null) {
            throw new VueRemoteException("Null view index");
        }
        Document doc = getDocument(id, docID);
        doc.fileSetView(viewInfo, requestedFlag);
    }


    /**
     * Makes new active page.
     *
     * @param id the session ID
     * @param docID the page document ID
     * @param activePage the page to activate
     * @throws VueRemoteException
     */
    public void fileSetPage(SessionID id, DocID docID, Integer activePage) throws VueRemoteException {
        if (activePage == null) {
            throw new VueRemoteException("Null page number ");
        }
        Document doc = getDocument(id, docID);
        doc.fileSetPage(activePage);
        // The page is read back because the document may not take the requested page. A null page
        // is rejected above, before any lookup.
        int page = doc.fileGetPage();
        if (page != activePage.intValue()) {
            // Throwing exception here so the client knows page is invalid
            throw new VueRemoteException("Invalid page number");
        }
    }



    /**
     * Rotates active page.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param angle the angle of rotation
     * @throws VueRemoteException
     */
    public void fileSetRotate(SessionID id, DocID docID, Integer angle) throws VueRemoteException {
        if (angle == null) {
            throw new VueRemoteException("Null rotation angle");
        }
        Document doc = getDocument(id, docID);
        doc.fileSetRotate(angle);
    }


    /**
     * Flips active page.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param flip the flip information
     * @throws VueRemoteException
     */
    public void fileSetFlip(SessionID id, DocID docID, Integer flip) throws VueRemoteException {
        if (flip == null) {
            throw new VueRemoteException("Invalid document identifier\n");
        }
        Document doc = getDocument(id, docID);
        doc.fileSetFlip(flip);
    }


    /**
     * Gets the reference value of the given type.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param type the reference identifier
     * @return the reference value
     * @throws VueRemoteException
     */
    public Long fileGetImageEx(SessionID id, DocID docID, Integer type) throws VueRemoteException {
        if (type == null) {
            throw new VueRemoteException("fileGetImageEx: invalid arguments");
        }

        Document doc = getDocument(id, docID);
        return new Long(doc.fileGetImageEx(type.intValue()));
    }


    /**
     * Updates the refrence value.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param type the refrence identifier
     * @param newValue the new refrence value
     * @throws VueRemoteException
     */
    public void fileSetImageEx(SessionID id, DocID docID, Integer type, Long newValue) throws VueRemoteException {
        if (type == null || newValue == null) {
            throw new VueRemoteException("fileSetImageEx: invalid arguments\n");
        }

        Document doc = getDocument(id, docID);
        doc.fileSetImageEx(type, newValue);
    }


    /**
     * Sets tile mode for specific file.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param tileFlag the tile mode flag
     * @throws VueRemoteException
     */
    public void fileSetTileMode(SessionID id, DocID docID, Integer tileFlag) throws VueRemoteException {
        if (tileFlag == null) {
            throw new VueRemoteException("fileSetTileMode: invalid arguments\n");
        }
        Document doc = getDocument(id, docID);
        doc.fileSetTileMode(tileFlag);
    }


    /**
     * Sets the base font of the document.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param font the base font
     * @throws VueRemoteException
     */
    public void fileSetBaseFont(SessionID id, DocID docID, Font font) throws VueRemoteException {
        if (font == null) {
            throw new VueRemoteException("fileSetBaseFont: Invalid argument");
        }
        Document doc = getDocument(id, docID);
        doc.fileSetBaseFont(font);
    }


    /**
     * Enable or disable fields for render and document info
     *
     * @param id the session ID
     * @param docID the document ID
     * @param setting the specified render option
     * @param enabled if <code>true</code> the option specified is enabled
     * @throws VueRemoteException
     */
    public void fileEnableModes(SessionID id, DocID docID, Integer setting, Boolean enabled)
            throws VueRemoteException {
        if (setting == null || enabled == null) {
            throw new VueRemoteException("fileEnableModes: invalid arguments\n");
        }
        Document doc = getDocument(id, docID);
        doc.fileEnableModes(setting, enabled);
    }


    /**
     * Enables (or disables) rendering and query options
     *
     * @param id the session ID
     * @param docID the document ID
     * @param enable the enablement flag
     * @param disable the disable flag
     * @throws VueRemoteException
     */
    public void fileEnableOptions(SessionID id, DocID docID, Integer enable, Integer disable)
            throws VueRemoteException {
        if (enable == null || disable == null) {
            throw new VueRemoteException("fileEnableOptions: invalid arguments\n");
        }
        Document doc = getDocument(id, docID);
        doc.fileEnableOptions(enable, disable);
    }


    /**
     * Obtains information regarding referenced resources for file.
     *
     * @param id the session ID
     * @param docID the document ID
     * @return information regarding referenced resources for file
     * @throws VueRemoteException
     */
    public PAN_RESOURCEINFO[] fileGetResourceInfoState(SessionID id, DocID docID)
            throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetResourceInfoState();
    }


    /**
     * Sends search information and gets search context.
     *
     * @param id the session ID
     * @param docID the doc id to search
     * @param searchInfo the data to search for
     * @return the search context
     * @throws VueRemoteException
     */
    public PAN_CtlSearchInfo fileSearch(SessionID id, DocID docID, PAN_CtlSearchInfo searchInfo)
            throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileSearch(searchInfo);
    }


    /**
     * Gets all text strings in the drawing
     *
     * @param id the session ID
     * @param docID the document ID
     * @return texts
     * @throws VueRemoteException
     */
    public String[] fileGetStrings(SessionID id, DocID docID) throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetStrings();
    }


    /**
     * Gets information regarding available bookmarks.
     *
     * @param id the session ID
     * @param docID the document ID
     * @return the bookmark information
     * @throws VueRemoteException
     */
    public PAN_BOOKMARK[] fileGetBookmarks(SessionID id, DocID docID) throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetBookmarks();
    }


    /**
     * Gets information regarding available hyperlinks.
     *
     * @param id the session ID
     * @param docID the document ID
     * @return the hyperlink information
     * @throws VueRemoteException
     */
    public PAN_LINK[] fileGetLinks(SessionID id, DocID docID) throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetLinks();
    }


    /**
     * Gets the dimensions of the table if it's a spreadsheet document.
     *
     * @param id the session ID
     * @param docID the document ID
     * @return the spreadsheet dimensions
     * @throws VueRemoteException
     */
    public int[][] fileGetSpreadSheetDimensions(SessionID id, DocID docID)
            throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetSpreadSheetDimensions();
    }


    /**
     * Gets raw drawing info
     *
     * @param id the session ID
     * @param docID the document ID
     * @param blkName name of the block
     * @param range the range of entities to obtain
     * @return the description of the drawing
     * @throws VueRemoteException
     */
    public byte[] fileGetDrawingInfo(SessionID id, DocID docID, String blkName, PAN_CtlRange range)
            throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetDrawingInfo(blkName, range);
    }


    /**
     * Gets the list of PAN_Formats for given document
     *
     * @param id the session ID
     * @param docID the document ID
     * @return the supported formats
     * @throws VueRemoteException
     */
    public PAN_Format[] fileGetConvertFormats(SessionID id, DocID docID)
            throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetConvertFormats();
    }


    /**
     * Gets the total number of display lists
     *
     * @param id the session ID
     * @param docID the document ID
     * @return the number of display lists
     * @throws VueRemoteException
     */
    public Integer fileGetNumDisplayLists(SessionID id, DocID docID) throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return new Integer(doc.fileGetNumDisplayLists());
    }


    /**
     * Gets the line style table
     *
     * @param id the session ID
     * @param docID the document ID
     * @return the array of line styles
     * @throws VueRemoteException
     */
    public PAN_CtlLineStyle[] fileGetLineStyleTable(SessionID id, DocID docID)
            throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetLineStyleTable();
    }


    /**
     * Converts the source document to WMF; not supported here and always returns null
     *
     * @param source the source document
     * @return <code>null</code>
     */
    byte[] convertToWMF(byte[] source) throws VueRemoteException {
        return null;
    }


    /**
     * Only properties named "Markup" are resolved, each to its cache file through the document's
     * data source. Returns null rather than an empty array when none match. markupProperties must
     * not be null.
     */
    private String[] getLocalMarkupNames(SessionID sessionID, DocID originalDocID, Property[] markupProperties)
            throws VueRemoteException {
        Vector markups = new Vector();
        for (int i = 0 ; i < markupProperties.length ; i++) {
            if ("Markup".equals(markupProperties[i].getName())) {
                // Get the cached file of the markup
                DataSource dataSource = getDataSource(originalDocID);
                String name = dataSource.getMarkupCacheFile(sessionID, originalDocID, markupProperties[i],
                                                            getLocalCache());
                markups.addElement(name);
            }
        }
        String[] markupNames = null;
        if (markups.size() > 0) {
            markupNames = new String[markups.size()];
            markups.copyInto(markupNames);
        }
        return markupNames;
    }


    /**
     * Renders the active page with the specified render options.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param options rendering characteristics
     * @return the rendering
     *
     * @throws VueRemoteException
     */
    public Object fileRender(SessionID id, DocID docID, RenderOptions options) throws VueRemoteException {
        Document doc = getDocument(id, docID);

        // Update markup data if necessary
        PrintInfo printInfo = options.getPrintInfo();
        // Markup names are filled in only when the print info carries properties. Otherwise
        // printInfo.markups is left as it was.
        if (printInfo != null && printInfo.properties != null) {
            printInfo.markups = getLocalMarkupNames(id, docID, printInfo.properties);
        }

        OverlayInfo[] overlays = null;
        if (printInfo != null) {
            overlays = printInfo.overlays;
        }
        // overlays stays null when there is no print info.
        Hashtable overlaysVcet = getSessionManager().getOverlaysVcetPairs(id, overlays);
        Object rendition = doc.fileRender(overlaysVcet, options);
        String format = options.getFormat();

        // For EMF the document returns a cache file name. It is wrapped in a stream over the cache
        // of the server controlling the document, so a document controlled elsewhere streams from
        // that server. Other results are returned unchanged.
        if (rendition instanceof String && "EMF".equals(format)) {
            try {
                CacheFileInputStream streamForDelete = new CacheFileInputStream(getCache(id, docID),
                                                                                (String) rendition, false, true);
                rendition = new ServerInputStream(streamForDelete, false);
            } catch (IOException ioe) {
                throw new VueRemoteException("Failed to initialize stream", ioe);
            }
        }
        return rendition;
    }


    /**
     * Renders the active page or the whole document to a file or into memory.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param options the conversion characteristics
     * @return the output stream
     * @throws VueRemoteException
     */
    public ServerInputStream fileConvert(SessionID id, DocID docID, ConvertOptions options)
            throws VueRemoteException {
        if (options == null) {
            throw new VueRemoteException("Null covert options");
        }

        Document doc = getDocument(id, docID);

        // Return primary name of target
        String cacheFileName = null;
        // Options that are not ConvertOptions2D are cast to ConvertOptions3D, so any other
        // subclass fails with a ClassCastException.
        if (options instanceof ConvertOptions2D) {
            if (((ConvertOptions2D) options).getProperties() != null) {
                Property[] markupProperties = ((ConvertOptions2D) options).getProperties();
                ((ConvertOptions2D) options).setMarkups(getLocalMarkupNames(id, docID, markupProperties));
            }
            OverlayInfo[] clientOverlays = ((ConvertOptions2D) options).getOverlays();
            Hashtable overlaysVcet = getSessionManager().getOverlaysVcetPairs(id, clientOverlays);

            cacheFileName = doc.fileConvert((ConvertOptions2D) options, overlaysVcet);
        } else {
        	ConvertOptions3D opt3D = (ConvertOptions3D) options;
            cacheFileName = doc.fileConvert3D(opt3D);
        }
        // A null name, or a name missing from the cache below, yields null rather than an error.
        if (cacheFileName == null) {
            return null;
        }

        ServerInputStream stream = null;
        try {
            Cache cache = getCache(id, docID);
            if (!cache.fileExists(cacheFileName, -1)) {
                return null;
            }
            CacheFileInputStream streamForDelete = new CacheFileInputStream(cache, cacheFileName, false, true);
            // A rendition is saved to the data source as a new document. The copy of docID has its
            // DMS ID cleared, and the tags record the format, compression and the source's DMS ID.
            // The cache stream is closed in finally even if the save fails, and the method then
            // returns null since no stream is handed out.
            if (options.isRendition()) {
                Property[] tags = new Property[3];
                tags[0] = new Property("CSI_RenditionType", options.getFormat());
                tags[1] = new Property("CSI_Compression", "true");
                tags[2] = new Property("CSI_BaseDocID", docID.getOriginalDocID().getDMSDocID());
                DataSource dataSource = getDataSource(docID);
                DocID renditionDocID = new DocID(docID);
                renditionDocID.setDMSDocID(null);
                Property property = null;
                try {
                    property = dataSource.fileSave(id, renditionDocID, streamForDelete, tags);
                } finally {
                    streamForDelete.close();
                }
                if (property == null) {
                    throw new VueRemoteException("Save failed, returned null id");
                }
            } else {
                return new ServerInputStream(streamForDelete, false);
            }
        } catch (IOException ioe) {
            // A DMSRemoteException is rethrown as is, keeping its DMS details. Any other
            // IOException is wrapped.
            if (ioe instanceof DMSRemoteException) {
                throw (VueRemoteException) ioe;
            }
            throw new VueRemoteException("Failed to stream converted file", ioe);
        }

        return stream;

    }


    /**
     * Renders the metafile.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param getstream flag specifying that a stream should be returned
     * @return the stream, or null if no stream is requested
     * @throws VueRemoteException
     */
    public ServerInputStream fileGetMetafile(SessionID id, DocID docID, Boolean getstream)
            throws VueRemoteException {
        Document doc = getDocument(id, docID);

        // A null getstream counts as true. Only an explicit false skips the stream.
        boolean getStreamBoolean = true;
        if (getstream != null && !getstream.booleanValue()) {
            getStreamBoolean = false;
        }

        String metaFileName = doc.getMetafileName();

        // A document without a metafile gets one built synchronously, but only if it can create
        // one and is not a clone. Otherwise the call fails. The fourth argument to createMetafile
        // is true only when getstream is explicitly false.
        if (!doc.usesMetafile()) {
            if (doc.canCreateMetafile(getSettings()) && !doc.isClone()) {
                DataSource dataSource = getDataSource(docID);
                dataSource.createMetafile(doc, getSessionManager().getSession(id), docID,
                                          (getstream != null && !getstream.booleanValue()),
                                          getLocalCache());
            } else {
                throw new VueRemoteException("Metafile creation not supported");
            }
        }

        // Return actual file stream
        ServerInputStream inputStream = null;
        if (getStreamBoolean) {
            // Created with rethrow enabled, so a missing metafile fails the call instead of
            // returning null.
            inputStream = createServerInputStream(metaFileName, true, true);
        }
        return inputStream;
    }


    /**
     * Checks whether the markup exists
     *
     * @param sessionID the session ID
     * @param docID the document ID
     * @param markupProperty the markup to check
     * @return <code>true</code> if the markup exists and <code>false</code> otherwise
     * @throws VueRemoteException
     */
    public Boolean fileMarkupExists(SessionID sessionID, DocID docID, Property markupProperty)
            throws VueRemoteException {
        // Called only for its check: it throws when the document is not open in the session.
        getDocument(sessionID, docID);

        fileMarkupCheckProperty(markupProperty);

        DataSource dataSource = getDataSource(docID);
        boolean exists = dataSource.fileMarkupExists(sessionID, docID, markupProperty, getLocalCache());
        return exists ? Boolean.TRUE : Boolean.FALSE;
    }


    /**
     * Gets the list of markups of the document
     *
     * @param sessionID the session ID
     * @param originalDocID the document ID
     * @param maxnumber the list option flag
     * @return markups list
     * @throws VueRemoteException
     */
    public Property fileMarkupGetList(SessionID sessionID, DocID originalDocID, Boolean maxnumber)
            throws VueRemoteException {
        getDocument(sessionID, originalDocID);

        DataSource dataSource = getDataSource(originalDocID);
        // maxnumber is unboxed, so a null value fails with a NullPointerException.
        return dataSource.fileMarkupGetList(sessionID, originalDocID, maxnumber.booleanValue());
    }


    /**
     * Checks the Markup property for errors
     *
     * @param property the property to check
     * @throws VueRemoteException
     */
    private void fileMarkupCheckProperty(Property property) throws VueRemoteException {
        if (property == null || !property.getName().equals("Markup")) {
            throw new VueRemoteException("Invalid markup property");
        }
    }


    /**
     * Opens markup file for reading
     *
     * @param sessionID the session ID
     * @param docID the document ID
     * @param markupProperty the markup to open
     * @return the markup data if succeeded
     * @throws VueRemoteException
     */
    public byte[] fileMarkupOpen(SessionID sessionID, DocID docID, Property markupProperty)
            throws VueRemoteException {
        // Verify document
        getDocument(sessionID, docID);

        // Check markup property
        fileMarkupCheckProperty(markupProperty);

        DataSource dataSource = getDataSource(docID);
        String markup = dataSource.fileMarkupOpen(sessionID, docID, markupProperty, getLocalCache());
        // null from the data source means the markup is not among the document's markups.
        if (markup == null) {
            throw new VueRemoteException("Markup " + markupProperty + " is not in the list");
        }

        // CSI markups are returned as stored. Any other format is first converted to CSI by the
        // open document.
        if (MarkupManager.isCSIMarkup(markup)) {
            ServerInputStream stream = createServerInputStream(markup, true, true);
            try {
                return stream.readAllAndClose();
            } catch (Exception e) {
                throw new VueRemoteException("Unable to read markup", e);
            }
        } else {
            try {
                // This lookup does not throw: a document closed since the check above yields null.
                Document activeDocument = getSessionManager().getDocument(sessionID, docID);
                if (activeDocument == null) {
                    return null;
                }
                // Created without rethrow. A null stream makes readAllAndClose fail, which is
                // reported as "Unable to read markup".
                ServerInputStream cis = createServerInputStream(markup, true, false);
                try {
                    byte[] data = cis.readAllAndClose();
                    MarkupConvertOptions opt = new MarkupConvertOptions();
                    opt.setTargetFormat(0);

                    // Convert the markup to the CSI format
                    byte[] markupData = activeDocument.fileConvertMarkup(data, opt);
                    ServerInputStream sis = createServerInputStream(markupData, true, true);
                    return sis.readAllAndClose();
                } catch (Exception e) {
                    throw new VueRemoteException("Unable to read markup", e);
                }
            } catch (IOException e) {
                throw new VueRemoteException(
                        "Exception while reading server input stream", e);
            }
        }
    }


    /**
     * Stores Markup document, returns property tag of the markup saved
     *
     * @param sessionID the session ID
     * @param docID the document ID
     * @param markupProperty the property of the markup to save
     * @param markup the markup data to save
     * @param shouldCommit if <code>true</code> the data is saved to the data source, otherwise to the cache file
     * @return the updated markup information
     * @throws VueRemoteException
     */
    public Property fileMarkupSave(SessionID sessionID, DocID docID,
                                   Property markupProperty, byte[] markup, Boolean shouldCommit)
            throws VueRemoteException {
        // Verify document
        getDocument(sessionID, docID);

        try {
            // Check property argument
            fileMarkupCheckProperty(markupProperty);

            // shouldCommit is unboxed, so null fails and ends up as "Unable to commit save". A
            // commit stores the markup through the data source, which may return an updated
            // property. Otherwise the markup is only written to its cache file and the property is
            // returned unchanged.
            if (shouldCommit.booleanValue()) {
                DataSource dataSource = getDataSource(docID);
                markupProperty = dataSource.fileMarkupSave(sessionID, docID, markupProperty, markup);
            } else {
                DataSource dataSource = getDataSource(docID);
                String cache = dataSource.getMarkupCacheFile(sessionID, docID, markupProperty, getLocalCache());
                dataSource.saveMarkupDataToFile(markup, cache);
            }
            return markupProperty;
        } catch (DMSRemoteException dmse) {
            // DMS failures are tagged with docID and rethrown unchanged. Everything else,
            // including an invalid markup property, becomes "Unable to commit save".
            getLogger().error("DMS Exception occured", dmse);
            dmse.setDMSDocID(docID);
            throw dmse;
        } catch (Exception e) {
            getLogger().error("Unable to commit save", e);
            throw new VueRemoteException("Unable to commit save", e);
        }
    }


    /**
     * Converts a cached markup with the given options.
     *
     * @param sessionID the session ID
     * @param docID the document ID
     * @param markupURL the URL of the cached markup
     * @param opt the conversion options
     * @return the converted markup data
     * @throws VueRemoteException
     */
    public byte[] fileConvertMarkup(SessionID sessionID, DocID docID, String markupURL, MarkupConvertOptions opt)
            throws VueRemoteException {
        try {
            Cache cache = getLocalCache();
            // Only markups already in the local cache can be converted. A document closed in the
            // meantime yields null.
            String cacheName = cache.getLocalName(markupURL);
            if (cacheName == null) {
                throw new VueRemoteException("File " + markupURL + " is not cached");
            }

            Document activeDocument = getSessionManager().getDocument(sessionID, docID);
            if (activeDocument == null) {
                return null;
            }
            ServerInputStream cis = createServerInputStream(cacheName, true, false);
            try {
                byte[] data = cis.readAllAndClose();

                byte[] markupData = activeDocument.fileConvertMarkup(data, opt);
                ServerInputStream sis = createServerInputStream(markupData, true, true);
                return sis.readAllAndClose();
            } catch (Exception e) {
                throw new VueRemoteException("Unable to read markup", e);
            }
        } catch (IOException e) {
            throw new VueRemoteException("Exception while reading server input stream", e);
        }
    }


    /**
     * Processes a request to add, edit or delete a symbol library.
     * If the request is to delete, only the library name is used.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param symLibRequest the symbol library request
     * @return the success flag
     * @throws VueRemoteException
     */
    public Boolean[] fileProcessSymbolLibrary(SessionID id, DocID docID, SymbolLibraryRequest symLibRequest)
            throws VueRemoteException, RemoteException {

        // For action 0 the request's file names are replaced by their local cache paths, and the
        // request is rebuilt with the same library data. A file not in the cache becomes a null
        // entry.
        if (symLibRequest.getAction() == 0) {
            Cache cache = getCache(id, docID);

            // Get complete paths to the server files
            int numFiles = symLibRequest.getNumFiles();
            String[] list = new String[numFiles];
            for (int i = 0; i < numFiles; i++) {
                list[i] = cache.getLocalName(symLibRequest.getFile(i));
            }

            symLibRequest = new SymbolLibraryRequest(
                    symLibRequest.getLibraryName(), symLibRequest.getLibraryDescription(),
                    symLibRequest.getLibraryAuthor(), symLibRequest.getLibraryKeywords(),
                    symLibRequest.getAction(), list);
        }

        MarkupManager mgr = getDataSource(docID).getMarkupManager();
        // Action 3 only deletes the library and returns. Action 1 first deletes the library named
        // by getEditLibrary, and the request is then processed like the others.
        if (symLibRequest.getAction() == 3) {
            boolean success = mgr.getSymbolManager().deleteLibrary(symLibRequest.getLibraryName(), true);
            return new Boolean[] {new Boolean(success)};
        } else if (symLibRequest.getAction() == 1) {
            mgr.getSymbolManager().deleteLibrary(symLibRequest.getEditLibrary(), false);
        }

        // The libraries are reloaded only when the document reports success.
        if (getSessionManager().getDocument(id, docID).fileProcessSymbolLibrary(symLibRequest)) {
            mgr.getSymbolManager().updateLibraries();
            return new Boolean[] {Boolean.TRUE};
        } else {
            return new Boolean[] {Boolean.FALSE};
        }
    }


    /**
     * Gets properties.
     *
     * @param id the session ID
     * @param dmsContext the document ID of the property container
     * @param ids the IDs of the values to be fetched
     * @return the requested fields
     * @throws VueRemoteException
     */
    public Property[] fileGetProperties(SessionID id, DMSContext dmsContext, Property[] ids)
            throws VueRemoteException {
        // Only DocID contexts are checked for being open. Other DMS contexts go straight to the
        // data source. The property overloads below follow the same rule.
        if (dmsContext instanceof DocID) {
            getDocument(id, (DocID) dmsContext);
        }
        DataSource dataSource = getDataSource(dmsContext);
        return dataSource.fileGetProperties(id, dmsContext, ids);
    }


    /**
     * Gets property values.
     *
     * @param id the session ID
     * @param dmsContext the document ID of the property container
     * @param ids the IDs of the values to be fetched
     * @return the requested fields
     * @throws VueRemoteException
     */
    public Property[] fileGetProperties(SessionID id, DMSContext dmsContext, String[] ids)
            throws VueRemoteException {
        if (dmsContext instanceof DocID) {
            getDocument(id, (DocID) dmsContext);
        }
        DataSource dataSource = getDataSource(dmsContext);
        return dataSource.fileGetProperties(id, dmsContext, ids);
    }


    /**
     * Gets property.
     *
     * @param id the session ID
     * @param dmsContext the document ID of the property container
     * @param fieldID the IDs of the value to be fetched
     * @return the requested field
     * @throws VueRemoteException
     */
    public Property fileGetProperty(SessionID id, DMSContext dmsContext, String fieldID)
            throws VueRemoteException {
        if (dmsContext instanceof DocID) {
            getDocument(id, (DocID) dmsContext);
        }
        DataSource dataSource = getDataSource(dmsContext);
        return dataSource.fileGetProperty(id, dmsContext, fieldID);
    }


    /**
     * Gets property value.
     *
     * @param id the session
     * @param dmsContext DMS context
     * @param property property to be fetched
     * @return the requested field
     * @throws VueRemoteException
     */
    public Property fileGetProperty(SessionID id, DMSContext dmsContext, Property property)
            throws VueRemoteException {
        if (dmsContext instanceof DocID) {
            getDocument(id, (DocID) dmsContext);
        }
        DataSource dataSource = getDataSource(dmsContext);
        return dataSource.fileGetProperty(id, dmsContext, property);
    }


    /**
     * Sets properties.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param props the properties to set
     * @throws VueRemoteException
     */
    public void fileSetProperties(SessionID id, DocID docID, Property[] props)
            throws VueRemoteException {
        getDocument(id, docID);
        DataSource dataSource = getDataSource(docID);
        dataSource.fileSetProperties(id, docID, props);
    }


    /**
     * Sets property.
     *
     * @param id the session ID
     * @param docID the document ID of the property container
     * @param prop the property to set
     * @throws VueRemoteException
     */
    public void fileSetProperty(SessionID id, DocID docID, Property prop) throws VueRemoteException {
        getDocument(id, docID);
        DataSource dataSource = getDataSource(docID);
        dataSource.fileSetProperty(id, docID, prop);
    }


    /**
     * Gets property object (an object of non primitive type like byte[], String, etc.)
     *
     * @param id the session ID
     * @param docID the document ID
     * @param prop the property object
     * @return requested property object
     * @throws VueRemoteException
     */
    public Object fileGetPropertyObject(SessionID id, DocID docID, Property prop)
            throws VueRemoteException{
        Document document = getDocument(id, docID);
        DataSource dataSource = getDataSource(docID);
        return dataSource.fileGetPropertyObject(id, docID, document, prop);
    }


    /**
     * Deletes property object (an object of non primitive type like byte[], String, etc.)
     *
     * @param id the session ID
     * @param docID the document ID
     * @param prop the property object to delete
     * @throws VueRemoteException
     */
    public void fileDeletePropertyObject(SessionID id, DocID docID, Property prop)
            throws VueRemoteException {
        getDocument(id, docID);
        DataSource dataSource = getDataSource(docID);
        dataSource.fileDeletePropertyObject(id, docID, prop);
    }


    /**
     * Obtains OS/Graphics driver specific libraries for OpenGL.
     *
     * @param id the session ID
     * @param osName client OS name
     * @param osVersion client OS version
     * @param osArch client OS architecture
     * @param baseName base library name
     * @return raw data of the library
     * @throws VueRemoteException
     */
    public byte[] fileGetOpenGLLibrary(SessionID id, String osName, String osVersion,
            String osArch, String baseName) throws VueRemoteException {
        getLogger().debug("Getting OpenGL library " + baseName +
                          " for os=" + osName +
                          " version=" + osVersion +
                          " arch=" + osArch);

        String libFileName = OpenGLServerLoader.getLocalFile(getSettings().getOpenGLDir(), osName, osVersion, osArch, baseName);

        ServerInputStream stream = createServerInputStream(libFileName, true, true);
        try {
            return stream.readAllAndClose();
        } catch (IOException ioe) {
            throw new VueRemoteException(
                    "Exception while reading server input stream", ioe);
        }
    }


    /**
     * Gets 3D file tree.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param pageNo page number of interest
     * @param index the tree index
     * @return the tree of a 3D model
     * @throws VueRemoteException
     */
    public byte[] fileGet3DTree(SessionID id, DocID docID, Integer pageNo, Integer index)
            throws VueRemoteException {
        // Like the other 3D calls, fileSetPage runs first, so an unusable page fails before the
        // document is asked.
        fileSetPage(id, docID, pageNo);
        Document doc =  getDocument(id, docID);
        return doc.fileGet3DTree(pageNo, index);
    }


    /**
     * Gets information about 3D entities.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param pageNo page number of interest
     * @param list the list of requested data
     * @param includeFullPathStamps if <code>true</code>, path stamp will be included into result
     * @param shouldCreateIndicies if <code>true</code>, indicies arrays will be filled
     * @param flags the attribute flags
     * @return requested information
     * @throws VueRemoteException
     */
    public byte[] fileGet3DModelData(SessionID id, DocID docID, Integer pageNo, ModelDataRequest[] list,
                                     Boolean includeFullPathStamps, Boolean shouldCreateIndicies, Byte flags)
            throws VueRemoteException {
        fileSetPage(id, docID, pageNo);
        Document doc =  getDocument(id, docID);
        return doc.fileGet3DModelData(pageNo, list, includeFullPathStamps, shouldCreateIndicies, flags);
    }


    /**
     * Applies changes to 3D entities visibility or selection.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param pageNo page number of interest
     * @param showEntArray the entities to change
     * @throws VueRemoteException
     */
    public void fileShow3DEntity(SessionID id, DocID docID, Integer pageNo, Vue3DShowEntity[] showEntArray)
            throws VueRemoteException {
        fileSetPage(id, docID, pageNo);
        Document doc = getDocument(id, docID);
        // Action 6 entries are removed from the session first, and each removal's session is
        // queued for metafile creation. The whole array, those entries included, then goes to the
        // document.
        for (int idx = 0; idx < showEntArray.length; ++idx) {
            // Action 6 deletes an imported file
            if (showEntArray[idx].getAction() == 6) {
                Session session = getSessionManager().deleteImportedFile(id, docID, showEntArray[idx].getID());
                addMetaRequest(session);
            }
        }
        doc.fileShow3DEntity(pageNo, showEntArray);
    }


    /**
     * Imports other 3D file in an independent tree.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param pageNo page number of interest
     * @param importInfo additional parameters for import
     * @return the import file information
     * @throws VueRemoteException
     */
    public PAN_CtlImportFile fileImport3DModel(SessionID id, DocID docID, Integer pageNo,
                                         PAN_CtlImportFile importInfo) throws VueRemoteException {
        // The imported file goes into the cache of the server controlling the target document.
        fileSetPage(id, docID, pageNo);

        DocID importDocID = importInfo.getDocID();
        String cacheServerName = getDocument(id, docID).getControlHostName();
        String fullName = null;
        // A RemoteException is only logged. fullName stays null, and the check below fails the
        // call after the xrefs and metafile name have been looked up.
        try {
            fullName = fileDownload(id, importDocID, null, cacheServerName);
        } catch (RemoteException e) {
            getLogger().error("Failed to download file " + importDocID, e);
        }

        // Check if xref content is missing
        PAN_RESOURCEINFO[] xRefs = downloadXRefs(id, importDocID, cacheServerName);
        if (xRefs != null) {
            Document doc = getDocument(id, docID);
            doc.updateResolvedResources(xRefs);
        }

        String metaName = null;
        try {
            metaName = getCachedMetafile(id, importDocID, cacheServerName);
        } catch (RemoteException e) {
            // A failed metafile lookup is logged, and the import goes on with a null metafile
            // name.
            getLogger().error("Failed to get cached metafile " +importDocID, e);
        }

        String urlName = getRemoteName(importDocID);
        if (fullName == null) {
            getLogger().error("Can't find import file " + urlName);
            throw new VueRemoteException("Can't find import " + urlName,
                    new FileNotFoundException("Can't find import " + urlName));
        } else {
            getLogger().debug("Found local file " + fullName + " for import " + urlName);
        }

        Document document = getDocument(id, docID);
        PAN_CtlImportFile retVal = document.fileImport3DModel(importInfo, fullName, metaName);

        // Replace the temp file name provided by the client with the URL
        if (retVal.getFileInfo() != null) {
            retVal.getFileInfo().setFileName(importDocID.getOriginalUrl());
            retVal.getFileInfo().setDocName(importDocID.getDocName());
        }
        return retVal;
    }


    /**
     * Ends the comparison with other 3D file.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param pageNo page number of interest
     * @throws VueRemoteException
     */
    public void fileEndCompare(SessionID id, DocID docID, Integer pageNo)
            throws VueRemoteException {
        fileSetPage(id, docID, pageNo);
        Document doc = getDocument(id, docID);
        doc.fileEndCompare(pageNo);
    }


    /**
     * Compares other 3D file.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param pageNo page number of interest
     * @param importInfo additional parameters for import
     * @return the comparison file information
     * @throws VueRemoteException
     */
    public PAN_CtlCompareFile fileCompare3DModel(SessionID id, DocID docID, Integer pageNo,
                                         PAN_CtlCompareFile importInfo) throws VueRemoteException {
        // Same flow as fileImport3DModel: download, xrefs and metafile name first, then the
        // missing-file check, then the document call.
        fileSetPage(id, docID, pageNo);

        DocID importDocID = importInfo.getDocID();
        String cacheServerName = getDocument(id, docID).getControlHostName();
        String fullName = null;
        try {
            fullName = fileDownload(id, importDocID, null, cacheServerName);
        } catch (RemoteException e) {
            getLogger().error("Failed to download file " + importDocID, e);
        }

        // Check if xref content is missing
        PAN_RESOURCEINFO[] xRefs = downloadXRefs(id, importDocID, cacheServerName);
        if (xRefs != null) {
            Document doc = getDocument(id, docID);
            doc.updateResolvedResources(xRefs);
        }

        String metaName = null;
        try {
            metaName = getCachedMetafile(id, importDocID, cacheServerName);
        } catch (RemoteException e) {
            getLogger().error("Failed to get cached metafile " +importDocID, e);
        }

        String urlName = getRemoteName(importDocID);
        if (fullName == null) {
            getLogger().error("Can't find import file " + urlName);
            throw new VueRemoteException("Can't find import " + urlName,
                    new FileNotFoundException("Can't find import " + urlName));
        } else {
            getLogger().debug("Found local file " + fullName + " for import " + urlName);
        }
        Document document = getDocument(id, docID);
        PAN_CtlCompareFile retVal = document.fileCompare3DModel(importInfo, fullName, metaName);

        // Replace the temp file name provided by the client with the URL
        if (retVal.getFileInfo() != null) {
            retVal.getFileInfo().setFileName(importDocID.getOriginalUrl());
            retVal.getFileInfo().setDocName(importDocID.getDocName());
        }
        return retVal;
    }


    /**
     * Gets attributes of the entities.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param entityIds the entities to get attributes of
     * @return entity attributes
     * @throws VueRemoteException
     */
    public byte[] fileGet3DEntityAttributes(SessionID id, DocID docID, int[] entityIds)
            throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGet3DEntityAttributes(entityIds);
    }


    /**
     * Gets view state of the 3D model.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param pageNo page number of interest
     * @return view state of the 3D model
     * @throws VueRemoteException
     */
    public double[] fileGet3DModelViewTransform(SessionID id, DocID docID, Integer pageNo)
            throws VueRemoteException {
        fileSetPage(id, docID, pageNo);
        Document doc = getDocument(id, docID);
        return doc.fileGet3DModelViewTransform();
    }


    /**
     * Modifies 3D document view state.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param pageNo page number of interest
     * @param modifier the tree modifier
     * @throws VueRemoteException
     */
    public void fileSet3DState(SessionID id, DocID docID, Integer pageNo, TreeModifier modifier)
            throws VueRemoteException {
        fileSetPage(id, docID, pageNo);
        Document doc = getDocument(id, docID);
        doc.fileSet3DState(modifier);
    }


    /**
     * Restores 3D document view state.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param pageNo page number of interest
     * @param entityIds the entities to restore
     * @throws VueRemoteException
     */
    public void fileRestore3DState(SessionID id, DocID docID, Integer pageNo, int[] entityIds)
            throws VueRemoteException {
        fileSetPage(id, docID, pageNo);
        Document doc = getDocument(id, docID);
        doc.fileRestore3DState(entityIds);
    }


    /**
     * Performs collision detection for the model.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param pageNo page number of interest
     * @param firstList the first list to check for collision detection
     * @param secondList the second list to check for collision detection
     * @param UserDistance the collision distance
     * @param doCollision if <code>true</code>, collision report should be made
     * @param doTrace if <code>true</code>, full trace stamps list should be in result
     * @param modifier the tree modifier
     * @return the collision results
     * @throws VueRemoteException
     */
    public final TaskResults fileGet3DCollisions(SessionID id, DocID docID, Integer pageNo,
            PAN_CtlEntityHeader[] firstList, PAN_CtlEntityHeader[] secondList, Double UserDistance, Boolean doCollision,
            Boolean doTrace, TreeModifier modifier) throws VueRemoteException {
        fileSetPage(id, docID, pageNo);
        Document doc = getDocument(id, docID);
        return doc.fileGet3DCollisions(pageNo, firstList, secondList, UserDistance,
                                       doCollision, doTrace, modifier);
    }


    /**
     * Creates the reduced model details.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param uarInfo the model data for simplification
     * @throws VueRemoteException
     */
    public final void fileSimplifyModel(SessionID id, DocID docID,
                                        PAN_CtlReleaseData uarInfo) throws VueRemoteException {
        Document doc = getDocument(id, docID);
        doc.fileSimplifyModel(uarInfo);
    }


    /**
     * Gets minimum distance for entity set.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param pageNo page number of interest
     * @param firstList the first list for distance calculation
     * @param secondList the second list for distance calculation
     * @return the minimum distance information
     * @throws VueRemoteException
     */
    public final PAN_CtlMinimumDistance fileGet3DMinimumDistance(SessionID id, DocID docID, Integer pageNo,
                                                PAN_CtlEntityHeader[] firstList, PAN_CtlEntityHeader[] secondList)
            throws VueRemoteException {
        fileSetPage(id, docID, pageNo);
        Document doc = getDocument(id, docID);
        return doc.fileGet3DMinimumDistance(pageNo, firstList, secondList);
    }


    /**
     * Gets the authorization information of the document's data source.
     *
     * @param id the sessionID
     * @param docID the document ID of the source document
     * @return the authorization information
     * @throws VueRemoteException
     * @throws UnsupportedEncodingException 
     */
    public String getAuthorization(SessionID id, DocID docID)
            throws VueRemoteException, UnsupportedEncodingException {
        getDocument(id, docID);
        DataSource dataSource = getDataSource(docID);
        return dataSource.getAuthorization(id, docID);
    }


    /**
     * Registers new VCET user.
     *
     * @param id the session ID
     * @param user requested user description
     * @param loadAll the load flag passed to the collaboration manager
     * @return valid user name
     * @throws VueRemoteException
     */
    public User clbRegisterUser(SessionID id, User user, Boolean loadAll) throws VueRemoteException {
        sessionTouch(id);
        if (getCollaborationManager() == null) {
            return null;
        } else {
            return getCollaborationManager().createNewUser(user, loadAll);
        }
    }


    /**
     * Unregisters VCET user.
     *
     * @param id the session ID
     * @param clbUserID collaboration user ID to unregister
     * @throws VueRemoteException
     */
    public void clbUnregisterUser(SessionID id, UserID clbUserID) throws VueRemoteException {
        if (getCollaborationManager() == null) {
            return;
        }

        sessionTouch(id);
        getCollaborationManager().unregisterUser(clbUserID);
    }


    /**
     * Initializes a collaboration session, either local or linked to a DMS document.
     *
     * @param id the session ID
     * @param clbUserID the user ID of the user who sends the request
     * @param clbSessionInfo the properties of the collaboration session
     * @param conferencingParams the properties of the conferencing session
     * @return the collaboration session information
     * @throws VueRemoteException
     */
    public CollaborationSessionInfo clbInitSession(SessionID id, UserID clbUserID,
                                             CollaborationSessionInfo clbSessionInfo,
                                             String conferencingParams)
            throws VueRemoteException {
        CollaborationSessionInfo retVal = null;

        if (getCollaborationManager() == null) {
            return null;
        }

        sessionTouch(id);

        // Check for DMS and existing session
        CollaborationSessionID sessionID = clbSessionInfo.getSessionID();
        // For a DMS collaboration session, the DMS session ID is taken from the context's
        // CSI_ClbSessionID property before the collaboration manager sees it. A missing property
        // leaves the ID as it was.
        if (sessionID != null && sessionID.isDMS()) {
            DataSource dataSource = getDataSource(sessionID);
            Property clbSessionIDProp = dataSource.fileGetProperty(id, sessionID, "CSI_ClbSessionID");
            if (clbSessionIDProp != null) {
                sessionID.setDMSSessionID(clbSessionIDProp.getValue());
            }
        }

        retVal = getCollaborationManager().initSession(clbUserID, clbSessionInfo, conferencingParams);
        CollaborationSessionID resultSessionID = (retVal != null) ? retVal.getSessionID() : null;
        // DMS is notified and resources are copied only when initSession produced a session ID.
        // The document named in the result must be open in this session, or getDocument throws.
        if (resultSessionID != null) {
            // Notify DMS
            String dmsSessionID = resultSessionID.getDMSSessionID();
            notifyDMS(id, resultSessionID, "CSI_ClbInitSession", dmsSessionID);

            // store the resolved resources
            DocID docID = retVal.getDocID();
            Document doc = getDocument(id, docID);
            if (doc != null) {
                PAN_RESOURCEINFO[] resources = doc.getResolvedResources();
                // Only non-empty resource lists are copied to the collaboration session.
                if (resources != null && resources.length > 0) {
                    getCollaborationManager().addResolvedResources(resultSessionID, retVal.getDocID(), resources);
                }
            }
        }

        return retVal;
    }


    /**
     * Join a collaboration session.
     * @param id the session ID
     * @param clbUserID the user ID of the user who sends the request
     * @param sessionID the collaboration session ID
     * @param userGroup the group of the user
     * @param shouldReconnect if <code>true</code>, the user attempts to reconnect to the session
     * @param userCount the user count
     * @return the collaboration session information
     * @throws VueRemoteException
     */
    public CollaborationSessionInfo clbJoinSession(SessionID id, UserID clbUserID, CollaborationSessionID sessionID,
                                      String userGroup, Boolean shouldReconnect, Integer userCount) throws VueRemoteException {
        CollaborationSessionInfo retVal = null;

        CollaborationManager collaborationManager = getCollaborationManager();
        if (collaborationManager == null) {
            return null;
        }

        sessionTouch(id);

        // Check for DMS
        if (sessionID != null && sessionID.isDMS()) {
            DataSource dataSource = getDataSource(sessionID);
            Property clbSessionIDProp = dataSource.fileGetProperty(id, sessionID, "CSI_ClbSessionID");
            if (clbSessionIDProp != null) {
                sessionID.setDMSSessionID(clbSessionIDProp.getValue());
            }
        }

        retVal = collaborationManager.joinSession(clbUserID, sessionID, userGroup, shouldReconnect, userCount);
        CollaborationSessionID joinSessionID = (retVal != null) ? retVal.getSessionID() : null;
        // The user is looked up after the join. DMS is notified only when a session ID came back
        // and the user is known.
        User clbUser = collaborationManager.getUserFromID(clbUserID);
        if (joinSessionID != null && clbUser != null) {
            // Notify DMS
            String name = clbUser.getName();
            notifyDMS(id, joinSessionID, "CSI_UserJoined", name);
        }

        return retVal;
    }


    /**
     * Closes a collaboration session.
     *
     * @param id the session ID
     * @param clbUserID the user ID of the user who sends the request
     * @param clbChatTxt the chat transcript
     * @param clbChatXml the chat transcript to save in the DMS
     * @throws VueRemoteException
     */
    public void clbCloseSession(SessionID id, UserID clbUserID, String clbChatTxt, byte[] clbChatXml)
    throws VueRemoteException {
        if (getCollaborationManager() == null) {
            return;
        }

        sessionTouch(id);
        // The collaboration session is closed before the chat is saved. Saving the chat never
        // blocks the DMS notification below, because every failure in it is logged and swallowed.
        CollaborationSessionID sessionID = getCollaborationManager().closeSession(clbUserID, clbChatTxt);

        try {
            // save the chat transcript
            boolean saveChat = false;
            DMSDataSource dmsDataSource = null;
            // A chat is saved only when XML is given and the DMS slot holds a DMSDataSource.
            if (clbChatXml != null && getDmsDataSource() instanceof DMSDataSource) {
                // check if the chat transcript is set
                if (sessionID != null && sessionID.isDMS()) {
                    DataSource dataSource = getDataSource(sessionID);
                    Property collaborationProp = dataSource.fileGetProperty(id, sessionID, "CSI_Collaboration");
                    Property[] sessionProps = collaborationProp.getChildrenWithName("session");
                    // Looks for the "session" entry whose first CSI_ClbSessionID child matches
                    // this session's DMS ID. saveChat becomes true only when its CSI_ClbSaveChat
                    // value is exactly "true". A matching entry without CSI_ClbSaveChat does not
                    // end the search.
                    for (int i = 0; i < sessionProps.length;i++) {
                        Property dmsSessionIDProp = sessionProps[i].getChildrenWithName("CSI_ClbSessionID")[0];
                        String dmsSessionID = dmsSessionIDProp.getValue();
                        if (sessionID.getDMSSessionID().equals(dmsSessionID)) {
                            Property[] saveChatProps = sessionProps[i].getChildrenWithName("CSI_ClbSaveChat");
                            if (saveChatProps != null && saveChatProps.length > 0) {
                                saveChat = "true".equals(saveChatProps[0].getValue()) ? true : false;
                                break;
                            }
                        }
                    }
                }

                if (saveChat) {
                    dmsDataSource = (DMSDataSource)getDmsDataSource();
                    dmsDataSource.fileChatSave(id, sessionID, clbChatXml);
                }
            }
        } catch (Exception e) {
            getLogger().error("Cannot save the chat transcript in DMS.", e);
        }

        if (sessionID != null) {
            // Notify DMS
            String dmsSessionID = sessionID.getDMSSessionID();
            notifyDMS(id, sessionID, "CSI_ClbCloseSession", dmsSessionID);
        }
    }


    /**
     * Removes a user from the collaboration session.
     *
     * @param id the session ID
     * @param clbUserID the user ID of the user who sends the request
     * @throws VueRemoteException
     */
    public void clbLeaveSession(SessionID id, UserID clbUserID)
            throws VueRemoteException {
        CollaborationManager collaborationManager = getCollaborationManager();
        if (collaborationManager == null) {
            return;
        }

        sessionTouch(id);
        CollaborationSessionID sessionID = collaborationManager.leaveSession(clbUserID);
        // The user is looked up after leaveSession. DMS hears of the departure only if a session
        // ID came back and the user is still known.
        User clbUser = collaborationManager.getUserFromID(clbUserID);
        if (sessionID != null && clbUser != null) {
            // Notify DMS
            String name = clbUser.getName();
            notifyDMS(id, sessionID, "CSI_UserLeft", name);
        }
    }


    /**
     * Invites users to the collaboration session. <br>
     *
     * @param id the session ID
     * @param clbUserID the user ID of the user who sends the request
     * @param users List of users to be invited to the collaboration session
     * @return the invited users
     *
     * @throws VueRemoteException
     */
    public User[] clbInviteUsers(SessionID id, UserID clbUserID, User[] users)
    throws VueRemoteException {
        if (getCollaborationManager() == null) {
            return null;
        }

        sessionTouch(id);
        return getCollaborationManager().inviteUsers(clbUserID, users);
    }


    /**
     * Gets the users that are currently active. <br>
     *
     * @param id the session ID
     * @param clbUserID the user ID of the user who sends the request
     *
     * @return a list containing the active users. <br>
     * @throws VueRemoteException
     */
    public User[] clbGetActiveUsers(SessionID id, UserID clbUserID)
    throws VueRemoteException {
        if (getCollaborationManager() == null) {
            return null;
        }

        sessionTouch(id);
        return getCollaborationManager().getActiveUsers();
    }


    /**
     * Gets a list with the collaboration sessions the user is registered with<br>
     * @param id the session ID
     * @param clbUserID the user ID of the user who sends the request<br>
     * @return a list of available sessions
     * @throws VueRemoteException
     */
    public CollaborationSessionInfo[] clbGetSessions(SessionID id, UserID clbUserID)
    throws VueRemoteException {
        if (getCollaborationManager() == null) {
            return null;
        }

        sessionTouch(id);
        return getCollaborationManager().getSessions(clbUserID);
    }


    /**
     * The user wants to recover a certain checkpoint in the collaboration session. <br>
     *
     * @param id the session ID
     * @param clbUserID the user ID of the user who sends the request<br>
     * @param clbSessionInfo information about the collaboration session
     * @param checkPointName checkPoint name to restore
     *
     * @return the recovered collaboration session information
     * @throws VueRemoteException
     */
    public CollaborationSessionInfo clbRecoverSessionFromCheckPoint(SessionID id, UserID clbUserID,
            CollaborationSessionInfo clbSessionInfo, String checkPointName)
            throws VueRemoteException {
        if (getCollaborationManager() == null) {
            return null;
        }

        sessionTouch(id);
        return getCollaborationManager().recoverSessionFromCheckPoint(clbUserID, clbSessionInfo, checkPointName);
    }


    /**
     * The user sends a request to the collaboration session host to gain control over the collaboration session<br>
     *
     * @param id the session ID
     * @param clbUserID the user ID of the user who sends the request<br>
     *
     * @throws VueRemoteException
     */
    public void clbRequestControl(SessionID id, UserID clbUserID)
    throws VueRemoteException {
        if (getCollaborationManager() == null) {
            return;
        }

        sessionTouch(id);
        getCollaborationManager().requestControl(clbUserID);
    }


    /**
     * The user gives control over the collaboration session to a certain user<br>
     *
     * @param id the session ID
     * @param clbUserID the user ID of the user who sends the request<br>
     * @param user the user receiving the control
     *
     * @throws VueRemoteException
     */
    public void clbGrantControl(SessionID id, UserID clbUserID, User user)
    throws VueRemoteException {
        if (getCollaborationManager() == null) {
            return;
        }

        sessionTouch(id);
        getCollaborationManager().grantControl(clbUserID, user);
    }


    /**
     * The host denies the control to one user<br>
     *
     * @param id the session ID
     * @param clbUserID the user ID of the user who sends the request<br>
     * @param user the user whose request is denied
     *
     * @throws VueRemoteException
     */
    public void clbDenyControl(SessionID id, UserID clbUserID, User user)
    throws VueRemoteException {
        if (getCollaborationManager() == null) {
            return;
        }

        sessionTouch(id);
        getCollaborationManager().denyControl(clbUserID, user);
    }


    /**
     * Assigns the host role <br>
     *
     * @param id the session ID
     * @param clbUserID the user ID of the user who sends the request<br>
     * @param user the user to receive/resign host
     *
     * @throws VueRemoteException
     */
    public void clbAssignHost(SessionID id, UserID clbUserID, User user)
    throws VueRemoteException {
        if (getCollaborationManager() == null) {
            return;
        }

        sessionTouch(id);
        getCollaborationManager().assignHost(clbUserID, user);
    }


    /**
     * Sends remote events to the collaboration listeners<br>
     *
     * @param id the session ID
     * @param clbUserID the user ID of the user who sends the request<br>
     * @param remoteEvents the remote events to be sent
     *
     * @throws VueRemoteException
     */
    public void clbNotifyRemoteListeners(SessionID id, UserID clbUserID, RemoteEvent[] remoteEvents)
    throws VueRemoteException {
        if (getCollaborationManager() == null) {
            return;
        }

        sessionTouch(id);
        getCollaborationManager().notifyRemoteListeners(remoteEvents);
    }


    /**
     * Gets the remote events occurred in the collaboration session for this user<br>
     *
     * @param id the session ID
     * @param clbUserID the user ID of the user who sends the request<br>
     *
     * @return the remote events occurred in the collaboration session for this use
     * @throws VueRemoteException
     */
    public RemoteEvent[] clbGetRemoteEvents(SessionID id, UserID clbUserID)
    throws VueRemoteException {
        if (getCollaborationManager() == null) {
            return null;
        }

        // Polling outside a collaboration session does not refresh the session's last-use time.
        // Events are fetched either way.
        if (getCollaborationManager().getCollaborationSessionFromUser(clbUserID) != null) {
            // do a sesion touch only if the user is part of a collaboration session
            sessionTouch(id);
        }
        return getCollaborationManager().getRemoteEvents(clbUserID);
    }


    /**
     * Asks permission from the host to be able to set the new document in the collaboration session <br>
     *
     * @param id the session ID
     * @param clbUserID the user ID of the user who sends the request<br>
     * @param docID the document ID of the new file
     *
     * @throws VueRemoteException
     */
    public void clbRequestSetFilePermission(SessionID id, UserID clbUserID, DocID docID)
    throws VueRemoteException {
        if (getCollaborationManager() == null) {
            return;
        }

        sessionTouch(id);

        // get the database name
        if (docID != null && docID.getDMSDocID() == null) {
            // A DocID without a DMS ID is queried with no authorization. If that yields a DMS ID,
            // a set CSI_DocName property becomes the document name sent to the collaboration
            // manager.
            queryDMSDocID(id, docID, null);
            if (docID != null && docID.getDMSDocID() != null) {
                DataSource dataSource = getDataSource(docID);

                // there is a db name, get the document name
                Property docNameProp = dataSource.fileGetProperty(id, docID, "CSI_DocName");
                if (docNameProp != null) {
                    String docName = docNameProp.getValue();
                    if (docName != null) {
                        docID.setDocName(docName);
                    }
                }
            }
        }
        getCollaborationManager().requestSetFilePermission(clbUserID, docID);
    }


    /**
     * Denies setting a new document in collaboration session requested by a client <br>
     *
     * @param id the session ID
     * @param clbUserID the user ID of the user who sends the request<br>
     * @param docID the document ID of the new file
     *
     * @throws VueRemoteException
     */
    public void clbDenySetFilePermission(SessionID id, UserID clbUserID, DocID docID)
    throws VueRemoteException {
        if (getCollaborationManager() == null) {
            return;
        }

        sessionTouch(id);
        getCollaborationManager().denySetFilePermission(clbUserID, docID);
    }


    /**
     * Gives permission to set a new document in the collaboration session <br>
     *
     * @param id the session ID
     * @param clbUserID the user ID of the user who sends the request<br>
     * @param docID the document ID of the new file
     *
     * @throws VueRemoteException
     */
    public void clbGrantSetFilePermission(SessionID id, UserID clbUserID, DocID docID)
    throws VueRemoteException {
        if (getCollaborationManager() == null) {
            return;
        }

        sessionTouch(id);
        getCollaborationManager().grantSetFilePermission(clbUserID, docID);
    }


    /**
     * Notifies that the markup is saved for collaboration session<br>
     *
     * @param id the session ID
     * @param clbUserID the user ID of the user who sends the request<br>
     * @param docName the name of the saved markup
     *
     * @throws VueRemoteException
     */
    public void clbMarkupSaved(SessionID id, UserID clbUserID, String docName)
    throws VueRemoteException {
        if (getCollaborationManager() == null) {
            return;
        }

        sessionTouch(id);
        CollaborationSessionID sessionID = getCollaborationManager().markupSaved(clbUserID, docName);
        if (sessionID != null) {
            // Notify DMS
            notifyDMS(id, sessionID, "CSI_MarkupSaved", docName);
        }
    }


    /**
     * Sets a new file for a collaboration session
     *
     *
     * @param id the session ID
     * @param clbUserID the user ID of the user who sends the request<br>
     * @param docID the document ID of the new file
     *
     * @throws VueRemoteException
     */
    public void clbSetFile(SessionID id, UserID clbUserID, DocID docID)
            throws VueRemoteException {
        if (getCollaborationManager() == null) {
            return;
        }

        sessionTouch(id);
        CollaborationSessionID sessionID = getCollaborationManager().setFile(clbUserID, docID);
        if (sessionID != null) {
            // Notify DMS
            String dmsDocId = docID.getDMSDocID();
            notifyDMS(id, sessionID, "CSI_DocumentSet", dmsDocId);
        }
    }


    /**
     * A utility method that notifies DMS of collaboration events
     *
     * @param id the session ID
     * @param dmsContext the DMS context
     * @param eventID the event ID
     * @param value the value of the notification
     *
     * @throws VueRemoteException
     */
    private void notifyDMS(SessionID id, DMSContext dmsContext, String eventID, String value)
            throws VueRemoteException {
        // Example: eventID "CSI_UserJoined" with value "x" becomes a CSI_Notifications property
        // holding one child, CSI_UserJoined = "x", written through the context's data source.
        Property valueProp = new Property(eventID, value);
        Property[] props = new Property[1];
        props[0] = valueProp;
        Property notification = new Property("CSI_Notifications", (String) null, props);
        DataSource dataSource = getDataSource(dmsContext);
        dataSource.fileSetProperty(id, dmsContext, notification);
    }


    /**
     * Gets the extents of the entities in the given range
     *
     * @param id the session ID
     * @param docID the document ID
     * @param typeList types of entities to iclude in the result
     * @param indexLow the beginning index
     * @param indexHigh the ending index
     * @return the extents of the entities in the given range
     * @throws VueRemoteException
     */
    public byte[] fileGetExtentsForEntityRange(SessionID id, DocID docID, String typeList,
                                                        Integer indexLow, Integer indexHigh)
            throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetExtentsForEntityRange(typeList, indexLow, indexHigh);
    }


    /**
     * Gets the entity definitions
     *
     * @param id the session ID
     * @param docID the document ID
     * @return entity definitions
     * @throws VueRemoteException
     */
    public byte[] fileGetEntityDefinitions(SessionID id, DocID docID) throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetEntityDefinitions();
    }


    /**
     * Gets the minimum acute angle.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param minAcuteAngle the minimum acute angle request
     * @return the minimum acute angle
     * @throws VueRemoteException
     */
    public Double fileGetMinAcuteAngle(SessionID id, DocID docID, String minAcuteAngle)
            throws VueRemoteException {
        Document doc = getDocument(id, docID);
        double minAngle = doc.fileGetMinAcuteAngle(minAcuteAngle);
        return new Double(minAngle);
    }


    /**
     * Gets the entity lists, switching to page <code>indexLow</code> and back to
     * <code>indexHigh</code> if they differ.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param list the list of entity lists
     * @param indexLow the page to read from
     * @param indexHigh the page to restore afterwards
     * @return the entity lists
     * @throws VueRemoteException
     */
    public EntityListData[] fileGetEntityLists(SessionID id, DocID docID, EntityListData[] list,
                                               Integer indexLow, Integer indexHigh)
            throws VueRemoteException {
        boolean setPage = false;
        // The page is switched only when the two indices differ, and set to indexHigh afterwards.
        // Example: 2 and 5 read from page 2 and then set page 5, while 4 and 4 make no page calls.
        // If the read throws, the page stays at indexLow.
        if (indexLow.intValue() != indexHigh.intValue()) {
            fileSetPage(id, docID, indexLow);
            setPage = true;
        }
        Document doc = getDocument(id, docID);
        EntityListData[] retVal = doc.fileGetEntityLists(list);
        if (setPage) {
            fileSetPage(id, docID, indexHigh);
        }
        return retVal;
    }


    /**
     * Attaches attributes to the entities.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param entityIDList the list of entities to use
     * @param attributes the list of attributes to set
     * @throws VueRemoteException
     */
    public void fileSetEntityAttributes(SessionID id, DocID docID, String[] entityIDList,
                                        Hashtable[] attributes)
            throws VueRemoteException {
        Document doc = getDocument(id, docID);
        doc.fileSetEntityAttributes(entityIDList, attributes);
    }


    /**
     * Highlights the list of 2D entities.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param list the entity list
     * @return the highlight data
     * @throws VueRemoteException
     */
    public byte[] fileSetHighlight(SessionID id, DocID docID, Vec2DShowEntity[] list)
            throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileSetHighlight(list);
    }


    /**
     * Gets the hits of the given snap.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param snap the snap information
     * @return snap information if any
     * @throws VueRemoteException
     */
    public Pan2DHitInfo fileGetHits(SessionID id, DocID docID, PAN_Snap snap)
            throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetHits(snap);
    }


    /**
     * Releases the internally cached data associated with the specified viewport.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param vpno the viewport identifier
     * @throws VueRemoteException
     */
    public void fileReleaseCachedData(SessionID id, DocID docID, int vpno)
            throws VueRemoteException {
        Document doc = getDocument(id, docID);
        doc.fileReleaseCachedData(vpno);
    }


    /**
     * Gets the details of the violations.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param list the list of violations for which details need to be obtained.
     * @return violations info.
     * @throws VueRemoteException
     */
    public DRCViolation[] fileGetDRCViolationDetails(SessionID id, DocID docID, DRCViolation[] list)
            throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetDRCViolationDetails(list);
    }


    /**
     * Gets design rule violations
     *
     * @param id the session ID
     * @param docID the document ID
     * @param requestData the violations properties
     * @return violations info if any
     * @throws VueRemoteException
     */
    public TaskResults fileGetDesignRuleViolations(SessionID id, DocID docID,
                                                   DRCRequest requestData)
            throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetDesignRuleViolations(requestData);
    }


    /**
     * Gets the page number for an entity.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param entityType the entity type
     * @param entityName the entity name
     * @return page index
     * @throws VueRemoteException
     */
    public int fileGetPageForEntity(SessionID id, DocID docID, String entityType, String entityName)
            throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetPageForEntity(entityType, entityName);
    }


    /**
     * Gets page metafile number of bands.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param pageNo the page number
     * @return the number of bands
     * @throws VueRemoteException
     */
    public int fileGetMetafileBandCount(SessionID id, DocID docID, Integer pageNo)
            throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetMetafileBandCount(pageNo);
    }


    /**
     * Gets the band file data for a specified page index and band index.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param pageIndex the page index
     * @param bandIndex the band index
     * @return the band file data
     * @throws VueRemoteException
     */
    public byte[] fileGetMetafileBand(SessionID id, DocID docID, Integer pageIndex,
                                      Integer bandIndex)
            throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetMetafileBand(pageIndex, bandIndex);
    }


    /**
     * Gets the metafile band list data, switching to page <code>indexLow</code> and back to
     * <code>indexHigh</code> if they differ.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param list the list of band lists
     * @param indexLow the page to read from
     * @param indexHigh the page to restore afterwards
     * @return the band list data
     * @throws VueRemoteException
     */
    public BandListData[] fileGetMetafileBandListData(SessionID id, DocID docID,
                                                      BandListData[] list, Integer indexLow,
                                                      Integer indexHigh)
            throws VueRemoteException {
        boolean setPage = false;
        // Same page switching as fileGetEntityLists: a read from indexLow, then a switch to
        // indexHigh, and only when the two differ.
        if (indexLow.intValue() != indexHigh.intValue()) {
            fileSetPage(id, docID, indexLow);
            setPage = true;
        }
        Document doc = getDocument(id, docID);
        BandListData[] retVal = doc.fileGetMetafileBandListData(list);
        if (setPage) {
            fileSetPage(id, docID, indexHigh);
        }
        return retVal;
    }


    /**
     * Computes minimum distance between entities
     *
     * @param id the sessionID
     * @param docID the document ID of the source document
     * @param data the data to compute the distance
     *
     * @return a structure containing information about the minimum distance
     * @throws VueRemoteException
     */
    public Vec2DMinimumDistance fileGetMinimumDistance(SessionID id, DocID docID,
                                      Vec2DMinimumDistance data) throws VueRemoteException {
        Document doc = getDocument(id, docID);
        return doc.fileGetMinimumDistance(data);
    }


    /**
     * Starts the thread that creates the queued metafiles.
     */
    private void startMetafileThread() {
        // The thread inherits its daemon flag from the thread running the constructor, and
        // metaCreator never returns.
        Thread thread = new Thread() {
            public void run() {
                metaCreator();
            }
        };
        thread.start();
    }


    /**
     * Creates metafiles for all queued sessions.
     */
    final void metaCreator() {
        // Runs forever on the thread started by startMetafileThread and is the only consumer of
        // m_metaQueue. The queue lock is held only while one session is taken off, so producers in
        // addMetaRequest never wait for metafile generation. Each pass takes one session and
        // drains all its pending documents.
        while (true) {
            try {
                Session session;
                Document document;
                Cache cache;
                synchronized (m_metaQueue) {
                    // The size check and the wait use the same monitor that addMetaRequest holds
                    // for addElement and notify, so a request added between the check and the wait
                    // is not lost. If wait returns while the queue is still empty, firstElement
                    // throws NoSuchElementException, which the Throwable handler below logs before
                    // the loop goes round again.
                    if (m_metaQueue.size() == 0) {
                        m_metaQueue.wait();
                    }

                    session = (Session) m_metaQueue.firstElement();
                    m_metaQueue.removeElementAt(0);
                }
                if (session != null) {
                    while ((document = session.getNextMetaDocument()) != null) {
                        try {
                            // The cache is picked per document from its control host, so a
                            // document controlled by another server gets its metafile in that
                            // server's cache. A null host means the local cache.
                            cache = getCache(document.getControlHostName());
                            DocID docID = document.getDocID();
                            getLogger().debug("Generating metafile for document: " +
                                                        docID.getOriginalUrl());

                            long time = System.currentTimeMillis();
                            DataSource dataSource = getDataSource(docID);
                            // The fourth argument is true here, the same value fileGetMetafile
                            // passes when the caller explicitly asks for no stream.
                            dataSource.createMetafile(document, session, docID, true, cache);
                            long timeElapsed = System.currentTimeMillis() - time;
                            getLogger().debug("Generated metafile for document: " +
                                                        docID.getOriginalUrl() +
                                                        ", time: " + timeElapsed + " ms");

                        } catch (Exception e) {
                            getLogger().error("Failed to generate metafile", e);
                        } finally {
                            // Runs whether or not creation succeeded, so each document handed out
                            // by getNextMetaDocument is destroyed exactly once and one failing
                            // document does not stall the rest of the session.
                            document.destroy();
                        }
                    }
                }
            } catch (ThreadDeath td) {
                // ThreadDeath is rethrown so Thread.stop can still end this loop. Every other
                // Throwable is logged and the loop continues with the next queue entry, including
                // an InterruptedException from wait and a failure inside getNextMetaDocument.
                throw td;
            } catch (Throwable t) {
                getLogger().warn("Metafile creation failed", t);
            }
        }
    }


    /**
     * Adds new request to our meta queue.
     *
     * @param serverSession the session with documents needing metafiles
     */
    private void addMetaRequest(Session serverSession) {
        // Sessions without pending metafile documents are never queued. notify wakes the single
        // consumer in metaCreator, so it must stay inside this synchronized block on the monitor
        // the consumer waits on.
        if (serverSession != null && serverSession.hasMetaDocuments()) {
            synchronized (m_metaQueue) {
                m_metaQueue.addElement(serverSession);
                m_metaQueue.notify();
            }
        }
    }


    /**
     * Cleans up the sessions and queues metafile creation for the returned ones.
     * @throws VueRemoteException
     */
    void cleanup() throws VueRemoteException {
        // Each session returned by the session manager's cleanup is queued, so its pending
        // metafiles are still created. null means nothing was returned.
        Session[] sessionsForDelete = getSessionManager().cleanup(false);
        if (sessionsForDelete != null) {
            for (int s = 0; s < sessionsForDelete.length; s++) {
                addMetaRequest(sessionsForDelete[s]);
            }
        }
    }


    /**
     * Gets the part of an extracted file name that follows the extraction directory.
     *
     * @param fileName the extracted file name
     * @param parentName the remote name of the archive
     * @param cache the cache to use
     * @return the relative file name
     * @throws RemoteException
     */
    private String getRelativeExtractedFile(String fileName, String parentName, Cache cache)
            throws RemoteException {
        // The second argument is true here, while getCachedMetafile and the cache registration in
        // getExtractedFileName ask for the same directory with false.
        String dirName = cache.getExtractionDir(parentName, true);
        // Gives the position just past dirName inside fileName. Example: fileName "/c/ex/a/b.dwg"
        // and dirName "/c/ex/" give index 6 and the result "a/b.dwg". null is returned only when
        // index is 0 or less.
        int index = fileName.indexOf(dirName) + dirName.length();
        if (index > 0) {
            return fileName.substring(index);
        }
        return null;
    }


    /**
     * Extracts the archive, registers the extracted files in the cache and returns
     * the file the document refers to.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param parentDocID the document ID of the archive
     * @param originalUrl the URL of the document
     * @return the extracted file name
     * @throws VueRemoteException
     * @throws RemoteException
     */
    private String getExtractedFileName(SessionID id, DocID docID, DocID parentDocID, String originalUrl)
            throws VueRemoteException, RemoteException {
        String archiveName = getRemoteName(parentDocID);
        Cache localCache = getCache(id, parentDocID);
        // The whole archive is extracted into the parent's extraction directory, in the cache of
        // the server controlling the parent.
        String dirToExtractTo = localCache.getExtractionDir(archiveName, true);
        Document doc = getDocument(id, parentDocID);
        String[] extractedFileNames = doc.fileExtractTo(dirToExtractTo);

        // Find this file out of the list of files

        String fileName = null;
        String shortName = null;
        // The archive index taken from the URL is 1-based. Example: index 2 selects
        // extractedFileNames[1]. An index above the number of extracted files fails with "Error
        // finding archive index".
        int vuzipIndex = UrlParsing.getArchiveIndex(originalUrl);
        if (extractedFileNames != null && vuzipIndex <= extractedFileNames.length) {
            // Every non-empty extracted entry is registered in the cache, not just the requested
            // one. Each is keyed by the archive name plus its own 1-based index, and skipped when
            // it is already cached at the same path. The file length is cast to int for the cache.
            for (int j = 0; j < extractedFileNames.length; j++) {
                if (extractedFileNames[j] != null && extractedFileNames[j].length() > 0 ) {
                    // Add the file to the cache
                    shortName = UrlParsing.addArchiveIndex(archiveName, j + 1);
                    String cachedName = localCache.getLocalName(shortName);
                    if (cachedName == null || !cachedName.equals(extractedFileNames[j])) {
                        // Add file to the cache
                        localCache.getFileCacheName(archiveName, localCache.getExtractionDir(archiveName, false) +
                                                    getRelativeExtractedFile(extractedFileNames[j], archiveName, localCache),
                                                    shortName, 0L, (int) localCache.getLocalFileLength(extractedFileNames[j]));
                    }
                }
            }

            fileName = extractedFileNames[vuzipIndex - 1]; // 1-based
            if (fileName == null || fileName.length() == 0) {
                throw new VueRemoteException(
                        "Error during extraction of file " + vuzipIndex + " in the archive");
            } else {
                // File is extracted, return it
                getLogger().debug("Opening extracted file " + vuzipIndex + " " + fileName);

                // Set the relative name
                String parent = getRemoteName(parentDocID);
                try {
                    String shortFileName = getRelativeExtractedFile(fileName, parent, localCache);
                    docID.setDocName(shortFileName);
                } catch (RemoteException e) {
                    getLogger().debug("Failed to get archive file name", e);
                }

                // Only the platform separator is used here, unlike getLastPath, which accepts both
                // '/' and '\'.
                int indexOfSeparator = fileName.lastIndexOf(File.separator);
                String shortMetaFileName;
                if (indexOfSeparator >= 0) {
                    shortMetaFileName = fileName.substring(indexOfSeparator + 1);
                } else {
                    shortMetaFileName = fileName;
                }
                // Example: "/c/ex/a/part.dwg" gives "part.dwg" followed by
                // Cache.CSI_METAFILE_CACHE.
                shortMetaFileName = shortMetaFileName + Cache.CSI_METAFILE_CACHE;

                DataSource dataSource = getDataSource(docID);
                dataSource.downloadMetafile(id, docID, originalUrl, shortMetaFileName, localCache);
            }
        } else {
            throw new VueRemoteException("Error finding archive index " + vuzipIndex);
        }
        return fileName;
    }


    /**
     * Gets the name of the cached metafile of the document.
     *
     * @param id the session ID
     * @param docID the document ID
     * @param serverName the server of the cache to use
     * @return the cached metafile name, or null for an archive file that is not cached
     * @throws VueRemoteException
     * @throws RemoteException
     */
    private String getCachedMetafile(SessionID id, DocID docID, String serverName)
            throws VueRemoteException, RemoteException {
        // Three layouts. An archive member keeps its metafile beside its extracted file and needs
        // that file already cached, otherwise null is returned. A package file keys the metafile
        // on the package URL plus the member's relative name. Anything else uses the document's
        // own remote name.
        Cache cache = getCache(serverName);
        String url = getRemoteName(docID);
        String dirName = null, shortName = null;
        if (UrlParsing.isArchiveFile(url) && docID.getParent() != null) {

            // If it is an archive, also need the extracted base file
            String extractedFileName = cache.getLocalName(url);
            if (extractedFileName == null) {
                return null;
            }
            String archiveName = getRemoteName(docID.getParent());
            dirName = cache.getExtractionDir(archiveName, false) +
                getRelativeExtractedFile(extractedFileName, archiveName, cache) +
                Cache.CSI_METAFILE_CACHE;
            shortName = url + Cache.CSI_METAFILE_CACHE;
            url = archiveName;

        } else if (docID.getOriginalDocID().isPackageFile()) {
            url = getRemoteName(docID.getOriginalDocID());

            DataSource dataSource = getDataSource(docID);
            String localName = dataSource.getLocalFile(id, docID, cache);

            String className = getRelativeExtractedFile(localName, url, cache);

            dirName = cache.getExtractionDir(url, false) +
                Cache.CSI_METAFILE_CACHE;
            // Example: package URL "p" and relative name "m" give the short name "p.m" followed by
            // Cache.CSI_METAFILE_CACHE.
            shortName = url + "." +  className + Cache.CSI_METAFILE_CACHE;
        } else {
            dirName = Cache.CSI_METAFILE_CACHE;
            shortName = url + Cache.CSI_METAFILE_CACHE;
        }

        String realName = DataSource.getRemoteKey(shortName, docID);

        String localName = cache.getLocalName(realName);
        // A missing entry is reserved under the key of the base URL, with date 0 and size -1, and
        // that reserved name is returned.
        if (localName == null) {
            String baseURLName = DataSource.getRemoteKey(url, docID);
            localName = cache.getFileCacheName(baseURLName, dirName, realName, 0L, -1);
        }

        return localName;
    }

	/**
	 * Cancels the current Task attached to the specified docID
	 * 
	 * @param id the session ID
	 * @param docID the document ID
	 * @exception VueRemoteException
	 */
	public void cancelCurrentTask(SessionID id, DocID docID)
		throws VueRemoteException {
        Document doc = getDocument(id, docID);
        doc.cancelCurrentTask();
	}

	/**
	 * Gets the partial results of a task, resolving the server paths of resources if
	 * a resource list is given.
	 *
	 * @param id the session ID
	 * @param docID the document ID
	 * @param taskID the task identifier or a resource list
	 * @return the partial results
	 * @exception VueRemoteException
	 */
	public TaskResults getPartialResults(SessionID id, DocID docID, Object taskID) throws VueRemoteException {
		// A null docID returns null before any session or document check.
		if (docID == null) {
			return null;
		}
		Document doc = getDocument(id, docID);
		// A PAN_RESOURCEINFO[] passed in place of a task ID is resolved in place first. Found
		// resources get their server path from the cache of the server controlling the document.
		// Missing ones are resolved through the data source using the user's profile. The same,
		// now updated, array is then passed to the document.
		if(taskID instanceof PAN_RESOURCEINFO[]){
			Cache cache = getCache(id, docID);
			PAN_RESOURCEINFO[] resourceList = (PAN_RESOURCEINFO[])taskID;
			for (int i =0; i < resourceList.length; i++) {
				PAN_RESOURCEINFO res = resourceList[i];
				if (!res.isMissing()) {
					String realPath = res.getResolvedPath();
					try {
						String serverPath = cache.getLocalName(realPath);
						if (serverPath != null) {
							res.setServerResolvedPath(serverPath);
						}
					} catch (RemoteException e) {
						getLogger().debug("Failed to locate resource: " +res, e);
					}
				} else {
					// resolve missing xref
					Session session = getSessionManager().getSession(id);
					UserProfile profile = session.getProfile();
					DataSource dataSource = getDataSource(docID);
					dataSource.resolveResource(id, docID, res, profile, cache);
				}
			}
			// In a collaboration session the resolved list is also handed to the collaboration
			// manager. Empty lists are not.
			if (id.getClbSessionID() != null && getCollaborationManager() != null &&
					resourceList.length > 0) {
				getCollaborationManager().addResolvedResources(id.getClbSessionID(), docID, resourceList);
			}
			
		}
		return doc.getPartialResults(taskID);
	}

	/**
	 * Executes a lengthy task of the document.
	 * 
	 * @param id the session ID
	 * @param docID the document ID
	 * @param taskID the identifier of the task
	 * @param timeOut the timeout for the task
	 * @return the results of the task
	 * @exception VueRemoteException
	 */
	public Object execLengthyTask(SessionID id, DocID docID, long taskID, long timeOut)
		throws VueRemoteException {
        Document doc = getDocument(id, docID);
		return doc.execLengthyTask(taskID, timeOut);
	}

	/**
	 * Gets the attributes from a BOM object
	 * 
	 * @param id the session ID
	 * @param docID the document ID
	 * @param excludeBlankValues the blank values flag
	 * @return BOM table header and the BOM data
	 * @exception VueRemoteException
	 */
	public Object[] fileGetBomAttributes(SessionID id, DocID docID,
			Boolean excludeBlankValues) throws VueRemoteException {
        Document doc = getDocument(id, docID);
		return doc.fileGetBomAttributes(excludeBlankValues);
	}

	/**
	 * Gets the BOM Info for a particular object
	 * 
	 * @param id the session ID
	 * @param docID the document ID
	 * @param bomAttributes Array of Strings specifying the BOM object
	 * @param excludeBlankValues the blank values flag
	 * @return BOM header and the BOM data
	 * @exception VueRemoteException
	 */
	public Object[] fileGetBom(SessionID id, DocID docID, String[] bomAttributes,
			Boolean excludeBlankValues) throws VueRemoteException {
        Document doc = getDocument(id, docID);
		return doc.fileGetBom(bomAttributes, excludeBlankValues);
	}

	/**
	 * Returns the files that are cached on the server
	 * 
	 * @param id the session ID
	 * @param fileData the request data
	 * @return the requested files
	 */
	public RemoteFileData sessionGetServerFiles(SessionID id, RemoteFileData fileData) {
		Session serverSession = getSessionManager().getSession(id);
		Map fileTimeMap = serverSession.getCachedData();
        DataSource fileDataSource = getNativeDataSource();
        // The native slot always holds the NativeDataSource set in the constructor, so this cast
        // holds.
        return ((NativeDataSource) fileDataSource).getServerFiles(fileData, fileTimeMap);
	}
	
	/**
	 * Downloads a file and returns an input stream to read it
	 * 
	 * @param sessionID the session ID
	 * @param docID the document ID to download
	 * @return an input stream handle, or null if the file could not be downloaded
	 * @exception VueRemoteException
	 */
	public ServerInputStream sessionFileDownload(SessionID sessionID, DocID docID) 
	  throws VueRemoteException {		
		if (docID == null) {
			throw new VueRemoteException("Null doc ID!");
		}
		getLogger().debug("Download file: " + docID.getOriginalUrl());

		String fullName = null;
		try {
			// Downloads into the local cache by its host name, with no authorization. A failed
			// download gives null. Otherwise the stream is created asynchronously and rethrows
			// creation errors.
			fullName = fileDownload(sessionID, docID, null,
					getLocalCache().getHost());
		} catch (RemoteException e) {
			getLogger().error("Failed to download file " + docID, e);
		}

		if (fullName == null) {
			return null;
		}

		return createServerInputStream(fullName, true, true, true);
	}

	/**
	 * Returns true if printing of this file should be printed to DIB
	 * 
	 * @param sessionID the session ID
	 * @param docID the document ID
	 * @return <code>true</code> if printing uses DIB
	 * @exception VueRemoteException
	 */
	public boolean fileIsPrintingUsesDIB(SessionID sessionID, DocID docID) 
  			throws VueRemoteException {
		return getDocument(sessionID, docID).fileIsPrintingUsesDIB();
	}

}
