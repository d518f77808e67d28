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
import java.io.PushbackInputStream;

/**
 * Similar to DataInputStream, except that all multi-byte values are read in reverse,
 * low-to-high byte order.
 * 
 */
public class InvertedDataInputStream extends FilterInputStream implements DataInput
{
	/** Number of bytes needed for short values. */
	private static final int SIZE_SHORT = 2;
	/** Number of bytes needed for int values. */
	private static final int SIZE_INT = 4;
	/** Number of bytes needed for long values. */
	private static final int SIZE_LONG = 8;
	
	/** Maximum number of bytes to read for any data type. */
	private static final int SIZE_MAX = SIZE_LONG;
	
	/** Input buffer. */
	private final byte[] buffer = new byte[SIZE_MAX];
	
	/**
	 * Creates an inverted data input stream with the specified underlying stream.
	 * 
	 * @param inputStream
	 * 			  underlying stream
	 */
	public InvertedDataInputStream (final InputStream inputStream)
	{
		// All reads go to the wrapped stream. This class never buffers ahead of it, except for
		// one byte that readLine may push back.
		super (inputStream);
	}
	
	/**
	 * Reads an unsigned byte.
	 * 
	 * @return unsigned byte
	 */
	public final int readUnsignedByte () throws IOException
	{
		// InputStream.read returns -1 at end of stream, and that is turned into an EOFException as
		// DataInput requires.
		final int b = in.read ();
		
		if (b < 0)
		{
			throw new EOFException ();
		}
		
		return (b);
	}
	
	/**
	 * Reads a byte.
	 * 
	 * @return byte
	 */
	public final byte readByte () throws IOException
	{
		final int b = in.read ();
		
		if (b < 0)
		{
			throw new EOFException ();
		}
		
		return ((byte)b);
	}
	
	/**
	 * Reads a short from the input stream.
	 * 
     * @return     the <code>short</code> value read.
	 */
	public final short readShort () throws IOException
	{
		// The 8-byte scratch buffer is shared by every multi-byte read on this instance. Locking
		// it keeps concurrent reads from mixing bytes.
		synchronized (buffer)
		{
			// Read short.
			readFully (buffer, 0, SIZE_SHORT);
			
			// Calculate short.
			return ((short)((buffer[1] << 8) | (buffer[0] & 0xFF)));
		}
	}
	
	/**
	 * Reads an unsigned short from the input stream.
	 * 
     * @return     the unsigned <code>short</code> value read.
	 */
	public final int readUnsignedShort () throws IOException
	{
		// Both bytes are masked, so the result is in the range 0 to 65535. For example, the bytes
		// 0xFF 0x80 give 0x80FF = 33023.
		synchronized (buffer)
		{
			// Read short.
			readFully (buffer, 0, SIZE_SHORT);
			
			// Calculate unsigned short.
			return (((buffer[1] & 0xFF) << 8) | (buffer[0] & 0xFF));
		}
	}
	
	/**
	 * Reads an integer from the input stream.
	 * 
     * @return     the integer value read.
	 */
	public final int readInt () throws IOException
	{
		// The first byte read is the lowest. For example, the bytes 01 00 00 00 give 1.
		synchronized (buffer)
		{
			// Read integer.
			readFully (buffer, 0, SIZE_INT);
			
			// Calculate integer.
			return (
					(buffer[3] << 24) |
					((buffer[2] & 0xFF) << 16) |
					((buffer[1] & 0xFF) << 8) |
					(buffer[0] & 0xFF));
		}
	}
	
	/**
	 * Reads a long from the input stream.
	 * 
     * @return     the long value read.
	 */
	public final long readLong () throws IOException
	{
		// Eight bytes, least significant first, in the same scratch buffer under the same lock.
		synchronized (buffer)
		{
			// Read long.
			readFully (buffer, 0, SIZE_LONG);
			
			// Calculate long.
			long longVal = 0;
			// Walks from the last byte, which is the most significant, down to the first. Each
			// step shifts the previous bytes up by 8.
			for (int i = SIZE_LONG - 1; i >= 0; --i)
			{
				// The mask stops a negative byte from sign-extending over the bits already
				// accumulated.
				longVal = (longVal << 8) | ((long)buffer[i] & 0xFF);
			}
				
			return (longVal);
		}
	}
	
	/**
	 * Reads a float from the input stream.
	 * 
	 * @return float value
	 * @throws IOException
	 */
	public final float readFloat () throws IOException
	{
		// The bits are the little-endian int, so floats are stored least significant byte first as
		// well.
		return (Float.intBitsToFloat (readInt ()));
	}

	/**
	 * Reads a double from the input stream.
	 * 
	 * @return double value
	 * @throws IOException
	 */
	public final double readDouble () throws IOException
	{
		// The bits are the little-endian long, which is how readDoubles in DataInputUtil receives
		// its values through this class.
		return (Double.longBitsToDouble (readLong ()));
	}

