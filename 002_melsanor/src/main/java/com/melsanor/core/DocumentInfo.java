package com.melsanor.core;

import java.io.Serializable;

/**
 * Contains basic information about file handled by the server
 * 
 *  
 * @see com.melsanor.core.PAN_CtlFileInfo
 */
public class DocumentInfo implements PAN_InfoConstants, Serializable
{
	/**
	 * Fixed serialization version; changing it breaks reading of previously serialized objects.
	 */
	static final long serialVersionUID = -9184338940145920074L;

	private String  m_fileName;
	private String  m_docName;
	private String  m_description;
	private int     m_type;
	private long    m_date;
	private int     m_fileSize;
	private int     m_pagesNumber;
	private int     m_hints;
	private PAN_CtlRange  m_coordinates;
	private PAN_CtlDimensions m_dimensions;
	private DocumentInsertionInfo m_ins;
	private boolean         m_fromMetafile;
	
	private boolean         m_hasRendition = false;

	/**
	 * Creates new DocumentInfo object
	 */
    public DocumentInfo()
    {
        super();
    }
    
	/**
	 * Creates DocumentInfo as a copy of the other object
	 * 
	 * @param other
	 */
    public DocumentInfo(DocumentInfo other)
    {
        super();
        
        this.m_fileName = other.getFileName();
        this.m_docName = other.getDocName();
        this.m_description = other.getDescription();
        this.m_type = other.getType();
        this.m_date = other.getDate();
        this.m_fileSize = other.getFileSize();
        this.m_pagesNumber = other.getPagesNumber();
        this.m_hints = other.getHints();
        // Coordinates and dimensions are shared, but the getters copy into new objects, so callers
        // never get the stored instances.
        this.m_coordinates = other.getCoordinates();
        this.m_dimensions =  other.getDimensions();
        // The insertion info is deep-copied, so changing the default page on the copy does not
        // affect the source.
        this.m_ins = new DocumentInsertionInfo(other.getInsertion());
        this.m_fromMetafile = other.isFromMetafile();
        this.m_hasRendition = other.containsRendition();
    }
    
	/**
	 * Creates DocumentInfo derived through the native library (PAN_CtlFileInfo)
	 * 
	 * @param other
	 */
    public DocumentInfo(PAN_CtlFileInfo other)
    {
        super();
        
        this.m_fileName = other.getFileName();
        this.m_docName = other.getDocName();
        this.m_description = other.getDescription();
        this.m_type = other.getType();
        this.m_date = other.getDate();
        this.m_fileSize = other.getFileSize();
        this.m_pagesNumber = other.getPagesNumber();
        this.m_hints = other.getHints();
        this.m_coordinates = other.getCoordinates();
        this.m_dimensions =  other.getDimensions();
        this.m_ins = new DocumentInsertionInfo(other.getInsertion());
        this.m_fromMetafile = other.isFromMetafile();
        this.m_hasRendition = other.containsRendition();
    }
 
	/**
	 * Gets full path or URL of a document 
	 * 
	 * @return full file path or URL
	 */
    public String getFileName()
	{
		return m_fileName;
	}

	/**
	 * Returns a document name that can be used for exporting a file
	 * 
	 * @return document name
	 */
 	public String getDocName()
	{
		return m_docName;
	}

 	/**
 	 * Description of the document
 	 * 
 	 * @return description of the document
 	 */
	public String getDescription()
	{
		return m_description;
	}

	/**
	 * Gets a type of the document. The type is predefined file type 
	 * that is based on file header recognized by the content plugins
	 * 
	 * @return document type
	 */
	public int getType()
	{
		return m_type;
	}

	/**
	 * Gets a type of the document as a string
	 * 
	 * @return document type
	 */
	public String getTypeString()
	{	
        String typeStr;
        
	    switch( m_type )
	    {
            case 0:
                typeStr = "Unknown";
                break;
            case 1:
                typeStr = "Raster";
                break;
            case 2:
                typeStr = "Vector";
                break;
            case 3:
                typeStr = "DataBase";
                break;
            case 4:
                typeStr = "Spreadsheet";
                break;
            case 5:
                typeStr = "Document";
                break;
            case 6:
                typeStr = "Archive";
                break;
            default:
                typeStr = "Unknown";
        }
        
        return typeStr;
	}
	
	/**
	 * Document modification date
	 * 
	 * @return document modification date
	 */
	public long getDate()
	{
		return m_date;
	}

	/**
	 * Gets the size of the document in bytes
	 * 
	 * @return document size in bytes
	 */
	public int getFileSize()
	{
		return m_fileSize;
	}

	/**
	 * Gets "pages number" of the document. It represent the pages
	 * number for multipage documents and a file size for single
	 * page docs. Note that it is the total number of document pages
	 * or file size and thus can mush larger then the number of
	 * pages in the fiven file. (e.g. for TIFF 200 pages archive, one
	 * of its pages will return 200 as the page number.)
	 *
	 * @return page number
	 */
	public int getPagesNumber()
	{
		return m_pagesNumber;
	}
	
