package com.melsanor.jvueserver.ole;

import com.melsanor.io.InvertedDataInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Big block such as the first one in the file, which is aligned on the 0 of the byte stream, as
 * opposed to first one following a header which is aligned with the header.
 */

class OleBigBlock implements OleDataBlock {

    private final byte[] data;

    /**
     * Constructor
     * 
     * @param capacity the size of the block
     * 
     */
    public OleBigBlock(final int capacity) {
        // The block size is fixed here; read always fills the array up to its full length.
        data = new byte[capacity];
    }

    /**
     * get the data for this block
     * 
     * @return the data for this block
     */
    protected byte[] getData() {
        return data;
    }

    /**
     * Read a data block from a stream
     * 
     * 
     * @param stream the source from which to get the data
     * 
     * @throws IOException on I/O error
     */

    public void read(final InputStream stream) throws IOException {
        this.read(stream, 0);
    }

    /**
     * Read a data block from a stream
     * 
     * 
     * @param stream the source from which to get the data
     * @param offset the position in the block at which to start filling
     * 
     * @throws IOException on I/O error
     */

    public void read(final InputStream stream, final int offset) throws IOException {
        int index = offset;

        // InputStream.read may return fewer bytes than asked for, so loop until the block is full.
        // Bytes before offset are left untouched.
        while (index < data.length) {
            final int seen = stream.read(data, index, data.length - index);

            // A negative count means the stream ended before the block was filled.
            if (seen < 0) {
                throw new IOException("Unexpected EOF while reading BigBlock");
            }

            index += seen;
        }
    }

    public InvertedDataInputStream getInputStream() {
        return OleUtil.getInputStream(data);
    }

    public InvertedDataInputStream getInputStream(final int offset, final int size) {
        return OleUtil.getInputStream(data, offset, size);
    }

    public int getSize() {
        return data.length;
    }
}
