/*
 * Drives the markup commands of VCETConnection against a DocumentsFixture with one server document
 * open. A save writes the unzipped markup to a file under Markups and an entry to markups.map, and
 * the list, exists and open calls read both back. Writing over another author's entry passes only
 * when the Markups Permissions setting is 0. Markups in another format, and drafts kept only in
 * the cache, go through the engine's convertMarkup, which a test subclass replaces to record its
 * input; each test builds its own fixture, closed after it.
 */
package com.melsanor.jvueserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melsanor.core.DocID;
import com.melsanor.core.MarkupConvertOptions;
import com.melsanor.core.Property;
import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.docserver.JVcetControlImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;

/** Markups of a server document saved, listed and opened through VCETConnection, NativeDataSource and MarkupManager. */
public class MarkupJobsTest {

	private DocumentsFixture fx;
	private DocID doc;

	@After
	public void tearDown() throws Exception {
		fx.close();
	}

	private void openPlan(String... settings) throws Exception {
		fx = new DocumentsFixture(settings);
		fx.file("srv1/plan.dwg", "a drawing");
		doc = fx.open("server://plan.dwg");
	}

	private static Property markup(String name) {
		return new Property("Markup", new Property[] { new Property("CSI_DocName", name) });
	}

	private Property save(String name, byte[] data) throws Exception {
		return save(name, data, Boolean.TRUE);
	}

