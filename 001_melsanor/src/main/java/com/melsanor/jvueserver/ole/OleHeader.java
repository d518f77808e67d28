package com.melsanor.jvueserver.ole;

import com.melsanor.io.InvertedDataInputStream;

import java.io.IOException;
import java.util.Vector;

/**
 * The OLE Header
 */
class OleHeader implements OleCodes {

    /**
     * unknown header
     */
    private int[] clsid = null;

    /**
     * unknown header
     */
    private short revision = 0;

    /**
     * unknown header
     */
    private short version = 0;

    /**
     * the byte order
     */
    private short byteorder = 0;

    /**
     * the BigBlock Definition
     */
    private BlockDefinition bigBlock = null;

    /**
     * the Small Block Definition
     */
    private BlockDefinition smallBlock = null;

    /**
     * the extra block
     */
    private BlockDefinition extraBlock = null;

    /**
     * the min big block size
     */
    private int bigBlockMinSize = 0;

    /**
     * the root table block
     */
    private int rootStartBlock = 0;

    /**
     * Unknown
     */
    private Vector unknownList = null;

    /**
     * Get the size of the big blocks
     * 
     * @return the size of the big blocks
     */
    public int getBigBlockSize() {
        // bigBlock stays null until read has run, so these getters throw NullPointerException on a
        // header that was never read.
        return bigBlock.blockSize;
    }

    /**
     * Get the size of the large enough to warant a large block
     * 
     * @return the size of the big blocks
     */
    public int getMinBigBlockSize() {
        return bigBlockMinSize;
    }

    /**
     * Get the size of the small blocks
     * 
     * @return the size of the small blocks
     */
    public int getSmallBlockSize() {
        return smallBlock.blockSize;
    }

    /**
     * Get the start big block for the BBD
     * 
     * @return the block index
     */
    public int getBBDStartBlock() {
        return bigBlock.startBlock;
    }

    /**
     * Get number of big blocks pointers in the BBD
     * 
     * @return the block index
     */
    public int getBBDBlockCount() {
        return bigBlock.numBlocks;
    }

    /**
     * Get the start big block for the XBD
     * 
     * @return the block index
     */
    public int getXBDStartBlock() {
        return extraBlock.startBlock;
    }

    /**
     * Get number of big blocks pointers in the XBD
     * 
     * @return the block index
     */
    public int getXBDBlockCount() {
        return extraBlock.numBlocks;
    }

    /**
     * Get the start big block for the SBD
     * 
     * @return the block index
     */
    public int getSBDStartBlock() {
        return smallBlock.startBlock;
    }

    /**
     * Get number of big blocks pointers in the SBD
     * 
     * @return the block index
     */
    public int getSBDBlockCount() {
        return smallBlock.numBlocks;
    }

    /**
     * Return the root start block
     */
    public int getRootStartBlock() {
        return rootStartBlock;
    }

    /**
     * Read the CLSID
     * 
     * @param ras the stream source
     */
    private final void readCLSID(final InvertedDataInputStream ras) throws IOException {
        if (clsid == null) {
            clsid = new int[4];
        }

        // The CLSID is 16 bytes, read as four ints.
        for (int i = 0; i < 4; i++) {
            clsid[i] = ras.readInt();
        }
    }

    /**
     * Header block that we do not know anything about
     * 
     * @param ras input stream
     * @param size size to read
     * 
     * @exception IOException on I/O
     */
    private void readUnknown(final InvertedDataInputStream ras, final int size) throws IOException {
        if (unknownList == null) {
            unknownList = new Vector();
        }

        // A short read raises IOException; each complete buffer is kept in unknownList in read
        // order.
        final byte[] buffer = new byte[size];
        final int bytesRead = ras.read(buffer);

        if (bytesRead != buffer.length) {
            throw new IOException("Failed to read header : Unknown #" + unknownList.size());
        }
        unknownList.addElement(buffer);
    }

    /**
     * Read the header
     * 
     * @param stream the input stream
     * 
     * @exception IOException on I/O error
     */

    protected void read(final InvertedDataInputStream stream) throws IOException {
        // Fields follow the fixed header layout. Each call advances the stream, so reordering any
        // line shifts every later field.
        readCLSID(stream); // ignore

        revision = stream.readShort(); // Ignore
        version = stream.readShort(); // Ignore
        byteorder = stream.readShort(); // ignore

        // New definitions on every call, so reading again replaces all earlier values.
        bigBlock = new BlockDefinition();
        smallBlock = new BlockDefinition();
        extraBlock = new BlockDefinition();

        // assign default
        bigBlock.blockSize = 512;
        // These defaults stay when the stored size exponent is out of range.
        extraBlock.blockSize = 512;
        smallBlock.blockSize = 64;

        short ssValue = stream.readShort();

        // Sizes are stored as power-of-two exponents: 9 gives 1 << 9 = 512. Values outside 1 to 31
        // keep the default.
        if (ssValue > 0 && ssValue < 32) {
            bigBlock.blockSize = 1 << ssValue;
        }

        ssValue = stream.readShort();

        if (ssValue > 0 && ssValue < 32) {
            smallBlock.blockSize = 1 << ssValue;
        }

        // Skips 10 bytes, which are kept in unknownList.
        readUnknown(stream, 0x0A); // unknown

        bigBlock.numBlocks = stream.readInt(); // Number of BBD blocks

        // Each BBD block holds blockSize / 4 pointers, and the count is capped so their total fits
        // in an int. With 512-byte blocks (128 pointers each), at most Integer.MAX_VALUE / 128
        // blocks are accepted. Math.max avoids dividing by zero when blockSize is below 4.
        if (bigBlock.numBlocks < 0 || bigBlock.numBlocks > Integer.MAX_VALUE / Math.max(1, bigBlock.blockSize >> 2)) {
            throw new IOException("Invalid BBD block count : " + bigBlock.numBlocks);
        }

        rootStartBlock = stream.readInt(); // Root Table

        // Skips 4 bytes, which are kept in unknownList.
        readUnknown(stream, 4); // unknown

        bigBlockMinSize = stream.readInt();

        // The small block definition takes its start and count from the header, but its block size
        // comes only from the exponent read earlier.
        smallBlock.startBlock = stream.readInt(); // Start of SBD
        smallBlock.numBlocks = stream.readInt(); // num blocks SBD

        extraBlock.startBlock = stream.readInt(); // Start of extra Big Block
        extraBlock.numBlocks = stream.readInt(); // Num blocks extra big block
    }

    /**
     *
     * 
     * @return the printable version of the header
     */
    public String toString() {
        return "CLSID = " + clsid + ", revision = " + revision + ", version = " + version + ", byteorder = " + byteorder
                + ", Big block def : " + bigBlock + ", Small block def : " + smallBlock + ", Extra block def : " + extraBlock
                + ", big block min size = " + bigBlockMinSize + ", Root at block " + rootStartBlock;
    }

    /**
     * Definition of the block
     * 
     * 
     */
    protected class BlockDefinition {

        /**
         * Start block
         */
        int startBlock = 0;

        /**
         * Number of blocks
         */
        int numBlocks = 0;

        /**
         * block size in bytes
         */
        int blockSize = 0;

        public String toString() {
            return "block size = " + blockSize + ", start block = " + startBlock + ", number of blocks = " + numBlocks;
        }
    }
}
