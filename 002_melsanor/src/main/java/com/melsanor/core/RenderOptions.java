package com.melsanor.core;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.io.Serializable;

/**
 * RenderOptions.java
 * <P>Render options class contains information and flags used to render a view
 * into a raster image.</P>
 */

public class RenderOptions implements Serializable {

    /**
     * View selector constants, 0 to 3; the ones after DEFAULT_VIEW are for 3D compare views. This
     * class never reads them itself.
     */
    public static final int DEFAULT_VIEW = 0;
    public static final int COMPARE3D_VIEW1 = 1;
    public static final int COMPARE3D_VIEW2 = 2;
    public static final int COMPARE3D_VIEW3 = 3;

    /**
     * Fixed stream identifier; changing it, or changing the non-transient fields, breaks reading
     * objects serialized with the current layout.
     */
    static final long serialVersionUID = 1823870016188501174L;
    
    private String  m_format;
    private PAN_CtlRange m_pageSize;
    private PAN_CtlRange m_source;
    private PAN_CtlRange m_destination;
    private int		m_clone;
    private int     m_page;
    /**
     * Stored as a double so fractional angles survive; getRotate truncates toward zero, so 89.9
     * reads back as 89.
     */
    private double  m_rotate = 0.; //degrees angle
    private int  	m_flip = 0;
    private int     m_background;
    private int     m_foreground;
    private int     m_modes;
    private int     m_fraction;
    private int m_dlIndex;
	/**
	 * Transient, so after deserialization this is 0, not the -1 the constructor sets.
	 */
	private transient int overlayIndex;
    private boolean m_isPrinting;
    private boolean m_isPrintPreview;
    /** flag used to get rid of print shop page border */
    private boolean m_noPageBorder = false;
    private PrintInfo m_printInfo;
    private double[] m_pen;
    private double[] m_dgnPens;

    /**
     * Cache derived from m_background; any change to m_background must reset it to null or
     * getBackgroundColor returns a stale colour.
     */
    private transient Color backgroundColor = null;
    private transient boolean threaded;
    /**
     * Transient, so a deserialized instance has a null lock until setImageLock is called; code
     * that synchronizes on it must allow for that.
     */
    private transient Object imageLock;
    private transient Image image;
    private transient ImageObserver component;
    /**
     * Transient, so after deserialization it is false, not the true set here; the same holds for
     * threaded.
     */
    private transient boolean fillBackgroundFlag = true;

    //transient fields used to prevent unnecessary serialization
    private transient Object doc;

	private int m_viewState;
	private boolean m_isActiveView;

	
    /** for action canceling */           
   	private transient Cancelable cancelable;
   	
   	/** fade or dim level for rendering parts of raster images */
	private double m_dimLevel;
    
	private boolean m_showHighlights;
    private boolean m_forceToBlack;
	
	/** flag indicating antialiasing should be used when rendering */
	private boolean m_antiAliasing;
	
	/** field for indicating the type of anti aliasing support */
	private int m_antiAliasingSupport;
	
	/** flag indicating text anti-aliasing should be used when rendering */
	private boolean m_textAntiAliasing;
	
	/** integer representing the contrast level for image  */
	private int m_contrast;
	
	/** integer representing the brightness level for image  */
	private int m_brightness;
	
	/** flag indicating that the image should be inverted (negative)*/
	private boolean m_invert;
	
	/** 
	 * a homogeneous transform matrix that is applied to all coordinates
	 * before drawing them on screen
	 */
	private HMatrix m_transform;
	
	/**
	 * integer representing image rendering quality that
	 * will be used to scale images
	 */
	private int m_imageRenderingQuality;
	
	/**
	 * -1 is the default for a share ID that is not set.
	 */
	private long m_overlayShareID;
	
	private boolean m_isEmfClientPrinting;
	
	private boolean m_transparent;
	
	private boolean m_enhanceThinLines;
	private boolean m_imageCaching; 

