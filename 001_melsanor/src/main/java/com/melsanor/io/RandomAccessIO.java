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
 * this class implements an interface of DataInput, DataOutput to deal with RandomAccessFile.<br>
 * the main idea is to deal with space in caching the IO data by keeping in memory buffers for writing and reading.<br>
 * the buffers are of fixed size.
 *
 */
public class RandomAccessIO implements DataOutput, DataInput
{
    /**
     * Sizes are in bytes. 10240 bytes hold 2560 ints or floats.
     */
    static final int WRITE_BUFFER_SIZE = 10240;
    static final int READ_BUFFER_SIZE = 10240;

    private RandomAccessFile m_raf = null;

    // while writing, a buffer is required to hold the ints and floats to write.
    // it is a ByteArrayOutputStream over which a DataOutputStream
    // is buffered.
    private ByteArrayOutPutStreamToRandomAccessFile m_baos = null;
    /**
     * Turns values into big-endian bytes in memory so that a whole chunk reaches the file in one
     * write call.
     */
    private DataOutputStream m_out = null;

    // a byte array for reading from the file.
    private byte[] m_readBuffer = null;
    private ByteArrayInputStream m_bais = null;
    private DataInputStream m_in = null;

    /**
     * @param file
     * @throws IOException
     */
    public RandomAccessIO(File file) throws IOException
    {
        // "rw" mode creates the file if it does not exist.
        m_raf = new RandomAccessFile(file, "rw");

        // for writing
        m_baos = new ByteArrayOutPutStreamToRandomAccessFile(this, WRITE_BUFFER_SIZE);
        m_out = new DataOutputStream(m_baos);

        // for reading
        m_readBuffer = new byte[READ_BUFFER_SIZE];
        // The stream covers the whole read buffer. reset() rewinds it to byte 0 for each refill.
        m_bais = new ByteArrayInputStream(m_readBuffer);
        m_in = new DataInputStream(m_bais);
    }

    /**
     * Closes this random access file stream and releases any system resources
     * associated with the stream.
     * 
     * @exception IOException
     *                if an I/O error occurs.
     */
    public void close() throws IOException
    {
        m_raf.close();
    }

    /**
     * @return the file pointer.
     * @throws IOException
     */
    public long getFilePointer() throws IOException
    {
        return m_raf.getFilePointer();
    }

    /**
     * @return the total size of the file.
     * @throws IOException
     */
    public long size() throws IOException
    {
        return m_raf.length();
    }

    /**
     * seek to the given position.
     * 
     * @param position
     * @throws IOException
     */
    public void seek(long position) throws IOException
    {
        m_raf.seek(position);
    }

    /**
     * see {@link RandomAccessFile#skipBytes(int) RandomAccessFile.skipBytes(int)}.
     */
    public int skipBytes(int numBytes) throws IOException
    {
        return m_raf.skipBytes(numBytes);
    }

    /**
     * @see RandomAccessFile#readByte()
     */
    public final byte readByte() throws IOException
    {
        return m_raf.readByte();
    }

    /**
     * @see java.io.RandomAccessFile#readUnsignedByte()
     */
    public final int readUnsignedByte() throws IOException
    {
        return m_raf.readUnsignedByte();
    }

    /**
     * @see java.io.RandomAccessFile#readFully(byte[])
     */
    public final void readFully(byte[] barray) throws IOException
    {
        m_raf.readFully(barray);
    }

    /**
     * @see java.io.RandomAccessFile#readFully(byte[], int, int)
     */
    public final void readFully(byte[] barray, int offset, int count) throws IOException
    {
        m_raf.readFully(barray, offset, count);
    }

    /**
     * @see java.io.RandomAccessFile#readBoolean()
     */
    public final boolean readBoolean() throws IOException
    {
        return m_raf.readBoolean();
    }

    /**
     * @see java.io.RandomAccessFile#readShort()
     */
    public final short readShort() throws IOException
    {
        return m_raf.readShort();
    }

    /**
     * @see java.io.RandomAccessFile#readUnsignedShort()
     */
    public final int readUnsignedShort() throws IOException
    {
        return m_raf.readUnsignedShort();
    }

    /**
     * @see java.io.RandomAccessFile#readChar()
     */
    public final char readChar() throws IOException
    {
        return m_raf.readChar();
    }

    /**
     * @see java.io.RandomAccessFile#readLong()
     */
    public final long readLong() throws IOException
    {
        return m_raf.readLong();
    }

    /**
     * @see java.io.RandomAccessFile#readDouble()
     */
    public final double readDouble() throws IOException
    {
        return m_raf.readDouble();
    }

    /**
     * @see java.io.RandomAccessFile#readLine()
     */
    public final String readLine() throws IOException
    {
        return m_raf.readLine();
    }

    /**
     * @see java.io.RandomAccessFile#readUTF()
     */
    public final String readUTF() throws IOException
    {
        return m_raf.readUTF();
    }

    /**
     * @see java.io.RandomAccessFile#readInt()
     */
    public final int readInt() throws IOException
    {
        return m_raf.readInt();
    }

    /**
     * @see java.io.RandomAccessFile#readFloat()
     */
    public final float readFloat() throws IOException
    {
        return m_raf.readFloat();
    }

