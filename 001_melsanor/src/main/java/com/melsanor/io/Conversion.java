package com.melsanor.io;

import com.melsanor.util.Messages;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Static helpers that turn bytes into integral values and back, either most significant byte first
 * (inOrder) or least significant first (inReverseOrder). The overloads without a boolean read the
 * shared static "conversion" flag, so one call to conversionRequired or conversionNotRequired
 * changes their behaviour for every caller in the JVM.
 */
public class Conversion
{
    /** <b>true</b> if the byte order has to be reversed. */
    private static boolean conversion = true;
    /**
     * Bounds the InputStream read overloads, which reject counts above this size by returning 0,
     * because they decode into the shared buffer below.
     */
    private static final int m_conversionMaxSize = 8;
    /**
     * Shared scratch buffer for the InputStream reads. Every use is inside synchronized(buffer),
     * since concurrent reads would otherwise overwrite each other's bytes before decoding.
     */
    private static final byte buffer[] = new byte[m_conversionMaxSize];

    public static void conversionRequired()
    {
        conversion = true;
    }

    public static void conversionNotRequired()
    {
        conversion = false;
    }

    public static boolean getConversion()
    {
        return conversion;
    }

    /**
     * Converts a byte array into long value.
     *
     * <p> 
     * @param bytes <code>byte</code> array from which long value is calculated
     * @param bytecount <b>int</b> number of bytes
     * taken from bytes starting from zero to build the convertion
     * <p> 
     * @return <b>long</b> value of the conversion
     */
    public static final long inOrder(byte bytes[], int bytecount)
    {
        long convertedVal = 0;

        for (int i = 0; i < bytecount; i++)
        {
            // The first byte ends up most significant, e.g. {0x12, 0x34} with bytecount 2 gives
            // 0x1234. Masking with 0xff stops sign extension of negative bytes. More than 8 bytes
            // shifts the earliest ones out of the long.
            convertedVal = (convertedVal << 8) | ( ((int) bytes[i])& 0xff);
        }

        return convertedVal;
    }
    /**
     * Writes the low byte first, the reverse of inOrder(byte[], int): 0x1234 with bytecount 2
     * gives {0x34, 0x12}. Bytes beyond 8 come out as 0 for positive values and 0xff for negative
     * ones, because >>= keeps the sign.
     */
    public static byte[] inOrder(long val, int bytecount)
    {
        byte bytes[] = new byte[bytecount];
        long tmpVal = val;
        for (int i = 0; i<bytes.length; i++)
        {
            bytes[i] = (byte) ( tmpVal & 0xff );
            tmpVal >>= 8;
        }
        return bytes;
    }

    /**
     * Converts a byte array into long value.
     *
     * <p> 
     * @param bytes <code>byte</code> array from which long value is calculated
     * @param bytecount <b>int</b> number of bytes
     * taken from bytes starting from zero to build the convertion
     * <p> 
     * @return <b>long</b> value of the conversion
     */
    public static final long inReverseOrder(byte bytes[], int bytecount)
    {
        return inReverseOrder(bytes, 0, bytecount);
    }
    /**
     * Walks from from+bytecount-1 down to from, so the last byte ends up most significant: {0x34,
     * 0x12} gives 0x1234. With a bytecount of 0 or less the loop never runs and the result is 0.
     */
    public static final long inReverseOrder(byte bytes[], int from, int bytecount)
    {
        long convertedVal = 0;
        int i = from+bytecount;
        while(--i>=from)
        {
            convertedVal = (convertedVal << 8) | ( ((int) bytes[i])& 0xff);
        }

        return convertedVal;
    }
    /**
     * Fills the array from the end, so the last element holds the low byte: 0x1234 with bytecount
     * 2 gives {0x12, 0x34}. Here "reverse" means the byte order of the array, not of the value.
     */
    public static byte[] inReverseOrder(long val, int bytecount)
    {
        byte bytes[] = new byte[bytecount];
        long tmpVal = val;
        int i = bytes.length;
        while(i-- > 0 )
        {
            bytes[i] = (byte) ( tmpVal & 0xff );
            tmpVal >>= 8;
        }
        return bytes;
    }

