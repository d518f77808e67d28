package com.melsanor.jvueserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melsanor.core.Authorization;
import com.melsanor.core.DMSRemoteException;
import com.melsanor.core.DocID;
import com.melsanor.core.GUIElement;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_RESOURCEINFO;
import com.melsanor.core.Property;
import com.melsanor.core.VueRemoteException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Documents got into the cache by URL (http, ftp, server://, upload://, xref) and opened in the engine stand-in. */
public class DocumentDownloadTest {

	private HttpFiles http;
	private DocumentsFixture fx;

	@Before
	public void setUp() throws Exception {
		http = new HttpFiles();
		fx = new DocumentsFixture();
	}

	@After
	public void tearDown() throws Exception {
		http.close();
		fx.close();
	}

	@Test
	public void httpDocumentIsDownloadedIntoTheCacheOnceAndOpened() throws Exception {
		http.files.put("/docs/plan.dwg", "first drawing");
		// fx.open runs fileCreate then fileOpen, as a client does.
		DocID doc = fx.open(http.url("/docs/plan.dwg"));

		PAN_CtlFileInfo info = fx.vcet.fileInfo(fx.session, doc, Boolean.FALSE);
		// fileInfo reports the original URL, not the cache path.
		assertEquals(http.url("/docs/plan.dwg"), info.getFileName());
		assertEquals("first drawing".length(), info.getFileSize());
		String local = fx.vcet.getLocalCache().getLocalName(http.url("/docs/plan.dwg"));
		assertTrue(local, local.startsWith(fx.path("Cache")));
		assertEquals("first drawing", new String(Files.readAllBytes(new File(local).toPath())));
		assertEquals(2, http.requests.size()); // file info, then the download

		fx.vcet.fileClose(fx.session, doc);
		// A second open, after the close, finds the copy in the cache.
		fx.open(http.url("/docs/plan.dwg"));
		assertEquals(3, http.requests.size()); // cached: file info only

		http.files.put("/docs/plan.dwg", "changed drawing!");
		assertEquals("changed drawing!".length(), fx.size(fx.open(http.url("/docs/plan.dwg"))));
		// Two more requests: the file info shows a new size, so the file is downloaded again.
		assertEquals(5, http.requests.size()); // another size: downloaded again

		ServerInputStream download = fx.vcet.sessionFileDownload(fx.session, new DocID(http.url("/docs/plan.dwg")));
		// sessionFileDownload streams the cached copy, gzip-compressed.
		assertEquals("changed drawing!", gunzip(download.readAllAndClose())); // the cached copy, gzipped
		// One more HTTP request, yet the cached file stays in place.
		assertEquals(6, http.requests.size());
		assertTrue(new File(local).exists());
	}

	@Test
	public void basicAuthenticationIsAskedWithTheLoginFormAndTakenFromTheUrl() throws Exception {
		http.files.put("/secure/plan.dwg", "secret drawing");
		// The test server answers 401 for paths under /secure when no credentials come with the
		// request.
		try {
			fx.open(http.url("/secure/plan.dwg"));
			fail("401 must be refused");
		} catch (DMSRemoteException e) {
			GUIElement[] form = e.getGuiElements();
			// Element 0 carries the server's challenge text, element 2 the user ID field.
			assertEquals(4, form.length); // text, Type (Basic), Userid, Password
			assertTrue(form[0].getLabel(), form[0].getLabel().contains("Basic realm=\"docs\""));
			assertEquals("Userid", form[2].getLabel());
		}
		// Credentials placed in the URL's user-info part are sent as a Basic Authorization header.
		DocID doc = fx.open(http.url("/secure/plan.dwg").replace("://", "://user:pw@"));
		assertEquals("secret drawing".length(), fx.size(doc));
		// Each request is recorded as its path followed by the Authorization header the server
		// received.
		assertTrue(http.requests.toString(), http.requests.contains("/secure/plan.dwg Basic dXNlcjpwdw=="));
	}

	@Test
	public void withNtlmOnHttpClientDownloadsAndAsksForADomain() throws Exception {
		// The fixture from setUp is closed before a new one is built with NTLM enabled.
		fx.close();
		fx = new DocumentsFixture("jvueserver.ntlm.enable=true");
		http.files.put("/secure/plan.dwg", "secret drawing");
		try {
			fx.open(http.url("/secure/plan.dwg"));
			fail("401 must be refused");
		} catch (DMSRemoteException e) {
			GUIElement[] form = e.getGuiElements();
			// With NTLM enabled, the login form ends with a Domain field.
			assertEquals("Domain", form[form.length - 1].getLabel());
		}
		// Credentials are set for the whole session, not per document, and apply to the next open
		// of the same URL.
		fx.vcet.setAuthorization(fx.session, new Authorization(null, new Property[] {
				new Property("Type", "Basic"), new Property("Userid", "user"), new Property("Password", "pw") }));
		assertEquals("secret drawing".length(), fx.size(fx.open(http.url("/secure/plan.dwg"))));
	}

	@Test
	public void serverUrlsResolveInTheServerDirectoriesOnly() throws Exception {
		// srv1 and srv2 are server directories 1 and 2 in the fixture's INI; outside.txt lies in
		// neither.
		fx.file("srv1/a.txt", "in one");
		fx.file("srv2/sub/b.txt", "in two");
		fx.file("outside.txt", "outside");
		assertEquals("in one".length(), fx.size(fx.open("server://a.txt")));
		assertEquals("in two".length(), fx.size(fx.open("server://@2/sub/b.txt")));
		assertTrue(fx.vcet.fileExists(fx.session, new DocID("server://@2/sub/b.txt"), null));

		// Both paths climb out of their directory through "..", so they are refused even though
		// the target files exist.
		refused("server://@1/../outside.txt", "out of permitted path");
		refused("server://@2/sub/../../srv1/a.txt", "out of permitted path");
		refused("server://missing.txt", "does not exist");
		try {
			// fileExists reports a missing server file by throwing, not by returning false.
			fx.vcet.fileExists(fx.session, new DocID("server://@2/b.txt"), null);
			fail("missing file");
		} catch (VueRemoteException e) { // an answer, not false
			assertTrue(e.getMessage(), e.getMessage().contains("does not exist"));
		}
		refused("file://" + fx.path("outside.txt"), "Unsupported protocol");
		refused(http.url("/docs/missing.dwg"), "Unable to download");
	}

	@Test
	public void ftpDocumentIsDownloadedWithTheCredentialsOfItsUrl() throws Exception {
		try (FtpFiles ftp = new FtpFiles()) {
			ftp.files.put("/dir/plan.dwg", "ftp drawing");
			// Gives an ftp URL with user and password in its user-info part.
			String url = ftp.url("user:pw", "/dir/plan.dwg");
			assertEquals("ftp drawing".length(), fx.size(fx.open(url)));
			String local = fx.vcet.getLocalCache().getLocalName(url); // ftp keeps the credentials in the URL
			assertTrue(local, local.startsWith(fx.path("Cache")));
			assertEquals("ftp drawing", new String(Files.readAllBytes(new File(local).toPath())));
			// The server log shows login, change to the directory, then retrieval of the file by
			// name.
			assertTrue(ftp.commands.toString(), ftp.commands.containsAll(List.of("USER user", "PASS pw", "CWD dir", "RETR plan.dwg")));

			// A wrong password makes the open fail, while the log shows the password was sent.
			refused(ftp.url("user:wrong", "/dir/plan.dwg"), "Unable to open connection");
			assertTrue(ftp.commands.toString(), ftp.commands.contains("PASS wrong")); // refused by the server
		}
	}

	static String gunzip(byte[] gzip) throws IOException {
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(gzip))) {
			// Decodes the bytes with the platform default charset, enough for the ASCII texts of
			// these tests.
			return new String(in.readAllBytes());
		}
	}

	private void refused(String url, String message) {
		try {
			// Any VueRemoteException counts, including its DMSRemoteException subclass, as long as
			// the message matches.
			fx.open(url);
			fail(url + " must be refused");
		} catch (VueRemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void uploadedFileIsOpenedAsUploadUrl() throws Exception {
		PAN_CtlFileInfo upload = new PAN_CtlFileInfo();
		upload.setFileName("upload://client/plan.dwg");
		upload.setFileSize("uploaded drawing".length());
		upload.setDate(1500000000000L);
		// Before any data is sent, the cache has no entry for the uploaded file, so the lookup
		// gives null.
		assertNull(fx.vcet.sessionGetFileCacheInfo(fx.session, upload));
		refused("upload://client/plan.dwg", "Empty local file");

		// The info object sets the upload's name, size and date; the returned stream writes into
		// the cache.
		ServerOutputStream out = fx.vcet.sessionGetServerOutputStream(fx.session, upload);
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
			gzip.write("uploaded drawing".getBytes());
		}
		out.write(zipped.toByteArray()); // the client sends gzip blocks
		out.close();
		// After the stream is closed, the cache lookup returns the same info object that was
		// passed in.
		assertSame(upload, fx.vcet.sessionGetFileCacheInfo(fx.session, upload));

		DocID doc = fx.open("upload://client/plan.dwg");
		// The document name is the last segment of the upload URL.
		assertEquals("plan.dwg", doc.getDocName());
		assertEquals("uploaded drawing".length(), fx.size(doc));
	}

	@Test
	public void xrefIsTakenFromTheFolderOfItsParent() throws Exception {
		http.files.put("/docs/plan.dwg", "drawing");
		http.files.put("/docs/border.dwg", "xref");
		// The xref's own path is a Windows path that cannot be downloaded as is.
		DocID xref = new DocID("c:\\drawings\\border.dwg");
		xref.setXRef(true);
		xref.setParent(fx.open(http.url("/docs/plan.dwg")));
		// Only the file name is kept and looked up in the parent's HTTP folder, as the original
		// URL shows.
		DocID doc = fx.open(xref);
		assertEquals(http.url("/docs/border.dwg"), doc.getOriginalUrl());
		assertEquals("xref".length(), fx.size(doc));

		http.files.put("/docs/romans.shx", "font");
		PAN_RESOURCEINFO font = new PAN_RESOURCEINFO(0, "romans.shx", null, true); // missing, as the engine reports it
		// getPartialResults resolves the resource in place: it is no longer missing and gets both
		// the URL and a local file path.
		fx.vcet.getPartialResults(fx.session, doc, new PAN_RESOURCEINFO[] { font });
		assertFalse(font.isMissing());
		assertEquals(http.url("/docs/romans.shx"), font.getResolvedPath());
		assertEquals("font", new String(Files.readAllBytes(new File(font.getServerResolvedPath()).toPath())));

		DocID missing = new DocID("c:\\drawings\\title.dwg");
		missing.setXRef(true);
		// A second xref with the same parent, whose file is not on the HTTP server.
		missing.setParent(doc.getParent());
		try {
			fx.open(missing);
			fail("xref not found must be refused");
		} catch (VueRemoteException e) { // NativeDataSource looks next to the parent only
			assertTrue(e.getMessage(), e.getMessage().contains("Unable to download file " + http.url("/docs/title.dwg")));
		}
	}

	@Test
	public void archiveMemberIsOpenedFromTheExtractionFolderOfTheCachedArchive() throws Exception {
		http.files.put("/docs/set.zip", "an archive");
		// WritingEngine writes the archive members that the open below and the assertions expect.
		fx.useEngine(new WritingEngine(fx)); // the stand-in extracts nothing
		// The archiveindex=2 suffix selects the archive's second member, here in a subfolder.
		DocID doc = fx.open(http.url("/docs/set.zip.archiveindex=2"));
		assertEquals("sub/member2.dwg", doc.getDocName());
		assertEquals("second".length(), fx.size(doc));

		Cache cache = fx.vcet.getLocalCache();
		String extracted = cache.getExtractionDir(http.url("/docs/set.zip"), true);
		// Members are extracted into a folder named after the archive's cached file plus
		// ".extracted/".
		assertEquals(cache.getLocalName(http.url("/docs/set.zip")) + ".extracted/", extracted);
		// Each member has its own cache name inside the extraction folder, keyed by its
		// archiveindex URL.
		assertEquals(extracted + "member1.dwg", cache.getLocalName(http.url("/docs/set.zip.archiveindex=1")));
		// Two requests, file info and download: opening the member fetched the archive once.
		assertEquals(2, http.requests.size()); // the archive, downloaded once
	}
}
