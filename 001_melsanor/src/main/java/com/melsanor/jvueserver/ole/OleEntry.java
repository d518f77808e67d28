package com.melsanor.jvueserver.ole;

import com.melsanor.io.InvertedDataInputStream;

import java.io.IOException;

/**
 * An entry is the ordered list of big block indexes making up one stream. The array grows by
 * doubling, and count marks how many slots hold blocks.
 */
public class OleEntry implements OleCodes {

    /**
     * The block producer from which we're going to read
     */
    protected OleBlockProducer ole = null;

    /**
     * The list of bigblocks building this entry
     */
    private int[] list = null;

    /**
     * The number of data blocks in this entry
     */
    private int count = 0;


    /**
     * Constructor to build the entry from a source
     * 
     * @param ole the block producer
     * @param sequencer the block sequencer
     * @param startBlock the first big block in the entry
     * 
     * @exception IOException
     */

    public OleEntry(final OleBlockProducer ole, final OleBlockSequencer sequencer, final int startBlock) throws IOException {
        this.ole = ole;

        buildBigBlockList(startBlock, sequencer);
    }

    /**
     * Constructor to build the entry myself with a chunk from the first list of blocks. Used for
     * splitting the entry in 2
     * 
     * @param ole the block producer
     * @param ownList the list from which to retrieve the information
     * @param size the number of blocks in this entry
     * 
     * @exception IOException on I/O error
     */

    public OleEntry(final OleBlockProducer ole, final int[] ownList, final int size) throws IOException {

        this.ole = ole;

        // The list is sized to size; if ownList is shorter, the remaining slots stay zero and
        // count still equals size.
        list = new int[size];

        System.arraycopy(ownList, 0, list, 0, Math.min(size, ownList.length));

        count = size;
    }

    /**
     * Build the list of BigBlocks associated with the property
     * 
     * @param start the block in which to start
     * @param sequencer block sequencer
     * 
     * @exception IOException on I/O error
     */

    protected void buildBigBlockList(final int start, final OleBlockSequencer sequencer) throws IOException {
        int oldStart = start;
        int newStart;

        // The start block is always listed, even when the sequencer gives it no successor.
        addBigBlockToList(start);

        // The chain ends at the first successor that is zero or negative.
        while ((newStart = sequencer.getNextBlock(oldStart)) > 0) {
            addBigBlockToList(newStart);
            oldStart = newStart;
        }

    }

    /**
     * Grow the offset to the respective BigBlock
     * 
     * @param newBlock the next BigBlock in the list
     */
    protected void addBigBlockToList(final int newBlock) {

        // Initial capacity is 16 and then doubles, so the 17th block grows the array to 32.
        if (list == null) {
            list = new int[16];
            count = 0;
        }

        if (count >= list.length) // grow our word list
        {
            final int[] newList = new int[2 * list.length];

            System.arraycopy(list, 0, newList, 0, count);

            list = newList;
        }

        list[count] = newBlock;

        count++;
    }

    /**
     * get the number of blocks making up this entry
     */
    protected int getBigBlockListCount() {
        return count;
    }

    /**
     * Find a block such as : 1) the abstraction expected by a consumer is a stream of data 2) the
     * way the big blocks making up that stream are represented is by a list we saved in the list
     * array member of this object this method gets a value from that list and treats it as an index
     * 
     * @param index the position in the list
     * 
     * @return the BigBlock at the list position specified
     */
    protected int getBlockIndex(final int index) {
        // Only the first count slots are valid; the extra capacity left by doubling is never
        // handed out.
        if (index < 0 || index >= count) {
            throw new IllegalArgumentException("Block not defined for " + index + " count = " + count);
        }

        return list[index];
    }

    /**
     * Give back a stream for this big block
     */
    protected InvertedDataInputStream getBlockStream() throws IOException {
        return getBlockStream(0);
    }

    /**
     * Get a stream for the block at the offset passed. 1) the abstraction expected by a consumer is
     * a stream of data 2) the way the big blocks making up that stream are represented is by a list
     * we saved in the list array member of this object
     * 
     * @param index the offset withing the blocks list.
     * 
     * @return a stream for the large block at the specified offset in the virtual file
     * 
     * @throws IOException on I/O error
     */
    protected InvertedDataInputStream getBlockStream(final int index) throws IOException {
        final int bigBlock = getBlockIndex(index);

        // Negative list entries are rejected before they reach the producer.
        if (bigBlock < 0) {
            throw new IOException("Invalid block index");
        }

        return ole.getBigBlockInputStream(bigBlock);
    }

    /**
     * Get a stream for the block at the offset passed, with a supplementary offset. The difference
     * with the call just above is that caller is into some data constuct already, and wants to go
     * beyond it ie. for data records
     * 
     * @param index the offset withing the blocks list.
     * @param offset the offset within the big block
     * @param length the number of bytes to expose
     * 
     * @return an InputStream for we large block at the specified offset in the virtual file
     * 
     * @throws IOException on I/O error
     */
    protected InvertedDataInputStream getBlockStream(final int index, final int offset, final int length)
            throws IOException {
        final int bigBlock = getBlockIndex(index);

        if (bigBlock < 0) {
            throw new IOException("Invalid block index");
        }

        // offset and length go to the producer unchanged; their range within the big block is not
        // checked here.
        return ole.getBigBlockInputStream(bigBlock, offset, length);
    }
}