    /**
     * Converts a byte array into long value.
     *
     * <p> 
     * @param bytes <code>byte</code> array from which long value is calculated
     * <p> 
     * @return <b>long</b> value of the conversion
     */
    private static final long convert(byte bytes[])
    {
        return convert(bytes, conversion);
    }
    private static final long convert(byte bytes[], int bytesCount)
    {
        return convert(bytes, bytesCount,  conversion);
    }
    public static final long convert(byte bytes[], boolean conversion)
    {
        // A true flag selects inReverseOrder, meaning the first byte is least significant.
        return conversion ? inReverseOrder(bytes, bytes.length ) : inOrder(bytes, bytes.length);
    }
    public static final long convert(byte bytes[], int bytecount, boolean conversion)
    {
        return conversion ? inReverseOrder(bytes, bytecount ) : inOrder(bytes, bytecount);
    }
    public static byte[] convert(long val, int bytecount, boolean conversion)
    {
        // As in read(): conversion means low byte first, which inOrder(long, int) writes.
        return conversion ? inOrder( val, bytecount ) : inReverseOrder(val, bytecount);
    }

    /**
     * Converts a byte array into a String. 0 byte is the end of the String.
     *
     * <p> 
     * @param bytes <code>byte</code> array from which the String is built
     *
     * <p> 
     * @return <code>String</code> value of the conversion
     */
    public static String byteArrayToString(byte bytes[])
    {
	if( bytes == null )
	    return null;
        return byteArrayToString(bytes, bytes.length);
    }
    public static String byteArrayToString(byte bytes[], int byteCount)
    {
	if( bytes == null )
	    return null;
        return byteArrayToString(bytes, 0, byteCount, false);
    }
    public static String byteArrayToString(byte bytes[], boolean conversion)
    {
	if( bytes == null )
	    return null;
        return byteArrayToString(bytes, 0, bytes.length, conversion);
    }
    /**
     * Stops at the first 0 byte, at "to", or at the end of the array, whichever comes first, so
     * "to" is an exclusive end index and not a count. A leading 0 or from >= to gives "" rather
     * than null.
     */
    public static String byteArrayToString(byte bytes[], int from, int to, boolean conversion)
    {
	if( bytes == null )
	    return null;
	int i = from;
	for (; ( i < bytes.length) && (i < to) && (bytes[i] != 0); i++);

	if( i > from )
	{
	    String val = null;
	    int byteCount = i-from;
	    if( conversion )
	    {
		try
		{
			// With conversion set, the bytes are decoded as UTF-8. Without it, the platform
			// default charset is used at line 199.
			val = new String(bytes, from, byteCount, "UTF8");
		}catch(Throwable t)
		{
		    Messages.debugMsg("Unsupported utf8 encoding, using DataInputStream ", t);
		}
		if( val == null )
		{
		    // Fallback path: prefixes a two-byte big-endian length so DataInputStream.readUTF can
		    // decode the bytes as modified UTF-8. The length must fit in 16 bits, or the prefix
		    // wraps around.
		    byte buffer[] = new byte[byteCount+2];
		    System.arraycopy(bytes, from, buffer, 2, byteCount);
		    buffer[0] = (byte) (byteCount>>8);
		    buffer[1] = (byte) (byteCount);
		    try
		    {
			val = new DataInputStream(new ByteArrayInputStream(buffer)).readUTF();
		    }catch(IOException e)
		    {
			Messages.debugMsg("Unsupported utf8 encoding, using default ", e);
		    }
		}
	    }
	    if( val == null )
		val = new String(bytes, from, byteCount);
	    return val;
	}
	else
	{
	    return "";
	}
    }

    private static String eofExeptionString(String mthdName, int got, int expected)
    {
	return mthdName+" "+got+" instead of the requested "+expected+" bytes";
    }

