/*
 * Writes DMSRequestSaveDocument requests twice into UTF-8 strings and compares the two, once with
 * a gzipped byte array as the source and once with a buffered stream. The last test writes the
 * multipart body part after a full write and checks that it holds the decompressed text.
 */
package com.melsanor.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.Property;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/**
 * A save request is written again when DMSClient retries it; the second write must send the same
 * request as the first.
 */
public class DMSRequestSaveDocumentTest {

    private static String write(DMSRequest request) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The writer is closed before the bytes are read, so every character it buffered reaches
        // the byte stream.
        OutputStreamWriter out = new OutputStreamWriter(bytes, "UTF-8");
        request.write(out, "UTF-8");
        out.close();
        return bytes.toString("UTF-8");
    }

    private static byte[] gzip(String text) throws IOException {
        // Builds gzip input in memory; closing the GZIPOutputStream writes the trailer, without
        // which the data would not inflate in full.
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(gz);
        gzip.write(text.getBytes("UTF-8"));
        gzip.close();
        return gz.toByteArray();
    }

    @Test
    public void gzipSourceIsDecompressedOnEveryWrite() throws IOException {
        // CSI_Compression "true" marks the source bytes as gzipped; with DMS compression off the
        // request must inflate them on every write, so the second write has to find the compressed
        // source still intact.
        DMSRequestSaveDocument request = new DMSRequestSaveDocument(null, gzip("plain document text"),
                new Property[] { new Property("CSI_Compression", "true") });
        request.setMimeTypes(2); // base64 in the XML, DMS compression off
        assertEquals(write(request), write(request));
    }

    @Test
    public void markedStreamIsSentAgainFromTheStart() throws IOException {
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        // The 20000 bytes exceed BufferedInputStream's default buffer of 8192 bytes, so rewinding
        // for the second write has to reach back past more than one buffer fill.
        DMSRequestSaveDocument request = new DMSRequestSaveDocument(null,
                new BufferedInputStream(new ByteArrayInputStream(data)), null);
        request.setMimeTypes(2);
        assertEquals(write(request), write(request));
    }

    @Test
    public void decompressedRawPartCarriesNoCompressedLength() throws IOException {
        DMSRequestSaveDocument request = new DMSRequestSaveDocument(null, gzip("plain document text"),
                new Property[] { new Property("CSI_Compression", "true") });
        request.setMimeTypes(1 | 4); // multipart, raw octets, DMS compression off
        // The full write comes first, and the body part is written after it.
        write(request);
        ByteArrayOutputStream part = new ByteArrayOutputStream();
        request.writeMultiPart(part, "UTF-8", 0);
        String text = part.toString("UTF-8");
        // The part ends with its blank header line and then the decompressed text, and it has no
        // Content-Length header at all.
        assertTrue(text, text.endsWith("\n\nplain document text"));
        assertFalse(text, text.contains("Content-Length"));
    }
}
