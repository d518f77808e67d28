package com.melsanor.jvueserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.Property;
import com.melsanor.core.SymbolLibraryRequest;
import com.melsanor.jvueserver.docserver.JVcetControlImpl;
import com.melsanor.jvueserver.ole.OleFileBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Symbol libraries listed, read and made through VCETConnection, the data source, SymbolManager and the engine. */
public class SymbolJobsTest {

	/**
	 * The engine stand-in with what the viewing engine does for symbols: it "converts" native
	 * drawings to metafiles and writes a library file (one symbol per file) into the symbol folder.
	 */
	private class SymbolEngine extends JVcetControlImpl {
		/**
		 * Each request forwarded to the engine, in order, so a test can check which local files
		 * reached it and that delete does not.
		 */
		final List<SymbolLibraryRequest> requests = new ArrayList<SymbolLibraryRequest>();

		SymbolEngine() throws RemoteException {
			// Uses the fixture's Profiles folder, so setUp must create fx before the engine.
			super(null, fx.path("Profiles"));
		}

		@Override
		public byte[] convertToWMF(byte[] content) {
			return ("wmf:" + new String(content)).getBytes();
		}

		@Override
		public boolean fileProcessSymbolLibrary(long id, SymbolLibraryRequest r) {
			requests.add(r);
			// One symbol per requested file, named S0, S1 and so on, so an edit with two files
			// yields two symbols.
			String[] symbols = new String[r.getNumFiles()];
			for (int i = 0; i < symbols.length; i++) {
				symbols[i] = "S" + i;
			}
			return library(r.getLibraryName(), r.getLibraryDescription(), symbols);
		}
	}

	private DocumentsFixture fx;
	private SymbolEngine engine;
	private DocID doc;

	@Before
	public void setUp() throws Exception {
		fx = new DocumentsFixture();
		engine = new SymbolEngine();
		fx.useEngine(engine);
		fx.file("srv1/plan.dwg", "a drawing");
		doc = fx.open("server://plan.dwg");
	}

	@After
	public void tearDown() throws Exception {
		fx.close();
	}

	/** NUL padded fixed-size strings ("text|size") and little-endian ints, as the C structures are stored */
	private static byte[] fields(Object... values) {
		// The largest record, LibraryName, is five 260-byte fields plus one of 1024, 2324 bytes,
		// well inside 4096.
		ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
		for (Object v : values) {
			if (v instanceof Integer) {
				b.putInt((Integer) v);
			} else {
				String[] s = ((String) v).split("\\|");
				// Puts the text, then moves the position to the end of the field, so the skipped
				// bytes stay zero as NUL padding; "Pipes|260" writes 5 bytes and skips 255.
				b.put(s[0].getBytes()).position(b.position() + Integer.parseInt(s[1]) - s[0].length());
			}
		}
		// Only the bytes up to the position, not the whole buffer.
		return Arrays.copyOf(b.array(), b.position());
	}