    ////////////////////////////////////////////////////////////////
    // InputStream Conversions
    ////////////////////////////////////////////////////////////////
    /**
     * Reads from the stream a byte array and
     * converts it into long value.
     *
     * <p> 
     * @param instream <code>InputStream</code> gets the byte array, starting from zero, from which long value is calculated
     * @param bytecount <b>int</b> number of bytes
     * taken from bytes starting from zero to build the convertion
     *
     * <p> 
     * @return <b>long</b> value of the conversion
     *
     * <p> 
     * @exception <b>IOException</b> when I/O error occurred
     */
    public static final long read(InputStream instream, int bytecount) throws IOException
    {
	// Counts outside 1..8 return 0 without touching the stream, so callers cannot tell that result
	// apart from a real zero.
	if( bytecount < 1 || bytecount > m_conversionMaxSize )
	    return 0;
	synchronized(buffer)
	{
	    readIntoBuffer(instream, bytecount);
	    return convert(buffer, bytecount);
	}
    }
    /**
     * Fills the first bytecount bytes of buffer; the caller holds its lock.
     */
    private static void readIntoBuffer(InputStream instream, int bytecount) throws IOException
    {
	// A single read call can return fewer bytes than asked for even before end of stream. Such
	// a short read is retried until all bytes arrive; reaching end of stream first raises
	// EOFException. At end of stream, read is -1.
	int read = instream.read(buffer, 0, bytecount);
	while( read > 0 && read < bytecount )
	{
	    int more = instream.read(buffer, read, bytecount - read);
	    if( more < 0 )
		break;
	    read += more;
	}
	if( bytecount != read )
	    throw new EOFException(eofExeptionString("read", read, bytecount));
    }
    /**
     * Unlike the InputStream version, this one allocates its own buffer, so counts above 8 are
     * accepted. Only the last 8 bytes read end up in the long, depending on the byte order.
     */
    public static long read(RandomAccessFile instream, int bytecount) throws IOException
    {
	if( bytecount < 1 )
	    return 0;
	byte buffer[] = new byte[bytecount];
	int read = instream.read(buffer);
	if( bytecount != read )
	    throw new EOFException(eofExeptionString("read", read, bytecount));
	return convert(buffer);
    }
    public static final long read(InputStream instream, int bytecount, boolean conversion) throws IOException
    {
	if( bytecount < 1 || bytecount > m_conversionMaxSize )
	    return 0;
	synchronized(buffer)
	{
	    readIntoBuffer(instream, bytecount);
	    return conversion ? inReverseOrder(buffer, bytecount) : inOrder(buffer, bytecount);
	}
    }
    /**
     * Counts below 1 write nothing. Either order always writes exactly bytecount bytes.
     */
    public static void write(OutputStream outstream, long val, int bytecount, boolean conversion) throws IOException
    {
	if( bytecount < 1 )
	    return;
	byte buffer[] = convert( val, bytecount, conversion);
        outstream.write(buffer);
    }
    public static long read(RandomAccessFile instream, int bytecount, boolean conversion) throws IOException
    {
	if( bytecount < 1 )
	    return 0;
	byte buffer[] = new byte[bytecount];
	int read = instream.read(buffer);
	if( bytecount != read )
	    throw new EOFException(eofExeptionString("read", read, bytecount));
	return convert(buffer, conversion);
    }
    /**
     * Widens the 0..255 value without sign extension, because read masks each byte.
     */
    public static int readUnsignedByte(InputStream instream) throws IOException
    {
        return (int) read(instream, 1);
    }
    public static byte readByte(InputStream instream) throws IOException
    {
        return (byte) read(instream, 1);
    }
    /**
     * The cast to short restores the sign of the 16-bit value, e.g. 0xFFFF gives -1.
     * readUnsignedShort keeps it as 65535.
     */
    public static short readShort(InputStream instream) throws IOException
    {
        return (short) read(instream, 2);
    }
    public static int readUnsignedShort(InputStream instream) throws IOException
    {
        return (int) read(instream, 2);
    }
    /**
     * Reads four input bytes and returns an <code>int</code> value.
     *
     * <p> 
     * @param instream InputStream to get the <code>byte[]</code> from
     * @return     the <code>int</code> value.
     * @exception  EOFException  if this stream reaches the end before reading
     *               all the bytes.
     * @exception  IOException   if an I/O error occurs.
     */
    public static final int readInt(InputStream instream) throws IOException
    {
        return (int) read(instream, 4);
    }
    public static long readLong(InputStream instream) throws IOException
    {
        return (long) read(instream, 8);
    }
    public static float readFloat(InputStream instream) throws IOException
    {
        // The four bytes hold the IEEE 754 bit pattern. Only their order depends on the conversion
        // flag.
        return Float.intBitsToFloat((int) read(instream, 4));
    }
    public static double readDouble(InputStream instream) throws IOException
    {
        return Double.longBitsToDouble(read(instream, 8));
    }
    public static int readUnsignedByte(InputStream instream, boolean conversion) throws IOException
    {
        return (int) read(instream, 1, conversion);
    }
    public static byte readByte(InputStream instream, boolean conversion) throws IOException
    {
        return (byte) read(instream, 1, conversion);
    }
    public static short readShort(InputStream instream, boolean conversion) throws IOException
    {
        return (short) read(instream, 2, conversion);
    }
    public static int readUnsignedShort(InputStream instream, boolean conversion) throws IOException
    {
        return (int) read(instream, 2, conversion);
    }
    public static int readInt(InputStream instream, boolean conversion) throws IOException
    {
        return (int) read(instream, 4, conversion);
    }
    public static long readLong(InputStream instream, boolean conversion) throws IOException
    {
        return (long) read(instream, 8, conversion);
    }
    public static float readFloat(InputStream instream, boolean conversion) throws IOException
    {
        return Float.intBitsToFloat((int) read(instream, 4, conversion));
    }
    public static double readDouble(InputStream instream, boolean conversion) throws IOException
    {
        return Double.longBitsToDouble(read(instream, 8, conversion));
    }

