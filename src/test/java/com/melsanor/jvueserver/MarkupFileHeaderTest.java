/*
 * Writes markup files byte by byte, then checks two things. The header, a skip to the info offset
 * and the base info block must give back the author's description. MarkupManager.isCSIMarkup must
 * tell such files apart from ones whose magic differs. The other file carries the same magic with
 * its bytes reversed, and the reader must refuse it with that value in its message.
 */
package com.melsanor.jvueserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melsanor.io.ConvertedInputStream;
import com.melsanor.markupbean.convert.MarkupBaseInfo;
import com.melsanor.markupbean.convert.MarkupFileHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Reads a markup file the way MarkupManager.readMarkupFileDescription does. */
public class MarkupFileHeaderTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * header (magic, version, info offset), some markup data, then the base info block; numbers
     * little-endian, strings as length and UTF-8 bytes
     */
    private static byte[] markupFile(final int magic, final String... description) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        // DataOutputStream writes big-endian, so each number is byte-reversed first to land
        // little-endian in the file.
        out.writeInt(Integer.reverseBytes(magic));
        out.writeInt(Integer.reverseBytes(1));
        // The info offset is the 12 header bytes plus the 20 filler bytes written next, so the
        // base info starts at byte 32.
        out.writeInt(Integer.reverseBytes(12 + 20));
        out.write(new byte[20]);
        out.writeShort(Short.reverseBytes((short) description.length));
        for (final String s : description) {
            // Lengths count UTF-8 bytes, not chars: "555 01 é" has 8 chars but 9 bytes, because é
            // takes two.
            final byte[] utf8 = s.getBytes(StandardCharsets.UTF_8);
            out.writeShort(Short.reverseBytes((short) utf8.length));
            out.write(utf8);
        }
        out.flush();
        return bytes.toByteArray();
    }

    private static String[] readDescription(final byte[] file) throws IOException {
        final ConvertedInputStream cin = new ConvertedInputStream(new ByteArrayInputStream(file));
        final MarkupFileHeader mfh = new MarkupFileHeader();
        final MarkupBaseInfo mbi = new MarkupBaseInfo();
        mfh.readFrom(cin);
        // Skips from where the header reading stopped to the info offset, past the markup data, so
        // the base info is read from its own position and not right after the header.
        cin.skip(mfh.getInfoOffset() - cin.getFilePointer());
        mbi.readFrom(cin, mfh);
        return mbi.getDescription();
    }

    @Test
    public void readsDescriptionAtInfoOffset() throws IOException {
        final byte[] file = markupFile(0x940413AD, "alice", "", "Acme", "Paris", "555 01 \u00e9");
        assertArrayEquals(new String[] { "alice", null, "Acme", "Paris", "555 01 \u00e9" }, readDescription(file));
    }

    @Test
    public void markupManagerKnowsTheFileByItsMagic() throws IOException {
        final File markup = dir.newFile("m1");
        Files.write(markup.toPath(), markupFile(0x940413AD, "alice"));
        assertTrue(MarkupManager.isCSIMarkup(markup.getPath()));
        final File other = dir.newFile("m2");
        Files.write(other.toPath(), markupFile(0xAD130494, "alice"));
        assertFalse(MarkupManager.isCSIMarkup(other.getPath()));
        // A path with no file behind it also answers false instead of throwing.
        assertFalse(MarkupManager.isCSIMarkup(new File(dir.getRoot(), "none").getPath()));
    }

    @Test
    public void otherFileIsRefused() throws IOException {
        try {
            readDescription(markupFile(0xAD130494, "alice"));
            fail("wrong magic accepted");
        } catch (final IOException expected) {
            // The message shows the magic as it was read little-endian, in lowercase hex, so it
            // matches the value written.
            assertEquals("Markup : bad magic number 0xad130494", expected.getMessage());
        }
    }
}
