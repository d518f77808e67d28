package com.melsanor.core;

/**
 * This is the universal document identifier for the system.
 * @see java.io.Serializable
 * @see com.melsanor.core.DMSContext
 */
public class DocID implements java.io.Serializable, DMSContext
{
    // This must be changed ONLY if the contents or structure of the DocID changes,
    // so that older serialized objects would not be converted properly.
    static final long serialVersionUID = -573186533147799395L;

    /** Null DocID */
    public final static long NullDocID = 0;

    private final static String tagDocIDStart = "<DocID>";
    private final static String tagDocIDEnd = "</DocID>";
    private final static String tagOriginalUrlStart = "<URL>";
    private final static String tagOriginalUrlEnd = "</URL>";
    private final static String tagDMSIndexStart = "<DMSIndex>";
    private final static String tagDMSIndexEnd = "</DMSIndex>";
    private final static String tagDMSDocIDStart = "<DMSDocID>";
    private final static String tagDMSDocIDEnd = "</DMSDocID>";    
    private final static String tagDocNameStart = "<DocName>";
    private final static String tagDocNameEnd = "</DocName>";        
    
    private final static int OVERLAY = 0x01;
    private final static int XREF = 0x02;
    private final static int PACKAGE_FILE = 0x04;

    /** Id of the document */
    private long m_id;
    /** Type of the doc (flag field) */
    private int m_idType;
    /** Original url of the doc */
    private String m_originalUrl;
    /** DMS index (if any) */
    private String m_dmsIndex;
    /** DMS document identifier (if available) */
    private String m_dmsDocID;
    /** Name of the document (if not specified we will use original url); */
    private String m_docName;
    /** Number of the page/layer/modelspace/... (if document contains multiple contents, >= 1) */
    private int m_contentNumber;
    /** Number of contents in the document */
    private int m_contentSize;
    /** If this is mark-up's overlay or cross-reference, this is the document it has originated from. */
    private DocID m_parent;
    
    /** Additional flags */
    private int m_flags;

    /** Basic constructor */
    public DocID()
    {
        this(null, null, null);
    }

    public DocID(String originalUrl)
    {
        this(originalUrl, null, null);
    }

    public DocID(String originalUrl, String dmsIndex)
    {
        this(originalUrl, dmsIndex, null);
    }

    /** Full version of constructor */
    public DocID(String originalUrl, String dmsIndex, String dmsDocID)
    {
        m_id = NullDocID;
        m_idType = 0;
        m_originalUrl = originalUrl;
        m_dmsIndex  = dmsIndex;
        m_dmsDocID = dmsDocID;
        m_docName = null; // null document name will force to use originalUrl
        m_contentNumber = 1;
        m_contentSize = 1;
        m_parent = null;
        m_flags = 0;
    }

    /** Copy constructor */
    public DocID(DocID other)
    {
        m_id = other.getDocID();
        m_idType = other.m_idType;
        m_originalUrl = other.getOriginalUrl();
        m_dmsIndex = other.getDMSIndex();
        m_dmsDocID = other.getDMSDocID();
        m_docName = other.getDocName();
        m_contentNumber = other.getMultiContentIndex();
        m_contentSize = other.getMultiContentSize();
        m_parent = other.getParent();
        m_flags = other.getFlags();
    }

    /**
     * Parse the String to produce an instance of DocID.
     *  This method assumes that the String follows the contract
     *  of the method toDocIDString().
     * 
     * @return instance of DocID
     * @see com.melsanor.core.DocID#toDocIDString(DocID)
     */
    public static DocID parseDocID(String s)
    {
        int start = 0;
        int end = -1;
        String URL = null;
        String DMSIndex = null;
        String DMSDocID = null;
        String DocName = null;

        // Check the common format
        start = s.indexOf(tagDocIDStart);
        end = s.indexOf(tagDocIDEnd);
        if ( (start < 0 || end < 0) || (start >= end) )
        {
            // This is not a composite DocID
            // Try the old one (?) and return
	        return new DocID(s);
        }

        // Extract the URL string
        start = s.indexOf(tagOriginalUrlStart);
        end = s.indexOf(tagOriginalUrlEnd);
        if ( (start < 0 || end < 0) || (start >= end) )
        {
	        // A wrapped string must carry a URL. It is the only tag whose absence is rejected.
	        throw new IllegalArgumentException("Wrong DocID format: " + s);
        }
        URL = s.substring(start + tagOriginalUrlStart.length(), end);
        
        start = s.indexOf(tagDMSIndexStart);
        end = s.indexOf(tagDMSIndexEnd);
        // Tests "> 0" rather than ">= 0". This works because the <DocID> prefix always comes
        // first, so an inner tag is never at index 0.
        if ( (start > 0 && end > 0) && (start < end) )
        {            
            DMSIndex = s.substring(start + tagDMSIndexStart.length(), end);
        }
            
        start = s.indexOf(tagDMSDocIDStart);
        end = s.indexOf(tagDMSDocIDEnd);
        if ((start > 0 && end > 0) && (start < end))
        {
            DMSDocID = s.substring(start + tagDMSDocIDStart.length(), end);
        }            
        
        start = s.indexOf(tagDocNameStart);
        end = s.indexOf(tagDocNameEnd);
        if ( (start > 0 && end > 0) && (start < end) )
        {
            DocName = s.substring(start + tagDocNameStart.length(), end);
        }
        // Create the DocID
        DocID id = new DocID(URL, DMSIndex, DMSDocID);
        if(DocName != null)
        {
        	// Skipped when no name tag was found, so getDocName falls back to the URL.
        	id.setDocName(DocName);
        }
        // All is set, return
        return id;
    }
   