	/**
	 * Constructor to return a default RenderOptions object
	 */
	public RenderOptions() {
		
		//initialize the defaults here
		m_format = "PNG";
		m_pageSize = null;
		m_source = null;
		m_destination = null;
		m_page = 0;
		m_dlIndex = 0;
		// -1 is the default when no overlay is chosen.
		overlayIndex = -1;
		m_rotate = 0.;
		m_flip = 0;
		m_clone = 0;
		m_background = 0;
		m_foreground = 0;
		component = null;
		threaded = true;
		m_pen = null;
		m_dgnPens = null;
		m_modes = 0;
		// Starts at 1, not 0, unlike the other numeric settings.
		m_fraction = 1;
		m_isPrinting = false;
		m_isPrintPreview = false;  
		m_printInfo = null;
		m_noPageBorder = false;
		doc = null;
		m_viewState = 0;
		m_isActiveView = true;
		cancelable = null;

		// A negative value is the default for a dim level that is not set.
		m_dimLevel = -1;
		m_showHighlights = true;
		m_forceToBlack = false;
		m_antiAliasing = false;
	    m_antiAliasingSupport = 0;
	    m_textAntiAliasing = true;
	    m_invert = false;
	    m_contrast = 0;
	    m_brightness = 0;
	    m_transform = null;
	    m_imageRenderingQuality = 0;
	    m_overlayShareID = -1;
	    m_isEmfClientPrinting = false;
		m_transparent = false;
		m_enhanceThinLines = false;
		m_imageCaching = false;
		// Each new instance gets its own lock object; only the copy constructor and setImageLock
		// share one between instances.
		imageLock = new Object();
	}

	/**
	 * Copy constructor
	 * @param ro RenderOptions instance to copy, never null
	 */
	public RenderOptions(RenderOptions ro) {
		// Range fields are deep-copied through their getters, and PrintInfo is copied explicitly.
		// The arrays, transform, image, lock, doc and cancelable are taken by reference, so the
		// copy shares them with ro.
		m_format = ro.getFormat();
		m_pageSize = ro.getPageSize();
		m_source = ro.getSource();
		m_destination = ro.getDestination();
		m_page = ro.getPage();
		m_dlIndex = ro.getDisplayListIndex();
		overlayIndex = ro.getOverlayIndex();
		m_rotate = ro.getRotationAngle();
		m_flip = ro.getFlip();
		m_clone = ro.getClone();
		m_background = ro.getBackground();
		m_foreground = ro.getForeground();
		component = ro.getComponent();
		// Sharing the lock lets the copy and the original synchronize on the same image.
		imageLock = ro.getImageLock();
		image = ro.getImage();
		m_modes = ro.getModes();
		m_fraction = ro.getFraction();
		m_isPrinting = ro.isPrinting();
		m_isPrintPreview = ro.isPrintPreview();
		// PrintInfo is copied here, yet setPrintInfo and getPrintInfo pass the same object through
		// without copying.
		m_printInfo = ro.m_printInfo == null ? null : new PrintInfo(ro.m_printInfo);
		threaded = ro.isThreaded();
		m_pen = ro.getPen();
		m_dgnPens = ro.getDGNPens();
		fillBackgroundFlag = ro.fillBackground();

		m_noPageBorder = ro.isNoPageBorder();

		doc = ro.getDoc();
		m_viewState = ro.getViewState();
		m_isActiveView = ro.isActiveView();
		cancelable = ro.getCancelable();

		m_dimLevel = ro.getDimLevel();
		m_showHighlights = ro.isShowHighlights();
		m_forceToBlack = ro.isForceToBlack();
		m_antiAliasing = ro.isAntiAliasing();
		// Read from the field directly rather than through its getter; the value is the same.
		m_antiAliasingSupport = ro.m_antiAliasingSupport;
		m_textAntiAliasing = ro.isTextAntiAliasing();
		m_contrast = ro.getContrast();
		m_brightness = ro.getBrightness();
		m_invert = ro.isInvert();
		m_transform = ro.getTransfrom();
		m_imageRenderingQuality = ro.getImageRenderingQuality();
		m_overlayShareID = ro.getOverlayShareID();
		m_isEmfClientPrinting = ro.isEmfClientPrinting();
		m_transparent = ro.isTransparent();
		m_enhanceThinLines = ro.isEnhanceThinLines();
		m_imageCaching = ro.isImageCaching();
	}

