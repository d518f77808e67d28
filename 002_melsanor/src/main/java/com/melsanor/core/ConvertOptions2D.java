package com.melsanor.core;

/**
 * All 2D convert object options must inherit from this class. Common and 2D
 * specific conversion options are specified in this class.
 */
public abstract class ConvertOptions2D extends ConvertOptions {

	/**
	 * Fixed stream identifier for 2D options.
	 */
	static final long serialVersionUID = 508026000578956222L;

	/** Color depth. */
	private int m_colorDepth;

	/** Foreground color for black and white conversion. */
	private int fgColor;
	
	/** Mode bits. */
	private int m_modes;

	/** Scale type. */
	private int m_scaleType;

	/** Scaling factor. */
	private int m_scaleFactor;

	/** Width value. */
	private double m_width;

	/** Height value. */
	private double m_height;

	/** Predefined page size. */
	private int m_pageSize;

	/** Units to use. */
	private int m_units;

	/** Steps per inch. */
	private double m_stepsPerInch;

	/** Area to convert. */
	private int m_area;

	/** Allow overwriting existing file with same name. */
	private boolean m_overwrite;

	/** What pages to convert. */
	private int m_pages;

	/** Page to start converting if m_pages is PAGES_RANGE. */
	private int m_fromPage;

	/** Page to stop converting if m_pages is PAGES_RANGE. */
	private int m_toPage;

	/** Input range to convert */
	private PAN_CtlRange m_inputRange;
	
	/** Listing of markups to be converted. */
	private String[] m_markups;

	/** Listing of overlays to be converted. */
	private OverlayInfo[] m_overlays;

	/** Listing of properties to be converted. */
	private Property[] m_properties;

	/** Allow convert operations to be canceled. */
	private transient Cancelable m_cancelable;
	
	/** 
	 * This property is set to provide a callback for creating the tree model on the fly.
	 */
	private TreeModifier m_treeModifier;
	
	/** 
	 *  Rotation of base file before the conversion process.
	 */
	private int m_baseFileRotation;
	
	/** Flip of base file before the conversion process.
	 */
	private int m_baseFileFlip;
	
	/** Rotation of top level markups (only active on opening markups)		
	 */
	private double m_mrkRotation;
	
	/** Flip of top level markups (only active on opening markups)
	 */	
	private int m_mrkFlip;

	/** Preference entry for saving the convert to color reduction level. */
	public static final String ENTRY_CVT_COLRED = "COLORREDUCTION";
	/**
	 * Resolution and input preference keys carry no comment of their own; ENTRY_CVT_INPUT repeats
	 * the parent key with the same value.
	 */
	public static final String ENTRY_CVT_XRESOLUTION = "XResolution";
	public static final String ENTRY_CVT_YRESOLUTION = "YResolution";
	public static final String ENTRY_CVT_INPUT = "INPUTFILE";
	/** Preference entry for saving the convert to units. */
	public static final String ENTRY_CVT_UNITS = "UNITS";

	/** Default entry for the pixels type. */
	public static final String DENTRY_CVT_UNITS_PIXELS = "PIXEL";

	/** Default entry for the millimeter type. */
	public static final String DENTRY_CVT_UNITS_MM = "MM";

	/** Default entry for the inch type. */
	public static final String DENTRY_CVT_UNITS_INCH = "INCH";

	/** Preference entry for saving the "steps per inch" value. */
	public static final String ENTRY_CVT_SPERINCH = "STEPSPERINCH";
	/**
	 * Separate steps-per-inch keys for vector output and DPI for raster output.
	 */
	public static final String ENTRY_CVT_VECSPERINCH = "VECSTEPSPERINCH";
	public static final String ENTRY_CVT_RASTERDPI = "RASTERDPI";

	/** Preference entry for saving the convert to width. */
	public static final String ENTRY_CVT_WIDTH = "WIDTH";

	/** Preference entry for saving the convert to height. */
	public static final String ENTRY_CVT_HEIGHT = "HEIGHT";

