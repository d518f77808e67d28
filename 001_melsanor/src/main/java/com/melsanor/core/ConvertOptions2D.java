package com.melsanor.core;

/**
 * Base class which contains options shared for conversions between 2D formats.
 */
public abstract class ConvertOptions2D extends ConvertOptions {

	/// The serial version UID.
	@SuppressWarnings("hiding")
	static final long serialVersionUID = 508026000578956222L;

	/**
	 * Defaults to AUTO (-1). setColorDepth(int[], int) also falls back to AUTO.
	 */
	private int m_colorDepth;

	private int fgColor;

	/**
	 * Holds TYPE_SIZE or TYPE_SCALE. The default 0 is TYPE_SIZE.
	 */
	private int m_scaleType;

	private int m_scaleFactor;

	/**
	 * Width and height default to 10.5 by 8.0, and the constructor sets m_units to inches.
	 */
	private double m_width;

	private double m_height;

	private int m_pageSize;

	private int m_units;

	private double m_stepsPerInch;

	private int m_area;

	/**
	 * This shadows the base class's private m_overwrite. Only this field backs isOverwrite and
	 * setOverwrite here.
	 */
	private boolean m_overwrite;

	/**
	 * Holds PAGES_ALL, PAGES_RANGE or PAGES_CURRENT. The from and to pages default to 1.
	 */
	private int m_pages;

	private int m_fromPage;

	private int m_toPage;

	/**
	 * Held as a private copy. The getter and setter both copy, so callers never share this object.
	 */
	private PAN_CtlRange m_inputRange;

	/**
	 * Markups, overlays and properties are stored and returned as the same arrays, so changes made
	 * by the caller show through.
	 */
	private String[] m_markups;

	private OverlayInfo[] m_overlays;

	private Property[] m_properties;

	/**
	 * This class overrides getCancelable and setCancelable with this transient field, so the
	 * inherited m_cancelable is left unset.
	 */
	private transient Cancelable m_calcelable;

	private TreeModifier m_treeModifier;

	/**  Color Reduction Entry in Convert file format. */
	final public static String ENTRY_CVT_COLRED = "COLORREDUCTION";

	final public static String ENTRY_CVT_XRESOLUTION = "XResolution";

	final public static String ENTRY_CVT_YRESOLUTION = "YResolution";

	/**  Input File Name entry. */
	final public static String ENTRY_CVT_INPUT = "INPUTFILE";

	/**  Output Units entry. */
	final public static String ENTRY_CVT_UNITS = "UNITS";

	/**  Output pixel units for units entry */
	final public static String DENTRY_CVT_UNITS_PIXELS = "PIXEL";

	/** Output mm units for units entry */
	final public static String DENTRY_CVT_UNITS_MM = "MM";

	/** Output inch units for units entry */
	final public static String DENTRY_CVT_UNITS_INCH = "INCH";

	/**  Output Steps per Inch for pixel units entry */
	final public static String ENTRY_CVT_SPERINCH = "STEPSPERINCH" ;

	/**  Output Steps per Inch for pixel units in Vector section of ini*/
	final public static String ENTRY_CVT_VECSPERINCH = "VECSTEPSPERINCH" ;

	/**  Output DPI for pixel units in Raster section of ini*/
	final public static String ENTRY_CVT_RASTERDPI = "RASTERDPI" ;

	/**  Output Width Entry */
	final public static String ENTRY_CVT_WIDTH = "WIDTH";

	/**  Output Height Entry */
	final public static String ENTRY_CVT_HEIGHT = "HEIGHT";

	/**  Output Color Depth Entry */
	final public static String ENTRY_CVT_COLORDEPTH = "COLORDEPTH";

	/**  Output Color Depth Entry */
	final public static String DENTRY_CVT_COLORDEPTH_ORIG = "ORIGINAL";

	/**  Output Area Entry */
	final public static String ENTRY_CVT_AREA = "CONVERTAREA";

	/**  Convert Display Area Entry */
	final public static String DENTRY_CVT_AREA_DISPLAY = "DISPLAY";

	/**  Convert Extents Area Entry */
	final public static String DENTRY_CVT_AREA_EXTENTS = "EXTENTS";

	/**  Convert True Extents Area Entry */
	final public static String DENTRY_CVT_AREA_TEXTENTS = "TRUEEXTENTS";

	/**  Convert Selected Area Entry */
	final public static String DENTRY_CVT_AREA_SELECTED = "SELECTED";

