package com.melsanor.jvueserver.ole;

import com.melsanor.io.InvertedDataInputStream;

import java.io.IOException;

/**
 * Splits a chain of big blocks into equal data records of size bytes each.
 */
public class OleDataEntry extends OleEntry {

    /**
     * The size of each data block in bytes (e.g. 64 bytes)
     */
    private int size = 64;

    /**
     * The number of data blocks held in one big block
     */
    private int factor = 0;

    /**
     * Constructor with an integer
     * 
     * @param ole the block source
     * @param sequencer the sequencer
     * @param startBlock the starting block index
     * @param size block size
     * 
     * @throws IOException on I/O error
     */

    public OleDataEntry(final OleBlockProducer ole, final OleBlockSequencer sequencer, final int startBlock, final int size)
            throws IOException {
        super(ole, sequencer, startBlock);

        this.size = size;

        final int blockSize = ole.getBigBlockSize();

        if (blockSize <= 0 || this.size <= 0) {
            throw new IllegalArgumentException("Block AND data sizes must be positive");
        }

        // Records per big block, e.g. 512 / 64 = 8.
        factor = blockSize / this.size;

        // Uneven sizes are rejected so that no record spans two big blocks.
        if (blockSize != factor * this.size) {
            throw new IllegalArgumentException("Big block size must be a multiple of data size");
        }
    }

    /**
     * Get the size of each data Record
     * 
     * @return the size
     */
    public int getDataBlockSize() {
        return size;
    }

    /**
     * get the big block offset for a data record
     * 
     * @param index the offset of the data in the virtual stream
     * 
     * @return a stream
     */

    protected InvertedDataInputStream getDataElementInputStream(final int index) throws IOException {
        // With factor 8 and size 64, record 19 is in list entry 19 / 8 = 2, at byte offset (19 %
        // 8) * 64 = 192.
        return getBlockStream(index / factor, (index % factor) * size, size);
    }
}
