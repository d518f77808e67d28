/*
 * Builds compound files in memory with OleFileBuilder and reads them back through OleInputStream.
 * Stream bytes must come out unchanged whether they sit in mini blocks or in big blocks. Each test
 * opens the built bytes with the constructor, looks entries up by name with getProperty, and reads
 * them with readAll. readAll pulls from getPropertyInputStream until the entry's size is reached.
 * Other tests check that a stream stops at its entry's size and that a corrupted or short header
 * is refused with an IOException.
 */
package com.melsanor.jvueserver.ole;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class OleInputStreamTest {

    /**
     * Fills size bytes with (i*31 + seed + i/251) cut to a byte, so pattern(3, 1) gives 1, 32, 63.
     * The i/251 term makes bytes 256 apart always differ, so data read from a shifted offset does
     * not compare equal.
     */
    private static byte[] pattern(final int size, final int seed) {
        final byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (i * 31 + seed + i / 251);
        }
        return b;
    }

    private static byte[] readAll(final OleInputStream ole, final OleProperty p) throws IOException {
        final InputStream in = ole.getPropertyInputStream(p);
        final byte[] b = new byte[p.getSize()];
        int n = 0;
        // Loops because one read may return fewer bytes than asked; a read giving 0 or -1 before
        // getSize bytes fails with the position reached.
        while (n < b.length) {
            final int r = in.read(b, n, b.length - n);
            assertTrue("stream ended at " + n + " of " + b.length, r > 0);
            n += r;
        }
        return b;
    }

    @Test
    public void readsSmallAndBigStreamsThroughTheDepots() throws IOException {
        final byte[] small = pattern(150, 1);   // 3 mini blocks
        final byte[] big = pattern(5000, 2);    // 10 big blocks
        final byte[] huge = pattern(70000, 3);  // 137 big blocks: the FAT takes 2 sectors
        final byte[] inner = pattern(64, 4);    // exactly one mini block
        final OleFileBuilder b = new OleFileBuilder();
        b.stream(0, "Small", small).stream(0, "Big", big);
        final int sym = b.storage(0, "Sym1");
        b.stream(sym, "SymbolInfo", inner);
        b.stream(0, "Huge", huge).stream(0, "E5", pattern(10, 5)).stream(0, "E6", pattern(10, 6));

        final OleInputStream ole = new OleInputStream(new ByteArrayInputStream(b.build()));
        final OleProperty root = ole.getRootProperty();
        assertTrue(root.isRoot());
        assertTrue(root.isStorage());

        // 8 directory entries span two directory sectors
        final Set<String> names = new HashSet<>();
        // The eight entries are the root plus the seven added above. The set must equal these six
        // names exactly, so the listing may give neither the root's name nor SymbolInfo, which is
        // reached only through its storage.
        for (final OleProperty p : ole.getProperties()) {
            names.add(p.getPropertyName());
        }
        assertEquals(Set.of("Small", "Big", "Sym1", "Huge", "E5", "E6"), names);

        assertArrayEquals(small, readAll(ole, ole.getProperty("Small")));
        assertArrayEquals(big, readAll(ole, ole.getProperty("Big")));
        assertArrayEquals(huge, readAll(ole, ole.getProperty("Huge")));
        assertArrayEquals(pattern(10, 6), readAll(ole, ole.getProperty("E6")));

        final OleProperty storage = ole.getProperty("Sym1");
        assertTrue(storage.isStorage());
        assertArrayEquals(inner, readAll(ole, ole.getProperty(storage, "SymbolInfo")));
        // An unknown name gives null rather than an exception.
        assertNull(ole.getProperty("Missing"));
    }

    @Test
    public void propertyStreamEndsAfterItsBlocks() throws IOException {
        final OleFileBuilder b = new OleFileBuilder();
        b.stream(0, "S", pattern(100, 7));
        final OleInputStream ole = new OleInputStream(new ByteArrayInputStream(b.build()));
        final InputStream in = ole.getPropertyInputStream(ole.getProperty("S"));
        // available reports the entry's size, 100, although its two mini blocks hold 128 bytes.
        assertEquals(100, in.available());
        final byte[] buf = new byte[1000];
        // the stream gives the property's bytes, not the padding of its last mini block, then the end
        assertEquals(100, in.read(buf, 0, buf.length));
        assertEquals(-1, in.read());
    }

    @Test
    public void badHeaderIsRefused() throws IOException {
        final OleFileBuilder b = new OleFileBuilder();
        b.stream(0, "S", pattern(100, 8));
        final byte[] file = b.build();
        // Flips one bit of the fourth byte, which lies in the header's signature.
        file[3] ^= 0x40;
        try {
            new OleInputStream(new ByteArrayInputStream(file));
            fail("bad magic accepted");
        } catch (final IOException expected) {
            assertEquals("Bad magic number", expected.getMessage());
        }
        try {
            // Forty bytes cannot hold a header, so any IOException passes and its message is not
            // checked.
            new OleInputStream(new ByteArrayInputStream(new byte[40]));
            fail("short stream accepted");
        } catch (final IOException expected) {
            // too small
        }
    }
}
