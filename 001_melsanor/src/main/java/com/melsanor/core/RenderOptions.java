package com.melsanor.core;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.io.Serializable;

/**
 * This class provides information for rendering
 */
public class RenderOptions implements Serializable {
    /**
     * View ids 1 to 3 are the compare slots; 0 is the normal view.
     */
    public static final int DEFAULT_VIEW = 0;
    public static final int COMPARE3D_VIEW1 = 1;
    public static final int COMPARE3D_VIEW2 = 2;
    public static final int COMPARE3D_VIEW3 = 3;
    
    static final long serialVersionUID = 1823870016188501174L;

    private String m_format;
    private PAN_CtlRange m_pageSize;
    private PAN_CtlRange m_source;
    private PAN_CtlRange m_destination;
    private int m_clone;
    private int m_page;
    private double m_rotate = 0;
    private int m_flip = 0;
    private int m_background;
    private int m_foreground;
    private int m_modes;
    private int m_fraction;
    private int m_dlIndex;
    /**
     * Transient fields are not serialized; after deserialization m_overlayIndex is 0, not the -1
     * the constructor sets, and the lock, image, observer, doc and cancelable fields are null.
     */
    private transient int m_overlayIndex;
    private boolean m_isPrinting;
    private boolean m_noPageBorder = false;

    private PrintInfo m_printInfo;

    private double m_pen[];

    private double m_dgnPens[];

    /**
     * This is a cache derived from m_background; it is rebuilt lazily and must be cleared whenever
     * m_background changes.
     */
    private transient Color m_backgroundColor = null;

    private transient boolean m_threaded;

    private transient Object m_imageLock;

    private transient Image m_image;

    private transient ImageObserver m_component;

    /**
     * Because the field is transient, a deserialized instance has this false even though a new one
     * starts true.
     */
    private transient boolean m_fillBackground = true;

    private transient Object m_doc;

    private int m_viewState;

    private boolean m_isActiveView;

    private transient Cancelable m_cancelable;

    /**
     * Constructor to create a RenderOptions object.
     */
    public RenderOptions() {
        m_format = "PNG";
        m_pageSize = null;
        m_source = null;
        m_destination = null;
        m_page = 0;
        m_dlIndex = 0;
        // -1 is the constructor's value for "no overlay"; 0 is a valid overlay index.
        m_overlayIndex = -1;
        m_rotate = 0.0;
        m_flip = 0;
        m_clone = 0;
        m_background = 0;
        m_foreground = 0;
        m_component = null;
        m_threaded = true;
        m_pen = null;
        m_dgnPens = null;
        m_modes = 0;
        m_fraction = 1;
        m_isPrinting = false;
        m_printInfo = null;
        m_noPageBorder = false;
        m_doc = null;
        m_viewState = 0;
        m_isActiveView = true;
        m_cancelable = null;
        // Each new instance gets its own lock object, while the copy constructor shares the
        // source's lock so that copies synchronize on the same object.
        m_imageLock = new Object();
    }

    /**
     * The rectangle fields are copied deeply through the getters, but the pen arrays, PrintInfo,
     * image, observer, doc and cancelable are shared references. m_backgroundColor is left null
     * and is rebuilt on first use.
     */
    public RenderOptions(RenderOptions renderOpt) {
        m_format = renderOpt.getFormat();
        m_pageSize = renderOpt.getPageSize();
        m_source = renderOpt.getSource();
        m_destination = renderOpt.getDestination();
        m_page = renderOpt.getPage();
        m_dlIndex = renderOpt.getDisplayListIndex();
        m_overlayIndex = renderOpt.getOverlayIndex();
        m_rotate = renderOpt.getRotationAngle();
        m_flip = renderOpt.getFlip();
        m_clone = renderOpt.getClone();
        m_background = renderOpt.getBackground();
        m_foreground = renderOpt.getForeground();
        m_component = renderOpt.getComponent();
        m_imageLock = renderOpt.getImageLock();
        m_image = renderOpt.getImage();
        m_modes = renderOpt.getModes();
        m_fraction = renderOpt.getFraction();
        m_isPrinting = renderOpt.isPrinting();
        m_printInfo = renderOpt.getPrintInfo();
        m_threaded = renderOpt.isThreaded();
        m_pen = renderOpt.getPen();
        m_dgnPens = renderOpt.getDGNPens();
        m_fillBackground = renderOpt.fillBackground();
        m_noPageBorder = renderOpt.isNoPageBorder();
        m_doc = renderOpt.getDoc();
        m_viewState = renderOpt.getViewState();
        m_isActiveView = renderOpt.isActiveView();
        m_cancelable = renderOpt.getCancelable();
    }

