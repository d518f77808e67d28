package com.melsanor.core;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Holds the information describing a page. It can be built empty, copied from
 * another PageInfo object or filled from a PAN_CtlFileInfo object.
 */
public class PageInfo implements PAN_InfoConstants, Serializable {

	/**
	 * The serial version number must stay fixed while the field layout is unchanged, or previously
	 * serialized PageInfo objects will no longer deserialize.
	 */
	static final long serialVersionUID = -1116571771630162313L;

	/**
	 * The free-form description of the page contents.
	 */
	private String m_description;

	/**
	 * Page size, also returned as the logical extents.
	 */
	private PAN_CtlRange m_pageSize;	
	
	/**
	 * The default extents of the page.
	 */
	private PAN_CtlRange m_defaultExtents;
	
	/**
	 * Extents specific to the contents of the page.
	 */
	private PAN_CtlRange m_tightExtents;

	/**
	 * Dimensions of the page.
	 */
	private PAN_CtlDimensions m_dimensions;

	/**
	 * File coordinates of the page.
	 */
	private PAN_CtlRange m_coordinates;
	
	/**
	 * Number of overlays.
	 */
	private int m_numOverlays;
	
	/**
	 * Number of clipping regions.
	 */
	private int m_numClips;
	
	/**
	 * Number of display lists.
	 */
	private int m_numDisplayLists;
	
	/**
	 * The hints.
	 */
	private int m_hints;
	
	/**
	 * The color depth.
	 */
	private short m_colorDepth;
	
	/**
	 * Color palette.
	 */
	private int[] m_palette;
	
	/**
	 * Document insertion coordinates.
	 */
	private DocumentInsertionInfo m_insertion;
	
	/**
	 * Flag indicating whether the page is empty.
	 */
	private boolean m_isEmpty;
	
	/**
	 * A hashtable of file print settings.
	 */
	private Hashtable m_printSettings;
	
	/**
	 * A list of custom properties. 
	 */
	private Property[] m_customProperties;
	
	/**
	 * True if this page was rasterized from a metafile.
	 */
	private boolean m_fromMetafile;
	
	/**
	 * File options of this page.
	 */
	private PAN_CtlFileOptions m_fileOptions;
	
	/**
	 * Whether block loading is done for this page.
	 */
	private boolean m_blockLoading;

	/**
	 * User data associated with this page, if any.
	 */
	private Object m_userData;

	/**
	 * Every field starts null, zero or false except block loading, which defaults to true.
	 */
	public PageInfo() {
		super();
		m_description = null;
		m_pageSize = null;
		m_defaultExtents = null;
		m_tightExtents = null;
		m_dimensions = null;
		m_coordinates = null;
		m_numOverlays = 0;
		m_numClips = 0;
		m_numDisplayLists = 0;
		m_hints = 0;
		m_colorDepth = 0;
		m_palette = null;
		m_insertion = null;
		m_isEmpty = false;
		m_printSettings = null;
		m_customProperties = null;
		m_fromMetafile = false;
		m_fileOptions = null;
		m_blockLoading = true;
		m_userData = null;
	}

	/**
	 * Constructor takes another PageInfo object to copy.
	 * 
	 * @param other a PageInfo object to copy into this one.
	 */
	public PageInfo(PageInfo other) {
		m_description = other.getDescription();
		// Passing null to each range getter makes it allocate a fresh object, so this copy does
		// not share its ranges with the source page.
		m_pageSize = other.getPageSize(null);
		m_defaultExtents = other.getDefaultExtents(null);
		m_tightExtents = other.getTightExtents(null);
		m_dimensions = other.getDimensions(null);
		m_coordinates = other.getCoordinates(null);
		m_numOverlays = other.getNumOverlays();
		m_numClips = other.getNumClips();
		m_numDisplayLists = other.getNumDisplayLists();
		m_hints = other.getHints();
		m_colorDepth = other.getColorDepth();
		// The palette array, print settings, custom properties, file options and user data are
		// taken by reference, so both pages share the same objects afterwards.
		m_palette = other.getPalette();
		// The insertion info is wrapped in a new DocumentInsertionInfo rather than shared with the
		// source.
		m_insertion = new DocumentInsertionInfo(other.getInsertion());
		m_isEmpty = other.isEmpty();
		m_printSettings = other.getFilePrintSettings();
		m_customProperties = other.getCustomProperties();
		m_fromMetafile = other.isFromMetafile();
		m_fileOptions = other.getFileOptions();
		m_blockLoading = other.isBlockLoading();
		m_userData = other.getUserData();
	}

