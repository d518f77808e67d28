package com.melsanor.core;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * Holds the settings used for printing.
 */
 public class PrintInfo implements Serializable {

	static final long serialVersionUID = 1774672828999572310L;

	/*
	 *  Printer page format data.
	 */
	public int printerData = 0;

	/**
	 * The page size in on-screen rectangle/integer coordinates.
	 */
	public Rectangle printerPageSize = null;

	// printer resolution values
	public int printerResY = 0;
	public int printerResX = 0;

	public String fileName = null; // filename on disk

	/**
	 * This fixed name is used for the temporary print file.
	 */
	public static final String TEMPNAME = "jvueprint.tmp";	/* temporary print file name */

	/* header and footer settings */
	public String headersTopLeftText = null;
	public String headersTopCenterText = null;
	public String headersTopRightText = null;

	public String headersBottomLeftText = null;
	public String headersBottomCenterText = null;
	public String headersBottomRightText = null;

	public String headersFontName = null;
	public int headersFontSize = 0;
	public boolean headersFontIsItalic = false;
	public boolean headersFontIsBold = false;

	public boolean headersAlignedToMargins = false;

	/*
	 * Watermark related fields
	 */
	public String watermarkText = null;
	public int watermarkOrientation = 0;
	public String watermarkFontName = null;
	public int watermarkFontSize = 0;
	public boolean watermarkFontIsItalic = false;
	public boolean watermarkFontIsBold = false;
	public boolean watermarkIsOnTop = true;

	/**
	 * The watermark alpha starts at 128, midway in the 0 to 255 range of an 8-bit alpha channel.
	 */
	public int watermarkAlpha = 128;

	public String[] markups = null;

	public MarkupInfo markupInfo = null;

	public OverlayInfo[] overlays = null;

	public Property[] properties = null;

	/**
	 * The scale at which to print.
	 */
	public double printScale = 1.0;

	/**
	 * Both flags default to true.
	 */
	public boolean startPage = true;
	public boolean endPage = true;

	public PrintInfo() {

	}

    /**
     * Maps null to an empty string because Hashtable rejects null values, so putting a null field
     * would throw a NullPointerException.
     */
    private String safeGetString( String str ) {
        return str == null ? "" : str;
    }

	/*
	 *  Returns the print settings keyed by field name; null strings are
	 *  stored as empty strings and a null page size as an empty rectangle.
	 *  Markups, markup info, overlays and properties are not included.
	 */
	public Hashtable toHashtable() {
		// All keys match the field names. The initial capacity of 50 covers the roughly thirty
		// entries stored here without a rehash.
		Hashtable h = new Hashtable(50);

		h.put("printerData", new Integer(this.printerData));
		// A missing page size is stored as an empty Rectangle, for the same reason Hashtable
		// cannot hold null. A reader cannot tell an unset size from a zero-sized one.
		h.put("printerPageSize", (this.printerPageSize != null) ? this.printerPageSize : new Rectangle());

		h.put("printerResY", new Integer(this.printerResY));
		h.put("printerResX", new Integer(this.printerResX));

        h.put( "fileName", safeGetString( this.fileName ) );

		// header and footer values
		h.put("headersTopLeftText", safeGetString( this.headersTopLeftText ) );
		h.put("headersTopCenterText", safeGetString( this.headersTopCenterText ) );
		h.put("headersTopRightText", safeGetString( this.headersTopRightText ) );

		h.put("headersBottomLeftText", safeGetString( this.headersBottomLeftText ) );
		h.put("headersBottomCenterText", safeGetString( this.headersBottomCenterText ) );
		h.put("headersBottomRightText", safeGetString( this.headersBottomRightText ) );

		h.put("headersFontName", safeGetString( this.headersFontName ) );
		h.put("headersFontSize", new Integer(this.headersFontSize));
		h.put("headersFontIsItalic", new Boolean(this.headersFontIsItalic));
		h.put("headersFontIsBold", new Boolean(this.headersFontIsBold));
		h.put("headersAlignedToMargins", new Boolean(this.headersAlignedToMargins));


		/*
		 * Watermark related fields
		 */
		h.put("watermarkText", safeGetString( this.watermarkText ) );
		h.put("watermarkOrientation", new Integer(this.watermarkOrientation));
		h.put("watermarkFontName", safeGetString( this.watermarkFontName ) );
		h.put("watermarkFontSize", new Integer(this.watermarkFontSize));
		h.put("watermarkFontIsItalic", new Boolean(this.watermarkFontIsItalic));
		h.put("watermarkFontIsBold", new Boolean(this.watermarkFontIsBold));
		h.put("watermarkIsOnTop", new Boolean(this.watermarkIsOnTop));

		h.put("watermarkAlpha", new Integer(this.watermarkAlpha));

		// The scale is stored boxed as a Double, so readers must cast the value to Double, not
		// Integer.
		h.put("printScale", new Double(this.printScale));

		h.put("startPage", new Boolean(this.startPage));
		h.put("endPage", new Boolean(this.endPage));

		return(h);
	}

} // PrintInfo