    /**
     * Sets the image format.
     * @param format The image format.
     */
    public void setFormat(String format) {
        this.m_format = format;
    }

    /**
     * Gets the current image format.
     * @return The current image format.
     */
    public String getFormat() {
        return m_format;
    }

    /**
     * Specifies the source cropping rectangle for rendering, in document
     * coordinates.
     */
    public void setSource(PAN_CtlRange source) {
        // The constructor copies its argument, so later changes to the caller's range do not
        // affect these options; passing null is not guarded here, unlike setPageSize.
        this.m_source = new PAN_CtlRange(source);
    }

    /**
     * Gets the source cropping rectangle for rendering, in document
     * coordinates. If a source cropping rectangle isn't specified, the result will
     * be null.
     */
    public PAN_CtlRange getSource() {
        if (m_source != null) {
            // A defensive copy is returned so that callers cannot change the stored range.
            return new PAN_CtlRange(m_source);
        } else {
            return null;
        }
    }

    /**
     * Set the page size
     * @param pageSize The size of the physical page
     */
    public void setPageSize(PAN_CtlRange pageSize) {
        if (pageSize != null) {
            this.m_pageSize = new PAN_CtlRange(pageSize);
        } else {
            this.m_pageSize = null;
        }
    }

    /**
     * Get the page size
     * @return The size of the physical page
     */
    public PAN_CtlRange getPageSize() {
        if (m_pageSize != null) {
            return new PAN_CtlRange(m_pageSize);
        } else {
            return null;
        }
    }

    /**
     * Specifies the destination rectangle for rendering, in device coordinates.
     */
    public void setDestination(PAN_CtlRange destination) {
        // Copies the range; as with setSource, there is no null guard here.
        this.m_destination = new PAN_CtlRange(destination);
    }

    /**
     * Specifies the destination rectangle for rendering, in device coordinates.
     */
    public void setDestination(Rectangle destination) {
        this.m_destination = new PAN_CtlRange(destination);
    }

    /**
     * Specifies the destination rectangle for rendering, in device coordinates.
     */
    public void setDestination(Dimension destination) {
        this.m_destination = new PAN_CtlRange(destination);
    }

    /**
     * Gets the destination rectangle for rendering, in device coordinates.
     */
    public PAN_CtlRange getDestination() {
        if (m_destination != null) {
            return new PAN_CtlRange(m_destination);
        } else {
            return null;
        }
    }

    /**
     * Indicates if the renderer should clone an image from the currently
     * rendered image (1) or render the image on a plain, white surface (0).
     * @param clone The clone flag
     */
    public void setClone(int clone) {
        this.m_clone = clone;
    }

    /**
     * Indicates if the renderer should clone an image from the currently
     * rendered image (1) or render the image on a plain, white surface (0).
     * @return The clone flag
     */
    public int getClone() {
        return m_clone;
    }

    /**
     * Set the current page number.
     * @param page The page number
     */
    public void setPage(int page) {
        this.m_page = page;
    }

    /**
     * Get the current page number.
     * @return The page number
     */
    public int getPage() {
        return m_page;
    }

