package com.melsanor.jvueserver.util;

import com.melsanor.io.PathUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class to store misc IO related utility functions other than those found in com.melsanor.io
 */

public class IOUtil
{
    /** Small transfer buffer quantity. */
    public static final int SMALL_TRANSFER_BUFFER = 1024;
    /** Big transfer buffer quantity. */
    public static final int BIG_TRANSFER_BUFFER = 128 * 1024;

    /**
        Copies input stream to output stream.
        @param in Input stream.
        @param out Output stream.
        @return Total bytes transferred.
        @exception IOException read() or write() error.
        */
    public static final int copyTo(InputStream in, OutputStream out) throws IOException {
        return copyTo(in, out, BIG_TRANSFER_BUFFER);
    }

    /**
        Copies input stream to output stream.
        @param in Input stream.
        @param out Output stream.
        @param nBufferQty Buffer quantity.
        @return Total bytes transferred.
        @exception IOException read() or write() error.
        */
    public static final int copyTo(InputStream in, OutputStream out, int nBufferQty) throws IOException {
        // Sizes the single reusable buffer; each read fills at most this many bytes, so a zero or
        // negative size is not usable.
        byte[] byBuffer = new byte[nBufferQty];
        int nTransfer;
        int nTotal = 0;
        boolean b_done = false;

        do {
            // Only a negative result (end of stream) stops the loop; a read of zero bytes writes
            // nothing and the loop reads again.
            nTransfer = in.read(byBuffer);
            if (nTransfer < 0) {
                b_done = true;
                continue;
            }
            // Writes only the bytes just read, never the stale tail of the buffer.
            out.write(byBuffer, 0, nTransfer);
            nTotal += nTransfer;
        } while (!b_done);

        return nTotal;
    }

    public static byte[] getFileDataInBytes(String fileName) throws IOException {
        byte[] fileDataInBytes = null;
        FileInputStream in;
        ByteArrayOutputStream out;

        // A null name yields null rather than an exception, so callers must check for null.
        if (fileName == null) {
            fileDataInBytes = null;
        }
        else if (!PathUtils.isSafePath(fileName)) {
            // When the check fails, the file is never opened.
            throw new IOException("Invalid access to :" + fileName);
        }
        else {
            out = new ByteArrayOutputStream();
            in = new FileInputStream(fileName);
            // The small buffer is used because the whole file ends up in memory anyway.
            copyTo(in, out, SMALL_TRANSFER_BUFFER);
            in.close();

            fileDataInBytes = out.toByteArray();
        }

        return fileDataInBytes;
    }

    public static byte[] getByteData(InputStream p_in) throws IOException {
        // An empty stream yields an empty array, never null.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyTo(p_in, out, SMALL_TRANSFER_BUFFER);
        return out.toByteArray();
    }
}