	/** Preference entry for saving the convert to color depth. */
	public static final String ENTRY_CVT_COLORDEPTH = "COLORDEPTH";

	/** Default entry for original color depth. */
	public static final String DENTRY_CVT_COLORDEPTH_ORIG = "ORIGINAL";

	/** Preference entry for saving the convert to convert area. */
	public static final String ENTRY_CVT_AREA = "CONVERTAREA";

	/** Default entry for what is in the display. */
	public static final String DENTRY_CVT_AREA_DISPLAY = "DISPLAY";

	/** Default entry for the full extents area. */
	public static final String DENTRY_CVT_AREA_EXTENTS = "EXTENTS";

	/** Default entry for the true extents area. */
	public static final String DENTRY_CVT_AREA_TEXTENTS = "TRUEEXTENTS";

	/** Default entry for what is in the Selected. */
	public static final String DENTRY_CVT_AREA_SELECTED = "SELECTED";

	/**
	 * Preference entry for saving page size when setting up to print.
	 */
	public static final String ENTRY_CVT_PAGESIZE = "OUTPUTPAGESIZE";

	/** Preference entry for saving the convert to as vector page size. */
	public static final String ENTRY_CVT_VCOUTSIZE = "VECTOROUTSIZE";

	/** Preference entry for saving the convert to as raster page size. */
	public static final String ENTRY_CVT_RSOUTSIZE = "RASTEROUTSIZE";

	/**
	 * Preference entry in setup raster pages dialog for saving the scaling type
	 * (size or percentage).
	 */
	public static final String ENTRY_CVT_SCALING = "SCALING";

	/** Preference entry for saving scaling factor when scaling is percent. */
	public static final String ENTRY_CVT_SCALING_FACTOR = "SCALINGFACTOR";

	/** Preference entry for allowing overwriting existing file. */
	public static final String ENTRY_CVT_OVERWRITE = "OVERWRITE";

	/**
	 * Keys for pen thickness and line-weight preferences.
	 */
	public static final String ENTRY_CVT_THICKNESS_SCALE = "ThicknessScale";
	
	public static final String ENTRY_CVT_PENTHICKNESS_FNAME = "PenThicknessFname";
	
	public static final String ENTRY_CVT_OVERRIDE_THICKLINES = "OverrideThickLines";
	
	/** Preference entry in setup raster pages dialog for saving pages to
	 * convert (all, range or current). */
	public static final String ENTRY_CVT_PAGES = "Pages";

	/** Preference entry for saving starting page for convert. */
	public static final String ENTRY_CVT_FROM_PAGE = "FromPage";

	/** Preference entry for saving ending page for convert. */
	public static final String ENTRY_CVT_TO_PAGE = "ToPage";

	/**
	 * This preference section holds the widths table and entity list colour entries below.
	 */
	public static final String SECTN_CVT_WIDTH_TABLE = "Conversion/WidthTable";

	/**
	 * Preference entry for saving the widths table for conversions.
	 */
	public static final String ENTRY_CVT_WIDTHS = "Widths";

	/**
	 * Preference entry for saving the color that showed up in the entity list.
	 */
	public static final String ENTRY_CVT_ENT_COLOR = "Color";

	/** Preference section for saving inch page size list names. */
	public static final String SECTN_PAGEINCH = "PAGESIZEINCH";

	/**  'A' list of common inch page sizes. */
	public static final String ENTRY_PAGEINCH_A = "A";

	/**  'B' list of common inch page sizes. */
	public static final String ENTRY_PAGEINCH_B = "B";

	/**  'C' list of common inch page sizes. */
	public static final String ENTRY_PAGEINCH_C = "C";

	/**  'D' list of common inch page sizes. */
	public static final String ENTRY_PAGEINCH_D = "D";

	/**  'E' list of common inch page sizes. */
	public static final String ENTRY_PAGEINCH_E = "E";