	/**  Convert Output Page Size Entry */
	final public static String ENTRY_CVT_PAGESIZE = "OUTPUTPAGESIZE";

	/**  Vector Output size Entry */
	final public static String ENTRY_CVT_VCOUTSIZE = "VECTOROUTSIZE";

	/**  Raster Output size Entry */
	final public static String ENTRY_CVT_RSOUTSIZE = "RASTEROUTSIZE";

	/**  Scaling Entry from Convert File Defs */
	final public static String ENTRY_CVT_SCALING = "SCALING";

	/**  Scaling Factor Entry from Convert File Defs */
	final public static String ENTRY_CVT_SCALING_FACTOR = "SCALINGFACTOR";

	/**  Overwrite */
	final public static String ENTRY_CVT_OVERWRITE = "OVERWRITE";

	/** Pen thickness scale**/
	final public static String ENTRY_CVT_THICKNESS_SCALE="ThicknessScale";

	/** PEN thickness FileName**/
	final public static String ENTRY_CVT_PENTHICKNESS_FNAME="PenThicknessFname";

	/** Entry to override thick lines **/
	final public static String ENTRY_CVT_OVERRIDE_THICKLINES="OverrideThickLines";

	/** Number of pages to convet entry  */
	final public static String ENTRY_CVT_PAGES = "Pages";

	/** First page to convert */
	final public static String ENTRY_CVT_FROM_PAGE = "FromPage";

	/** Last page to convert */
	final public static String ENTRY_CVT_TO_PAGE = "ToPage";

	/** Conversion Width Table Section */
	final public static String SECTN_CVT_WIDTH_TABLE = "Conversion/WidthTable";

	/** Width Table Entry Widths*/
	final public static String ENTRY_CVT_WIDTHS = "Widths";

	final public static String ENTRY_CVT_ENT_COLOR = "Color";

	/**  Convert Page Size in Inches Section in ini */
	final public static String SECTN_PAGEINCH = "PAGESIZEINCH";

	/** Pagesize inch entry A entry */
	final public static String ENTRY_PAGEINCH_A = "A";

	/** Pagesize inch entry B entry */
	final public static String ENTRY_PAGEINCH_B = "B";

	/** Pagesize inch entry C entry */
	final public static String ENTRY_PAGEINCH_C = "C";

	/** Pagesize inch entry D entry */
	final public static String ENTRY_PAGEINCH_D = "D";

	/** Pagesize inch entry E entry */
	final public static String ENTRY_PAGEINCH_E = "E";

	/**  Convert Page Size in mm Section in ini */
	final public static String SECTN_PAGEMM = "PAGESIZEMM";

	/** Pagesize mm entry A4 entry */
	final public static String ENTRY_PAGEMM_A4 = "A4";

	/** Pagesize mm entry A3 entry */
	final public static String ENTRY_PAGEMM_A3 = "A3";

	/** Pagesize mm entry A2 entry */
	final public static String ENTRY_PAGEMM_A2 = "A2";

	/** Pagesize mm entry A1 entry */
	final public static String ENTRY_PAGEMM_A1 = "A1";

	/** Pagesize mm entry A0 entry */
	final public static String ENTRY_PAGEMM_A0 = "A0";

	/**  Convert Pen Mapping Section in ini */
	final public static String SECTN_PENS = "Pen Mapping";

	/** Pen mapping entry */
	final public static String ENTRY_PENS_PENS = "PENS";

	final public static String SIZE_SEP = "X";

	/**
	 * Values for m_scaleType.
	 */
	public static final int TYPE_SIZE 				= 0;
	public static final int TYPE_SCALE 				= 1;

	/**
	 * Values for m_area. getAreaInt and getAreaString convert between these and the
	 * DENTRY_CVT_AREA_* strings.
	 */
	public static final int AREA_EXTENTS 			= 0;
	public static final int AREA_DISPLAY 			= 1;
	public static final int AREA_TEXTENTS 			= 2;
	public static final int AREA_SELECTED 			= 3;

	public static final int PAGES_ALL 				= 0;
	public static final int PAGES_RANGE 				= 1;
	public static final int PAGES_CURRENT 				= 2;

	/*
	 *Automatic value
	 */

	public static final int AUTO 				= -1;

	/**
	 * Creates a new <code>ConvertOptions2D</code> instance initialized with default values.
	 */
	public ConvertOptions2D() {
		// Delegates so that both constructors share the same defaults, with an empty format.
		this("");
	}

