/*
 * Checks the document cache owned by the primary fixture: a second fixture reaching it over RMI,
 * download locks that let concurrent opens of one URL share a single transfer, and eviction when
 * the size limit is passed. setUp gives each test a fresh HttpFiles server and primary fixture.
 * Tests put documents in http.files and count entries in http.requests to see how many HTTP calls
 * a sequence of opens made.
 */
package com.melsanor.jvueserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.DocID;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** CacheImpl of the primary: its use over RMI by a second instance, its download locks and its size limit. */
public class DocumentCacheTest {

	private HttpFiles http;
	private DocumentsFixture primary;

	@Before
	public void setUp() throws Exception {
		http = new HttpFiles();
		primary = new DocumentsFixture();
	}

	@After
	public void tearDown() throws Exception {
		// The HTTP server is closed first, then the fixture unexports its cache and registry and
		// deletes its home folder.
		http.close();
		primary.close();
	}

	@Test
	public void secondInstanceDownloadsIntoThePrimaryCacheOverRmi() throws Exception {
		http.files.put("/docs/plan.dwg", "shared drawing");
		// Must be set before the second fixture is built so its settings see it, and cleared in
		// finally so later tests run as the primary.
		System.setProperty("jvueserver.processIndex", "1"); // read by the settings at each call
		// rmiPort and false make this fixture use the primary's registry instead of creating one.
		try (DocumentsFixture second = new DocumentsFixture(primary.rmiPort, false)) {
			// The cache is the RMI stub of the primary's CacheImpl, so downloads land in the
			// primary's folder.
			assertTrue(second.vcet.getLocalCache() instanceof CacheImpl_Stub);
			DocID doc = second.open(http.url("/docs/plan.dwg"));
			assertEquals("shared drawing".length(), second.size(doc));
		} finally {
			System.clearProperty("jvueserver.processIndex");
		}
		String local = primary.vcet.getLocalCache().getLocalName(http.url("/docs/plan.dwg"));
		// The file sits under the primary's Cache folder, in its 0 subfolder.
		assertTrue(local, local.startsWith(primary.path("Cache") + "/0/"));
		assertEquals("shared drawing", new String(Files.readAllBytes(new File(local).toPath())));
	}

	@Test
	public void concurrentOpensOfOneUrlWaitForTheDownloadInProgress() throws Exception {
		http.files.put("/docs/plan.dwg", "slow drawing");
		http.gate = new CountDownLatch(1);
		// Request 1 is the file info and request 2 the download, so only the download is held at
		// the gate.
		http.gatedRequest = 2; // the first download
		ExecutorService clients = Executors.newFixedThreadPool(2);
		try {
			Future<DocID> first = clients.submit(() -> primary.open(http.url("/docs/plan.dwg")));
			// Waits until the first client is blocked inside its download, holding the file's
			// lock.
			while (http.requests.size() < 2) {
				Thread.sleep(10);
			}
			Future<DocID> second = clients.submit(() -> primary.open(http.url("/docs/plan.dwg")));
			// The second client's file info is request 3; after it, the second client should be
			// blocked on the lock.
			while (http.requests.size() < 3) { // its file info; then it waits for the lock
				Thread.sleep(10);
			}
			// Gives the second open time to finish if it were not waiting; it must still be
			// running.
			Thread.sleep(200);
			assertFalse(second.isDone());
			http.gate.countDown();
			assertEquals("slow drawing".length(), primary.size(first.get(10, TimeUnit.SECONDS)));
			assertEquals("slow drawing".length(), primary.size(second.get(10, TimeUnit.SECONDS)));
			// Three requests in all: two file infos and one download, because the second open used
			// the first one's file.
			assertEquals(3, http.requests.size()); // one download
		} finally {
			// Repeated in finally so a failed assertion cannot leave an HTTP thread blocked on the
			// gate.
			http.gate.countDown();
			clients.shutdownNow();
		}
	}

	@Test
	public void aSecondLockOnAFileBeingDownloadedIsRefused() throws Exception {
		Cache cache = primary.vcet.getLocalCache();
		// The first lock on a URL is granted; a second one returns null while the first is held.
		assertNotNull(cache.createFileLock("http://host/plan.dwg"));
		assertNull(cache.createFileLock("http://host/plan.dwg")); // the second downloader waits instead
		cache.removeFileLock("http://host/plan.dwg");
		// After removeFileLock, the same URL can be locked again.
		assertNotNull(cache.createFileLock("http://host/plan.dwg"));
		cache.removeFileLock("http://host/plan.dwg");
	}

	@Test
	public void fullCacheDeletesItsOldestFiles() throws Exception {
		Cache cache = primary.vcet.getLocalCache(); // Size=1024 MB in the INI
		// The limit is lowered from the INI's 1024 MB to 50 MB for this test.
		cache.setMaximumSize(50);
		long mb = 1024 * 1024;
		String old = cache.getFileCacheName("http://host/old.dwg", 0L, (int) (30 * mb), null);
		String recent = cache.getFileCacheName("http://host/recent.dwg", 0L, (int) (10 * mb), null);
		// Trace: old takes 30 MB and recent 10 MB, so adding 20 MB makes 60 MB, over 50. Eviction
		// must free 15 MB (30% of 50), and old alone covers that, so recent survives.
		assertNotNull(cache.getFileCacheName("http://host/new.dwg", 0L, (int) (20 * mb), null));
		assertFalse(new File(old).exists()); // 60 MB > 50 MB: 30% of 50 MB freed from the oldest
		assertNull(cache.getLocalName("http://host/old.dwg"));
		assertTrue(new File(recent).exists());
	}
}
