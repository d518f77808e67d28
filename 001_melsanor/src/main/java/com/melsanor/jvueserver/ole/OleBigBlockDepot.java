package com.melsanor.jvueserver.ole;

import java.io.IOException;

/**
 * The big block depot (BBD): the depot whose own blocks are listed in the header (and the extra
 * depot blocks), rather than chained through another depot.
 */
class OleBigBlockDepot extends OleBlockDepot {

    /**
     * Constructor
     * 
     * @param ole the block producer
     * @param list the big blocks holding the depot, as listed in the header
     * @param listCount the number of big block entries in the list
     * @param rdCount the number of pointers in the depot
     * 
     * @throws IOException on I/O error
     */
    public OleBigBlockDepot(final OleBlockProducer ole, final int[] list, final int listCount, final int rdCount)
            throws IOException {
        // The blocks of this depot come straight from the header list, not from a chain through
        // another depot.
        super(ole, list, listCount, rdCount);
    }
}
