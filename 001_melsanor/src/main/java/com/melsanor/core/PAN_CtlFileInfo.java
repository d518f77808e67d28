package com.melsanor.core;

import java.io.Serializable;
import java.util.Hashtable;

/** Class containing information about a file and its current page.
  */
public class PAN_CtlFileInfo implements PAN_InfoConstants, Serializable {

	static final long serialVersionUID = -2956372543153750777L;

	/** Class describing image insertion */
	static public class Ins implements Serializable{
		
		static final long serialVersionUID = 9121954681966738932L;
	public PAN_CtlPoint offset = null;
        public PAN_CtlPoint scale = null;
        public PAN_CtlPoint dpi = null;
        public double rot = 0.0;
        public short flip = 0;
        public int units = 0;
		public short page = 1;
		
		public void setInsertionInfo(DocumentInsertionInfo ins) {
			   if (ins != null)
			   {
			      // The point fields are always new copies, but a null argument leaves everything
			      // as it was.
			      this.offset = new PAN_CtlPoint(ins.offset);
			      this.scale = new PAN_CtlPoint(ins.scale);
			      this.dpi = new PAN_CtlPoint(ins.dpi);
			      rot = ins.rot;
			      flip = ins.flip;
			      units = ins.units;
			      page = ins.page;
			   }
		}
		
		public Ins(){}
		
		public Ins(PAN_CtlFileInfo.Ins ins)
		{
		   // Throws on a null source, as ins.offset is read without a check.
		   offset = new PAN_CtlPoint(ins.offset);
           scale = new PAN_CtlPoint(ins.scale);
           dpi = new PAN_CtlPoint(ins.dpi);
		   rot = ins.rot;
		   flip = ins.flip;
		   units = ins.units;
		   page = ins.page;
		}
		
		public Ins(DocumentInsertionInfo ins){
			setInsertionInfo(ins);			
		}
		
		public void setRot(double r){
			rot = r;
		}
	}

  /** Constructor*/
  public PAN_CtlFileInfo()
  {
  }
    
  /** Constructor*/
  public PAN_CtlFileInfo(PAN_CtlFileInfo fileInfo)
  {
    // Page sizes are copied one by one so the copy shares no range with the source; null slots
    // stay null.
    m_fileName         = fileInfo.getFileName();
    m_docName          = fileInfo.getDocName();
    m_description      = fileInfo.getDescription();
    m_type             = fileInfo.getType();
    m_date             = fileInfo.getDate();
    m_fileSize         = fileInfo.getFileSize();
    m_pagesNumber      = fileInfo.getPagesNumber();
    PAN_CtlRange[] pageSizes = fileInfo.m_pageSizes;
    if( pageSizes != null)
    {
      m_pageSizes = new PAN_CtlRange[pageSizes.length];
      for( int i = 0 ; i < m_pageSizes.length; i ++)
        if(pageSizes[i] != null)
          m_pageSizes[i] = new PAN_CtlRange(pageSizes[i]);
    }
    // Passing the still-null field makes the getter allocate a new range, so the extents are
    // copies and not shared.
    m_defaultExtents   = fileInfo.getDefaultExtents(m_defaultExtents);
    m_coordinates      = fileInfo.getCoordinates(m_coordinates);
    m_dimensions       = fileInfo.getDimensions(m_dimensions);
    m_tightExtents     = fileInfo.getTightExtents(m_tightExtents);
    m_colorDepth       = fileInfo.getColorDepth();                  
    // Tiles, palette, custom properties and print settings below are shared by reference, not
    // copied.
    m_hints            = fileInfo.getHints();
    m_numOverlays      = fileInfo.getNumOverlays();           
    m_numClips         = fileInfo.getNumClips();              
    m_numDisplayLists  = fileInfo.getNumDisplayLists();       
    m_tiles            = fileInfo.getTiles();                   
    m_palette          = fileInfo.getPalette();                 
    m_pageEmpty        = fileInfo.isPageEmpty();                
    // A source without an insertion gives a copy without one; otherwise the insertion is copied.
    m_ins              = fileInfo.getInsertion() == null ? null : new Ins( fileInfo.getInsertion() ); 
    m_customProperties = fileInfo.getCustomProperties();
    m_printSettings    = fileInfo.getFilePrintSettings();
    m_fromMetafile     = fileInfo.isFromMetafile();
    m_fileOptions      = fileInfo.getFileOptions();
    m_blockLoading     = fileInfo.isBlockLoading();
    m_userData         = fileInfo.getUserData();
  }  
  
