package com.melsanor.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers under the names the DMS code uses; readFully and the rest come from Transfer.
 */
public class StreamUtil extends Transfer
{
    /**
     * Copies the input stream to the output stream through the given buffer, the same as
     * Transfer.copyTo. Neither stream is closed.
     *
     * @return the number of bytes copied.
     */
    public static final int copy(InputStream in, OutputStream out, byte[] buffer) throws IOException
    {
        // The caller owns both streams and the buffer, so one buffer can be reused across calls.
        return copyTo(in, out, buffer);
    }
}
