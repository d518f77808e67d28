package com.melsanor.util;

import java.net.InetAddress;

public class UploadPaths
{

    private static final String UPLOAD_PREFIX = "upload://";
    private static boolean uploadEnabled = false;

    public static final boolean isUploadPath(String s)
    {
        return s != null && s.startsWith("upload://");
    }

    public static final String prefixUploadPath(String s)
    {
        if (s != null)
            s = buildUploadPrefix() + s;
        return s;
    }

    private static final String buildUploadPrefix()
    {
        return "upload://" + localHostPath();
    }

    /**
     * Returns null for paths without the prefix. The host is removed only when it matches this
     * machine's current address, so paths made on another host keep it.
     */
    public static final String stripHostPrefix(String s)
    {
        String s1 = s;
        if (s1.startsWith("upload://"))
        {
            s1 = s1.substring("upload://".length());
            String s2 = localHostPath();
            if (s1.startsWith(s2))
                s1 = s1.substring(s2.length());
            return s1;
        } else
        {
            return null;
        }
    }

    private static final String localHostPath()
    {
        try
        {
            return InetAddress.getLocalHost().getHostAddress() + "/";
        }
        catch (Exception exception)
        {
            // Falls back to a fixed host name so building the prefix never fails when the local
            // address cannot be resolved.
            return "UnknownHost/";
        }
    }

    public static boolean isUploadEnabled()
    {
        return uploadEnabled;
    }

    public static void setUploadEnabled(boolean flag)
    {
        uploadEnabled = flag;
    }

    /**
     * True when a path is an upload path but uploads are switched off globally.
     */
    public static boolean isPendingUpload(String s)
    {
        return isUploadPath(s) && !isUploadEnabled();
    }

}