  /**
   * Only identity, hints, coordinates, dimensions and insertion are taken; page size and extents
   * stay unset until setPageInfo.
   */
  public PAN_CtlFileInfo( DocumentInfo docInfo )
  {
  	m_fileName         = docInfo.getFileName();
    m_docName          = docInfo.getDocName();
    m_description      = docInfo.getDescription();
    m_type             = docInfo.getType();
    m_date             = docInfo.getDate();
    m_fileSize         = docInfo.getFileSize();
    m_pagesNumber      = docInfo.getPagesNumber();
    
    m_hints            = docInfo.getHints();
    m_coordinates      = docInfo.getCoordinates(m_coordinates);
    m_dimensions       = docInfo.getDimensions(m_dimensions);
    
    // A null insertion from the document leaves every field of this Ins at its default, with page
    // 1.
    m_ins              = new Ins( docInfo.getInsertion() );
    
    m_fromMetafile     = docInfo.isFromMetafile();
  }
  
  /** Set PageInfo
    * @param pageInfo PageInfo object
    */
  public void setPageInfo(PageInfo pageInfo)
  {
    // A null page info is ignored and leaves every field as it was.
    if(pageInfo != null)
	{
      m_description     =  pageInfo.getDescription();
	  // Writes slot 0 without a length check, so a page size array set to null or to length zero
	  // by setPageSizes makes this throw.
	  m_pageSizes[0]    =  pageInfo.getPageSize( m_pageSizes[0]);  
      m_defaultExtents  =  pageInfo.getDefaultExtents(m_defaultExtents);
      m_tightExtents    =  pageInfo.getTightExtents(m_tightExtents);
      m_dimensions      =  pageInfo.getDimensions(m_dimensions);
      m_coordinates     =  pageInfo.getCoordinates(m_coordinates);
      m_numOverlays     =  pageInfo.getNumOverlays();           
      m_numClips        =  pageInfo.getNumClips();              
      m_numDisplayLists =  pageInfo.getNumDisplayLists();       
      m_hints           =  pageInfo.getHints();
      m_colorDepth      =  pageInfo.getColorDepth();
      m_pageEmpty       =  pageInfo.isEmpty();
      // The old Ins is updated in place when present, so other holders of it see the new page's
      // insertion.
      if( m_ins == null)
        m_ins             =  new Ins(pageInfo.getInsertion()); 
      else
        m_ins.setInsertionInfo( pageInfo.getInsertion() );
      
      m_printSettings               =  pageInfo.getFilePrintSettings();
      m_customProperties            =  pageInfo.getCustomProperties();
    }
  }

  /** Set the file name
  * @param fileName Reference to a string containing the name.
  */
  public void setFileName(String fileName)
  {
    m_fileName = fileName;
  }    

  /** Get the file name
  * @return The name.
  */
  public String getFileName()
  {
    return m_fileName;
  }    

  /** Set the document name
  * @param docName Name of the parent document.
  */
  public void setDocName(String docName)
  {
      m_docName = docName;
  }

  /** Get the document name
  * @return Name of the parent document.
  */
  public String getDocName()
  {
      return m_docName;
  }

  /** Set the file description
  * @param description File description.
  */
  public void setDescription(String description)
  {
      m_description = description;
  }

  /** Get the file description
  * @return File description.
  */
  public String getDescription()
  {
      return m_description;
  }

  /** Set the file type
  * @param type File type.
  */
  public void setType(int type)
  {
      m_type = type;
  }

  /** Get the file type
  * @return File type.
  */
  public int getType()
  {
      return m_type;
  }

  /** Get the file type as a string.
  * @return The type.
  */
  public String getTypeString()
  {
    // Codes above 6 or below 0 fall to the default and read as "Unknown", the same as code 0.
    switch(m_type)
    {
      case 0 :   return "Unknown";
      case 1 :   return "Raster";
      case 2 :   return "Vector";
      case 3 :   return "DataBase";
      case 4 :   return "Spreadsheet";
      case 5 :   return "Document";
      case 6 :   return "Archive";
      default: return "Unknown";
    }
  }
  
