/*
 * Opens a document from server directory 1 and checks what the open document gives through
 * VCETConnection: file and page info, 3D tree, clone and close, conversion to PDF and the
 * metafile. Tests that need written output swap in WritingEngine before opening; the others use
 * the fixture's default engine. tearDown closes fx, which every test sets.
 */
package com.melsanor.jvueserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.VectorConvertOptions;
import com.melsanor.core.VueRemoteException;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/** A document from a server folder queried, converted and made into a metafile through Document and the engine. */
public class DocumentViewTest {

	private DocumentsFixture fx;

	@After
	public void tearDown() throws Exception {
		fx.close();
	}

	/**
	 * plan.dwg holds 9 bytes ("a drawing") with a fixed modification time, so size and date can be
	 * asserted exactly.
	 */
	private DocID openPlan(String... settings) throws Exception {
		fx = new DocumentsFixture(settings);
		fx.file("srv1/plan.dwg", "a drawing").setLastModified(1500000000000L);
		return fx.open("server://plan.dwg");
	}

	@Test
	public void infoAndPagesOfTheOpenDocumentComeFromTheEngine() throws Exception {
		DocID doc = openPlan();
		PAN_CtlFileInfo info = fx.vcet.fileInfo(fx.session, doc, Boolean.TRUE);
		assertEquals("server://plan.dwg", info.getFileName()); // not the local name
		// 9 bytes, the length of "a drawing".
		assertEquals(9, info.getFileSize());
		// The date is the file's modification time set in openPlan.
		assertEquals(1500000000000L, info.getDate());
		assertEquals(1, info.getPagesNumber());
		assertEquals(1, fx.vcet.documentInfo(fx.session, doc).getDefaultPage());
		assertEquals(1, fx.vcet.pageInfo(fx.session, doc, 1).getInsertion().page);
		try {
			fx.vcet.pageInfo(fx.session, doc, 2);
			fail("page 2 of 1");
		} catch (VueRemoteException e) {
			// A request for page 2 of a one-page document fails with this exact message.
			assertEquals("Invalid page number", e.getMessage()); // the engine stays on page 1
		}
		// The engine's 3D tree is empty here, so the gzipped result decompresses to an empty
		// string.
		assertEquals("", DocumentDownloadTest.gunzip(fx.vcet.fileGet3DTree(fx.session, doc, 1, 0))); // gzip of the engine's tree

		// The clone is a separate open document and stays usable after the original is closed.
		DocID clone = fx.vcet.fileClone(fx.session, doc);
		fx.vcet.fileClose(fx.session, doc);
		// A closed document reports false as its state.
		assertFalse(fx.vcet.fileGetState(fx.session, doc));
		assertEquals(9, fx.size(clone));
		try {
			fx.size(doc);
			fail("closed");
		} catch (VueRemoteException e) {
			// Any call on the closed DocID fails as an invalid document identifier.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid document identifier"));
		}
	}

	@Test
	public void convertedFileIsStreamedGzippedFromTheCacheAndThenDeleted() throws Exception {
		fx = new DocumentsFixture();
		// WritingEngine has to be in place before the open, so the conversion writes real output.
		fx.useEngine(new WritingEngine(fx));
		fx.file("srv1/plan.dwg", "a drawing");
		DocID doc = fx.open("server://plan.dwg");

		VectorConvertOptions pdf = new VectorConvertOptions();
		pdf.setFormat("PDF");
		// Without rendition set, the converted file is streamed back instead of saved elsewhere.
		ServerInputStream converted = fx.vcet.fileConvert(fx.session, doc, pdf);
		assertEquals("converted", DocumentDownloadTest.gunzip(converted.readAllAndClose()));
		// Once streamed, the temporary converted file is no longer in the Cache folder.
		assertFalse(new File(fx.home, "Cache/converted.PDF").exists());
	}

	@Test
	public void metafileIsMadeIntoTheCacheAndStreamed() throws Exception {
		// Turns on the metafile cache that the fixture's defaults turn off.
		fx = new DocumentsFixture("jvueserver.metacache.enable=true");
		fx.useEngine(new WritingEngine(fx));
		fx.file("srv1/plan.dwg", "a drawing");
		DocID doc = fx.open("server://plan.dwg");

		// The metafile made by the engine comes back as a stream of its raw bytes.
		assertEquals("metafile", new String(fx.vcet.fileGetMetafile(fx.session, doc, Boolean.TRUE).readAllAndClose()));
		// The metafile is cached under the document's URL with the CSI_METAFILE_CACHE suffix.
		String metafile = fx.vcet.getLocalCache().getLocalName("server://plan.dwg" + Cache.CSI_METAFILE_CACHE);
		assertTrue(metafile, metafile.startsWith(fx.path("Cache")));
		assertEquals("metafile", new String(Files.readAllBytes(new File(metafile).toPath()))); // kept for the next open
		// Making the metafile leaves the session's document open.
		assertEquals(9, fx.size(doc)); // the session's document stays open
	}
}
