/*
 * Drives documents held on a DMS through the session calls of VCETConnection and checks each
 * result two ways: through the calls themselves, and by reading the files the DMS server keeps in
 * a temporary folder. setUp starts a DmsStandIn HTTP server on a free port over that folder and
 * writes a.dwg. setUp makes no fixture, so each test builds its own DocumentsFixture, often
 * through openA. Several tests first write .props or .dms files so the server answers with
 * properties, a redirect or a login demand. tearDown closes the fixture and then stops every
 * server started.
 */
package com.melsanor.jvueserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melsanor.core.Authorization;
import com.melsanor.core.DMSRemoteException;
import com.melsanor.core.DocID;
import com.melsanor.core.Property;
import com.melsanor.core.VectorConvertOptions;
import com.melsanor.core.VueRemoteException;
import com.sun.net.httpserver.HttpServer;

import dmsstandin.DmsStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DMS documents and properties through VCETConnection, DMSDataSource and DMSClient, behind a
 * granted session (DocumentsFixture), against the DMS stand-in (stubs/dms) on a free port.
 */
public class DmsJobsTest {

	/**
	 * JUnit gives each test a new folder and deletes it afterwards, so files written by one test
	 * never reach the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Collects every server that start launched, including the second one in the redirect test, so
	 * tearDown can stop them all.
	 */
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	/**
	 * Folder the first DMS server serves; tests write and read documents and their .props files
	 * here directly.
	 */
	private File folder;
	private String url;
	/**
	 * Stays null until a test makes a fixture, which is why tearDown checks it before closing.
	 */
	private DocumentsFixture fx;

	@Before
	public void setUp() throws Exception {
		folder = tmp.newFolder("dms");
		url = start(folder);
		// a.dwg holds 11 bytes, the size later asserted through fx.size and the CSI_DocSize
		// property.
		write(folder, "a.dwg", "dms drawing");
	}

	@After
	public void tearDown() throws Exception {
		// A test that failed before building its fixture leaves fx null.
		if (fx != null) {
			fx.close();
		}
		for (HttpServer s : servers) {
			// A delay of 0 stops each server at once, without waiting for open exchanges.
			s.stop(0);
		}
	}

	private String start(File dir) throws Exception {
		// Port 0 lets the system pick a free port, so the real port is read back from the bound
		// address to build the URL.
		HttpServer s = DmsStandIn.start(0, dir);
		servers.add(s);
		return "http://127.0.0.1:" + s.getAddress().getPort() + "/dms";
	}

