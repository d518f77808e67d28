package com.melsanor.core;

import java.io.Serializable;
import java.net.URL;

/**
 * The DocID class provides detail information for a document
 */
public class DocID implements DMSContext, Serializable
{
	/**
	 * Fixed serialization version; changing it makes previously serialized DocID objects
	 * unreadable.
	 */
	static final long serialVersionUID = -573186533147799395L;

	/**
     * NullDocID value
     */
    public static final long   NullDocID = 0;
    
    // Tag for the XML format of DocID document 
    private static final String DOC_ID_START_TAG       = "<DocID>";
    private static final String DOC_ID_END_TAG         = "</DocID>";   
    private static final String URL_START_TAG          = "<URL>";
    private static final String URL_END_TAG            = "</URL>";
    private static final String DMS_INDEX_START_TAG    = "<DMSIndex>";
    private static final String DMS_INDEX_END_TAG      = "</DMSIndex>";
    private static final String DMS_DOC_ID_START_TAG   = "<DMSDocID>";
    private static final String DMS_DOC_ID_END_TAG     = "</DMSDocID>";
    private static final String DOC_NAME_START_TAG     = "<DocName>";
    private static final String DOC_NAME_END_TAG       = "</DocName>";
   
    // vuelink section constants
    private static final String VUELINK_START_TAG      = "<vuelink";
    private static final String VUELINK_END_TAG        = "</vuelink>";   
    
    // flags 
    private static final int OVERLAY_FLAG      = 0x1;
    private static final int XREF_FLAG         = 0x2;
    private static final int PACKAGE_FILE_FLAG = 0x4; 
    private static final int MARKUP_FILE_FLAG  = 0x8; 
    private static final int OFFLINE_FILE_FLAG  = 0x10;
    
    private long       m_id;
    private int        m_idType;     // type flags
    private String     m_originalUrl;
    
    private DMSInfo    m_dmsInfo;
    private String     m_dmsDocID;
    
    private String     m_docName;    // document name to be used if the document is exported or relocated
        
    private String     m_displayName = null; 
    
    private int        m_contentNumber;    // e.g., pdf page number
    private int        m_contentSize;      // e.g., total amount of pages for a pdf file
    
    // parent of this document ID
    // e.g., if this document was derived from the original docuement - that is a parent in this case
    private DocID      m_parent;
    
    // Flags that can be used to indicate different properties of this document
    private int        m_flags;
    
    /**
     * Creates an empriy DocID object 
     */
    public DocID()
    {
        this(null, (DMSInfo)null, null);
    }
   
    /**
     * Creates a DocID object for a local file
     * 
     * @param originalUrl original location of the document
     */
    public DocID(String originalUrl)
    {
        this(originalUrl, (DMSInfo)null, null);
    }
    /**
     * Creates a full DocID object
     * 
     * @param originalUrl original location of the document
     * @param dmsIndex dms index zone URL
     */
    public DocID(String originalUrl, 
                String dmsIndex)
    {
        this(originalUrl, dmsIndex, null);
    }
    
    /**
     * <p>Creates a full DocID object
     * 
     * <p><b>NOTE: DMS knows only about the dmsDocID <br>
     *    This information will never be sent to DMS and is used only internaly in the Collabrate Server
     *    Server need dmsDocID in order to query the DMS for index information and available revisions
     *        
     * @param originalUrl original location of the document
     * @param dmsIndex dms index zone URL
     * @param dmsDocOd dms document id (this is the file name and can be pretty much everything)
     */
    public DocID(String originalUrl, 
                String dmsIndex, 
                String dmsDocOd)
    {
        this(originalUrl, (dmsIndex!=null)?new DMSInfo(dmsIndex):(DMSInfo)null, dmsDocOd);       
    }
    
    /**
     * Creates a full DocID object
     * 
     * @param originalUrl original location of the document
     * @param docid dms information (dms id, dms index zone, etc.)
     */
    public DocID(String originalUrl, DMSInfo docid)
    {
        this(originalUrl, docid, null);
    }
    
