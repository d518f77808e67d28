package com.melsanor.markupbean.convert;

import com.melsanor.io.ConvertedInputStream;

import java.io.IOException;

/**
 * The header at the start of a CSI markup file. It tells how to read the rest of the file:
 * <pre>
 * int   magic        0x940413AD
 * int   version      layout version of the file
 * int   infoOffset   absolute offset of the base info block (see MarkupBaseInfo)
 * </pre>
 * Numbers are in the byte order of the stream; markup files are read little-endian (the
 * default of ConvertedInputStream), so the file starts with the bytes AD 13 04 94.
 */
public class MarkupFileHeader
{
	/** magic number at the start of a CSI markup file */
	private static final int MAGIC = 0x940413AD;

	/**
	 * Stays 0 until readFrom succeeds.
	 */
	private long infoOffset = 0;

	public MarkupFileHeader()
	{
	}

	/**
	 * Reads the header from the start of the file.
	 *
	 * @param in the markup file, positioned at its first byte.
	 * @throws IOException if the file is not a CSI markup file or is truncated.
	 */
	public void readFrom(ConvertedInputStream in) throws IOException
	{
		int magic = in.readInt();
		// The test runs before any other field is read, so a file that is not markup fails on its
		// first four bytes.
		if (magic != MAGIC)
		{
			throw new IOException("Markup : bad magic number 0x" + Integer.toHexString(magic));
		}
		// layout version; every version read here has the base info at infoOffset
		in.readInt();
		// The offset is stored as an unsigned 32 bit number.
		infoOffset = in.readInt() & 0xFFFFFFFFL;
	}

	/** @return the absolute offset of the base info block */
	public long getInfoOffset()
	{
		return infoOffset;
	}
}