    ////////////////////////////////////////////////////////////////
    // RandomAccessFile Conversions
    ////////////////////////////////////////////////////////////////

    public static byte readByte(RandomAccessFile instream) throws IOException
    {
        return (byte) read(instream, 1);
    }
    public static short readShort(RandomAccessFile instream) throws IOException
    {
        return (short) read(instream, 2);
    }

    /**
     * Reads four input bytes and returns an <code>int</code> value.
     *
     * <p> 
     * @param instream <code>RandomAccessFile</code> to get the <code>byte[]</code> from
     * @return     the <code>int</code> value.
     * @exception  EOFException  if this stream reaches the end before reading
     *               all the bytes.
     * @exception  IOException   if an I/O error occurs.
     */
    public static int readInt(RandomAccessFile instream) throws IOException
    {
        return (int) read(instream, 4);
    }
    public static long readLong(RandomAccessFile instream) throws IOException
    {
        return (long) read(instream, 8);
    }
    public static float readFloat(RandomAccessFile instream) throws IOException
    {
        return Float.intBitsToFloat((int) read(instream, 4));
    }
    public static double readDouble(RandomAccessFile instream) throws IOException
    {
        return Double.longBitsToDouble(read(instream, 8));
    }
    public static int readUnsignedByte(RandomAccessFile instream, boolean conversion) throws IOException
    {
        return (int) read(instream, 1, conversion);
    }
    public static byte readByte(RandomAccessFile instream, boolean conversion) throws IOException
    {
        return (byte) read(instream, 1, conversion);
    }
    public static short readShort(RandomAccessFile instream, boolean conversion) throws IOException
    {
        return (short) read(instream, 2, conversion);
    }
    public static int readInt(RandomAccessFile instream, boolean conversion) throws IOException
    {
        return (int) read(instream, 4, conversion);
    }
    public static long readLong(RandomAccessFile instream, boolean conversion) throws IOException
    {
        return (long) read(instream, 8, conversion);
    }
    public static float readFloat(RandomAccessFile instream, boolean conversion) throws IOException
    {
        return Float.intBitsToFloat((int) read(instream, 4, conversion));
    }
    public static double readDouble(RandomAccessFile instream, boolean conversion) throws IOException
    {
        return Double.longBitsToDouble(read(instream, 8, conversion));
    }
}
