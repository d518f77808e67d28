/*
 * Checks CacheUtility's scheduling with requests of schedule 0 to 3, reading next run times from
 * their opts. It covers a due request queued behind a later one, copies that replace or cancel a
 * queued request, and the request file written to and read from the cache directory. Work happens
 * on CacheUtility's own thread, so tests poll with await.
 */
package com.melsanor.jvueserver.metafile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.SessionID;
import com.melsanor.jvueserver.util.JVueSettings;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives CacheUtility's worker thread through a CacheUtilityManager that
 * only records which documents got a metafile.
 */
public class CacheUtilityTest {
	/**
	 * DAY is one day in milliseconds; TIMEOUT caps each await at ten seconds.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final long TIMEOUT = 10000;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TimeZone savedZone;
	/**
	 * Built fresh in setUp, so created counts start at zero in every test.
	 */
	private FakeManager manager;

	/** Records createMetafile calls; documents are never from a metafile. */
	private class FakeManager implements CacheUtilityManager {
		/**
		 * Filled on CacheUtility's worker thread and read on the test thread, hence the lock on
		 * the list in createMetafile and count.
		 */
		final List<String> created = new ArrayList<String>();
		final JVueSettings settings;
		final String cacheDir;

		FakeManager() throws Exception {
			cacheDir = tmp.newFolder("cache").getPath() + File.separator;
			File props = tmp.newFile("jvueserver.properties");
			// Overrides getCacheDir so cache.req is written inside the temporary folder; the
			// properties file itself is empty.
			settings = new JVueSettings(props.getPath()) {
				public String getCacheDir() {
					return cacheDir;
				}
			};
		}

		public JVueSettings getJVueSettings() { return settings; }
		public SessionID openSession(String user) { return new SessionID(1); }
		public void closeSession(SessionID session) { }
		public DocID createMetafileDocument(SessionID s, DocID d) { return d; }
		public void createMetafile(SessionID s, DocID d) {
			synchronized (created) {
				created.add(d.getOriginalUrl());
			}
		}
		public PAN_CtlFileInfo getFileInfo(SessionID s, DocID d) { return null; }
		public void closeDocument(SessionID s, DocID d) { }
		public String getServerLocalName(String path, String protocol) {
			return new File(tmp.getRoot(), path.substring(protocol.length() + 3)).getPath();
		}