	/**
	 * Sets the image format
	 */
	public void setFormat(String format) {
		this.m_format = format;
	}
	/**
	 * Gets the image format
	 * @return format an image format
	 */
	public String getFormat() {
		return m_format;
	}
	/**
	* Specifies the zoom rectangle. It is a window within which a portion
	* of the graphics is drawn to fill the destination.
	* @param source a source range
	*/
	public void setSource(PAN_CtlRange source) {
		// Copies the argument, so later changes by the caller do not affect this object; a null
		// argument is not checked.
		m_source = new PAN_CtlRange(source);
	}
	/**
	* Specifies the zoom rectangle. It is a window within which a portion
	* of the graphics is drawn to fill the destination.
	* @return a copy of the source range, or null if not set
	*/
	public PAN_CtlRange getSource() {
		// Returns a copy so callers cannot change the stored range; the same rule holds for page
		// size and destination.
		if (m_source != null) {
			return new PAN_CtlRange(m_source);
		} else {
			return null;
		}
	}

	/**
	 * Sets the rendered page size
	 * @param size a page size, or null
	 */
	public void setPageSize(PAN_CtlRange size) {
		// Unlike setSource and setDestination, this setter accepts null and clears the page size.
		if (size != null) {
			m_pageSize = new PAN_CtlRange(size);
		} else {
			m_pageSize = null;
		}
	}

	/**
	 * Specifies the size of the rendered page.
	 * @return a copy of the page size, or null if not set
	 */
	public PAN_CtlRange getPageSize() {
		if (m_pageSize != null) {
			return new PAN_CtlRange(m_pageSize);
		} else {
			return null;
		}
	}

	/**
	 * Specifies the size of the rendered image or a bounding box of a drawable that
	 * can be something other than image - a screen, printer or a plotter
	 * @param destination it is never null
	 */
	public void setDestination(PAN_CtlRange destination) {
		m_destination = new PAN_CtlRange(destination);
	}
	/**
	 * Specifies the size of the rendered image or a bounding box of a drawable that
	 * can be something other than image - a screen, printer or a plotter
	 * @param r a drawing area represented as a Rectangle instance, never null
	 */
	public void setDestination(Rectangle r) {
		m_destination = new PAN_CtlRange(r);
	}
	/**
	 * Specifies the size of the rendered image or a bounding box of a drawable that
	 * can be something other than image - a screen, printer or a plotter
	 * @param d a drawing area represented as a Dimension instance, never null
	 */
	public void setDestination(Dimension d) {
		m_destination = new PAN_CtlRange(d);
	}
	/**
	* Specifies the size of the rendered image or a bounding box of a drawable that
	* can be something other than image - a screen, printer or a plotter
	* @return a copy of the destination, or null if not set
	*/
	public PAN_CtlRange getDestination() {
		if (m_destination != null) {
			return new PAN_CtlRange(m_destination);
		} else {
			return null;
		}
	}

	/**
	 * Sets the clone count
	 * @param clone clone
	 */
	public void setClone(int clone) {
		this.m_clone = clone;
	}

	public int getClone() {
		return m_clone;
	}

	/**
	 * Page index to render
	 * @param page a page number
	 */
	public void setPage(int page) {
		this.m_page = page;
	}

	/**
	 * Page index to render
	 * @return page a page number
	 */
	public int getPage() {
		return m_page;
	}

	/**
	* Returns the rotation angle truncated to an integer.
	* @return rotate a rotation angle as integer number
	**/
	public int getRotate() {
		// A cast, not rounding: -45.7 becomes -45.
		return (int)m_rotate;
	}
	
	/**
	* Returns the rotation angle.
	* @return rotate a rotation angle as double number
	**/
	public double getRotationAngle() {
		return m_rotate;
	}

	/**
	 * Sets the rotation angle.
	 * @param rotate a rotation angle as integer number
	 */
	public void setRotate(int rotate) {
		m_rotate = rotate;
	}
	/**
	 * Sets the rotation angle.
	 * @param rotate a rotation angle as double number
	 */
	public void setRotate(double rotate) {
		m_rotate = rotate;
	}
	
	public int getFlip() {
		return m_flip;
	}
	
	public void setFlip(int flip) {
		m_flip = flip;
	}
	
	/**
	 * Specifies the image background color.
	 * @param background a background color encoded as 0x00BBGGRR
	 */
	public void setBackground(int background) {
		this.m_background = background;
		// Drops the cached AWT colour so getBackgroundColor rebuilds it from the new value.
		backgroundColor = null; // make sure background color will be re-created when needed
	}

	/**
	 * Specifies the image background color.
	 * @return background a background color encoded as 0x00BBGGRR
	 */
	public int getBackground() {
		return m_background;
	}
	
