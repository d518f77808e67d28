/*
 * Holds shared constants with no state or methods: canvas mode numbers, flip values, image and
 * contrast settings, tile modes, and int flags whose values are single distinct bits, so they can
 * be combined with OR and tested with AND.
 */
package com.melsanor.core;

/**
 *  This class has a list of PAN constants that are used by several classes.
 */
public class PAN
{
	// base panning mode of the canvas
	public static final int VIEW_MODE = 0;
	/**
	 * Mode numbers run 0 through 11 with no gaps or repeats, so each value names exactly one mode.
	 */
	public static final int COMPARE_MODE = 1;
	public static final int MARKUP_MODE = 2;
	public static final int SMVIEW_MODE = 3;
	public static final int MARKUP3D_MODE = 4;
	public static final int COLLABORATION_MODE = 5;
	public static final int COLLABORATION3D_MODE = 6;
	public static final int ECADVIEW_MODE = 7;
	public static final int ECADMARKUP_MODE = 8;
	public static final int ECADCOLLABORATION_MODE = 9;
	public static final int PRINTPREVIEW_MODE = 10;
	public static final int COMPARE3D_MODE = 11;
	
	/**
	 *  PAN flip settings
	 */
	public final static int FLIPNONE = 0;
	public final static int FLIPX = 1;
	public final static int FLIPY = 2;
	/**
	 * FLIPXY equals FLIPX | FLIPY (1 | 2 = 3), so a combined flip can be tested one bit at a time.
	 */
	public final static int FLIPXY = 3;
	
	/**
	 *  Pan specific constants
	 */
	public final static int IMAGE_ANTIALIAS = 0x01;
	public final static int IMAGE_INVERT = 0x02;
	/**
	 * Shares the value 0 with CONTRAST_NORMAL; the contrast constants span -50 to 100.
	 */
	public final static int IMAGE_CONTRAST = 0;  // normal contrast
	public final static int CONTRAST_LIGHT   = -50;
	public final static int CONTRAST_NORMAL = 0;
	public final static int CONTRAST_DARK    = 66;
	public final static int CONTRAST_DARKEST = 100;
	/**
	 * AUTOMATIC is -1, outside the 0 to 2 range of the explicit tile modes.
	 */
	public final static int TILEMODE_AUTOMATIC   = -1;
    public final static int TILEMODE_PAPERSPACE  = 0;
	public final static int TILEMODE_MODELSPACE  = 1;
	public final static int TILEMODE_NOVIEWPORTS = 2;  // single viewport mode
	
	/*
	 * Control mode flags.
	 */
	public static final int CTLMODE_MONOCHROME = 0x00000100;
	/**
	 * Each control mode value is a separate single bit, so several can be OR'ed into one int
	 * without overlap.
	 */
	public static final int CTLMODE_TILE_STREAMING = 0x01000000;
	public static final int CTLMODE_TRANSPARENT = 0x00100000;
	public static final int CTLMODE_TRANSIENT   = 0x00200000;
	public static final int CTLMODE_OPAQUE      = 0x00400000;
	public static final int PAN_CTLMODESPREADSHEET_NORHEADERS = 0x00002000;
	public static final int PAN_CTLMODESPREADSHEET_NOCHEADERS = 0x00004000;
	public static final int CTLMODE_FORCETOBLACK = 0x00800000;
	public static final String SECTION_OPTIONS = "Options";

	// vector flags
	public final static int 	VECTORSUPPORTSEDAT		= 0x00000001;
	public final static int VECTORFROZENLAYERS		= 0x00000200;

	// selection info options
	public final static int OPTS_TEXT       = 0x0001;
	public final static int OPTS_FONTS      = 0x0002;
	public final static int OPTS_LINESTYLE  = 0x0004;
	public final static int OPTS_DIMS       = 0x0008;
	public final static int OPTS_FILLING    = 0x0010;
	public final static int OPTS_XREFS      = 0x0020;
	public final static int OPTS_LINEWEIGHT = 0x0040;
	/**
	 * 0x7F is 0x01 | 0x02 | 0x04 | 0x08 | 0x10 | 0x20 | 0x40, the OR of the seven option bits
	 * above.
	 */
	public final static int OPTS_MASK       = 0x007F;	 // mask to turn on all options

	// drawing info requests
	public final static String DRAWINGINFO_ENTITY = "GET_ENTITY_INFO";
	/**
	 * Requests are plain strings, so comparisons need equals rather than ==.
	 */
	public final static String DRAWINGINFO_BLOCK  = "GET_BLOCK_ATTRIBUTE";
	public final static String DRAWINGINFO_LIST   = "LIST_ENTITIES";
	
}
