package com.melsanor.jvueserver.ole;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: writes a small OLE compound file (version 3: 512 byte sectors, 64 byte mini
 * sectors, streams under 4096 bytes in the mini stream). Each chain takes its first block, then
 * the others top down, so a reader has to follow the FAT / mini FAT instead of the file order. Siblings are
 * linked as a plain right-sibling list. At most 109 FAT sectors (no DIFAT).
 */
public class OleFileBuilder {
    private static final int SECTOR = 512, MINI = 64, CUTOFF = 4096;
    /**
     * These special values mark FAT and mini FAT entries as free, as the end of a chain, or as a
     * FAT sector.
     */
    private static final int FREE = -1, END = -2, FATSECT = -3;

    private static class Entry {
        final String name;
        final int type; // 1 storage, 2 stream, 5 root
        final byte[] data;
        final List<Integer> children = new ArrayList<>();
        int start = END;

        Entry(final String name, final int type, final byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    public OleFileBuilder() {
        entries.add(new Entry("Root Entry", 5, null));
    }

    /** Adds a storage under parent (0 = root); returns its index, to use as a parent. */
    public int storage(final int parent, final String name) {
        return add(parent, new Entry(name, 1, null));
    }

    /** Adds a stream under parent (0 = root). */
    public OleFileBuilder stream(final int parent, final String name, final byte[] data) {
        add(parent, new Entry(name, 2, data));
        return this;
    }

    private int add(final int parent, final Entry e) {
        entries.add(e);
        // Children keep the order in which they were added; that order becomes the sibling list.
        entries.get(parent).children.add(entries.size() - 1);
        return entries.size() - 1;
    }

    /** Physical block of logical block i of a chain of n blocks from first: first, then top down. */
    private static int phys(final int first, final int n, final int i) {
        // For example, first = 10 and n = 4 give blocks 10, 13, 12, 11.
        return i == 0 ? first : first + n - i;
    }

    /** Chains n blocks from first in table (in the order of phys); returns the chain start. */
    private static int chain(final int[] table, final int first, final int n) {
        for (int i = 0; i < n; i++) {
            table[phys(first, n, i)] = i + 1 < n ? phys(first, n, i + 1) : END;
        }
        // An empty chain starts at END.
        return n == 0 ? END : first;
    }

    private static int blocks(final int size, final int unit) {
        // Rounds up; for example, blocks(100, 64) = 2.
        return (size + unit - 1) / unit;
    }

    /** Copies data into the chain of n blocks of the given size from first, block base at base. */
    private static void place(final byte[] to, final int base, final int unit, final int first, final int n,
            final byte[] data) {
        for (int i = 0; i < n; i++) {
            // The last block may be partly filled, and the rest of it stays zero.
            final int len = Math.min(unit, data.length - i * unit);
            System.arraycopy(data, i * unit, to, base + phys(first, n, i) * unit, len);
        }
    }

    public byte[] build() {
        // mini stream and mini FAT, as logical byte arrays
        int miniCount = 0;
        for (final Entry e : entries) {
            if (e.data != null && e.data.length < CUTOFF) {
                miniCount += blocks(e.data.length, MINI);
            }
        }
        // The mini FAT fills whole sectors of 128 entries and always has at least one sector.
        final int[] miniFat = new int[Math.max(1, blocks(miniCount, SECTOR / 4)) * (SECTOR / 4)];
        Arrays.fill(miniFat, FREE);
        // The mini stream is rounded up to whole sectors.
        final byte[] miniStream = new byte[blocks(miniCount * MINI, SECTOR) * SECTOR];
        int next = 0;
        for (final Entry e : entries) {
            if (e.data != null && e.data.length < CUTOFF) {
                final int n = blocks(e.data.length, MINI);
                e.start = chain(miniFat, next, n);
                place(miniStream, 0, MINI, next, n, e.data);
                next += n;
            }
        }
        // sectors: FAT, directory, mini FAT, mini stream, big streams
        final int dirSectors = blocks(entries.size(), SECTOR / 128);
        final int miniFatSectors = miniFat.length / (SECTOR / 4);
        final int miniStreamSectors = miniStream.length / SECTOR;
        int bigSectors = 0;
        for (final Entry e : entries) {
            if (e.data != null && e.data.length >= CUTOFF) {
                bigSectors += blocks(e.data.length, SECTOR);
            }
        }
        final int used = dirSectors + miniFatSectors + miniStreamSectors + bigSectors;
        int fatSectors = 1;
        // The FAT must also cover its own sectors. For example, used = 200 needs 2 FAT sectors
        // (256 ≥ 202).
        while (fatSectors * (SECTOR / 4) < used + fatSectors) {
            fatSectors++;
        }
        final int[] fat = new int[fatSectors * (SECTOR / 4)];
        Arrays.fill(fat, FREE);
        // Entries 0 to fatSectors - 1 mark the FAT sectors themselves.
        Arrays.fill(fat, 0, fatSectors, FATSECT);
        // The extra sector is the header. Because place uses base SECTOR, sector k lands at byte
        // (k + 1) × 512.
        final byte[] file = new byte[(fatSectors + used + 1) * SECTOR];
        int sector = fatSectors;
        final int dirStart = chain(fat, sector, dirSectors);
        sector += dirSectors;
        final int miniFatStart = chain(fat, sector, miniFatSectors);
        place(file, SECTOR, SECTOR, sector, miniFatSectors, ints(miniFat));
        sector += miniFatSectors;
        // The root entry's start is where the mini stream begins.
        entries.get(0).start = chain(fat, sector, miniStreamSectors);
        place(file, SECTOR, SECTOR, sector, miniStreamSectors, miniStream);
        sector += miniStreamSectors;
        for (final Entry e : entries) {
            if (e.data != null && e.data.length >= CUTOFF) {
                final int n = blocks(e.data.length, SECTOR);
                e.start = chain(fat, sector, n);
                place(file, SECTOR, SECTOR, sector, n, e.data);
                sector += n;
            }
        }
        // The FAT is written last, so it holds every chain built above.
        place(file, SECTOR, SECTOR, 0, fatSectors, ints(fat)); // FAT sectors are not chained: 0, 1, ...
        // directory
        final ByteBuffer dir = ByteBuffer.allocate(dirSectors * SECTOR).order(ByteOrder.LITTLE_ENDIAN);
        // Unused entries in the last directory sector still need FREE sibling and child links.
        for (int i = 0; i < dirSectors * 4; i++) {
            dir.position(i * 128 + 0x44);
            if (i >= entries.size()) {
                dir.putInt(FREE).putInt(FREE).putInt(FREE);
                continue;
            }
            final Entry e = entries.get(i);
            final byte[] name = e.name.getBytes(StandardCharsets.UTF_16LE);
            dir.position(i * 128);
            dir.put(name);
            dir.position(i * 128 + 0x40);
            // The name length counts the 2-byte terminator, so a name has at most 31 characters in
            // the 64 bytes. The byte after the type is the colour.
            dir.putShort((short) (name.length + 2)).put((byte) e.type).put((byte) 1);
            // The left sibling is always FREE; the right sibling is the next child of the same
            // parent; the child link is the first child.
            dir.putInt(FREE).putInt(siblingAfter(i)).putInt(e.children.isEmpty() ? FREE : e.children.get(0));
            dir.position(i * 128 + 0x74);
            // The root's size is the used part of the mini stream, not its padded length.
            final int size = i == 0 ? miniCount * MINI : e.data == null ? 0 : e.data.length;
            // Storages store a start of 0.
            dir.putInt(e.type == 1 ? 0 : e.start).putInt(size);
        }
        place(file, SECTOR, SECTOR, dirStart, dirSectors, dir.array());
        // header
        final ByteBuffer h = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        h.putLong(0xE11AB1A1E011CFD0L); // D0 CF 11 E0 A1 B1 1A E1
        h.position(0x18);
        // Minor version 0x3E, major version 3, byte order mark 0xFFFE, sector shift 9 (512 bytes)
        // and mini sector shift 6 (64 bytes).
        h.putShort((short) 0x3E).putShort((short) 3).putShort((short) 0xFFFE).putShort((short) 9).putShort((short) 6);
        h.position(0x2C);
        // Then come the FAT sector count, directory start, transaction number 0 and the mini
        // stream cutoff.
        h.putInt(fatSectors).putInt(dirStart).putInt(0).putInt(CUTOFF);
        // Then the mini FAT start and count, and END with 0 for the DIFAT, which is never used.
        h.putInt(miniFatStart).putInt(miniFatSectors).putInt(END).putInt(0);
        // The header's 109 DIFAT slots list the FAT sectors 0 to n - 1; the rest are FREE.
        for (int i = 0; i < 109; i++) {
            h.putInt(i < fatSectors ? i : FREE);
        }
        return file;
    }

    private static byte[] ints(final int[] values) {
        final ByteBuffer b = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (final int v : values) {
            b.putInt(v);
        }
        return b.array();
    }

    private int siblingAfter(final int index) {
        for (final Entry e : entries) {
            // An entry's right sibling is the next child of the same parent.
            final int at = e.children.indexOf(index);
            if (at >= 0) {
                return at + 1 < e.children.size() ? e.children.get(at + 1) : FREE;
            }
        }
        return FREE;
    }
}
