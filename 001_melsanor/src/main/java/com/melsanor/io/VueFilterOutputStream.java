package com.melsanor.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Filters output stream that doesn't close by default.
 *
 */
public class VueFilterOutputStream extends FilterOutputStream
{
    /**
     * constructor that wraps an output stream.
     *
     * @param out the output stream.
     */
    public VueFilterOutputStream(OutputStream out)
    {
        super(out);
    }

    /**
     * leaves the output stream open.
     */
    public void close() throws IOException
    {
        // Pushes pending bytes to the wrapped stream but leaves that stream open for its owner.
        flush();
    }
}
