package com.melsanor.util;

/**
 * Archive index markers in document URLs ("name.archiveindex=N", N counting from 1), under the
 * names the DMS and connection code use; the work is done by ArchiveIndexes.
 */
public class UrlParsing extends ArchiveIndexes
{
	/**
	 * @return true if the URL names a file inside an archive
	 */
	public static boolean isArchiveFile(String url)
	{
		return hasArchiveIndex(url);
	}

	/**
	 * @return the URL of the archive itself, without the archive index marker
	 */
	public static String getArchiveBaseFile(String url)
	{
		return stripArchiveIndex(url);
	}

	/**
	 * @return the URL of the archive member with the given index
	 */
	public static String addArchiveIndex(String url, int index)
	{
		// The index counts from 1, as in the marker written into the URL.
		return withArchiveIndex(url, index);
	}
}