  /** Set the file date
   * @param date The file modification date and time.
   */
  public void setDate(long date)
  {
      m_date = date;
  }

  /** Get the file date
   * @return The file modification date and time.
   */
  public long getDate()
  {
      return m_date;
  }

  /** Set the file size.
   * @param size File size in bytes.
   */
  public void setFileSize(int size)
  {
      m_fileSize = size;
  }

  /** Get the file size.
   * @return File size in bytes.
   */
  public int getFileSize()
  {
      return m_fileSize;
  }

  /** Set the number of pages in the file.
   * @param pagesNumber Number of pages.
   */
  public void setPagesNumber(int pagesNumber)
  {
      m_pagesNumber = pagesNumber;
  }

  /** Get the number of pages in the file.
   * @return Number of pages.
   */
  public int getPagesNumber()
  {
      return m_pagesNumber;
  }

  /** Set array of page sizes.
   * @param pageSizes Array of page sizes in local coordinates.
   */
  public void setPageSizes(PAN_CtlRange[] pageSizes)
  {
      // The array is stored as given; the single-page setters and getters assume it has at least
      // one slot.
      m_pageSizes = pageSizes;
  }
  
  /** Set the page size
  * @param range File page size.
  */
  public void setPageSize(PAN_CtlRange range)
  {
	// Copies into the existing slot-0 range when there is one, so a range returned earlier by
	// reference sees the change.
	if( range == null )
	  m_pageSizes[0] = null;
	else {
      if( m_pageSizes[0] == null )
		m_pageSizes[0] = new PAN_CtlRange();
		
	  m_pageSizes[0].setRange( range );
    }
  }

  /** Set the page size
  * @param range PAN_CtlRange page size.
  * @param pageNum page number
  */
  public void setPageSize(PAN_CtlRange range, int pageNum)
  {
    // Out-of-range page numbers, a null range or a null array are ignored without an error.
    if((range != null) && (m_pageSizes != null) && (pageNum >= 0) && (pageNum < m_pageSizes.length))
      m_pageSizes[pageNum] = new PAN_CtlRange(range);
  }

  
  
  /** Get the page size
  * @return File page size.
  */
  public PAN_CtlRange getPageSize()
  {
    return getPageSize(null);
  }

  /** Get the page size
  * @param pSize File page size.
  * @return File page size.
  */
  public PAN_CtlRange getPageSize(PAN_CtlRange pSize)
  {
    if( pSize == null)
      pSize = new PAN_CtlRange();
    // Reads slot 0 only; other pages need getPageSize(int).
    pSize.setRange(m_pageSizes[0]);
    return pSize;
  }

  /** Get the page size
  * @param pageNum page number
  * @return File page size.
  */
  public PAN_CtlRange getPageSize(int pageNum)
  {
	// Returns a copy, or null for an out-of-range page or an unset slot.
	PAN_CtlRange range = null;
	
    if((m_pageSizes != null) && (pageNum >= 0) && (pageNum < m_pageSizes.length) && (m_pageSizes[pageNum] != null))
      range = new PAN_CtlRange(m_pageSizes[pageNum]);
	return range;	
  }
  /** Set the default extents
  * @param pRange Extents of the entire file.
  */
  public void setDefaultExtents(PAN_CtlRange pRange)
  {
    // After the first call the existing range is overwritten in place instead of being replaced.
    if(m_defaultExtents == null)
      m_defaultExtents = new PAN_CtlRange(pRange);
    else
      m_defaultExtents.setRange(pRange);
  }

  /** Default extents.*/
  public PAN_CtlRange getDefaultExtents()
  {
    return getDefaultExtents(null);
  }

  /** Default extents.
  * @param pRange Correspond to the extents of the entire file.
  * @return PAN_CtlRange
  */
  public PAN_CtlRange getDefaultExtents(PAN_CtlRange pRange)
  {
    // Returns null when no extents are set, even when the caller passed a range to fill.
    if(m_defaultExtents == null)
      return null;
    if( pRange == null)
      pRange = new PAN_CtlRange();

    pRange.setRange(m_defaultExtents);
    return pRange;
  }