	/** Preference section for saving millimeter page size list names. */
	public static final String SECTN_PAGEMM = "PAGESIZEMM";

	/**  A4 millimeter page size. */
	public static final String ENTRY_PAGEMM_A4 = "A4";

	/**  A3 millimeter page size. */
	public static final String ENTRY_PAGEMM_A3 = "A3";

	/**  A2 millimeter page size. */
	public static final String ENTRY_PAGEMM_A2 = "A2";

	/**  A1 millimeter page size. */
	public static final String ENTRY_PAGEMM_A1 = "A1";

	/**  A0 millimeter page size. */
	public static final String ENTRY_PAGEMM_A0 = "A0";

	/** Preference for saving the pen mapping for conversions. */
	public static final String SECTN_PENS = "Pen Mapping";

	/** Preference entry for saving pen mapping for conversions. */
	public static final String ENTRY_PENS_PENS = "PENS";

	/** Character for separating size width from height. */
	public static final String SIZE_SEP = "X"; // $NON-NLS-1$

	/** Type of combo box to create that is for size. */
	public static final int TYPE_SIZE = 0;

	/** Type of combo box to create that is for scaling. */
	public static final int TYPE_SCALE = 1;

	/** Constant to represent convert area of full extents. */
	public static final int AREA_EXTENTS = 0;

	/** Constant to represent convert area of active display. */
	public static final int AREA_DISPLAY = 1;

	/** Constant to represent convert area of true extents area. */
	public static final int AREA_TEXTENTS = 2;

	/** Constant to represent convert area of selected Area. */
	public static final int AREA_SELECTED = 3;

	/** Constant to represent convert pages of all. */
	public static final int PAGES_ALL = 0;

	/** Constant to represent convert pages of range. */
	public static final int PAGES_RANGE = 1;

	/** Constant to represent convert pages of current page. */
	public static final int PAGES_CURRENT = 2;

	/** Constant to represent auto convert of option value */
	public static final int AUTO = -1;
	
	
	/**
	 * Constructor that initializes the conversion options with default values.
	 */
	public ConvertOptions2D() {
		// Delegates so both constructors share a single default setup.
		this(""); //$NON-NLS-1$
	}

	/**
	 * Constructor that initializes the conversion options with default values.
	 *
	 * @param format the initial file format to convert to
	 */
	public ConvertOptions2D(String format) {
		// The format is stored as given, so a null argument yields a null format.
		m_format = format;
		m_subFormatID = 0;
		m_fileName = ""; //$NON-NLS-1$
		// A colour depth of -1 means the original or unknown depth.
		m_colorDepth = -1;
		fgColor = 0;
		m_modes = 0;
		m_scaleType = 0;
		// A scale factor of 100 is a percentage, used only when the scale type is TYPE_SCALE.
		m_scaleFactor = 100;
		// The default size of 10.5 by 8.0 is in the default units, with m_units of 1 meaning
		// UNITS_INCH.
		m_width = 10.5;
		m_height = 8.0;
		m_pageSize = 0;
		m_units = 1;
		// Used to derive output steps from inches; at 1016 steps per inch a 10.5 inch width gives
		// 10668 steps.
		m_stepsPerInch = 1016.0;
		m_area = AREA_EXTENTS;
		m_overwrite = false;
		// The page range 1..1 only matters when the page mode is PAGES_RANGE.
		m_pages = PAGES_CURRENT;
		m_fromPage = 1;
		m_toPage = 1;
		m_inputRange = null;
		m_markups = null;
		m_overlays = null;
		m_properties = null;
		m_cancelable = null;
		m_baseFileRotation = 0; // 0 degrees
		m_baseFileFlip = 0; // no flip
		m_mrkRotation = 0; // 0 degrees
		m_mrkFlip = 0; // no flip
		 
	}
	