	/**
	 * Constructor sets up page info using a PAN_CtlFileInfo object.
	 * @param info
	 */
	public PageInfo(PAN_CtlFileInfo info) {
		m_description = info.getDescription();
		// As in the copy constructor, the range getters are called with null so they allocate new
		// objects instead of handing back the source's own.
		m_pageSize = info.getPageSize(null);
		m_defaultExtents = info.getDefaultExtents(null);
		m_tightExtents = info.getTightExtents(null);
		m_dimensions = info.getDimensions(null);
		m_coordinates = info.getCoordinates(null);
		m_numOverlays = info.getNumOverlays();
		m_numClips = info.getNumClips();
		m_numDisplayLists = info.getNumDisplayLists();
		m_hints = info.getHints();
		m_colorDepth = info.getColorDepth();
		m_palette = info.getPalette();
		m_insertion = new DocumentInsertionInfo(info.getInsertion());
		// This flag is read from isPageEmpty() here, whereas the copy constructor reads isEmpty().
		m_isEmpty = info.isPageEmpty();
		m_printSettings = info.getFilePrintSettings();
		m_customProperties = info.getCustomProperties();
		m_fromMetafile = info.isFromMetafile();
		m_fileOptions = info.getFileOptions();
		m_blockLoading = info.isBlockLoading();
		m_userData = info.getUserData();
	}

	/**
	 * Returns the free form description of the page.
	 * 
	 * @return String
	 */
	public String getDescription( ) {
		return m_description;
	}

	/**
	 * Sets the range for the page. A null range clears it.
	 * 
	 * @param pageSize the logical extents
	 */
	public void setPageSize( PAN_CtlRange pageSize ) {
		// A non-null size is copied into the existing range when one is present, so callers keep
		// ownership of the object they passed in.
		if (pageSize != null) {
			if (m_pageSize != null){
				m_pageSize.setRange( pageSize );
			} else {
				m_pageSize = new PAN_CtlRange( pageSize );
			}
		} else {
			m_pageSize = null;
		}
	}

	/**
	 * Gets the range of the page size, or null if it is not set.
	 * 
	 * @param range
	 */
	public PAN_CtlRange getPageSize( PAN_CtlRange range ) {
		// When no size is set this returns null and leaves the caller's range untouched.
		if ( m_pageSize == null ) {
			return null;
		}
		// The caller may pass a range to reuse; with null a new range is allocated, and either way
		// the result is a copy of the stored size.
		if ( range == null ) {
			range = new PAN_CtlRange();
		}
		range.setRange( m_pageSize );
		return range;
	}

	/**
	 * Gets the default extents of this page.
	 * @return
	 */
	public PAN_CtlRange getDefaultExtents() {
		return getDefaultExtents(null);
	}
	
	/**
	 * Gets the range of the page's default extents.
	 * 
	 * @param range
	 * @return
	 */
	public PAN_CtlRange getDefaultExtents(PAN_CtlRange range) {
		if (m_defaultExtents == null) {
			return null;
		}
		if ( range == null ) {
			range = new PAN_CtlRange();
		}
		range.setRange(m_defaultExtents);
		return range;
	}

	/**
	 * Sets the tight extents of the page.
	 * 
	 * @param range
	 */
	public void setTightExtents( PAN_CtlRange range ) {
		// The stored range is always a separate object from the argument; its values are copied
		// in, never the reference kept.
		if ( m_tightExtents == null ) {
			m_tightExtents = new PAN_CtlRange( range );
		} else {
			m_tightExtents.setRange( range );
		}
	}

	/**
	 * Gets the tight extents of the page.
	 * 
	 * @return
	 */
	public PAN_CtlRange getTightExtents() {
		return getTightExtents(null);
	}

	/**
	 * Gets the tight extents of the page, or null if they are not set.
	 * 
	 * @param range
	 * @return
	 */
	public PAN_CtlRange getTightExtents( PAN_CtlRange range ) {
		if ( m_tightExtents == null ) {
			return null;
		}
		if ( range == null ) {
			range = new PAN_CtlRange();
		}
		range.setRange( m_tightExtents );
		return range;
	}

