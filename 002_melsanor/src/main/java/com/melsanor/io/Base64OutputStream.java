/*
 * Buffers written bytes in groups of three, turns each full group into four characters with
 * Base64Core.encodeStep, and sends them to a Writer, optionally breaking lines at lineLength with
 * Base64Core.LINE_SEPARATOR. pendingBytes and pendingCount carry a partial group of up to two
 * bytes between calls. The tail group is emitted only by encodeRemaining(), which close() calls,
 * so a caller that skips both loses up to two bytes.
 */
package com.melsanor.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class Base64OutputStream extends OutputStream {

	public static final int DEFAULT_BUFFER_SIZE = 512;

	public static final int NO_LINE_LENGTH_LIMIT = -1;

	private final Writer out;

	private final int lineLength;

	public final byte[] pendingBytes;

	public final char[] encodedBuffer;

	public int pendingCount;

	/**
	 * Characters already written on the current output line; wrapping compares it with lineLength.
	 */
	public int column;

	private final boolean closeOut;

	public Base64OutputStream(final Writer out) {
		this(out, NO_LINE_LENGTH_LIMIT, DEFAULT_BUFFER_SIZE, false);
	}

	public Base64OutputStream(final Writer out, final int lineLength) {
		this(out, lineLength, DEFAULT_BUFFER_SIZE, false);
	}

	public Base64OutputStream(final Writer out, final int lineLength,
			final int bufferSize, final boolean closeOut) {

		this.pendingBytes = new byte[3];
		this.pendingCount = 0;
		this.column = 0;
		this.out = out;
		this.lineLength = lineLength;
		this.encodedBuffer = new char[bufferSize];
		this.closeOut = closeOut;
		this.pendingCount = 0;
	}

	private final void newLine() throws IOException {
		out.write(Base64Core.LINE_SEPARATOR);
		this.column = 0;
	}

	private final void writeChunk(final int maxLineLength, final char[] data,
			final int off, final int len) throws IOException {

		// Ensures the first write of a chunk starts on a line with room left.
		if (this.column > maxLineLength) {
			newLine();
		}

		int numWritten = 0;
		while (numWritten < len) {

			final int availableLineLength = maxLineLength - this.column;
			final int numNeeded = len - numWritten;

			// When the rest fits the line exactly, the else branch runs and a separator follows at
			// once. For lineLength 76, column 72 and len 8: 4 chars fill the line, a newline
			// follows, and the last 4 chars leave column at 4.
			if (availableLineLength > numNeeded) {
				this.out.write(data, off + numWritten, numNeeded);
				numWritten += numNeeded;
				this.column += numNeeded;
			} else {
				this.out.write(data, off + numWritten, availableLineLength);
				newLine();
				numWritten += availableLineLength;
			}
		}
	}

	private final void writeEncoded(final char[] data, final int off,
			final int len) throws IOException {

		// Zero or negative lengths, including NO_LINE_LENGTH_LIMIT, turn wrapping off.
		if (this.lineLength > 0) {
			writeChunk(this.lineLength, data, off, len);
		} else {
			out.write(data, off, len);
			this.column += len;
		}
	}

	private final void encodePending() throws IOException {
		if (this.pendingCount >= 3) {
			Base64Core.encodeStep(this.pendingBytes, this.encodedBuffer, 0, 0);
			writeEncoded(this.encodedBuffer, 0, 4);
			this.pendingCount = 0;
		}
	}

	public void write(final int b) throws IOException {
		// The call before storing keeps the three-byte array from being indexed past its end.
		encodePending();
		this.pendingBytes[this.pendingCount] = (byte) b;
		this.pendingCount++;
		encodePending();
	}

	public void write(final byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public void write(final byte[] b, final int off, final int len)
			throws IOException {
		if (len > 0) {
			int numProcessed = 0;

			// Completes any pending group byte by byte so the triples below start on a group
			// boundary. For pendingCount 2 and len 5, one byte finishes the group, three are
			// encoded in bulk and one stays pending.
			while (this.pendingCount > 0 && numProcessed < len) {
				write(b[off + numProcessed]);
				numProcessed++;
			}
			int numEncoded = 0;
			while (numProcessed + 3 <= len) {
				// Writes out the characters gathered so far before the next four would overflow
				// encodedBuffer.
				if (numEncoded + 4 > this.encodedBuffer.length) {
					writeEncoded(this.encodedBuffer, 0, numEncoded);
					numEncoded = 0;
				}
				Base64Core.encodeStep(b, this.encodedBuffer, off + numProcessed,
						numEncoded);
				numProcessed += 3;
				numEncoded += 4;
			}

			if (numEncoded > 0) {
				writeEncoded(this.encodedBuffer, 0, numEncoded);
			}

			final int numRemaining = len - numProcessed;
			if (numRemaining > 0) {
				System.arraycopy(b, off + numProcessed, this.pendingBytes, 0,
						numRemaining);
				this.pendingCount = numRemaining;
			}
		}
	}

	// A full pending group is encoded here; a partial group is left for
	// encodeRemaining().
	public void flush() throws IOException {
		if (this.pendingCount >= 3) {
			encodeRemaining();
		} else {
			// A pending group of one or two bytes stays buffered here and is not written.
			out.flush();
		}
	}

	public void encodeRemaining() throws IOException {
		if (this.pendingCount > 0) {
			final int numUnfilled = this.pendingCount;
			// Zero-filling the unused bytes keeps the leftover bits of the last emitted character
			// at zero.
			for (int i = numUnfilled; i < 3; i++) {
				this.pendingBytes[i] = 0;
			}
			Base64Core.encodeStep(this.pendingBytes, this.encodedBuffer, 0, 0);
			// Emits only characters that carry data: 1 byte gives (4+2)/3 = 2 chars, 2 bytes give
			// (8+2)/3 = 3 chars.
			final int requiredLength = (numUnfilled * 4 + 2) / 3;
			writeEncoded(this.encodedBuffer, 0, requiredLength);
			this.pendingCount = 0;
		}
		out.flush();
	}

	public void close() throws IOException {
		try {
			// Errors while encoding the tail are reported after the writer is closed when
			// closeOut is set.
			encodeRemaining();
		} finally {
			// The Writer is closed only when closeOut was requested; the one- and two-argument
			// constructors pass false.
			if (this.closeOut) {
				out.close();
			}
		}
	}
}
