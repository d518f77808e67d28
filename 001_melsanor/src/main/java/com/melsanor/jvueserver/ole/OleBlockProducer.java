/*
 * Supplies big-block streams by block index, either whole or as an offset sub-range, plus the
 * block size.
 */
package com.melsanor.jvueserver.ole;

import com.melsanor.io.InvertedDataInputStream;

import java.io.IOException;

interface OleBlockProducer {
    InvertedDataInputStream getBigBlockInputStream(int blockIndex) throws IOException;

    InvertedDataInputStream getBigBlockInputStream(int blockIndex, int initialOffset, int size) throws IOException;

    int getBigBlockSize();

}