    /**
     * Get the rotation angle as an int. Any fractional part of the angle is truncated.
     * @return The angle of rotation
     */
    public int getRotate() {
        // The cast truncates toward zero, so 89.9 gives 89 and -89.9 gives -89.
        return (int) m_rotate;
    }

    /**
     * Get the rotation angle
     * @return The angle of rotation
     */
    public double getRotationAngle() {
        return m_rotate;
    }

    /**
     * Set the rotation angle
     * @param rotate The angle of rotation.
     */
    public void setRotate(int rotate) {
        this.m_rotate = rotate;
    }

    /**
     * Set the rotation angle.
     * @param rotate The angle of rotation.  Use getRotate if only ints are accepted.
     */
    public void setRotate(double rotate) {
        this.m_rotate = rotate;
    }

    /**
     * Sets the flip mode.
     * @param flip The flip mode
     */
    public void setFlip(int flip) {
        this.m_flip = flip;
    }

    /**
     * Gets the flip mode
     * @return The flip mode
     */
    public int getFlip() {
        return m_flip;
    }

    /**
     * Specifies the background color for rendering. The color is specified
     * using Windows' OLE_COLOR format.
     * @param background The background color of an image
     */
    public void setBackground(int background) {
        // Clearing the cache forces getBackgroundColor to rebuild the Color from the new value.
        this.m_background = background;
        //Reset our JRGB caching
        this.m_backgroundColor = null;
    }

    /**
     * Gets the background color for rendering. The color is specified using
     * Windows' OLE_COLOR format.
     * @return The background color of an image
     */
    public int getBackground() {
        return m_background;
    }

    /**
     * Gets the java.awt.Color value of the background color.  Remarks: This is
     * a cached get
     * @return The java.awt.Color value of the background color
     * @see #getBackground()
     */
    public Color getBackgroundColor() {
        if (m_backgroundColor == null) {
            // The Color is built once per background value and reused until setBackground is
            // called again.
            m_backgroundColor = new Color(winToJRGB(getBackground()));
        }
        return m_backgroundColor;
    }

    /**
     * Specifies the foreground color for rendering. This is used with wireframe
     * rendering and 2D vector file rendering to draw file views on a colored
     * background that are not usually drawn with the default foreground color.
     * See Remarks. The color is specified using Windows' OLE_COLOR format.
     * Remarks: For example, a CAD file's background color may be red, not the
     * traditional black or white. But the model display might have previously
     * noted that view have a default foreground color of black. With foreground
     * color set to black and the image drawn on a red background, most of the
     * components of the image would be drawn black. By setting the nForeground
     * member to RGB(255, 255, 255), the renderer will draw all non-colored file
     * components in white, which allows the image to be displayed on a red
     * background.
     * @param foreground The foreground color of an image
     */
    public void setForeground(int foreground) {
        this.m_foreground = foreground;
    }

    /**
     * Gets the foreground color for rendering. This is used with wireframe
     * rendering and 2D vector file rendering to draw file views on a colored
     * background that are not usually drawn with the default foreground color.
     * See Remarks. The color is specified using Windows' OLE_COLOR format.
     * Remarks: For example, a CAD file's background color may be red, not the
     * traditional black or white. But the model display might have previously
     * noted that view have a default foreground color of black. With foreground
     * color set to black and the image drawn on a red background, most of the
     * components of the image would be drawn black. By setting the nForeground
     * member to RGB(255, 255, 255), the renderer will draw all non-colored file
     * components in white, which allows the image to be displayed on a red
     * background.
     * @return The foreground color of an image
     */
    public int getForeground() {
        return m_foreground;
    }