	/** writes Symbols/name.smb; each symbol has a native drawing copy and an icon */
	private boolean library(String name, String description, String... symbols) {
		OleFileBuilder b = new OleFileBuilder();
		// The stream names and version come from SymbolManager's own constants, so the file
		// matches what it reads.
		b.stream(0, SymbolManager.CSILIbInfo, SymbolManager.LibVersion.getBytes());
		// Six strings, in the order the listing gives them back: name, description, author tester,
		// then three empty ones.
		b.stream(0, SymbolManager.LibraryName, fields(name + "|260", description + "|260", "tester|260", "|260", "|1024", "|260"));
		for (int i = 0; i < symbols.length; i++) {
			int s = b.storage(0, "S" + i);
			// The symbol name sits in the second field; the other strings stay empty and the two
			// ints are 0 and 1000.
			b.stream(s, "SymbolInfo", fields("|260", symbols[i] + "|260", "|260", 0, 1000, "|260"));
			// There is no MetafileBits stream, only FileCopy, so a metafile request must go
			// through the engine's convertToWMF.
			b.stream(s, "FileCopy", ("drawing of " + symbols[i]).getBytes()).stream(s, "BitmapBits", new byte[] { 1, 2 });
		}
		try {
			// An IOException becomes false, the boolean that fileProcessSymbolLibrary returns.
			Files.write(new File(fx.path("Symbols"), name + ".smb").toPath(), b.build());
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private Property[] libraries() throws Exception {
		// The libraries come back as the children of one property of the open document.
		Property list = fx.vcet.fileGetProperty(fx.session, doc, "CSI_SymbolLibraries");
		assertEquals("CSI_SymbolLibraries", list.getName());
		return list.getChildren();
	}

	private Boolean process(int action, String name, String description, String editLibrary, String... files) throws Exception {
		// Author is always tester and the fourth field empty; action selects create, edit or
		// delete.
		SymbolLibraryRequest r = new SymbolLibraryRequest(name, description, "tester", "", action, files);
		r.setEditLibrary(editLibrary);
		Boolean[] result = fx.vcet.fileProcessSymbolLibrary(fx.session, doc, r);
		// One document asked, so one answer.
		assertEquals(1, result.length);
		return result[0];
	}

	@Test
	public void libraryIsListedAndANativeSymbolDrawingIsMadeAMetafileByTheEngine() throws Exception {
		library("Pipes", "Pipe parts", "Pump", "Valve");
		// The path names the library, and its one child names what to fetch: here the Pump
		// metafile.
		Property metafile = new Property("SymbolLibrary", "Pipes", new Property[] { new Property("SymbolMetafile", "Pump") });
		// asked before any listing (a client that kept the names from an earlier run of the server)
		assertEquals("wmf:drawing of Pump", new String((byte[]) fx.vcet.fileGetPropertyObject(fx.session, doc, metafile)));
		// A null value asks for every icon of the library; two symbols give two icons.
		Property icons = new Property("SymbolLibrary", "Pipes", new Property[] { new Property("SymbolIcons", (String) null) });
		assertEquals(2, ((byte[][]) fx.vcet.fileGetPropertyObject(fx.session, doc, icons)).length);

		Property[] libs = libraries();
		assertEquals(1, libs.length);
		assertArrayEquals(new String[] { "Pipes", "Pipe parts", "tester", "", "", "" }, libs[0].getValues());
		assertEquals(2, libs[0].getChildren().length);
		assertEquals("MarkupSymbol", libs[0].getChildren()[0].getName());
	}

	@Test
	public void libraryIsAddedFromCachedFilesThenEditedAndDeleted() throws Exception {
		PAN_CtlFileInfo upload = new PAN_CtlFileInfo();
		upload.setFileName("upload://client/valve.dwg");
		upload.setFileSize(5);
		// The upload is sent gzip-compressed, as ServerOutputStream unpacks it into the local
		// cache under the upload URL.
		ServerOutputStream out = fx.vcet.sessionGetServerOutputStream(fx.session, upload);
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
			gzip.write("valve".getBytes());
		}
		out.write(zipped.toByteArray());
		out.close();

		// added before any listing: the new library is loaded with the others
		assertTrue(process(SymbolLibraryRequest.CREATE_LIBRARY, "Valves", "Valve parts", null, "upload://client/valve.dwg"));
		String local = engine.requests.get(0).getFile(0); // the engine is given the cached file
		assertEquals(fx.vcet.getLocalCache().getLocalName("upload://client/valve.dwg"), local);
		assertEquals("valve", new String(Files.readAllBytes(new File(local).toPath())));
		Property[] libs = libraries();
		assertEquals(1, libs.length);
		assertEquals("Valve parts", libs[0].getValues()[1]);

		// Edits Valves with the existing S0 and the upload; the engine writes two symbols, so the
		// listing shows two children and the new description.
		assertTrue(process(SymbolLibraryRequest.EDIT_LIBRARY, "Valves", "Gate valves", "Valves", "S0", "upload://client/valve.dwg"));
		libs = libraries();
		assertEquals(1, libs.length);
		assertEquals("Gate valves", libs[0].getValues()[1]);
		assertEquals(2, libs[0].getChildren().length);

		assertTrue(process(SymbolLibraryRequest.DELETE_LIBRARY, "Valves", null, null));
		assertFalse(new File(fx.path("Symbols"), "Valves.smb").exists());
		assertEquals(0, libraries().length);
		// The file is already gone, so a second delete returns false.
		assertFalse(process(SymbolLibraryRequest.DELETE_LIBRARY, "Valves", null, null));
		assertEquals(2, engine.requests.size()); // delete does not reach the engine
	}

	@Test
	public void libraryIsDeletedBeforeAnyListing() throws Exception {
		// Deleting before any listing must still find a file written straight into the Symbols
		// folder.
		library("Pipes", "Pipe parts", "Pump");
		assertTrue(process(SymbolLibraryRequest.DELETE_LIBRARY, "Pipes", null, null));
		assertFalse(new File(fx.path("Symbols"), "Pipes.smb").exists());
	}
}
