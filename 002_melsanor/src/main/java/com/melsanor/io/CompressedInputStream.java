/*
 * Produces the GZip-compressed form of whatever the wrapped stream yields, by pulling raw bytes
 * through a GZIPOutputStream whose sink is an inner OutputStream that calls appendOutput.
 * appendOutput copies compressed bytes first into a caller's array registered with setUserBuffer,
 * and spills the rest into outputBuffer. read() registers no caller array, so it serves bytes only
 * from outputBuffer. read(byte[],int,int) drains outputBuffer first, then registers the caller's
 * array and lets fillOutput write straight into it. End of stream is signalled by gzipOut becoming
 * null.
 */
package com.melsanor.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * CompressedInputStream compresses the inner InputStream with GZip.
 */
public class CompressedInputStream extends FilterInputStream {
	private final static int DEFAULT_BUFFER_SIZE = 1024;
	
	// buffer used to read the underlying stream
	private byte[] readBuffer;

	// buffer used to write the deflated data
	private byte[] outputBuffer;

	// buffer that is available for reading
	private int outputCount = 0;

	// position from where to read the output buffer
	private int outputPos = 0;

	// how many bytes are read from the in stream in the last _read() call
	private int inputCount = 0;

	// GZipOutputStream used as compressor
	private GZIPOutputStream gzipOut = null;

	/**
	 * Caller's array registered by read(byte[],int,int); appendOutput advances userOffset and
	 * lowers userLength as it copies, and sets userBuffer to null once the array is full.
	 */
	private byte[] userBuffer = null;
	private int userOffset = 0;
	private int userLength = 0;

	public CompressedInputStream(InputStream in) throws IOException {
		this(in, DEFAULT_BUFFER_SIZE);
	}
        
	public CompressedInputStream(InputStream in, int bufferSize) throws IOException {
		this(in, bufferSize, bufferSize);
        }
	
	public CompressedInputStream(InputStream in, int inBufferSize, int outBufferSize)
			throws IOException {
		super(in);
		readBuffer = new byte[inBufferSize];
		outputBuffer = new byte[outBufferSize];
		// Reset before the compressor is built because the GZIPOutputStream constructor already
		// writes its header through the sink, and that header must stay in outputBuffer.
		outputCount = 0;
		inputCount = 0;

                gzipOut = new GZIPOutputStream(new InputBufferOutputStream());
	}
        
	private final void fillOutput() throws IOException {
		// Keeps pulling input until compressed bytes overflow into outputBuffer or input ends;
		// while a caller's array is being filled, outputCount can stay 0 over several rounds.
		while (gzipOut != null && outputCount <= 0) {
			inputCount = in.read(readBuffer);
			if (inputCount > 0) {
				gzipOut.write(readBuffer, 0, inputCount);
			} else {
				// At end of input (read returned 0 or -1), closing the compressor pushes its
				// remaining data and trailer through the sink; the null then marks that no more
				// output will come.
				gzipOut.flush();
				gzipOut.close();
				gzipOut = null;
				break;
			}
		}
	}
	
	public int read() throws IOException {
		// With no caller array registered, every compressed byte from fillOutput lands in
		// outputBuffer.
		setUserBuffer(null, 0, 0);
		fillOutput();
		if (outputCount <= 0) {
			return -1;
		} else {
			// Masking with 0xff keeps a 0xFF byte as 255 so it is not mistaken for the -1 end
			// marker.
			int c = outputBuffer[outputPos] & 0xff;
			outputPos++;
			if (outputPos >= outputCount) {
				// Both indexes return to 0 once the buffer is drained, so appendOutput refills
				// from the start.
				outputPos = outputCount = 0;
			}
			return c;
		}
	}
	
	public int read(byte[] b, int offset, int length) throws IOException {
		int nread = 0;
		if (outputCount > 0) {
			int n = Math.min(outputCount - outputPos, length);
			System.arraycopy(outputBuffer, outputPos, b, offset, n);
			offset += n;
			nread = n;
			length -= n;
			outputPos += n;
			if (outputPos >= outputCount) {
				outputPos = outputCount = 0;
			}
		}
		if (length > 0) {
			// Bytes written straight into b move userOffset forward, so userOffset minus offset is
			// the count delivered this way.
			setUserBuffer(b, offset, length);
			fillOutput();
			nread += userOffset - offset;
			// -1 is returned only when nothing was copied and the compressor has already finished.
			if (nread == 0 && gzipOut == null) {
				return -1;
			}
		}
		return nread;
	}
        
