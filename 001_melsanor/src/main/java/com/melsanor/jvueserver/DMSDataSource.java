package com.melsanor.jvueserver;

import com.melsanor.core.Authorization;
import com.melsanor.core.DMSContext;
import com.melsanor.core.DMSRemoteException;
import com.melsanor.core.DocID;
import com.melsanor.core.PAN_RESOURCEINFO;
import com.melsanor.core.Property;
import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.dms.DMSClient;
import com.melsanor.jvueserver.util.JVueSettings;
import com.melsanor.util.PropertyUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * DataSource backed by DMS clients. Static clients are built once from the configured DMS entries;
 * dynamic clients are created on demand per DocID DMS index. Both maps key clients by that string.
 */
class DMSDataSource extends DataSource {

    private final static String PROP_META = "CSI_META";
    private final static String PROP_PROMOTED = "CSI_Promoted";
    private final static Property PROPERTY_PROMOTED =
            new Property(PROP_PROMOTED, "true");

    private final Hashtable m_static_dms_client = new Hashtable();
    private final Hashtable m_dynamic_dms_client = new Hashtable();

    public DMSDataSource(JVueSettings settings, MarkupManager markManager) {
        super(settings, markManager);
        // This is a static field, so the setting applies to every DMSClient in the JVM and the
        // last DMSDataSource constructed decides it.
        DMSClient.MULTIPART_SAVE_LENGTH = isSaveLength();

        String[] dms = settings.getDMSEntries();
        buildDMSClients(dms);
    }

    private void buildDMSClients(String[] dms) {
        // Put the static dms client info in a separate hashtable
        if (dms != null) {
            // A duplicate entry replaces the earlier client under the same key; a null array
            // leaves only dynamic clients.
            for (int i = 0; i < dms.length; i++) {
                m_static_dms_client.put(dms[i], new DMSClient(dms[i]));
            }
        }

    }

    /**
     * @return true if compression should be performed on all saves
     */
    private boolean isCompressionEnabled() {
        return getSettings().getBooleanProperty("dms.save.compress", true);
    }

    /**
     * @return true if length property should be saved
     */
    private boolean isSaveLength() {
        return getSettings().getBooleanProperty("dms.save.length", false);
    }

    /**
     * @return true if metafiles should be saved
     */
    private boolean isMetafileSaveEnabled() {
        return getSettings().getBooleanProperty("dms.save.metafile", true);
    }

    /**
     * Query the DMS system by using the fileOpen call to
     * find the DocID
     * @param sessionId the session ID
     * @param docID the doc ID to query
     * @param authorization to use the needed for the call
     * @return the docID
     * @throws DMSRemoteException if error occurs
     */
    public DocID queryDMSDocID(SessionID sessionId, DocID docID,
            Authorization authorization) throws DMSRemoteException {
        if (docID == null) {
            return null;
        }
        // The DocName is our primary key
        String docName = docID.getOriginalUrl();

        // First, try the configured DMS if found
        String dmsKey = docID.getDMSIndex();
        if (dmsKey != null) {
            try {
                // See if we already have one instantiated for this key.
                DMSClient dmsClient = (DMSClient) m_dynamic_dms_client.get(dmsKey);
                if (dmsClient == null) {
                    // None found, instantiate a new one and add it to our list
                    // of known DMS clients
                    dmsClient = new DMSClient(dmsKey);
                    m_dynamic_dms_client.put(dmsKey, dmsClient);
                }

                // Set the new token to the dms clients
                if (authorization != null) {
                    // Runs after the new client is stored, so it gets the token too; the token
                    // goes to every known client, not only this one.
                    setAuthorization(sessionId, authorization);
                }

                // DocName is the key, so query the remote DMS
                String szDocID = dmsClient.fileOpen(sessionId, docName);
                // We found the DMS Doc ID
                docID.setDMSDocID(szDocID);
                return docID;
            } catch (Exception e) {
                // A DMSRemoteException that carries GUI elements is rethrown so the caller can
                // show it; any other failure is logged and the static clients are tried next.
                if (e instanceof DMSRemoteException) {
                    DMSRemoteException drex = (DMSRemoteException)e;
                    if(drex.getGuiElements() != null){
                        throw drex;
                    }
                }
                if (docID != null) {
                    docID.setDMSInfo(null);
                }
                getLogger().error("DMS: Exception in getDMSDocID : " + dmsKey, e);
            }
        }

        // We didn't get a doc ID from the configured DMS, let's try all the static DMS in
        // our list until one of them returns a DocID
        for (Enumeration enumeration = m_static_dms_client.keys(); enumeration.hasMoreElements();) {
            dmsKey = (String) enumeration.nextElement();

            try {
                String szDocID = ((DMSClient) m_static_dms_client.get(dmsKey)).fileOpen(sessionId, docName);
                docID.setDMSIndex(dmsKey);
                docID.setDMSDocID(szDocID);
                // A null result from fileOpen still counts as found.
                return docID;
            } catch (Exception e) {
                getLogger().error("DMS: Exception in getDMSDocID", e);
            }
        }

        // We haven't found the DMS doc ID
        return null;
    }

