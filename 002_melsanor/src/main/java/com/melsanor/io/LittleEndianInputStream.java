package com.melsanor.io;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * <p>
 * A <code>DataInput</code> wrapper for an <code>InputStream</code>. The class
 * simulates the <code>DataInputStream</code> functionality while processing
 * data in Intel-friendly byte order (little-endian).
 * </p>
 */
public class LittleEndianInputStream extends FilterInputStream implements
		DataInput {
	/*
	 * size of a short, in bytes
	 */
	private static final int SHORT_SIZE = 2;
	/*
	 * size of an int, in bytes
	 */
	private static final int INT_SIZE = 4;
	/*
	 * size of a long, in bytes
	 */
	private static final int LONG_SIZE = 8;
	/*
	 * size of a double, in bytes
	 */
	private static final int DOUBLE_SIZE = 8;

	/*
	 * A scratch buffer used in the multi-byte reads
	 */
	private final byte[] buffer = new byte[8];

	/**
	 * LittleEndianInputStream Constructor
	 * 
	 * @param in InputStream to be used as input data source
	 */
	public LittleEndianInputStream(InputStream in) {
		super(in);
	}

	/**
	 * Reads an unsigned byte from the input stream.
	 * 
	 * @return Unsigned byte read from the stream
	 * @throws IOException If there is an I/O error while reading from the
	 *             stream.
	 */
	public final int readUnsignedByte() throws IOException {
		// Returns 0 to 255; in.read() gives -1 only at end of stream, which becomes an
		// EOFException instead of a value.
		final int ch = in.read();
		if (ch < 0)
			throw new EOFException();
		return ch;
	}

	/**
	 * Reads a signed byte from the input stream.
	 * 
	 * @return Byte read from the stream
	 * @throws IOException If there is an I/O error while reading from the
	 *             stream.
	 */
	public final byte readByte() throws IOException {
		// The cast keeps the low 8 bits, so 0xFF read here comes back as -1.
		final int ch = in.read();
		if (ch < 0)
			throw new EOFException();
		return (byte) ch;
	}

	/**
	 * Reads a signed 16-bit short value from the input stream.
	 * 
	 * @return signed 16 bit short data read from the stream
	 * @throws IOException If there is an I/O error while reading from the
	 *             stream.
	 */
	public final short readShort() throws IOException {
		// Synchronize on the scratch buffer so that concurrent multi-byte
		// reads do not overwrite each other's data in it.
		synchronized (buffer) {
			// The first byte read is the low-order one: bytes 0x34 then 0x12 give 0x1234.
			readFully(buffer, 0, SHORT_SIZE);
			// *** NOTE the Intel byte order ! :)
			return (short) ((buffer[1] << 8) | (buffer[0] & 0xFF));
		}
	}

	/**
	 * Reads an unsigned 16-bit short value from the input stream.
	 * 
	 * @return unsigned 16 bit short data read from the stream
	 * @throws IOException If there is an I/O error while reading from the
	 *             stream.
	 */
	public final int readUnsignedShort() throws IOException {
		// Unlike readShort, both bytes are masked, so bytes 0xFF, 0xFF give 65535 rather than -1.
		synchronized (buffer) {
			readFully(buffer, 0, SHORT_SIZE);
			// *** NOTE the Intel byte order ! :)
			return ((buffer[1] & 0xFF) << 8) | (buffer[0] & 0xFF);
		}
	}

	/**
	 * Reads a signed 32-bit integer value from the input stream.
	 * 
	 * @return signed 32 bit integer data read from the stream
	 * @throws IOException If there is an I/O error while reading from the
	 *             stream.
	 */
	public final int readInt() throws IOException {
		// buffer[3] is left unmasked because it is the high byte and its sign becomes the sign of
		// the result; bytes 01 00 00 80 give 0x80000001.
		synchronized (buffer) {
			readFully(buffer, 0, INT_SIZE);
			// *** NOTE the Intel byte order ! :)
			return (buffer[3] << 24) | ((buffer[2] & 0xFF) << 16)
					| ((buffer[1] & 0xFF) << 8) | (buffer[0] & 0xFF);
		}
	}

	/**
	 * Reads a signed 64-bit long value from the input stream.
	 * 
	 * @return signed 64 bit long data read from the stream
	 * @throws IOException If there is an I/O error while reading from the
	 *             stream.
	 */
	public final long readLong() throws IOException {
		synchronized (buffer) {
			readFully(buffer, 0, LONG_SIZE);

			// Walks from the last byte read (most significant) down to the first, shifting left by
			// 8 each time, so buffer[0] ends in the lowest 8 bits.
			long l = 0L;
			// *** NOTE the Intel byte order ! :)
			for (int i = LONG_SIZE - 1; i >= 0; i--) {
				// Shifting first is harmless on the first pass because l is still 0; all 8 bytes
				// fill exactly 64 bits.
				l <<= 8;
				// The mask stops sign extension, which would otherwise set every higher bit for
				// bytes 0x80 and above.
				l |= (buffer[i] & 0xFF);
			}

			return l;
		}
	}

	/**
	 * Reads a 32-bit real value from the input stream.
	 * 
	 * @return floating point (32 bit) data read from the stream
	 * @throws IOException If there is an I/O error while reading from the
	 *             stream.
	 */
	public final float readFloat() throws IOException {
		// Uses the same little-endian int layout, so the IEEE 754 bits are read low byte first.
		return Float.intBitsToFloat(readInt());
	}

	/**
	 * Reads a 64-bit real value from the input stream.
	 * 
	 * @return floating point (64 bit) data read from the stream
	 * @throws IOException If there is an I/O error while reading from the
	 *             stream.
	 */
	public final double readDouble() throws IOException {
		// Reuses readLong, so the eight bytes of the double are taken low byte first as well.
		return Double.longBitsToDouble(readLong());
	}

	/**
	 * Reads a <code>boolean</code> value from the input stream.
	 * 
	 * @return boolean data read from the stream
	 * @throws IOException If there is an I/O error while reading from the
	 *             stream.
	 */
	public final boolean readBoolean() throws IOException {
		final int ch = in.read();
		if (ch < 0)
			throw new EOFException();
		// Any nonzero byte counts as true, not only 1.
		return (ch != 0);
	}

	/**
	 * Reads a 16-bit Unicode char value from the input stream.
	 * 
	 * @return Unicode char read from the stream
	 * @throws IOException If there is an I/O error while reading from the
	 *             stream.
	 */
	public final char readChar() throws IOException {
		// Reads two bytes low byte first; the cast from short keeps all 16 bits, so no value is
		// lost.
		return (char) readShort();
	}

	/**
	 * Reads until the next EOL in the input stream.
	 * 
	 * @return EOL terminated line read from the stream (EOL not included)
	 * @throws IOException If there is an I/O error while reading from the
	 *             stream.
	 */
	public String readLine() throws IOException {
		// Bytes are taken one at a time up to and including the '\n', so no byte past the line is
		// consumed and later reads see the rest of the stream.
		final ByteArrayOutputStream line = new ByteArrayOutputStream();
		int ch;
		while ((ch = in.read()) >= 0 && ch != '\n')
			line.write(ch);
		if (ch < 0 && line.size() == 0)
			return null;
		final String s = line.toString();
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	/**
	 * Reads the next string in the input stream in modified UTF-8 format.
	 * 
	 * @return string read from the stream
	 * @throws IOException If there is an I/O error while reading from the
	 *             stream.
	 */
	public final String readUTF() throws IOException {
		// NOTE java.io.DataInputStream provides us with an implementation
		// of this method that reads through this DataInput
		return DataInputStream.readUTF(this);
	}

	/**
	 * Skips over the specified number of bytes from the input stream.
	 * 
	 * @return Number of bytes actually skipped
	 * @throws IOException If there is an I/O error while reading from the
	 *             stream.
	 */
	public final int skipBytes(int n) throws IOException {
		// A local copy of the wrapped stream is used inside the loop.
		final InputStream in = this.in;

		long m = 0L;
		// in.skip may skip fewer bytes than asked, so it is repeated until n bytes are skipped in
		// total; if n is zero or negative nothing is skipped and 0 comes back.
		while (m < n) {
			final long k = in.skip(n - m);
			// A skip of 0 is treated as end of stream, which also keeps the loop from spinning
			// without progress.
			if (k < 1L)
				throw new EOFException("Failed to skip " + n
						+ " bytes, have " + m + " bytes available");
			m += k;
		}
		return (int) m;
	}

	/**
	 * Reads the next part of the input stream in the specified buffer.
	 * 
	 * @param b byte buffer to be used to store input results
	 * @throws IOException If there is an I/O error while reading from the
	 *             stream.
	 */
	public final void readFully(byte[] b) throws IOException {
		// An empty array returns at once without reading.
		readFully(b, 0, b.length);
	}

	/**
	 * Reads the next part of the input stream in the specified buffer.
	 * 
	 * @param b byte buffer to be used to store input results
	 * @param off starting offset of the input buffer
	 * @param len desired number of bytes
	 * @throws IOException If there is an I/O error while reading from the
	 *             stream.
	 */
	public final void readFully(byte[] b, int off, int len) throws IOException {
		// in.read may return fewer than len bytes, so it is repeated with a moving offset until t
		// reaches len; a len of 0 reads nothing.
		int k, t = 0;
		while (t < len) {
			k = in.read(b, off + t, len - t);
			// -1 before len bytes arrive means the stream ended early; the bytes already read stay
			// in b.
			if (k < 0)
				throw new EOFException("Expecting to read " + len
						+ " bytes, got " + t + " instead.");
			t += k;
		}
	}
}
