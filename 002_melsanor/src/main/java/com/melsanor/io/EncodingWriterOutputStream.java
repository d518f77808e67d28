package com.melsanor.io;

import java.io.Writer;

/**
 * Output stream that writes the Base64 form of its bytes to a Writer, under the name the DMS
 * upload code uses; all the work is done by Base64Encoder.
 */
public class EncodingWriterOutputStream extends Base64Encoder {

	/**
	 * @param out
	 *            the Writer that receives the Base64 characters
	 * @param llen
	 *            the line length, or Base64Core.NO_LINE_BREAKS
	 * @param bufferSize
	 *            the size of the character buffer
	 * @param closeOnClose
	 *            true if close() also closes the Writer
	 */
	public EncodingWriterOutputStream(Writer out, int llen, int bufferSize, boolean closeOnClose) {
		// When closeOnClose is false, the Writer stays open after close(), so the caller can keep
		// writing to it.
		super(out, llen, bufferSize, closeOnClose);
	}
}