	/**
	 * Copy Constructor because m_inputRange requires a deep copy
	 *
	 *  @param temp Source 2D Options for copying.
	 */
	public ConvertOptions2D(ConvertOptions2D temp) {
		// Values are read through getters, so subclass overrides of those getters decide what is
		// copied.
		m_format = temp.getFormat();
		m_subFormatID = temp.getSubFormatID();
		m_fileName = temp.getFileName();
		m_colorDepth = temp.getColorDepth();
		fgColor = temp.getForeground();
		m_modes = temp.getModes();
		m_scaleType = temp.getScaleType();
		m_scaleFactor = temp.getScaleFactor();
		m_width = temp.getWidth();
		m_height = temp.getHeight();
		m_pageSize = temp.getPageSize();
		m_units = temp.getUnits();
		m_stepsPerInch = temp.getStepsPerInch();
		m_area = temp.getArea();
		m_overwrite = temp.isOverwrite();
		m_pages = temp.getPages();
		m_fromPage = temp.getFromPage();
		m_toPage = temp.getToPage();
		// getInputRange already returns a new PAN_CtlRange, so the copy does not share the
		// source's range object.
		m_inputRange = temp.getInputRange(); //adds a deep copy just in case
		// The markup, overlay and property arrays and the cancelable are shared with the source
		// and not duplicated, so changing an element affects both objects.
		m_markups = temp.getMarkups();
		m_overlays = temp.getOverlays();
		m_properties = temp.getProperties();
		m_treeModifier = temp.getTreeModifier();
		m_cancelable = temp.getCancelable();
		m_baseFileRotation = temp.getBaseFileRotation();
		m_baseFileFlip =  temp.getBaseFileFlip();
		m_mrkRotation =  temp.getMrkRotation();
		m_mrkFlip =  temp.getMrkFlip();
	}
	

	/**
	 * Returns the color depth of the image.
	 *
	 * @return an integer depicting the color depth or -1 if it is unknown
	 */
	public int getColorDepth() {
		return m_colorDepth;
	}

	/**
	 * Sets the color depth of the image.
	 *
	 * @param colors the color depth or -1 if unknown
	 */
	public void setColorDepth(int colors) {
		m_colorDepth = colors;
	}

	/**
	 * Returns the scale type.
	 *
	 * @return TYPE_SIZE for a scale by size, TYPE_SCALE for a scale by percent
	 */
	public int getScaleType() {
		return m_scaleType;
	}

	/**
	 * Sets the scale type.
	 *
	 * @param type TYPE_SIZE for a scale by size, TYPE_SCALE for a scale by
	 *             percent
	 */
	public void setScaleType(int type) {
		m_scaleType = type;
	}

	/**
	 * Returns the scale factor value to use when scaleType is TYPE_SCALE.
	 *
	 * @return the scale factor value
	 */
	public int getScaleFactor() {
		return m_scaleFactor;
	}

	/**
	 * Sets the scale factor value to use when scaleType is TYPE_SCALE.
	 *
	 * @param value the scale factor value
	 */
	public void setScaleFactor(int value) {
		m_scaleFactor = value;
	}

	/**
	 * Returns the width value to use when scaleType is TYPE_SIZE.
	 *
	 * @return the width value
	 */
	public double getWidth() {
		return m_width;
	}

	/**
	 * Sets the width value to use when scaleType is TYPE_SIZE.
	 *
	 * @param width the width value
	 */
	public void setWidth(double width) {
		m_width = width;
	}

	/**
	 * Returns the height value to use when scaleType is TYPE_SIZE.
	 *
	 * @return the height value
	 */
	public double getHeight() {
		return m_height;
	}

	/**
	 * Sets the height value to use when scaleType is TYPE_SIZE.
	 *
	 * @param height the height value
	 */
	public void setHeight(double height) {
		m_height = height;
	}

	/**
	 * Returns the page size.
	 *
	 * @return an integer for the page size
	 */
	public int getPageSize() {
		return m_pageSize;
	}

	/**
	 * Sets the page size.
	 *
	 * @param size an integer for the page size
	 */
	public void setPageSize(int size) {
		m_pageSize = size;
	}