	/**
	 * commit decides whether the save reaches markups.map: with FALSE the last test finds the
	 * markup only in the cache.
	 */
	private Property save(String name, byte[] data, Boolean commit) throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
			gzip.write(data);
		}
		return fx.vcet.fileMarkupSave(fx.session, doc, markup(name), zipped.toByteArray(), commit); // the client sends gzip
	}

	/** a markup in the server's format: magic, version, info offset, then the author's details */
	private static byte[] csiMarkup(String user) {
		// The fixed part is 18 bytes (three ints and three shorts), so 64 bytes leave room for the
		// name. copyOf cuts the buffer at the write position, so "alice" gives 12 + 2 + 2 + 5 + 2
		// = 23 bytes.
		ByteBuffer b = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0x940413AD).putInt(1).putInt(12).putShort((short) 2);
		// The length written is the char count, which equals the byte count only for single-byte
		// names like the ASCII ones used here; the second description string is empty.
		b.putShort((short) user.length()).put(user.getBytes()).putShort((short) 0);
		return Arrays.copyOf(b.array(), b.position());
	}

	/**
	 * Flattens a property into its name and each child's name=value in order, so a whole entry
	 * compares as one string.
	 */
	private static String fields(Property p) {
		StringBuilder s = new StringBuilder(p.getName());
		for (Property c : p.getChildren()) {
			s.append(' ').append(c.getName()).append('=').append(c.getValue());
		}
		return s.toString();
	}

	@Test
	public void markupIsSavedIntoTheIndexThenListedAndOpened() throws Exception {
		openPlan("jvueserver.markup.nativegui.type=7"); // columns: author, date and the file's details
		byte[] data = csiMarkup("alice");
		assertEquals("review", save("review", data).getSinglePropertyValue("CSI_DocName"));

		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		String index = new String(Files.readAllBytes(new File(fx.home, "Markups/markups.map").toPath()));
		// The stored file's path is the text between Markup1= and the first comma of the index;
		// the section header before it contains no comma.
		String file = index.substring(index.indexOf("Markup1=") + 8, index.indexOf(','));
		assertTrue(index, index.contains("[server://plan.dwg]") && index.contains(file + ",review,tester," + today));
		assertTrue(file, file.startsWith(fx.path("Markups") + File.separator + "tmp"));
		assertArrayEquals(data, Files.readAllBytes(new File(file).toPath())); // stored unzipped

		Property list = fx.vcet.fileMarkupGetList(fx.session, doc, Boolean.FALSE);
		assertEquals("CSI_Markups", list.getName());
		// Two children: the markup entry, and a second node whose first child gives the column
		// widths.
		assertEquals(2, list.getChildren().length);
		assertEquals("Markup CSI_DocName=review CSI_DocAuthor=tester CSI_DocDateLastModified=" + today + " USER=alice",
				fields(list.getChildren()[0]));
		assertEquals("Display CSI_DocName=12 CSI_DocAuthor=10 CSI_DocDateLastModified=12 USER=10 DEPARTEMENT=10"
				+ " COMPANY=10 LOCATION=10 TELEPHONE=10", fields(list.getChildren()[1].getChildren()[0]));
		assertEquals(fields(list.getChildren()[0]), fields(fx.vcet.fileGetProperty(fx.session, doc, "CSI_Markups").getChildren()[0]));

		assertArrayEquals(data, fx.vcet.fileMarkupOpen(fx.session, doc, markup("review"))); // as stored, not gzipped
		assertTrue(fx.vcet.fileMarkupExists(fx.session, doc, markup("review")));
		assertFalse(fx.vcet.fileMarkupExists(fx.session, doc, markup("other")));

		save("review", csiMarkup("bob")); // the author saves again: same file, same entry
		assertArrayEquals(csiMarkup("bob"), Files.readAllBytes(new File(file).toPath()));
		assertEquals(2, fx.vcet.fileMarkupGetList(fx.session, doc, Boolean.FALSE).getChildren().length);
		try {
			fx.vcet.fileMarkupOpen(fx.session, doc, markup("other"));
			fail("not in the list");
		} catch (VueRemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Markup "));
		}
	}

	@Test
	public void markupOfAnotherAuthorIsWrittenOnlyWithPermissionsZero() throws Exception {
		openPlan();
		File theirs = fx.file("Markups/theirs", "their markup");
		// The index names alice as the author of review, while the fixture's session saves as
		// tester, as the first test's entry shows.
		fx.file("Markups/markups.map", "[server://plan.dwg]\nMarkup1=" + theirs + ",review,alice,2020/01/01\n");
		try {
			save("review", csiMarkup("tester"));
			fail("not the author");
		} catch (VueRemoteException e) {
			assertEquals("PERM AUTHOR DENIED", e.getDetail().getMessage());
		}
		assertEquals("PERM AUTHOR DENIED", fx.vcet.sessionGetLastError(fx.session));
		assertEquals("their markup", new String(Files.readAllBytes(theirs.toPath())));
		try {
			// The index separates its fields with commas, and a name holding one is refused with
			// the same error.
			save("a,b", csiMarkup("tester"));
			fail("separator in the name");
		} catch (VueRemoteException e) {
			assertEquals("PERM AUTHOR DENIED", e.getDetail().getMessage());
		}

		// With Permissions 0 the save overwrites the other author's file, while the index entry
		// still names alice as the author.
		fx.server.getSettings().putIniSetting("Markups", "Permissions", "0");
		save("review", csiMarkup("tester"));
		assertArrayEquals(csiMarkup("tester"), Files.readAllBytes(theirs.toPath()));
		assertTrue(new String(Files.readAllBytes(new File(fx.home, "Markups/markups.map").toPath())).contains(",review,alice,"));
	}

	@Test
	public void markupInAnotherFormatOrInTheCacheIsConvertedByTheEngine() throws Exception {
		fx = new DocumentsFixture();
		final byte[][] given = new byte[1][];
		fx.useEngine(new JVcetControlImpl(null, fx.path("Profiles")) { // the engine's conversion, which the stand-in does not do
			@Override
			public byte[] convertMarkup(long id, String xmlMarkup, byte[] rasterMarkup, MarkupConvertOptions options) {
				given[0] = rasterMarkup;
				return "converted".getBytes();
			}
		});
		fx.file("srv1/plan.dwg", "a drawing");
		doc = fx.open("server://plan.dwg");
		// This file lacks the server's markup magic, and opening it hands its bytes to the engine
		// as rasterMarkup.
		File other = fx.file("Markups/other", "<markup/>");
		fx.file("Markups/markups.map", "[server://plan.dwg]\nMarkup1=" + other + ",old,alice,2020/01/01\n");

		byte[] opened = fx.vcet.fileMarkupOpen(fx.session, doc, markup("old"));
		assertEquals("<markup/>", new String(given[0]));
		assertEquals("converted", DocumentDownloadTest.gunzip(opened)); // the converted markup comes gzipped

		save("draft", "<draft/>".getBytes(), Boolean.FALSE); // not committed: kept in the cache only
		// An uncommitted save is cached under the session ID followed by &Markup: and the name.
		// fileConvertMarkup takes that key and passes the cached bytes to the engine.
		String draft = fx.session.getSessionID() + "&Markup:draft";
		assertEquals("<draft/>", new String(Files.readAllBytes(new File(fx.vcet.getLocalCache().getLocalName(draft)).toPath())));
		assertFalse(new String(Files.readAllBytes(new File(fx.home, "Markups/markups.map").toPath())).contains("draft"));
		MarkupConvertOptions options = new MarkupConvertOptions();
		assertEquals("converted", DocumentDownloadTest.gunzip(fx.vcet.fileConvertMarkup(fx.session, doc, draft, options)));
		assertEquals("<draft/>", new String(given[0]));
	}
}
