/*
 * Parses a compound document from a sequential InputStream. The constructor reads a 76-byte
 * header, checks its leading 8-byte signature, and then extends the header's depot block list from
 * any extension blocks. Big blocks are read lazily and cached in file order, so asking for block n
 * first pulls in every earlier block from the stream. The big-block depot, small-block depot, root
 * entry and SmallBlockProducer are then built in that order, each on top of the one before.
 * Callers walk properties through the root entry and open a stream property with
 * getPropertyInputStream, which joins its chain of blocks into one InputStream.
 */
package com.melsanor.jvueserver.ole;

import com.melsanor.io.InvertedDataInputStream;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class OleInputStream
    implements OleCodes
{

    public OleInputStream(InputStream in)
        throws IOException
    {
        this.in = null;
        header = null;
        hbb = null;
        bigBlockList = null;
        bigBlockDepot = null;
        bigBlockProducer = null;
        smallBlockDepot = null;
        smallBlockProducer = null;
        m_rootEntry = null;
        this.in = in;
        // The signature and header fields fit in the first 76 bytes. readNBytes keeps reading
        // until the buffer is full or the stream ends, so a short count means the input is
        // truncated.
        byte buffer[] = new byte[76];
        if(in.readNBytes(buffer, 0, buffer.length) != buffer.length)
            throw new IOException("Unable to rad header");
        InvertedDataInputStream inStream = OleUtil.getInputStream(buffer);
        readMagic(inStream);
        header = new OleHeader();
        header.read(inStream);
        // The header buffer and its length are handed on because the underlying stream has already
        // been moved past those 76 bytes.
        hbb = new OleHeaderBigBlock(header, buffer);
        hbb.read(in, buffer.length);
        bigBlockList = new Vector();
        bigBlockProducer = new BigBlockProducer();
        int blockList[] = hbb.getBlockEntries();
        int max = hbb.getMaxBigBlocks();
        int blocks = hbb.getBigBlocks();
        // Each extension block is one link in a chain: every 4-byte int except the last is
        // appended to blockList, and the last int is the id of the next extension block. Appending
        // stops once blocks reaches max, so blockList is never overrun.
        if(header.getXBDBlockCount() > 0)
        {
            int sbid = header.getXBDStartBlock();
            for(int i = 0; i < header.getXBDBlockCount();)
            {
                // getSize()>>2 counts the ints in the block, and subtracting one keeps back the
                // last slot for the link. For example, a 512-byte block gives 128 - 1 = 127 depot
                // entries.
                int nextBlock = (getBigBlock(sbid).getSize() >> 2) - 1;
                InvertedDataInputStream bstream = getBigBlock(sbid).getInputStream();
                int k = 0;
                do
                {
                    if(k >= nextBlock)
                        break;
                    if(blocks >= max)
                        break;
                    blockList[blocks] = bstream.readInt();
                    blocks++;
                    k++;
                } while(true);
                i++;
                // The link is followed only while more extension blocks are expected, so the last
                // block's trailing int is never used as an id. It is read at byte offset
                // nextBlock<<2, which is 127*4 = 508 for a 512-byte block.
                if(i < header.getXBDBlockCount())
                    sbid = getBigBlock(sbid).getInputStream(nextBlock << 2, 4).readInt();
            }

        }
        // The big-block depot comes first because the small-block depot, the root entry and the
        // small-block producer all follow chains through it.
        bigBlockDepot = new OleBigBlockDepot(bigBlockProducer, blockList, header.getBBDBlockCount(), getBBDEntryCount());
        smallBlockDepot = new OleBlockDepot(bigBlockProducer, bigBlockDepot, getSBDStartBlock(), getSBDEntryCount());
        createRootEntry();
        // Small blocks live inside the chain that starts at the root property's start block.
        // SmallBlockProducer is therefore a data entry over that chain, with small-block-sized
        // elements.
        smallBlockProducer = new SmallBlockProducer(this, bigBlockProducer, bigBlockDepot, getRootProperty().getStartBlock(), header.getSmallBlockSize());
    }

    protected int getBigBlockCount(int ppsindex)
    {
        return hbb.getBigBlockCount(ppsindex);
    }

    protected int getMaxBigBlocks()
    {
        return hbb.getMaxBigBlocks();
    }

    protected int getNextBigBlock(int bid)
        throws IOException
    {
        return bigBlockDepot.getNextBlock(bid);
    }

    protected int getBigBlockSize()
    {
        return header.getBigBlockSize();
    }

    protected int getRootStartBlock()
    {
        return header.getRootStartBlock();
    }

    private void createRootEntry()
        throws IOException
    {
        int rootBlocks = getRootStartBlock();
        m_rootEntry = new OleRootEntry(bigBlockProducer, bigBlockDepot, rootBlocks);
    }

    private OleRootEntry getRootEntry()
        throws IOException
    {
        return m_rootEntry;
    }

    public OleProperty getRootProperty()
        throws IOException
    {
        return getRootEntry().getProperty();
    }

    public OleProperty[] getProperties()
        throws IOException
    {
        return getRootEntry().getProperties(getRootProperty());
    }

    public OleProperty[] getProperties(OleProperty theStorage)
        throws IOException
    {
        return getRootEntry().getProperties(theStorage);
    }

    public OleProperty getProperty(String name)
        throws IOException
    {
        return getProperty(getRootProperty(), name);
    }

    /**
     * Returns the first child of theStorage whose trimmed name matches exactly. It returns null
     * for a null name, for a property with no children, or when no child matches.
     */
    public OleProperty getProperty(OleProperty theStorage, String name)
        throws IOException
    {
        if(name == null)
            return null;
        OleProperty properties[] = getRootEntry().getProperties(theStorage);
        if(properties != null)
        {
            for(int index = 0; index < properties.length; index++)
                if(name.equals(properties[index].getPropertyName()))
                    return properties[index];

        }
        return null;
    }

    public InputStream getPropertyInputStream(OleProperty theStream)
        throws IOException
    {
        if(theStream == null)
            throw new IOException("Property is null");
        if(!theStream.isStream())
            throw new IOException("Storage has no stream, only entries");
        OleDataEntry entry = null;
        // A stream at least as large as the header's minimum big-block size is chained through the
        // big-block depot. A smaller one goes through the small-block producer and depot, and the
        // block size is set to match.
        if(theStream.getSize() >= header.getMinBigBlockSize())
            entry = new OleDataEntry(bigBlockProducer, bigBlockDepot, theStream.getStartBlock(), header.getBigBlockSize());
        else
            entry = new OleDataEntry(smallBlockProducer, smallBlockDepot, theStream.getStartBlock(), header.getSmallBlockSize());
        return new InputPropertyStream(this, entry, theStream);
    }

    public void close()
        throws IOException
    {
        in.close();
    }

    public int getBBDStartBlock()
    {
        // A negative count from hbb is clamped to 0.
        int rc = getBigBlockCount(0);
        if(rc < 0)
            rc = 0;
        return rc;
    }

    protected int getBBDBlockCount()
    {
        return header.getBBDBlockCount();
    }

    private int getEntryCount(int blocks)
    {
        // A depot block holds blockSize/4 int entries, and at least one block is always assumed.
        // For example, 0 blocks of 512 bytes still gives 128 entries.
        return Math.max(1, blocks) * (getBigBlockSize() >> 2);
    }

    protected int getBBDEntryCount()
    {
        return getEntryCount(getBBDBlockCount());
    }

    public int getSBDStartBlock()
    {
        return header.getSBDStartBlock();
    }

    public int getSBDBlockCount()
    {
        return header.getSBDBlockCount();
    }

    protected int getSBDEntryCount()
    {
        return getEntryCount(getSBDBlockCount());
    }

    private void readBigBlock()
        throws IOException
    {
        OleBigBlock block = new OleBigBlock(getBigBlockSize());
        block.read(in);
        bigBlockList.addElement(block);
    }

    private OleBigBlock getBigBlock(int index)
        throws IOException
    {
        // A negative index is rejected before anything is read.
        if(index < 0)
            throw new IOException("Invalid block index");
        // Reads forward one block at a time until the index is cached. Any earlier index is then
        // served from bigBlockList without reading again.
        for(; index >= bigBlockList.size(); readBigBlock());
        return (OleBigBlock)bigBlockList.elementAt(index);
    }

    void readMagic(DataInput inStream)
        throws IOException
    {
        // The first 8 bytes are read as a long through the byte-order-inverting stream. Any value
        // other than the expected signature makes construction fail.
        long magic = inStream.readLong();
        if(magic != -2226271756974174256L)
            throw new IOException("Bad magic number");
        else
            return;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        sb.append(getClass().getName());
        sb.append(" :+");
        sb.append(header);
        sb.append(", ");
        sb.append(bigBlockDepot);
        sb.append("]");
        return sb.toString();
    }

    private InputStream in;
    private OleHeader header;
    private OleHeaderBigBlock hbb;
    /**
     * Cache of big blocks in file order: element i is block i. The list only grows, through
     * sequential reads from in.
     */
    private Vector bigBlockList;
    private OleBlockDepot bigBlockDepot;
    private OleBlockProducer bigBlockProducer;
    private OleBlockDepot smallBlockDepot;
    private OleBlockProducer smallBlockProducer;
    private OleRootEntry m_rootEntry;

    /**
     * Presents an OleDataEntry's blocks as one continuous stream. The field in is the current
     * block's stream, index counts the blocks opened so far, and nextStream moves to the next
     * block or sets in to null at the end. The property size limits the bytes returned, so padding
     * after the end of the data in the last block is never read.
     */
    private static class InputPropertyStream extends InputStream
    {

        public int available()
        {
            if(in == null)
                return 0;
            try
            {
                // Bytes left = property size - (opened blocks * block size) + unread bytes in the
                // current block. Example: size 1000, 512-byte blocks, second block opened and 100
                // of its bytes read gives 1000 + 412 - 1024 = 388.
                return property.getSize() + in.available() - index * entry.getDataBlockSize();
            }
            catch(IOException ex)
            {
                throw new IllegalArgumentException("Invalid property stream");
            }
        }

        private void getAvailableStream()
            throws IOException
        {
            // Skips exhausted blocks until one has data or the chain ends.
            for(; in != null && in.available() < 1; nextStream());
        }

        public int read()
            throws IOException
        {
            if(in == null)
                return -1;
            getAvailableStream();
            // Returns -1 once the property size is reached, even if the current block still holds
            // bytes.
            if(in == null || available() < 1)
                return -1;
            else
                return in.read();
        }

        public int read(byte bytes[], int offset, int len)
            throws IOException
        {
            if(in == null)
                return -1;
            if(offset < 0 || len < 0)
                return -1;
            // This local index counts bytes copied in this call and hides the block-counter field.
            int index = 0;
            do
            {
                if(index >= len)
                    break;
                getAvailableStream();
                if(in == null)
                    break;
                int remaining = available();
                if(remaining < 1)
                    return index != 0 ? index : -1;
                // Each read is capped by both the bytes still wanted and the property bytes left,
                // so a read never goes past the end of the property.
                int count = in.read(bytes, offset + index, Math.min(len - index, remaining));
                if(count < 0)
                {
                    if(index == 0)
                        return -1;
                    else
                        return index;
                }
                index += count;
            } while(true);
            return index;
        }

        private void nextStream()
            throws IOException
        {
            // Opens the next block while index is below the entry's block-list count. After that,
            // in becomes null and reads return -1.
            if(index < entry.getBigBlockListCount())
            {
                in = entry.getDataElementInputStream(index);
                index++;
            } else
            {
                in = null;
            }
        }

        InputPropertyStream(OleInputStream inputstream, OleDataEntry theEntry, OleProperty theProperty)
        {
            owner = inputstream;
            entry = null;
            property = null;
            index = 0;
            in = null;
            entry = theEntry;
            property = theProperty;
            index = 0;
            try
            {
                // The first block is opened at construction. A failure is rethrown unchecked
                // because this constructor declares no IOException.
                nextStream();
            }
            catch(IOException ex)
            {
                throw new IllegalArgumentException("Invalid property stream");
            }
        }

        private OleDataEntry entry;
        private OleProperty property;
        private int index;
        private InputStream in;
        private final OleInputStream owner;
    }


    /**
     * An inner class, so it can reach the enclosing header and the lazy block cache. Each request
     * goes through getBigBlock and so may read further into the input.
     */
    private class BigBlockProducer
        implements OleBlockProducer
    {

        public int getBigBlockSize()
        {
            return header.getBigBlockSize();
        }

        public InvertedDataInputStream getBigBlockInputStream(int blockid)
            throws IOException
        {
            return getBigBlockInputStream(blockid, 0, getBigBlock(blockid).getSize());
        }

        public InvertedDataInputStream getBigBlockInputStream(int blockid, int offset, int len)
            throws IOException
        {
            return getBigBlock(blockid).getInputStream(offset, len);
        }

        BigBlockProducer()
        {
        }
    }


    /**
     * Block ids are passed straight through as element indexes of the chain that holds the small
     * blocks.
     */
    private static class SmallBlockProducer extends OleDataEntry
        implements OleBlockProducer
    {

        public int getBigBlockSize()
        {
            // Reports the small-block size, because to users of this producer a block is a small
            // block.
            return owner.header.getSmallBlockSize();
        }

        public InvertedDataInputStream getBigBlockInputStream(int blockid)
            throws IOException
        {
            return getDataElementInputStream(blockid);
        }

        public InvertedDataInputStream getBigBlockInputStream(int blockid, int offset, int len)
            throws IOException
        {
            return getDataElementInputStream(blockid);
        }

        private final OleInputStream owner;

        SmallBlockProducer(OleInputStream inputstream, OleBlockProducer producer, OleBlockSequencer sequencer, int block, int size)
            throws IOException
        {
            super(producer, sequencer, block, size);
            owner = inputstream;
        }
    }

}
