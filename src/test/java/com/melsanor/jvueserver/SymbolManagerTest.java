/*
 * Builds a real .smb file in a temporary folder with OleFileBuilder and reads it with a
 * SymbolManager over that folder. The library Pipes holds S1, a pump whose metafile is in
 * MetafileBits, and S2, a valve whose only drawing is a placeable metafile in FileCopy; a .smb of
 * counting bytes and a .txt lie beside it. The tests list the library, then fetch metafiles and
 * icons by Property paths.
 */
package com.melsanor.jvueserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melsanor.core.Property;
import com.melsanor.jvueserver.ole.OleFileBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Symbol libraries (.smb OLE files) read by SymbolManager, without a document (no native call). */
public class SymbolManagerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** NUL padded fixed-size fields, little-endian ints, as the C structures are stored */
    private static byte[] fields(final Object... values) {
        // The largest record written, LibraryName, needs 2324 bytes.
        final ByteBuffer b = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);
        for (final Object v : values) {
            if (v instanceof Integer) {
                b.putInt((Integer) v);
            } else {
                final String[] s = ((String) v).split("\\|"); // "text|size"
                // A zeroed array of the field size takes the text at its start, so the rest is NUL
                // padding; "Pump|260" gives 4 text bytes and 256 zeros.
                final byte[] field = new byte[Integer.parseInt(s[1])];
                System.arraycopy(s[0].getBytes(), 0, field, 0, s[0].length());
                b.put(field);
            }
        }
        final byte[] out = new byte[b.position()];
        // Rewinding to 0 reads back exactly the bytes written, position of them.
        b.rewind().get(out);
        return out;
    }

    private static byte[] bytes(final int size, final int seed) {
        final byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            // Byte i is i + seed, wrapping past 127; different seeds keep the streams unlike each
            // other, so a mix-up between symbols shows.
            b[i] = (byte) (i + seed);
        }
        return b;
    }

    /** a placeable WMF header (22 bytes) with its checksum, then body */
    private static byte[] placeable(final byte[] body) {
        // 22 bytes: a 4-byte key, a zero short, the five box shorts, a zero reserved int and the
        // 2-byte checksum.
        final ByteBuffer b = ByteBuffer.allocate(22 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        final short[] box = { -100, 20, 300, 400, 1440 }; // left, top, right, bottom, units
        b.putInt(0x9AC6CDD7).putShort((short) 0);
        // The checksum is the XOR of the ten 16-bit words before it: the key's two halves, the
        // zero short, the five box values and the two zero words of the reserved int, which change
        // nothing and are left out.
        int sum = 0xCDD7 ^ 0x9AC6;
        for (final short s : box) {
            b.putShort(s);
            sum ^= s;
        }
        // The short cast keeps the low 16 bits; sign extension of -100 only set bits above them.
        b.putInt(0).putShort((short) sum).put(body);
        return b.array();
    }

    /**
     * 300 bytes, under the 4096-byte cutoff of the compound file format, so this one is a
     * small-block stream.
     */
    private static final byte[] PUMP_WMF = bytes(300, 1);
    private static final byte[] VALVE_WMF = bytes(5000, 2); // a big-block stream

    private SymbolManager manager() throws IOException {
        final OleFileBuilder b = new OleFileBuilder();
        b.stream(0, "CSILibInfo", SymbolManager.LibVersion.getBytes());
        b.stream(0, "LibraryName", fields("Pipes|260", "Pipe parts|260", "bob|260", "pipe|260", "none|1024", "PP|260"));
        final int pump = b.storage(0, "S1");
        // Fields: source drawing path, name, description, an int, the date 1000, group name.
        b.stream(pump, "SymbolInfo", fields("c:\\pump.dwg|260", "Pump|260", "A pump|260", 1, 1000, "Fluid|260"));
        b.stream(pump, "MetafileBits", PUMP_WMF).stream(pump, "BitmapBits", bytes(40, 3));
        final int valve = b.storage(0, "S2");
        b.stream(valve, "SymbolInfo", fields("c:\\valve.dwg|260", "Valve|260", "|260", 0, 2000, "Fluid|260"));
        // No MetafileBits here, so the metafile must come from the placeable FileCopy with its
        // header cut.
        b.stream(valve, "FileCopy", placeable(VALVE_WMF)).stream(valve, "BitmapBits", bytes(50, 4));
        Files.write(new File(dir.getRoot(), "pipes.smb").toPath(), b.build());
        // skipped: not an OLE file, and not a .smb file
        Files.write(new File(dir.getRoot(), "broken.smb").toPath(), bytes(2000, 5));
        Files.write(new File(dir.getRoot(), "other.txt").toPath(), bytes(10, 6));
        return new SymbolManager(dir.getRoot().getPath());
    }

    /** the request as DataSource.fileGetPropertyObject passes it on */
    private static Property path(final String lib, final String name, final String value) {
        return new Property("SymbolLibrary", lib, new Property[] { new Property(name, value) });
    }

    @Test
    public void listsLibrariesAndTheirSymbols() throws Exception {
        final Property[] libs = manager().getLibraries();
        assertEquals(1, libs.length);
        assertEquals("SymbolLibrary", libs[0].getName());
        assertArrayEquals(new String[] { "Pipes", "Pipe parts", "bob", "pipe", "none", "PP" }, libs[0].getValues());
        // Symbols keyed by their Name child, each a map from child name to value, so the checks do
        // not depend on the order of S1 and S2.
        final Map<String, Map<String, String>> symbols = new HashMap<>();
        for (final Property symbol : libs[0].getChildren()) {
            final Map<String, String> fields = new HashMap<>();
            for (final Property p : symbol.getChildren()) {
                fields.put(p.getName(), p.getValue());
            }
            symbols.put(fields.get("Name"), fields);
        }
        assertEquals(2, symbols.size());
        assertEquals("A pump", symbols.get("Pump").get("Description"));
        assertEquals("Fluid", symbols.get("Pump").get("GroupName"));
        assertEquals("true", symbols.get("Pump").get("SymbolMetafile"));
        // The date 1000 stored in SymbolInfo is listed multiplied by 1000.
        assertEquals("1000000", symbols.get("Pump").get("CSI_DocDateLastModified"));
        assertEquals("false", symbols.get("Valve").get("SymbolMetafile"));
    }

    @Test
    public void givesMetafilesAndIcons() throws Exception {
        final SymbolManager m = manager();
        // Lists first, as a client would, before asking for objects by library name.
        m.getLibraries();
        assertArrayEquals(PUMP_WMF, (byte[]) m.getSymbolLibraryObject(null, path("Pipes", "SymbolMetafile", "Pump")));
        // a placeable metafile copy is given without its 22 byte placeable header
        assertArrayEquals(VALVE_WMF, (byte[]) m.getSymbolLibraryObject(null, path("Pipes", "SymbolMetafile", "Valve")));
        final byte[][] icons = (byte[][]) m.getSymbolLibraryObject(null, path("Pipes", "SymbolIcons", null));
        assertEquals(2, icons.length);
        assertEquals(90, icons[0].length + icons[1].length); // 40 and 50 bytes, in either order
        // A library name that was never listed gives null, not an exception.
        assertEquals(null, m.getSymbolLibraryObject(null, path("Nope", "SymbolIcons", null)));
    }
}