    /**
     * 
     * Creates a full DocID object
     * 
     * @param originalUrl original location of the document
     * @param docid dms information (dms id, dms index zone, etc.)
     * @param dmsDocID dms document ID (this is the internal document if for the dms)
     */
    public DocID(String originalUrl, DMSInfo docid, String dmsDocID)
    {
        // Every new DocID starts as a null ID (0); isNullDocID() stays true until setDocID assigns
        // a real value.
        m_id = NullDocID;
        
        m_idType = 0;
        
        m_originalUrl = originalUrl;
        m_dmsDocID    = dmsDocID;
        m_dmsInfo     = docid;
        m_docName     = null;
        
        m_displayName = null;
        
        // Content index and size both start at 1, so a fresh DocID is single-content and
        // isMultiContent() is false.
        m_contentNumber = 1;
        m_contentSize   = 1;
        
        m_parent  = null;
        
        m_flags = 0;
    }
    
    /**
     * Creates a new DocID object as copy of the other
     * 
     * @param other DocID object to create a copy from
     */
    public DocID(DocID other)
    {
        // The copy is shallow: DMSInfo and parent are shared with the other object, so changing
        // one through setDMSIndex also changes the other.
        m_id = other.getDocID();
        
        m_idType = other.m_idType;
        
        m_originalUrl = other.getOriginalUrl();
        m_dmsDocID    = other.getDMSDocID();     // internal dms document id
        
        m_dmsInfo = other.getDMSInfo();
        m_docName = other.m_docName;
        
        m_displayName = other.m_displayName;

        m_contentNumber = other.getMultiContentIndex();
        m_contentSize   = other.getMultiContentSize();
        
        m_parent  = other.getParent();
        
        m_flags = other.getFlags();
    }
    
    /**
     * Parses a string and creates a corresponding DocID object
     * 
     * @param strID
     *         the DocID in the string format
     *         
     * @return DocID object that is described by strID param
     */
    public static DocID parseDocID(String strID)
    {
        DocID docID = null;
        
        // Only the first occurrence of each tag is searched; a string without a well-ordered
        // <DocID>...</DocID> pair is taken as a plain URL.
        int beginIndex = strID.indexOf(DOC_ID_START_TAG);
        int endIndex = strID.indexOf(DOC_ID_END_TAG);
        
        if ( beginIndex < 0 || endIndex < 0 || beginIndex >= endIndex )
        {
            // Any non-XML input, including an empty string, becomes a local DocID whose original
            // URL is the whole string.
            docID = new DocID(strID);
        }
        else  // this is a DocID in the XML format
        {
            String url = null;
            String dmsIndex = null;
            String dmsDocId = null;
            String docName = null;
            DMSInfo dmsInfo = null;
            
            // The URL element is mandatory in the XML form; its absence is the only case that
            // throws.
            beginIndex = strID.indexOf(URL_START_TAG);
            endIndex   = strID.indexOf(URL_END_TAG);

            if ( beginIndex < 0 || endIndex < 0 || beginIndex >= endIndex )
            {
                throw new IllegalArgumentException("Wrong DocID format: " + strID);
            }
            
            url = strID.substring(beginIndex + URL_START_TAG.length(), endIndex);
            
            beginIndex = strID.indexOf(DMS_INDEX_START_TAG);
            endIndex   = strID.indexOf(DMS_INDEX_END_TAG);
        
            // These optional tags are tested with > 0, not >= 0, which holds because <DocID> must
            // come before them.
            if ( beginIndex > 0 && endIndex > 0 && beginIndex < endIndex )
            {
                dmsIndex = strID.substring(beginIndex + DMS_INDEX_START_TAG.length(), endIndex);
            }
        
            beginIndex = strID.indexOf(DMS_DOC_ID_START_TAG);
            endIndex   = strID.indexOf(DMS_DOC_ID_END_TAG);
        
            if ( beginIndex > 0 && endIndex > 0 && beginIndex < endIndex )
            {
                dmsDocId = strID.substring(beginIndex + DMS_DOC_ID_START_TAG.length(), endIndex);
            }
        
            beginIndex = strID.indexOf(DOC_NAME_START_TAG);
            endIndex   = strID.indexOf(DOC_NAME_END_TAG);
        
            if ( beginIndex > 0 && endIndex > 0 && beginIndex < endIndex )
            {
                docName = strID.substring(beginIndex + DOC_NAME_START_TAG.length(), endIndex);
            }
            
            beginIndex = strID.indexOf(VUELINK_START_TAG);
            endIndex   = strID.indexOf(VUELINK_END_TAG);
            
            if ( beginIndex > 0 && endIndex > 0 && beginIndex < endIndex )
            {
                // The substring keeps the full vuelink element, from "<vuelink" through
                // "</vuelink>", for DMSInfo to parse.
                dmsInfo = DMSInfo.parseDMSInfo(strID.substring(beginIndex,VUELINK_END_TAG.length()+endIndex));
            }

            // A parsed vuelink section takes precedence; DMSIndex is used only when no DMSInfo
            // came from it.
            if (dmsInfo == null && dmsIndex != null)
            {
                dmsInfo = new DMSInfo(dmsIndex);
            }
            
            docID = new DocID(url, dmsInfo, dmsDocId);
            
            // Only the name read from <DocName> is restored; display name, ID, flags, content
            // numbers and parent are not part of the string form.
            if ( docName != null )
            {
                docID.setDocName(docName);
            }
        }
        
        return docID;
    }
    