  /** Set coordinates.

  * @param pRange Source and destination coordinates of image corners.
  */
  public void setCoordinates(PAN_CtlRange pRange)
  {
    if(m_coordinates == null)
      m_coordinates = new PAN_CtlRange(pRange);
    else
      m_coordinates.setRange(pRange);
  }

  /** Coordinates.
  * @return PAN_CtlRange
  */
  public PAN_CtlRange getCoordinates()
  {
    return getCoordinates(null);
  }


  /** Coordinates.
  * @param pRange Source and destination coordinates of image corners.
  * @return PAN_CtlRange
  */
  public PAN_CtlRange getCoordinates(PAN_CtlRange pRange)
  {
    if( pRange == null)
      pRange = new PAN_CtlRange();

    // Unlike the other range getters, this one has no null check and always hands setRange the
    // field, even when the field is null.
    pRange.setRange(m_coordinates);
    return pRange;
  }

  /** Set the dimensions
  * @param dimensions Hints about the file content.
  */
  public void setDimensions(PAN_CtlDimensions dimensions)
  {
    m_dimensions = new PAN_CtlDimensions(dimensions);
  }

  /** Get dimensions
    * @return Hints about the file content.   
    */
public PAN_CtlDimensions getDimensions(){
	// Always builds a new object, even when no dimensions are set, unlike getDimensions(dims),
	// which returns null then.
	return new PAN_CtlDimensions(m_dimensions);
}
  /** Get dimensions.
    * @param dims Hints about the file content.
    * @return The filled dimensions, or null if none are set.
    */
  public PAN_CtlDimensions getDimensions(PAN_CtlDimensions dims)
  {
    if(m_dimensions == null)
      return null;
    if( dims == null)
      dims = new PAN_CtlDimensions();

    dims.setDimensions(m_dimensions);

    return dims;
  }

  /** Set the extents
  * @param pRange Tight world extents of the file.
  */
  public void setTightExtents(PAN_CtlRange pRange)
  {
    if(m_tightExtents == null)
      m_tightExtents = new PAN_CtlRange(pRange);
    else
      m_tightExtents.setRange(pRange);
  }

  /** Get the extents.*/
  public PAN_CtlRange getTightExtents()
  {
    return getTightExtents(null);
  }

  /** Get the extents
  * @param pRange Tight world extents of the file.
  * @return PAN_CtlRange
  */
  public PAN_CtlRange getTightExtents(PAN_CtlRange pRange)
  {
    if(m_tightExtents == null)
      return null;
    if( pRange == null)
      pRange = new PAN_CtlRange();

    pRange.setRange(m_tightExtents);

    return pRange;
  }

  /** Set the color depth
   * @param colorDepth Bit depth of source pixels.
   */
  public void setColorDepth(short colorDepth)
  {
      m_colorDepth = colorDepth;
  }

  /** Get the color depth
   * @return Bit depth of source pixels.
   */
  public short getColorDepth()
  {
    return m_colorDepth;
  }

  /** Set hints about the page
   * @param hints Hints about the page.
   */
  public void setHints(int hints)
  {
      m_hints = hints;
  }

  /** Get hints about the page. 
   * @return Hints about the page.
   */
  public int getHints()
  {
    return m_hints;
  }

  /** Logical extents
  * @return PAN_CtlRange
  */
  public PAN_CtlRange getLogicalExtents()
  {
    return getLogicalExtents(null);
  }

  /** Logical extents, same as the page size
  * @return PAN_CtlRange
  */
  public PAN_CtlRange getLogicalExtents(PAN_CtlRange pRange)
  {
    // Logical extents are the first page size, which is why setLogicalExtents does nothing.
    return getPageSize(pRange);
  }

  /** Logical extents; ignored.
  * @param pRange Logical extents.
  */
  public void setLogicalExtents(PAN_CtlRange pRange)
  {
  }
     
     /** Get the number of overlays. 
      * @return Number of overlays.
      */
public int getNumOverlays()
{
  return m_numOverlays;
}

     /** Set the number of overlays.
      * @param value Number of overlays.    
      */
public void setNumOverlays(int value)
{
  m_numOverlays = value;
}

  /** Get the number of clips. 
      * @return Number of clips.
      */
public int getNumClips()
{
  return m_numClips;
}
  /** Set the number of clips.
      * @param value Number of clips.
      */
public void setNumClips(int value)
{
  m_numClips = value;
}
    