	/**
	 * Creates a new <code>ConvertOptions2D</code> instance initialized with default
	 * values and a format string.
	 *
	 * @param _format the format string
	 */
	public ConvertOptions2D(String _format) {
		// m_treeModifier is not set here and stays null.
		m_format = _format;
		m_subFormatID = 0;
		m_fileName = "";

		m_colorDepth = AUTO;
		fgColor = 0;
		m_scaleType = 0;
		m_scaleFactor = 100;
		m_width = 10.5;
		m_height = 8.0;
		m_pageSize = 0;
		m_units = Constants.UNITS_INCH;
		m_stepsPerInch = 1016;
		m_area = AREA_EXTENTS;

		m_overwrite = false;

		m_pages = PAGES_CURRENT;
		m_fromPage = 1;
		m_toPage = 1;

		m_inputRange = null;
		m_markups = null;
		m_overlays = null;
		m_properties = null;

		m_calcelable = null;
	}

	/**
	 * Creates a new <code>ConvertOptions2D</code> instance from
	 * the argument.
	 * The option object that will be copied.
	 */
	public ConvertOptions2D(ConvertOptions2D _options) {
		// Fields are read through the getters. The input range arrives as a new copy, while the
		// arrays, Cancelable and tree modifier are shared with the source.
		m_format = _options.getFormat();
		m_subFormatID = _options.getSubFormatID();
		m_fileName = _options.getFileName();

		m_colorDepth = _options.getColorDepth();
		fgColor = _options.getForeground();
		m_scaleType = _options.getScaleType();
		m_scaleFactor = _options.getScaleFactor();
		m_width = _options.getWidth();
		m_height = _options.getHeight();
		m_pageSize = _options.getPageSize();
		m_units = _options.getUnits();
		m_stepsPerInch = _options.getStepsPerInch();
		m_area = _options.getArea();

		m_overwrite = _options.isOverwrite();

		m_pages = _options.getPages();
		m_fromPage = _options.getFromPage();
		m_toPage = _options.getToPage();
		m_inputRange = _options.getInputRange();
		m_markups = _options.getMarkups();
		m_overlays = _options.getOverlays();
		m_properties = _options.getProperties();
		m_calcelable = _options.getCancelable();
		m_treeModifier = _options.getTreeModifier();
	}

	//ColorDepth
	/** Returns the color depth to use                                        */
	public int getColorDepth(){
		return m_colorDepth;
	}

	public void setColorDepth(int depth){
		m_colorDepth = depth;
	}

	public int getScaleType(){
		return m_scaleType;
	}
	public void setScaleType(int type){
		m_scaleType = type;
	}

	public int getScaleFactor(){
		return m_scaleFactor;
	}
	public void setScaleFactor(int factor){
		m_scaleFactor = factor;
	}

	public double getWidth(){
		return m_width;
	}
	public void setWidth(double width){
		m_width = width;
	}

	public double getHeight(){
		return m_height;
	}
	public void setHeight(double height){
		m_height = height;
	}

	public int getPageSize(){
		return m_pageSize;
	}
	public void setPageSize(int size){
		m_pageSize = size;
	}

	public int getUnits(){
		return m_units;
	}
	public void setUnits(int units){
		m_units = units;
	}

	public double getStepsPerInch(){
		return m_stepsPerInch;
	}
	public void setStepsPerInch(double stepsPerInch){
		m_stepsPerInch = stepsPerInch;
	}

	public int getArea(){
		return m_area;
	}
	public void setArea(int area){
		m_area = area;
	}

	public boolean isOverwrite() {
		return m_overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		m_overwrite = overwrite;
	}

	public int getPages(){
		return m_pages;
	}
	public void setPages(int pages){
		m_pages = pages;
	}

	public int getFromPage(){
		return m_fromPage;
	}
	public void setFromPage(int page){
		m_fromPage = page;
	}

	public int getToPage(){
		return m_toPage;
	}
	public void setToPage(int page){
		m_toPage = page;
	}

	/**
	 * Returns Input range. If not null then this is the range of the
	 * input to convert.
	 */
	public PAN_CtlRange getInputRange(){
		// Returns a copy, so changing it does not alter these options.
		return m_inputRange == null ? null : new PAN_CtlRange(m_inputRange);
	}

	/**
	 * Sets input range.
	 * If not null, control to convert as input is the specified range.
	 * The range specifies points within the isolated input area that defined the bounding box
	 * for the control to convert as input.
	 */
	public void setInputRange(PAN_CtlRange range) {
		// Stores a copy, so later changes to the caller's range are not seen here.
		m_inputRange = range == null ? null : new PAN_CtlRange(range);
	}