	/**
	 * Gets the dimensions of the page.
	 * 
	 * @return
	 */
	public PAN_CtlDimensions getDimensions() {
		return getDimensions(null);
	}
	
	/**
	 * Gets the dimensions of the page.
	 * 
	 * @return
	 */
	public PAN_CtlDimensions getDimensions( PAN_CtlDimensions dimensions ) {
		// Unlike the range getters, there is no null check on the stored dimensions, so an object
		// is always returned even when none were set.
		if ( dimensions == null ) {
			dimensions = new PAN_CtlDimensions();
		}
		dimensions.setDimensions( m_dimensions );
		return dimensions;
	}

	/**
	 * Sets the color depth.
	 * @param depth
	 */
	public void setColorDepth( short depth) {
		m_colorDepth = depth;
	}
	
	/**
	 * Gets the color depth.
	 * 
	 * @return
	 */
	public short getColorDepth() {
		return m_colorDepth;
	}

	/**
	 * Accessor for the palette.
	 * @return
	 */
	public int[] getPalette() {
		// This returns the stored array itself, so changes the caller makes to it affect this
		// page.
		return m_palette;
	}

	/**
	 * Sets the color palette.
	 * @param palette
	 */
	public void setPalette(int[] palette) {
		m_palette = palette;
	}

	/**
	 * Sets the hints.
	 * @param hints
	 */
	public void setHints( int hints ) {
		m_hints = hints;
	}

	/**
	 * Gets the hints.
	 * @return
	 */
	public int getHints() {
		return m_hints;
	}

	/**
	 * Gets the logical range of the page. This value is exactly equal to getPageSize().
	 * 
	 * @return
	 */
	public PAN_CtlRange getLogicalExtents() {
		return getLogicalExtents(null);
	}

	/**
	 * Gets the logical range of the page. This value is exactly equal to getPageSize().
	 * @param range
	 * @return
	 */
	public PAN_CtlRange getLogicalExtents(PAN_CtlRange range) {
		// The logical extents are the page size; there is no separate field for them.
		return getPageSize(range);
	}

	/**
	 * Does nothing; the logical extents are the page size.
	 * @param range
	 */
	public void setLogicalExtents(PAN_CtlRange range) {
	}

	/**
	 * Gets the number of overlays.
	 * @return
	 */
	public int getNumOverlays() {
		return m_numOverlays;
	}

	/**
	 * Sets the number of overlays.
	 * @param numOverlays
	 */
	public void setNumOverlays(int numOverlays) {
		m_numOverlays = numOverlays;
	}

	/**
	 * The number of clipping regions in the document.
	 * @return
	 */
	public int getNumClips() {
		return m_numClips;
	}

	/**
	 * Sets the number of clips in this document.
	 * @param numClips
	 */
	public void setNumClips(int numClips) {
		m_numClips = numClips;
	}

	/**
	 * Gets the number of display lists in a page.
	 * @return
	 */
	public int getNumDisplayLists() {
		return m_numDisplayLists;
	}

	/**
	 * Sets the number of display lists for this page.
	 * @param numDLs
	 */
	public void setNumDisplayLists(int numDLs) {
		m_numDisplayLists = numDLs;
	}

	/**
	 * Sets the document insertion coordinates.
	 * @param insertion
	 */
	public void setInsertion(DocumentInsertionInfo insertion) {
		m_insertion = insertion;
	}

	/**
	 * Gets the insertion coordinates of the document.
	 * @return
	 */
	public DocumentInsertionInfo getInsertion() {
		return m_insertion;
	}

	/**
	 * Sets the coordinates for the page.
	 * @param coordinates
	 */
	public void setCoordinates( PAN_CtlRange coordinates ) {
		// The coordinates are copied the same way as the tight extents, so the argument can be
		// reused afterwards.
		if ( m_coordinates == null ) {
			m_coordinates = new PAN_CtlRange( coordinates );
		} else {
			m_coordinates.setRange( coordinates );
		}
	}

	/**
	 * File coordinates of the page.
	 * 
	 * @return PAN_CtlRange
	 */
	public PAN_CtlRange getCoordinates() {
		return getCoordinates(null);
	}

	/**
	 * File coordinates of the page.
	 * 
	 * @return PAN_CtlRange
	 */
	public PAN_CtlRange getCoordinates(PAN_CtlRange range) {
		// There is no null check on the stored coordinates, so unlike getPageSize this always
		// returns a range object.
		if ( range == null ) {
			range = new PAN_CtlRange();
		}
		range.setRange( m_coordinates );
		return range;
	}
	