	private static void write(File dir, String name, String text) throws Exception {
		// Replaces any existing file, so a test can overwrite what setUp wrote.
		Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** a.dwg opened by its DocID's DMS index */
	private DocID openA(String... settings) throws Exception {
		// Kept in the field so tearDown closes it even when the test fails after this point.
		fx = new DocumentsFixture(settings);
		// The URL as second DocID argument makes the DMS index known up front, so no INI lookup is
		// needed.
		return fx.open(new DocID("a.dwg", url));
	}

	@Test
	public void openByTheDocIDsDmsIndexOrAnIniEntryDownloadsIntoTheCache() throws Exception {
		DocID doc = openA();
		assertEquals("a.dwg", doc.getDMSDocID());
		// 11, the byte length of "dms drawing" written in setUp.
		assertEquals("dms drawing".length(), fx.size(doc));
		String local = fx.vcet.getLocalCache().getLocalName("a.dwg");
		// The DMS document is cached under the DMS document ID, inside the fixture's Cache folder.
		assertTrue(local, local.startsWith(fx.path("Cache")));
		assertEquals("dms drawing", read(new File(local)));
		// Closed here because fx is about to be replaced, and tearDown would only close the second
		// fixture.
		fx.close();

		// a plain DocID: the [DMS] entry of the INI finds it and gives it its DMS index
		fx = new DocumentsFixture("[DMS]\nDMS1=" + url);
		// The DocID has no DMS index; the next assertion shows the open filled it in from the DMS1
		// entry.
		doc = fx.open(new DocID("a.dwg"));
		assertEquals(url, doc.getDMSIndex());
		assertEquals("a.dwg", doc.getDMSDocID());
		assertEquals("dms drawing".length(), fx.size(doc));
	}

	@Test
	public void propertiesAreSetAndReadOnTheDms() throws Exception {
		DocID doc = openA();
		// Tags gets an array of values and Title a value with angle brackets; both must come back
		// unchanged below.
		fx.vcet.fileSetProperties(fx.session, doc, new Property[] {
				new Property("Title", "Plan <A>"), new Property("Tags", new String[] { "x", "y" }) });
		fx.vcet.fileSetProperty(fx.session, doc, new Property("Status", "approved"));
		// The single-property call is checked on the server's own .props file, not through the
		// session.
		assertTrue(read(new File(folder, "a.dwg.props")).contains("Status=approved"));

		// CSI_DocSize was never set; the DMS derives it from the 11-byte file and returns it as
		// the string "11".
		Property[] p = fx.vcet.fileGetProperties(fx.session, doc, new String[] { "Title", "CSI_DocSize" });
		assertEquals("Plan <A>", p[0].getValue());
		assertEquals("11", p[1].getValue());
		// The same lookup taking Property objects as names; a multi-valued property is read back
		// with getValues.
		p = fx.vcet.fileGetProperties(fx.session, doc, new Property[] { new Property("Tags") });
		assertArrayEquals(new String[] { "x", "y" }, p[0].getValues());
		assertEquals("approved", fx.vcet.fileGetProperty(fx.session, doc, "Status").getValue());
		assertEquals("a.dwg", fx.vcet.fileGetProperty(fx.session, doc, new Property("CSI_DocName")).getValue());
		// An unknown property yields null rather than an exception.
		assertNull(fx.vcet.fileGetProperty(fx.session, doc, "Unknown"));

		// an ERROR answer reaches the caller as the DMS sent it
		new File(folder, "a.dwg").delete();
		// With a.dwg deleted, the server answers the property request with an ERROR line.
		try {
			fx.vcet.fileGetProperty(fx.session, doc, "Title");
			fail("document gone");
		} catch (DMSRemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ERROR 404: No document a.dwg"));
		}
	}

	/**
	 * useEngine has to run before open, since it only applies to documents created after it.
	 */
	@Test
	public void renditionFromFileConvertIsSavedOnTheDms() throws Exception {
		fx = new DocumentsFixture();
		// WritingEngine makes the conversion write a file with content "converted".
		fx.useEngine(new WritingEngine(fx));
		DocID doc = fx.open(new DocID("a.dwg", url));
		VectorConvertOptions pdf = new VectorConvertOptions();
		pdf.setFormat("PDF");
		// As a rendition, the PDF is stored on the DMS next to its document instead of being
		// streamed back, so fileConvert returns null.
		pdf.setRendition(true);
		assertNull(fx.vcet.fileConvert(fx.session, doc, pdf));
		// The rendition is named after its document with the format as suffix.
		assertEquals("converted", read(new File(folder, "a.dwg.PDF")));
		Property renditions = fx.vcet.fileGetProperty(fx.session, doc, "CSI_Renditions");
		assertEquals("PDF", renditions.getValue());
		// Each rendition is listed with its own DMS document ID as a child property.
		assertEquals("a.dwg.PDF", renditions.getSinglePropertyValue("CSI_DocID"));
	}

	@Test
	public void markupIsSavedOnTheDmsAndListedOnItsDocument() throws Exception {
		DocID doc = openA();
		Property markup = new Property("Markup", new Property[] {
				new Property("CSI_DocName", "red.mkp"), new Property("CSI_DocAuthor", "tester") });
		// The markup's CSI_DocName becomes its file name on the DMS, and the returned property
		// carries it back as CSI_DocID.
		Property saved = fx.vcet.fileMarkupSave(fx.session, doc, markup, "markup data".getBytes(), Boolean.TRUE);
		assertEquals("Markup", saved.getName());
		assertEquals("red.mkp", saved.getSinglePropertyValue("CSI_DocID"));
		assertEquals("markup data", read(new File(folder, "red.mkp")));
	}

	@Test
	public void markupIsDeletedFromTheDms() throws Exception {
		// Seeds an existing markup: its file, and a CSI_Markup entry in the document's .props that
		// lists it.
		write(folder, "old.mkp", "old markup");
		write(folder, "a.dwg.props", "CSI_Markup.old.mkp=old.mkp\n");
		DocID doc = openA();
		// The seeded markup is listed under CSI_Markups as a Markup child, which is what
		// fileDeletePropertyObject takes.
		Property old = fx.vcet.fileGetProperty(fx.session, doc, "CSI_Markups").getChildrenWithName("Markup")[0];
		fx.vcet.fileDeletePropertyObject(fx.session, doc, old);
		// Deleting removes the markup's file on the DMS as well as its entry.
		assertFalse(new File(folder, "old.mkp").exists());
		// Once no markup is left, getChildrenWithName returns null rather than an empty array.
		assertNull(fx.vcet.fileGetProperty(fx.session, doc, "CSI_Markups").getChildrenWithName("Markup"));
	}

	@Test
	public void downloadFollowsTheDmsRedirect() throws Exception {
		// A second DMS server over its own folder holds the real drawing and demands credentials
		// through its .dms file.
		File b = tmp.newFolder("b");
		String urlB = start(b);
		write(b, "b.dwg", "drawing kept at b");
		write(b, ".dms", "user=bob\npassword=pw\nticket=T-1\n");
		write(folder, "r.dwg", "placeholder");
		// The ':' characters in the URL are backslash-escaped as in a Java properties file, so
		// they are read back unchanged.
		write(folder, "r.dwg.props", "CSI_Redirected=true\nCSI_RedirectServer=" + urlB.replace(":", "\\:")
				+ "\nCSI_RedirectDocID=b.dwg\nCSI_RedirectTicket=T-1\n");
		fx = new DocumentsFixture();
		// Opening the placeholder r.dwg makes the first DMS answer with the redirect to b.dwg on
		// the second server.
		DocID doc = fx.open(new DocID("r.dwg", url));
		assertEquals("drawing kept at b".length(), fx.size(doc)); // not the 11 bytes of r.dwg
	}

	@Test
	public void refusedAuthorizationIsAnsweredWithTheLoginFormThenTheSessionCookieIsKept() throws Exception {
		// With credentials in .dms, the server refuses requests that do not carry them.
		write(folder, ".dms", "user=alice\npassword=secret\n");
		fx = new DocumentsFixture();
		// Only fileCreate is called here, so the failing fileOpen can be caught separately.
		DocID doc = fx.vcet.fileCreate(fx.session, new DocID("a.dwg", url), null);
		try {
			fx.vcet.fileOpen(fx.session, doc, null, null, Boolean.FALSE);
			fail("no credentials");
		} catch (DMSRemoteException e) {
			// The refusal arrives as a DMSRemoteException with the DMS status text, a login form
			// and the DocID that was refused.
			assertTrue(e.getMessage(), e.getMessage().contains("FAIL 401"));
			assertEquals("user", e.getGuiElements()[0].getID());
			assertEquals("password", e.getGuiElements()[1].getID());
			assertEquals(doc, e.getDMSDocID());
		}
		// A fresh DocID is created for the retry with credentials.
		doc = fx.vcet.fileCreate(fx.session, new DocID("a.dwg", url), null);
		// The credentials are given as properties whose names match the IDs of the form's fields.
		fx.vcet.fileOpen(fx.session, doc, new Authorization(null, new Property[] {
				new Property("user", "alice"), new Property("password", "secret") }, null), null, Boolean.FALSE);
		assertEquals("dms drawing".length(), fx.size(doc));

		// without credentials now: the DMS session cookie DMSClient keeps goes with the call
		fx.vcet.setAuthorization(fx.session, doc, new Authorization("x=1", null, null));
		// An Authorization carrying only a cookie string and no credentials; the call still
		// succeeds.
		assertEquals("11", fx.vcet.fileGetProperty(fx.session, doc, "CSI_DocSize").getValue());
		// getAuthorization returns the session's cookies Base64-encoded; decoded, they include the
		// DMS session cookie set at login.
		String cookies = new String(Base64.getDecoder().decode(fx.vcet.getAuthorization(fx.session, doc)), "UTF-8");
		assertTrue(cookies, cookies.contains("DMSSESSION="));
	}

	@Test
	public void missingDocumentAndUnlicensedVueLinkAreRefused() throws Exception {
		fx = new DocumentsFixture();
		try {
			// No file named none.dwg exists in the DMS folder.
			fx.open(new DocID("none.dwg", url));
			fail("no such document");
		} catch (VueRemoteException e) {
			// its DMS answers 404: the DMS index is dropped and the plain data source is asked
			assertTrue(e.getMessage(), e.getMessage().contains("no protocol: none.dwg"));
		}
		// The key contains an escaped colon, as in a properties file, so the link ID reads back
		// whole.
		write(folder, "a.dwg.props", "VueLinkID=Melsanor\\:Link7\n");
		try {
			fx.open(new DocID("a.dwg", url));
			fail("the session's licence has no VueLinks");
		} catch (VueRemoteException e) {
			// The fixture's session holds an empty licence, so any VueLink ID is refused with this
			// exact message.
			assertEquals("VueLink Link7 is not licensed", e.getMessage());
		}
	}
}