    /**
     * Sets the rendering modes. This method is used to turn on and off
     * rendering options such as anti-aliased line drawing.
     * <p>Rendering Modes</p>
     * <p>@see #enableMode</p>
     * <ul>
     * <li><b>PAN_VIEW_ANTI_ALIAS</b> - Enabled with this mask anti-aliased TrueType text and geometry are rendered.
     * <li><b>PAN_VIEW_CLIP</b> - Enabled with this mask the X and Y axes will display on the screen in the rotated form with the current flip and rotate settings. Available for 2D files only.
     * <li><b>PAN_VIEW_TEXT_CLIP</b> - Enabled with this mask text exceeding the true bounds of the paper will be clipped when rendered.
     * <li><b>PAN_VIEW_2PASS_ANTI_ALIAS</b> - Enabled with this mask geometry edges are anti-aliased by rendering the geometry to a memory buffer and then copying that buffer to the screen. Therefore, this is slow and memory consumptive, but results in more realistic rendering.
     * <li><b>PAN_VIEW_TILED</b> - Enabled with this mask tile fill pages are rendered in tiled form.
     * <li><b>PAN_VIEW_DRAW_MARKUP</b> - Enabled with this mask all attached 2D and 3D markup will be rendered over the top of the loaded model.
     * <li><b>PAN_VIEW_DUAL_PATH</b> - Enabled with this mask all primitives in the drawing will be cached as they are drawn into a display list for use in intelligent rendering. Used only for 3D rendering.
     * <li><b>PAN_VIEW_WIREFRAME</b> - Enabled with this mask the entities will be rendered in a wireframe display when the renderer is 3D.
     * <li><b>PAN_VIEW_TRAVERSE_ONLY</b> - Enabled with this mask the renderer will only traverse the representation of the file and perform no actual rendering.
     * <li><b>PAN_VIEW_TEXT_BOUNDS</b> - Enabled with this mask the bounding boxes around visible text will be outlined in red.
     * <li><b>PAN_VIEW_PEN</b> - Enabled with this mask allows render calls to be passed a pen table to use during rendering.
     * <li><b>PAN_VIEW_NO_BACKGROUND</b> - Enabled with this mask allows render calls to bypass the drawing of the background.
     * <li><b>PAN_VIEW_FULLSIZE</b> - Enabled with this mask disables automatically scaling the view to fit object of interests on the screen. 
     * <li><b>PAN_VIEW_WINDOW_TO_FIT</b> - Enabled with this mask automatically scales the view to fit object of interests on the screen.
     * <li><b>PAN_VIEW_FLIP</b> - Enabled with this mask flips the view during rotation according to the flip value setting.
     * <li><b>PAN_VIEW_DRAW_LAYERS</b> - Enabled with this mask only the layers specified using the PAN_FILE_SET_LAYERS command will be drawn. Available for FileHandlers only. This option is supported in the following formats: AutoCAD DWG, AutoCAD DXF, CALS Type I, CALS Type II, CGM, CIFF, EPS, ERF, and IGES.
     * <li><b>PAN_VIEW_SKIP_LAYERS</b> - Enabled with this mask all layers specified using the PAN_FILE_SET_LAYERS command will NOT be drawn. Available for FileHandlers only. This option is supported in the following formats: AutoCAD DWG, AutoCAD DXF, CALS Type I, CALS Type II, CGM, CIFF, EPS, ERF, and IGES.
     * <li><b>PAN_VIEW_SKIP_PAGE_BORDERS</b> - Enabled with this mask do not draw the CAL page border around the drawing so that it appears the same as when the renderer did not have the CAL files/rasters options enabled.
     * <li><b>PAN_VIEW_DIGITAL_ZOOM</b> - Enabled with this mask causes rendering to occur in more detail as you zoom into the image
     * <li><b>PAN_VIEW_DISABLE_AA</b> - Disables anti-aliasing of geometry and text
     * <li><b>PAN_VIEW_DISABLE_GDI</b> - Disables the GDI renderer for the PanView
     * <li><b>PAN_VIEW_DISABLE_OPENGL</b> - Disables the OpenGL renderer for the PanView
     * </ul>
     * @param modes The bitmask of render modes
     * @see #enableMode(int)
     */
    public void setModes(int modes) {
        this.m_modes = modes;
    }

