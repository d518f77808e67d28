/*
 * Exercises the server-file calls of the VCET connection against a DocumentsFixture that setUp
 * builds and tearDown closes for each test. Files are placed with fx.file, then listed with
 * sessionGetServerFiles, fetched with sessionDownloadServerFile, or looked up as OpenGL libraries.
 * Each refusal goes through refused, which only checks the start of the VueRemoteException
 * message.
 */
package com.melsanor.jvueserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melsanor.core.RemoteFile;
import com.melsanor.core.RemoteFileData;
import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Server folders listed, files of the server home downloaded, OpenGL libraries handed out. */
public class ServerFilesTest {

	private DocumentsFixture fx;

	@Before
	public void setUp() throws Exception {
		fx = new DocumentsFixture();
	}

	@After
	public void tearDown() throws Exception {
		fx.close();
	}

	/**
	 * Sorted set of paths, so the assertions compare listings without depending on the order the
	 * server returns files in.
	 */
	private static TreeSet<String> names(File[] files) {
		TreeSet<String> names = new TreeSet<String>();
		for (File f : files) {
			names.add(f.getPath());
		}
		return names;
	}

	@Test
	public void serverFoldersAreListedFromTheRootDown() throws Exception {
		fx.file("srv1/a.dwg", "a");
		fx.file("srv1/sub/b.dwg", "b");
		fx.file("srv2/c.dwg", "c");
		RemoteFileData data = fx.vcet.sessionGetServerFiles(fx.session, new RemoteFileData());
		RemoteFile root = data.getRemoteFiles()[0];
		assertEquals(new TreeSet<String>(Arrays.asList("server://@1", "server://@2")), names(root.listFiles()));
		assertEquals(new TreeSet<String>(Arrays.asList("server://@1/a.dwg", "server://@1/sub")),
				names(data.getFile("server://@1").listFiles()));

		// With rootLoaded set and one folder given, the answer's first file is that folder with
		// its own children, here only sub/b.dwg.
		RemoteFileData more = new RemoteFileData(); // the client opens a folder
		more.setRootLoaded(true);
		more.setRemoteFiles(new RemoteFile[] { new RemoteFile("server://@1/sub") });
		more = fx.vcet.sessionGetServerFiles(fx.session, more);
		assertEquals(new TreeSet<String>(Arrays.asList("server://@1/sub/b.dwg")), names(more.getRemoteFiles()[0].listFiles()));
		assertTrue(data.getIcons().length > 0);
	}

	@Test
	public void filesOfTheServerHomeAreDownloadedAndNothingOutside() throws Exception {
		fx.file("ui/default.gui", "user interface");
		String name = fx.home.getPath() + "/ui/default.gui"; // relative to the base dir
		assertEquals("user interface", new String(fx.vcet.sessionDownloadServerFile(fx.session, name, null)));

		// Three refusals: a name climbing out with .., a file that does not exist, and a session
		// number the fixture never granted.
		refused(() -> fx.vcet.sessionDownloadServerFile(fx.session, "../outside.txt", null),
				"Invalid file name, request refused.");
		refused(() -> fx.vcet.sessionDownloadServerFile(fx.session, name + ".missing", null), "Unable to open file");
		refused(() -> fx.vcet.sessionDownloadServerFile(new SessionID(1), name, null), "Invalid session, request refused.");
	}

	@Test
	public void openGLLibraryIsTakenFromTheOpenGLFolder() throws Exception {
		// Linux is found by the jar's name in the opengl folder, Windows through
		// opengl.properties; the macosx-ppc entry points at outside.jar, which exists, so its
		// refusal must come from the security check and not from a missing file.
		fx.file("opengl/jogl-natives-linux-amd64.jar", "linux library");
		fx.file("opengl/opengl.properties", "windows-x86=jogl-win32.jar\nmacosx-ppc=../outside.jar\n");
		fx.file("opengl/jogl-win32.jar", "windows library");
		fx.file("outside.jar", "not a library");
		assertArrayEquals("linux library".getBytes(), fx.vcet.fileGetOpenGLLibrary(fx.session, "Linux", "6.1", "amd64", "jogl"));
		assertArrayEquals("windows library".getBytes(), fx.vcet.fileGetOpenGLLibrary(fx.session, "Windows 10", "10.0", "x86", "jogl"));

		refused(() -> fx.vcet.fileGetOpenGLLibrary(fx.session, "SunOS", "5.10", "sparc", "jogl"), "Failed to find OpenGL library");
		refused(() -> fx.vcet.fileGetOpenGLLibrary(fx.session, "Mac OS X", "10.4", "ppc", "jogl"), "Security check failed.");
	}

	@Test
	public void openGLLibraryIsFoundInAFolderGivenWithoutTrailingSeparator() throws Exception {
		// getOpenGLDir falls back to the base dir, which has no trailing separator
		fx.file("opengl/jogl-natives-linux-amd64.jar", "linux library");
		// getLocalFile gives a path, not bytes, so the file is read back to prove the right jar
		// was found.
		String lib = OpenGLServerLoader.getLocalFile(fx.path("opengl"), "Linux", "6.1", "amd64", "jogl");
		assertEquals("linux library", new String(Files.readAllBytes(new File(lib).toPath())));
	}

	/**
	 * fail throws an AssertionError, which this catch does not take, so a call that succeeds fails
	 * the test with the expected message.
	 */
	private static void refused(Callable<?> call, String message) throws Exception {
		try {
			call.call();
			fail("must be refused: " + message);
		} catch (VueRemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}
}