	/**
	 * Returns the background as an AWT color, created lazily from the integer background.
	 * @return backgroundColor AWT Color containing the value for background in workable form
	 */
	public Color getBackgroundColor() {
        // Built on first use and kept until setBackground resets it. Since the field is transient,
        // it is rebuilt after deserialization.
        if (backgroundColor == null) {
            backgroundColor = new Color(toOpaqueArgb(getBackground()));
        }
        return backgroundColor;
	}

	/**
	 * Specifies the foreground color
	 * @param foreground a foreground color encoded as an integer
	 */
	public void setForeground(int foreground) {
		this.m_foreground = foreground;
	}

	/**
	 * Specifies the foreground color
	 * @return foreground a foreground color encoded as an integer
	 */
	public int getForeground() {
		return m_foreground;
	}

	/**
	 * Sets the render mode bit flags
	 * @param modes the mode flags
	 */
	public void setModes(int modes) {
		this.m_modes = modes;
	}

	/**
	 * Gets the render mode bit flags
	 * @return the mode flags
	 */
	public int getModes() {
		return m_modes;
	}

	/**
	 * Enables a mode represented by one or more bit flags
	 * @param mode flag or a set of flags, as a non-zero number
	 */
	public void enableMode(int mode) {
		// Bitwise OR, so flags that are already set stay set; passing 0 changes nothing.
		m_modes |= mode;
	}

	/**
	 * Disables a mode represented by one or more bit flags
	 * @param mode flag or a set of flags, as a non-zero number
	 */
	public void disableMode(int mode) {
		// Clears only the bits given in mode.
		m_modes &= (~mode);
	}

	/**
	 * Response to whether a mode represented by one or more bit flags is enabled
	 * @param mode flag or a set of flags, as a non-zero number
	 */
	public boolean isModeEnabled(int mode) {
		// True if any one of the bits in mode is set, not all of them; passing 0 always gives
		// false.
		return ((m_modes & mode) != 0);
	}

	/**
	 * @return Returns the fraction of render.
	 */
	public int getFraction() {
		return m_fraction;
	}
	/**
	 * @param fraction The fraction of render to set.
	 */
	public void setFraction(int fraction) {
		m_fraction = fraction;
	}

	/**
	 * This identifies the display list index that is one convention used to categorize
	 * a layered model to support the concept of a drawing with multiple views
	 * - the semantics of the collection of renderable components
	 * @return DisplayListIndex
	 */
	public int getDisplayListIndex() {
		return m_dlIndex;
	}

	/**
	 * This identifies the display list index that is one convention used to categorize
	 * a layered model to support the concept of a drawing with multiple views
	 * - the semantics of the collection of renderable components
	 * @param displayListIndex the display list index
	 */
	public void setDisplayListIndex(int displayListIndex) {
		this.m_dlIndex = displayListIndex;
	}
	
	public int getOverlayIndex() {
		return overlayIndex;
	}
	
	public void setOverlayIndex(int overlayIndex) {
		this.overlayIndex = overlayIndex;
	}

	/**
	 * Sets whether the view is rendered for printing.
	 * @param printing true if rendering for printing
	 */
	public void setPrinting(boolean printing) {
		this.m_isPrinting = printing;
	}

	/**
	 * Determine if the view is configured for printing.
	 * @return m_isPrinting, true if rendering for printing
	 */
	public boolean isPrinting() {
		return m_isPrinting;
	}

	/**
	 * Sets whether the view is rendered for print preview.
	 * @param printPreview true if rendering for print preview
	 */
	public void setPrintPreview(boolean printPreview) {
		this.m_isPrintPreview = printPreview;
	}

	/**
	 * Determine if the view is configured for print preview.
	 * @return m_isPrintPreview, true if rendering for print preview
	 */
	public boolean isPrintPreview() {
		return m_isPrintPreview;
	}

	/**
	 * Information related to printing which includes user printing options
	 * @return PrintInfo, may be null
	 */
	public PrintInfo getPrintInfo() {
		return m_printInfo;
	}
	
	/**
	 * Set the intended user options for printing including
	 * pages, printer, etc.
	 * @param printInfo print options
	 */				
	public void setPrintInfo(PrintInfo printInfo) {
		this.m_printInfo = printInfo;
	}