	/**
	 * Returns the units to use.
	 *
	 * @return UNITS_PIXEL for pixels, UNITS_INCH for inches, UNITS_MM for
	 *         millimeters
	 */
	public int getUnits() {
		return m_units;
	}

	/**
	 * Sets the units to use.
	 *
	 * @param units UNITS_PIXEL for pixels, UNITS_INCH for inches, UNITS_MM for
	 *              millimeters
	 */
	public void setUnits(int units) {
		m_units = units;
	}

	/**
	 * Returns the steps per inch.
	 *
	 * @return the steps per inch
	 */
	public double getStepsPerInch() {
		return m_stepsPerInch;
	}

	/**
	 * Sets the steps per inch.
	 *
	 * @param stepsPerInch the steps per inch
	 */
	public void setStepsPerInch(double stepsPerInch) {
		m_stepsPerInch = stepsPerInch;
	}

	/**
	 * Returns the area to convert.
	 *
	 * @return AREA_EXTENTS for full extents, AREA_DISPLAY for view only
	 */
	public int getArea() {
		return m_area;
	}

	/**
	 * Sets the area to convert.
	 *
	 * @param area AREA_EXTENTS for full extents, AREA_DISPLAY for view only
	 */
	public void setArea(int area) {
		m_area = area;
	}

	/**
	 * Returns the overwrite flag.
	 *
	 * @return true if overwrite existing files is allowed, false if it isn't
	 */
	@Override
	public boolean isOverwrite() {
		// This class keeps its own overwrite field and cancelable, which hide the parent's fields;
		// the parent getters and setters are overridden so that both always use this class's copy.
		return m_overwrite;
	}

	/**
	 * Sets the overwrite flag.
	 *
	 * @param overwrite true for overwrite existing files, false for don't
	 */
	@Override
	public void setOverwrite(boolean overwrite) {
		m_overwrite = overwrite;
	}

	/**
	 * Returns what pages to convert.
	 *
	 * @return  PAGES_ALL for all pages, PAGES_RANGE for a range of pages,
	 *          PAGES_CURRENT for current page
	 */
	public int getPages() {
		return m_pages;
	}

	/**
	 * Sets what pages to convert.
	 *
	 * @param pages  PAGES_ALL for all pages, PAGES_RANGE for a range of pages,
	 *               PAGES_CURRENT for current page
	 */
	public void setPages(int pages) {
		m_pages = pages;
	}

	/**
	 * Returns page to start converting if m_pages is PAGES_RANGE.
	 *
	 * @return the page number
	 */
	public int getFromPage() {
		return m_fromPage;
	}

	/**
	 * Sets page to start converting if m_pages is PAGES_RANGE.
	 *
	 * @param page the page number
	 */
	public void setFromPage(int page) {
		m_fromPage = page;
	}

	/**
	 * Returns page to stop converting if m_pages is PAGES_RANGE.
	 *
	 * @return the page number
	 */
	public int getToPage() {
		return m_toPage;
	}

	/**
	 * Sets page to stop converting if m_pages is PAGES_RANGE.
	 *
	 * @param page the page number
	 */
	public void setToPage(int page) {
		m_toPage = page;
	}

	/**
	 * Returns a copy of the input range to be converted.
	 *
	 * @return copy of the input range
	 */
	public PAN_CtlRange getInputRange() {
		// always return a copy of the control range so the stored one is not modified
		return m_inputRange == null ? null : new PAN_CtlRange(m_inputRange);
	}

	/**
	 * Sets input range to be converted.
	 *
	 * @param inputRange input range, stored as a copy
	 */
	public void setInputRange(PAN_CtlRange inputRange) {
		// The argument is wrapped in a new PAN_CtlRange, so later changes by the caller do not
		// reach the stored range.
		m_inputRange = inputRange == null ? null : new PAN_CtlRange(inputRange);
	}

