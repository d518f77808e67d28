package com.melsanor.io;

import com.melsanor.core.PAN_CtlPoint;

import java.io.IOException;

/**
 * Decodes primitives straight from a byte array; converted means little-endian order, otherwise
 * big-endian.
 */
public class ByteArrayDataInput implements BufferedDataInput {

	private byte[] m_bytes;
	private boolean m_converted;
	private int m_pos = 0;

	public ByteArrayDataInput(byte[] b, boolean converted) {
		m_bytes = b;
		m_converted = converted;
	}

	/**
	 * No bounds check; an invalid position shows up as an index exception on the next read.
	 */
	public void position(int pos) {
		m_pos = pos;
	}

	public byte[] getByteArray() {
		return m_bytes;
	}

	public boolean isConverted() {
		return m_converted;
	}

	/**
	 * Fully reads the array.
	 * 
	 * @param b
	 *            buffer to read into
	 */
	public final void readFully(byte[] b) throws IOException {
		readFully(b, 0, b.length);
	}

	/**
	 * Fully reads the array at the specified offset for length.
	 */
	public final void readFully(byte[] b, int off, int len) throws IOException {
		// Reading past the array end throws ArrayIndexOutOfBoundsException, not EOFException.
		for (int i = 0; i < len; i++) {
			b[off++] = m_bytes[m_pos++];
		}
	}

	/**
	 * Skips the data specified
	 * 
	 * @param n
	 *            the amount of data to skip.
	 * @return the number of bytes skipped.
	 */
	public final int skipBytes(int n) throws IOException {
		int oldPos = m_pos;
		int len = m_bytes.length;
		// Skips clamp at the array end and return the bytes actually skipped, e.g. 6 bytes left
		// and n=10 gives 6.
		if (m_pos + n > len) {
			m_pos = len;
			n = len - oldPos;
		} else {
			m_pos += n;
		}
		return n;
	}

	/**
	 * Reads and returns the data found at the position.
	 * 
	 * @return boolean
	 */
	public final boolean readBoolean() throws IOException {
		return (m_bytes[m_pos++] != 0);
	}

	/**
	 * Reads and returns the data found at the position.
	 * 
	 * @return byte
	 */
	public final byte readByte() throws IOException {
		return m_bytes[m_pos++];
	}

	/**
	 * Reads and returns the data found at the position.
	 * 
	 * @return unsigned byte
	 */
	public final int readUnsignedByte() throws IOException {
		return (0xff & m_bytes[m_pos++]);
	}

	/**
	 * Reads and returns the data found at the position.
	 * 
	 * @return short
	 */
	public final short readShort() throws IOException {
		byte b1 = m_bytes[m_pos++];
		byte b2 = m_bytes[m_pos++];
		if (m_converted) {
			// Little-endian: the second byte is the high one; only the high byte keeps its sign.
			return (short) ((b2 << 8) | (b1 & 0xff));
		}
		return (short) ((b1 << 8) | (b2 & 0xff));
	}

	/**
	 * Reads and returns the data found at the position.
	 * 
	 * @return unsigned short
	 */
	public final int readUnsignedShort() throws IOException {
		byte b1 = m_bytes[m_pos++];
		byte b2 = m_bytes[m_pos++];
		if (m_converted) {
			return (((int) (b2 & 0xff) << 8) | (int) (b1 & 0xff));
		}
		return (((int) (b1 & 0xff) << 8) | (int) (b2 & 0xff));
	}

	/**
	 * Reads and returns the data found at the position.
	 * 
	 * @return char
	 */
	public final char readChar() throws IOException {
		return (char) readShort();
	}

	/**
	 * Reads and returns the data found at the position.
	 * 
	 * @return int
	 */
	public final int readInt() throws IOException {
		byte b1 = m_bytes[m_pos++];
		byte b2 = m_bytes[m_pos++];
		byte b3 = m_bytes[m_pos++];
		byte b4 = m_bytes[m_pos++];
		if (m_converted) {
			// Only the most significant byte is left signed, so the result sign comes from it; the
			// others are masked to avoid sign extension.
			return (((b4) << 24) | ((b3 & 0xff) << 16) | ((b2 & 0xff) << 8 | (b1 & 0xff)));
		}
		return (((b1) << 24) | ((b2 & 0xff) << 16) | ((b3 & 0xff) << 8 | (b4 & 0xff)));
	}

	/**
	 * Reads and returns the data found at the position.
	 * 
	 * @return long
	 */
	public final long readLong() throws IOException {
		byte b0 = m_bytes[m_pos++];
		byte b1 = m_bytes[m_pos++];
		byte b2 = m_bytes[m_pos++];
		byte b3 = m_bytes[m_pos++];
		byte b4 = m_bytes[m_pos++];
		byte b5 = m_bytes[m_pos++];
		byte b6 = m_bytes[m_pos++];
		byte b7 = m_bytes[m_pos++];
		if (m_converted) {
			return (((long) (b7 & 0xff) << 56) | ((long) (b6 & 0xff) << 48)
					| ((long) (b5 & 0xff) << 40) | ((long) (b4 & 0xff) << 32)
					| ((long) (b3 & 0xff) << 24) | ((long) (b2 & 0xff) << 16)
					| ((long) (b1 & 0xff) << 8 | (long) (b0 & 0xff)));
		}
		return (((long) (b0 & 0xff) << 56) | ((long) (b1 & 0xff) << 48)
				| ((long) (b2 & 0xff) << 40) | ((long) (b3 & 0xff) << 32)
				| ((long) (b4 & 0xff) << 24) | ((long) (b5 & 0xff) << 16)
				| ((long) (b6 & 0xff) << 8 | (long) (b7 & 0xff)));
	}

	/**
	 * Reads and returns the data found at the position, read as a four byte int and
	 * converted to a float.
	 * 
	 * @return float
	 */
	public final float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	/**
	 * Reads and returns the data found at the position, read as an eight byte long and
	 * converted to a double.
	 * 
	 * @return double
	 */
	public final double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	public final String readLine() throws IOException {
		throw new IOException("Unsupported Operation");
	}

	public final String readUTF() throws IOException {
		throw new IOException("Unsupported Operation");
	}

	/**
	 * Reads three doubles as x, y, z into pt, or into a new point when pt is null.
	 */
	public PAN_CtlPoint readPoint(PAN_CtlPoint pt) throws IOException {
		if (pt == null) {
			pt = new PAN_CtlPoint();
		}
		pt.x = readDouble();
		pt.y = readDouble();
		pt.z = readDouble();
		return pt;
	}

	public PAN_CtlPoint readPoint() throws IOException {
		return readPoint(null);
	}

}
