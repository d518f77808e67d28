package com.melsanor.core;

import java.io.File;
import java.io.Serializable;

/**
 * All convert object options must inherit from this class. 
 * Common conversion options are specified in this class.
 */
public abstract class ConvertOptions implements Serializable {

	/**
	 * Fixed stream identifier; subclasses rely on this layout, so changing fields or this value
	 * breaks reading stored options.
	 */
	static final long serialVersionUID = -1802454611157218222L;
	
	/** Flag for doing a rendition. */
	protected boolean m_rendition;

	/** File format name to convert to.  */
	protected String m_format;

	/** Subformat of file format to convert to. */
	protected int m_subFormatID;
	
	/** Name of file to convert to. */
	protected String m_fileName;

	/** Allow canceling convert operations. */
	protected transient Cancelable cancelable;
	
	/** Allow overwriting output file. */
	private boolean m_overwrite;
	
	/**	The section character for saving conversion properties in preferences file. */
	public static final String SECTN_CVT = "Output Options";
	
	/** The entry character for saving the convert from file name in preferences file. */
	public static final String ENTRY_CVT_INPUT = "INPUTFILE";
	
	/** The entry character for saving the convert to filename in preferences file. */
	public static final String ENTRY_CVT_OUTPUT = "OUTPUTFILE";
	
	/** The entry character for saving the convert to output directory in preferences file. */
	public static final String ENTRY_CVT_OUTPUTDIR = "OUTPUTDIR";
	
	/** The entry character for saving the convert to file type in preferences file. */
	public static final String ENTRY_CVT_TO = "CONVERTTO";
	
	/** The entry character for saving the convert to subformat in preferences file. */
	public static final String ENTRY_CVT_TOSUB = "CONVERTTOSUB";
	
	/** The entry character for saving the overwrite option in preferences file. */
	public static final String ENTRY_CVT_OVERWRITE = "OVERWRITE";
	
	public boolean isRendition() {
		return m_rendition;
	}

	public void setRendition(boolean isRendition) {
		m_rendition = isRendition;
	}
	
	public String getFormat() {
		return m_format;
	}

	public void setFormat(String format) {
		m_format = format;
	}

	public int getSubFormatID() {
		return m_subFormatID;
	}

	public void setSubFormatID(int subFormatID) {
		m_subFormatID = subFormatID;
	}
	
	public String getFileName() {
		return m_fileName;
	}

	public void setFileName(String fileName) {
		m_fileName = fileName;
	}
	
	public Cancelable getCancelable() {
		return cancelable;
	}
	
	public void setCancelable(Cancelable cancelable) {
		this.cancelable = cancelable;
	}
	
	public boolean isOverwrite() {
		return m_overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		m_overwrite = overwrite;
	}
	
	/**
	 * The format and file name start empty rather than null, so getters return "" until set.
	 */
	public ConvertOptions() {
		m_rendition = false;
		m_format = "";
		m_fileName = "";
	}
	
	/** Returns the parent directory of the output file name, or an empty string if none. */
	public String getOutputDir() {
		// A plain file name with no directory has no parent, so for "out.pdf" this returns ""
		// while "dir/out.pdf" gives "dir".
		String dir = null;
		if (m_fileName != null)
			dir = new File(m_fileName).getParent();
		return (dir != null) ? dir : "";
	}
}
