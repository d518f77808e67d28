package com.melsanor.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ManagedStorage under a PageManager whose budget holds only a few pages: the other pages are
 * swapped to the mesh cache file and read back when they are needed again.
 */
public class ManagedStorageTest {

    /**
     * Small pages make a few thousand bytes span many pages.
     */
    private static final int PAGE = 64;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MeshCache swap;

    @Before
    public void setUp() {
        // The folder is given with a trailing separator before the cache name.
        swap = new MeshCache(tmp.getRoot().getPath() + java.io.File.separator, "swap");
    }

    @After
    public void tearDown() {
        // The swap file is removed so no test sees pages saved by another.
        swap.deleteCacheFile();
    }

    /** A new storage has no page yet; its first page comes from loadFromStream. */
    private static ManagedStorage newStorage(PageManager manager, String name) throws IOException {
        ManagedStorage storage = new ManagedStorage(manager, name, PAGE);
        // A zeroed first page is loaded at offset 0.
        storage.loadFromStream(new ByteArrayInputStream(new byte[PAGE]), PAGE, 0);
        storage.seek(0);
        return storage;
    }

    @Test
    public void dataSurvivesPagingOutAndIn() throws IOException {
        // A 3-page budget against 7000 bytes, about 110 pages, forces most pages out to the swap
        // file.
        PageManager manager = new PageManager(3 * PAGE, swap);
        ManagedStorage storage = newStorage(manager, "test");
        // 7-byte records do not line up with the pages, so values span page boundaries
        for (int i = 0; i < 1000; i++) {
            storage.writeInt(i * 31);
            storage.writeShort(i);
            storage.writeByte(i);
        }
        assertTrue("pages were swapped out", swap.offsets.size() > 100);

        storage.seek(0);
        for (int i = 0; i < 1000; i++) {
            assertEquals(i * 31, storage.readInt());
            assertEquals((short) i, storage.readShort());
            assertEquals((byte) i, storage.readByte());
        }

        // rewrite one value in a page that was swapped out and saved before
        storage.seek(7 * 10);
        storage.writeInt(-5);
        storage.seek(7 * 990);
        assertEquals(990 * 31, storage.readInt());
        storage.seek(7 * 10);
        assertEquals(-5, storage.readInt());
        // The short after the rewritten int must be unchanged.
        assertEquals((short) 10, storage.readShort());
    }

    @Test
    public void loadingAtALaterPageAndSeekingToTheEnd() throws IOException {
        PageManager manager = new PageManager(10 * PAGE, swap);
        ManagedStorage storage = new ManagedStorage(manager, "late", PAGE);
        // Loading at offset 2 * PAGE makes the size 3 * PAGE, counting the two pages before it.
        storage.loadFromStream(new ByteArrayInputStream(new byte[PAGE]), PAGE, 2 * PAGE);
        assertEquals(3 * PAGE, storage.size());
        // Writing at the capacity must extend the storage; reading at 3 * PAGE shows the capacity
        // was 192 here.
        storage.seek(storage.capacity());
        storage.writeInt(42);
        storage.seek(3 * PAGE);
        assertEquals(42, storage.readInt());
    }

    @Test
    public void twoStoragesShareOneBudget() throws IOException {
        // Two pages for two storages, so writing one can push the other's page out.
        PageManager manager = new PageManager(2 * PAGE, swap);
        ManagedStorage a = newStorage(manager, "a");
        ManagedStorage b = newStorage(manager, "b");
        for (int i = 0; i < 200; i++) {
            a.writeLong(i);
            b.writeLong(-i);
        }
        a.seek(0);
        b.seek(0);
        for (int i = 0; i < 200; i++) {
            assertEquals(i, a.readLong());
            assertEquals(-i, b.readLong());
        }
    }
}