	/**
	 * <P>Get style table used for render</P>
	 * @return m_pen array of pen values
	 */             
	public double[] getPen() {
		// Returns the stored array itself, so changes by the caller show up here and in every copy
		// made through the copy constructor.
		return m_pen;
	}

	/**
	 * <P>Set style table used for render</P>
	 * @param m_pen array of pen values
	 */
	public void setPen(double[] m_pen) {
		this.m_pen = m_pen;
	}

	public double[] getDGNPens() {
		return (m_dgnPens);
	}

	/**
	 * <P>Set DGN style table used for render</P>
	 * @param m_dgnPens array of DGN pen values
	 */
	public void setDGNPens(double[] m_dgnPens) {
		this.m_dgnPens = m_dgnPens;
	}

	/** @return fillBackground  */  
	public boolean fillBackground() {
		return fillBackgroundFlag;
	}
	
	/** 
	 * Specifies whether the image background should be filled.
	 * @param fillBackground
	 */
	public void setFillBackground(boolean fillBackground) {
		this.fillBackgroundFlag = fillBackground;
	}

	/**
	 * <P>Returns the image observer component</P>
	 * @return component
	 */
	public ImageObserver getComponent() {
		return component;
	}
	/**
	 * <P>Sets the image observer component</P>
	 * @param comp
	 */
	public void setComponent(ImageObserver comp) {
		this.component = comp;
	}

	public Object getImageLock() {
		return imageLock;
	}

	/**
	 * @param dwgLock
	 */
	public void setImageLock(Object dwgLock) {
		this.imageLock = dwgLock;
	}

	/** @return image */
	public Image getImage() {
		return image;
	}
	/**
	 * @param image
	 */
	public void setImage(Image image) {
		this.image = image;
	}

	/**
	 * Whether rendering is threaded
	 * @return true if rendering is threaded
	 */
	public boolean isThreaded() {
		return threaded;
	}

	/**
	 * Specifies whether rendering is threaded
	 * @param threaded
	 */
	public void setThreaded(boolean threaded) {
		this.threaded = threaded;
	}

	/**
	 * @return m_noPageBorder, Flag used to get rid of page border for print shop printing
	 */
	public boolean isNoPageBorder() {
		return m_noPageBorder;
	}

	/**
	 * @param noBorder Flag used to get rid of page border for print shop printing
	 */
	public void setNoPageBorder(boolean noBorder) {
		this.m_noPageBorder = noBorder;
	}


	public void setDoc(Object doc) {
		this.doc = doc;
	}

	public Object getDoc() {
		return doc;
	}

	/**
	 * Helper method that performs AWT Color conversions
	 * @param rgb 24bit color with red in the low byte
	 * @return opaque 32bit ARGB color
	 */
	private int toOpaqueArgb(int rgb) {
		// Swaps the red and blue bytes and forces full alpha; bits 24 to 31 of the input are
		// ignored. Example: 0x00332211 becomes 0xFF112233, that is R=0x11, G=0x22, B=0x33.
		return 0xFF000000 | (((rgb & 0x000000FF) << 16) |
		        ((rgb & 0x0000FF00) << 0) | ((rgb & 0x00FF0000) >> 16));
	}

	/**
	 * Specifies 3D viewer state
	 *
	 * @param viewState
	 */
	public void setViewState(int viewState) {
		m_viewState = viewState;
	}

	public int getViewState() {
		return m_viewState;
	}

	/**
	 * This flag is used to decide which view should be rendered.
	 * When this is false, ViewState decides which view to render.
	 *
	 * @param isActiveView
	 */
	public void setActiveView(boolean isActiveView) {
		m_isActiveView = isActiveView;
	}

	public boolean isActiveView() {
		return m_isActiveView;
	}
	/**
	 * This is where you pass in a feedback from the user on whether this operation to be canceled
	 * @param cancelable
	 *
	 */
	public void setCancelable(Cancelable cancelable) {
		this.cancelable = cancelable;
	}

	/**
	 * The currently set <i>object that can be canceled</i> passed by the user for notification specific to this action
	 *
	 */
	public Cancelable getCancelable() {
		return cancelable;
	}

	/**
	 * DimLevel is used for rendering parts in a "dimmed" or faded state
	 * @return the dim level
	 */
	public double getDimLevel() {
		return m_dimLevel;
	}