    /**
     * Gets the rendering modes.
     * @return The bitmask of render modes
     * @see #setModes(int)
     */
    public int getModes() {
        return m_modes;
    }

    /**
     * Enables a rendering modes, bypassing the <code>setModes()</code> method.
     * @param modeMask The bitmask of render modes to enable
     * @see #disableMode(int)
     */
    public void enableMode(int modeMask) {
        // OR-ing sets only the given bits, so calling this twice with the same modeMask leaves the
        // modes unchanged.
        m_modes |= modeMask;
    }

    /**
     * Disables a rendering mode, bypassing the <code>setModes()</code> method.
     * @param modeMask The bitmask of render modes to disable
     * @see #enableMode(int)
     */
    public void disableMode(int modeMask) {
        // -1 has every bit set, so -1 ^ modeMask is ~modeMask; with modes 0b1011 and modeMask
        // 0b0010 the result is 0b1001.
        m_modes &= (-1 ^ modeMask);
    }

    /**
     * Is a given rendering mode enabled?
     * @param modeMask The bitmask of render modes to enable
     * @return <code>true</code> if the mode is enabled
     * @see #disableMode(int)
     */
    public boolean isModeEnabled(int modeMask) {
        // This is true if any bit of the modeMask is set, not all of them; with modes 0b0001 and
        // modeMask 0b0011 it returns true.
        return (m_modes & modeMask) != 0;
    }

    /**
     * The fraction of the page to render
     * @return The fraction
     */
    public int getFraction() {
        return m_fraction;
    }

    /**
     * Specifies the fraction of the page to render.
     * @param fraction The fraction of the page to render.
     */
    public void setFraction(int fraction) {
        this.m_fraction = fraction;
    }

    /**
     * Return the display list index into which to render the image
     * @return The index to the display list
     */
    public int getDisplayListIndex() {
        return m_dlIndex;
    }

    /**
     * Sets the display list index to which to render the image
     * @param dlIndex The display list index
     */
    public void setDisplayListIndex(int dlIndex) {
        this.m_dlIndex = dlIndex;
    }

    /**
     * Return the overlay index into which to render the image
     * @return The index to the overlay list
     */
    public int getOverlayIndex() {
        return m_overlayIndex;
    }

    /**
     * Sets the overlay index to which to render the image.
     * @param overlayIndex The overlay index
     */
    public void setOverlayIndex(int overlayIndex) {
        this.m_overlayIndex = overlayIndex;
    }

    /**
     * Sets the printing status of the rendering.
     * @param printing The printing status of the rendering operation
     */
    public void setPrinting(boolean printing) {
        this.m_isPrinting = printing;
    }

    /**
     * Returns true if the rendering operation is geared towards a printed
     * hardcopy.
     * @return true if the rendering operation is geared towards a printed hardcopy
     */
    public boolean isPrinting() {
        return m_isPrinting;
    }

    /**
     * Gets the printer object
     * @return The printer object
     */
    public PrintInfo getPrintInfo() {
        return m_printInfo;
    }

    /**
     * Sets the printing object
     * @param printInfo The printer object
     */
    public void setPrintInfo(PrintInfo printInfo) {
        this.m_printInfo = printInfo;
    }

    /**
     * Gets the plot pen color translation table
     * @return The PPTT as a double[]
     */
    public double[] getPen() {
        // The array itself is returned, not a copy, so changes by the caller alter these options.
        return m_pen;
    }

    /**
     * Sets the plot pen color translation table
     * @param pen The PPTT as a double[]
     */
    public void setPen(double pen[]) {
        // The array reference is stored as given, so the caller should not change it afterwards.
        this.m_pen = pen;
    }

    public double[] getDGNPens() {
        return m_dgnPens;
    }

    public void setDGNPens(double[] dgnPens) {
        this.m_dgnPens = dgnPens;
    }