	/**
	 * Sets the empty flag.
	 * @param isEmpty
	 */
	public void setEmpty(boolean isEmpty) {
		m_isEmpty = isEmpty;
	}
	
	/**
	 * Whether the page is empty.
	 * @return
	 */
	public boolean isEmpty() {
		return m_isEmpty;
	}
	
	/**
	 * Gets the hashtable defining file print settings.
	 * 
	 * @return
	 */
	public Hashtable getFilePrintSettings() {
		return m_printSettings;
	}

	/**
	 * Sets the print settings hashtable.
	 * @param printSettings
	 */
	public void setFilePrintSettings(Hashtable printSettings) {
		m_printSettings = printSettings;
	}

	/**
	 * Gets the list of custom properties.
	 */
	public Property[] getCustomProperties() {
		return m_customProperties;
	}

	/**
	 * Sets the list of custom properties.
	 * @param props
	 */
	public void setCustomProperties(Property[] props) {
		m_customProperties = props;
	}

	/**
	 * Whether this page was rasterized from a metafile.
	 * 
	 * @return true if rasterized from metafile
	 */
	public boolean isFromMetafile() {
		return m_fromMetafile;
	}

	/**
	 * Sets the raster from metafile flag.
	 * @param isFromMetafile
	 */
	public void setFromMetafile(boolean isFromMetafile) {
		m_fromMetafile = isFromMetafile;
	}

	/**
	 * Returns true if the frozen layers hint (0x200) is set.
	 * @return
	 */
	public boolean hasFrozenLayersSupport() {
		// Each hint test reads one bit of the hints mask: 0x200 here, 0x80 for own background and
		// 0x100 for RGB colors. With hints 0x380, all three report true.
		return (0 != (getHints() & 0x200));
	}

	/**
	 * Returns true if the own background hint (0x80) is set.
	 * @return
	 */
	public boolean hasOwnBackgroundSupport() {
		return (0 != (getHints() & 0x80));
	}

	/**
	 * Returns true if the RGB colors hint (0x100) is set.
	 * @return
	 */
	public boolean hasRGBColorsSupport() {
		return (0 != (getHints() & 0x100));
	}

	/**
	 * Gets the file options.
	 * @return
	 */
	public PAN_CtlFileOptions getFileOptions() {
		return m_fileOptions;
	}

	/**
	 * Sets the file options.
	 * @param fileOptions
	 */
	public void setFileOptions(PAN_CtlFileOptions fileOptions) {
		m_fileOptions = fileOptions;
	}

	/**
	 * Whether this page has block loading.
	 * @return
	 */
	public boolean isBlockLoading() {
		return m_blockLoading;
	}

	/**
	 * Sets the block loading flag for this page.
	 * @param blockLoading
	 */
	public void setBlockLoading(boolean blockLoading) {
		m_blockLoading = blockLoading;
	}

	/**
	 * Gets the user data, if any, that was set. 
	 * @return
	 */
	public Object getUserData() {
		return m_userData;
	}
	
	/**
	 * Sets some user data to be associated with this page.
	 * @param userData
	 */
	public void setUserData(Object userData) {
		m_userData = userData;
	}
	
	/**
	 * Palette, print settings, custom properties, file options, block loading and user data are
	 * left out of this text.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer( );
		buf.append( "PageInfo"
				).append( " description: " ).append( getDescription()
				).append( ", page size: " ).append( getPageSize( null )
				).append( ", default extents: " ).append( getDefaultExtents()
				).append( ", tight extents: " ).append( getTightExtents( null )
				).append( ", dimensions: " ).append( getDimensions( null )
				).append( ", coordinates: " ).append( getCoordinates( null )
				).append( ", overlays: " ).append( getNumOverlays()
				).append( ", clips: " ).append( getNumClips()
				).append( ", num dl: " ).append( getNumDisplayLists()
				).append( ", hints: 0x" ).append( Integer.toHexString(getHints())
				).append( ", color depth: " ).append( getColorDepth()
				).append( ", insertion: " ).append( getInsertion()
				).append( ", empty: " ).append( isEmpty()
				).append( ", metafile: " ).append( isFromMetafile()
				);
		return buf.toString();
	}

}