  /** Get the number of display lists. 
      * @return Number of display lists.
      */
public int getNumDisplayLists()
{
  return m_numDisplayLists;
}
  /** Set the number of display lists. 
      * @param value Number of display lists.       
      */
public void setNumDisplayLists(int value)
{
  m_numDisplayLists = value;
}

  /** Tiles.
    * @return double array of tile locations.   
    */
public double[] getTiles()
{
   return  m_tiles;
}

  /** Set tiles
    * @param tiles Hints of tiles locations.       
    */
public void setTiles(double[] tiles)
{
   m_tiles = tiles;
}
    
  /** Palette 
    * @return int array of RGB values.   
    */
public int[] getPalette()
{
   return m_palette;
}

  /** Set palette.
    * @param pallete int array of RGB values.    
    */
public void setPalette(int[] pallete)
{
   m_palette = pallete;
}
    
  /** Is page empty ?
    * @return is empty ?  
    */
public boolean isPageEmpty()
{
   return  m_pageEmpty;
}
 
  /** Set page empty
    * @param value True if empty.  
    */
public void setPageEmpty(boolean value)
{
   m_pageEmpty = value;
}

  /** Insertion info
      * @return Ins info.  
      */
public Ins getInsertion()
{
   return  m_ins;
} 

public void setInsertion(Ins insertion)
{
   m_ins = insertion;
} 
    
  /** Custom Document Properties.
    * @return Custom Document Properties.
    */  
public Property[] getCustomProperties()
{
   return m_customProperties;
}  

    /**Set Custom Document Properties.
     * @param properties Custom Document Properties.
     */  
public void setCustomProperties(Property[] properties)
{
   m_customProperties = properties;
} 

/**
     * Document default print settings.
     * @return Document print settings.
     */
public  Hashtable getFilePrintSettings()
{
   return m_printSettings;
}
     
    /**
     * Change Document default print settings.
     * @param printSettings Document print settings.
     */
public  void setFilePrintSettings(Hashtable printSettings)
{
   m_printSettings = printSettings;
}
     
     
    public boolean isFromMetafile()
  {
    return m_fromMetafile;
  }
  
  /** Set the metafile usage propery
   * @param fromMetafile Boolean value.
   */
  public void setFromMetafile( boolean fromMetafile )
  {
    m_fromMetafile = fromMetafile;
  }  

  /** File options the file was opened with (set by the native control). */
  public PAN_CtlFileOptions getFileOptions()
  {
    return m_fileOptions;
  }

  /** Whether the page is loaded block by block; true unless the native control clears it, as in PageInfo. */
  public boolean isBlockLoading()
  {
    return m_blockLoading;
  }

  /** User data associated with the file, if any. */
  public Object getUserData()
  {
    return m_userData;
  }
  
    private String m_fileName;          // File name
    private String m_docName;           // Name of the parent document
    private String m_description;       // File description
    private int m_type;                // File type
    private long m_date;               // File date
    private int m_fileSize;            // File size in bytes
    private int m_pagesNumber;         // Number of pages 
    /**
     * Starts with a single slot so that a new instance can read and write page 0.
     */
    private PAN_CtlRange[] m_pageSizes = new PAN_CtlRange[1];     // Page sizes
    private PAN_CtlRange m_defaultExtents; // Corresponds to the extents of the entire file
    private PAN_CtlRange m_coordinates;    // Source and destination coordinates of image corners
    private PAN_CtlDimensions m_dimensions;     // File dimensions
    private short m_colorDepth;         // Bit depth of source pixels
    private int m_hints;               // Hints about the page
    private int m_numOverlays;         // Number of overlays
    private int m_numClips;            // Number of clips
    private int m_numDisplayLists;     // Number of display lists
    private double[] m_tiles;              // Tile locations
    private int[] m_palette;               // RGB values
    private boolean m_pageEmpty;           //Page empty or not
    private Ins m_ins;                   //insertion
    private Property[] m_customProperties;       // Custom properties
    private Hashtable m_printSettings;             // Print setting properties
    private boolean m_fromMetafile;        // is Metafile type
    private PAN_CtlRange m_tightExtents;
    private PAN_CtlFileOptions m_fileOptions;
    private boolean m_blockLoading = true;
    private Object m_userData;

    }    // End of PAN_CtlFileInfo class