	public void close() throws IOException {
		super.close();

		if (gzipOut != null) {
			gzipOut.close();
			gzipOut = null;
		}

		// Any compressed bytes still waiting in outputBuffer, including those produced by closing
		// the compressor, are dropped.
		outputCount = 0;
	}

	/**
	 * Marking is not supported: mark does nothing and reset always throws.
	 */
	public boolean markSupported() {
		return false;
	}

	public synchronized void mark(int readlimit) {
	}

	public synchronized void reset() throws IOException {
		throw new IOException("mark() is not supported");
	}
        
	private final void setUserBuffer(byte[] b, int offset, int length) {
		userBuffer = b;
		userOffset = offset;
		userLength = length;
	}

	private final synchronized void appendOutput(byte[] b, int offset, int length)
			throws IOException {
		if (userBuffer != null) {
			int n = Math.min(userLength, length);
			System.arraycopy(b, offset, userBuffer, userOffset, n);
			userOffset += n;
			userLength -= n;
			if (userLength <= 0) {
				userBuffer = null;
			}
			length -= n;
			offset += n;
		}

		if (length > 0) {
			// Grows to at least double the size, for example 1024 bytes holding 1000 plus 100 new
			// becomes 2048.
			if (outputCount + length > outputBuffer.length) {
				byte[] newBuffer = new byte[Math.max(2 * outputBuffer.length,
						outputCount + length)];
				System.arraycopy(outputBuffer, 0, newBuffer, 0, outputCount);
				outputBuffer = newBuffer;
			}
			System.arraycopy(b, offset, outputBuffer, outputCount, length);
			outputCount += length;
		}
	}
        
	private class InputBufferOutputStream extends OutputStream {
		private final byte[] one = new byte[1];

		public void write(byte[] b, int off, int len) throws IOException {
			appendOutput(b, off, len);
		}

		public void write(int c) throws IOException {
			one[0] = (byte) c;
			write(one, 0, 1);
		}
	}

	/**
	 * Compresses a fixed text both through this stream and directly with GZIPOutputStream and
	 * prints the two byte sequences side by side, first one byte at a time, then through 128-byte
	 * array reads.
	 */
	public static void main(String[] args) {
		byte[] data = "This is a test stream, hope this works!".getBytes();
		for (int i = 0; i < data.length; i++) {
			System.out.print(" 0x" + Integer.toHexString(data[i] & 0xff));
		}
		System.out.println(".");
		
		try {
			ByteArrayInputStream dataIn = new ByteArrayInputStream(data);
			CompressedInputStream gzipIn = new CompressedInputStream(dataIn);

			ByteArrayOutputStream rawOut = new ByteArrayOutputStream();
			GZIPOutputStream origOut = new GZIPOutputStream(rawOut);
			origOut.write(data);
			origOut.close();
			byte[] original = rawOut.toByteArray();
			
			for (int i = 0; true; i++) {
				int c = gzipIn.read();
				System.out.print(" 0x" + Integer.toHexString(c));
				if (i < original.length) {
					System.out.print(" 0x" + Integer.toHexString(original[i] & 0xff));
					boolean ok = (original[i] & 0xff) == c;
					System.out.print(" " + ok);
					if (!ok) {
						break;
					}
				}
				System.out.println(".");
				if (c < 0) {
					break;
				}
			}
			System.out.println("");
			
			System.out.println("Buffered reads");
			// Returns the ByteArrayInputStream to its start so the second pass reads the same
			// data.
			dataIn.reset();
			gzipIn = new CompressedInputStream(dataIn);
			byte[] b = new byte[128];
			for (int offset = 0; true; ) {
				int nread = gzipIn.read(b);
				System.out.println("nbytes = " + nread);
				for (int i = 0; i < nread; i++) {
					System.out.print(" 0x" + Integer.toHexString(b[i] & 0xff));
					if (offset + i < original.length) {
						System.out.print(" 0x" + Integer.toHexString(original[offset + i] & 0xff));
						boolean ok = original[offset + i] == b[i];
						System.out.print(" " + ok);
						if (!ok) {
							nread = -1;
							break;
						}
					}
					System.out.println(".");
				}
				if (nread < 0) {
					break;
				}
				offset += nread;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
