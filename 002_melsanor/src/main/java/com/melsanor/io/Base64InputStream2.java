package com.melsanor.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Decodes Base64 text read from a Reader into bytes. Characters whose decode table entry is
 * negative are skipped, and a trailing group of two or three sextets is decoded without padding.
 */
public class Base64InputStream2 extends InputStream {

	public static final int bufferSize = 512;

	private final Reader _reader;

	private final char[] _charBuffer;

	private int _charIndex;

	private int _charCount;

	private int _sextetCodeBuffer;

	private int _numSextets;

	private byte[] _decodedBuffer;

	private int _decodedBufferIndex;

	public Base64InputStream2(final Reader reader) {
		this(reader, bufferSize);
	}

	public Base64InputStream2(final Reader reader, final int size) {

		this._decodedBuffer = new byte[6];
		this._charIndex = 0;
		this._charCount = 0;
		this._sextetCodeBuffer = 0;
		this._numSextets = 0;
		// An index of 3 or more means no decoded bytes are waiting; indices 0 to 2 hold the
		// current group.
		this._decodedBufferIndex = 3;
		this._reader = reader;
		this._charBuffer = new char[size];

	}

	public int read() throws IOException {

		decodeChunk();

		if (this._decodedBufferIndex >= 3) {

			if (this._numSextets == 0) {
				return -1; // All decoded data has been used up.
			}
			// Decode the last partial group into the tail of the buffer:
			// two sextets give one byte, three sextets give two bytes.
			final int targetIndex = 3 - (this._numSextets * 3 / 4);
			// Shift the partial sextet into high order of 3 bytes.
			this._sextetCodeBuffer <<= (6 * (4 - this._numSextets));
			// Write the remaining bytes that are decoded.
			Base64Core.decodeStep(this._sextetCodeBuffer, this._decodedBuffer,
					targetIndex);
			this._numSextets = 0;
			// With two leftover sextets targetIndex is 3 - 6/4 = 2, so one byte is returned; with
			// three it is 3 - 9/4 = 1, giving two bytes.
			this._decodedBufferIndex = targetIndex;
		}
		final int b = this._decodedBuffer[this._decodedBufferIndex] & 0xFF;
		this._decodedBufferIndex++;
		return b;
	}

	private void fillCharBuffer() throws IOException {

		// A negative count marks the end of the reader, or close(), after which the reader is not
		// called again.
		if (this._charCount >= 0) {
			if (this._charIndex >= this._charCount) {
				this._charIndex = 0;
				this._charCount = this._reader.read(this._charBuffer);
			}
		}
	}

	private void decodeChunk() throws IOException {

		// Loops until three bytes are decoded or the reader is exhausted; an incomplete group
		// stays in _sextetCodeBuffer for read() to finish.
		while (this._decodedBufferIndex >= 3) {
			int lastOffset;
			fillCharBuffer();
			int numDecoded = 0;
			lastOffset = this._charIndex;
			while ((lastOffset < this._charCount) && (numDecoded < 3)) {
				numDecoded += decodeChar(this._charBuffer[lastOffset],
						this._decodedBuffer, numDecoded);
				lastOffset++;
			}
			this._charIndex = lastOffset;
			if (numDecoded == 3) {
				this._decodedBufferIndex = 0;
			} else {
				if (this._charCount < 0) {
					break;
				}
			}
		}
	}

	private int decodeChar(final char ch, final byte[] output, final int offset)
			throws IOException {

		int numDecoded = 0;
		final int sextet = Base64Core.CHAR_TO_VALUE[0xFF & ch];
		switch (sextet) {
		// Negative table entries carry no data.
		case -2:
			break;
		case -1:
			break;
		default:
			this._sextetCodeBuffer <<= 6;
			this._sextetCodeBuffer |= sextet;
			this._numSextets++;
			// Four sextets make 24 bits, which is one full group of three bytes.
			if (this._numSextets > 3) {
				Base64Core.decodeStep(this._sextetCodeBuffer, output, offset);
				this._numSextets = 0;
				this._sextetCodeBuffer = 0;
				numDecoded = 3;
			}
			break;
		}
		return numDecoded;
	}

	@Override
	public int read(final byte[] dest) throws IOException {
		return read(dest, 0, dest.length);
	}

	@Override
	public int read(final byte[] dest, int off, final int len)
			throws IOException {

		int numBytes = 0;
		// Read part of the existing previously decoded chunk
		for (numBytes = 0; numBytes < len && this._decodedBufferIndex < 3; numBytes++) {
			dest[numBytes + off] = this._decodedBuffer[this._decodedBufferIndex];
			this._decodedBufferIndex++;
		}
		final char[] chars = this._charBuffer;
		// Decodes straight into dest only while at least three bytes of room remain, because
		// decodeChar writes a whole group at once.
		while ((numBytes + 3 <= len) && (this._charCount >= 0)) {
			if (this._charIndex >= this._charCount) {
				fillCharBuffer();
			}
			// Decode as much data directly to the destination byte array.
			// This avoids the need for another level of index checks.
			int lastOffset = this._charIndex;
			while (lastOffset < this._charCount && (numBytes + 3 <= len)) {
				numBytes += decodeChar(chars[lastOffset], dest, off + numBytes);
				lastOffset++;
			}
			this._charIndex = lastOffset;

		}
		// Read remaining bytes one at a time.
		while (numBytes < len) {
			// Fewer than three bytes of room are left, or the reader is done. read() buffers the
			// next group and also flushes a final partial group.
			final int b = this.read();
			if (b >= 0) {
				dest[off + numBytes] = (byte) b;
				numBytes++;
			} else {
				if (numBytes == 0) {
					return -1;
				} else {
					break;
				}
			}
		}
		return numBytes;
	}

	/**
	 * Skip n bytes in the current item.
	 */
	public long skip(long n) throws IOException {

		long skipped = 0;
		while (skipped < n) {
			int i = read();
			if (i < 0) {
				break;
			}
			skipped++;
		}
		return skipped;

	}

	@Override
	public int available() throws IOException {

		// Only uses the character buffer for estimate
		int available = 0;
		if (this._charCount >= 0) {
			available = this._charCount - this._charIndex;
		}
		// 3 minus the index is the count of decoded bytes still buffered; unread characters are
		// counted as one byte each.
		return available + 3 - this._decodedBufferIndex;
	}

	@Override
	public void close() throws IOException {
		this._reader.close();
		this._decodedBufferIndex = 3;
		this._numSextets = 0;
		// A count of -1 keeps fillCharBuffer from calling the closed reader.
		this._charCount = -1;
	}

	@Override
	public synchronized void mark(final int readlimit) {
	}

	@Override
	public synchronized void reset() throws IOException {
		throw new IOException("reset/mark is not supported");
	}

	@Override
	public boolean markSupported() {
		return false;
	}

}
