/*
 * Checks the Base64 facade's encode and decode against fixed vectors, against the JDK's
 * java.util.Base64 encoders and decoders, and on random data of many lengths.
 */
package com.melsanor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.Test;

/**
 * The static Base64 facade: standard padded text, one line for headers and cookies, wrapped
 * lines on request.
 */
public class Base64Test {

    @Test
    public void encodesTheStandardTestVectorsWithPadding() {
        // Inputs of zero to six bytes cover every remainder modulo three: one leftover byte gives
        // two '=' signs, two give one, none give no padding.
        String[][] vectors = { { "", "" }, { "f", "Zg==" }, { "fo", "Zm8=" }, { "foo", "Zm9v" },
                { "foob", "Zm9vYg==" }, { "fooba", "Zm9vYmE=" }, { "foobar", "Zm9vYmFy" } };
        for (String[] v : vectors) {
            byte[] plain = v[0].getBytes(StandardCharsets.US_ASCII);
            assertEquals(v[1], Base64.encode(plain));
            assertArrayEquals(plain, Base64.decode(v[1]));
        }
    }

    @Test
    public void basicAuthorizationValueIsOneLineAndMatchesStandardBase64() {
        byte[] credentials = new byte[300];
        // A fixed seed keeps the bytes the same on each run; 300 bytes encode to 400 characters,
        // more than one 76-character line.
        new Random(1).nextBytes(credentials);
        String encoded = Base64.encode(credentials);
        assertFalse(encoded.contains("\n") || encoded.contains("\r"));
        assertEquals(java.util.Base64.getEncoder().encodeToString(credentials), encoded);
        // A width of -1 gives the same one-line text as the one-argument form.
        assertEquals(encoded, Base64.encode(credentials, -1));
    }

    @Test
    public void wrappedTextDecodesBackAndIsReadableByMimeDecoders() {
        // Lengths run 0, 13, ..., 195; the longest gives 260 characters, three full lines of 76
        // and one of 32.
        for (int len = 0; len < 200; len += 13) {
            byte[] data = new byte[len];
            new Random(len).nextBytes(data);
            String wrapped = Base64.encode(data, 76);
            // The split accepts both CRLF and LF line endings.
            for (String line : wrapped.split("\r?\n")) {
                assertTrue(line.length() <= 76);
            }
            assertArrayEquals(data, Base64.decode(wrapped));
            assertArrayEquals(data, java.util.Base64.getMimeDecoder().decode(wrapped));
        }
    }

    @Test
    public void decodeSkipsWhitespaceAndAcceptsMissingPadding() {
        assertArrayEquals("foobar".getBytes(StandardCharsets.US_ASCII), Base64.decode(" Zm9v\r\nYmFy "));
        // Three characters without padding decode to two bytes.
        assertArrayEquals("fo".getBytes(StandardCharsets.US_ASCII), Base64.decode("Zm8"));
    }
}