	/**
	 * DimLevel is used for rendering parts in a "dimmed" or faded state
	 * @param dimLevel
	 */
	public void setDimLevel(double dimLevel) {
		this.m_dimLevel = dimLevel;
	}

	/**
	 * Determines whether highlight rendering should show highlighted elements
	 * @return true if highlights are shown
	 */
	public boolean isShowHighlights() {
		return m_showHighlights;
	}

	/**
	 * Determines whether highlight rendering should show highlighted elements
	 * should be enabled
	 * @param showHighlights
	 */
	public void setShowHighlights(boolean showHighlights) {
		this.m_showHighlights = showHighlights;
	}

	/**
	 * Determines whether parts should be rendered in a black color
	 * @return true if forced to black
	 */
	public boolean isForceToBlack() {
		return m_forceToBlack;
	}

	/**
	 * Determines whether parts should be rendered in a black color
	 * @param forceToBlack
	 */
	public void setForceToBlack(boolean forceToBlack) {
		this.m_forceToBlack = forceToBlack;
	}

	/** Used for determining if display of image should be antialiased. 
	 * @return m_antiAliasing, true if antialiased should occur*/
	public boolean isAntiAliasing() {
		return m_antiAliasing;
	}

	/** Used for determining if display of image should be antialiased. 
	 * @param isAntialiased true if antialiased should occur*/
	public void setAntiAliasing(boolean isAntialiased) {
		m_antiAliasing = isAntialiased;
	}

	/** Field used for indicating the level of support for anti-aliasing on 
	 * the whole 
	 * @return antiAliasingSupport type of support for anti aliasing*/
	public int getAntiAliasingSupport() {
		return m_antiAliasingSupport;
	}

	/** Field used for indicating the level of support for anti-aliasing on 
	 * the whole 
	 * @param isAntialiased type of support for anti aliasing*/
	public void setAntiAliasingSupport(int isAntialiased) {
		m_antiAliasingSupport = isAntialiased;
	}
	
	/** Used for determining if display of text should be antialiased. 
	 * @return m_textAntiAliasing, true if antialiased should occur*/
	public boolean isTextAntiAliasing() {
		return m_textAntiAliasing;
	}

	/** Used for determining if display of text should be antialiased. 
	 * @param isTextAntialiased true if antialiased should occur*/
	public void setTextAntiAliasing(boolean isTextAntialiased) {
		m_textAntiAliasing = isTextAntialiased;
	}

	
	/** 
	 * Number representing the integer contrast to be applied to the image
	 * 
	 * @return a number representing the contrast level of the image
	 */
	public int getContrast() {
		return m_contrast;
	}

	/**
	 * Used for determining the amount of contrast the image should be applied
	 * when it is rendered
	 * 
	 * @param contrast
	 */
	public void setContrast(int contrast) {
	    m_contrast = contrast;
	}
	

	/** 
	 * Number representing the integer brightness to be applied to the image
	 * 
	 * @return a number representing the brightness level of the image
	 */
	public int getBrightness() {
		return m_brightness;
	}

	/**
	 * Used for determining the amount of brightness the image should be applied
	 * when it is rendered
	 * 
	 * @param brightness
	 */
	public void setBrightness(int brightness) {
	    m_brightness = brightness;
	}

	/** Used for determining if the image should be inverted
	 * @return m_invert, true if image should be inverted*/
	public boolean isInvert() {
		return m_invert;
	}

	/** Used for determining if the image should be inverted
	 * 
	 * @param isInvert, true if image should be inverted
	 */
	public void setInvert(boolean isInvert) {
		m_invert = isInvert;
	}

	/** this is used for saving the state of the transformation
	 * 
	 * @return m_transform
	 */
	public HMatrix getTransfrom() {
		// The name is misspelled but it is the getter used by the copy constructor and toString;
		// renaming it changes the public API.
		return m_transform;
	}
	
	/**
	 * @param matrix a homogenous matrix for transforming doubles
	 */
	public void setTransform(HMatrix matrix) {
		m_transform = matrix;
	}
	
	/**
	 * @param renderingQuality image rendering quality
	 */
	public void setImageRenderingQuality(int renderingQuality) {	
		this.m_imageRenderingQuality= renderingQuality;
	}
	

	/**
	 * @return renderingQuality image rendering quality
	 */
	public int getImageRenderingQuality() {	
		return m_imageRenderingQuality;
	}

