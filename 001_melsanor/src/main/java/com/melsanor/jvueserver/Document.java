/*
 * Wraps one remote viewing context on a JVcetControl and exposes that control's file operations
 * for a single document identified by a DocID. A document is built either by creating a fresh
 * context on a host or by cloning another document's context on the same shared control. setFile
 * then opens the local file, and destroy closes the context and clears the names. Nearly every
 * operation takes the VCET lock, calls preProcess to refresh the access time and mark the document
 * busy, forwards the call with the context ID, and returns to idle in postProcess inside a finally
 * block, rethrowing RemoteException as VueRemoteException. Alongside the context it keeps imported
 * files in three parallel vectors and a table of resolved resources. Both are used to rewrite
 * local cache directories in returned resource search paths back to the original remote
 * directories.
 */
package com.melsanor.jvueserver;

import com.melsanor.core.BandListData;
import com.melsanor.core.ConvertOptions2D;
import com.melsanor.core.ConvertOptions3D;
import com.melsanor.core.DRCRequest;
import com.melsanor.core.DRCViolation;
import com.melsanor.core.DocID;
import com.melsanor.core.EntityListData;
import com.melsanor.core.MarkupConvertOptions;
import com.melsanor.core.ModelDataRequest;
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
import com.melsanor.core.Pan2DHitInfo;
import com.melsanor.core.RenderOptions;
import com.melsanor.core.SymbolLibraryRequest;
import com.melsanor.core.TaskResults;
import com.melsanor.core.TreeModifier;
import com.melsanor.core.Vec2DMinimumDistance;
import com.melsanor.core.Vec2DShowEntity;
import com.melsanor.core.Vue3DShowEntity;
import com.melsanor.core.VueRemoteException;
import com.melsanor.core.WIN_INIENTRY;
import com.melsanor.jvueserver.docserver.JVcetControl;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.util.JVueSettings;
import com.melsanor.jvueserver.util.UserProfile;

import java.awt.Font;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The implementation of <I>Document</I> class.
 */
class Document {
    
    // Logging facility
    private static final JVueLogger logger = JVueLogger.getJVueLogger(Document.class);
    
    /**
     * Value of m_state whenever no forwarded call is in progress; isWorking treats every other
     * value as busy.
     */
    private final static long IDLE_STATE = 1;
    
    /**
     * Set by preProcess for the duration of a forwarded call, so isWorking reports true and
     * destroy or fileClose will ask the control to cancel the running task first.
     */
    private final static long PROCESSING_STATE = 2;
    
    /**
     * The <I>m_vcetLock</I> is used to sync the calls to the <I>JVcetControl</I> class as well as
     * events in other lifecycle states.
     */
    private final Object m_vcetLock = new Object();
    
    /**
     * Lock reserved for the <I>m_docid</I> resource.
     */
    private final Object m_docLock = new Object();
    
    /**
     * The <I>m_accessLock</I> guards the <I>m_access</I> resource.
     */
    private final Object m_accessLock = new Object();
    
    /**
     * The <I>m_stateLock</I> is used to sync away the <I>m_state</I> resource.
     */
    private final Object m_stateLock = new Object();
    
    /**
     * The local name of this Document.
     */
    private String m_localName = null;
    
    /**
     * The local name of the metafile.
     */
    private String m_cacheMetafile = null;
    
    /**
     * The JVcetControl instance this document is using.
     */
    private JVcetControl m_vcetControl;
    
    /**
     * The Vcet control context id for this document.
     */
    private long m_lVCetContextID = 0;
    
    /**
     * The profile used in constructing this Document.
     */
    private UserProfile m_profile = null;

    /**
     * The metafile check parameter.
     */
    private int m_metafileCheck = 0;

    /**
     * The doc id for this Document.
     */
    private DocID m_docid = null;
    
    /**
     * The time [in milliseconds] when this Document was last accessed.
     */
    private long m_access = 0L;
    
    /**
     * The state of this Document.
     */
    private long m_state = IDLE_STATE;
    
    /**
     * Whether or not a file has been opened for this Document (set by <I>setFile</I> or cloning).
     */
    private boolean m_fileOpened = false;
    
    /**
     * <b>true</b> if this object is a clone of another <I>Document</I>
     */
    private boolean m_clone = false;

    /**
     * True only for documents built by the cloning constructor; fileClose resets it to false once
     * the context has been destroyed, and canCreateMetafile refuses to cache while it is true.
     */
    public final boolean isClone() {
        return m_clone;
    }
    
    /**
     * Files imported into this document, with their local names and cached files.
     */
    private Vector m_importedFiles = null;
    
    /**
     * Parallel to m_importedFiles: the element at index i belongs to the import at index i, so
     * every addition and removal must touch all three vectors together. All three stay null until
     * the first import.
     */
    private Vector m_importedFileLocalNames = null;
    private Vector m_importedFileCachedFile = null;
    
    /**
     * Resolved Resources
     */
    private Hashtable m_resolvedResources = new Hashtable();
    
    // LOCK FUNCTIONS
    public long getVcetCtrl() {
        // Returns the remote context ID, which is 0 before the control is created and after
        // fileClose. It is read under the VCET lock, so it waits for any forwarded call that is
        // still running.
        synchronized (getVcetLock()) {
            return m_lVCetContextID;
        }
    }
    
    /**
     * Milliseconds stamped at construction and by touch at the start and end of each forwarded
     * call; it has its own lock, so reading it never waits on a remote call.
     */
    public long getAccessTime() {
        synchronized (getAccessLock()) {
            return this.m_access;
        }
    }
    
    public long getState() {
        synchronized (getStateLock()) {
            return this.m_state;
        }
    }
    
    /**
     * Busy means preProcess has run and the matching postProcess has not yet run; the state has
     * its own lock, so this check never waits behind a call holding the VCET lock.
     */
    public boolean isWorking() {
        synchronized (getStateLock()) {
            if (this.m_state == IDLE_STATE) {
                return false;
            } else {
                return true;
            }
        }
    }
    
    /**
     * Utility function that can be used to reassign the DocID for this object.
     * @param docId a DocId to assign to this object
     */
    public void setDocID(DocID docId) {
        // Stores the given DocID as is; getDocID hands out copies built from it, and
        // getOriginalUrl reads it directly.
        this.m_docid = docId;
    }
    
    public DocID getDocID() {
        synchronized (getDocLock()) {
            // Returns a new DocID constructed from the stored one rather than the stored reference
            // itself.
            return new DocID(this.m_docid);
        }
    }
    
    public String getOriginalUrl() {
        // The field is read once into a local, so the null check and the call use the same object;
        // the result is null once destroy has cleared the DocID.
        DocID docId = this.m_docid;

        if (docId != null) {
            return docId.getOriginalUrl();
        }
        
        return null;
    }
    
    public String getMetafileName() {
        // Cache metafile name given to setFile, or copied from a source by the cloning
        // constructor, copyDocInfo or setDocInfo; null after destroy.
        return m_cacheMetafile;
    }

    public void destroy() throws VueRemoteException {
        // Cancels before any lock is taken: cancelCurrentTask does not take the VCET lock, so it
        // can reach the control while another thread is still inside a locked call.
        if (isWorking()) {
            cancelCurrentTask();
        }

        // fileClose destroys the remote context before the DocID and names are cleared; if it
        // throws, those fields keep their values.
        synchronized (getDocLock()) {
            fileClose();
            this.m_docid = null;
            this.m_localName = null;
            this.m_cacheMetafile = null;
        }
    }