    /**
     * Returns the status of the autofill background
     * @return <code>true</code> if background filling is enabled
     * @see #setFillBackground
     */
    public boolean fillBackground() {
        return m_fillBackground;
    }

    /**
     * Enables/disables the automatic filling of the background with the color
     * specified <code>setBackground()</code>.
     * <p>Remarks</p>
     * <p>This member only has meaning for raster output formats (GIF/TIFF/PNG,
     * etc). If enabled, the view area will be filled with the color specified
     * using <code>setBackground()</code> before any drawing commands are performed.
     * However, the image background for transparent images will be always
     * specified using the <code>PT_Image</code> hook. It is important to note that <i>this
     * method must be called before the associated PT_Image has been acquired</i>.</p>
     * @param fillBackground <code>true</code> to auto-fill the background
     * @see #fillBackground()
     */
    public void setFillBackground(boolean fillBackground) {
        // The field is transient, so this setting is lost when the object is serialized.
        m_fillBackground = fillBackground;
    }

    /**
     * Returns the current associated Component
     * @see #setComponent
     * @return The current associated Component
     */
    public ImageObserver getComponent() {
        return m_component;
    }

    /**
     * Sets the associated Component. May be <code>null</code>.
     * @param component The Component to associate
     * @see #getComponent
     */
    public void setComponent(ImageObserver component) {
        this.m_component = component;
    }

    /**
     * Gets the image lock
     * @return The image lock
     */
    public Object getImageLock() {
        return m_imageLock;
    }

    /**
     * Sets the image lock
     * @param lock The image lock
     */
    public void setImageLock(Object lock) {
        this.m_imageLock = lock;
    }

    /**
     * The image onto which the scene is rendered
     * @return The image to render into
     */
    public Image getImage() {
        return m_image;
    }

    /**
     * Sets the image onto which the scene will be rendered
     * @param image The image to render into
     */
    public void setImage(Image image) {
        this.m_image = image;
    }

    /**
     * Is this rendering job being done in a separate thread?
     * @return <code>true</code> if this rendering job is being done in a separate thread
     */
    public boolean isThreaded() {
        return m_threaded;
    }

    /**
     * Sets whether this rendering job is being done in a separate thread
     * @param threaded The flag indicating whether or not a separate thread is being used
     */
    public void setThreaded(boolean threaded) {
        this.m_threaded = threaded;
    }

    /**
     * Bypass drawing the pages drawing borders
     * @return <code>true</code> if the page borders should not be drawn
     */
    public boolean isNoPageBorder() {
        return m_noPageBorder;
    }

    /**
     * Bypass drawing the pages drawing borders
     * @param noPageBorder <code>true</code> if the page borders should not be drawn
     */
    public void setNoPageBorder(boolean noPageBorder) {
        this.m_noPageBorder = noPageBorder;
    }

    public void setDoc(Object doc) {
        m_doc = doc;
    }

    public Object getDoc() {
        return m_doc;
    }

    /**
     * The state of the 3D viewport
     */
    public void setViewState(int state) {
        m_viewState = state;
    }

    /**
     * Returns the state of the 3D viewport
     * @return The state of the 3D viewport
     */
    public int getViewState() {
        return m_viewState;
    }

    // Converts a Windows BGR color value to an opaque Java ARGB value
    private int winToJRGB(int rgb) {
        // Swaps the low and high bytes and forces alpha to 0xff; for example 0x000000FF (red in
        // BGR) becomes 0xFFFF0000. The top byte of the input is ignored.
        return 0xff000000 | ((rgb & 0xff) << 16) | (((rgb >> 8) & 0xff) << 8) | ((rgb >> 16) & 0xff);
    }

    public void setActiveView(boolean activeView) {
        m_isActiveView = activeView;
    }

    public boolean isActiveView() {
        return m_isActiveView;
    }

    public void setCancelable(Cancelable cancel) {
        m_cancelable = cancel;
    }

    public Cancelable getCancelable() {
        return m_cancelable;
    }
}
