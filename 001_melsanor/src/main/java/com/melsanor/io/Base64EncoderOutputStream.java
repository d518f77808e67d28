package com.melsanor.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes written bytes as Base64 onto the wrapped stream, holding up to three pending input bytes
 * between calls and optionally breaking the output into lines of m_llen characters.
 */
public class Base64EncoderOutputStream extends FilterOutputStream {

	public static final int NO_LINE_BREAKS = -1;
	public static final int DEFAULT_BUFFER_SIZE = 512;

	public final byte[] m_inBuffer = new byte[3];
	public final byte[] m_outBuffer;

	public int m_inPos = 0;
	public int m_lpos = 0;

	private final int m_llen;

	public Base64EncoderOutputStream(OutputStream out) {
		this(out, NO_LINE_BREAKS, DEFAULT_BUFFER_SIZE);
	}

	public Base64EncoderOutputStream(OutputStream out, int llen) {
		this(out, llen, DEFAULT_BUFFER_SIZE);
	}

	public Base64EncoderOutputStream(OutputStream out, int llen, int buffer_size) {
		super(out);
		m_llen = llen;
		m_outBuffer = new byte[buffer_size];
		m_inPos = 0;
	}

	private final void writeSeparator() throws IOException {
		out.write(Base64Core.SEPARATOR_BYTES);
		m_lpos = 0;
	}

	private final void privateWrite(int llen, byte[] data, int pos, int len)
			throws IOException {
		// A line already past the limit gets a separator before any new output.
		if (m_lpos > llen) {
			writeSeparator();
		}
		int dpos = 0;
		while (dpos < len) {
			// Room left on the current line; when the chunk fills it exactly, the separator is
			// written at once and m_lpos restarts at zero.
			int linewrapped_len = llen - m_lpos;
			int unwrapped_len = len - dpos;
			if (linewrapped_len > unwrapped_len) {
				out.write(data, pos + dpos, unwrapped_len);
				dpos += unwrapped_len;
				m_lpos += unwrapped_len;
			} else {
				out.write(data, pos + dpos, linewrapped_len);
				writeSeparator();
				dpos += linewrapped_len;
			}
		}
	}

	private final void privateWrite(byte[] data, int pos, int len)
			throws IOException {
		// With zero or NO_LINE_BREAKS no separator is ever written; m_lpos just keeps counting.
		if (m_llen > 0) {
			privateWrite(m_llen, data, pos, len);
		} else {
			out.write(data, pos, len);
			m_lpos += len;
		}
	}

	private final void sendBuffer() throws IOException {
		// Only a full group of three input bytes is encoded here, giving four output characters.
		if (m_inPos >= 3) {
			Base64Core.encodeStep(m_inBuffer, m_outBuffer, 0, 0);
			privateWrite(m_outBuffer, 0, 4);
			m_inPos = 0;
		}
	}

	/**
	 * Writes the specified byte to this stream.
	 * 
	 * @param b
	 *            The byte to write.
	 * @exception IOException
	 *                the stream was closed or an I/O error occured.
	 */
	public void write(int b) throws IOException {
		// The first call empties a full pending group before storing, so m_inPos stays below three
		// at the store.
		sendBuffer();
		m_inBuffer[m_inPos] = (byte) b;
		m_inPos++;
		sendBuffer();
	}

	/**
	 * Writes the specified buffer to this stream. Equivalent to calling write(b, 0, b.length)
	 * 
	 * @param b
	 *            The buffer to get data from.
	 * @exception IOException
	 *                the stream was closed or an I/O error occured.
	 */
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	/**
	 * Writes the specified buffer to this stream.
	 * 
	 * @param buffer
	 *            The buffer to get data from.
	 * @param offset
	 *            The offset of the first byte to copy.
	 * @param len
	 *            The number of bytes to copy.
	 * @exception IOException
	 *                the stream was closed or an I/O error occured.
	 */
	public void write(byte[] buffer, int offset, int len) throws IOException {
		if (len > 0) {
			int pos = 0;
			// Completes a partially filled pending group byte by byte before encoding the rest in
			// whole groups straight from the caller's array.
			for (pos = 0; m_inPos > 0 && pos < len; pos++) {
				write(buffer[offset + pos]);
			}
			int outPos = 0;
			while (pos + 3 <= len) {
				// Output is flushed in chunks before each four-byte step would overrun
				// m_outBuffer, so buffer_size must be at least 4.
				if ((outPos + 4) > m_outBuffer.length) {
					privateWrite(m_outBuffer, 0, outPos);
					outPos = 0;
				}
				Base64Core.encodeStep(buffer, m_outBuffer, offset + pos, outPos);
				outPos += 4;
				pos += 3;
			}
			if (outPos > 0) {
				privateWrite(m_outBuffer, 0, outPos);
			}
			int remainder = len - pos;
			// One or two leftover bytes wait in m_inBuffer for the next write or finish.
			if (remainder > 0) {
				System.arraycopy(buffer, offset + pos, m_inBuffer, 0,
						remainder);
				m_inPos = remainder;
			}
		}
	}

	/**
	 * Empties this stream's buffer, sending all buffered bytes to the underlying stream.
	 * 
	 * @exception IOException
	 *                the stream was closed or an I/O error occured.
	 */
	public void flush() throws IOException {
		// Bytes below a full group stay pending here; only finish encodes them.
		if (m_inPos >= 3) {
			finish();
		} else {
			out.flush();
		}
	}

	/**
	 * Empties this stream's buffer, encoding any remaining buffered bytes and sending them
	 * to the underlying stream.
	 * 
	 * @exception IOException
	 *                the stream was closed or an I/O error occured.
	 */
	public void finish() throws IOException {
		if (m_inPos > 0) {
			int startCount = m_inPos;
			// Missing input bytes are zeroed so the partial group encodes deterministically.
			for (int i = m_inPos; i < 3; i++) {
				m_inBuffer[i] = 0;
			}
			Base64Core.encodeStep(m_inBuffer, m_outBuffer, 0, 0);
			// Writes only the characters the real bytes cover, without padding: 1 byte gives
			// (4+2)/3 = 2, 2 bytes give (8+2)/3 = 3.
			int writeLen = ((startCount * 4) + 2) / 3; // calculate how
			// much we need
			// to write
			privateWrite(m_outBuffer, 0, writeLen);
			m_inPos = 0;
		}
		out.flush();
	}

	public void close() throws IOException {
		try {
			finish();
		} finally {
			// a failure is reported; the underlying stream is closed regardless
			out.close();
		}
	}
}
