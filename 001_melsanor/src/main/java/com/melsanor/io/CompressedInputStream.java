/*
 * Reads the wrapped stream and yields its gzip-compressed form, so callers pull compressed bytes
 * instead of pushing raw ones. Raw input is written into a GZIPOutputStream whose sink,
 * PipeStream, hands each compressed chunk back to saveToBuffer. That chunk fills the caller's
 * array when a bulk read registered one through setBuffer, and any excess is queued in out_buffer.
 * updateOutputBuffer keeps feeding input until output is queued or the source ends; then the gzip
 * stream is closed and set to null, which marks end of stream.
 */
package com.melsanor.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class CompressedInputStream extends FilterInputStream {

	private static final int BUFFER_SIZE = 1024;
	private byte[] in_buffer;
	private byte[] out_buffer;

	private int outCount = 0;
	private int outPos = 0;
	private int inCount = 0;
	private GZIPOutputStream out = null;
	private byte[] read_buffer = null;
	private int read_off = 0;
	private int read_len = 0;

	public CompressedInputStream(InputStream in) throws IOException {
		this(in, BUFFER_SIZE);
	}

	public CompressedInputStream(InputStream in, int size) throws IOException {
		this(in, size, size);
	}

	public CompressedInputStream(InputStream in, int in_size, int out_size)
			throws IOException {
		super(in);
		in_buffer = new byte[in_size];
		out_buffer = new byte[out_size];
		outCount = 0;
		inCount = 0;
		// Compressed bytes loop back into this object through PipeStream rather than to any
		// outside stream.
		out = new GZIPOutputStream(new PipeStream(this));
	}

	private final void updateOutputBuffer() throws IOException {
		// Keeps feeding while nothing is queued, since the deflater may emit nothing for a given
		// write; bytes sent straight to the caller's array leave outCount at zero, so feeding
		// continues.
		while (out != null && outCount <= 0) {
			inCount = in.read(in_buffer);
			if (inCount > 0) {
				out.write(in_buffer, 0, inCount);
			} else {
				// Finished
				out.flush();
				// Closing emits the remaining deflated data and the gzip trailer through
				// PipeStream.
				out.close();
				out = null;
			}
		}
	}

	/*
	 * @see java.io.InputStream#read()
	 */
	public int read() throws IOException {
		// Clears any registered target array so all compressed output lands in out_buffer.
		setBuffer(null,0,0); // forget about reading into an
		// existing buffer.
		updateOutputBuffer();
		if (outCount <= 0) {
			return -1; // end of stream.
		}
		int ch = (out_buffer[outPos] & 0xff);
		outPos++;
		// Once the queue is drained both indexes reset, so new chunks are appended from index
		// zero.
		if (outPos >= outCount) {
			outPos = 0;
			outCount = 0;
		}
		return ch;
	}

	/**
	 * Reads up to len bytes of compressed data into b, starting at off.
	 * Returns the number of bytes actually read, or -1 if the end of the
	 * stream is reached and nothing was read.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		 int count = 0;
		if (outCount > 0) {
			// Queued bytes are served first, at most len of them.
			int nwrite = Math.min((outCount - outPos), len);
			System.arraycopy(out_buffer, outPos, b, off, nwrite);
			off = off + nwrite;
			count = nwrite;
			len = len - nwrite;
			outPos += nwrite;
			if (outPos >= outCount) {
				outPos = 0;
				outCount = 0;
			}
		}
		if (len > 0) {
			// saveToBuffer copies straight into b and advances read_off, so read_off minus the
			// moved off counts them; with len 128 and 40 queued, 40 come from the queue and up to
			// 88 arrive directly.
			setBuffer(b,off,len);
			updateOutputBuffer();
			count += (read_off - off);
			// Returns -1 only when nothing was copied and the gzip stream is already closed.
			if (count == 0 && out == null) {
				return -1; // end of stream.
			}
		}
		return count;
	}

	public void close() throws IOException {
		super.close();
		if (out != null) {
			out.close();
			out = null;
		}
		// Zeroing outCount leaves no queued bytes readable after close.
		outCount = 0;
	}

	public boolean markSupported() {
		return false;
	}

	public synchronized void mark(int readlimit) {
		// no way to mark.
	}

	public synchronized void reset() throws IOException {
		throw new IOException("mark() is not supported");
	}

	private final void setBuffer(byte[] b, int off, int len) {
		read_buffer = b;
		read_off = off;
		read_len = len;
	}

	/**
	 * Fills the caller's pending array first, clearing the registration once it is full, then
	 * appends the rest to out_buffer.
	 */
	private final synchronized void saveToBuffer(byte[] buf, int offset,
			int count) throws IOException {
		if (read_buffer != null) {
			int nwrite = Math.min(read_len, count);
			System.arraycopy(buf, offset, read_buffer, read_off, nwrite);
			read_off += nwrite;
			read_len -= nwrite;
			if (read_len <= 0) {
				read_buffer = null;
			}
			count -= nwrite;
			offset += nwrite;
		}
		if (count > 0) {
			if (outCount + count > out_buffer.length) {
				// Grows to at least double; 1024 bytes holding 1000 with 100 more incoming becomes
				// 2048.
				byte[] newbuf = new byte[Math.max(2 * out_buffer.length,
						outCount + count)];
				System.arraycopy(out_buffer, 0, newbuf, 0, outCount);
				out_buffer = newbuf;
			}
			System.arraycopy(buf, offset, out_buffer, outCount, count);
			outCount += count;
		}
	}

	/**
	 * Checks single-byte reads, then 128-byte bulk reads, against GZIPOutputStream output of the
	 * same text, stopping at the first mismatch.
	 */
	public static void main(String[] args) {
		byte[] data = "This is a test stream, hope this works!".getBytes();
		for (int i = 0; i < data.length; i++) {
			System.out.print(" 0x"+Integer.toHexString(data[i] & 0xff));
		}
		System.out.println(".");
		try {
			ByteArrayInputStream bin = new ByteArrayInputStream(data);
			CompressedInputStream cin = new CompressedInputStream(bin);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			GZIPOutputStream cout = new GZIPOutputStream(bout);
			cout.write(data);
			cout.close();
			byte[] compress_data = bout.toByteArray();
			int count = 0;
			for (;;) {
				int next = cin.read();
				System.out.print(" 0x"+Integer.toHexString(next));
				if (count < compress_data.length) {
					System.out.print(" 0x"+Integer.toHexString(compress_data[count] & 0xff));
					boolean match = ((compress_data[count] & 0xff) == next);
					System.out.print(" "+match);
					if (!match) {
						break;
					}
				}
				System.out.println(".");
				if (next < 0) break;
				count++;
			}
			System.out.println("");
			System.out.println("Buffered reads");
			// With no mark set, reset returns to the start, so the second stream compresses the
			// same data again.
			bin.reset();
			cin = new CompressedInputStream(bin);
			byte[] buffer = new byte[128];
			int checkpos = 0;
			for (;;) {
				int nbytes = cin.read(buffer);
				System.out.println("nbytes = "+nbytes);
				for (int i = 0; i < nbytes; i++) {
					System.out.print(" 0x"+Integer.toHexString(buffer[i] & 0xff));
					if ((checkpos+i) < compress_data.length) {
						System.out.print(" 0x"+Integer.toHexString(compress_data[checkpos+i] & 0xff));
						boolean match = (compress_data[checkpos+i] == buffer[i]);
						System.out.print(" "+match);
						if (!match) {
							nbytes = -1;
							break;
						}
					}
					System.out.println(".");
				}
				if (nbytes < 0) break;
				checkpos += nbytes;
				
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Routes every write to the owner's saveToBuffer, sending single bytes through a one-byte
	 * array.
	 */
	private static class PipeStream extends OutputStream {
		private final byte[] tmp;
		private final CompressedInputStream owner;
		private PipeStream(CompressedInputStream _owner) {
			owner = _owner;
			tmp = new byte[1];
		}
		public void write(byte[] b, int off, int len) throws IOException {
			owner.saveToBuffer(b,off,len);
		}
		public void write(int b) throws IOException {
			tmp[0] = (byte)b;
			this.write(tmp,0,1);
		}
	}

}
