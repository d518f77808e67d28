/*
 * Writes primitives, points, colours and strings to the wrapped stream and counts every byte
 * handed to it in bytesWritten, which getFilePointer and size report. Shorts, ints and longs are
 * passed to Conversion.write with their size and the conversion flag, and chars, floats and
 * doubles are routed through those methods. writeChars and the writeUTF length prefix always put
 * the high byte first. The points3D flag decides whether writePoint emits 16 or 24 bytes, so a
 * reader must use the same setting.
 */
package com.melsanor.io;

import com.melsanor.core.PAN_CtlPoint;

import java.awt.Color;
import java.io.DataOutput;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

/**
 * ConvertedOutputStream wraps an OutputStream to handle the conversion of the
 * big and little endian formats.
 * (Windows and Unix apps generate little and/or big endian formatted files
 * (e. g. UMF).)
 */
public class ConvertedOutputStream extends FilterOutputStream implements DataOutput
{
    /** Whether numbers are written converted. */
    private boolean conversion = true;
    private boolean points3D = true;
    /**
     * Counts bytes written through this object only; output written directly to the wrapped stream
     * is not included.
     */
    private long bytesWritten= 0;

    /**
     * Pass the underlying destination for the bytes. Note: assumes the magic
     * number written outside this class.
     * @param out  an base stream to read bytes from to final class destination
     */
    public ConvertedOutputStream(OutputStream out)
    {
         super(out);
         bytesWritten=0;
         conversion=true;
         points3D = true;
    }

    public ConvertedOutputStream(OutputStream out, boolean conv)
    {
         super(out);
         conversion=conv;
         bytesWritten=0;
         points3D = true;
    }

    public boolean getConversion()
    {
         return conversion;
    }

    public void write3DPoints(boolean write3d)
    {
         points3D = write3d;
    }

    public long getFilePointer()
    {
       return bytesWritten;
    }

    public synchronized void write(int b) throws IOException
    {
         out.write(b);
         bytesWritten++;
    }

    /**
     * Hands the whole range to the wrapped stream in one call and adds len to the count.
     */
    public synchronized void write(byte b[], int off, int len) throws IOException
    {
         out.write(b, off, len);
         bytesWritten+=len;
    }

    public void flush() throws IOException
    {
       out.flush();
    }

    // implements DataOutput interface
    public void writeBoolean(boolean v) throws IOException {
       out.write(v?1:0);
       bytesWritten++;
    }

    public void writeByte(int v) throws IOException {
        out.write(v);
        bytesWritten++;
    }

    public void writeShort(int v) throws IOException {
        int size = 2;
        bytesWritten += size;
        Conversion.write(out, v, size, conversion);
    }

    public void writeChar(int v) throws IOException {
        // Passes the char's 16 bits to writeShort, so it follows the same conversion setting and
        // counts 2 bytes.
        writeShort((short) v);
    }

    public void writeInt(int v) throws IOException {
        int size = 4;
        bytesWritten += size;
        Conversion.write(out, v, size, conversion);
    }

    public void writeLong(long v) throws IOException {
        int size = 8;
        bytesWritten += size;
        Conversion.write(out, v, size, conversion);
    }

    public void writeFloat(float v) throws IOException {
        // Sends the raw IEEE bits through writeInt, so floats use the same byte order setting as
        // ints; writeDouble does the same with writeLong.
        writeInt(Float.floatToIntBits(v));
    }

    public void writeDouble(double v) throws IOException {
        writeLong(Double.doubleToLongBits(v));
    }

    public void writePoint(PAN_CtlPoint point) throws IOException {
       writeDouble(point.x);
       writeDouble(point.y);
       // With points3D false only x and y are written, 16 bytes instead of 24.
       if(points3D) writeDouble(point.z);
    }

    public void writeColor(Color c) throws IOException {
       writeByte(c.getRed());
       writeByte(c.getGreen());
       writeByte(c.getBlue());
       // Four bytes per colour: red, green, blue and a zero pad; alpha is not written.
       writeByte(0);
    }

    public void writeBytes(String s) throws IOException {
        OutputStream o = out;
        int len = s.length();
        for (int i = 0 ; i < len ; i++) {
            // Only the low 8 bits of each char are kept, one byte per char.
            o.write((byte)s.charAt(i));
        }
        bytesWritten+= len;
    }

    public void writeChars(String s) throws IOException {
        OutputStream o = out;
        int len = s.length();
        for (int i = 0 ; i < len ; i++) {
            int v = s.charAt(i);
            o.write((v >>> 8) & 0xFF);
            o.write((v >>> 0) & 0xFF);
        }
        bytesWritten += len*2;
    }

    public void writeUTF(String str) throws IOException {
        OutputStream o = out;
        int strlen = str.length();
        int utflen = 0;
        for (int i = 0 ; i < strlen ; i++) {
            int c = str.charAt(i);
            // Char 0 falls outside this range, so it takes the two-byte form, as do chars up to
            // 0x7FF.
            if ((c >= 0x0001) && (c <= 0x007F)) {
                utflen++;
            } else if (c > 0x07FF) {
                utflen += 3;
            } else {
                utflen += 2;
            }
        }

        // The check runs before anything is written, so a string that is too long leaves the
        // stream untouched.
        if (utflen > 65535)
            throw new UTFDataFormatException();

        o.write((utflen >>> 8) & 0xFF);
        o.write((utflen >>> 0) & 0xFF);
        for (int i = 0 ; i < strlen ; i++) {
            int c = str.charAt(i);
            if ((c >= 0x0001) && (c <= 0x007F)) {
                o.write(c);
            } else if (c > 0x07FF) {
                o.write(0xE0 | ((c >> 12) & 0x0F));
                o.write(0x80 | ((c >>  6) & 0x3F));
                o.write(0x80 | ((c >>  0) & 0x3F));
                bytesWritten += 2;
            } else {
                o.write(0xC0 | ((c >>  6) & 0x1F));
                o.write(0x80 | ((c >>  0) & 0x3F));
                bytesWritten += 1;
            }
        }
        bytesWritten += strlen + 2;
    }

    /** Returns the size in bytes given to the underlying
     * stream. Doesn't include the magic number at the beginning.
     */
    public long size() {
        return bytesWritten;
    }

}// end of class ConvertedOutputStream