    /**
     * Converts DocID object to the string representation  -> <docid> URL </docid> ....
     * 
     * @param docID DocID object to be converted
     * 
     * @return string representation of the DocID object
     */
    public static String toDocIDString(DocID docID)
    {
        if ( docID == null )
        {
            return null;
        }
        
        // Values are written without escaping, so a URL or name containing a tag text would not
        // round-trip through parseDocID.
        StringBuffer docIDStr = new StringBuffer();
        
        docIDStr.append(DOC_ID_START_TAG);
        
        String url = docID.getOriginalUrl();
        docIDStr.append(URL_START_TAG + url + URL_END_TAG);
        
        String dmsDocId = docID.getDMSDocID();
        
        // Package files never write DMS ID or DMS info, so parsing their string gives a DocID with
        // no DMS data.
        if( dmsDocId != null && !dmsDocId.equals("") && !docID.isPackageFile()  )
        {
            docIDStr.append(DMS_DOC_ID_START_TAG + dmsDocId + DMS_DOC_ID_END_TAG);
        }
        
        // getDocName falls back to the display name or URL, so the written DocName may be one of
        // those rather than m_docName.
        String docName = docID.getDocName();
        
        if ( docName != null && !docName.equals("") )
        {
            docIDStr.append(DOC_NAME_START_TAG + docName + DOC_NAME_END_TAG);
        }

        DMSInfo dmsInfo = docID.getDMSInfo();
        
        if ( dmsInfo != null && !docID.isPackageFile() )
        {    
            docIDStr.append(DMSInfo.toDmsInfoString(dmsInfo));
        }
        
        docIDStr.append(DOC_ID_END_TAG);
        
        return docIDStr.toString();
    }
 
    /**
     * Gets the ID of the object
     * 
     * @return DocID
     */
    public long getDocID()
    {
        return m_id;
    }
    
    /**
     * @see com.melsanor.core.DocID#getDocID()
     */
    public long getID()
    {
        return getDocID();
    }
    
    /**
     * Sets the ID for this document.
     * 
     * @param id
     *         The ID for this document.
     */
    public void setDocID(long id)
    {
        m_id = id; 
    }
    
    /**
     * Checks if the object is null
     * 
     * @return <code>true</code> if DocID object is empty
     */
    public final boolean isNullDocID()
    {
        return getDocID() == NullDocID;
    }
    
    /**
     * Checks if two objects correspond to the same document
     * 
     * @param other 
     * DocID to be compared with this one
     * 
     * @return <code>true</code> if passed in DocID corresponds to the same 
     *         document as this one.
     */
    public boolean equals(DocID other)
    {
        // Identity is the numeric ID only; two null DocIDs (ID 0) are equal whatever their URLs.
        return other != null && getDocID() == other.getDocID();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object other)
    {
        return (other instanceof DocID && equals((DocID)other));
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Hashes the same long that equals compares, keeping hashCode consistent with equals.
        return new Long(getDocID()).hashCode();
    }
    