    /**
     * Query an xref doc id
     * @param sessionId the session ID
     * @param docID the doc ID to query
     * @return docID
     * @throws VueRemoteException if error occurs
     */
    private DocID queryXrefDMSDocID(SessionID sessionId, DocID docID)
            throws VueRemoteException {

        // The DocName is our primary key
        String docName = docID.getOriginalUrl();

        // The XREF list lives on the parent document, so docID must have a parent.
        Property[] xref = getChildProperty(sessionId, docID.getParent(),
                "CSI_XREFS", "XREF");
        if (xref == null) {
            getLogger().debug("No XREF property found");
            return null;
        }

        String xrefDocId = null;
        try {
            xrefDocId = getXRefDocID(xref, docName);
            // The name is first matched by the original URL, then by its file name part.
            if (xrefDocId == null) {
                // otherwise, look for the file name
                // dwgs keep the extension on the docName field
                String fName = getFileName(docID.getOriginalUrl());
                if (!docName.equals(fName)) {
                    docName = fName;
                    xrefDocId = getXRefDocID(xref, docName);
                }
            }
            if (xrefDocId == null) {
                return null;
            }

            // now setting the DMS properties
            docID.setOriginalUrl(docID.getParent().getOriginalUrl());
            docID.setDMSIndex(docID.getParent().getDMSIndex());
            docID.setDMSDocID(xrefDocId);
            docID.setDocName(docName);

            docID.setXRef(false);
            docID.setParent(null);
        } catch (Exception e) {
            getLogger().error("Error get xrefs doc id", e);
            return null;
        }
        return docID;
    }

    /**
     * The first entry whose Name equals docName ignoring case wins; null when none matches or the
     * match has no CSI_DocID. docName must be non-null.
     */
    private String getXRefDocID(Property[] xref, String docName) {
        String docId = null;
        for (int i = 0; i < xref.length; i++) {
            String xName = xref[i].getSinglePropertyValue("Name");
            if (docName.equalsIgnoreCase(xName)) {
                // found the xref docId
                docId = xref[i].getSinglePropertyValue("CSI_DocID");
                break;
            }
        }
        return docId;
    }

    /**
    * Returns the DMS client for the DMS index of the given context, looking first
    * in the dynamic clients, then in the static ones, and creating a new dynamic
    * client if none is known.
    * @param dc the DMS context to query
    * @return the DMS client, or null if the context has no DMS index
    */
    private DMSClient getDMS(DMSContext dc) {
        DMSClient client = null;
        String dmsIndex = dc.getDMSIndex();
        if (dmsIndex != null) {
            client = (DMSClient) m_dynamic_dms_client.get(dmsIndex);
            if (client != null) {
                return client;
            }
            client = (DMSClient) m_static_dms_client.get(dmsIndex);
            if (client != null) {
                return client;
            }

            // Create dms client info in a separate hashtable
            client = new DMSClient(dc.getDMSIndex());
            m_dynamic_dms_client.put(dc.getDMSIndex(), client);
        }
        return client;
    }

    /**
     * Resets the authorization/authentication to null for all the DMS
     * @param  sessionId the session ID
     */
    public void removeAuthorization(SessionID sessionId) {
        // Clears the session on every client, dynamic and static, since it may have been
        // authorized on any of them.
        for (Enumeration enumeration = m_dynamic_dms_client.keys(); enumeration.hasMoreElements();) {
            String dmsKey = (String) enumeration.nextElement();
            ((DMSClient) m_dynamic_dms_client.get(dmsKey)).removeAuthorization(sessionId);
        }
        for (Enumeration enumeration = m_static_dms_client.keys(); enumeration.hasMoreElements();) {
            String dmsKey = (String) enumeration.nextElement();
            ((DMSClient) m_static_dms_client.get(dmsKey)).removeAuthorization(sessionId);
        }
    }

    /**
     * Sets the authorization/authentication for all the DMS
     * @param  sessionId sessionId the session ID
     * @param  authorization the authorization
     */
    public void setAuthorization(SessionID sessionId, Authorization authorization) {
        for (Enumeration enumeration = m_dynamic_dms_client.keys(); enumeration.hasMoreElements();) {
            String dmsKey = (String) enumeration.nextElement();
            ((DMSClient) m_dynamic_dms_client.get(dmsKey)).setAuthorization(sessionId, authorization);
        }
        for (Enumeration enumeration = m_static_dms_client.keys(); enumeration.hasMoreElements();) {
            String dmsKey = (String) enumeration.nextElement();
            ((DMSClient) m_static_dms_client.get(dmsKey)).setAuthorization(sessionId, authorization);
        }
    }

    /**
     * Sets the authorization/authentication
     * @param sessionId the session ID
     * @param  docID the doc ID to query
     * @param  authorization the authorization
     */
    public void setAuthorization(SessionID sessionId, DocID docID,
            Authorization authorization) {
        // The DocID must carry a DMS index; otherwise getDMS returns null.
        getDMS(docID).setAuthorization(sessionId, authorization);
    }