	public String[] getMarkups(){
		return m_markups;
	}
	public void setMarkups(String[] markups){
		m_markups = markups;
	}

	public OverlayInfo[] getOverlays() {
		return m_overlays;
	}
	public void setOverlays(OverlayInfo[] overlays) {
		m_overlays = overlays;
	}

	public Property[] getProperties() {
		return m_properties;
	}
	public void setProperties(Property[] properties) {
		m_properties = properties;
	}

	/** Returns the pen mappings to use                                        */
	public abstract Object getPens();

	/** Sets the pen mappings to use                                        */
	public abstract void setPens(Object mappings);

	/** Gets the Cancelable object associated with this object. */
	public Cancelable getCancelable() {
		return m_calcelable;
	}

	/** Sets the Cancelable object associated with this object. */
	public void setCancelable(Cancelable c) {
		m_calcelable = c;
	}

	public  int getForeground() {
		return fgColor;
	}

	public  void setForeground(int color) {
		fgColor = color;
	}

	/**
	 * Sets color depth.
	 *
	 * @param depths array of available color depth supported by convert library or null.
	 * @param depthSetting index of requested color depth.
	 *
	 * If color depth is not supported, default value (AUTO) is set.
	 */
	public void setColorDepth(int depths[], int depthSetting) {
		// A null array or an index out of range gives AUTO. For example, with depths {1, 8, 24},
		// setting 2 gives 24 and setting 3 gives AUTO.
		if (depths == null || depthSetting < 0 || depthSetting >= depths.length)
			setColorDepth(AUTO);
		else
			setColorDepth(depths[depthSetting]);
	}

	/**
	 * Returns the index corresponding to the proper
	 * unit parameter
	 */
	public static int getUnitInt(String unit){
		// The comparison is case-sensitive, and a null unit throws NullPointerException. Any
		// string other than "PIXEL" or "MM", including "mm", maps to inches.
		if(unit.equals(DENTRY_CVT_UNITS_PIXELS)){
			return Constants.UNITS_PIXEL;
		}else if(unit.equals(DENTRY_CVT_UNITS_MM)){
			return Constants.UNITS_MM;
		}else{
			//Default, inches
			return Constants.UNITS_INCH;
		}
	}

	/**
	 * Returns the unit string for the given int
	 */
	public static String getUnitString(int id){
		// Any code other than pixel or mm gives "INCH". For example, UNITS_TWIPS comes back as
		// "INCH" and then reads back as inches.
		switch(id){
			case Constants.UNITS_PIXEL:
				return DENTRY_CVT_UNITS_PIXELS;

			case Constants.UNITS_MM:
				return DENTRY_CVT_UNITS_MM;

			default:
				return DENTRY_CVT_UNITS_INCH;
		}
	}

	/**
	 * Returns the ConvertOptions area int based
	 * on the given string.
	 */
	public static int getAreaInt(String area){
		// The comparison is case-sensitive, and a null area throws NullPointerException. Unmatched
		// strings give AREA_EXTENTS.
		if(area.equals(DENTRY_CVT_AREA_DISPLAY)){
			return AREA_DISPLAY;
		}else if(area.equals(DENTRY_CVT_AREA_TEXTENTS)){
			return AREA_TEXTENTS;
		}else if(area.equals(DENTRY_CVT_AREA_SELECTED)){
			return AREA_SELECTED;
		}else{
			//Default
			return AREA_EXTENTS;
		}
	}

	/**
	 * Returns the ConvertOPtions area string for the given int
	 */
	public static String getAreaString(int id){
		// Unknown codes give "EXTENTS".
		switch(id){
			case AREA_DISPLAY:
				return DENTRY_CVT_AREA_DISPLAY;

			case AREA_TEXTENTS:
				return DENTRY_CVT_AREA_TEXTENTS;

			case AREA_SELECTED:
				return  DENTRY_CVT_AREA_SELECTED;

			default:
				return DENTRY_CVT_AREA_EXTENTS;
		}
	}

	/**
	 * Returns the tree modifier to be used to dynamically modify
	 * tree on conversion.
	 */
	public TreeModifier getTreeModifier() {
		return m_treeModifier;
	}

	/**
	 * Sets tree modifier to be used to dynamically modify tree on conversion.
	 */
	public void setTreeModifier(TreeModifier treeModifier) {
		m_treeModifier = treeModifier;
	}
}

// end of file
