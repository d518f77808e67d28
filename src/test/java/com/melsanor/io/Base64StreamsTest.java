/*
 * Encodes seeded random data of lengths from 0 to 4099 with the three encoder streams, compares
 * the text with java.util.Base64 output stripped of '=', and decodes it back with four decoder
 * streams, both in bulk and byte by byte. Two encoders write to a Writer in chunks of seven bytes,
 * and the third writes to an OutputStream one byte at a time. Line-length runs check that every
 * line stays within its limit and that removing the separators gives the unbroken text. Padded
 * standard and MIME text must decode too, and the last test checks that finish ends a group
 * without padding.
 */
package com.melsanor.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.Test;

/**
 * The Base64 encoder streams of both parts against java.util.Base64, and every decoder stream
 * reading their output back, with and without line breaks, with and without '=' padding.
 */
public class Base64StreamsTest {

    /** Lengths that end on each of the three group remainders, and span several buffers. */
    private static final int[] LENGTHS = { 0, 1, 2, 3, 4, 5, 56, 57, 58, 1000, 4099 };

    private static byte[] data(int len) {
        byte[] b = new byte[len];
        // The length seeds the Random, so each length gets the same bytes on every run.
        new Random(len).nextBytes(b);
        return b;
    }

    private static String withoutPadding(String s) {
        // The encoders here write no '=' padding, so the java.util.Base64 reference is stripped of
        // it before comparing.
        return s.replace("=", "");
    }

    private static String encodeToWriter(byte[] b, int llen, boolean part002) throws IOException {
        StringWriter w = new StringWriter();
        // part002 selects Base64OutputStream, and false selects Base64Encoder; both write
        // characters to the Writer.
        OutputStream enc = part002 ? new Base64OutputStream(w, llen) : new Base64Encoder(w, llen);
        // write in odd chunks, so pending bytes are carried between calls
        for (int off = 0; off < b.length; off += 7) {
            enc.write(b, off, Math.min(7, b.length - off));
        }
        enc.close();
        return w.toString();
    }

    private static String encodeToStream(byte[] b, int llen) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Base64EncoderOutputStream writes encoded bytes rather than characters, so the result is
        // read back as US-ASCII.
        OutputStream enc = new Base64EncoderOutputStream(out, llen);
        for (int i = 0; i < b.length; i++) {
            enc.write(b[i]);
        }
        enc.close();
        return new String(out.toByteArray(), StandardCharsets.US_ASCII);
    }

    private static byte[] readAll(InputStream in, boolean byteByByte) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (byteByByte) {
            int c;
            while ((c = in.read()) >= 0) {
                out.write(c);
            }
        } else {
            // A 100-byte buffer takes several reads for the longer inputs, so decoder state has to
            // carry across read calls.
            byte[] buf = new byte[100];
            int n;
            while ((n = in.read(buf, 0, buf.length)) >= 0) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** Decodes the text with all four decoder streams, in bulk and byte by byte. */
    private static void assertAllDecode(byte[] expected, String text) throws IOException {
        // The ASCII bytes feed the two InputStream-based decoders, and the text feeds the two
        // Reader-based ones.
        byte[] ascii = text.getBytes(StandardCharsets.US_ASCII);
        for (boolean single : new boolean[] { false, true }) {
            assertArrayEquals(expected, readAll(new Base64Decoder(new StringReader(text)), single));
            assertArrayEquals(expected, readAll(new Base64DecoderInputStream(new ByteArrayInputStream(ascii)), single));
            assertArrayEquals(expected, readAll(new Base64InputStream(new ByteArrayInputStream(ascii)), single));
            assertArrayEquals(expected, readAll(new Base64InputStream2(new StringReader(text)), single));
        }
    }

    @Test
    public void encodersWithoutLineBreaksMatchStandardBase64AndDecodeBack() throws IOException {
        for (int len : LENGTHS) {
            byte[] b = data(len);
            // The java.util.Base64 encoding without padding is the text that all three encoders
            // must produce.
            String expected = withoutPadding(java.util.Base64.getEncoder().encodeToString(b));
            String fromEncoder = encodeToWriter(b, Base64Core.NO_LINE_BREAKS, false);
            assertEquals("Base64Encoder, length " + len, expected, fromEncoder);
            assertEquals("Base64OutputStream, length " + len, expected,
                    encodeToWriter(b, Base64OutputStream.NO_LINE_LENGTH_LIMIT, true));
            assertEquals("Base64EncoderOutputStream, length " + len, expected,
                    encodeToStream(b, Base64EncoderOutputStream.NO_LINE_BREAKS));
            // All three outputs equal the same reference, so decoding one of them covers all.
            assertAllDecode(b, fromEncoder);
        }
    }

    @Test
    public void lineBreaksSplitTheSameTextAndAreSkippedWhenDecoding() throws IOException {
        for (int len : LENGTHS) {
            byte[] b = data(len);
            String plain = withoutPadding(java.util.Base64.getEncoder().encodeToString(b));
            // The three line limits, 72, 76 and 64, are all multiples of four, so each full line
            // ends on a whole group of four characters.
            String[] texts = { encodeToWriter(b, 72, false), encodeToWriter(b, 76, true), encodeToStream(b, 64) };
            int[] lineLengths = { 72, 76, 64 };
            for (int t = 0; t < texts.length; t++) {
                String text = texts[t];
                for (String line : text.split(Base64Core.LINE_SEPARATOR)) {
                    assertTrue("line too long: " + line.length(), line.length() <= lineLengths[t]);
                }
                assertEquals(plain, text.replace(Base64Core.LINE_SEPARATOR, ""));
                assertAllDecode(b, text);
            }
        }
    }

    @Test
    public void paddedTextFromOtherEncodersDecodes() throws IOException {
        for (int len : LENGTHS) {
            byte[] b = data(len);
            // The MIME encoder breaks lines with CRLF and both encoders pad with '=', so every
            // decoder must skip both.
            assertAllDecode(b, java.util.Base64.getEncoder().encodeToString(b));
            assertAllDecode(b, java.util.Base64.getMimeEncoder().encodeToString(b));
        }
        // A final group of two bytes carries one '=' and a group of one byte carries two.
        assertAllDecode("Ma".getBytes(StandardCharsets.US_ASCII), "TWE=");
        assertAllDecode("M".getBytes(StandardCharsets.US_ASCII), "TQ==");
    }

    @Test
    public void encoderFinishCompletesTheGroupAndLaterWritesStartAFreshOne() throws IOException {
        StringWriter w = new StringWriter();
        Base64Encoder enc = new Base64Encoder(w);
        enc.write(new byte[] { 'M' });
        // finish writes the pending 'M' as two characters without padding, so the following "Man"
        // starts a new group and adds four characters, with no '=' between them.
        enc.finish();
        enc.write(new byte[] { 'M', 'a', 'n' });
        enc.close();
        assertEquals("TQTWFu", w.toString());
    }
}
