package com.melsanor.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class extend FilterOutputStream to override the close method so that
 * closing only flushes and leaves the wrapped stream open.
 */
public class FlushOnCloseOutputStream extends FilterOutputStream {

	/**
	 * constructor
	 * 
	 * @param os
	 *            the OutputStream to wrap
	 */
	public FlushOnCloseOutputStream(OutputStream os) {
		// Bytes are written through to os; close never closes os, only flushes.
		super(os);
	}

	/**
	 * Flushes the stream without closing the wrapped stream.
	 * 
	 * @throws IOException
	 *             If an I/O error occurs.
	 */
	@Override
	public void close() throws IOException {
		// Only flush; the wrapped stream stays open
		flush();
	}
	
}