    /**
     *  Method converts the DocID to some String representation.
     *  It's easy to see that it can be done in hundred and one ways,
     *  but we shall follow the suit...
     *
     *  The structure is as follows:
     *  <b>&lt;DocID&gt;&lt;URL&gt;...&lt;/URL&gt;&lt;DMSIndex&gt;...&lt;/DMSIndex&gt;&lt;/DocID&gt;</b>
     *
     * Examples:
     * &lt;DocID&gt;&lt;URL&gt;C:\test\AMR.gtx&lt;/URL&gt;&lt;/DocID&gt;
     * &lt;DocID&gt;&lt;URL&gt;\\test\AMR.gtx&lt;/URL&gt;&lt;/DocID&gt;
     * &lt;DocID&gt;&lt;URL&gt;AMR.gtx&lt;/URL&gt;&lt;DMSIndex&gt;DEMO_DATA&lt;/DMSIndex&gt;&lt;/DocID&gt;
     * &lt;DocID&gt;&lt;URL&gt;AMR.gtx&lt;/URL&gt;&lt;DMSIndex&gt;DEMO_DATA&lt;/DMSIndex&gt;
     *              &lt;DMSDocID&gt;30&lt;/DMSDocID&gt;&lt;/DocID&gt;
     * 
     * @see com.melsanor.core.DocID#parseDocID(java.lang.String)
     */
    public static String toDocIDString(DocID id)
    {
        if (id == null)
        {
            return null;
        }
        
        String s = tagDocIDStart;
        String URL = id.getOriginalUrl();
        // A null URL is written as the text "null", and parseDocID later reads it back as the
        // string "null".
        s += tagOriginalUrlStart + URL + tagOriginalUrlEnd;        
        String DMSIndex = id.getDMSIndex();
        if ((DMSIndex != null) && (!DMSIndex.equals("")))
        {
            s += tagDMSIndexStart + DMSIndex + tagDMSIndexEnd;            
        }
        String DMSDocID = id.getDMSDocID();
        if ((DMSDocID != null) && (!DMSDocID.equals("")))
        {
            s += tagDMSDocIDStart + DMSDocID + tagDMSDocIDEnd;            
        }
        String DocName = id.getDocName();
        // getDocName falls back to the URL, so a document with no own name still writes a DocName
        // tag equal to its URL.
        if ((DocName != null) && (!DocName.equals("")))
        {
            s += tagDocNameStart + DocName + tagDocNameEnd;            
        }        
        s += tagDocIDEnd;

        return s;
    }

    /** Sets/gets document id, which is system specific */
    public long getDocID() { return m_id; }
    public long getID() { return getDocID(); }
    public void setDocID(long value) { m_id = value; }
    public final boolean isNullDocID() { return getDocID() == NullDocID; }
    
    /**
     * Identity rests on the numeric id only. Two DocIDs with different URLs but both at NullDocID
     * (0) compare equal.
     */
    public boolean equals(DocID other)
    {
        return (other != null) && (getDocID() == other.getDocID());
    }
    public boolean equals(Object other)
    {
        if(other instanceof DocID)
        {
            return equals((DocID)other);
        }
        else
        {
            return false;
        }
    }
    /**
     * Hashes the same field equals compares, so equal DocIDs always hash alike.
     */
    public int hashCode()
    {
        return (new Long(getDocID())).hashCode();
    }

    /** Sets/gets original url */
    public void setOriginalUrl(String value) { m_originalUrl = value; }
    public String getOriginalUrl() { return m_originalUrl; }

