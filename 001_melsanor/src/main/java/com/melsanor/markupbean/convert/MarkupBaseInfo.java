package com.melsanor.markupbean.convert;

import com.melsanor.io.ConvertedInputStream;

import java.io.IOException;

/**
 * The base info block of a CSI markup file, at the offset given by its MarkupFileHeader. It holds
 * the description of the markup, in this order: user, department, company, location, telephone.
 * <pre>
 * short  count        number of description strings
 * then for each string:
 * short  length       number of bytes
 * length bytes        the string, UTF-8
 * </pre>
 * Numbers are in the byte order of the stream, as in MarkupFileHeader. An empty string is a field
 * that was not filled in.
 */
public class MarkupBaseInfo
{
	/**
	 * Stays null until readFrom finishes; a failed read leaves the earlier value in place.
	 */
	private String[] description = null;

	public MarkupBaseInfo()
	{
	}

	/**
	 * Reads the base info block.
	 *
	 * @param in the markup file, positioned at the base info block.
	 * @param header the header already read from the file.
	 * @throws IOException on a truncated or corrupted block.
	 */
	public void readFrom(ConvertedInputStream in, MarkupFileHeader header) throws IOException
	{
		// readShort is signed, so a count stored with the top bit set reads as negative and is
		// refused here. A count of 0 gives an empty array.
		int count = in.readShort();
		if (count < 0)
		{
			throw new IOException("Markup : bad description count " + count);
		}
		String[] strings = new String[count];
		for (int i = 0; i < count; ++i)
		{
			// The length is unsigned, so each string can be 0 to 65535 bytes long.
			byte[] bytes = new byte[in.readUnsignedShort()];
			in.readFully(bytes);
			String text = new String(bytes, "UTF-8");
			// a blank field is given back as null, so that it is left out of listings
			strings[i] = text.length() > 0 ? text : null;
		}
		// Assigned only after every string is read, so a truncated block never leaves a
		// half-filled array.
		description = strings;
	}

	/**
	 * @return the description strings (user, department, company, location, telephone); entries
	 *         that were not filled in are null. Null before readFrom.
	 */
	public String[] getDescription()
	{
		return description;
	}
}
