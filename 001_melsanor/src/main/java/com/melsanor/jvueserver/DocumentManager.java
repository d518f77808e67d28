package com.melsanor.jvueserver;

import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlImportFile;
import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.docserver.DocServerProxy;
import com.melsanor.jvueserver.docserver.JVcetControl;
import com.melsanor.jvueserver.event.ServerEvent;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.util.JVueSettings;
import com.melsanor.jvueserver.util.ServerInfo;
import com.melsanor.jvueserver.util.UserProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tracks open documents and the DocServer proxies of the local
 * and remote servers that host them.
 */
class DocumentManager {
    /**
     * The logger is registered under the Document class, so messages from this class appear under
     * that category.
     */
    private static final JVueLogger logger = JVueLogger.getJVueLogger(Document.class);

    /**
     * Guards the document ID counter, and in createDocument also serializes the choice of proxy.
     */
    private final Object m_docIndexLock = new Object();

    /** Next document ID to assign. */
    private long m_docIndex;

    /** If true, save and load .CFC cache files. */
    private boolean m_doSaveCache;

    /** Metafile check modes. */
    private int m_metafileCheck;

    /**
     * Maps a server name to a List of DocServerProxy. This map is not synchronized, unlike the
     * document map.
     */
    private final Map m_docServerProxies;
    private final Map m_metafileCreators;

    /**
     * Open documents, keyed by DocID.
     */
    private final Map m_documents;

    private JVueSettings m_settings;

    private static JVueLogger getLogger() {
        return logger;
    }

    /**
     * Ctor
     *
     * @param settings Application settings
     */
    public DocumentManager(JVueSettings settings) throws VueRemoteException {
        m_docServerProxies = new HashMap();
        // The document map is synchronized. Iterating its key set still requires holding the map's
        // monitor.
        m_documents = Collections.synchronizedMap(new HashMap());
        m_metafileCreators = new HashMap();
        m_settings = settings;
        // Document IDs start at 10 and increase by one for each created or cloned document.
        m_docIndex = 10;
        setAllowMetafileCacheFile(settings.isMetafileCachingEnabled());
        setMetafileCheck(settings.getMetafileCheck());
    }

    /**
     * Events from this server only trigger invalidation of the privilege managers (type 1, code
     * 5). Events from other servers drive connecting, disconnecting and updating the load of their
     * proxies.
     */
    public void onServerEvent(ServerEvent event) {
        if (getSettings().getServerName().equals(event.getSource())) {
            if (event.getType() == 1) {
                switch (event.getCode()) {
                    case 5:
                        invalidatePrivilegeManagers();
                        break;
                }
            }
            return;
        }

        switch (event.getType()) {
            case 1:
                switch (event.getCode()) {
                    case 1:
                        // The event source is matched against each proxy's host name. Process
                        // manager proxies never get their load overwritten.
                        DocServerProxy proxy =
                                getProxyForServer(event.getSource());
                        if (!(proxy == null || proxy.isProcessManager())) {
                            proxy.setLoad(((Integer)event.getParameter()).intValue());
                        }
                        break;
                    case 3:
                        ServerInfo info = (ServerInfo)event.getParameter();

                        // Create proxies for servers' RMI processes.
                        int processes = info.getPoolSize();
                        // This is the key for the server's proxy list. It uses the base RMI port;
                        // the child processes use the ports after it.
                        String server = new StringBuffer()
                                        .append(info.getAddress())
                                        .append(":")
                                        .append(info.getRMIPort())
                                        .toString();

                        // Child process i listens on the base port plus i. For example, base 1099
                        // with a pool of 3 gives ports 1100, 1101 and 1102.
                        for (int i = 1; i <= processes; ++ i) {
                            int port = info.getRMIPort() + i;
                            String processAddress =
                                    new StringBuffer()
                                    .append(info.getAddress())
                                    .append(":")
                                    .append(port)
                                    .toString();

                            try {
                                // An existing proxy is reused, so a repeated server announcement
                                // reconnects the proxy instead of adding a duplicate.
                                proxy = getProxyForServer(processAddress);
                                if (proxy == null) {
                                    proxy = new DocServerProxy(
                                        processAddress, i, getSettings(), false);
                                    getDocServerProxies(server).add(proxy);
                                }

                                proxy.connect();
                            } catch (Exception e) {
                                getLogger().error(new StringBuffer()
                                    .append("Failed to connect to proxy: ")
                                    .append(processAddress)
                                    .toString(),
                                    e);
                            }
                        }
                        
                        // The metafile process sits one port past the last pool process. With base
                        // 1099 and a pool of 3, it is on port 1103.
                        if (info.isMetafileCachingEnabled()) {
                            // if the server uses metafile caching the
                            // address needs to incremented by poolsize + 1
                            // and then add the metafile cacher to the 
                            // metafile creator list
                            int port = info.getRMIPort() + processes + 1;
                            String processAddress =
                                    new StringBuffer()
                                    .append(info.getAddress())
                                    .append(":")
                                    .append(port)
                                    .toString();

                            try {
                                // getMetafileCreator returns null whenever local caching is off.
                                // In that case a new creator proxy is created and stored each
                                // time.
                                proxy = getMetafileCreator(server);
                                if (proxy == null) {
                                    proxy = new DocServerProxy(
                                        processAddress, processes + 1, getSettings(), false);
                                    m_metafileCreators.put(server, proxy);
                                }

                                proxy.connect();
                            } catch (Exception e) {
                                getLogger().error(new StringBuffer()
                                    .append("Failed to connect to proxy: ")
                                    .append(processAddress)
                                    .toString(),
                                    e);
                            }
                        }
                        break;
                    case 10:
                        proxy = getProxyForServer(event.getSource());
                        if (!(proxy == null || proxy.isProcessManager())) {
                            proxy.disconnect();
                        }
                        break;
                    // Reconnect only worker proxies. Process managers are left alone.
                    case 12:
                        // Child process (re)started, update its proxy.
                        proxy = getProxyForServer(event.getSource());
                        if (!(proxy == null || proxy.isProcessManager())) {
                            proxy.connect();
                        }
                        break;
                }
                break;
        }
    }
    
