package com.melsanor.core;

import java.io.File;
import java.io.Serializable;

/**
 * Base class which contains options for conversion.
 */
public abstract class ConvertOptions implements Serializable {

	/// The serial version UID.
	@SuppressWarnings("hiding")
	static final long serialVersionUID = -1802454611157218222L;

	/**
	 * Base options shared by 2D and 3D conversions. The constants below are ini entry names read
	 * under SECTN_CVT.
	 */
	protected boolean m_rendition = false;

	protected String m_format = "";

	protected int m_subFormatID;

	protected String m_fileName = "";

	/**
	 * This field is transient, so options restored by deserialization come back with no
	 * Cancelable.
	 */
	protected transient Cancelable m_cancelable;

	/**
	 * ConvertOptions2D declares its own m_overwrite and overrides both accessors, so 2D options
	 * never read or write this field.
	 */
	private boolean m_overwrite;

	// Ini file Identifiers for the Conversion section
	final public static String SECTN_CVT = "Output Options";
	final public static String ENTRY_CVT_INPUT = "INPUTFILE";
	final public static String ENTRY_CVT_OUTPUT = "OUTPUTFILE";
	final public static String ENTRY_CVT_OUTPUTDIR = "OUTPUTDIR";
	final public static String ENTRY_CVT_TO = "CONVERTTO";
	final public static String ENTRY_CVT_TOSUB = "CONVERTTOSUB";
	final public static String ENTRY_CVT_OVERWRITE = "OVERWRITE";

	/** Returns true if the output is rendering type. */
	public boolean isRendition() {
		return m_rendition;
	}

	/**
	 * Indicates if the converted output is a rendering. Some formats that can
	 * be converted, can be exported only as renderings.
	 */
	public void setRendition(boolean rendition) {
		m_rendition = rendition;
	}

	/** Gets the format to convert to. */
	public String getFormat() {
		return m_format;
	}

	/** Sets the format to convert to. */
	public void setFormat(String format){
		m_format = format;
	}

	/** Gets the sub format ID to convert to. */
	public int getSubFormatID() {
		return m_subFormatID;
	}

	/** Sets the sub format ID to convert to. */
	public void setSubFormatID(int id){
		m_subFormatID = id;
	}

	/** Gets the file name. If the output is to be in multiple files, represents the file mask. */
	public String getFileName(){
		return m_fileName;
	}

	/** Sets the file name. If the output is to be in multiple files, represents the file mask. */
	public void setFileName(String name){
		m_fileName = name;
	}

	/** Gets the Cancelable object associated with this object. */
	public Cancelable getCancelable() {
		return m_cancelable;
	}

	/** Sets the Cancelable object associated with this object. */
	public void setCancelable(Cancelable c) {
		m_cancelable = c;
	}

	/** Returns true if existing output files associated with this conversion are to be overwritten. */
	public boolean isOverwrite() {
		return m_overwrite;
	}

	/** Indicates if existing output files associated with this conversion are to be overwritten. */
	public void setOverwrite(boolean overwrite) {
		m_overwrite = overwrite;
	}

	/** Returns the output directory for this conversion */
	public String getOutputDir() {
		// Takes the directory part of the file name or mask. Returns "" when the name is null or
		// has no directory, for example "out/a.pdf" gives "out" and "a.pdf" gives "". The result
		// is never null.
		String outputDir;
		if (m_fileName != null) {
			outputDir = new File(m_fileName).getParent();
		}
		else {
			outputDir = null;
		}

		return outputDir != null ? outputDir : "";
	}

}

// end of file
