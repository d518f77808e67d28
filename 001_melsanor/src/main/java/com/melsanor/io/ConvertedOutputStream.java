/*
 * Writes binary data with a chosen byte order for multi-byte numbers and counts the bytes written
 * in offset, which getFilePointer and size both return. Shorts, chars, ints, longs, floats and
 * doubles go through Conversion.write with the conversion flag. Single bytes, booleans, strings
 * and UTF data are written directly to the wrapped stream. Points are written as two or three
 * doubles depending on the 3D flag, and colours as four single bytes.
 */
package com.melsanor.io;

import com.melsanor.core.PAN_CtlPoint;

import java.awt.Color;
import java.io.DataOutput;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

public class ConvertedOutputStream extends FilterOutputStream implements DataOutput
{
    /**
     * Passed to Conversion.write: true writes the low byte first, so writeInt(0x01020304) emits 04
     * 03 02 01, while false emits 01 02 03 04.
     */
    private boolean conversionRequired = true;
    /**
     * When false, writePoint writes only x and y, 16 bytes instead of 24.
     */
    private boolean write3DPoint = true;
    private long offset = 0;

    public ConvertedOutputStream(OutputStream out)
    {
        super(out);
        offset = 0;
        conversionRequired = true;
        write3DPoint = true;
    }

    public ConvertedOutputStream(OutputStream out, boolean conversion)
    {
        super(out);
        conversionRequired = conversion;
        offset = 0;
        write3DPoint = true;
    }

    public boolean getConversion()
    {
        return conversionRequired;
    }

    public void write3DPoints(boolean write3DPoints)
    {
        this.write3DPoint = write3DPoints;
    }

    public long getFilePointer()
    {
        return offset;
    }

    public synchronized void write(int b) throws IOException
    {
        out.write(b);
        offset ++;
    }

    public synchronized void write(byte b[], int off, int len) throws IOException
    {
        out.write(b, off, len);
        offset += len;
    }

    public void flush() throws IOException
    {
        out.flush();
    }

    public void writeBoolean(boolean v) throws IOException
    {
        out.write(v ? 1 : 0);
        offset++;
    }

    public void writeByte(int v) throws IOException
    {
        out.write(v);
        offset ++;
    }

    public void writeShort(int v) throws IOException
    {
        offset += 2;

        Conversion.write(out, v, 2, conversionRequired);
    }

    public void writeChar(int v) throws IOException
    {
        // Goes through writeShort, so unlike writeChars the byte order follows the conversion
        // flag.
        writeShort((short) v);
    }

    public void writeInt(int v) throws IOException
    {
        offset += 4;

        Conversion.write(out, v, 4, conversionRequired);
    }

    public void writeLong(long v) throws IOException
    {
        offset += 8;

        Conversion.write(out, v, 8, conversionRequired);
    }

    public void writeFloat(float v) throws IOException
    {
        writeInt(Float.floatToIntBits(v));
    }

    public void writeDouble(double v) throws IOException
    {
        writeLong(Double.doubleToLongBits(v));
    }

    public void writePoint(PAN_CtlPoint p) throws IOException
    {
        writeDouble(p.x);
        writeDouble(p.y);
        if( write3DPoint )
            writeDouble(p.z);
    }

    public void writeColor(Color c) throws IOException
    {
        // Four bytes per colour in red, green, blue order with a trailing zero; alpha is not
        // written.
        writeByte(c.getRed());
        writeByte(c.getGreen());
        writeByte(c.getBlue());
        writeByte(0);
    }

    public void writeBytes(String s) throws IOException
    {
        int len = s.length();
        OutputStream tmpout = out;
        // Only the low eight bits of each char are kept.
        for (int i = 0; i < len; i++)
            tmpout.write((byte) s.charAt(i));
        offset += len;
    }

    public void writeChars(String s) throws IOException
    {
        int len = s.length();
        OutputStream tmpout = out;
        for (int i = 0; i < len; i++)
        {
            int v = s.charAt(i);
            // Always high byte first, whatever the conversion flag.
            tmpout.write((v >>> 8) & 0xFF);
            tmpout.write((v >>> 0) & 0xFF);
        }
        offset += len*2;
    }

    public void writeUTF(String str) throws IOException
    {
        OutputStream tmpout = out;
        int strlen = str.length();
        int utflen = 0;

        for (int i = 0; i < strlen; i++)
        {
            int c = str.charAt(i);
            // Char 0 falls outside the one-byte range, so it is counted, then written, as two
            // bytes (0xC0 0x80).
            if ((c >= 0x0001) && (c <= 0x007F))
                utflen++;
            else if (c > 0x07FF)
                utflen += 3;
            else
                utflen += 2;
        }

        // The length has to fit the two-byte prefix; the check runs before anything is written, so
        // an oversized string leaves the stream untouched.
        if (utflen > 65535)
            throw new UTFDataFormatException();

        // The length prefix is big-endian whatever the conversion flag, which is how
        // ConvertedInputStream.readUTF reads it.
        tmpout.write((utflen >>> 8) & 0xFF);
        tmpout.write((utflen >>> 0) & 0xFF);

        for (int i = 0; i < strlen; i++)
        {
            int c = str.charAt(i);
            if ((c >= 0x0001) && (c <= 0x007F))
            {
                tmpout.write(c);
            }
            else if (c > 0x07FF)
            {
                tmpout.write(0xE0 | ((c >> 12) & 0x0F));
                tmpout.write(0x80 | ((c >> 6) & 0x3F));
                tmpout.write(0x80 | ((c >> 0) & 0x3F));
                // A three-byte char adds 2 here; its remaining byte is counted through strlen at
                // the end.
                offset += 2;
            }
            else
            {
                tmpout.write(0xC0 | ((c >> 6) & 0x1F));
                tmpout.write(0x80 | ((c >> 0) & 0x3F));
                // For example "é" (0xE9) adds 1 here and 1 + 2 at the end, three in total, though
                // only its two bytes are written after the prefix.
                offset += 1;
            }
        }
        // strlen covers one byte per char and the 2 covers the length prefix.
        offset += strlen+2;
    }

    public long size()
    {
        return offset;
    }
}