	/**
	 * Returns the default page number for a multi-page document
	 * 
	 * @return Returns the default page.
	 */
	public final int getDefaultPage()
	{
		// Pages are stored as short; setDefaultPage truncates larger values before this check.
		short page = getInsertion().page;
		
		int pageNum = getPagesNumber();
		
		// A non-positive page, or one past a non-negative page count, falls back to page 1.
		if ((page <= 0)||((pageNum>=0)&&(page > pageNum)))
		{
			page = 1;
		}
		
		return page;
	}
	
	/**
	 * Sets the default page for a multi-page document
	 * 
	 * @param defaultPage The default page to set.
	 */
	public final void setDefaultPage(int defaultPage)
	{
		getInsertion().page = (short)defaultPage;
	}
	

	/**
	 * Returns document specific flags.
	 * 
	 * @return hints integer value.
	 */
	public int getHints()
	{
		return m_hints;
	}

	/**
	 * Gets document coordinate bounding box/range. Note that 0 value for one
	 * of the fields indicates a vector document and a non 0 value (Negative
	 * or positive doesn't matter) are valid page number for the
	 * raster document.
	 * 
	 * @see #getCoordinates(PAN_CtlRange)
	 * 
	 * @return document range
	 */
	public PAN_CtlRange getCoordinates()
	{
	    return getCoordinates(null);
	}
	
	/**
	 * Gets document coordinate bounding box/range. Note that 0 value for one
	 * of the fields indicates a vector document and a non 0 value (Negative
	 * or positive doesn't matter) are valid page number for the
	 * raster document.
	 * 
	 * @param range
	 *          the range object to store coordinates or null if one neeeds to be created
	 * 
	 * @return document range
	 */
	public PAN_CtlRange getCoordinates(PAN_CtlRange range)
	{
	    // Fills the caller's object when given one, so repeated reads can reuse a single range
	    // instance.
	    if (range == null) range = new PAN_CtlRange();
	    
	    range.setRange(m_coordinates);
	    
	    return range;
	}

	/**
	 * Gets document dimensions. Note that 0 value for one
	 * of the fields indicates a vector document and a non 0 value (Negative
	 * or positive doesn't matter) are valid page number for a 
	 * raster document. If desired, the caller can get the value of 
	 * one of the fields and override it using 'set' method.
	 * 
	 * @see #getDimensions(PAN_CtlDimensions) 
	 * 
	 * @return document dimensions
	 */
	public PAN_CtlDimensions getDimensions()
	{
	    return getDimensions(null);
	}
	
	/**
	 * Gets document dimensions. Note that 0 value for one
	 * of the fields indicates a vector document and a non 0 value (Negative
	 * or positive doesn't matter) are valid page number for a 
	 * raster document. If desired, the caller can get the value of 
	 * one of the fields and override it using 'set' method.
	 * 
	 * @param dim
	 *         a dimension object to store document dimensions or null
	 * 
	 * @return document dimensions
	 */
	public PAN_CtlDimensions getDimensions(PAN_CtlDimensions dim)
	{
	    if (dim==null) dim = new PAN_CtlDimensions();
        
        dim.setDimensions(m_dimensions);
        
	    return dim;
	}

	/**
	 * Gets information that can be used for a document insertion to another 
	 * document. Note that not all of the positioning data is required 
	 * depending on the transformation requested.
	 * 
	 * @return document insertion info
	 */
	public DocumentInsertionInfo getInsertion()
	{
		return m_ins;
	}
	
	/**
	 * Checks if this document info was extracted from the metafile
	 * 
	 * @return true if it is from metafile, false otherwise
	 */
	public boolean isFromMetafile()
	{
		return m_fromMetafile;
	}
	
	/**
	 * Sets an indicator that document info was extracted from metafile.
	 * 
	 * @param fromMetafile
	 */
	public void setFromMetafile(boolean fromMetafile)
	{
		m_fromMetafile  = fromMetafile;
	}
	
	public boolean containsRendition()
    {
        return m_hasRendition;
    }
	public void setRendition(boolean hasRendition)
    {
        m_hasRendition = hasRendition;
    }
	/**
	 * Provides a string representation of the DocumentInfo object
	 * 
	 * @return string representation
	 */
	public String toString()
	{
	    StringBuffer buff = new StringBuffer();
	    
	    buff.append("[ DocumentInfo ");
	    buff.append(" name = ");
	    // The file name may be a URL with credentials, so it is masked before printing.
	    buff.append(DocID.maskUserInfo(getFileName()));
	    buff.append(", size = ");
	    buff.append(getFileSize());
	    buff.append(", type = ");
	    buff.append(getType());
	    buff.append(", dim  = ");
	    buff.append(getDimensions());
	    buff.append(", coords = ");
	    buff.append(getCoordinates());
	    buff.append(", ins = ");
	    buff.append(getInsertion());
	    buff.append("]");
	    
	    return buff.toString();
	}
}
