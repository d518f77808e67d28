package com.melsanor.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Transfer can be used to read/write data from InputStreams to OutputStreams.
 * There are also convenient methods to read fully a buffer or to skip
 * a given number of bytes in an InputStream.
 *
 * The static methods do <b>not</b> close any of the streams
 * after completion.
 *
 */
public class Transfer
{
    /**
     * default buffer size for copy.
     */
    public static final int DEFAULT_BUFFER_SIZE = 65536;

    /**
     * transfers the contents of an InputStream to an OutputStream without any form of buffering.
     * if the streams are not buffered, the transfer can be slow.
     *
     * @param in the input stream to transfer from.
     * @param out the output stream to transfer to.
     * @return the number of bytes transferred.
     *
     * @throws IOException on any error while reading/writing the given streams.
     */
    public static final int copyTo(InputStream in, OutputStream out) throws IOException
    {
        int numBytes = 0;
        int data = -1;
        // Copies byte by byte. A read of -1 ends the copy.
        while ((data = in.read()) >= 0)
        {
            out.write(data);
            numBytes++;
        }
        return numBytes;
    }

    /**
     * transfers the contents of an InputStream to an OutputStream.
     *
     * @param in the input stream to transfer from.
     * @param out the output stream to transfer to.
     * @param buffer the buffer to write through.
     * @return the number of bytes transferred.
     * @throws IOException on any error while reading/writing the given streams.
     */
    public static final int copyTo(InputStream in, OutputStream out,
            byte[] buffer) throws IOException
    {
        int numBytes = 0;
        int read = -1;
        do
        {
            // A read of 0 bytes does not end the loop. Only -1 does.
            read = in.read(buffer);
            if (read > 0)
            {
                out.write(buffer, 0, read);
                numBytes += read;
            }
        }
        while (read >= 0);
        // Flushes out but never closes either stream.
        out.flush();
        return numBytes;
    }

    /**
     * transfers up to the given number of bytes of an InputStream to an OutputStream.
     *
     * @param in the input stream to transfer from.
     * @param out the output stream to transfer to.
     * @param size the number of bytes to transfer.
     * @param buffer the buffer to write through.
     * @return the number of bytes transferred.
     * @throws IOException on any error while reading/writing the given streams.
     */
    public static final int copyTo(InputStream in, OutputStream out,
            int size, byte[] buffer) throws IOException
    {
        int numBytes = 0;
        int read = -1;
        do
        {
            // Never asks for more than remains, so no bytes past size are consumed. With size 0
            // the read asks for 0 bytes and the loop ends with 0.
            read = in.read(buffer, 0, Math.min(buffer.length, size - numBytes));
            if (read > 0)
            {
                out.write(buffer, 0, read);
                numBytes += read;
            }
        }
        while (numBytes < size && read >= 0);
        out.flush();
        return numBytes;
    }

    /**
     * reads the given number of bytes from the given input stream into the given buffer.
     *
     * @param in the input stream to read from.
     * @param b the buffer to read into.
     * @param off the offset in the buffer to start reading.
     * @param len the length to read.
     * @throws EOFException if input stream returned less than 'len' bytes.
     * @throws IOException on error reading from the stream.
     */
    public static final void readFully(InputStream in,
                                       byte[] b, int off, int len) throws IOException
    {
        int total = 0;
        while (total < len)
        {
            // A read may return fewer bytes than asked for, so the loop repeats until len bytes
            // have arrived.
            int read = in.read(b, off + total, len - total);
            if (read < 0)
            {
                // total reports how many bytes were already stored in b.
                throw new EOFException("Expecting to read " + len +
                                        " bytes, got " + total + " instead.");
            }
            total += read;
        }
    }

    /**
     * skips the given number of bytes from an input stream.
     *
     * @param in the input stream to skip from.
     * @param n the number of bytes to skip.
     * @throws EOFException if input stream returned less than 'n' bytes.
     * @throws IOException on error reading from the stream.
     */
    public static final void skipFully(InputStream in, int n) throws IOException
    {
        int total = n;
        long skip = 0;
        while (total > 0)
        {
            skip = in.skip(total);
            // A skip of 0 is treated as end of stream, which also keeps the loop from spinning
            // forever.
            if (skip <= 0)
            {
                throw new EOFException("Expecting to skip " + n +
                                        " bytes, got " + (n - total) + " instead.");
            }
            // skip is never more than total, so total stays at or above zero.
            total -= skip;
        }
    }
} // end of class Transfer
