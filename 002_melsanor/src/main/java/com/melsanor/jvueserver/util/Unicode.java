package com.melsanor.jvueserver.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Unicode helpers for the settings files.
 */
public class Unicode
{
	/**
	 * Picks the charset of a text file from its byte order mark. The names returned read and
	 * write the mark: "x-UTF-16LE-BOM" for FF FE, "UTF-16" (big-endian) for FE FF; for EF BB BF
	 * "UTF-8" is returned, which leaves the mark as a leading U+FEFF character.
	 *
	 * @param path the file to look at
	 * @param defaultCharset the charset to use when the file has no mark or cannot be read
	 * @return the charset name
	 */
	public static String getCharsetNameFromFile(String path, String defaultCharset)
	{
		byte[] bom = new byte[3];
		int len = 0;
		try
		{
			InputStream in = new FileInputStream(path);
			try
			{
				int n;
				// read may return fewer bytes than asked, so this loops until 3 bytes are in or
				// the file ends (-1). A file shorter than 3 bytes leaves len below 3.
				while (len < bom.length && (n = in.read(bom, len, bom.length - len)) > 0)
				{
					len += n;
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			// A missing or unreadable file gives the default instead of an exception.
			return defaultCharset;
		}
		// The & 0xFF turns the signed byte into 0..255; without it a 0xFF byte reads as -1 and
		// never equals 0xFF.
		if (len >= 2 && (bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE)
		{
			return "x-UTF-16LE-BOM";
		}
		if (len >= 2 && (bom[0] & 0xFF) == 0xFE && (bom[1] & 0xFF) == 0xFF)
		{
			return "UTF-16";
		}
		// All three bytes are needed, so a 2-byte file never counts as UTF-8.
		if (len >= 3 && (bom[0] & 0xFF) == 0xEF && (bom[1] & 0xFF) == 0xBB && (bom[2] & 0xFF) == 0xBF)
		{
			return "UTF-8";
		}
		return defaultCharset;
	}
}