    /** Sets/gets DMS index */
    public String getDMSIndex() { return m_dmsIndex; }
    public void setDMSIndex(String value) { m_dmsIndex = value; }

    /** Sets/gets DMS document id */
    public String getDMSDocID() { return m_dmsDocID; }
    public void setDMSDocID(String value) { m_dmsDocID = value; }

    /** Returns the DMS document id for DMS documents, otherwise the original url */
    public String getRemoteName()
    {
        // "DMS" means a non-empty DMS document id. The DMS index alone does not make a document
        // DMS.
        if (this.isDMS())
            return getDMSDocID(); 
        else
            return getOriginalUrl();
    }

    /** Sets/gets document name. If document name is null, returns getOriginalUrl() */
    public void setDocName(String name) {  m_docName = name; }
    public String getDocName()
    { 
        String s;

        s = m_docName;
        if(s == null)
        {
            s = getOriginalUrl();
        }
        return s;
    }

    /** Indicates whether document is DMS document or not */
    public boolean isDMS()
    {
        String s = getDMSDocID();
        return (s != null) && (s.length() > 0);
    }

    /** Indicates whether document is multicontent */
    public boolean isMultiContent()
    {
        return (getMultiContentSize() > 1);
    }

    /** Gets index and size of multicontent object, sets size (default = 1) */
    public final int getMultiContentIndex() { return m_contentNumber; }
    public final int getMultiContentSize() { return m_contentSize; }
    /**
     * Size must be at least 1; an index above the new size is clamped down to it. For example,
     * index 5 with a new size of 3 becomes 3.
     */
    public final void setMultiContentSize(int value)
    {
        if (value < 1)
        {
            throw new IllegalArgumentException("MultiContent Size has to be greater than 1.");
        }
        m_contentSize = value;
        if (m_contentNumber > m_contentSize)
        {
            m_contentNumber = m_contentSize;
        }
    }

    /** Sets index of multicontent object (default = 1) */
    public final void setMultiContentIndex(int value)
    {
        // Zero and negatives are turned into 1 before the range test, so only values above the
        // current size throw.
        if (value <= 0)
        {
            value = 1;
        }
        if ( (value < 0) || (value > m_contentSize) )
        {
            throw new IllegalArgumentException("MultiContent page has to be  between zero and size.");
        }
        m_contentNumber = value;
    }

    /** Indicates that this document is overlay */
    public boolean isOverlay()
    {
        return ( (m_idType & OVERLAY) != 0);
    }
    public void setOverlay(boolean value)
    {
        if (value)
        {
            m_idType |= OVERLAY;
        }
        else
        {
            m_idType &= (~OVERLAY);
        }
    }

    public boolean isXRef()
    {
        return ( (m_idType & XREF) != 0);
    }
    public void setXRef(boolean value)
    {
        if (value)
        {
            m_idType |= XREF;
        }
        else
        {
            m_idType &= (~XREF);
        }
    }

    public boolean isPackageFile()
    {
        return ( (m_idType & PACKAGE_FILE) != 0);
    }
    public void setPackageFile(boolean value)
    {
        if (value)
        {
            m_idType |= PACKAGE_FILE;
        }
        else
        {
            m_idType &= (~PACKAGE_FILE);
        }
    }

    public final void setParent(DocID id) { m_parent = id; }
    public final DocID getParent() { return m_parent; }

    /**
     * Walks up the parent chain and stops at the first overlay or at the root. An overlay returns
     * itself. A chain that loops back on itself never ends.
     */
    public final DocID getOriginalDocID() {
        DocID id = this;
        while ((!(id.isOverlay())) && ((id.getParent()) != null))
        {
            id = id.getParent();
        }
        return id;
    }

    public final void setFlags(int value) { m_flags = value; }
    public final int getFlags() { return m_flags; }
    
    public String toString()
    {
       StringBuffer sbuf = new StringBuffer();
       sbuf.append("DocID: ");
       sbuf.append(getDocID());
       sbuf.append(", URL: ");
       sbuf.append(m_originalUrl);
       sbuf.append(", DMS Index: ");
       sbuf.append(m_dmsIndex);
       sbuf.append(", DMS ID: "); 
       sbuf.append(m_dmsDocID);
       sbuf.append(", Name: ");
       sbuf.append(m_docName);
       sbuf.append(", Type: ");
       sbuf.append(m_idType);
       sbuf.append(", Parent: [");
       sbuf.append(m_parent);
       sbuf.append("]");
       return sbuf.toString();
    }
}
