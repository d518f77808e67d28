package com.melsanor.util;

import java.net.InetAddress;

public class UploadPaths
{

    private static final String UPLOAD_PREFIX = "upload://";
    private static boolean uploadEnabled = false;

    public static final boolean isUploadPath(String path)
    {
        return path != null && path.startsWith("upload://");
    }

    public static final String prefixUploadPath(String path)
    {
        if (path != null)
            path = buildUploadPrefix() + path;
        return path;
    }

    private static final String buildUploadPrefix()
    {
        return "upload://" + localHostPath();
    }

    public static final String stripHostPrefix(String path)
    {
        String stripped = path;
        if (stripped.startsWith("upload://"))
        {
            stripped = stripped.substring("upload://".length());
            String hostPath = localHostPath();
            if (stripped.startsWith(hostPath))
                stripped = stripped.substring(hostPath.length());
            return stripped;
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
            // A failed lookup yields a fixed placeholder, so the prefix still ends in '/'.
            return "UnknownHost/";
        }
    }

    public static boolean isUploadEnabled()
    {
        return uploadEnabled;
    }

    public static void setUploadEnabled(boolean enabled)
    {
        uploadEnabled = enabled;
    }

    public static boolean isPendingUpload(String path)
    {
        // An upload path counts as pending only while uploads are disabled.
        return isUploadPath(path) && !isUploadEnabled();
    }

}
