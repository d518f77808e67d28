/*
 * Reads and writes a 14-byte bitmap file header: a short type, then size, unused and offset ints,
 * in the same order both ways.
 */
package com.melsanor.wmf;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class DIBFileHeader
{

	public int type = 0;
	public int size = 0;
	public int unused = 0;
	public int offset = 0;

	public static final int MAGIC_NUMBER = 0x4d42;
	/**
	 * 2 bytes for the type plus 4 each for the three ints.
	 */
	public static final int FILE_HEADER_SIZE = 14;

	public void read(DataInput in) throws IOException
	{
		type = in.readShort();
		if (type != MAGIC_NUMBER)
		{
			throw new IOException("Bad header magic number = " + type);
		}
		size = in.readInt();
		unused = in.readInt();
		if (unused != 0)
		{
		}
		offset = in.readInt();
	}

	public void write(DataOutput out) throws IOException
	{
		// Writes the constant rather than the type field.
		out.writeShort(MAGIC_NUMBER);
		out.writeInt(size);
		out.writeInt(unused);
		out.writeInt(offset);
	}
}
