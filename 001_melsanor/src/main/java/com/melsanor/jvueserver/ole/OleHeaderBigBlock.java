package com.melsanor.jvueserver.ole;

import com.melsanor.io.InvertedDataInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Variation on the theme of BigBlock that also reads the list of BBAT blocks held in the header.
 */

class OleHeaderBigBlock extends OleBigBlock {

    /**
     * by default, there are 109 BigBlock Allocation Table blocks (BBAT) in the header
     */
    private static final int DEFAULT_BIG_BLOCKS_IN_HEADER = 109;

    /**
     * The list of BBAT blocks in this file
     */
    private int[] bbCount = null;

    /**
     * The maximum number of blocks in the header
     */
    private int maxCount = DEFAULT_BIG_BLOCKS_IN_HEADER;

    /**
     * The header
     */
    private final OleHeader header;

    /**
     * Constructor
     * 
     * @param hdr the head to which this belongs
     * @param bytes the actual block content
     */

    public OleHeaderBigBlock(final OleHeader hdr, final byte[] bytes) {
        // Sized from the header's big block size, so hdr must already have been read, and bytes
        // must fit within that size.
        super(hdr.getBigBlockSize());

        header = hdr;
        // The bytes already read as the header go at the start of the block; read(stream, offset)
        // then fills the rest from offset onward.
        System.arraycopy(bytes, 0, this.getData(), 0, bytes.length);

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
        read(stream, 0);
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
        super.read(stream, offset);
        // The BBD list is rebuilt after every read, from offset to the end of the block.
        updateBbdList(offset);
    }

    /**
     * Give back a big block
     * 
     * 
     * @param index index in the array
     * 
     * @return the bbd count
     */

    public int getBigBlockCount(final int index) {
        return bbCount[index];
    }

    /**
     * Return the max number of big blocks
     */
    public int getMaxBigBlocks() {
        return bbCount.length;
    }

    /**
     * Return the max number of big blocks referenced in this block
     * 
     * 
     * @return reference count
     */
    public int getBigBlocks() {
        return maxCount;
    }

    /**
     * Give back all the BBd in the header
     */
    public int[] getBlockEntries() {
        return bbCount;
    }

    /**
     * Read from this block
     * 
     * @param base the offset from which to read from
     * 
     * @throws IOException on I/O error
     */

    public void updateBbdList(final int base) throws IOException {
        int size = getSize() - base;

        InvertedDataInputStream ras = this.getInputStream(base, size);

        // Entries are 4-byte ints: a 512-byte block read from offset 76 holds (512 - 76) / 4 = 109
        // entries.
        size = size >> 2;
        // maxCount counts the entries present in the block, which can differ from getMaxBigBlocks,
        // the header's BBD count.
        maxCount = size;

        // Sized to the header's BBD count, not to the number of entries the block can hold.
        bbCount = new int[header.getBBDBlockCount()];

        // Only the smaller of the two counts is read; if the header count is larger, the remaining
        // slots stay zero.
        for (int index = 0; index < size && index < bbCount.length; index++) {
            final int nextBlock = ras.readInt();

            bbCount[index] = nextBlock;
        }
    }

    public String toString() {
        StringBuffer sb;

        if (bbCount == null) {
            return "No BBCount list defined";
        }
        sb = new StringBuffer();

        sb.append("BBCount = ");

        for (int index = 0; index < bbCount.length; ++index) {
            final int next = bbCount[index];
            // Printing stops at the first negative entry.
            if (next >= 0) {
                sb.append("[" + index + "]=0x" + Integer.toHexString(next));
                sb.append("\t");
            } else {
                break;
            }
        }

        return sb.toString();
    }
}