	/**
	 * Returns listing of markups to be converted.
	 *
	 * @return list of markup names or null if don't want markup lists
	 */
	public String[] getMarkups() {
		return m_markups;
	}

	/**
	 * Sets listing of markups to be converted.
	 *
	 * @param markups list of markup names or null if don't want markup lists
	 */
	public void setMarkups(String[] markups) {
		m_markups = markups;
	}

	/**
	 * Returns listing of overlays to be converted.
	 *
	 * @return list of overlays or null if don't want overlay lists
	 */
	public OverlayInfo[] getOverlays() {
		return m_overlays;
	}

	/**
	 * Sets listing of overlays to be converted.
	 *
	 * @param overlays array of overlays to be converted or null if don't want
	 *                 overlay lists
	 */
	public void setOverlays(OverlayInfo[] overlays) {
		m_overlays = overlays;
	}

	/**
	 * Returns listing of properties to be converted.
	 *
	 * @return list of properties or null if don't want a list of properties
	 */
	public Property[] getProperties() {
		return m_properties;
	}

	/**
	 * Sets listing of properties to be converted.
	 *
	 * @param properties the property list or null if don't want a list of
	 *                   properties
	 */
	public void setProperties(Property[] properties) {
		m_properties = properties;
	}

	/**
	 * Returns the pen thickness table for file format conversion that uses pens.
	 *
	 * @return pen thickness table for vector conversions
	 */
	public abstract Object getPens();

	/**
	 * Sets the pen thickness table for file format conversion that uses pens.
	 *
	 * @param penMap the pen thickness table for vector conversions
	 */
	public abstract void setPens(Object penMap);

	/**
	 * Returns the cancelable passed to inform the converter when the user has
	 * canceled an operation.
	 *
	 * @return the cancelable object or null if operations can't be canceled
	 */
	@Override
	public Cancelable getCancelable() {
		return m_cancelable;
	}

	/**
	 * Sets the cancelable passed to inform the converter when the user has
	 * canceled an operation.
	 *
	 * @param cancelable the cancelable object or null if operations can't be
	 *                   canceled
	 */
	@Override
	public void setCancelable(Cancelable cancelable) {
		this.m_cancelable = cancelable;
	}

	/**
		* Returns the foreground color to be used for bitonal conversions.
		*
		* @return	The color to be used for bitonal conversions.
	*/
	public int getForeground() {
		return fgColor;
	}

	/**
		* Sets the foreground color to be used for bitonal conversions.
		*
		* @param	 color    the color which foreground elements should be forced to.
	*/
	public void setForeground(int color) {
		fgColor = color;
	}

	/** 
	 * Sets the color depth of the image to the <code>index</code> entry of an
	 * array of ints, or -1 if the index is out of range.
	 *
	 * @param colors exhaustive listing of color depths supported.
	 * @param index index of the color depth to be set.
	 */
	public void setColorDepth(int[] colors, int index) {
		// A null array or an out-of-range index, for example index 3 of a three-element array,
		// falls back to -1 instead of throwing.
		if (colors != null && index >= 0 && index < colors.length) {
			setColorDepth(colors[index]);
		} else {
			setColorDepth(-1);
		}
	}

	/**
		* Sets the mode bits.
	*/
	public void setModes(int mode) {
		m_modes = mode;
	}
	
	public int getModes() {
		return m_modes;
	}
	
	/**
	* set bit data using a simple bit mask, as provided by concrete options 
	*	child class.
	*/
	public void enableMode(int maskBit) {
		// Bit masks combine, so enabling 0x1 and then 0x4 leaves modes at 0x5.
		m_modes |= maskBit;
	}
	
	/** 
	 * as above, but disables said bit instead.
	 * @see #enableMode
	 */
	public void disableMode(int maskBit) {
		// clear the bit; it does not need to be set already
		m_modes &= ~maskBit;
	}
		

