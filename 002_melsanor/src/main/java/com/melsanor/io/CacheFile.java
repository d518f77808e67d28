package com.melsanor.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Cache file, for temporary storage. Note all sizes are in bytes.
 * 
 */

public class CacheFile implements DataInput, DataOutput {

	/**
	 * Buffer size for writing to the file, in bytes.
	 */
	static final int WRITE_BUFFER_SIZE = 1024 * 10;

	/**
	 * Read buffer size, in bytes.
	 */
	static final int READ_BUFFER_SIZE = 1024 * 10;

	/**
	 * Every single-value read and write goes straight to this RandomAccessFile at its current
	 * pointer, in its big-endian format. The block methods use DataInputStream and
	 * DataOutputStream, which share that format. A block written with writeInts can therefore be
	 * read back with readInt, and the other way round.
	 */
	private RandomAccessFile file = null;
	private WriteBuffer writeBuffer = null;
	/**
	 * bufferedOut and writeBuffer are used only by writeFloats and writeInts; all other writes
	 * bypass them.
	 */
	private DataOutputStream bufferedOut = null;
	private byte[] readBuffer = null;
	private ByteArrayInputStream readStream = null;
	private DataInputStream dataIn = null;

	/**
	 * Open the given file for reading and writing.
	 * 
	 * @param file
	 *            file used as the cache
	 * 
	 * @throws IOException
	 */
	public CacheFile(File file) throws IOException {
		// Mode "rw" creates the file if it does not exist and keeps any existing contents.
		this.file = new RandomAccessFile(file, "rw");
		this.writeBuffer = new WriteBuffer(WRITE_BUFFER_SIZE);
		this.bufferedOut = new DataOutputStream(this.writeBuffer);
		this.readBuffer = new byte[READ_BUFFER_SIZE];
		// dataIn parses readBuffer through readStream, so refilling readBuffer in place is enough
		// for dataIn to see the new bytes once the stream is reset.
		this.readStream = new ByteArrayInputStream(this.readBuffer);
		this.dataIn = new DataInputStream(this.readStream);
	}

	/**
	 * Close the file, now invalid
	 * 
	 * @exception IOException
	 */
	public void close() throws IOException {
		// Only the file needs closing; the buffers hold no system resources.
		this.file.close();
	}

	/**
	 * Return the current file position
	 * 
	 * @exception IOException
	 */
	public long getFilePointer() throws IOException {
		return this.file.getFilePointer();
	}

	/**
	 * Return the current file position, the same as getFilePointer()
	 * 
	 * @exception IOException
	 */
	public long position() throws IOException {
		return getFilePointer();
	}

	/**
	 * Return length of file
	 * 
	 * @exception IOException
	 */
	public long length() throws IOException {
		return this.file.length();
	}

	/**
	 * Move the file pointer to the given position
	 * 
	 * @param n
	 *            new file position
	 * 
	 * @exception IOException
	 */
	public void seek(final long n) throws IOException {
		this.file.seek(n);
	}

	/**
	 * Skip the given number of bytes
	 * 
	 * @param n
	 *            number of bytes to skip
	 * 
	 * @exception IOException
	 */
	public int skipBytes(final int n) throws IOException {
		// RandomAccessFile does not skip past the end of the file, so the result can be less than
		// n.
		return this.file.skipBytes(n);
	}

	/**
	 * Read one byte from the file
	 * 
	 * @exception IOException
	 */
	public final byte readByte() throws IOException {
		return this.file.readByte();
	}

	/**
	 * Read one unsigned byte from the file
	 * 
	 * @exception IOException
	 */
	public final int readUnsignedByte() throws IOException {
		return this.file.readUnsignedByte();
	}

	/**
	 * Read an entire byte array from the file
	 * 
	 * @param buffer
	 *            byte array in which to store result
	 * 
	 * @exception IOException
	 */
	public final void readFully(final byte[] buffer) throws IOException {
		this.file.readFully(buffer);
	}

	/**
	 * Read some bytes from the file
	 * 
	 * @param buffer
	 *            byte array in which to store result
	 * @param off
	 *            offset in byte array
	 * @param len
	 *            number of bytes to read
	 * 
	 * @exception IOException
	 */
	public final void readFully(final byte[] buffer, final int off,
			final int len) throws IOException {
		this.file.readFully(buffer, off, len);
	}

	/**
	 * Read a boolean from the file
	 * 
	 * @exception IOException
	 */
	public final boolean readBoolean() throws IOException {
		return this.file.readBoolean();
	}

	/**
	 * Read a short from the file
	 * 
	 * @exception IOException
	 */
	public final short readShort() throws IOException {
		return this.file.readShort();
	}

	/**
	 * Read an unsigned short from the file
	 * 
	 * @exception IOException
	 */
	public final int readUnsignedShort() throws IOException {
		return this.file.readUnsignedShort();
	}