    /**
     * Only local proxies are affected. A failure on one proxy is logged, and the others are still
     * invalidated.
     */
    private void invalidatePrivilegeManagers() {
        List proxies = getLocalProxies();
        for (Iterator i = proxies.iterator(); i.hasNext();) {
            try {
                ((DocServerProxy)i.next())
                    .getVcetControl()
                    .invalidatePrivilegeManager();
            } catch (Exception e) {
                getLogger().error("Failed to invalidate privilege manager", e);
            }
        }
    }

    /**
     * If a known DocServer goes down, disconnect RMI proxies to its child
     * processes and destroy local controls registered with that
     * RMI host name.
     *
     * @param serverName Name of server that is down
     */
    public void onServerDown(String serverName) {
        // The remote server's proxy list is removed, so later load balancing no longer considers
        // it.
        List docservers = (List) m_docServerProxies.remove(serverName);
        if (docservers != null) {
            for (Iterator i = docservers.iterator(); i.hasNext();) {
                ((DocServerProxy)i.next()).disconnect();
            }
        }
        DocServerProxy creator = (DocServerProxy) m_metafileCreators.remove(serverName);
        if (creator != null) {
            creator.disconnect();
        }
        
        // Remove RMI controls referring to this RMI host, if any.
        for (Iterator i = getLocalProxies().iterator(); i.hasNext();) {
            ((DocServerProxy)i.next()).destroyControls(serverName);
        }
    }

    /**
     * Create Document Server objects.
     */
    public void initDocServers() throws VueRemoteException {
        try {
            // Create proxies for servers' RMI processes.
            int processes = getSettings().getProcessPoolSize();

            List list = getDocServerProxies(getSettings().getServerName());
            // With a pool, one proxy is made per process on ports base+1 through base+N. Without a
            // pool, a single proxy targets the server name with index 0.
            if (processes > 0) {
                for (int i = 1; i <= processes; ++ i) {
                    int port = getSettings().getRMIPort() + i;
                    String server = new StringBuffer()
                                    .append(getSettings().getHostName())
                                    .append(":")
                                    .append(port)
                                    .toString();
                    list.add(new DocServerProxy(server, i, getSettings(), true));
                }

                // The local metafile process is created only if both caching and the metafile
                // process are enabled.
                if (isAllowMetafileCacheFile() &&
                        getSettings().isMetafileProcessEnabled()) {
                    // if the server uses metafile caching the
                    // address needs to incremented by poolsize + 1
                    // and then add the metafile cacher to the 
                    // metafile creator list
                    int port = getSettings().getRMIPort() + processes + 1;
                    String server = new StringBuffer()
                                    .append(getSettings().getHostName())
                                    .append(":")
                                    .append(port)
                                    .toString();
                    m_metafileCreators.put(getSettings().getServerName(), 
                            new DocServerProxy(server, processes + 1, 
                            getSettings(), true));
                }
            } else {
                list.add(new DocServerProxy(getSettings().getServerName(),
                        0, getSettings(), false));
            }
        } catch (Exception e) {
            // Any failure while building the proxies is wrapped, and the proxies already added
            // stay in the list.
            throw new VueRemoteException("Failed to create doc servers", e);
        }
    }

