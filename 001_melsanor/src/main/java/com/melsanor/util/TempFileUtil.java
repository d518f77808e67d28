package com.melsanor.util;

import java.io.File;
import java.io.IOException;

/**
 * Finds the directory for temporary cache files.
 */
public class TempFileUtil
{
	/**
	 * Returns the system temp directory (java.io.tmpdir), created if needed, ending with a file
	 * separator so that file names can be appended directly.
	 *
	 * @return the directory, or "" if java.io.tmpdir is not set
	 * @throws IOException if the directory does not exist and cannot be created
	 */
	public static String setupTempDir() throws IOException
	{
		String dir = System.getProperty("java.io.tmpdir");
		if (dir == null || dir.length() == 0)
		{
			return "";
		}
		File f = new File(dir);
		// mkdirs runs only when the directory is missing. A plain file at that path makes it fail,
		// and the method throws.
		if (!f.isDirectory() && !f.mkdirs())
		{
			throw new IOException("Cannot create temp directory " + dir);
		}
		// For example, "/tmp" becomes "/tmp/", while "/tmp/" is left as it is.
		if (!dir.endsWith(File.separator))
		{
			dir += File.separator;
		}
		return dir;
	}
}
