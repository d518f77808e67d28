/*
 * Adds, detects and strips the ".archiveindex=N" and ".rendition" name suffixes, reads the number
 * back out, and stars out the user info in URL text.
 */
package com.melsanor.util;

import java.net.URL;

public class ArchiveIndexes
{

    public static final String ARCHIVE_INDEX_SUFFIX = ".archiveindex=";
    private static final String RENDITION_SUFFIX = ".rendition";

    public ArchiveIndexes()
    {
    }

    public static boolean hasArchiveIndex(String name)
    {
        // A marker at position 0 does not count, so some text must come before it.
        return name != null && name.indexOf(".archiveindex=") > 0;
    }

    public static String stripArchiveIndex(String name)
    {
        int markerIndex = name.indexOf(".archiveindex=");
        if (markerIndex > 0)
            return name.substring(0, markerIndex);
        else
            return name;
    }

    public static int getArchiveIndex(String name)
    {
        // Takes the last marker and cuts the number at the first dot after it:
        // "doc.archiveindex=3.rendition" gives 3. Non-numeric text makes parseInt throw.
        int markerIndex = name.lastIndexOf(".archiveindex=");
        if (markerIndex > 0)
        {
            String index = name.substring(markerIndex + ".archiveindex=".length(), name.length());
            if (index.indexOf(".") > 0)
                index = index.substring(0, index.indexOf("."));
            return Integer.parseInt(index);
        } else
        {
            return -1;
        }
    }

    public static String withArchiveIndex(String name, int index)
    {
        return name + ".archiveindex=" + index;
    }

    public static String withRendition(String name)
    {
        return name + ".rendition";
    }

    public static boolean isRendition(String name)
    {
        return name.endsWith(".rendition");
    }

    public static String stripRendition(String name)
    {
        // Unlike stripArchiveIndex, this returns null when no suffix follows some text, and it
        // drops everything from the first ".rendition" on.
        int suffixIndex = name.indexOf(".rendition");
        if (suffixIndex > 0)
            return name.substring(0, suffixIndex);
        else
            return null;
    }

    // Replaces the user info part of a URL with '*' characters
    public static String maskCredentials(String urlText)
    {
        StringBuffer stringbuffer = new StringBuffer(urlText);
        try
        {
            URL url = new URL(urlText.toString());
            String protocol = url.getProtocol();
            int atIndex = url.getAuthority().indexOf("@");
            if (atIndex > 0)
            {
                int userInfoStart = protocol.length() + "://".length();
                int userInfoEnd = userInfoStart + atIndex;
                for (int l = userInfoStart; l < userInfoEnd; l++)
                    stringbuffer.setCharAt(l, '*');

            }
        }
        catch (Exception _ex) { }
        return stringbuffer.toString();
    }
}
