package com.melsanor.io;

import com.melsanor.core.PAN_CtlPoint;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * DataInput over a wrapped byte array using ByteBuffer; converted selects little-endian order.
 */
public class ByteBufferDataInput implements BufferedDataInput {

	private ByteBuffer m_buffer;

	public ByteBufferDataInput(byte[] b, boolean converted) {
		m_buffer = ByteBuffer.wrap(b);
		m_buffer.order((converted ? ByteOrder.LITTLE_ENDIAN
				: ByteOrder.BIG_ENDIAN));
	}

	public void position(int pos) {
		m_buffer.position(pos);
	}

	public byte[] getByteArray() {
		// Returns the wrapped array itself, not a copy.
		return m_buffer.array();
	}

	public boolean isConverted() {
		return m_buffer.order().equals(ByteOrder.LITTLE_ENDIAN);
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
		// Reads past the limit throw BufferUnderflowException rather than EOFException.
		m_buffer.get(b, off, len);
	}

	/**
	 * Skips the data specified
	 * 
	 * @param n
	 *            the amount of data to skip.
	 * @return the number of bytes skipped.
	 */
	public final int skipBytes(int n) throws IOException {
		int oldPos = m_buffer.position();
		int cap = m_buffer.capacity();
		// Clamps at capacity and returns the bytes really skipped.
		if ((oldPos + n) > cap) {
			m_buffer.position(cap);
			return cap - oldPos;
		}
		m_buffer.position(oldPos + n);
		return n;
	}

	/**
	 * Reads and returns the data found at the position.
	 * 
	 * @return boolean
	 */
	public final boolean readBoolean() throws IOException {
		return (m_buffer.get() != 0);
	}

	/**
	 * Reads and returns the data found at the position.
	 * 
	 * @return byte
	 */
	public final byte readByte() throws IOException {
		return m_buffer.get();
	}

	/**
	 * Reads and returns the data found at the position.
	 * 
	 * @return int unsigned byte
	 */
	public final int readUnsignedByte() throws IOException {
		return (0xff & m_buffer.get());
	}

	/**
	 * Reads and returns the data found at the position.
	 * 
	 * @return short
	 */
	public final short readShort() throws IOException {
		return m_buffer.getShort();
	}

	/**
	 * Reads and returns the data found at the position.
	 * 
	 * @return int unsigned short
	 */
	public final int readUnsignedShort() throws IOException {
		// The mask turns the signed short into 0..65535.
		return (0xffff & m_buffer.getShort());
	}

	/**
	 * Reads and returns the data found at the position.
	 * 
	 * @return char
	 */
	public final char readChar() throws IOException {
		return m_buffer.getChar();
	}

	/**
	 * Reads and returns the data found at the position.
	 * 
	 * @return int
	 */
	public final int readInt() throws IOException {
		return m_buffer.getInt();
	}

	/**
	 * Reads and returns the data found at the position.
	 * 
	 * @return long
	 */
	public final long readLong() throws IOException {
		return m_buffer.getLong();
	}

	/**
	 * Reads and returns the data found at the position.
	 * 
	 * @return float
	 */
	public final float readFloat() throws IOException {
		return m_buffer.getFloat();
	}

	/**
	 * Reads and returns the data found at the position.
	 * 
	 * @return double
	 */
	public final double readDouble() throws IOException {
		return m_buffer.getDouble();
	}

	public final String readLine() throws IOException {
		throw new IOException("Unsupported Operation");
	}

	public final String readUTF() throws IOException {
		throw new IOException("Unsupported Operation");
	}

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