    /**
     * @see DataInputStream#readFloat()
     */
    public void readFloats(float[] values, int offset, int count) throws IOException
    {
        while (count > 0)
        {
            // Rewinds first so that decoding starts at the beginning of the freshly read bytes.
            m_bais.reset();
            // Reads up to 10240 bytes at the current file position, and no more than count
            // needs, so the file pointer does not pass the last value consumed.
            int bytesRead = m_raf.read(m_readBuffer, 0, Math.min(count, READ_BUFFER_SIZE / 4) * 4);
            // A trailing partial value is dropped when bytesRead is not a multiple of 4.
            int elements = bytesRead / 4;
            // -1 means the end of the file was reached before count values were read.
            if (bytesRead < 0)
            {
                throw new EOFException();
            }
            for (int i = 0; i < elements && count > 0; i++, count--)
            {
                values[offset + i] = m_in.readFloat();
            }
            // For example, with count 3000 the first pass fills 2560 values, offset advances by
            // 2560, and 440 values remain.
            offset += elements;
        }
    }

    /**
     * @see DataInputStream#readInt()
     */
    public void readInts(int[] values, int offset, int count) throws IOException
    {
        while (count > 0)
        {
            m_bais.reset();
            int bytesRead = m_raf.read(m_readBuffer, 0, Math.min(count, READ_BUFFER_SIZE / 4) * 4);
            int elements = bytesRead / 4;
            if (bytesRead < 0)
            {
                throw new EOFException();
            }
            for (int i = 0; i < elements && count > 0; i++, count--)
            {
                values[offset + i] = m_in.readInt();
            }
            offset += elements;
        }
    }

    /**
     * @see java.io.RandomAccessFile#write(int)
     */
    public void write(int b) throws IOException
    {
        m_raf.write(b);
    }

    /**
     * @see java.io.RandomAccessFile#write(byte[])
     */
    public void write(byte[] b) throws IOException
    {
        m_raf.write(b);
    }

    /**
     * @see java.io.RandomAccessFile#write(byte[], int, int)
     */
    public void write(byte[] b, int off, int len) throws IOException
    {
        m_raf.write(b, off, len);
    }

    /**
     * @see java.io.RandomAccessFile#writeBoolean(boolean)
     */
    public final void writeBoolean(boolean v) throws IOException
    {
        m_raf.writeBoolean(v);
    }

    /**
     * @see java.io.RandomAccessFile#writeByte(int)
     */
    public final void writeByte(int v) throws IOException
    {
        m_raf.writeByte(v);
    }

    /**
     * @see java.io.RandomAccessFile#writeShort(int)
     */
    public final void writeShort(int v) throws IOException
    {
        m_raf.writeShort(v);
    }

    /**
     * @see java.io.RandomAccessFile#writeChar(int)
     */
    public final void writeChar(int v) throws IOException
    {
        m_raf.writeChar(v);
    }

    /**
     * @see java.io.RandomAccessFile#writeInt(int)
     */
    public final void writeInt(int v) throws IOException
    {
        m_raf.writeInt(v);
    }

    /**
     * @see java.io.RandomAccessFile#writeLong(long)
     */
    public final void writeLong(long v) throws IOException
    {
        m_raf.writeLong(v);
    }

    /**
     * @see java.io.RandomAccessFile#writeFloat(float)
     */
    public final void writeFloat(float v) throws IOException
    {
        m_raf.writeFloat(v);
    }

    /**
     * @see java.io.RandomAccessFile#writeDouble(double)
     */
    public final void writeDouble(double v) throws IOException
    {
        m_raf.writeDouble(v);
    }

    /**
     * @see java.io.RandomAccessFile#writeBytes(String)
     */
    public final void writeBytes(String s) throws IOException
    {
        m_raf.writeBytes(s);
    }

    /**
     * @see java.io.RandomAccessFile#writeChars(String)
     */
    public final void writeChars(String s) throws IOException
    {
        m_raf.writeChars(s);
    }

    /**
     * @see java.io.RandomAccessFile#writeUTF(String)
     */
    public final void writeUTF(String str) throws IOException
    {
        m_raf.writeUTF(str);
    }

    /**
     * @see java.io.DataOutputStream#writeFloat(float)
     */
    public void writeFloats(float[] values, int offset, int count) throws IOException
    {
        int idx = offset;
        while (count > 0)
        {
            // reset keeps the allocated array, so every chunk reuses it.
            m_baos.reset();
            // The chunk stops once fewer than 4 bytes of room remain below 10240. Each chunk
            // therefore holds at most 2559 values, or 10236 bytes.
            while (m_baos.size() < WRITE_BUFFER_SIZE - 4 && count > 0)
            {
                m_out.writeFloat(values[idx]);
                idx++;
                count--;
            }
            // Writes only this chunk's bytes, at the current file position.
            m_baos.writeTo(m_raf);
        }
    }

    /**
     * @see java.io.DataOutputStream#writeInt(int)
     */
    public void writeInts(int[] values, int offset, int count) throws IOException
    {
        int idx = offset;
        while (count > 0)
        {
            m_baos.reset();
            while (m_baos.size() < WRITE_BUFFER_SIZE - 4 && count > 0)
            {
                m_out.writeInt(values[idx]);
                idx++;
                count--;
            }
            m_baos.writeTo(m_raf);
        }
    }

    private static class ByteArrayOutPutStreamToRandomAccessFile extends
            ByteArrayOutputStream
    {
        private final RandomAccessIO owner;

        ByteArrayOutPutStreamToRandomAccessFile(RandomAccessIO owner, int initialSize)
        {
            super(initialSize);
            this.owner = owner;
        }

        /* Writes the content of this output stream to the given random
         * access file.
         */
        public synchronized void writeTo(RandomAccessFile raf) throws IOException
        {
            // Writes buf directly, without the copy that toByteArray would make.
            raf.write(this.buf, 0, this.count);
        }

    }

}