    /**
     * Sets an original location of the document. This is the actual path to the document in
     * a repository, if exists and a path to the file system otherwise. This value can be used
     * to uniquelly identify the document and quickly locate it in the repository.
     * 
     * @param originalUrl
     *         the original path to the document
     */
    public void setOriginalUrl(String originalUrl)
    {
        m_originalUrl = originalUrl;
    }
    
    /**
     * Gets an original location of the document. This is the actual path to the document in
     * a repository, if exists and a path to the file system otherwise. This value can be used
     * to uniquelly identify the document and quickly locate it in the repository.
     * 
     * @return original location of the document
     */
    public String getOriginalUrl()
    {
        return m_originalUrl;
    }
    
    /* (non-Javadoc)
     * @see com.melsanor.core.DMSContext#getDMSIndex()
     */
    public String getDMSIndex()
    {
        return (getDMSInfo()!=null)?getDMSInfo().getUrl():null;
    }
    
    /* (non-Javadoc)
     * @see com.melsanor.core.DMSContext#setDMSIndex(java.lang.String)
     */
    public void setDMSIndex(String dmsIndex)
    {
        // Updates a shared DMSInfo in place when one exists, which also affects any copy made with
        // the copy constructor.
        if (getDMSInfo()!=null)
        {
            getDMSInfo().setUrl(dmsIndex);
        }
        else
        {
            setDMSInfo(new DMSInfo(dmsIndex));
        }
    }
    
    /* (non-Javadoc)
     * @see com.melsanor.core.DMSContext#getDMSInfo()
     */
    public DMSInfo getDMSInfo()
    {
        return m_dmsInfo;
    }  
    
    /* (non-Javadoc)
     * @see com.melsanor.core.DMSContext#setDMSInfo(com.melsanor.core.DMSInfo)
     */
    public void setDMSInfo(DMSInfo dmsInfo)
    {
        m_dmsInfo = dmsInfo;
    }
    
    /**
     * Gets the stored dmsDocId used by dms's for identification of files
     * @return
     *          this is the file name string we sent to the dms identify the file
     */
    public String getDMSDocID()
    {
        return m_dmsDocID;
    }
    
    /**
     * <p>Sets the DMS document ID which is internal DMS representation.
     * 
     * @param docid DMS specific document id
     * 
     */
    public void setDMSDocID( String docid )
    {
        m_dmsDocID = docid;
    }    
    
    /**
     * Returns filename that is used to contact the DMS to locate it.
     * 
     * @return
     *          returns dmsDocId for a DMS file and the original url for other files.
     */
    public String getRemoteName() 
    {
        // Package files are always located by original URL even when a DMS ID is set.
        return ((getDMSDocID()!=null)&&!isPackageFile())?getDMSDocID():getOriginalUrl();
    }
    
    /**
     * Sets a document name that can be used to reference a document and be 
     * displayed in the document browser.
     * 
     * @param docName
     *         document name
     */
    public void setDocName(String docName)
    {
        m_docName = docName;
    }
    
    /**
     * Gets a document name. If a display name is set, it is returned; else if a
     * document name is set, it is returned. Otherwise, an original location of
     * the document is returned.  
     * 
     * @return a name of the document
     */
    public String getDocName()
    {
        // Lookup order is display name, then document name, then original URL; null only when all
        // three are null.
        String name = m_displayName;
        
        if (name==null)
        {
            name =  m_docName;
            
            if (name==null)
            {
                name = getOriginalUrl();
            }
        }
        
        return name;
    }
    
    /**
     * Returns a "short" (just the filename) version of the document ID
     * 
     * @return a file name part of the document ID
     */
    public String getShortDocName()
    {
        String docName = getDocName();
        
        if ( docName != null )
        {
            // Both separators are checked so Windows and URL style paths work; for "a/b\\c.pdf"
            // the result is "c.pdf".
            int lastSep = Math.max(docName.lastIndexOf('\\'), docName.lastIndexOf('/'));
         
            if( lastSep >= 0 )
            {
                docName = docName.substring(lastSep + 1);
            }
        }
        
        return docName;
    }
    
