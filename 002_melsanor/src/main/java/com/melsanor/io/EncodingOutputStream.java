package com.melsanor.io;

import java.io.OutputStream;

/**
 * Base64 encoding output stream under the name the DMS upload code uses; all the work is done by
 * Base64EncoderOutputStream.
 */
public class EncodingOutputStream extends Base64EncoderOutputStream {

	/**
	 * @param out
	 *            the stream that receives the Base64 characters
	 * @param llen
	 *            the line length, or Base64Core.NO_LINE_BREAKS
	 */
	public EncodingOutputStream(OutputStream out, int llen) {
		// Adds nothing; the line length rules, including NO_LINE_BREAKS, are those of
		// Base64EncoderOutputStream.
		super(out, llen);
	}
}