	/**
	 * Converts a user units field string into its enumerated type.
	 *
	 * @param unitsString the units string
	 * @return the units enum
	 */
	public static int getUnitInt(String unitsString) {
		int unitInt;
		// Matching is exact and case sensitive; any unknown string, including "mm", falls back to
		// inches. A null argument throws.
		if (unitsString.equals(DENTRY_CVT_UNITS_PIXELS)) {
			unitInt = Constants.UNITS_PIXEL;
		} else if (unitsString.equals(DENTRY_CVT_UNITS_MM)) {
			unitInt = Constants.UNITS_MM;
		} else {
			unitInt = Constants.UNITS_INCH;
		}
		return unitInt;
	}
	
		/**
	 * Converts a units into its string type.
	 *
	 * @param unitsInt the units enum
	 * @return the units string
	 */
	public static String getUnitString(int unitsInt) {
		String units;
		// Only pixels and millimetres have their own strings; every other unit, including
		// UNITS_FOOT, is written as "INCH", so round-tripping other units loses them.
		switch(unitsInt){
			case Constants.UNITS_PIXEL:
			units = DENTRY_CVT_UNITS_PIXELS;
			break;
			case Constants.UNITS_MM:
			units = DENTRY_CVT_UNITS_MM;
			break;
			default:
			units = DENTRY_CVT_UNITS_INCH;
		}
		return units;
	}
	

	/**
	 * returns area int, given enum string.
	 */
	public static int getAreaInt(String areaString) {
		int areaInt;
		// Unrecognized strings map to AREA_EXTENTS, the same as the "EXTENTS" entry; a null
		// argument throws.
		if (areaString.equals(DENTRY_CVT_AREA_DISPLAY))
			areaInt = AREA_DISPLAY;
		else if (areaString.equals(DENTRY_CVT_AREA_TEXTENTS))
			areaInt = AREA_TEXTENTS;
		else if (areaString.equals(DENTRY_CVT_AREA_SELECTED))
			areaInt = AREA_SELECTED;
		else
			areaInt = AREA_EXTENTS;
		return areaInt;
	}
	
	/**
	 * returns area string, given, enum int.
	 */
	public static String getAreaString(int areaInt) {
		String areaString;
		// Any value outside the defined areas is written as "EXTENTS", so
		// getAreaInt(getAreaString(x)) gives AREA_EXTENTS for such values.
		switch(areaInt){
			case AREA_DISPLAY:
			areaString = DENTRY_CVT_AREA_DISPLAY; 
			break;
			case AREA_TEXTENTS:
			areaString = DENTRY_CVT_AREA_TEXTENTS; 
			break;
			case AREA_SELECTED:
			areaString = DENTRY_CVT_AREA_SELECTED;
			break;
			default:
		  	areaString = DENTRY_CVT_AREA_EXTENTS;
		}
		return areaString;
	}
	
	/**
	 * Returns the treemodifier set
	 * @return the treemodifier object
	 */
	public TreeModifier getTreeModifier(){
		return m_treeModifier;
	}
	
	/**
	 * Tree modifier object.
	 *
	 * @param tree the tree-modifier object
	 */
	public void setTreeModifier( TreeModifier tree ){
		m_treeModifier = tree;
	}
		
	public void setBaseFileRotation(int baseFileRotation) {
		m_baseFileRotation = baseFileRotation;
	}
	
	public int getBaseFileRotation() {
		return m_baseFileRotation;
	}
	
	public void setBaseFileFlip(int baseFileFlip) {
		m_baseFileFlip = baseFileFlip;
	}
	
	public int getBaseFileFlip() {
		return m_baseFileFlip;
	}
	
	public void setMrkRotation(double mrkRotation) {
		m_mrkRotation = mrkRotation;
	}
	
	public double getMrkRotation() {
		return m_mrkRotation;
	}
	
	public void setMrkFlip(int mrkFlip) {
		m_mrkFlip = mrkFlip;
	}
	
	public int getMrkFlip() {
		return m_mrkFlip;
	}
}