    /**
     *
     * @param id the doc id of this document
     * @param profile the user profile
     * @param vcetHost the host to create the VCET control on
     * @param vcetControl the control this document uses
     */
    Document(DocID id, UserProfile profile, String vcetHost, JVcetControl vcetControl)
        throws VueRemoteException {
        // The shared private constructor rejects a null DocID and stamps the access time before
        // the control and profile are assigned.
        this(id);
        
        this.m_vcetControl = vcetControl;
        this.m_profile = profile;
        
        try {
            // Every later call passes this context ID. If createControl throws, the ID stays 0 and
            // the RemoteException is rethrown as VueRemoteException, so construction fails.
            m_lVCetContextID = m_vcetControl.createControl(vcetHost, profile);
            
            logger.info("Created VCET control on host: " + vcetHost);
        } catch (java.rmi.RemoteException e) {
            toVueRemoteException(e);
        }
    }
    
    /**
     *
     * @param localName
     * @param cachedName
     * @param metafilecheck
     */
    void setFile(String localName, String cachedName, int metafilecheck,
        String globalRegex, boolean notifyActive)
        throws VueRemoteException {
        
        // MUST HAVE ORIGINAL URL, OTHERWISE THIS CALL IS BOGUS
        String originalUrl = getOriginalUrl();
        
        // Requires a DocID with a non-empty original URL and a non-empty local name; otherwise
        // nothing is sent to the control.
        if ((originalUrl == null) || (originalUrl.length() == 0)) {
            throw new VueRemoteException("File name not specified");
        }
        
        // MUST HAVE LOCAL FILE NAME
        if ((localName == null) || (localName.length() == 0)) {
            throw new VueRemoteException("File name not specified");
        }

        // Runs under the VCET lock with the busy state set, the same bracket the forwarded calls
        // below use.
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                // Excess scrolling is enabled right after every open. The fields are assigned only
                // after both remote calls succeed, so a failed open leaves the previous names and
                // m_fileOpened unchanged.
                m_vcetControl.fileOpen(m_lVCetContextID, localName, cachedName, metafilecheck,
                    globalRegex, notifyActive);
                m_vcetControl.enableExcessScroll(m_lVCetContextID, true);

                m_localName = localName;
                m_cacheMetafile = cachedName;
                m_metafileCheck = metafilecheck;
                m_fileOpened = true;

                if (logger.isInfoEnabled()) {
                    logger.info("Uses Metafile: " + usesMetafile());
                }
            } catch (RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
    }

    /**
     * Internal method. A clone of a Document shares its VcetControl.
     * @param source Document to create a clone from.
     */
    Document(DocID id, Document source) 
        throws VueRemoteException {
        // Only the two file names are copied here; the metafile check value, the profile and the
        // resolved resources are left at their defaults unless copyDocInfo is called later.
        this(id);
        
        m_localName = source.m_localName;
        m_cacheMetafile = source.m_cacheMetafile;
        
        // SHARE VCET CONTROL
        this.m_vcetControl = source.m_vcetControl;
        
        // A CLONE
        this.m_clone = true;
        
        // Marked opened because the new context comes from the source's context, so createMetafile
        // will not try to reopen the file through setFile.
        this.m_fileOpened = true;
        
        try {
            // The source's context ID is handed to cloneControl, and the returned ID becomes this
            // document's own; fileClose later destroys only that ID, not the source's.
            m_lVCetContextID = getVcetControl().cloneControl(source.getVcetCtrl());
        } catch (java.rmi.RemoteException e) {
            toVueRemoteException(e);
        }
    }

    private Document(DocID docId)
        throws VueRemoteException {
        
        // A null DocID is rejected with an unchecked exception before any field is set.
        if (docId == null) {
            throw new IllegalArgumentException("Null Doc ID");
        }
        
        this.m_docid = docId;
        this.m_access = System.currentTimeMillis();
        this.m_state = IDLE_STATE;
    }
    
    private final static JVueLogger getLogger() {
        return logger;
    }
    
    public void updateProfile(String section, String entry, String value)
        throws VueRemoteException {
        // Wraps one section, entry and value in a one-element array and goes through the array
        // form, so both forms share the same locking and caching.
        WIN_INIENTRY[] me = { new WIN_INIENTRY(section, entry, value) };
        this.updateProfile(me);
    }
    
    public void updateProfile(WIN_INIENTRY[] me)
        throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                // The remote control is updated first, and the cached UserProfile is changed only
                // if that call succeeds. A clone has no profile of its own, so this line would
                // fail with a null profile there.
                m_vcetControl.updateProfile(m_lVCetContextID, me);
                
