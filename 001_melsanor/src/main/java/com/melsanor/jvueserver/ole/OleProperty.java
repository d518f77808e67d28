/*
 * Holds one directory record: its name, type bits, sibling and child indexes, start block and byte
 * size. read fills the record from a record stream and returns false when the first int is -2,
 * leaving the defaults in place. OleRootEntry uses the getters to walk the tree, and
 * OleInputStream uses them to pick a block chain for a stream.
 */
package com.melsanor.jvueserver.ole;

import com.melsanor.io.InvertedDataInputStream;

import java.io.IOException;

public class OleProperty
    implements OleCodes
{

    /**
     * The defaults describe an unread record: the -1 indexes mean no previous sibling, no next
     * sibling and no child.
     */
    public OleProperty(int id)
    {
        index = -1;
        name = "Undefined";
        type = 0;
        previous = -1;
        next = -1;
        directory = -1;
        unknown = new byte[20];
        timestamp1 = 0L;
        timestamp2 = 0L;
        start = 0;
        size = 0;
        padding = -1;
        index = id;
    }

    public final boolean isRoot()
    {
        // type is tested as bit flags: 4 for root, 1 for storage and 2 for stream. For example,
        // type 5 counts as both root and storage.
        return (type & 4) != 0;
    }

    public final boolean isStorage()
    {
        return (type & 1) != 0;
    }

    public final boolean isStream()
    {
        return (type & 2) != 0;
    }

    public final int getPropertyType()
    {
        return type;
    }

    public final int getPropertyIndex()
    {
        return index;
    }

    public final String getPropertyName()
    {
        return name;
    }

    public final int getDirectoryIndex()
    {
        return directory;
    }

    public final int getNextPPSIndex()
    {
        return next;
    }

    public final int getPreviousPPSIndex()
    {
        return previous;
    }

    public final int getStartBlock()
    {
        return start;
    }

    public final int getSize()
    {
        return size;
    }

    boolean read(InvertedDataInputStream inStream)
        throws IOException
    {
        int magic = inStream.readInt();
        if(magic == -2)
            return false;
        char nameA[] = new char[32];
        // The first int already read also holds the first two UTF-16 name chars: the low 16 bits
        // give the first char and the high 16 bits the second.
        nameA[0] = (char)magic;
        nameA[1] = (char)(magic >> 16);
        for(int j = 2; j < nameA.length; j++)
            nameA[j] = inStream.readChar();

        short nameSize = inStream.readShort();
        // The stored size is in bytes, and halving it gives chars, so 10 bytes gives 5 chars. A
        // negative size or one over 32 chars is rejected. trim removes trailing NUL and space
        // chars.
        int nameLength = nameSize >> 1;
        if(nameLength < 0 || nameLength > nameA.length)
            throw new IOException("Invalid property name size");
        name = new String(nameA, 0, nameLength).trim();
        type = inStream.readShort();
        previous = inStream.readInt();
        next = inStream.readInt();
        directory = inStream.readInt();
        // read(byte[]) can return fewer bytes than asked for, and a short count is treated as
        // truncation.
        if(inStream.read(unknown) != unknown.length)
            throw new IOException("Truncated stream ?");
        timestamp1 = inStream.readLong();
        timestamp2 = inStream.readLong();
        start = inStream.readInt();
        size = inStream.readInt();
        padding = inStream.readInt();
        return true;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        sb.append(index);
        sb.append("]");
        sb.append(name);
        sb.append(", type =0x");
        sb.append(Integer.toHexString(type));
        sb.append(", previous =");
        sb.append(previous);
        sb.append(", next =");
        sb.append(next);
        sb.append(", dir = ");
        sb.append(directory);
        sb.append(", timestamps =");
        sb.append(timestamp1);
        sb.append(", ");
        sb.append(timestamp2);
        sb.append(", start = ");
        sb.append(start);
        sb.append(", size = ");
        sb.append(size);
        return sb.toString();
    }

    private int index;
    private String name;
    private short type;
    private int previous;
    private int next;
    private int directory;
    private byte unknown[];
    private long timestamp1;
    private long timestamp2;
    private int start;
    private int size;
    private int padding;
}
