package com.melsanor.jvueserver.ole;

import com.melsanor.io.InvertedDataInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * A fixed-size block filled from a stream; getInputStream exposes a byte range inside it and
 * getSize gives its whole length in bytes.
 */
interface OleDataBlock {
    /**
     * Read from a stream
     * 
     * @param stream input stream
     * 
     * @exception IOException
     */
    void read(InputStream stream) throws IOException;

    /**
     * Give back a stream for this big block
     */
    InvertedDataInputStream getInputStream(int offset, int size);

    /**
     * Get the size in bytes of the data for this block
     */
    int getSize();

}
