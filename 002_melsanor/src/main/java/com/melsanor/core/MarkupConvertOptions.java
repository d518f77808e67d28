package com.melsanor.core;

import java.io.Serializable;

/**
 * Serializable options class for converting markup data to a different file format
 *
 */
public class MarkupConvertOptions implements Serializable{
	static final long serialVersionUID = 1381008871832640843L;

	/** destination markup file format */
	public static final int FORMAT_MRK = 0; // markup file format
	/** destination format = dxf*/
	public static final int FORMAT_DXF = 1; // dxf format
	/** destination format = dwg*/
	public static final int FORMAT_DWG = 2; // dwg format
	/** destination format = dgn*/
	public static final int FORMAT_DGN = 3; // dgn format

	/**
	 * Holds one of the FORMAT_ constants; no range check is made.
	 */
	private int m_destFormat;
	/**
	 * Transient, so a deserialized copy has no cancelable and callers must set it again.
	 */
	private transient Cancelable cancelable;

	/**
	 * sets the desti file format to be converted to, ie. FORMAT_MRK, FORMAT_DXF, etc
	 * @param format Format of destination file to be created
	 */
	public void setTargetFormat( int format ) { m_destFormat = format; }
	
	/**
	 * returns destination file format
	 * @return target file format
	 */
	public int getTargetFormat() { return m_destFormat; }

	/**
	 * sets the Cancelable for advising/processing a cancel request
	 * @param cancelable Cancelable
	 */
	public void setCancelable(Cancelable cancelable) {
		// Not serialized; only this in-process instance sees it.
		this.cancelable = cancelable;
	}

	/**
	 * returns the Cancelable to be advised/checked for cancel requests
	 * @return Cancelable
	 */
	public Cancelable getCancelable() {
		return this.cancelable;
	}
}
