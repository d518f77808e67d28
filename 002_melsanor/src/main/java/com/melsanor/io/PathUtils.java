package com.melsanor.io;

import java.io.File;
import java.io.IOException;

/**
 * Checks file names and paths before a file is opened, created or deleted, so that names that
 * come from clients or documents cannot reach outside the directories meant for them.
 */
public class PathUtils
{
	/**
	 * Characters that are not allowed in a file name on any supported platform.
	 */
	private static final String INVALID_NAME_CHARS = "\\/:*?\"<>|";

	/**
	 * A path is valid when it is not blank, holds no NUL character and the file system can make
	 * it canonical.
	 */
	public static boolean isValidPath(String path)
	{
		// Blank or whitespace-only names and names holding a NUL are refused before the file
		// system sees them.
		if (path == null || path.trim().length() == 0 || path.indexOf('\0') >= 0)
		{
			return false;
		}
		try
		{
			// The canonical path is discarded; only the IOException matters.
			new File(path).getCanonicalPath();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * A safe path is valid and has no ".." element, so it cannot climb out of the directory it
	 * starts from. Both '/' and '\' count as separators.
	 */
	public static boolean isSafePath(String path)
	{
		if (!isValidPath(path))
		{
			return false;
		}
		// For example, "a\\..\\b" splits into "a", "..", "b" and is refused.
		String[] elements = path.split("[/\\\\]");
		for (int i = 0; i < elements.length; i++)
		{
			// The trim makes " .. " count as ".." as well.
			if (elements[i].trim().equals(".."))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * True if the file can be written: an existing file must be writable, a new one needs a
	 * writable directory to be created in.
	 */
	public static boolean isWritablePath(String path)
	{
		if (!isValidPath(path))
		{
			return false;
		}
		File f = new File(path).getAbsoluteFile();
		if (f.exists())
		{
			// An existing directory is not a writable file.
			return f.isFile() && f.canWrite();
		}
		File parent = f.getParentFile();
		// A root path has no parent and is refused.
		return parent != null && parent.isDirectory() && parent.canWrite();
	}

	/**
	 * True if the path is valid and names an existing directory.
	 */
	public static boolean isValidDirectory(String dir)
	{
		return isValidPath(dir) && new File(dir).isDirectory();
	}

	/**
	 * True if the path of the file is valid and names an existing regular file.
	 */
	public static boolean isValidFile(File file)
	{
		return file != null && isValidPath(file.getPath()) && file.isFile();
	}

	/**
	 * Path-traversal guard: true only if parentDir/childName, once made canonical, still lies
	 * inside parentDir. Names such as "../x" or an absolute path are rejected.
	 */
	public static boolean isValidChildPath(String parentDir, String childName)
	{
		if (!isValidPath(parentDir) || childName == null || childName.length() == 0
			|| childName.indexOf('\0') >= 0)
		{
			return false;
		}
		try
		{
			String parent = new File(parentDir).getCanonicalPath();
			// The trailing separator keeps "/data" from accepting "/data2/x" through the prefix
			// test.
			if (!parent.endsWith(File.separator))
			{
				parent += File.separator;
			}
			// Canonical form resolves ".." and symbolic links, so "../x" lands outside parentDir
			// and fails the test below.
			String child = new File(parentDir, childName).getCanonicalPath();
			// A child that resolves to the directory itself, such as a root with ".", is refused
			// by the length test.
			return child.startsWith(parent) && child.length() > parent.length();
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * True if the path names an existing regular file of the expected size; -1 accepts any size.
	 */
	public static boolean fileExists(String path, int expectedSize)
	{
		if (!isValidPath(path))
		{
			return false;
		}
		File f = new File(path);
		// -1 skips the size test; any other value must equal the length in bytes.
		return f.isFile() && (expectedSize == -1 || f.length() == expectedSize);
	}

	/**
	 * The length of the file in bytes, 0 if it does not exist.
	 */
	public static long getFileLength(String path)
	{
		return new File(path).length();
	}

	/**
	 * The part after the last '/' or '\'. A name without a separator after its first character
	 * gives "".
	 */
	public static String getShortName(String fullName)
	{
		String shortName = "";

		int indexSla = fullName.lastIndexOf("/");
		int indexBackSla = fullName.lastIndexOf("\\");

		// "> 0" ignores a separator at index 0: "C:\\dir\\a.txt" gives "a.txt", while "/a.txt"
		// gives "".
		if ((indexSla > 0) || (indexBackSla > 0))
		{
			shortName = fullName.substring(Math.max(indexSla, indexBackSla) + 1);
		}
		return shortName;
	}

	/**
	 * Replaces every character that may not appear in a file name (separators, wildcards, quotes,
	 * control characters) with '_'.
	 */
	public static String toValidFileName(String name)
	{
		StringBuffer result = new StringBuffer(name.length());
		for (int i = 0; i < name.length(); i++)
		{
			char ch = name.charAt(i);
			// Everything below ' ' (codes 0 to 31) counts as a control character.
			if (ch < ' ' || INVALID_NAME_CHARS.indexOf(ch) >= 0)
			{
				ch = '_';
			}
			result.append(ch);
		}
		return result.toString();
	}
}
