/*
 * Reads primitive values straight out of a byte array at a cursor, with multi-byte values
 * assembled according to the bigEndian flag. With the flag true, the first byte read is the least
 * significant; with it false, the first byte is the most significant. Floats and doubles reuse
 * readInt and readLong, so they follow the same order. Reading past the array end raises
 * ArrayIndexOutOfBoundsException rather than EOFException.
 */
package com.melsanor.io;

import com.melsanor.core.PAN_CtlPoint;

import java.io.IOException;

public class ByteArrayDataReader implements BufferedDataInput {

	private byte[] data;
	private boolean bigEndian;
	private int position = 0;

	public ByteArrayDataReader(final byte[] data, final boolean bigEndian) {
		this.data = data;
		this.bigEndian = bigEndian;
	}

	/**
	 * Moves the cursor with no range check; a bad value fails on the next read.
	 */
	public void position(final int i) {
		this.position = i;
	}

	public byte[] getByteArray() {
		return this.data;
	}

	public boolean isConverted() {
		return this.bigEndian;
	}

	public final void readFully(final byte[] b) throws IOException {
		readFully(b, 0, b.length);
	}

	public final void readFully(final byte[] b, int off, final int len)
			throws IOException {

		for (int cnt = 0; cnt < len; cnt++) {
			// On overrun, bytes copied before the failure stay in b and the cursor has already
			// advanced.
			b[off++] = this.data[this.position++];
		}
	}

	public final int skipBytes(final int n) throws IOException {

		final int start = this.position;
		final int len = this.data.length;
		final int nb = n;
		// Clamps to the array end: with length 10, position 8 and n 5, the cursor moves to 10 and
		// 2 is returned.
		if (start + n > len) {
			this.position = len;
			return len - start;
		}
		this.position += n;
		return nb;
	}

	public final boolean readBoolean() throws IOException {
		return this.data[this.position++] != 0;
	}

	public final byte readByte() throws IOException {
		return this.data[this.position++];
	}

	public final int readUnsignedByte() throws IOException {
		return 0xFF & this.data[this.position++];
	}

	public final short readShort() throws IOException {
		short ch1 = (short) (this.data[this.position++] & 0xFF);
		short ch2 = (short) (this.data[this.position++] & 0xFF);
		// For bytes 0x12 then 0x34, flag true yields 0x3412 and flag false yields 0x1234.
		return (this.bigEndian ? (short) ((ch2 << 8) | ch1) : (short) ((ch1 << 8) | ch2));
	}

	public final int readUnsignedShort() throws IOException {
		// Masking turns the signed short into a value from 0 to 65535.
		return 0xFFFF & readShort();
	}

	public final char readChar() throws IOException {
		return (char) readShort();
	}

	public final int readInt() throws IOException {

		// Masking with 0xFF stops negative bytes from sign-extending into the higher bits.
		int a = this.data[this.position++] & 0xFF;
		int b = this.data[this.position++] & 0xFF;
		int c = this.data[this.position++] & 0xFF;
		int d = this.data[this.position++] & 0xFF;

		return (this.bigEndian) ? ((d << 24) + (c << 16) + (b << 8) + a)
				: ((a << 24) + (b << 16) + (c << 8) + d);

	}

	public final long readLong() throws IOException {

		// Holding each byte in a long lets shifts up to 56 keep all bits.
		long a = this.data[this.position++] & 0xFF;
		long b = this.data[this.position++] & 0xFF;
		long c = this.data[this.position++] & 0xFF;
		long d = this.data[this.position++] & 0xFF;

		long e = this.data[this.position++] & 0xFF;
		long f = this.data[this.position++] & 0xFF;
		long g = this.data[this.position++] & 0xFF;
		long h = this.data[this.position++] & 0xFF;

		return (this.bigEndian) ? ((h << 56) + (g << 48) + (f << 40)
				+ (e << 32) + (d << 24) + (c << 16) + (b << 8) + a)
				: ((a << 56) + (b << 48) + (c << 40) + (d << 32) + (e << 24)
						+ (f << 16) + (g << 8) + h);
	}

	public final float readFloat() throws IOException {

		return Float.intBitsToFloat(readInt());
	}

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
	 * Read the Point from the File/Stream.
	 * 
	 * @param target
	 *            target point to buffer. Creates if needed and reuses as
	 *            possible.
	 * 
	 * @returns Buffered point.
	 */
	public PAN_CtlPoint readPoint(PAN_CtlPoint target) throws IOException {

		// A given target is filled in place and returned; a new point is created only when it is
		// null.
		if (target == null) {
			target = new PAN_CtlPoint();
		}
		target.x = this.readDouble();
		target.y = this.readDouble();
		target.z = this.readDouble();
		return target;
	}

	/**
	 * Read the Point from the File/Stream into a new point.
	 * 
	 * @returns Buffered point.
	 */
	public PAN_CtlPoint readPoint() throws IOException {

		return readPoint(null);
	}

}
