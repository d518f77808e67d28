package com.melsanor.core;

/**
 * Snapshot of a document's file properties and default view. The copy constructors duplicate the
 * insertion info, and the range and dimension getters fill a fresh or caller-given object rather
 * than returning the stored field.
 */
public class DocumentInfo implements PAN_InfoConstants, java.io.Serializable
{
    // This must be changed ONLY if the contents or structure of the DocumentInfo changes,
    // so that older serialized objects would not be converted properly.
    static final long serialVersionUID = -9184338940145920074L;

    /** Document's file name */
    private String m_fileName;
    /** Document's human-readable name */
    private String m_docName;
    /** Document's description */
    private String m_description;
    /** Document's type  */
    private int m_type;
    /** Document's timestamp */
    private long m_date;    
    /** Document's file size */
    private int m_fileSize;    
    /** Number of pages (if applicable) */
    private int m_pagesNumber;    

    /** Some hints (as a platform specific bitmask). */
    private int m_hints;
    /** Contents range */
    private PAN_CtlRange m_coordinates;
    /** Document dimension */
    private PAN_CtlDimensions m_dimensions;
    /** plotting \ printing parameters */
    private DocumentInsertionInfo m_ins;

    /** Flag indicating that DocumentInfo info from metafile */
    private boolean m_fromMetafile;

    /**
     * Leaves every field at its Java default, including a null insertion, so getDefaultPage and
     * setDefaultPage fail with a null pointer on an instance built this way.
     */
    public DocumentInfo()
    {
        super();
    }

    public DocumentInfo(DocumentInfo other)
    {
        super();

        m_fileName = other.getFileName();
        m_docName = other.getDocName();
        m_description = other.getDescription();
        m_type = other.getType();
        m_date = other.getDate();
        m_fileSize = other.getFileSize();
        m_pagesNumber = other.getPagesNumber();
        m_hints = other.getHints();
        // Goes through getCoordinates, which builds a new range, so the copy does not share the
        // source's range object. The same holds for the dimensions on the next line.
        m_coordinates = other.getCoordinates();
        m_dimensions = other.getDimensions();
        // The source must have insertion info; the copy constructor it calls reads its fields
        // directly.
        m_ins = new DocumentInsertionInfo(other.getInsertion());
        m_fromMetafile = other.isFromMetafile();
    }

    public DocumentInfo(PAN_CtlFileInfo info)
    {
        super();
        
        /** Document's file name */
        m_fileName = info.getFileName();
        /** Document's human-readable name */
        m_docName = info.getDocName();
        /** Document's description */
        m_description = info.getDescription();
        /** Document's type */
        m_type = info.getType();
        /** Document's timestamp */
        m_date = info.getDate();
        /** Document's file size */
        m_fileSize = info.getFileSize();
        /** Number of pages (if applicable) */
        m_pagesNumber = info.getPagesNumber();
        /** Some hints (as a platform specific bitmask). */
        m_hints = info.getHints();
        /** Contents range */
        m_coordinates = info.getCoordinates();
        /** Document dimension */
        m_dimensions = info.getDimensions();
        /** plotting \ printing parameters */
        m_ins = new DocumentInsertionInfo(info.getInsertion());
        /** Flag indicating that DocumentInfo info from metafile */
        m_fromMetafile = info.isFromMetafile();
    }

    public String getFileName() { return m_fileName; }
    public String getDocName() { return m_docName; }
    public String getDescription() { return m_description; }

    public int getType() { return m_type; }
    /**
     * Maps the type codes 1 to 6 to names; any other code, including 0, gives "Unknown".
     */
    public String getTypeString()
    {
        switch (m_type)
        {
            case 1:
            return "Raster";
            case 2:
            return "Vector";
            case 3:
            return "DataBase";
            case 4:
            return "Spreadsheet";
            case 5:
            return "Document";
            case 6:
            return "Archive";
            default:
            return "Unknown";
        }
    }

    public long getDate() { return m_date; }
    public int getFileSize() { return m_fileSize; }
    public int getPagesNumber() { return m_pagesNumber; }

    /**
     * Narrowed to short, so values outside the short range wrap around.
     */
    public final void setDefaultPage(int i)
    {
        getInsertion().page = (short) i;
    }

    /**
     * A stored page below 1, or beyond a non-negative page count, falls back to 1. With 4 pages,
     * page 7 gives 1 and page 3 gives 3. A negative count disables the upper check.
     */
    public final int getDefaultPage()
    {
        short page = 1;
        DocumentInsertionInfo ins = getInsertion();
        int totalPages = getPagesNumber();

        page = ins.page;
        if (page < 1)
        {
            page = 1;
        }
        else if (totalPages >= 0)
        {
            if (page > totalPages)
            {
                page = 1;
            }
        }

        return page;
    }

    public int getHints() { return m_hints; }
    public PAN_CtlRange getCoordinates() { return getCoordinates(null); }
    /**
     * Copies the stored range into the given object, or into a new one when null is passed, so
     * callers never get the internal field.
     */
    public PAN_CtlRange getCoordinates(PAN_CtlRange coordinates)
    {
        if (coordinates == null)
        {
            coordinates = new PAN_CtlRange();
        }
        coordinates.setRange(m_coordinates);
        return coordinates;
    }

    public PAN_CtlDimensions getDimensions() { return getDimensions(null); }
    public PAN_CtlDimensions getDimensions(PAN_CtlDimensions dimensions)
    {
        if (dimensions == null)
        {
            dimensions = new PAN_CtlDimensions();
        }
        dimensions.setDimensions(m_dimensions);
        return dimensions;
    }

    public DocumentInsertionInfo getInsertion() { return m_ins; }

    public boolean isFromMetafile() { return m_fromMetafile; }
    public void setFromMetafile(boolean value) { m_fromMetafile = value; }

    public String toString()
    {
        StringBuffer res = new StringBuffer();

        res.append("[ DocumentInfo ");
        res.append(" name = ");
        res.append(getFileName());
        res.append(", size = ");
        res.append(getFileSize());
        res.append(", type = ");
        res.append(getType());
        res.append(", dim  = ");
        res.append(getDimensions());
        res.append(", coords = ");
        res.append(getCoordinates());
        res.append(", ins = ");
        res.append(getInsertion());
        res.append("]");

        return res.toString();
    }
}
