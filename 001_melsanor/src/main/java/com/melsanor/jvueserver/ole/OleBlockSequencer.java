package com.melsanor.jvueserver.ole;

import java.io.IOException;

/**
 * Gives the chain of blocks making up an entry: for a block, the block that follows it.
 */
interface OleBlockSequencer {
    /**
     * Get the block that follows a block in its chain
     * 
     * @param currentIndex the index of the current block
     * 
     * @return the index of the next block, negative at the end of the chain
     * 
     * @throws IOException on I/O error or a block out of range
     */
    int getNextBlock(int currentIndex) throws IOException;
}
