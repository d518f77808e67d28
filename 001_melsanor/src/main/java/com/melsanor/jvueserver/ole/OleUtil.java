/*
 * Wraps a byte array, or a slice of it, in an InvertedDataInputStream so fixed-size records can be
 * parsed with DataInput-style reads.
 */
package com.melsanor.jvueserver.ole;

import com.melsanor.io.InvertedDataInputStream;

import java.io.ByteArrayInputStream;

class OleUtil
{

    public static final InvertedDataInputStream getInputStream(byte buffer[])
    {
        return getInputStream(buffer, 0, buffer.length);
    }

    public static final InvertedDataInputStream getInputStream(byte buffer[], int offset, int len)
    {
        return new InvertedDataInputStream(new ByteArrayInputStream(buffer, offset, len));
    }
}