    /**
     * Gets the document properties for specified properties
     * @param sessionId the session ID
     * @param dc the DMS context to query
     * @param properties the property array to get
     * @return the property array
     * @throws VueRemoteException if error occurs
     */
    public Property[] fileGetProperties(SessionID sessionId, DMSContext dc,
            Property[] properties) throws VueRemoteException {
        // No remote call is made for an empty request or for a context without a DMS index; both
        // return null.
        if (properties == null || properties.length == 0) {
            return null;
        }
        DMSClient client = getDMS(dc);
        if (client == null) {
            return null;
        }
        return client.fileGetProperties(sessionId, dc, properties);
    }

    /**
     * Gets the document property for a specified property
     * @param sessionId the session ID
     * @param dc the DMS context to query
     * @param property the property to query
     * @return a Property object
     * @throws VueRemoteException if error occurs
     */
    public Property fileGetProperty(SessionID sessionId, DMSContext dc,
            Property property) throws VueRemoteException {
        Property p = null;
        // return the symbol libraries as properties
        if (property != null && "CSI_SymbolLibraries".equals(property.getName()) &&
            dc instanceof DocID)
        {
            return getSymbolLibraries(sessionId, (DocID)dc);
        }

        // A list items request carries the doc ID to query as its value
        Property[] props = null;
        if (property != null && "CSI_ListItems".equals(property.getName()) &&
                dc instanceof DocID)
        {
            // The value names the doc to list and is written into dc, so the caller's context
            // points at that doc afterwards; only the children are sent.
            String value = property.getValue();
            props = new Property[] {
                    new Property("CSI_ListItems", property.getChildren()) };
            ((DocID) dc).setDMSDocID(value);
        } else {
            props = new Property[] { property };
        }

        // The first returned property with the requested name is the result; null when none.
        props = fileGetProperties(sessionId, dc, props);
        for (int i = 0; props != null && i < props.length; i++) {
            if (props[i].getName().equals(property.getName())) {
                p = props[i];
                break;
            }
        }
        return p;
    }

    /**
     * Sets the given document properties
     * @param sessionId the session ID
     * @param dc the doc ID to query
     * @param props the property array to set
     * @throws VueRemoteException if error occurs
     */
    public void fileSetProperties(SessionID sessionId, DMSContext dc,
            Property[] props) throws VueRemoteException {
        DMSClient client = getDMS(dc);
        client.fileSetProperties(sessionId, dc, props);
    }

    /**
     * Sets the given document property
     * @param sessionId the session ID
     * @param dc the doc ID to query
     * @param prop the property to set
     * @throws VueRemoteException if error occurs
     */
    public void fileSetProperty(SessionID sessionId, DMSContext dc,
            Property prop) throws VueRemoteException {
        fileSetProperties(sessionId, dc, new Property[]{prop});
    }

    private Property[] getChildProperty(SessionID sessionId, DocID docID,
            String pName, String cName) throws VueRemoteException {
        Property rProp = fileGetProperty(sessionId, docID, pName);
        if (rProp == null) {
            return null;
        }
        return rProp.getChildrenWithName(cName);
    }

    /**
     * Linear search for the first exact name match; null for a null or empty array. pName must be
     * non-null.
     */
    private Property getPropertyWithName(Property[] props, String pName) {
        if (props == null || props.length == 0) {
            return null;
        }
        for (int i = 0; i < props.length; i++) {
            if (pName.equals(props[i].getName())) {
                return props[i];
            }
        }
        return null;
    }

    /**
     * Gets the size and last modified time of a file referenced by a docID
     * @param sessionId the session ID
     * @param docID the doc ID to query
     * @return the remote file info
     * @throws VueRemoteException if error occurs
     */
    protected RemoteFileInfo queryRemoteFileInfo(SessionID sessionId,
            DocID docID) throws VueRemoteException {

        // These defaults come back when a property is missing or unparseable, so callers see 0 and
        // -1 for unknown instead of an exception.
        long remoteLastModified = 0;
        int remoteFileSize = -1;

        // get the remote file length
        try {
            String[] pNames = new String[] { "CSI_DocDateLastModified",
                    "CSI_DocSize" };
            Property[] props = fileGetProperties(sessionId, docID, pNames);
            if (props != null) {
                Property prop = getPropertyWithName(props,
                        "CSI_DocDateLastModified");
                if (prop != null) {
                    // CSI_DocDateLastModified specifies the date & time
                    // when the document was last modified
                    try {
                        // The String Date constructor uses the lenient deprecated parser; text it
                        // cannot read throws and leaves 0.
                        remoteLastModified = new Date(prop.getValue()).getTime();
                    } catch (Exception e) {
                        remoteLastModified = 0;
                        getLogger().error(
                                "DMS: Error while getting document date : " +
                                        prop, e);
                    }
                }
                prop = getPropertyWithName(props,
                        "CSI_DocSize");
                if (prop != null) {
                    // CSI_DocSize specifies the document's size in bytes
                    try {
                        // Values above 2147483647 throw and leave -1; a DocSize of "2147483648"
                        // reports -1.
                        remoteFileSize = new Integer(prop.getValue()).intValue();
                    } catch (Exception e) {
                        remoteFileSize = -1;
                        getLogger().error(
                                "DMS: Error while getting document size : " +
                                        prop, e);
                    }
                }
            } else {
                getLogger().debug(
                        "DMS: Invalid response when getting file date and size: using default values");
            }
        } catch (DMSRemoteException e) {
            getLogger().error("DMS: Error while getting document file and size", e);
            throw e;
        } catch (Exception e) {
            getLogger().error("DMS: Error while reading document file date and size", e);
            throw new VueRemoteException(
                    "Unable to get file modification date", e);
        }
        return new RemoteFileInfo(remoteFileSize, remoteLastModified);
    }