	/**
	 * Read a char from the file
	 * 
	 * @exception IOException
	 */
	public final char readChar() throws IOException {
		return this.file.readChar();
	}

	/**
	 * Read a long from the file
	 * 
	 * @exception IOException
	 */
	public final long readLong() throws IOException {
		return this.file.readLong();
	}

	/**
	 * Read a double from the file
	 * 
	 * @exception IOException
	 */
	public final double readDouble() throws IOException {
		return this.file.readDouble();
	}

	/**
	 * Read a line from the file
	 * 
	 * @exception IOException
	 */
	public final String readLine() throws IOException {
		// Each byte becomes one char, so this does not decode multi-byte text.
		return this.file.readLine();
	}

	/**
	 * Read a UTF string from the file
	 * 
	 * @exception IOException
	 */
	public final String readUTF() throws IOException {
		return this.file.readUTF();
	}

	/**
	 * Read an integer from the file
	 * 
	 * @exception IOException
	 */
	public final int readInt() throws IOException {
		return this.file.readInt();
	}

	/**
	 * Read a float from the file
	 * 
	 * @exception IOException
	 */
	public final float readFloat() throws IOException {
		return this.file.readFloat();
	}

	/**
	 * Read the given number of floats from the file. This is functionally
	 * equivalent to calling readFloat multiple times, but reads the file in
	 * buffered blocks.
	 * 
	 * @param buffer
	 *            destination buffer
	 * @param offset
	 *            starting offset in buffer
	 * @param length
	 *            number of floats to read
	 * 
	 * @exception IOException
	 * 
	 * @see readFloat
	 */
	public void readFloats(final float[] buffer, int offset, int length)
			throws IOException {
		while (length > 0) {
			// Rewinds to the start of readBuffer so each block is parsed from index 0.
			this.readStream.reset();
			// Reads only the bytes still needed, at most one full buffer.
			int n = Math.min(length, READ_BUFFER_SIZE / 4) * 4;
			this.file.readFully(this.readBuffer, 0, n);
			if (n < 0) {
				// The file ran out before length values were read; values already stored in buffer
				// stay there.
				throw new EOFException();
			}
			// Four bytes per value: a full 10240-byte read gives 2560 values.
			n /= 4;
			for (int i = 0; i < n && length > 0; i++, length--) {
				buffer[offset + i] = this.dataIn.readFloat();
			}
			offset += n;
		}
	}

	/**
	 * Read the given number of ints from the file. This is functionally
	 * equivalent to calling readInt multiple times, but reads the file in
	 * buffered blocks.
	 * 
	 * @param buffer
	 *            destination buffer
	 * @param offset
	 *            starting offset in buffer
	 * @param length
	 *            number of ints to read
	 * 
	 * @exception IOException
	 * 
	 * @see readInt
	 */
	public void readInts(final int[] buffer, int offset, int length)
			throws IOException {
		while (length > 0) {
			// Same block scheme as readFloats: rewind, refill, then four bytes per int.
			this.readStream.reset();
			int n = Math.min(length, READ_BUFFER_SIZE / 4) * 4;
			this.file.readFully(this.readBuffer, 0, n);
			if (n < 0) {
				throw new EOFException();
			}
			n /= 4;
			for (int i = 0; i < n && length > 0; i++, length--) {
				buffer[offset + i] = this.dataIn.readInt();
			}
			offset += n;
		}
	}

	/**
	 * Write a single byte to the file
	 * 
	 * @exception IOException
	 */
	public void write(final int v) throws IOException {
		this.file.write(v);
	}

	/**
	 * Write an entire byte array to the file
	 * 
	 * @param buffer
	 *            buffer
	 * 
	 * @exception IOException
	 */
	public void write(final byte[] buffer) throws IOException {
		this.file.write(buffer);
	}

	/**
	 * Write a some bytes to the file
	 * 
	 * @param buffer
	 *            buffer to write
	 * @param off
	 *            offset in buffer
	 * @param len
	 *            number of bytes to write
	 * 
	 * @exception IOException
	 */
	public void write(final byte[] buffer, final int off, final int len)
			throws IOException {
		this.file.write(buffer, off, len);
	}

	/**
	 * Write a boolean to the file
	 * 
	 * @param v
	 *            value to write
	 * 
	 * @exception IOException
	 */
	public final void writeBoolean(final boolean v) throws IOException {
		this.file.writeBoolean(v);
	}

	/**
	 * Write a byte to the file
	 * 
	 * @param v
	 *            value to write
	 * 
	 * @exception IOException
	 */
	public final void writeByte(final int v) throws IOException {
		this.file.writeByte(v);
	}