    /**
     * Sets DocID's display name. This name will be used in the document browser.
     * 
     * @param displayName
     *                    the display name for this document
     */
    public void setDisplayName(String displayName)
    {
        m_displayName = displayName;
    }
    
    /**
     * Checks if this documentID point to a file in the DMS server
     * 
     * @return <code>true</code> if it this is a DMS file
     */
    public boolean isDMS()
    {
        // A DMSInfo with a null URL does not count as DMS.
        return getDMSInfo()!=null && getDMSInfo().getUrl()!=null;
    }
    
    /**
     * Checks if it is a Multi-Content file, e.g., PDF file
     * 
     * @return <code>true</code> if a file has more than one content
     */
    public boolean isMultiContent()
    {
        return getMultiContentSize() > 1;
    }
    
    /**
     * Gets DocID's multi content index, e.g., a PDF page (page number)
     * 
     * @return the multi-content index, i.e., page number
     */
    public final int getMultiContentIndex()
    {
        return m_contentNumber;
    }
    
    /**
     * Gets a size of the multi content, e.g., a number of PDF pages
     * 
     * @return multi-content size
     */
    public final int getMultiContentSize() 
    {
        return m_contentSize;
    }
    
    /**
     * Sets a multi-content size, e.g., a number of pages in a PDF file
     * 
     * @param size
     *          the size of the multi-content
     */
    public final void setMultiContentSize(int size)
    {
        // Size must be at least 1; 1 itself is accepted despite the message.
        if( size < 1 )
        {
            throw new IllegalArgumentException("MultiContent Size has to be greater than 1.");
        }
        m_contentSize = size;
        
        // Shrinking the size clamps the current index, e.g. index 5 with new size 3 becomes 3.
        if( m_contentNumber > m_contentSize )
        {
            m_contentNumber = m_contentSize;
        }
    }

    /**
     *  Sets DocID's multi content index, e.g., a PDF page (page number).
     */
    public final void setMultiContentIndex(int index)
    {
        // Zero or negative indexes become 1, so only indexes above the size throw.
        if ( index <= 0 ) index = 1;
        
        if (index < 0 || index > m_contentSize)
        { 
            throw new IllegalArgumentException("MultiContent page has to be  between zero and size.");
        }
            
        m_contentNumber = index;
    }
    
    /**
     * Checks if DocID is an overlay file, i.e, file over a regular file
     * 
     * @return <code>true</code> if it is overlay
     */
    public boolean isOverlay()
    {
        return (m_idType & OVERLAY_FLAG) != 0;
    }
    
    /**
     * Sets DocID as an overlay file
     * 
     * @param isOverlay 
     *                 true to set if as an overlay
     */
    public void setOverlay(boolean isOverlay)
    {
        if( isOverlay )
        {
            m_idType |= OVERLAY_FLAG;
        }
        else
        {
            m_idType &= ~OVERLAY_FLAG;
        }
    }
    
    /**
     * Checks if DocID is a cross referenced file. Cross reference 
     * file is a file that is can be used for information exchange with DMS.
     * 
     * @return <code>true</code> if DocID is a cross referenced file.
     */
    public boolean isXRef()
    {
        return (m_idType & XREF_FLAG) != 0;
    }
    
    /**
     * Sets DocID as a cross reference file. Cross reference file is the one that 
     * is used to exchange information with DMS
     * 
     * @param isXRef
     */
    public void setXRef(boolean isXRef)
    {
        if( isXRef )
        {
            m_idType |= XREF_FLAG;
        }
        else
        {
            m_idType &= ~XREF_FLAG;
        }
    }
    
    
    /**
     * Returns true if the file is metafile extracted from the package file
     */
    public boolean isPackageFile()
    {
        return (m_idType & PACKAGE_FILE_FLAG) != 0;
    }
    
    /**
     * Toggles the state of the package file flag
     */
    public void setPackageFile(boolean isPackageFile)
    {
        if( isPackageFile )
        {
            m_idType |= PACKAGE_FILE_FLAG;
        }
        else
        {
            m_idType &= ~PACKAGE_FILE_FLAG;
        }
    }
    
    /**
     * Returns true if the file is offline file (e.g., and MS Office file downloaded 
     *  using web dav in order to be edited on the client side)
     */
    public boolean isOfflineFile()
    {
        return (m_idType & OFFLINE_FILE_FLAG) != 0;
    }
    
