package com.melsanor.util;

import java.net.URL;

public class ArchiveIndexes
{

    public static final String ARCHIVE_INDEX_SUFFIX = ".archiveindex=";
    private static final String RENDITION_SUFFIX = ".rendition";

    public ArchiveIndexes()
    {
    }

    /**
     * A match at index 0 is not counted, so there must be a name in front of the marker.
     */
    public static boolean hasArchiveIndex(String s)
    {
        return s != null && s.indexOf(".archiveindex=") > 0;
    }

    public static String stripArchiveIndex(String s)
    {
        int i = s.indexOf(".archiveindex=");
        if (i > 0)
            return s.substring(0, i);
        else
            return s;
    }

    /**
     * Uses the last marker and reads its digits up to the next '.', e.g.
     * "a.pdf.archiveindex=3.rendition" gives 3. Returns -1 without a marker; text that is not a
     * number throws NumberFormatException.
     */
    public static int getArchiveIndex(String s)
    {
        int i = s.lastIndexOf(".archiveindex=");
        if (i > 0)
        {
            String s1 = s.substring(i + ".archiveindex=".length(), s.length());
            if (s1.indexOf(".") > 0)
                s1 = s1.substring(0, s1.indexOf("."));
            return Integer.parseInt(s1);
        } else
        {
            return -1;
        }
    }

    public static String withArchiveIndex(String s, int i)
    {
        return s + ".archiveindex=" + i;
    }

    public static String withRendition(String s)
    {
        return s + ".rendition";
    }

    public static boolean isRendition(String s)
    {
        return s.endsWith(".rendition");
    }

    /**
     * Cuts at the first ".rendition"; returns null when it is absent or at index 0.
     */
    public static String stripRendition(String s)
    {
        int i = s.indexOf(".rendition");
        if (i > 0)
            return s.substring(0, i);
        else
            return null;
    }

    // Replaces the user info part of a URL with '*' characters
    public static String maskCredentials(String s)
    {
        StringBuffer stringbuffer = new StringBuffer(s);
        try
        {
            URL url = new URL(s.toString());
            String s1 = url.getProtocol();
            int i = url.getAuthority().indexOf("@");
            if (i > 0)
            {
                int j = s1.length() + "://".length();
                int k = j + i;
                for (int l = j; l < k; l++)
                    stringbuffer.setCharAt(l, '*');

            }
        }
        catch (Exception _ex) { }
        return stringbuffer.toString();
    }
}
