package com.melsanor.io;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.util.Messages;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ConvertedInputStream wraps an InputStream to handle the conversion of
 * the big and little endian formats.
 * (Windows and Unix apps generate little and/or big endian formatted files
 * (e. g. UMF). Without conversion the files generated on the other platform
 *  cannot be read.) 
 * <p>The stream holds the current logical position in the starting from the
 * stream beginning (similar to RandomAccessFile).
 */

public class ConvertedInputStream extends FilterInputStream implements
		DataInput {
		/**
		 * The header is read as two bytes, high byte first. 0xA55A selects big-endian order and
		 * 0x5AA5 selects little-endian order.
		 */
		private final static short MAGIC_STANDARD = (short) 0xA55A; //-23206 decimal; big endian (standard)

		private final static short MAGIC_CONVERTED = (short) 0x5AA5; //23205 decimal; little endian (reverse)

		private final DataInput delegate;

		private boolean read3DPoints = true;

		private long filePointer = 0;

		/**
		 * Pass the underlying destination for the bytes.
		 * The stream is read converted and no magic header is expected.
		 * @param in A base stream to read bytes from to final class destination.
		 */
		public ConvertedInputStream(InputStream in) {
			this(in, true);
		}

		/**
		 * Creates a stream without checking a magic header.
		 * @param in Input stream to be read
		 * @param current true to read the stream converted
		 **/
		public ConvertedInputStream(InputStream in, boolean current) {
			this(in, current, false);
		}

		/**
		 * Most flexible constructor.
		 * @param in Input stream to be read
		 * @param current true to read the stream converted; overridden by a
		 * recognized magic header
		 * @param magic Indicates that the stream begins with magic bytes
		 */
		public ConvertedInputStream(InputStream in, boolean current,
				boolean magic) {
			super(in);
			if (magic) {
				try {
					// Check the magic number for correct ordering
					if (in.markSupported())
						in.mark(4);
					// A missing stream yields -1 for each byte, so this combination cannot match
					// either magic value and falls into the default branch.
					short magicShort = (short) ((in.read() << 8) + in.read());
					if (magicShort == MAGIC_STANDARD) {
						// normal order
						current = false;
					} else if (magicShort == MAGIC_CONVERTED) {
						// reverse order
						current = true;
					} else {//anything else, use default
						Messages.debugMsg(
								"Wrong magic number: found " + magicShort +
								" expected " + MAGIC_STANDARD + " or " + MAGIC_CONVERTED);
						// Without mark support, the two bytes that were consumed are lost even
						// when the header is not recognised.
						if (in.markSupported())
							in.reset();
					}
				} catch (IOException e) {
					Messages.debugMsg("Can't process stream magic", e);
				}
			}
			if (current) {
				delegate = new LittleEndianInputStream(in);
			} else {
				delegate = new DataInputStream(in);
			}
			// Header bytes are not counted, so positions are measured from the first byte after
			// the magic.
			filePointer = 0;
		}

		/**
		 * Test stream converted state.
		 * @return true if the input stream is read converted
		 */
		public boolean isConverted() {
			// The conversion state is fixed at construction and is inferred from the delegate
			// type.
			return delegate instanceof LittleEndianInputStream;
		}

		/**
		 * Set up reading of PAN_CtlPoint objects.
		 * PAN_CtlPoints are read as 2D, if setRead3DPoints(false) is
		 * called,
		 * default is to read PAN_CtlPoints in 3D.
		 * @param read3d 2D or 3D reading
		 */
		public void setRead3DPoints(boolean read3d){
			read3DPoints = read3d;
		}

		/**
		 * Flag for reading.
		 * @return true if reading PAN_CtlPoint objects in 3D
		 */
		public boolean isRead3DPoints(){
			return read3DPoints;
		}

		public long getFilePointer(){
			return filePointer;
		}

		public long skip(long n) throws IOException {
			long result = in.skip(n);
			filePointer += result;
			return result;
		}

		/**
		 * Raw reads go through the wrapped stream and advance filePointer only by the bytes
		 * actually read. Typed reads below use the delegate and add a fixed width.
		 */
		public int read(byte buf[]) throws IOException {
			return read(buf, 0, buf.length);
		}

		public int read(byte[] b, int off, int len) throws IOException {
			int valread = super.read(b, off, len);
			if (valread > 0) {
				filePointer += valread;
			}
			return valread;
		}

		public int read() throws IOException {
			int valread = super.read();
			if (valread >= 0) {
				filePointer++;
			}
			return valread;
		}

		/**
		 * Reads an unsigned 8-bit integer.
		 * @return int the 8-bit value read.
		 * @see java.io.FilterInputStream
		 */
		public int readUnsignedByte() throws IOException {
			// The delegate reads from the same underlying stream, bypassing this class's read
			// methods. Each typed read must therefore add its own byte width, or positions will
			// drift.
			int ret = delegate.readUnsignedByte();
			filePointer++;
			return ret;
		}

		/**
		 * Reads a signed 8-bit integer.
		 * @return int the 8-bit value read.
		 * @see java.io.FilterInputStream
		 **/
		public byte readByte() throws IOException {
			byte ret = delegate.readByte();
			filePointer++;
			return ret;
		}

		public short readShort() throws IOException {
			short ret = delegate.readShort();
			filePointer += 2;
			return ret;
		}

		/**
		 * Reads an unsigned 16-bit value.
		 * @return the unsigned value of this short
		 * @throws IOException
		 */
		public int readUnsignedShort() throws IOException {
			int ret = delegate.readUnsignedShort();
			filePointer += 2;
			return ret;
		}

		/**
		 * Reads in a 32-bit integer.
		 * @return int: The value read.
		 * @exception EOFException
		 * @exception IOException
		 */
		public final int readInt() throws IOException {
			int ret = delegate.readInt();
			filePointer += 4;
			return ret;
		}

		/**
		 * Reads in a 64-bit long.
		 * @return long: The value read.
		 * @exception EOFException
		 * @exception IOException
		 */
		public long readLong() throws IOException {
			long ret = delegate.readLong();
			filePointer += 8;
			return ret;
		}

		/**
		 * Reads a float.
		 * @return float: The value read.
		 * @exception EOFException
		 * @exception IOException
		 */
		public float readFloat() throws IOException {
			float ret = delegate.readFloat();
			filePointer += 4;
			return ret;
		}

		/**
		 * Reads a double.
		 * @return double: The value read.
		 * @exception EOFException
		 * @exception IOException
		 */
		public double readDouble() throws IOException {
			double ret = delegate.readDouble();
			filePointer += 8;
			return ret;
		}

		/**
		 * If a point is passed in, it is filled and reused; if null, a new point is created. In 2D
		 * mode only x and y are read, and z is set to 0.0.
		 */
		public PAN_CtlPoint readPoint(PAN_CtlPoint point) throws IOException {
			if (point==null) point = new PAN_CtlPoint();
			point.x = readDouble();
			point.y = readDouble();
			if (read3DPoints) {
				point.z = readDouble();
			} else {
				point.z = 0.0;
			}
			return point;
		}

		public PAN_CtlPoint readPoint() throws IOException {
			return readPoint(null);
		}

		public PAN_CtlRange readRange() throws IOException {
			PAN_CtlPoint min = readPoint();
			PAN_CtlPoint max = readPoint();
			return new PAN_CtlRange(min, max);
		}

		/**
		 * Reads a boolean.  A single byte is read from the file.  If this byte == 0,
		 * it returns <i>false</i>, otherwise it returns <i>true</i>.
		 * @return boolean: The value read.
		 * @exception EOFException
		 * @exception IOException
		 */
		public boolean readBoolean() throws IOException {
			// The position is advanced before the read, so it is counted even when EOF is thrown.
			filePointer++;
			int ret = in.read();
			if (ret < 0)
				throw new EOFException();
			return (ret != 0);
		}

		/**
		 * Reads a 16-bit character.
		 * @return char: The value read.
		 * @exception EOFException
		 * @exception IOException
		 */
		public char readChar() throws IOException {
			char ret = delegate.readChar();
			filePointer += 2;
			return ret;
		}

		/**
		 * Line reading is not supported.
		 * @exception IOException always
		 */
		public String readLine() throws IOException {
			throw new IOException("Line reading not supported");
		}

		/**
		 * The first two bytes of the buffer represent the length of the string.<p>
		 * readUTF() reads in a string from the stream previously written using the
		 * <code>writeUTF()</code> method.
		 * @return String read from the stream previously written using the
		 * <code>writeUTF()</code> method
		 * @exception EOFException
		 * @exception IOException
		 * @see java.io.DataInputStream#readUTF
		 * @see java.io.DataOutputStream#writeUTF
		 */
		public final String readUTF() throws IOException {
			// The length prefix is always read high byte first. The prefix and the bytes are read
			// through this stream's readUnsignedByte and readFully, which keep filePointer accurate.
			int ch1 = readUnsignedByte();
			int ch2 = readUnsignedByte();
			byte[] buf = new byte[2 + ((ch1 << 8) | ch2)];
			buf[0] = (byte) ch1;
			buf[1] = (byte) ch2;
			readFully(buf, 2, buf.length - 2);
			return DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(buf)));
		}

		public final int skipBytes(int n) throws IOException {
			int ret = delegate.skipBytes(n);
			filePointer += ret;
			return ret;
		}

		public final void readFully(byte b[]) throws IOException {
			readFully(b, 0, b.length);
		}

		public final void readFully(byte b[], int off, int len) throws IOException {
			delegate.readFully(b, off, len);
			// The full length is added because readFully either fills all of it or throws.
			filePointer += len;
		}

} //end of class ConvertedInputStream