    /**
     * @param document  The document to find a DocServer for. If more than one
     *                  are available, one will be selected which will not
     *                  require switching controls for that document.
     *                  Can be null.
     * @return          DocServer proxy object with the lowest number of
     *                  documents being held in memory. If multiple
     *                  DocServers have the lowest number of documents,
     *                  get the one that the current user and/or session
     *                  is already using control of.
     */
    private DocServerProxy getMinLoadDocServer(Document document) {
        DocServerProxy result =
            getMinLoadDocServer(getSettings().getServerName(), document);

        // The local server is the baseline. If no local proxy is available, any remote proxy will
        // beat MAX_VALUE.
        int minLoad = result != null ? result.getLoad() : Integer.MAX_VALUE;
        
        // Try to get one from each DocServer
        for (Iterator i = m_docServerProxies.keySet().iterator();
                minLoad > 0 && i.hasNext();) {
            DocServerProxy proxy =
                getMinLoadDocServer((String)i.next(), document);
            if (proxy != null) {
                int load = proxy.getLoad();
                if (load < minLoad) {
                    minLoad = load;
                    result = proxy;
                }
            }
        }
        return result;
    }

    /**
     * Only proxies that are up are considered. A proxy with zero documents is taken at once. Among
     * equal counts, a proxy whose control the document already uses wins, to avoid switching
     * controls.
     */
    private DocServerProxy getMinLoadDocServer(
            String serverName, Document document) {
        DocServerProxy result = null;
        int minLoad = Integer.MAX_VALUE;

        // The list is looked up by name, and a missing name is created as an empty list. A null
        // name would throw here.
        for (int i = 0, len = getDocServerProxies(serverName).size();
                i < len; ++ i) {
            DocServerProxy proxy =
                (DocServerProxy)getDocServerProxies(serverName).get(i);

            if (proxy.isServerUp()) {
                try {
                    // This uses the live document count, not the load value reported by events.
                    int count = proxy.getDocumentCount();
                    if (count == 0) {
                        result = proxy; // Jackpot!
                        break;
                    } else if (count < minLoad) {
                        minLoad = count;
                        result = proxy;
                    } else if (count == minLoad &&
                            document != null &&
                            document.isUsingControl(
                                proxy.getVcetControl())) {
                        minLoad = count;
                        result = proxy;
                    }
                } catch (Exception e) {
                    getLogger().error(
                        "Unexpected exception while getting min load DocServer",
                        e);
                }
            }
        }
        if (result == null) {
            getLogger().warn(new StringBuffer()
                .append("Failed to find min load DocServer for server: ")
                .append(serverName)
                .toString());
        }
        return result;
    }

    /**
     * Returns null whenever caching is off, even if a creator is registered.
     */
    private DocServerProxy getMetafileCreator(String serverName) {
        if (!isAllowMetafileCacheFile()) {
            return null;
        }
        DocServerProxy creator = (DocServerProxy) m_metafileCreators.get(serverName);
        if (creator != null) {
            return creator;
        }
        return null;
    }

    /**
     * Returns the application settings.
     *
     * @return  Application settings
     */
    private JVueSettings getSettings() {
        return m_settings;
    }

    /**
     * Turns on and off saving and loading of CFC cache files.
     *
     * @param allow If true, save and load .CFC cache files.
     */
    public void setAllowMetafileCacheFile(boolean allow) {
        m_doSaveCache = allow;
    }

    /**
     * Indicates if CFC cache files should be saved and reused, if found.
     *
     * @return  If true, save and load .CFC cache files.
     */
    public boolean isAllowMetafileCacheFile() {
        return m_doSaveCache;
    }

    /**
     * Sets the metafile validation check algorithm to use.
     *
     * @param check     Metafile check algorithm to use
     */
    public void setMetafileCheck(int check) {
        m_metafileCheck = check;
    }

    /**
     * Gets the metafile validation check algorithm to use.
     *
     * @return Metafile check algorithm to use
     */
    public int getMetafileCheck() {
        return m_metafileCheck;
    }