                // APPLY THE PROFILE ON THE CACHE
                m_profile.update(me);
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        } // END SYNCHRONIZED
    }
    
    public void updateResolvedResources(PAN_RESOURCEINFO[] ri)
        throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                // The resources are remembered locally only after the control accepts them;
                // addResolvedResources skips missing entries and keys the rest by their server
                // path.
                m_vcetControl.updateResolvedResources(m_lVCetContextID, ri);
                addResolvedResources(ri);
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        } // END SYNCHRONIZED
    }
    
    JVcetControl getVcetControl() {
        return m_vcetControl;
    }
    
    public boolean isUsingControl(JVcetControl vcetControl) {
        // Identity comparison: true only when this document uses exactly the given control object,
        // as clones and their sources do.
        return (m_vcetControl == vcetControl);
    }
    
    public String getControlHostName()
        throws VueRemoteException {
        // No lock and no busy state here; the host name comes from the shared control object, not
        // from this document's context.
        try {
            return getVcetControl().getHostName();
        } catch (java.rmi.RemoteException e) {
            toVueRemoteException(e);
        }

        // Never reached: toVueRemoteException always throws, but the compiler still needs a return
        // on this path.
        return null;
    }
    
    private void addImportedFile(PAN_CtlImportFile importFile, String localName,
        String cachedFile) {
        // All three vectors are created together on the first import, and one element is appended
        // to each, so an import and its local and cached names share one index.
        if (m_importedFiles == null) {
            m_importedFiles = new Vector();
            m_importedFileLocalNames = new Vector();
            m_importedFileCachedFile = new Vector();
        }
        
        m_importedFiles.addElement(importFile);
        m_importedFileLocalNames.addElement(localName);
        m_importedFileCachedFile.addElement(cachedFile);
    }
    
    public PAN_CtlImportFile[] getImportedFiles() {
        // Returns null, not an empty array, when nothing was ever imported; once imports exist and
        // are all deleted, it returns an empty array because the vectors are kept.
        if (m_importedFiles == null) {
            return null;
        }
        
        PAN_CtlImportFile[] importedFiles;
        importedFiles = new PAN_CtlImportFile[m_importedFiles.size()];
        m_importedFiles.copyInto(importedFiles);
        
        return importedFiles;
    }
    
    public PAN_CtlImportFile getImportedFile(int id) {
        if (m_importedFiles == null) {
            return null;
        }
        
        PAN_CtlImportFile importedFile = null;
        
        // Linear search by the ID each import reports; the first match wins, and null means no
        // import has that ID.
        for (int i = 0; i < m_importedFiles.size(); i++) {
            importedFile = (PAN_CtlImportFile) m_importedFiles.elementAt(i);

            if (importedFile.getID() == id) {
                return importedFile;
            }
        }
        
        return null;
    }
    
    public PAN_CtlImportFile deleteImportedFile(int id) {
        if (m_importedFiles == null) {
            return null;
        }
        
        // Looks up the import by ID, then takes its position with indexOf and removes that same
        // position from all three vectors so they stay aligned; returns the removed import, or
        // null when none matched.
        PAN_CtlImportFile importedFile = getImportedFile(id);
        
        if (importedFile != null) {
            int index = m_importedFiles.indexOf(importedFile);
            
            if (index >= 0) {
                m_importedFiles.removeElementAt(index);
                m_importedFileLocalNames.removeElementAt(index);
                m_importedFileCachedFile.removeElementAt(index);
            }
        } // END IMPORTED FILE NOT NULL

        return importedFile;
    }

    /**
     * Closes the current document loaded in JVue object, cancelling any running task
     * and destroying the VCET control context.
     */
    private void fileClose()
        throws VueRemoteException {
        // Cancels before taking the VCET lock, so a task running under that lock can stop and
        // release it instead of blocking this close.
        if (isWorking()) {
            cancelCurrentTask();
        }

        synchronized (this.getVcetLock()) {
            try {
                // Only a live context is destroyed, so a second close does nothing because the ID
                // is already 0. Clearing m_clone means a closed clone is no longer reported as a
                // clone.
                if (m_lVCetContextID != 0) {
                    m_vcetControl.destroyControl(m_lVCetContextID);
                    
                    m_lVCetContextID = 0;
                    m_clone = false;
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            }
        } // END SYNCHRONIZED
    }

    /**
     * Always throws: wraps the cause, so callers only ever see VueRemoteException, carrying the
     * original message and the cause.
     */
    private void toVueRemoteException(Throwable underly) throws VueRemoteException {
        throw new VueRemoteException(underly.getMessage(), underly);
    }
    
    // /////////////////////////// VCet Control ///////////////////////////
    
    public Object fileRender(Hashtable hiddenEntities, RenderOptions options)
        throws VueRemoteException {
        Object result = null;

        // Unlike the other render call, this one does not check for a zero context ID before
        // calling the control.
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                // Hidden entities are flattened by getIdsPairs into alternating key and value
                // ints; a null table is sent as a null array.
                int[] idPairs = getIdsPairs(hiddenEntities);
                result = m_vcetControl.fileRenderC(m_lVCetContextID, options, idPairs);
                
                return result;
            } catch (java.rmi.RemoteException e) {
                // The return that follows is never reached because this call always throws; it
                // exists only to satisfy the compiler.
                toVueRemoteException(e);
                
                return result;
            } finally {
                // Runs on success and on failure, so the document never stays marked busy after
                // the call returns or throws.
                postProcess();
            }
        } // END SYNCHRONIZED
    }

    public byte[] fileRenderToByte(Hashtable hiddenEntities, RenderOptions options)
        throws VueRemoteException {
        byte[] result = null;

        synchronized (this.getVcetLock()) {
            preProcess();
            
            try {
                // Without a context, before creation or after fileClose, the call returns null
                // without contacting the control. Most forwarded methods below follow the same
                // rule, each with its own default result.
                if (m_lVCetContextID != 0) {
                    int[] idPairs = getIdsPairs(hiddenEntities);
                    result = m_vcetControl.fileRenderToByte(m_lVCetContextID, options, idPairs);
                }
                
                return result;
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
                
                return result;
            } finally {
                postProcess();
            }
        }
    }
    
    public PAN_RESOURCEINFO[] fileGetResourceInfoState()
        throws VueRemoteException {
        PAN_RESOURCEINFO[] result = null;

        synchronized (this.getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetResourceInfoState(m_lVCetContextID);
                    
                    // Each returned resource has its resolved path fixed up: a path remembered for
                    // the same server path wins; otherwise the server path itself becomes the
                    // resolved path.
                    if (result != null) {
                        for (int i = 0; i < result.length; i++) {
                            this.updateResolvedPath(result[i]);
                        }
                    }
                }
                
                return result;
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
                
                return result;
            } finally {
                postProcess();
            }
        }
    }

    public Object fileGetGlobalAttributeInfo(String attribute, Object userData)
        throws VueRemoteException {
        Object result = null;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetGlobalAttributeInfo(m_lVCetContextID,
                            attribute, userData);
                }
                
                return result;
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
                
                return result;
            } finally {
                postProcess();
            }
        }
    }

    public PAN_CtlFileInfo fileInfo(boolean bretrieve_2d_doc_info)
        throws VueRemoteException {
        // Returns null without any remote call when the DocID has no original URL, for example
        // after destroy has cleared it.
        String originalName = getOriginalUrl();
        
        if (originalName == null) {
            return null;
        }

        PAN_CtlFileInfo result = null;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileInfoEx(m_lVCetContextID,
                            bretrieve_2d_doc_info);
                    
                    // SET LOCAL NAME TO ORIGINAL URL
                    result.setFileName(originalName);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
        
        // The control's own file name is replaced again outside the lock with the original URL,
        // and the doc name comes from the DocID, so callers see the remote identity rather than
        // the local cache path.
        if (result != null) {
            // NOW RESTORE THE ORIGINAL NAME AND LOCAL VERSION
            result.setFileName(originalName);
            result.setDocName(m_docid.getDocName());
        }

        return result;
    }

    public int fileGetNumDisplayLists() throws VueRemoteException {
        int result = 0;

        synchronized (this.getVcetLock()) {
            preProcess();
            
            try {
                // 0 is returned when there is no context.
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetNumDisplayLists(m_lVCetContextID);
                }
                
                return result;
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
                
                return result;
            } finally {
                postProcess();
            }
        }
    }
    
    public void fileSetPage(int nPageNumber) throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                // Without a context the page request is dropped silently; no exception signals
                // this.
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileSetPage(m_lVCetContextID, nPageNumber);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
    }

    public int fileGetPage() throws VueRemoteException {
        // -1 is returned when there is no context, so callers can tell that no page was reported.
        int result = -1;

        synchronized (this.getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetPage(m_lVCetContextID);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
        
        return result;
    }
    
    public PAN_BOOKMARK[] fileGetBookmarks() throws VueRemoteException {
        PAN_BOOKMARK[] result = null;

        synchronized (this.getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetBookmarks(m_lVCetContextID);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
        
        return result;
    }

    public PAN_LINK[] fileGetLinks() throws VueRemoteException {
        PAN_LINK[] result = null;

        synchronized (this.getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetLinks(m_lVCetContextID);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
        
        return result;
    }
    
    public int[][] fileGetSpreadSheetDimensions() throws VueRemoteException {
        int[][] result = (int[][]) null;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetSpreadSheetDimensions(m_lVCetContextID);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
        
        return result;
    }

    public byte[] fileGet3DTree(int flags, int maxSize) throws VueRemoteException {
        byte[] result = null;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    // The flags and the size limit are passed through unchanged; the result is
                    // null without a context.
                    result = m_vcetControl.fileGet3DTreeStreamC(m_lVCetContextID, flags,
                            maxSize);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }

        return result;
    }
    
    public byte[] fileGet3DModelData(int type, ModelDataRequest[] payload, boolean headerOnly,
        boolean diff, byte compressionLevel)
        throws VueRemoteException {
        // Here the result variable is declared inside the lock and returned while the lock is
        // still held, with the same outcome as the other methods: null when there is no context.
        synchronized (getVcetLock()) {
            preProcess();
            
            byte[] result = null;
                        
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGet3DModelDataC(m_lVCetContextID, type,
                            payload, headerOnly, diff, compressionLevel);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            }
            finally {
                postProcess();
            }
            
            return result;
        }
    }
    
    public PAN_CtlCompareFile fileCompare3DModel(PAN_CtlCompareFile compareFile, String localName,
        String metafileCache)
        throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    // The argument is replaced by the object the control returns; without a
                    // context, the caller's own object comes back unchanged rather than null.
                    compareFile = m_vcetControl.fileCompare3DModel(m_lVCetContextID, compareFile,
                            localName, metafileCache);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
            
            return compareFile;
        } // END SYNCHRONIZED
    }

    public void fileEndCompare(int resultCeInstId) throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileEndCompare(m_lVCetContextID, resultCeInstId);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        } // END SYNCHRONIZED
    }
    
    public PAN_CtlImportFile fileImport3DModel(PAN_CtlImportFile importFile, String localPath,
        String metafileName)
        throws VueRemoteException {
       synchronized (getVcetLock()) {
            preProcess();
            
            // The file is recorded after the remote import, using the object the control returns.
            // If the control returns an ID of -1, the entry is removed again below. If the remote
            // call fails, nothing is recorded and the exception propagates.
            try {
                if (m_lVCetContextID != 0) {
                    importFile = m_vcetControl.fileImport3DModel(m_lVCetContextID,
                            importFile, localPath, metafileName);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
            
            // Also runs when there is no context, in which case the caller's own object is
            // recorded with the given local path and metafile name.
            addImportedFile(importFile, localPath, metafileName);
            
            // The object is still returned to the caller even when it carries ID -1.
            if (importFile.getID() == -1) {
                deleteImportedFile(importFile.getID());
            }
            
            return importFile;
        } // END SYNCHRONIZED
    }

    public byte[] fileGet3DEntityAttributes(int[] ids) throws VueRemoteException {
        byte[] result = null;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGet3DEntityAttributes(m_lVCetContextID, ids);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
        
        return result;
    }

    public void fileShow3DEntity(int mode, Vue3DShowEntity[] showEntities)
        throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileShow3DEntity(m_lVCetContextID, mode, showEntities);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        } // END SYNCHRONIZED
    }
    
    public double[] fileGet3DModelViewTransform() throws VueRemoteException {
        double[] result = null;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGet3DModelViewTransform(m_lVCetContextID);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        } // END SYNCHRONIZED
        
        return result;
    }

    public void fileSet3DState(TreeModifier treeModifier) throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileSet3DState(m_lVCetContextID, treeModifier);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        } // END SYNCHRONIZED
    }
    
    public void fileRestore3DState(int[] undoHandles) throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileRestore3DState(m_lVCetContextID, undoHandles);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        } // END SYNCHRONIZED
    }
    
    public PAN_CtlMinimumDistance fileGet3DMinimumDistance(int flags,
        PAN_CtlEntityHeader[] primaryEntities, PAN_CtlEntityHeader[] secondaryEntities)
        throws VueRemoteException {
        PAN_CtlMinimumDistance result = null;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGet3DMinimumDistance(m_lVCetContextID, flags,
                            primaryEntities, secondaryEntities);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
        
        return result;
    }
    
    public TaskResults fileGet3DCollisions(int flags, PAN_CtlEntityHeader[] primaryEntities,
        PAN_CtlEntityHeader[] secondaryEntities, double minimumDistance, boolean returnDistance,
        boolean returnAllCollidingEntities, TreeModifier treeModifier)
        throws VueRemoteException {
        TaskResults result = null;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGet3DCollisions(m_lVCetContextID, flags,
                            primaryEntities, secondaryEntities, minimumDistance, returnDistance,
                            returnAllCollidingEntities, treeModifier);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
        
        return result;
    }
    
    public PAN_CtlLineStyle[] fileGetLineStyleTable() throws VueRemoteException {
        PAN_CtlLineStyle[] result = null;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetLineStyleTable(m_lVCetContextID);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }

        return result;
    }

    public PAN_VIEWPORT[] fileGetViewportsState() throws VueRemoteException {
        PAN_VIEWPORT[] result = null;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetViewportsState(m_lVCetContextID);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
        
        return result;
    }

    public void fileSetViewportsState(PAN_VIEWPORT[] panViewportArray)
        throws VueRemoteException {
        synchronized (this.getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileSetViewportsState(m_lVCetContextID, panViewportArray);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
    }
    
    public PAN_LAYER[] fileGetLayersState() throws VueRemoteException {
        PAN_LAYER[] result = null;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetLayersState(m_lVCetContextID);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
        
        return result;
    }

    public void fileSetLayersState(PAN_LAYER[] panLayerArray)
        throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileSetLayersState(m_lVCetContextID, panLayerArray);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
    }
    
    public PAN_XREF[] fileGetXRefsState() throws VueRemoteException {
        PAN_XREF[] result = null;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetXRefsState(m_lVCetContextID);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
        
        return result;
    }

    public void fileSetXRefsState(PAN_XREF[] panXRefArray)
        throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileSetXRefsState(m_lVCetContextID, panXRefArray);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
    }
    
    public PAN_BLOCK[] fileGetBlocksNames() throws VueRemoteException {
        PAN_BLOCK[] result = null;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetBlocksNames(m_lVCetContextID);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }

        return result;
    }

    public int fileGetBlock() throws VueRemoteException {
        int result = -1;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetBlock(m_lVCetContextID);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }

        return result;
    }
    
    public void fileSetBlock(int block_id) throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();

            try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileSetBlock(m_lVCetContextID, block_id);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
    }
    
    public void fileAddEntityHighlight(PAN_CtlShowEntity[] entities)
        throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileAddEntityHighlight(m_lVCetContextID, entities);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        } // END SYNCHRONIZED
    }
    
    public void fileRemoveEntityHighlight(PAN_CtlShowEntity[] entities)
        throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileRemoveEntityHighlight(m_lVCetContextID, entities);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        } // END SYNCHRONIZED
    }

    public void fileClearEntityHighlight()
        throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileClearEntityHighlight(m_lVCetContextID);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        } // END SYNCHRONIZED
    }

    public PAN_VIEW[] fileGetViewsNames() throws VueRemoteException {
        PAN_VIEW[] result = null;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetViewsNames(m_lVCetContextID);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
        
        return result;
    }

    public PAN_VIEW fileGetView() throws VueRemoteException {
        PAN_VIEW result = null;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetView(m_lVCetContextID);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }

        return result;
    }
    
    /**
     * Resets the display area for the JVue object to the 'default' display
     * area which is determined by the file being displayed.
     */
    public void resetToDefaultView() throws VueRemoteException {
        synchronized (getVcetLock()) {
            // A null view with shift mode -1 is what this method's contract calls the default
            // view. The monitor is reentrant, so fileSetView can take the VCET lock again while it
            // is held here.
            fileSetView((PAN_VIEW) null, -1);
        }
    }

    public void fileSetView(PAN_VIEW view, int shiftMode)
        throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileSetView(m_lVCetContextID, view, shiftMode);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
    }
    
    public void fileSetRotate(int rotate)
        throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileSetRotate(m_lVCetContextID, rotate);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
    }

    public void fileSetFlip(int flip)
        throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileSetFlip(m_lVCetContextID, flip);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
    }

    public long fileGetImageEx(int option) throws VueRemoteException {
        // 0 is returned when there is no context.
        long result = 0;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetImageEx(m_lVCetContextID, option);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }

        return result;
    }
    
    public void fileSetImageEx(int option, long value)
        throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileSetImageEx(m_lVCetContextID, option, value);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
    }

    public void fileSetTileMode(int mode)
        throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileSetTileMode(m_lVCetContextID, mode);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
    }

    public void fileSetBaseFont(Font fontBase)
        throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileSetBaseFont(m_lVCetContextID, fontBase);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
    }

    public void fileEnableModes(int mode, boolean bon_off)
        throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileEnableModes(m_lVCetContextID, mode, bon_off);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
    }
    
    public void fileEnableOptions(int option, int lparam)
        throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileEnableOptions(m_lVCetContextID, option, lparam);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
    }
    
    public PAN_CtlSearchInfo fileSearch(PAN_CtlSearchInfo panSearchInfo)
        throws VueRemoteException {
        // Returns the search info object produced by the control, not the argument; without a
        // context the result is null, unlike fileCompare3DModel, which hands back its argument.
        synchronized (getVcetLock()) {
            preProcess();

            PAN_CtlSearchInfo result = null;
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileSearch(m_lVCetContextID, panSearchInfo);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }

            return result;
        }
    }

    public String[] fileGetStrings() throws VueRemoteException {
        String[] result = null;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetStrings(m_lVCetContextID);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            }
            finally {
                postProcess();
            }

            return result;
        }
    }
    
    public byte[] fileGetDrawingInfo(String filter, PAN_CtlRange range)
        throws VueRemoteException {
        byte[] result = null;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    // The local file name is sent along with the context; it is read through
                    // getLocalName, which takes the doc lock.
                    String localName = getLocalName();
                    
                    result = m_vcetControl.fileGetDrawingInfo(m_lVCetContextID, filter,
                            localName, range);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
        
        return result;
    }

    public PAN_Format[] fileGetConvertFormats() throws VueRemoteException {
        PAN_Format[] result = null;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetConvertFormats(m_lVCetContextID);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            }
            finally {
                postProcess();
            }

            return result;
        }
    }
    
    public String fileConvert(ConvertOptions2D cvtOption2D, Hashtable hiddenEntities)
        throws VueRemoteException {
        String result = null;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    int[] idPairs = getIdsPairs(hiddenEntities);
                    
                    result = m_vcetControl.fileConvert(m_lVCetContextID, cvtOption2D, idPairs);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }

            return result;
        }
    }
    
    public String fileConvert3D(ConvertOptions3D cvtOption3D)
        throws VueRemoteException {
       String result = null;

        synchronized (getVcetLock()) {
            preProcess();

            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileConvert3D(m_lVCetContextID, cvtOption3D);
                }
            }
            catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            }
            finally {
                postProcess();
            }

            return result;
        }

    }
    
    /**
     * Flattens the key/value pairs of the table into an array of
     * alternating key and value ints.
     */
    private int[] getIdsPairs(Hashtable hiddenEntities) {
        int[] result = null;

        // Returns null for a null table. Keys and values must be Long objects or the casts throw
        // ClassCastException, and intValue keeps only the low 32 bits of each.
        if (hiddenEntities != null) {
            result = new int[2 * hiddenEntities.size()];

            Enumeration eBlocks = hiddenEntities.keys();
            
            // Fills two slots per key from the key enumeration: for example, {5L=7L, 9L=2L} gives
            // [5, 7, 9, 2] or [9, 2, 5, 7], depending on the Hashtable's enumeration order.
            for (int i = 0; (i + 1) < (2 * hiddenEntities.size()); i = i + 2) {
                Long key = (Long)eBlocks.nextElement();
                result[i] = key.intValue();
                result[i + 1] = ((Long) hiddenEntities.get(key)).intValue();
            }
        }
        
        return result;
    }
    
    public String fileMarkupGetFile(String markupFile) throws VueRemoteException {
        String result = null;

        synchronized (getVcetLock()) {
            preProcess();
            
            try {
                if (m_lVCetContextID != 0) {
                    // Markup get and set calls identify the document by its original URL, not by
                    // the context ID; the context check only decides whether the call is made at
                    // all.
                    String localName = getOriginalUrl();
                    result = m_vcetControl.markupGetFile(localName, markupFile);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            }
            finally {
                postProcess();
            }
        }
        
        return result;
    }
    
    public String fileMarkupSetFile(String sFile, String sDataInfo)
        throws VueRemoteException {
        String result = null;

        synchronized (getVcetLock()) {
            preProcess();

            try {
                if (m_lVCetContextID != 0) {
                    String localName = getOriginalUrl();
                    result = m_vcetControl.markupSetFile(localName, sFile, sDataInfo);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }

        return result;
    }

    public byte[] fileConvertMarkup(byte[] bin, MarkupConvertOptions convertOptions)
        throws VueRemoteException {
        byte[] result = null;

        synchronized (getVcetLock()) {
            preProcess();

            try {
                if (m_lVCetContextID != 0) {
                    // Unlike the markup get and set calls, conversion passes the context ID and
                    // the local file name.
                    result = m_vcetControl.convertMarkup(m_lVCetContextID, getLocalName(), bin,
                            convertOptions);
                }
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }

        return result;
    }

    public byte[] fileConvertToWMF(byte[] bin) throws VueRemoteException {
        byte[] result = null;

        synchronized (getVcetLock()) {
            preProcess();

            try {
                // No context ID is checked or passed; only the bytes go to the control.
                result = m_vcetControl.convertToWMF(bin);
            } catch (java.rmi.RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }

        return result;
    }

    // ////////////////////// UNDER THE COVERS

    private void preProcess() {
        // The access time is refreshed before the state turns busy; each forwarded call pairs this
        // with postProcess in a finally block.
        this.touch();
        this.setState(PROCESSING_STATE);
    }
    
    private final void postProcess() {
        // Touches again so the access time records when the call ended, then returns to idle.
        this.touch();
        this.setState(IDLE_STATE);
    }
    
    private final void touch() {
        // Uses its own lock, so getAccessTime never waits behind a remote call that holds the VCET
        // lock.
        synchronized (this.getAccessLock()) {
            this.m_access = System.currentTimeMillis();
        }
    }
    
    private final void setState(long state) {
        synchronized (getStateLock()) {
            this.m_state = state;
        }
    }

    private final Object getVcetLock() {
        // Guards the context ID and every remote call made with it.
        return m_vcetLock;
    }

    final Object getDocLock() {
        return m_vcetLock;
    }

    private final Object getAccessLock() {
        return m_accessLock;
    }

    private final Object getStateLock() {
        return m_stateLock;
    }
    
    public String getLocalName() {
        // Local file path set by setFile or copied from a source; null before that and after
        // destroy.
        synchronized (getDocLock()) {
            return m_localName;
        }
    }
    
    /**
     * The same profile object that updateProfile changes in place after a successful remote
     * update; null for clones, whose constructor does not set it.
     */
    public UserProfile getProfile() {
        return m_profile;
    }
    
    /**
     * Copies the cached filenames from source to here.
     * This is used to reuse an existing cache when a
     * clone is being created because the clone is
     * the same file.
     * @param source the document we're cloning
     */   
    public void copyDocInfo(Document source) {
	    m_localName = source.m_localName;
	    m_cacheMetafile = source.m_cacheMetafile;
	    m_metafileCheck = source.m_metafileCheck;
        // Assigns the source's table reference, so from here on both documents add to and read one
        // shared resolved-resource table.
        m_resolvedResources = source.m_resolvedResources;
    }
    
    
    /**
     * Fills in the doc info to this instance.
     * This is used to copy the cached filename
     * for an attached reference like an xref or
     * a symbol.
     * @param importFile the imported file whose names are copied
     * @param source the document the file was imported into
     */   
    public void setDocInfo(PAN_CtlImportFile importFile, Document source) {
        // Precondition: importFile must be in the source's import list, found with indexOf and
        // therefore equals. Otherwise the index is -1 and elementAt throws. Both names are read at
        // that index from the parallel vectors, and the resolved-resource table is shared by
        // reference.
        int index = source.m_importedFiles.indexOf(importFile);
	    m_localName = (String) source.m_importedFileLocalNames.elementAt(index);
	    m_cacheMetafile = (String) source.m_importedFileCachedFile.elementAt(index);
	    m_metafileCheck = source.m_metafileCheck;
        m_resolvedResources = source.m_resolvedResources;
    }

    private boolean isFileOpened() {
        // True after a successful setFile or after the cloning constructor.
        return m_fileOpened;
    }

    public boolean canCreateMetafile(JVueSettings Settings)
        throws VueRemoteException {
        // The checks run in order: the control's permission first, then the clone flag, then a
        // fileInfo round trip; the first failing check returns false.
        if (isMetafileAllowed() == false) {
            return false;
        }
        
        /**
         * Disable caching of file if this instance is defined as a clone by virtue
         * of the fact that we could potentially be writing a file that is open in
         * another JVue instance.
         */
        if (isClone()) {
            return false;
        }
        
        // Asks for 2D document info; a null info or a missing description means no metafile is
        // created.
        PAN_CtlFileInfo info = this.fileInfo(true);

        if ((info != null) && (info.getDescription() != null)) {
            String infoDescription = info.getDescription();
            
            // Descriptions are matched by prefix, so variants with extra trailing text are
            // excluded as well.
            if (infoDescription.startsWith("Unknown Format") ||
                    infoDescription.startsWith("ASCII Text") ||
                    infoDescription.startsWith("PostScript")) {
                return false;
            }
            
            // PDF and Illustrator files pass only when the settings enable PDF metafile caching.
            if ((infoDescription.startsWith("Adobe PDF") || 
                    infoDescription.startsWith("Adobe Illustrator")) &&
                    (Settings.isPDFMetafileCachingEnabled() == false)) {
                return false;
            }
        }
        else {
            return false;
        }

        int type = info.getType();

        // After the description checks, only info types 5 and 2 qualify; for example, a PDF with
        // caching enabled but type 3 still returns false.
        return ((type == 5) || (type == 2));
    }

    public boolean isMetafileAllowed()
        throws VueRemoteException {
        boolean result = false;

        try {
            // Called without the VCET lock, without the busy state and without checking for a zero
            // context ID.
            result = getVcetControl().fileIsMetafileAllowed(m_lVCetContextID);
        }
        catch (RemoteException e) {
            toVueRemoteException(e);
        }

        return result;
    }

    public boolean usesMetafile() {
        boolean result = false;

        // Any Throwable is logged and turned into false instead of propagating, so the logging
        // call in setFile cannot make an open fail.
        try {
            result = getVcetControl().fileUsesMetafile(m_lVCetContextID);
        }
        catch (Throwable th) {
            logger.error("Error calling fileUsesMetafile", th);
        }

        return result;
    }

    public boolean createMetafile()
        throws VueRemoteException {
        // Writes to the cache metafile name stored by setFile or the copy methods; if there is
        // none, it logs at debug level and returns false.
        if (m_cacheMetafile != null) {
            return createMetafile(m_cacheMetafile);
        }
        else {
            logger.debug("Trying to create a metafile with  a null file name ! Aborted !");
        }

        return false;
    }

    public boolean createMetafile(String fileNameTo)
        throws VueRemoteException {
        boolean result = false;

        try {
            // A document that never opened its file, such as one filled by copyDocInfo or
            // setDocInfo, is opened first with its stored names, no global regex and no active
            // notification.
            if (isFileOpened() == false) {
                this.setFile(m_localName, m_cacheMetafile, m_metafileCheck, null, false);

                // Resolved resources are pushed straight to the control rather than through
                // updateResolvedResources, so they are not added to the local table a second time.
                PAN_RESOURCEINFO[] resolvedResources = getResolvedResources();

                if (resolvedResources != null) {
                    this.getVcetControl().updateResolvedResources(m_lVCetContextID, resolvedResources);
                }
            }

            // The metafile write itself runs outside the VCET lock and without the busy state.
            result = getVcetControl().fileCreateMetafile(m_lVCetContextID, fileNameTo);
        }
        catch (RemoteException e) {
            toVueRemoteException(e);
        }

        return result;
    }

    public boolean isPasswordProtected() {
        boolean result = false;

        try {
            // As in usesMetafile, any Throwable is logged and reported as false.
            result = getVcetControl().fileIsPasswordProtected(m_lVCetContextID);
        }
        catch (Throwable th) {
            logger.error("Error calling fileIsPasswordProtected", th);
        }

        return result;
    }
    
    public byte[] fileGetExtentsForEntityRange(String entityName, int fieldName, int dataRequired)
        throws VueRemoteException {
        byte[] result = null;

        synchronized (this.getVcetLock()) {
		  preProcess();

		  try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetExtentsForEntityRange(m_lVCetContextID,
                            entityName, fieldName, dataRequired);
                }
            } catch (RemoteException e) {
			toVueRemoteException(e);
            }
		  finally {
			postProcess();
            }
	    }
	
	    return result;
    }

     public byte[] fileGetEntityDefinitions()
        throws VueRemoteException {
        byte[] result = null;

        synchronized (this.getVcetLock()) {
		  preProcess();

		  try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetEntityDefinitions(m_lVCetContextID);
                }
            } catch (RemoteException e) {
			toVueRemoteException(e);
            }
		  finally {
			postProcess();
            }
	    }
	
	    return result;
    }

     public double fileGetMinAcuteAngle(String entityName)
        throws VueRemoteException {
        // -1.0 is returned when there is no context.
        double result = -1.0;

        synchronized (this.getVcetLock()) {
		  preProcess();

		  try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetMinAcuteAngle(m_lVCetContextID, entityName);
                }
            } catch (RemoteException e) {
			toVueRemoteException(e);
            }
		  finally {
			postProcess();
            }
	    }
	
	    return result;
    }

     public EntityListData[] fileGetEntityLists(EntityListData[] entityLists)
        throws VueRemoteException {
        EntityListData[] result = null;

        synchronized (this.getVcetLock()) {
		  preProcess();

		  try {
				if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetEntityLists(m_lVCetContextID, entityLists);
                }
            } catch (RemoteException e) {
			toVueRemoteException(e);
            }
		  finally {
			postProcess();
            }
	    }
	
	    return result;
    }

    public void fileSetEntityAttributes(String[] entities, Hashtable[] attributeValues)
        throws VueRemoteException {
        synchronized (this.getVcetLock()) {
		  preProcess();

		  try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileSetEntityAttributes(m_lVCetContextID, entities,
                            attributeValues);
                }
            } catch (RemoteException e) {
			toVueRemoteException(e);
            }
		  finally {
			postProcess();
            }
	    }
    }

    public String[] fileExtractTo(String filePath) throws VueRemoteException {
        String[] result = null;

        synchronized (getVcetLock()) {
            preProcess();

            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileExtractTo(m_lVCetContextID, filePath);
                }
            } catch (RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }

        return result;
    }
    
    public byte[] fileSetHighlight(Vec2DShowEntity[] entities)
        throws VueRemoteException {
        byte[] result = null;

        synchronized (getVcetLock()) {
            preProcess();
 
            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileSetHighlightC(m_lVCetContextID, entities);
                }
            } catch (RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }

        return result;
    }

    public Pan2DHitInfo fileGetHits(PAN_Snap snap) throws VueRemoteException {
        Pan2DHitInfo result = null;

        synchronized (getVcetLock()) {
            preProcess();

            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetHits(m_lVCetContextID, snap);
                }
            } catch (RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
        
        return result;
    }

    public void fileReleaseCachedData(int dataType) throws VueRemoteException {
        synchronized (getVcetLock()) {
            preProcess();

            try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileReleaseCachedData(m_lVCetContextID, dataType);
                }
            } catch (RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
    }

    public DRCViolation[] fileGetDRCViolationDetails(DRCViolation[] drcViolations)
        throws VueRemoteException {
        DRCViolation[] result = null;

        synchronized (getVcetLock()) {
            preProcess();

            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetDRCViolationDetails(m_lVCetContextID,
                            drcViolations);
                }
            } catch (RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }

        return result;
    }

    public TaskResults fileGetDesignRuleViolations(DRCRequest drcRequest)
        throws VueRemoteException {
        TaskResults result = null;

        synchronized (getVcetLock()) {
            preProcess();

            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetDesignRuleViolations(m_lVCetContextID,
                            drcRequest);
                }
            } catch (RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }

        return result;
    }

	public int fileGetPageForEntity(String tableName, String whereClause)
		throws VueRemoteException {
		// -1 is returned when there is no context.
		int page = -1;

		synchronized (this.getVcetLock()) {
            preProcess();

            try {
                if (m_lVCetContextID != 0) {
                    page = m_vcetControl.fileGetPageForEntity(m_lVCetContextID, tableName,
                            whereClause);
                }
            } catch (RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
		}

		return page;
	}

	public int fileGetMetafileBandCount(int parts) throws VueRemoteException {
		// -1 is returned when there is no context.
		int count = -1;

		synchronized (this.getVcetLock()) {
            preProcess();

            try {
                if (m_lVCetContextID != 0) {
                    count = m_vcetControl.fileGetMetafileBandCount(m_lVCetContextID, parts);
                }
            } catch (RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
		}

		return count;
	}

	public byte[] fileGetMetafileBand(int partNum, int flags) throws VueRemoteException {
		byte[] band = null;

		synchronized (this.getVcetLock()) {
            preProcess();

            try {
                if (m_lVCetContextID != 0) {
                    band = m_vcetControl.fileGetMetafileBand(m_lVCetContextID, partNum, flags);
                }
            } catch (RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
		}

		return band;
    }

	public BandListData[] fileGetMetafileBandListData(BandListData[] bandIndex)
		throws VueRemoteException {
		BandListData[] info = null;

		synchronized (this.getVcetLock()) {
            preProcess();

            try {
                if (m_lVCetContextID != 0) {
                    info = m_vcetControl.fileGetMetafileBandListData(m_lVCetContextID, bandIndex);
                }
            } catch (RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
		}

		return info;
    }

    public Vec2DMinimumDistance fileGetMinimumDistance(Vec2DMinimumDistance minDistance)
        throws VueRemoteException {
        Vec2DMinimumDistance result = null;

        synchronized (this.getVcetLock()) {
				preProcess();

            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileGetMinimumDistance(m_lVCetContextID, minDistance);
                }
            } catch (RemoteException e) {
                toVueRemoteException(e);
            }
				finally {
					postProcess();
				}
		}
		return result;
	}

    public boolean fileProcessSymbolLibrary(SymbolLibraryRequest request)
        throws VueRemoteException {
        boolean result = false;

        synchronized (this.getVcetLock()) {
            preProcess();

            try {
                if (m_lVCetContextID != 0) {
                    result = m_vcetControl.fileProcessSymbolLibrary(m_lVCetContextID, request);
                }
            } catch (RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }

        return result;
    }

    public void fileSimplifyModel(PAN_CtlReleaseData releaseData)
        throws VueRemoteException {
        synchronized (this.getVcetLock()) {
            preProcess();

            try {
                if (m_lVCetContextID != 0) {
                    m_vcetControl.fileSimplifyModel(m_lVCetContextID, releaseData);
                }
            } catch (RemoteException e) {
                toVueRemoteException(e);
            } finally {
                postProcess();
            }
        }
    }

    public void cancelCurrentTask() throws VueRemoteException {
        try {
            // Runs outside the VCET lock and leaves the busy state alone, so destroy and fileClose
            // can call it while another thread is inside a locked call; does nothing without a
            // context.
            if (m_lVCetContextID != 0) {
                m_vcetControl.cancelCurrentTask(m_lVCetContextID);
            }
        } catch (RemoteException e) {
            toVueRemoteException(e);
        }
    }

    public TaskResults getPartialResults(Object enumHandle)
        throws VueRemoteException {
        TaskResults result = null;

        try {
            // A resource array passed as the handle is remembered before the control is asked, so
            // its server-to-resolved mapping is already in the table for the rewriting below.
            if (enumHandle instanceof PAN_RESOURCEINFO[]) {
                addResolvedResources((PAN_RESOURCEINFO[]) enumHandle);
            }

            // Takes no lock and leaves the busy state alone, so it can run while a forwarded call
            // holds the VCET lock.
            if (m_lVCetContextID != 0) {
                result = m_vcetControl.getPartialResults(m_lVCetContextID, enumHandle);
            }

            if (result == null) {
                return null;
            }

            // Only resource results are rewritten; any other result type is returned exactly as
            // the control produced it.
            if (result.getResults() instanceof PAN_RESOURCEINFO[]) {
                PAN_RESOURCEINFO[] resources = (PAN_RESOURCEINFO[]) result.getResults();
                String originalLocalPath = m_localName;
                String remoteFullPath = m_docid.getOriginalUrl();

                if (remoteFullPath != null) {
                    // First, the directory of the local cache copy is replaced by the directory of
                    // the original URL in every search path.
                    replaceLocalWithRemote(resources, originalLocalPath, remoteFullPath);
                }

                PAN_RESOURCEINFO[] resovedResources = getResolvedResources();

                if (resovedResources != null) {
                    // Next, each remembered resource maps its server directory back to the
                    // directory of its resolved path.
                    for (int i = 0; i < resovedResources.length; i++) {
                        replaceLocalWithRemote(resources,
                            resovedResources[i].getServerResolvedPath(),
                            resovedResources[i].getResolvedPath());
                    }
                }

                if (m_importedFiles != null) {
                    // Finally, each imported file's local directory is mapped to the directory of
                    // its own DocID's original URL, taken from the parallel local-name vector at
                    // the same index.
                    for (int i = 0; i < m_importedFiles.size(); i++) {
                        PAN_CtlImportFile importedFile = (PAN_CtlImportFile) m_importedFiles.elementAt(i);
                        DocID docId = importedFile.getDocID();
                        replaceLocalWithRemote(resources,
                            (String) m_importedFileLocalNames.elementAt(i),
                            docId.getOriginalUrl());
                    }
                } // END IMPORTED FILES NOT NULL
            } // END INSTANCE OF RESOURCEINFO[]
        } catch (RemoteException e) {
            toVueRemoteException(e);
        } // END TRY BLOCK

        return result;
    }

    /**
     * Replaces the directory of the local path with the directory of the remote path
     * in the search paths of the given resources.
     */
    private void replaceLocalWithRemote(PAN_RESOURCEINFO[] resources,
        String localFullPath, String remoteFullPath) {
        // A null in any argument makes this a no-op.
        if ((localFullPath == null) || (remoteFullPath == null) ||
                (resources == null)) {
            return;
        }

        // STRIP TO MATCH ANY PATH
        int lastLocal = localFullPath.lastIndexOf('\\');
        // Each path is cut after its last separator, either backslash or slash, keeping the
        // separator; a path with no separator stops the whole rewrite.
        lastLocal = Math.max(lastLocal, localFullPath.lastIndexOf('/'));

        if (lastLocal < 0) {
            return;
        }

        localFullPath = localFullPath.substring(0, lastLocal + 1);

        // SAME FOR REMOTE
        int lastRemote = remoteFullPath.lastIndexOf('\\');
        // The remote path is reduced to its directory the same way, so only directory prefixes are
        // swapped and file names never are.
        lastRemote = Math.max(lastRemote, remoteFullPath.lastIndexOf('/'));

        if (lastRemote < 0) {
            return;
        }

        remoteFullPath = remoteFullPath.substring(0, lastRemote + 1);

        // NOW SEARCH AND REPLACE
        for (int i = 0; i < resources.length; i++) {
            String searchPaths = resources[i].getSearchPaths();
            // OK, BUT IS THERE AN INDEX?
            int index = searchPaths.indexOf(localFullPath, 0);

            // Example: a local path C:\cache\a.dwg gives prefix C:\cache\, and a remote path
            // /srv/docs/a.dwg gives /srv/docs/; search paths C:\cache\;C:\cache\sym\ become
            // /srv/docs/;/srv/docs/sym\. Each search resumes after the inserted remote prefix, so
            // a remote prefix that contains the local one is never replaced again.
            while (index >= 0) {
                String paths1 = searchPaths.substring(0, index);
                String paths2 = searchPaths.substring(index + localFullPath.length(),
                    searchPaths.length());
                searchPaths = paths1 + remoteFullPath + paths2;
                index = searchPaths.indexOf(localFullPath,
                    index + remoteFullPath.length());
            }

            // The string is written back even when nothing matched.
            resources[i].setSearchPaths(searchPaths);
        }
    }

    /**
     * Remember resolved resources so that we can restore the original remote
     * file path when updating resolved resources.
     */
    private void addResolvedResources(PAN_RESOURCEINFO[] resourceInfos) {
        // Missing resources are skipped, and the rest are keyed by server-resolved path, so a
        // later resource with the same server path replaces the earlier one; entries without a
        // server path are not stored.
        for (int i = 0; i < resourceInfos.length; i++) {
            PAN_RESOURCEINFO resourceInfo = resourceInfos[i];

            if (resourceInfo.isMissing()) {
                continue;
            }

            String resolvedPath = resourceInfo.getServerResolvedPath();

            if (resolvedPath != null) {
                m_resolvedResources.put(resolvedPath, resourceInfo);
            } // END RESOLVED PATH NOT NULL
        }
    }

    PAN_RESOURCEINFO[] getResolvedResources() {
        int size = m_resolvedResources.size();

        // Returns null rather than an empty array when nothing is stored; otherwise the values
        // come in the Hashtable's order.
        if (size == 0) {
            return null;
        }

        return (PAN_RESOURCEINFO[]) m_resolvedResources.values()
                                       .toArray(new PAN_RESOURCEINFO[size]);
    }

    private void updateResolvedPath(PAN_RESOURCEINFO info) {
        // A null info, or one without a server path, is left untouched.
        String resolvedFile = ((info != null) ? info.getServerResolvedPath() : null);

        if (resolvedFile != null) {
            PAN_RESOURCEINFO oldInfo = (PAN_RESOURCEINFO) m_resolvedResources.get(resolvedFile);

            // Example: if server path S was stored with resolved path R, the new info gets R; if S
            // is unknown or its entry has no resolved path, the info gets S itself.
            if ((oldInfo != null) && (oldInfo.getResolvedPath() != null)) {
                info.setResolvedPath(oldInfo.getResolvedPath());
            } else {
                info.setResolvedPath(resolvedFile);
            } // END RI NOT NULL
        } // END RESOLVED FILE NOT NULL
    }

	public Object execLengthyTask(long arg1, long arg2)
		throws VueRemoteException {
		Object result = null;

		synchronized (this.getVcetLock()) {
			preProcess();

		try {
			// Both arguments are passed through unchanged; the result is null without a context.
			if (m_lVCetContextID != 0) {
				result = m_vcetControl.execLengthyTask(m_lVCetContextID, arg1,
							arg2);
			}
		} catch (RemoteException e) {
			toVueRemoteException(e);
		} finally {
			postProcess();
		}
		}

		return result;
	}
    
    public Object[] fileGetBomAttributes(boolean Override)
		throws VueRemoteException {
		Object[] result = null;

		synchronized (this.getVcetLock()) {
			preProcess();

		try {
			if (m_lVCetContextID != 0) {
				result = m_vcetControl.fileGetBomAttributes(m_lVCetContextID, Override);
			}
		} catch (RemoteException e) {
			toVueRemoteException(e);
		} finally {
			postProcess();
		}
		}

		return result;
	}

    public Object[] fileGetBom(String[] attrs, boolean Override)
		throws VueRemoteException {
		Object[] result = null;

		synchronized (this.getVcetLock()) {
			preProcess();

		try {
			if (m_lVCetContextID != 0) {
				result = m_vcetControl.fileGetBom(m_lVCetContextID, attrs, Override);
			}
		} catch (RemoteException e) {
			toVueRemoteException(e);
		} finally {
			postProcess();
		}
		}

		return result;
	}

    public boolean fileIsPrintingUsesDIB() throws VueRemoteException {
        boolean result = false;

        try {
            // Called without the lock, the busy state or a context check, like isMetafileAllowed.
            result = m_vcetControl.fileIsPrintingUsesDIB(m_lVCetContextID);
        } catch (RemoteException e) {
            toVueRemoteException(e);
        }

        return result;
    }
}