	/**
	 * This identifies the overlay share ID
	 * @return overlay share ID, -1 by default
	 */
	public long getOverlayShareID() {
		return m_overlayShareID;
	}

	/**
	 * This identifies the overlay share ID
	 * @param overlayID overlay share ID
	 */
	public void setOverlayShareID(long overlayID) {
		this.m_overlayShareID = overlayID;
	}

	/** 
	 * Whether or not we want the printer driver to be able to send down EMF commands.
	 * @param newVal yes or no
	 */
	public void setEMFClientPrinting(boolean newVal) {
		m_isEmfClientPrinting = newVal;
	}
	/**
	 * Whether or not we want the printer driver to be able to send down EMF commands.
	 * @return boolean yes or no
	 */
	public boolean isEmfClientPrinting() {
		return m_isEmfClientPrinting;
	}

	
	/**
	 * Whether or not we want the image alpha channel to reflect background.
	 * @param newVal yes or no
	 */
	public void setTransparent(boolean newVal) {
		m_transparent = newVal;
	}
	/**
	 * Whether or not we want the image alpha channel to reflect background.
	 * @return boolean yes or no
	 */
	public boolean isTransparent() {
		return m_transparent;
	}

	/**
	 * set to enhance thin lines
	 * @param newVal yes or no
	 */
	public void setEnhanceThinLines(boolean newVal) {
		m_enhanceThinLines = newVal;
	}
	/**
	 * are we enhancing thin lines? 
	 * @return boolean yes or no
	 */
	public boolean isEnhanceThinLines() {
		return m_enhanceThinLines;
	}

	/**
	 * set to cache images
	 * @param newVal yes or no
	 */
	public void setImageCaching(boolean newVal) {
		m_imageCaching = newVal;
	}

	/**
	 * are we caching images? 
	 * @return boolean yes or no
	 */
	public boolean isImageCaching() {
		return m_imageCaching;
	}

	/**
	 * toString for debugging
	 */
	 @Override
	 public String toString() {
		 // Building this string calls getBackgroundColor, which can fill the colour cache as a
		 // side effect. Pens show as array identities, not their contents.
		 return ("RenderOptions[" + 
				 " format=" + getFormat() + 
				 " pageSize=" + getPageSize() +
				 " source=" + getSource() + 
				 " destination=" + getDestination() +
				 " page=" + getPage() + 
				 " dlIndex=" + getDisplayListIndex() +
				 " overlayIndex=" + getOverlayIndex() +
				 " rotate=" + getRotationAngle() +
				 " flip=" + getFlip() +
				 " clone=" + getClone() +
				 " background RGB=0x" + Integer.toHexString(getBackground()) +
				 " background Clr="+ getBackgroundColor()+
				 " foreground RGB=0x" + Integer.toHexString(getForeground()) +
				 " component=" + getComponent() +
				 " imageLock=" + getImageLock() +
				 " image=" + getImage() +
				 " modes=" + getModes() +
				 " fraction=" + getFraction() +
				 " isPrinting=" +isPrinting() +
				 " printInfo=" + getPrintInfo() +
				 " threaded=" +  isThreaded() +
				 " pen=" + getPen() +
				 " dgnPens=" + getDGNPens() +
				 " fillBackground=" + fillBackground() +
				 " noPageBorder=" + isNoPageBorder() +
				 " doc=" + getDoc() +
				 " viewState=" + getViewState() +
				 " isActiveView=" + isActiveView() + 
				 " cancelable=" +  getCancelable() +
				 " dimLevel=" + getDimLevel() +
				 " showHighlights=" +  isShowHighlights() +
				 " forceToBlack=" + isForceToBlack() +
				 " antiAliasing=" + isAntiAliasing() +
				 " antiAliasingSupport=" + getAntiAliasingSupport() +
				 " textAntiAliasing=" + isTextAntiAliasing() +
				 " contrast=" + getContrast() +
				 " brightness=" + getBrightness() +
				 " invert=" + isInvert() +
				 " transform=" + getTransfrom() +
				 " imageRenderingQuality=" +  getImageRenderingQuality() +
				 " overlayShareID=" + getOverlayShareID() +
				 " isEmfClientPrinting=" + isEmfClientPrinting() +
				 " isTransparent" + isTransparent() +
				 " isEnhanceThinLines" + isEnhanceThinLines() +
				 "]");
	 }

}