    public void destroy() throws VueRemoteException {
        // Each open document is destroyed before the map is cleared.
        for (Iterator i = m_documents.keySet().iterator(); i.hasNext();) {
            ((Document)m_documents.get(i.next())).destroy();
        }
        m_documents.clear();
    }

    public final int getDocumentCount() {
        int loc = 0;
        // Only proxies that are up are counted, across all servers.
        for (Iterator i = m_docServerProxies.values().iterator(); i.hasNext();) {
            List docServers = (List)i.next();
            for (Iterator j = docServers.iterator(); j.hasNext();) {
                DocServerProxy docServer = (DocServerProxy)j.next();
                if (docServer.isServerUp()) {
                    loc += docServer.getDocumentCount();
                }
            }
        }
        return loc;
    }

    /**
     * Creates an internal clone of the provided document.
     *
     * @param session       Session to add cloned document to.
     * @param document      Document to clone.
     * @return              ID of the cloned document.
     * @throws VueRemoteException
     */
    public final DocID cloneDocument(Session session, Document document)
            throws VueRemoteException {
        // Clone.
        long docID = getNewDocId();
        DocID newDocID = new DocID(document.getDocID());
        newDocID.setDocID(docID);
        Document clone = new Document(newDocID, document);

        // The clone gets a fresh ID and is registered in the manager and in the session.
        m_documents.put(newDocID, clone);
        session.addDocument(newDocID);
        return newDocID;
    }

    /**
     * Closes and releases a document. Can be deleted, or cached.
     *
     * @return The documents to create metafiles for (the closed document
     *         first, followed by its imported files), or null if the
     *         document was not open or was simply destroyed.
     */
    public Document[] closeDocument(DocID docId) throws VueRemoteException {
        // Removing first means a second close of the same ID returns null instead of acting twice.
        Document document = (Document)m_documents.remove(docId);
        if (document == null) {
            return null;
        }

        if (document.isWorking()) {
            document.cancelCurrentTask();
        }

        // Schedule metafile creation for the document and its imported files.
        if (isAllowMetafileCacheFile() && document.canCreateMetafile(getSettings())) {
            String serverName = document.getControlHostName();
            DocServerProxy docServer = getMetafileCreator(serverName);
            
            PAN_CtlImportFile[] importedFiles = document.getImportedFiles();

            // The closed document comes first, followed by one document per imported file. For
            // example, 2 imports give an array of length 3.
            Document[] result =
                new Document[(importedFiles != null ? importedFiles.length : 0) + 1];
            result[0] = document;

            if (importedFiles != null) {
                for (int i = 0; i < importedFiles.length; ++ i) {
                    result[i + 1] = createImportedFileDoc(
                        document, importedFiles[i]);
                }
            }

            // Without a creator, the documents are still returned, and the metafiles are made on
            // their current controls.
            if (docServer == null) {
                return result; // Won't cache.
            }

            List proxies = getDocServerProxies(serverName);
            int threshold = getSettings().getMetafileThreshold();
            boolean useActiveDocServer = false;

            // Check usage of any of the DocServer processes.
            for (Iterator i = proxies.iterator(); i.hasNext();) {
                DocServerProxy proxy = (DocServerProxy)i.next();
                
                int load = proxy.getLoad();
                // The document's own control is not counted against the load it is about to give
                // up.
                if (document.isUsingControl(proxy.getVcetControl())) {
                    load --;
                }
                // If any local process is at or under the threshold, the original control stays in
                // use.
                if (load <= threshold) {
                    useActiveDocServer = true;
                    break;
                }
            }
            // When every process is above the threshold, the work moves to the metafile creator's
            // control. The original document is destroyed after its info has been copied.
            if (!useActiveDocServer) {
                Document doc = new Document(
                    docId, document.getProfile(),
                    serverName, docServer.getVcetControl());
                doc.copyDocInfo(document);
                document.destroy();
                result[0] = doc;
            }

            getLogger().debug(new StringBuffer()
                        .append("Scheduled metafile creation, ")
                        .append("file: ")
                        .append(document.getOriginalUrl())
                        .append(", DocServer: ")
                        .append(useActiveDocServer
                                ? "original"
                                : "metafile creator")
                        .toString());

            return result;
        } else {
            // Just throw it away.
            document.destroy();
            return null;
        }
    }