    /**
     * Toggles the state of the offline file flag
     */
    public void setOfflineFile(boolean isOfflineFile)
    {
        if( isOfflineFile )
        {
            m_idType |= OFFLINE_FILE_FLAG;
        }
        else
        {
            m_idType &= ~OFFLINE_FILE_FLAG;
        }
    }    
    
    
    /**
     * Returns true if this file is a markup file used with one the overlays
     */
    public boolean isMarkupFile()
    {
        return (m_idType & MARKUP_FILE_FLAG) != 0;
    }
    
    /**
     * Toggles the state of the markup file flag
     */
    public void setMarkupFile(boolean isMarkupFile)
    {
        if( isMarkupFile )
        {
            m_idType |= MARKUP_FILE_FLAG;
        }
        else
        {
            m_idType &= ~MARKUP_FILE_FLAG;
        }
    }
    

    /**
     * Sets the parent for this document ID.
     * 
     * @param parent
     *         the parent of this document ID.
     */
    public final void setParent(DocID parent)
    {
        m_parent = parent;
    }
    
    /**
     * Gets the parent for this document ID. If this ID is a document ID of the
     * overlay file, parent ID is a document id that was markup with this overlay.  
     * 
     * @return the parent of this document ID.
     */
    public final DocID getParent()
    {
        return m_parent;
    }
    
    /**
     * Gets the original document ID, i.e., the ID of the first
     * document in the document hierarchy, e.g., for a chain of documents
     * like foo.doc --> foo.tiff this method will return DocID corresponds
     * to foo.doc. An overlay is its own original document.
     * 
     * @return 
     *     original document ID
     */
    public final DocID getOriginalDocID() 
    {
        DocID originalId = this;
        

        // The walk stops at the first overlay, so an overlay ID is returned itself rather than any
        // of its parents.
        while( !originalId.isOverlay() && originalId.getParent() != null )
        {
            originalId = originalId.getParent();
        }
        
        return originalId;
    }
    
    /**
     * Sets a flags value for this document ID. The flag value
     * can be used to convey any properties of the document for
     * this particular context.
     * 
     * @param flags
     *         the flags value for this document ID.
     */
    public final void setFlags(int flags)
    {
        m_flags = flags;
    }
    
    /**
     * Gets document ID flags.
     * 
     * @return the document ID flags
     */
    public final int getFlags()
    {
        return m_flags;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("DocID: ");
        buffer.append(getDocID());
        buffer.append(", URL: ");
        // User info in the URL is masked so credentials do not reach logs.
        buffer.append(maskUserInfo(m_originalUrl));
        buffer.append(", DMS Info: ");
        buffer.append(m_dmsInfo);
        buffer.append(", DMS ID: ");
        buffer.append(m_dmsDocID);
        buffer.append(", Name: ");
        buffer.append(m_docName);
        buffer.append("  Display Name: ");
        buffer.append(m_displayName);
        
        if (isMultiContent())
        {
            buffer.append(", Content ");
            buffer.append(getMultiContentIndex());
            buffer.append(" of ");
            buffer.append(getMultiContentSize());
        }
        
        buffer.append(", Type: ");
        buffer.append(m_idType);
        buffer.append(", Parent: [");
        buffer.append(m_parent);
        buffer.append("]");
        
        return buffer.toString();
    }
    
    // Replaces the user info part of a URL with '*' characters
    static String maskUserInfo(String urlStr)
    {
        if (urlStr == null)
        {
            return null;
        }
        StringBuffer url = new StringBuffer(urlStr);
        try
        {
            URL fullURL = new URL(urlStr.toString());
            String protocol = fullURL.getProtocol();
            String authority = fullURL.getAuthority();
            // Null authority throws inside the try and the string is returned unmasked.
            int atp = authority.indexOf("@");
            if (atp > 0)
            {
                int start = protocol.length() + "://".length();
                int end = start + atp;
                for (int i = start; i < end; i++)
                {
                    url.setCharAt(i, '*');
                }
            }
        }
        catch (Exception ex) {}
        return url.toString();
    }
    
}
