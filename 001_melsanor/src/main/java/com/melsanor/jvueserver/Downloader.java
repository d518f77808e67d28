package com.melsanor.jvueserver;

import com.melsanor.core.Authorization;
import com.melsanor.core.DocID;
import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.logger.JVueLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class for fetching remote files. It provides credential key names, URL escaping and stream
 * copying.
 */
abstract class Downloader {

    protected static final String UserId       = "Userid";
    protected static final String Password     = "Password";
    protected static final String Type         = "Type";
    protected static final String TypeBasic    = "Basic";
    protected static final String[] TypeArray  = { TypeBasic };

    protected static final String AuthAuthenticate    = "WWW-Authenticate";

    /** Input buffer size. */
    protected static final int INPUT_BUFFER_SIZE  = 128 * 1024;

    private static final JVueLogger logger = JVueLogger.getJVueLogger(Downloader.class);

    protected static JVueLogger getLogger() {
        return logger;
    }

    /**
     * Downloads a file reachable by a given URL, and writes it to an OutputStream.
     *
     * @param authId ID of session, or null to not use credentials
     * @param docId Document ID
     * @param urlOriginal Original (unmodified) file URL
     * @param output Stream to write to, or null
     * @param authData Credentials to use, or null to not use credentials
     * @throws VueRemoteException
     */
    public abstract void fileDownload(
            SessionID authId,
            DocID docId,
            String urlOriginal,
            OutputStream output,
            Authorization authData)
            throws VueRemoteException;

    /**
     * Returns the mime type and body name of the remote file.
     *
     * @param authId ID of session and credentials to use, or null to not use credentials
     * @param docId Document ID
     * @param url Remote file URL
     * @param authData Authentication data (user ID and password), or null to not use credentials
     * @return RemoteFileInfo object with MIME type and file name
     * @throws VueRemoteException
     */
    public abstract RemoteFileInfo getRemoteFileInfo(
            SessionID authId,
            DocID docId,
            String url,
            Authorization authData)
            throws VueRemoteException;

    /**
     * Each first entry is a regex pattern, which is why the characters are backslash-escaped. Each
     * second entry is the percent-encoded replacement.
     */
    private static final String[][] CHARS_TO_ESCAPE = new String[][] {
            {"\\ ", "%20"},
            {"\\{", "%7B"},
            {"\\}", "%7D"},
            {"\\^", "%5E"},
            {"\\[", "%5B"},
            {"\\]", "%5D"},
        };

    /**
     * Percent-escapes spaces, braces, carets and square brackets in a URL.
     *
     * @param url URL to clean, or null
     * @return The escaped URL, or null
     */
    protected static final String cleanFileNameForHttp(String url) {
        if (url == null) {
            return null;
        }
        for (int i = 0; i < CHARS_TO_ESCAPE.length; ++ i) {
            url = url.replaceAll(CHARS_TO_ESCAPE[i][0], CHARS_TO_ESCAPE[i][1]);
        }

        return url;
    }

    /**
     * Copies data from one stream to another and returns the number
     * of bytes that were transferred.
     *
     * @param in Source
     * @param out Destination
     * @throws IOException
     */
    public static final int copyTo(InputStream in, OutputStream out)
            throws IOException {
        byte[] inputBuf = new byte[INPUT_BUFFER_SIZE];
        int numCharsRead = 0;
        int totalCharsRead = 0;

        boolean endOfFile = false;
        while (!endOfFile) {
            numCharsRead = in.read(inputBuf);

            // A read of 0 bytes does not end the loop. Only a negative result ends it.
            if (numCharsRead < 0) {
                endOfFile = true;
            }
            else  {
                out.write(inputBuf, 0, numCharsRead);
                totalCharsRead += numCharsRead;
            }
        }
        return totalCharsRead;
    }

}