    /**
     * Removes an imported file from a document.
     *
     * @param docId ID of the document
     * @param index Index of the imported file
     * @return Document to create a metafile for the removed imported file,
     *         or null
     * @throws VueRemoteException
     */
    public Document deleteImportedFile(DocID docId, int index)
            throws VueRemoteException {
        Document document = (Document)m_documents.get(docId);
        if (document == null) {
            return null;
        }

        PAN_CtlImportFile importedFile = document.deleteImportedFile(index);

        // A Document is built only when caching is on. Otherwise the import is removed with no
        // follow-up work.
        if (importedFile != null && isAllowMetafileCacheFile()) {
            return createImportedFileDoc(document, importedFile);
        } else {
            return null;
        }
    }

    private Document createImportedFileDoc(
            Document document, PAN_CtlImportFile importedFile)
            throws VueRemoteException {
        String hostName = document.getControlHostName();
        DocServerProxy creator = getMetafileCreator(hostName);

        // Fall back to the document's own control when there is no metafile creator.
        JVcetControl control =
            creator != null ? creator.getVcetControl() : document.getVcetControl();

        Document imported = new Document(
            importedFile.getDocID(),
            document.getProfile(), hostName,
            control);
        imported.setDocInfo(importedFile, document);

        return imported;
    }

    private final Object getDocIndexLock() {
        return m_docIndexLock;
    }

    /**
     * Each call returns a unique increasing ID.
     */
    private final long getNewDocId() {
        long docID;
        synchronized (getDocIndexLock()) {
            docID = m_docIndex ++;
        }
        return docID;
    }

    /**
     * Returns a document object from docID.
     * @param docID the docID of the document
     */
    public Document getDocument(DocID docID) {
        if (docID == null) {
            return null;
        }

        return (Document)m_documents.get(docID);
    }

    /**
     * Returns null when there is no pool. Slot 0 and any state that cannot be read are set to 10.
     * Slots 1 through N hold the pool processes, and the last slot holds the metafile creator if
     * there is one.
     */
    public final int[] getDocServerStates() {
        int processes = getSettings().getProcessPoolSize();
        if (processes == 0) {
            return null;
        }

        int count = processes;
        boolean bCreator =
            isAllowMetafileCacheFile() &&
            (getSettings().isMetafileProcessEnabled());
        if (bCreator) {
            ++ count;
        }

        int[] states = new int[count + 1];
        states[0] = 10;

        List proxies = getLocalProxies();

        // Reading a slot past the list size throws, and that slot falls back to 10.
        for (int i = 0; i < getSettings().getProcessPoolSize(); ++ i) {
            try {
                DocServerProxy proxy = (DocServerProxy)proxies.get(i);
                states[i + 1] =
                    proxy != null
                    ? proxy.getState()
                    : 10;
            } catch (Exception e) {
                states[i + 1] = 10;
            }
        }
        if (bCreator) {
            try {
                DocServerProxy proxy =
                    getMetafileCreator(getSettings().getServerName());
                states[states.length - 1] =
                    proxy != null
                    ? proxy.getState()
                    : 10;
            } catch (Exception e) {
                states[states.length - 1] = 10;
            }
        }
        return states;
    }

    private DocServerProxy getProxyForServer(String serverAddress) {
        if (serverAddress == null) {
            return null;
        }

        for (Iterator i = m_docServerProxies.values().iterator(); i.hasNext();) {
            List proxies = (List)i.next();
            for (Iterator j = proxies.iterator(); j.hasNext();) {
                DocServerProxy proxy = (DocServerProxy)j.next();
                if (serverAddress.equals(proxy.getHostName())) {
                    return proxy;
                }
            }
        }
        return null;
    }