		int count() {
			synchronized (created) {
				return created.size();
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		savedZone = TimeZone.getDefault();
		// UTC keeps day lengths fixed, so the DAY arithmetic and the start % DAY check in the
		// monthly test do not shift across daylight saving changes.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		manager = new FakeManager();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(savedZone);
	}

	private interface Condition {
		boolean holds();
	}

	/**
	 * Rechecks every 20 ms and fails with "timed out" once TIMEOUT has passed.
	 */
	private static void await(Condition c) throws InterruptedException {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!c.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** A start time a minute ago, so the request is due at once. */
	private static long dueStart() {
		// Whole seconds minus a minute, e.g. 125789 becomes 125000 and then 65000.
		return (System.currentTimeMillis() / 1000) * 1000 - 60000;
	}

	/**
	 * The third argument is the recursive flag, as the saved-request test shows with true.
	 */
	private static MetaRequest request(String input, int schedule, int[] opts, long start) {
		return new MetaRequest(input, null, false, schedule, opts, start);
	}

	/** Runs a due scheduled request once and returns its next run time. */
	private long runScheduled(CacheUtility cu, final MetaRequest req) throws Exception {
		// Kept because the wait below ends once the next run time moves off the start, which marks
		// the run done and the request requeued.
		final long start = req.getStartTime();
		cu.addMetaRequests(new MetaRequest[] { req });
		await(new Condition() {
			public boolean holds() { return req.getNextRunTime() != start; }
		});
		// State 1 is the same state the once test waits for after its metafile is made.
		assertEquals(1, req.getResult().getState());
		assertEquals("ran once, no catch-up", 1, manager.count());
		MetaRequest[] listed = cu.getMetaRequests();
		assertEquals("queued again, listed once", 1, listed.length);
		return req.getNextRunTime();
	}

	@Test
	public void onceRequestRunsOnceAndStaysListed() throws Exception {
		CacheUtility cu = new CacheUtility(manager);
		final MetaRequest req = request("server://docs/a.dwg", 0, null, dueStart());
		cu.addMetaRequests(new MetaRequest[] { req });

		await(new Condition() {
			public boolean holds() { return req.getResult().getState() == 1; }
		});
		Thread.sleep(300);
		assertEquals(1, manager.count());
		assertEquals("server://docs/a.dwg", manager.created.get(0));
		assertEquals(1, cu.getMetaRequests().length);
		assertEquals(req.getStartTime(), req.getNextRunTime());
	}

	@Test
	public void dailyRunsAgainAfterItsDayCount() throws Exception {
		MetaRequest req = request("server://docs/d.dwg", 1, new int[] { 2 }, dueStart());
		long next = runScheduled(new CacheUtility(manager), req);
		// Schedule 1 with opts {2}: next run is start plus 2 days.
		assertEquals(req.getStartTime() + 2 * DAY, next);
	}

	@Test
	public void weeklyOnTheSameDayRunsAfterItsWeekCount() throws Exception {
		long start = dueStart();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(start);
		// Opts {2, weekday of start}: the weekday matches, so the next run is exactly start plus
		// 14 days.
		MetaRequest req = request("server://docs/w.dwg", 2,
				new int[] { 2, c.get(Calendar.DAY_OF_WEEK) }, start);
		long next = runScheduled(new CacheUtility(manager), req);
		assertEquals(start + 14 * DAY, next);
	}

	@Test
	public void monthlyRunsOnTheGivenWeekAndDayOfNextMonth() throws Exception {
		long start = dueStart();
		// Opts {2, WEDNESDAY}: the asserts below expect the next run in the following month, in
		// its second week, on a Wednesday, at the same UTC time of day; % 12 wraps December to
		// January.
		MetaRequest req = request("server://docs/m.dwg", 3,
				new int[] { 2, Calendar.WEDNESDAY }, start);
		long next = runScheduled(new CacheUtility(manager), req);

		Calendar s = Calendar.getInstance();
		s.setTimeInMillis(start);
		Calendar n = Calendar.getInstance();
		n.setTimeInMillis(next);
		assertEquals((s.get(Calendar.MONTH) + 1) % 12, n.get(Calendar.MONTH));
		assertEquals(2, n.get(Calendar.WEEK_OF_MONTH));
		assertEquals(Calendar.WEDNESDAY, n.get(Calendar.DAY_OF_WEEK));
		assertEquals(start % DAY, next % DAY);
	}

	@Test
	public void dueRequestIsNotHeldBehindALaterOne() throws Exception {
		CacheUtility cu = new CacheUtility(manager);
		// Due a day from now; added first and given 200 ms so the worker is already waiting on it
		// when the due request arrives.
		MetaRequest later = request("server://docs/later.dwg", 0, null,
				System.currentTimeMillis() + DAY);
		final MetaRequest due = request("server://docs/due.dwg", 0, null, dueStart());
		cu.addMetaRequests(new MetaRequest[] { later });
		Thread.sleep(200);
		cu.addMetaRequests(new MetaRequest[] { due });

		await(new Condition() {
			public boolean holds() { return due.getResult().getState() == 1; }
		});
		assertEquals(1, manager.count());
		// Both stay listed: the due once request after its run and the later one still waiting.
		assertEquals(2, cu.getMetaRequests().length);
	}

	@Test
	public void copiesFromAClientReplaceAndCancelTheQueuedRequest() throws Exception {
		CacheUtility cu = new CacheUtility(manager);
		long start = System.currentTimeMillis() + DAY;
		final MetaRequest req = request("server://docs/c.dwg", 1, new int[] { 1 }, start);
		cu.addMetaRequests(new MetaRequest[] { req });
		// An equal copy, as from another client, replaces the queued request instead of adding
		// one, so the list still holds one.
		cu.addMetaRequests(new MetaRequest[] {
			request("server://docs/c.dwg", 1, new int[] { 1 }, start) });
		assertEquals(1, cu.getMetaRequests().length);

		// Taken before cancelling because the cancel also comes as a copy, and the assert checks
		// the flag on the queued object.
		MetaRequest queued = cu.getMetaRequests()[0];
		cu.cancelMetaRequests(new MetaRequest[] {
			request("server://docs/c.dwg", 1, new int[] { 1 }, start) });
		assertTrue(queued.isCanceled());
		await(new Condition() {
			public boolean holds() {
				MetaRequest[] r = cu.getMetaRequests();
				// The cancelled request stays listed with state 4, and count 0 shows it never ran.
				return r.length == 1 && r[0].getResult().getState() == 4;
			}
		});
		assertEquals(0, manager.count());
	}

	@Test
	public void savedRequestFileRestoresTheRequests() throws Exception {
		// A day ahead, so neither request runs while it is being written and read.
		long start = System.currentTimeMillis() + DAY;
		MetaRequest a = request("server://docs/a.dwg", 0, null, start);
		MetaRequest b = new MetaRequest("server://docs", null, true, 2,
				new int[] { 1, Calendar.MONDAY }, start + 1000);
		CacheUtility writer = new CacheUtility(manager);
		writer.addMetaRequests(new MetaRequest[] { b, a });
		invoke(writer, "writeRequests");
		assertTrue(new File(manager.cacheDir, "cache.req").isFile());

		CacheUtility reader = new CacheUtility(manager);
		invoke(reader, "readRequests");
		MetaRequest[] read = reader.getMetaRequests();
		assertEquals(2, read.length);
		// Added as b then a, but read back with a, the earlier start, first.
		assertEquals(a, read[0]);
		assertEquals(b, read[1]);
		assertTrue(read[1].isRecursive());
		assertEquals(start + 1000, read[1].getNextRunTime());
		assertEquals("server://docs", read[1].getResult().getDocID().getOriginalUrl());
		assertFalse(read[0].isCanceled());
	}

	/**
	 * writeRequests and readRequests are private, so they are reached through reflection and
	 * called without arguments on the given instance.
	 */
	private static void invoke(CacheUtility cu, String name) throws Exception {
		Method m = CacheUtility.class.getDeclaredMethod(name);
		m.setAccessible(true);
		m.invoke(cu);
	}
}