	/**
	 * Write a short to the file
	 * 
	 * @param v
	 *            value to write
	 * 
	 * @exception IOException
	 */
	public final void writeShort(final int v) throws IOException {
		this.file.writeShort(v);
	}

	/**
	 * Write a char to the file
	 * 
	 * @param v
	 *            value to write
	 * 
	 * @exception IOException
	 */
	public final void writeChar(final int v) throws IOException {
		this.file.writeChar(v);
	}

	/**
	 * Write an int to the file
	 * 
	 * @param v
	 *            value to write
	 * 
	 * @exception IOException
	 */
	public final void writeInt(final int v) throws IOException {
		this.file.writeInt(v);
	}

	/**
	 * Write a long to the file
	 * 
	 * @param v
	 *            value to write
	 * 
	 * @exception IOException
	 */
	public final void writeLong(final long v) throws IOException {
		this.file.writeLong(v);
	}

	/**
	 * Write a float to the file
	 * 
	 * @param v
	 *            value to write
	 * 
	 * @exception IOException
	 */
	public final void writeFloat(final float v) throws IOException {
		this.file.writeFloat(v);
	}

	/**
	 * Write a double to the file
	 * 
	 * @param v
	 *            value to write
	 * 
	 * @exception IOException
	 */
	public final void writeDouble(final double v) throws IOException {
		this.file.writeDouble(v);
	}

	/**
	 * Write a bytes to the file
	 * 
	 * @param s
	 *            string to write as bytes
	 * 
	 * @exception IOException
	 */
	public final void writeBytes(final String s) throws IOException {
		this.file.writeBytes(s);
	}

	/**
	 * Write a chars to the file
	 * 
	 * @param s
	 *            string to write as chars
	 * 
	 * @exception IOException
	 */
	public final void writeChars(final String s) throws IOException {
		this.file.writeChars(s);
	}

	/**
	 * Write a UTF string to the file
	 * 
	 * @param str
	 *            string to write as chars
	 * 
	 * @exception IOException
	 */
	public final void writeUTF(final String str) throws IOException {
		this.file.writeUTF(str);
	}

	/**
	 * Write the given number of floats to the file. This is functionally
	 * equivalent to calling writeFloat multiple times, but writes the file in
	 * buffered blocks.
	 * 
	 * @param data
	 *            source buffer
	 * @param offset
	 *            starting offset in buffer
	 * @param length
	 *            number of floats to write
	 * 
	 * @exception IOException
	 * 
	 * @see writeFloat
	 */
	public void writeFloats(final float[] data, int offset, int length)
			throws IOException {
		int index = offset;
		while (length > 0) {
			// Empties the buffer so each block is written from its start and is not appended to
			// the previous one.
			this.writeBuffer.reset();
			// Stops once size reaches WRITE_BUFFER_SIZE - 4 = 10236, which is 2559 values per
			// block. The buffer therefore never grows past its initial 10240 bytes.
			while (this.writeBuffer.size() < (WRITE_BUFFER_SIZE - 4)
					&& length > 0) {
				this.bufferedOut.writeFloat(data[index++]);
				length--;
			}
			// One file write per block rather than one per value.
			this.writeBuffer.flushTo(this.file);
		}
	}

	/**
	 * Write the given number of ints to the file. This is functionally
	 * equivalent to calling writeInt multiple times, but writes the file in
	 * buffered blocks.
	 * 
	 * @param data
	 *            source buffer
	 * @param offset
	 *            starting offset in buffer
	 * @param length
	 *            number of ints to write
	 * 
	 * @exception IOException
	 * 
	 * @see writeInt
	 */
	public void writeInts(final int[] data, int offset, int length)
			throws IOException {
		int index = offset;
		while (length > 0) {
			this.writeBuffer.reset();
			// Same block limit as writeFloats: at most 2559 ints, or 10236 bytes, per file write.
			while (this.writeBuffer.size() < (WRITE_BUFFER_SIZE - 4)
					&& length > 0) {
				this.bufferedOut.writeInt(data[index++]);
				length--;
			}
			this.writeBuffer.flushTo(this.file);
		}
	}

	/**
	 * Buffer for write operations to avoid excessive calls to the file API.
	 * 
	 */
	private class WriteBuffer extends ByteArrayOutputStream {

		/**
		 * Constructor
		 * 
		 * @param initialSize
		 *            initial buffer size in bytes
		 */
		WriteBuffer(final int initialSize) {
			super(initialSize);
		}

		/**
		 * Flush the contents of the buffer to the file.
		 * 
		 * @param outStream
		 *            file used to write the buffer contents
		 * 
		 * @throws IOException
		 * 
		 */
		public synchronized void flushTo(final RandomAccessFile outStream)
				throws IOException {
			// Writes the protected buf and count directly, avoiding the copy that toByteArray
			// makes.
			outStream.write(buf, 0, count);
		}
	}

}