    /**
     * Creates a document object, using a local or remote DocServer.
     *
     * @param origDocID the original docID the new document is based on
     * @param serverName DocServer to pick a process from first, or null
     *        to pick the least loaded DocServer.
     * @param session Session the document is created for
     * @return The generated docID
     */
    public final DocID createDocument(
            DocID origDocID, String serverName, Session session)
            throws VueRemoteException {
        long docID = getNewDocId();
        DocID newDocID = new DocID(origDocID);
        newDocID.setDocID(docID);

        String localName = getSettings().getServerName();

        DocServerProxy proxy = null;
        Document primaryDoc = null;

        // The proxy is chosen under the ID lock, so concurrent creates choose proxies one at a
        // time.
        synchronized (getDocIndexLock()) {
            // Special case: see if we're trying to create an
            // overlay document, which needs to be on the same
            // JVcetControl as its parent document.
            if (origDocID.isOverlay()) {
                DocID parentID = origDocID.getParent();
                if (parentID != null) {
                    Document parentDoc =
                            (Document) m_documents.get(parentID);

                    newDocID.setOverlay(true);
                    
                    // Try to choose the DocServer proxy with the parent
                    // doc's JVcetControl, if any.
                    if (parentDoc != null) {
                        List proxies =
                            getDocServerProxies(parentDoc.getControlHostName());
                        for (int i = 0;
                                proxies != null && i < proxies.size(); ++ i) {
                            DocServerProxy p = (DocServerProxy)proxies.get(i);
                            if (parentDoc.isUsingControl(p.getVcetControl())) {
                                proxy = p;
                                break;
                            }
                        }
                    }
                }
            }

            // Try to choose proxy with the primary document's JVcetControl
            // and privilege manager, to avoid changing the privilege
            // manager on a JVcetControl. Using the same JVcetControl instance
            // is faster.
            DocID[] docIDs = session.getDocumentList();
            // The session's first document acts as the primary, whose control is preferred when
            // loads tie.
            if (docIDs != null && docIDs.length > 0) {
                primaryDoc = getDocument(docIDs[0]);
            }

            // Try the requested DocServer first.
            if (proxy == null && serverName != null) {
                proxy = getMinLoadDocServer(serverName, primaryDoc);
            }
            
            // Otherwise take the least loaded DocServer overall.
            if (proxy == null) {
                proxy = getMinLoadDocServer(primaryDoc);
            }
        }

        if (proxy == null) {
            throw new VueRemoteException("No available DocServer");
        }

        UserProfile userProfile = session.getProfile();
        // The document is tagged with the local server name, even when the proxy is remote.
        Document document = new Document(newDocID, userProfile,
                localName, proxy.getVcetControl());
        m_documents.put(newDocID, document);
        return newDocID;
    }

    /**
     * Destroys the given document.
     *
     * @param docId Docment ID
     */
    public final void releaseDocument(DocID docId) throws VueRemoteException {
        Document doc = (Document)m_documents.remove(docId);
        if (doc != null) {
            doc.destroy();
        }
    }

    /**
     * Sets an existing document's file URL. Can be a local URL
     * or a HTTP URL. The cache file name is ignored when metafile
     * caching is off.
     *
     * This is called after the Viewer client has called createDocument().
     *
     * @param id Document ID to set file for.
     * @param url Source file URL
     * @throws VueRemoteException
     */
    public final void setFile(DocID id, String url,
            String cacheFileName, String password,
            boolean rawStream)
            throws VueRemoteException {
        // An unknown ID gives a null document and a NullPointerException.
        Document document = (Document)m_documents.get(id);
        if (!isAllowMetafileCacheFile()) {
            cacheFileName = null;
        }
        document.setFile(url, cacheFileName, getMetafileCheck(), password,
            rawStream);
    }

    public int getTotalLoad() {
        return getDocumentCount();
    }

    /**
     * Returns all of the DocServer proxies for the given server.
     *
     * @param serverName Server RMI address to get all proxies for
     * @return List of DocServerProxy objects, or null
     */
    public List getDocServerProxies(String serverName) {
        if (serverName == null) {
            return null;
        }
        
        List list = (List) m_docServerProxies.get(serverName);
        if (list == null) {
            list = new ArrayList();
            m_docServerProxies.put(serverName, list);
        }
        return list;
    }

    private List getLocalProxies() {
        return getDocServerProxies(getSettings().getServerName());
    }

    /**
     * Shuts down a local process:
     *  1..Size of process pool (e.g. 1-4): Shutdown one of the image processing pool processes.
     *  Size of process pool + 2: Shutdown the Metafile Process.
     *
     * @param process Process number
     */
    void shutdownProcess(int process) {
        // Numbers 1 to N address pool processes by list position. N+2 addresses the metafile
        // process. Any other number is ignored.
        int proxies = getSettings().getProcessPoolSize();
        getLogger().debug(new StringBuffer()
            .append("Shutting down process: ")
            .append(process)
            .toString());

        if (process > 0 && process <= proxies) {
            DocServerProxy proxy =
                (DocServerProxy)getDocServerProxies(getSettings().getServerName()).get(process - 1);
            proxy.shutdownProcess();
        }

        else if (process == proxies + 2) {
            // This is null when caching is off or no creator exists, and then the call fails.
            DocServerProxy proxy = getMetafileCreator(getSettings().getServerName());
            proxy.shutdownProcess();
        }
    }

}