    /**
     * Downloads the file by streaming to the given output stream
     * @param sessionId the session ID
     * @param docID the doc ID to query
     * @param szLocalFileName the local file name
     * @param outs the output stream
     * @throws VueRemoteException if error occurs
     */
    protected void fileDownload(SessionID sessionId, DocID docID,
            String szLocalFileName, OutputStream outs)
            throws VueRemoteException {
        getDMS(docID).fileDownload(sessionId, docID, outs);
    }

    /**
     * @param p the property to check
     * @return true if metafile caching is supported by the DMS
     */
    private static final boolean hasMetaCacheSupport(Property p) {
        // Metafile support is signalled by an exact, case-sensitive CSI_META among the rendition's
        // values.
        if (p != null) {
            String[] values = p.getValues();
            for (int i = 0; values != null && i < values.length; i++) {
                if (PROP_META.equals(values[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Downloads the Metafile presentation from the DMS
     * @param sessionId the session ID
     * @param docID the doc ID to query
     * @param jvueDocID the jvue doc ID
     * @param cache the cache
     * @throws VueRemoteException if error occurs
     */
    protected void downloadMetafile(SessionID sessionId, DocID docID,
            String jvueDocID, Cache cache) throws VueRemoteException {
        // Skipped silently when metafile saving is off or an input is null.
        if (!isMetafileSaveEnabled() || docID == null || sessionId == null) {
            return;
        }
        // The base doc's DMS ID prefixes the cache name, so the metafile is cached beside the
        // original under a distinct name.
        String basedon = docID.getDMSDocID();
        try {
            // Try to get a rendition.  If one exists, check to see if it is a Metafile
            Property renditionProp = fileGetProperty(sessionId, docID,
                    "CSI_Renditions");
            getLogger().debug("Found Rendition = " + renditionProp);
            if (renditionProp == null) {
                // no rendition found, abort
                return;
            }

            String renditionID = null;
            boolean cacheSupported = hasMetaCacheSupport(renditionProp);
            if (cacheSupported) {
                // A missing or malformed CSI_DocID leaves renditionID null, so nothing is
                // downloaded.
                try {
                    renditionID = renditionProp.getSinglePropertyValue(
                            "CSI_DocID");
                } catch (Exception e) {
                }
                getLogger().debug("Metafile docID = " + renditionID);
            } else {
                getLogger().debug("DMS has no Metafile support");
            }

            // If we got a docID then let's try to download it
            if (renditionID != null) {
                // Append the metafile cache suffix so that it's
                // not conflicting with the original file
                String localFile = getDownloadedFile(
                        sessionId,
                        new DocID(docID.getOriginalUrl(),
                                docID.getDMSIndex(), renditionID),
                        basedon + Cache.CSI_METAFILE_CACHE,
                        getRemoteKey(basedon, docID),
                        jvueDocID, cache);
                getLogger().debug("Downloaded metafile: " + renditionID +
                        " to local file " + localFile);
            }
        } catch (Exception e) {
            getLogger().error("DMS error while downloading metafile", e);
        }
    }

    /**
     * Downloads the references (xrefs) form the DMS
     * @param sessionId the session ID
     * @param docID the doc ID to query
     * @param cache the cache
     * @throws VueRemoteException if error occurs
     */
    public PAN_RESOURCEINFO[] downloadXrefs(SessionID sessionId,
            DocID docID, Cache cache) throws VueRemoteException {

        Property[] xRefs = getChildProperty(sessionId, docID, "CSI_XREFS", "XREF");
        if (xRefs == null || xRefs.length == 0) {
            getLogger().debug("No XREF property found");
            return null;
        }
        getLogger().debug("Found " + xRefs.length + " xrefs");

        // One extra slot at the end holds the base file; with 3 xrefs the array has 4 entries, the
        // base at index 3. Xrefs lacking a name or doc ID, or failing to download, leave null
        // slots, and the base slot stays null if the cache lookup fails.
        PAN_RESOURCEINFO[] xrefRinfo = new PAN_RESOURCEINFO[xRefs.length +  1];
        for (int i = 0; i < xRefs.length; i++) {

            PAN_RESOURCEINFO rInfo = null;
            String localFile = null;

            try {
                String name = xRefs[i].getSinglePropertyValue("Name");
                String docId = xRefs[i].getSinglePropertyValue("CSI_DocID");
                getLogger().debug("Xref name = " + name + ", docID = " + docId);

                if (name != null && docId != null) {
                    localFile = getDownloadedFile(sessionId,
                            new DocID(docID.getOriginalUrl(),
                                    docID.getDMSIndex(), docId), docId, null,
                            name, cache);
                    getLogger().debug("Downloaded xref: " + name +
                            " to local file " + localFile);

                    rInfo = new PAN_RESOURCEINFO(3,
                            name, name, false);
                    Property location = xRefs[i].getFirstChildWithName(
                            "CSI_DocLocation");
                    // The resolved path prefers CSI_DocLocation and falls back to the xref name.
                    rInfo.setResolvedPath((location != null) ?
                            location.getValue() : name);
                    rInfo.setServerResolvedPath(localFile);
                    xrefRinfo[i] = rInfo;
                }
            } catch (Exception e) {
                getLogger().error("Error downloading xrefs", e);
            }
        }

        // and add the base file info
        try {
            // The base file is looked up in the cache by its DMS doc ID.
            String localFile = cache.getLocalName(docID.getDMSDocID());
            String name = getFileName(localFile);
            PAN_RESOURCEINFO rinfo = new PAN_RESOURCEINFO(3,
                    name, name, false);
            rinfo.setResolvedPath(name);
            rinfo.setServerResolvedPath(localFile);
            xrefRinfo[xRefs.length] = rinfo;
        } catch (RemoteException e) {
            // failed getting the base file info
            getLogger().error("Failed getting base file info", e);
        }
        return xrefRinfo;
    }

    /**
     * Downloads an XREF file from the DMS
     * @param sessionId the session ID
     * @param docID the doc ID to query
     * @param cache the cache
     * @return the cache path
     * @throws VueRemoteException if error occurs
     */
    public String getLocalXRefFile(SessionID sessionId, DocID docID,
            Cache cache) throws VueRemoteException {
        // Resolve the xref's DMS doc ID from the parent's XREF list
        DocID xrefDocID = queryXrefDMSDocID(sessionId, docID);
        if (xrefDocID != null) {
            // Failures while fetching the metafile are swallowed.
            downloadMetafile(sessionId, xrefDocID, Cache.CSI_METAFILE_CACHE, cache);

            try {
                return cache.getLocalName(xrefDocID.getDMSDocID());
            } catch (RemoteException e) {
                // failed getting the xrefs
                getLogger().debug("Failed to retrieve local xref file", e);
            }
        }
        return null;
    }

    /**
     * Downloads a file from the DMS
     * @param sessionId the session ID
     * @param docID the doc ID to query
     * @param cache the cache
     * @return the cache path
     * @throws VueRemoteException if error occurs
     */
    public String getLocalFile(SessionID sessionId, DocID docID, Cache cache)
            throws VueRemoteException {
        String jvueDocID = null;

        // Let's check to see if this file has multiple contents
        Property[] props = fileGetProperties(sessionId, docID, new String[] {
                "CSI_IsMultiContent",
                "CSI_DocName" });

        // look for the number of contents
        Property prop = getPropertyWithName(props,
                "CSI_IsMultiContent");
        // The multi-content size is recorded only when above 1; a non-numeric value fails the
        // whole call.
        if (prop != null) {
            try {
                int foundMultiContentSize = new Integer(prop.getValue()).intValue();
                if (foundMultiContentSize > 1) {
                    docID.setMultiContentSize(foundMultiContentSize);
                }
            } catch (Exception e) {
                throw new VueRemoteException("Unable to set multicontent size ",
                        e);
            }
        }

        // set the name of the file
        String fileName = null;
        prop = getPropertyWithName(props,
                "CSI_DocName");
        if (prop != null) {
            fileName = prop.getValue();
            docID.setDocName(fileName);
        }

        // a secondary content gets its own file name
        int multiContentIndex = docID.getMultiContentIndex();
        // Content index 1 keeps the document name; index 2 is cached as "content_2".
        if (multiContentIndex > 1) {
            fileName = "content_" + multiContentIndex;
        }

        // first download the original doc
        String localFile = getDownloadedFile(sessionId, docID,
                docID.getDMSDocID(), jvueDocID, fileName, cache);

        // now download the metafile
        downloadMetafile(sessionId, docID, Cache.CSI_METAFILE_CACHE, cache);

        return localFile;
    }

    /**
     * Saves metafile information to the DMS
     * @param sessionId the session ID
     * @param docID the doc ID to query
     * @param inputStream the input stream for the file
     * @return the resulting remote file info
     * @throws VueRemoteException if an error occurs
     */
    protected RemoteFileInfo saveMetafile(SessionID sessionId, DocID docID,
            InputStream inputStream) throws VueRemoteException {
        // Returns null when metafile saving is off or the DMS lacks support; callers must accept
        // null.
        if (!isMetafileSaveEnabled()) {
            return null;
        }
        Property rendition = fileGetProperty(sessionId, docID, "CSI_Renditions");
        if (!hasMetaCacheSupport(rendition)) {
            getLogger().info(
                    "Cache Metafile is not supported by the DMS, not saving file to DMS");
            // don't save
            return null;
        }

        // only save the file if it's supported by DMS

        Property[] props;
        // CSI_BaseDocID links the rendition to the original doc's DMS ID.
        props = new Property[] {
                new Property("CSI_RenditionType", PROP_META),
                new Property("CSI_Compression", "false"),
                new Property("CSI_Version", getSettings().getMajorJVueVersion()),
                new Property("CSI_BaseDocID",
                        docID.getOriginalDocID().getDMSDocID())
        };
        // pass in a docID without the DMSDocID
        DocID saveDocID = new DocID(docID);
        // The DMS doc ID is cleared on a separate DocID object, so the save goes out without a
        // target ID and the caller's docID is untouched.
        saveDocID.setDMSDocID(null);
        Property savedProp = fileSave(sessionId, saveDocID, inputStream, props);
        if (savedProp == null) {
            throw new VueRemoteException("Save failed, returned null id");
        }
        RemoteFileInfo rinfo = null;

        // see if we have a size and date
        Property date = savedProp.getFirstChildWithName(
                "CSI_DocDateLastModified");
        String sonConfigDate = (date != null) ? date.getValue() : null;

        Property size = savedProp.getFirstChildWithName(
                "CSI_DocSize");
        String sonConfigSize = (size != null) ? size.getValue() : null;

        // Both the date and the size must be present and parse; otherwise the renditions are
        // re-read to query them.
        if (sonConfigDate != null && sonConfigSize != null) {
            try {
                long lastModified = new Date(sonConfigDate).getTime();
                int fileSize = new Integer(sonConfigSize).intValue();
                rinfo = new RemoteFileInfo(fileSize, lastModified);
            } catch (Exception e) {
                // failed parsing, query the DMS
                getLogger().error(
                        "Error while parsing document date and size", e);
            }
        }

        if (rinfo == null) {
            // get the date and size manually
            Property newRendition = fileGetProperty(sessionId, docID,
                    "CSI_Renditions");
            String sonConfigID = getPropertyDocId(newRendition);
            // Without a rendition doc ID the result stays null.
            if (sonConfigID != null) {
                saveDocID.setDMSDocID(sonConfigID);
                rinfo = queryRemoteFileInfo(sessionId, saveDocID);
            }
        }

        return rinfo;
    }

    /** Save a document to the DMS */
    public Property fileSave(SessionID sessionId, DMSContext dc,
            InputStream inputStream, Property[] supplemental)
            throws VueRemoteException {
        boolean compress = isCompressionEnabled();
        return getDMS(dc).fileSave(sessionId, dc, inputStream, supplemental,
                compress);
    }

    /** save a ClbDoc associated with a chat session */
    public Property fileChatSave(SessionID sessionId, DMSContext dc,
            byte[] buffer) throws VueRemoteException {
        Property[] supplemental = {
                new Property("CSI_ClbSaveChat", ""),
                new Property("CSI_ClbDocType", "chat"),
                new Property("CSI_Compression", "false") };
        return getDMS(dc).fileSave(sessionId, dc, buffer, supplemental,
                isCompressionEnabled());
    }

    /**
     * Uses the first CSI_DocID child; extra ones are ignored with a debug log.
     */
    private final String getPropertyDocId(Property p) {
        if (p == null) {
            return null;
        }
        Property[] docID = p.getChildrenWithName("CSI_DocID");
        String sonConfigDocID = null;
        if (docID != null && docID.length > 0) {
            sonConfigDocID = docID[0].getValue();
            if (docID.length > 1) {
                // Log warning and ignore extra properties
                getLogger().debug(
                        "Warning: Too many DocIDs: using the first one");
            }
        }
        return sonConfigDocID;
    }

    /**
     * Flattens the children of prop into v depth-first, each non-null child followed by its own
     * descendants; for children A(B) and C the order is A, B, C. With addBaseDocID, CSI_DocID is
     * skipped only among the top-level children, because the recursion passes false, and one
     * CSI_BaseDocID from baseDocID's original doc is appended last.
     */
    private final void getPropertyProperties(Property prop,
            boolean addBaseDocID, DocID baseDocID, Vector v) {
        Property[] children = prop.getChildren();
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i] == null) {
                continue; // ignore null children
            }
            if (addBaseDocID) {
                if ("CSI_DocID".equals(children[i].getName())) {
                    continue;
                }
            }
            v.addElement(children[i]);
            getPropertyProperties(children[i], false, null, v);
        }
        if (addBaseDocID && baseDocID != null) {
            v.addElement(new Property("CSI_BaseDocID",
                    baseDocID.getOriginalDocID().getDMSDocID()));
        }
    }

    /**
     * Appends the non-null properties to the vector, marking them as promoted if requested
     **/
    private final Vector addToVector(Vector v, Property[] props,
            boolean promote) {
        // Null elements are skipped; a null or empty array leaves v unchanged.
        if (props == null || props.length < 1) {
            return v;
        }
        for (int i = 0; i < props.length; i++) {
            if (props[i] == null) {
                continue;
            }
            if (promote) {
                // Writes the promoted copy back into the caller's array, so that array holds the
                // copies afterwards.
                props[i] = setPromoted(props[i]);
            }
            v.addElement(props[i]);
        }
        return v;
    }

    /**
     * Returns a copy of the property with its flattened children and the Promoted property
     **/
    private final Property setPromoted(Property prop) {
        // The copy keeps the name and value but gets a flat child list, so nested children lose
        // their nesting; every promoted copy shares the same PROPERTY_PROMOTED instance.
        Vector v = new Vector();
        getPropertyProperties(prop, false, null, v);

        // Append the Promoted property
        v.addElement(DMSDataSource.PROPERTY_PROMOTED);

        Property[] children = new Property[v.size()];
        v.copyInto(children);
        return new Property(prop.getName(), prop.getValue(), children);
    }

    /**
     * Gets a list of all the markups available for a given base document
     * @param sessionId the session ID
     * @param docID the doc ID to query
     * @param searchAllVersions if true, the search should include all versions of the document
     * @return the resulting markup list
     * @throws VueRemoteException if error occurs
     */
    public Property fileMarkupGetList(SessionID sessionId, DocID docID,
            boolean searchAllVersions) throws VueRemoteException {
        Property mIDs = fileGetProperty(sessionId, docID, "CSI_Markups");

        // Markups from other versions are marked promoted; the base markups are not. If the
        // version list cannot be parsed, the base list is returned alone.
        if (searchAllVersions) {
            boolean success = false;
            Property listProp = null;
            Hashtable ht = null;
            // Parse Version List (unique version-id's)
            listProp = fileGetProperty(sessionId, docID, "CSI_Versions");
            try {
                ht = PropertyUtil.parseCSI_VersionsProperty(listProp);
                success = (ht != null);
            } catch (Exception e) {
                getLogger().error("Error while looking for other versions of this document", e);
            }

            if (success && ht != null) {
                // One DocID is reused, with its DMS doc ID switched to each version in turn.
                DocID newID = new DocID(docID);
                Vector v = new Vector();
                // Add base markups to property
                v = addToVector(v, (mIDs != null) ? mIDs.getChildren() : null, false);

                Enumeration enumeration = ht.elements();
                int numElements = ht.size();
                for (int i = 0; i < numElements; i++) {
                    String vID = (String) enumeration.nextElement();
                    newID.setDMSDocID(vID);
                    Property m = fileGetProperty(sessionId, newID, "CSI_Markups");
                    // Append the markups in newProperty
                    v = addToVector(v, (m != null) ? m.getChildrenWithName("Markup") : null, true);
                }

                Property[] children = new Property[v.size()];
                v.copyInto(children);
                // With no base markups, the result is named CSI_Markups with an empty value.
                mIDs = new Property((mIDs != null) ? mIDs.getName() : "CSI_Markups",
                        (mIDs != null) ? mIDs.getValue() : "", children);
            }
        }

        getLogger().debug("Markup list = " + mIDs);
        return mIDs;
    }

    /**
     * @return true if the markup property carries the Promoted property
     **/
    public static final boolean isPromoted(Property mID) {
        if (mID != null) {
            Property[] pArray = mID.getChildrenWithName(DMSDataSource.PROP_PROMOTED);
            return (pArray != null && pArray.length > 0);
        }
        return false;
    }

    public boolean fileMarkupExists(SessionID sessionId, DocID docID, Property mID, Cache cache) throws VueRemoteException {
        String jvueDocID = null;
        try {
            // A promoted markup counts as absent, as does one whose CSI_DocID cannot be read.
            if (!DMSDataSource.isPromoted(mID)) {
                jvueDocID = getMarkupDocID(mID);
            }
        } catch (Exception e) {
          // jvueDocID can be a File Name, if it is not a RealPropObj
        }

        // See if the file exist on the DMS
        return (jvueDocID != null);
    }

    private String getMarkupDocID(Property mID) {
        return mID.getSinglePropertyValue("CSI_DocID");
    }

    protected String getPropDocBaseName(SessionID sessionId, DocID docID) {
        return docID.getDMSDocID();
    }

    /**
     * Opens a markup file for the given suppliment
     * @param sessionId the session ID
     * @param docID the doc ID to query
     * @param suppliment the property with supplimental information
     * @param  cache the file cache
     * @return the cache file path
     * @throws VueRemoteException if an error occurs
     */
    public String fileMarkupOpen(SessionID sessionId, DocID docID,
            Property suppliment, Cache cache) throws VueRemoteException {
        String szCachedFileName = createMarkupFileName(sessionId, docID,
                suppliment);

        String markupDocID = getMarkupDocID(suppliment);

        DocID mid = new DocID(docID.getOriginalUrl(), docID.getDMSIndex(),
                markupDocID);

        String fileName = null;
        // Without a readable doc name, fileName stays null.
        try {
            fileName = getPropDocName(suppliment);
        } catch (Exception e) {
        }

        return getDownloadedFile(sessionId, mid, szCachedFileName, null,
                fileName, cache);
    }

    /**
     * Saves markup information to the DMS
     * @param sessionId the session ID
     * @param docID the doc ID to query
     * @param suppliment the property with supplimental information
     * @param markup the formatted markup information
     * @return the property object received after saving to the DMS
     * @throws VueRemoteException if an error occurs
     */
    public Property fileMarkupSave(SessionID sessionId, DocID docID,
            Property suppliment, byte[] markup) throws VueRemoteException {

        String sonConfigDocID = getPropertyDocId(suppliment);
        // A promoted markup comes from another version, so its doc ID is dropped: it is saved as a
        // new markup with a CSI_BaseDocID for this document instead of overwriting the other
        // version's file.
        if (DMSDataSource.isPromoted(suppliment)) {
            sonConfigDocID = null;
        }

        Vector v = new Vector();
        // For a new markup, we need to add the base DocID
        getPropertyProperties(suppliment, sonConfigDocID == null, docID, v);
        // Check to see if markup content is gzipped data
        if (markup != null && markup.length > 2) {
            // 0x1f 0x8b are the gzip magic bytes; the flag is put first in the list. A payload of
            // exactly 2 bytes is not checked.
            if (markup[0] == (byte) 0x1f && markup[1] == (byte) 0x8b) {
                v.insertElementAt(new Property("CSI_Compression", "true"), 0);
            }
        }

        Property[] children = new Property[v.size()];
        v.copyInto(children);
        DocID mdocID = new DocID(docID);
        mdocID.setDMSDocID(sonConfigDocID);
        DMSClient client = getDMS(docID);
        Property resultProp = client.fileSave(sessionId, mdocID, markup,
                children, isCompressionEnabled());

        // The value of the save result is the saved file's DMS doc ID; without it nothing more is
        // queried.
        String szFileID = resultProp.getValue();
        if (szFileID == null) {
            return null;
        }

        String docType = null;
        try {
            docType = suppliment.getSinglePropertyValue("CSI_ItemType");
        } catch (Exception e) {
        }

        // Check to see if we should add this markup to the list
        // of promoted markups on the client
        if ("CSI_Document".equals(docType)) {
            // for the promoted markup, only the properties needed are returned
            mdocID.setDMSDocID(szFileID);
            Property[] retProps = {
                new Property("CSI_DocID", szFileID),
                new Property("CSI_ItemType", "CSI_Document"),
                fileGetProperty(sessionId, mdocID, "CSI_DocName"),
                fileGetProperty(sessionId, mdocID, "CSI_DocSize"),
                fileGetProperty(sessionId, mdocID,
                        "CSI_DocDateCreate"),
                fileGetProperty(sessionId, mdocID,
                        "CSI_DocDateLastModified"),
                fileGetProperty(sessionId, mdocID,
                        "CSI_DocAuthor")
            };

            resultProp = new Property("Markup", "", retProps);
        } else {
            // Otherwise the markup is taken from a new list, matched on its first CSI_DocID child;
            // if none matches, null is returned.
            resultProp = null;

            // Find the current mID in the new list from the server. This way, we have the
            // correct markup object from the server and we do not need to set the FileId here
            Property nPInfo = fileMarkupGetList(sessionId, docID, false);

            Property[] mIDs = nPInfo.getChildrenWithName("Markup");
            for (int i = 0; mIDs != null && i < mIDs.length; i++) {
                if (mIDs[i] == null) {
                    continue;
                }

                Property[] pArray = mIDs[i].getChildrenWithName("CSI_DocID");
                if (pArray != null && pArray.length > 0 &&
                    szFileID.equals(pArray[0].getValue()))
                {
                    // Found it
                    return mIDs[i];
                }
            }

        }

        getLogger().debug("New markup = " + resultProp);
        return resultProp;
    }

    /**
     * Deletes a property object
     * @param sessionId the session ID
     * @param  docID the doc ID to query
     * @param  pObj the property to delete
     * @throws VueRemoteException if error occurs
     */
    public void fileDeletePropertyObject(SessionID sessionId, DocID docID,
            Property pObj) throws VueRemoteException {
        // The delete targets the object's first CSI_DocID; without one, the request carries a null
        // doc ID.
        String sonConfigDocID = getPropertyDocId(pObj);
        Vector v = new Vector();
        // For a new markup, we need to add the base DocID
        getPropertyProperties(pObj, sonConfigDocID == null, docID, v);
        v.copyInto(new Property[v.size()]);

        DocID ldocID = new DocID(docID);
        ldocID.setDMSDocID(sonConfigDocID);
        DMSClient client = getDMS(docID);
        client.fileDelete(sessionId, ldocID);
    }

    public String getAuthorization(SessionID sessionId, DocID docID) throws UnsupportedEncodingException {
        DMSClient client = getDMS(docID);
        // Null when the doc has no DMS index.
        if (client == null) {
            return null;
        }
        return client.getAuthorizationCookies(sessionId, docID);
    }
}