	/**
	 * Reads a boolean from the input stream.
	 * 
     * @return     the <code>boolean</code> value read.
     * @exception  EOFException  if this stream reaches the end before reading input.
     * @exception  IOException   if an I/O error occurs.
	 */
	public final boolean readBoolean () throws IOException
	{
		final int b = in.read ();
		
		if (b < 0)
		{
			throw new EOFException ();
		}
		
		return (b != 0);
	}

	/**
     * Reads an input character.  Functionally equivalent to
     * readShort ().
	 * 
     * @return     the Unicode char read.
	 */
	public final char readChar () throws IOException
	{
		// Two bytes, low byte first. The cast from short keeps the 16 bits unchanged.
		return ((char)readShort ());
	}
	
    /**
     * Reads a line of text from the underlying stream, one byte at a time.
	 * 
     * @return the next line of text from this input stream.
     */
    public String readLine () throws IOException
    {
    	// Bytes are read one at a time so that nothing after the line is taken from the stream.
    	// They are decoded with the platform default encoding.
    	final ByteArrayOutputStream line = new ByteArrayOutputStream ();
    	int b = in.read ();
    	if (b < 0)
    	{
    		return (null);
    	}
    	while (b >= 0 && b != '\n')
    	{
    		if (b == '\r')
    		{
    			final int next = in.read ();
    			if (next >= 0 && next != '\n')
    			{
    				if (!(in instanceof PushbackInputStream))
    				{
    					in = new PushbackInputStream (in);
    				}
    				((PushbackInputStream)in).unread (next);
    			}
    			break;
    		}
    		line.write (b);
    		b = in.read ();
    	}
		return (line.toString ());
    }
	
	/**
	 * Reads a string from the input stream.
	 * 
     * @return     the unicode string read.
	 */
	public final String readUTF () throws IOException
	{
		// DataInputStream.readUTF reads its 2-byte length prefix through this object's
		// readUnsignedShort. That prefix is therefore little-endian here, unlike in a standard
		// DataInputStream.
		return (DataInputStream.readUTF (this));
	}
	
	/**
     * Skips through a block of data, returning the bytes skipped.
     *
     * @param n The number of bytes to be skipped.
     * @return  the number of bytes skipped.
	 */
	public final int skipBytes (int n) throws IOException
	{
        // Counted in long so that it can be compared against n minus what is already skipped
        // without casts.
        long skippedBytes = 0;
        final InputStream in = this.in;

        // InputStream.skip may skip fewer bytes than asked, so the loop repeats until n bytes are
        // done. A value of n that is zero or negative skips nothing and returns 0.
        while (skippedBytes < n)
        {
        	final long skipped = in.skip (n - skippedBytes);
            
        	// A skip of zero is treated as end of stream and throws, rather than returning a short
        	// count as DataInputStream.skipBytes does.
        	if (skipped < 1)
            {
                throw new EOFException (
                		new StringBuffer ()
                				.append ("Failed to skip ")
                				.append (n)
                				.append (" bytes, have ")
                				.append (skippedBytes)
                				.append (" bytes available")
                				.toString ());
            }
            
        	skippedBytes += skipped;
        }

        // Always equal to n here, because the loop exits only once skippedBytes reaches n and a
        // short skip throws.
        return ((int)skippedBytes);
	}
	
	/**
	 * Reads all the requested bytes.
	 * 
	 * @param b
	 * 			  buffer to read to
	 * @throws IOException
	 */
	public final void readFully (byte[] b) throws IOException
	{
		// Fills the whole array or throws EOFException.
		readFully (b, 0, b.length);
	}
	
	/**
	 * Reads all the requested bytes.
	 * 
	 * @param b
	 * 			  buffer to read to
	 * @param off
	 * 			  offset into buffer
	 * @param len
	 * 			  number of bytes to read
	 * @throws IOException
	 */
	public final void readFully (byte[] b, int off, int len) throws IOException
	{
		// Track how many bytes have been read.
		int bytesRead = 0;
		
		// Read all needed bytes.
		while (bytesRead < len)
		{
			// A single read may return fewer bytes than asked, so the loop continues from off +
			// bytesRead until len bytes have arrived.
			final int readCount = in.read (b, off + bytesRead, len - bytesRead);
			// When the stream ends early, the bytes already placed in b stay there and the
			// exception reports how many there were.
			if (readCount < 0)
			{
				// Couldn't read requested data, stop.
				throw new EOFException (
						new StringBuffer ()
							.append ("Expecting to read ")
							.append (len)
							.append (" bytes, got ")
							.append (bytesRead)
							.append (" instead.")
							.toString ());
			}
			else
			{
				// Increase count.
				bytesRead += readCount;
			}
		}
	}
}
