/*
 * Reads binary data whose multi-byte values may be in either byte order, and keeps a running count
 * of consumed bytes that getFilePointer reports. The constructor picks the reader once. With
 * checkMagic it takes the byte order from a two-byte header; otherwise it uses the conversion
 * flag. It then wraps the same underlying stream in either an InvertedDataInputStream or a plain
 * DataInputStream. Typed reads go through that wrapper and add their fixed size to offset, while
 * raw reads, readBoolean and skip go straight to the underlying stream. Points and ranges are
 * built from consecutive doubles.
 */
package com.melsanor.io;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.util.Messages;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConvertedInputStream extends FilterInputStream implements DataInput
{
    /**
     * Two-byte header values, compared after the first two bytes are combined high byte first; a
     * match fixes the byte order and overrides the conversion argument.
     */
    private final static short MAGIC_BIGENDIAN = -23206;
    private final static short MAGIC_LITTLEENDIAN = 23205;

    private final DataInput din;
    /**
     * When false, points are read as two doubles and z is set to 0.
     */
    private boolean read3DPoint = true;
    /**
     * Counts bytes consumed since construction; header bytes read by the magic check are not
     * counted, because offset is set to zero at the end of the constructor.
     */
    private long offset = 0;

    public ConvertedInputStream(InputStream in)
    {
        this(in, true);
    }

    public ConvertedInputStream(InputStream in, boolean conversion)
    {
        this(in, conversion, false);
    }

    public ConvertedInputStream(InputStream in, boolean conversion, boolean checkMagic)
    {
        super(in);
        if (checkMagic)
        {
            try
            {
                // Marking lets an unrecognised header be pushed back; without mark support the two
                // bytes stay consumed.
                if (in.markSupported())
                    in.mark(4);
                // At end of stream both reads give -1, so magic is (-1 << 8) + -1 = -257, which
                // matches neither value and takes the reset path.
                short magic = (short) ((in.read() << 8) + in.read());
                if (magic == MAGIC_BIGENDIAN)
                {
                    conversion = false;
                }
                else if (magic == MAGIC_LITTLEENDIAN)
                {
                    conversion = true;
                }
                else
                {
                    Messages.debugMsg("Wrong magic number: found "+magic+" expected "+MAGIC_BIGENDIAN+" or "+MAGIC_LITTLEENDIAN);
                    if (in.markSupported())
                        in.reset();
                }
            }
            catch (IOException e)
            {
                Messages.debugMsg("Can't process stream magic", e);
            }
        }
        // din wraps the raw stream, not this object, so its reads skip the overridden read methods
        // and each typed method below must add its own size to offset.
        if (conversion)
            this.din = new InvertedDataInputStream(in);
        else
            this.din = new java.io.DataInputStream(in);
        offset = 0;
    }

    public boolean isConverted()
    {
        return din instanceof InvertedDataInputStream;
    }

    public void setRead3DPoints(boolean read3DPoint)
    {
        this.read3DPoint = read3DPoint;
    }

    public boolean isRead3DPoints()
    {
        return read3DPoint;
    }

    public long getFilePointer()
    {
        return offset;
    }

    public long skip(long n) throws IOException
    {
        long result = in.skip(n);
        offset += result;
        return result;
    }

    public int read(byte[] b) throws IOException
    {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        // Only positive counts are added, so end of stream (-1) leaves offset unchanged.
        int result = super.read(b, off, len);
        if (result > 0)
            offset += result;
        return result;
    }

    public int read() throws IOException
    {
        int result = super.read();
        if (result >= 0)
            offset ++;
        return result;
    }

    public int readUnsignedByte() throws IOException
    {
        int result = din.readUnsignedByte();
        offset++;
        return result;
    }

    public byte readByte() throws IOException
    {
        byte result = din.readByte();
        offset++;
        return result;
    }

    public short readShort() throws IOException
    {
        short result = din.readShort();
        offset += 2;
        return result;
    }

    public int readUnsignedShort() throws IOException
    {
        int result = din.readUnsignedShort();
        offset += 2;
        return result;
    }

    public final int readInt() throws IOException
    {
        int result = din.readInt();
        offset += 4;
        return result;
    }

    public long readLong() throws IOException
    {
        long result = din.readLong();
        offset += 8;
        return result;
    }

    public float readFloat() throws IOException
    {
        float result = din.readFloat();
        offset += 4;
        return result;
    }

    public double readDouble() throws IOException
    {
        double result = din.readDouble();
        offset += 8;
        return result;
    }

    /**
     * Fills and returns the given point, or a new one when null; it consumes 24 bytes with the 3D
     * flag set and 16 without.
     */
    public PAN_CtlPoint readPoint(PAN_CtlPoint result) throws IOException
    {
        if( result == null )
            result = new PAN_CtlPoint();
        result.x = readDouble();
        result.y = readDouble();
        if( read3DPoint )
            result.z = readDouble();
        else
            result.z = 0;
        return result;
    }

    public PAN_CtlPoint readPoint() throws IOException
    {
        return readPoint(null);
    }

    /**
     * The two corners are read in order, so the stream must hold all of the first point's doubles
     * before the second's.
     */
    public PAN_CtlRange readRange() throws IOException
    {
        PAN_CtlPoint p1 = readPoint();
        PAN_CtlPoint p2 = readPoint();
        return new PAN_CtlRange(p1, p2);
    }

    /**
     * Reads one byte directly from the wrapped stream, so byte order plays no part; any nonzero
     * byte is true.
     */
    public boolean readBoolean() throws IOException
    {
        offset ++;
        int result = in.read();
        if (result < 0)
            throw new EOFException();
        else
            return result != 0;
    }

    public char readChar() throws IOException
    {
        char result = din.readChar();
        offset += 2;
        return result;
    }

    public String readLine() throws IOException
    {
        // Reads one byte at a time through this object, so nothing past the line end is consumed
        // and every byte read counts in offset. A trailing '\r' before the '\n' is dropped.
        StringBuilder sb = new StringBuilder();
        int c = read();
        if (c < 0)
            return null;
        while (c >= 0 && c != '\n')
        {
            sb.append((char) c);
            c = read();
        }
        int len = sb.length();
        if (len > 0 && sb.charAt(len - 1) == '\r')
            sb.setLength(len - 1);
        return sb.toString();
    }

    // Required.
    // The java.io DataInputStream class has a good implementation
    // of this, so we just use it instead of reimplementing it.
    public final String readUTF() throws IOException
    {
        // Reads through this object, so the two length bytes and the payload all advance offset,
        // and the length is always taken big-endian, as ConvertedOutputStream.writeUTF writes it.
        int ch1 = readUnsignedByte();
        int ch2 = readUnsignedByte();
        // Length bytes 0x01 0x02 give a 258-byte payload; the buffer keeps both length bytes in
        // front so DataInputStream.readUTF can parse it as one unit.
        byte[] buf = new byte[2 + ((ch1 << 8) | ch2)];
        buf[0] = (byte) ch1;
        buf[1] = (byte) ch2;
        readFully(buf, 2, buf.length - 2);
        return DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(buf)));
    }

    public final int skipBytes(int n) throws IOException
    {
        int result = din.skipBytes(n);
        offset += result;
        return result;
    }

    public final void readFully(byte b[]) throws IOException
    {
        readFully(b, 0, b.length);
    }

    /**
     * Adds len to offset only after din has filled the whole range; if readFully throws
     * EOFException nothing is added.
     */
    public final void readFully(byte b[], int off, int len) throws IOException
    {
        din.readFully(b, off, len);
        offset += len;
    }

}
