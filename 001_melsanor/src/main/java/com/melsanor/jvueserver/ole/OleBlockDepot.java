package com.melsanor.jvueserver.ole;

import com.melsanor.io.InvertedDataInputStream;

import java.io.IOException;

/**
 * The representation for a block depot
 * 
 */
class OleBlockDepot extends OleEntry implements OleBlockSequencer {

    /**
     * A list of pointers referencing big block indexes
     */
    private int[] bbPointer = null;

    /**
     * The number of pointers loaded so far in the bigBlock list
     */
    private int lastValidPointer = 0;

    /**
     * The index of the next Big Block to scan to fill the pointers
     */
    private int currentBigBlock = 0;

    /**
     * Constructor
     * 
     * @param ole the block producer
     * @param sequencer source for BDB definition
     * @param startBlock the first big block of the depot
     * @param count the number of pointers in this depot
     * @throws IOException on a read error
     */

    public OleBlockDepot(final OleBlockProducer ole, final OleBlockSequencer sequencer, final int startBlock,
            final int count) throws IOException {
        super(ole, sequencer, startBlock);
        createEntries(count);
    }

    /**
     * A block depot constructed from a big block list
     * 
     * @param ole the block producer
     * @param list the list from which to draw the depot
     * @param listCount the number of big block entries in thelist
     * @param rdCount the recorded count of entries
     * 
     * @throws IOException on I/O error
     */

    public OleBlockDepot(final OleBlockProducer ole, final int[] list, final int listCount, final int rdCount) throws IOException {

        super(ole, list, listCount);

        createEntries(rdCount);
    }

    /**
     * Create entries in the pointer block
     * 
     * @throws IOException on error
     */

    private void createEntries(final int count) throws IOException {
        // The pointer array is sized to the recorded count, but only the first depot block is read
        // now; the rest load on demand in getNextBlock.
        bbPointer = new int[count];
        lastValidPointer = 0;
        currentBigBlock = 0;
        loadPointers();
    }

    /**
     * Get the index of the last valid entry in the block list
     * 
     * @return the value of lastValidPointer
     */

    protected int getLastValidPointer() {
        return lastValidPointer;
    }

    /**
     * Get a pointer to a big block
     * 
     * @param index the index of the pointer
     * 
     * @return the definition of the block
     */

    protected int getBlockPointer(final int index) {
        return bbPointer[index];
    }

    /**
     * Read all the pointers held in a big block
     * 
     * @param listIndex the big block to read
     * 
     * @throws IOException on I/O error
     */
    private void readPointers(final int listIndex) throws IOException {

        final InvertedDataInputStream ras = ole.getBigBlockInputStream(listIndex);
        // Each pointer is a 4-byte int, so a 512-byte block yields 128 pointers.
        final int newOffset = ras.available() >> 2;

        // New pointers are appended after those already loaded, so the array fills in depot-block
        // order.
        updatePointers(listIndex, lastValidPointer, newOffset, ras);

        lastValidPointer += newOffset;
    }

    /**
     * Update the pointers from the BDB with a block of new values.
     * 
     * 
     * @param block index of big block
     * @param offset base offset
     * @param count values to grab
     * @param ras the source to read from
     * @throws IOException on error
     */
    private void updatePointers(final int block, final int offset, final int count, final InvertedDataInputStream ras)
            throws IOException {
        for (int i = offset; i < offset + count; i++) {
            bbPointer[i] = ras.readInt();
        }
    }

    /**
     * Attempt to load more pointers
     * 
     * @throws IOException on error
     */
    protected synchronized void loadPointers() throws IOException {
        // currentBigBlock walks this entry's own block list; getBlockIndex throws
        // IllegalArgumentException once every depot block has been read. Synchronized so the read
        // and the advance happen together.
        readPointers(getBlockIndex(currentBigBlock));
        currentBigBlock++;
    }

    /**
     * Maps a block index to the next block in its chain, loading depot blocks until currentIndex
     * is covered.
     */
    public int getNextBlock(final int currentIndex) throws IOException {
        if (currentIndex > bbPointer.length) {
            throw new IOException("Block out of range " + currentIndex + " pointer count = " + bbPointer.length);
        } else
            // load pointers until the requested index is covered
            while (currentIndex >= lastValidPointer)
                loadPointers();

        final int nextBlock = bbPointer[currentIndex];

        // Negative values pass through unchanged and end a chain in OleEntry.buildBigBlockList;
        // zero or a value above the pointer count raises IOException.
        if (nextBlock >  bbPointer.length || nextBlock == 0) {
            throw new IOException("Block out of range " + currentIndex + "-->" + nextBlock);
        }

        return nextBlock;
    }

    public String toString() {
        return this.getClass().getName() + " with " + lastValidPointer + " entries of " + bbPointer.length;
    }
}
