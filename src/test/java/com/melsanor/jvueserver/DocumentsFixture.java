package com.melsanor.jvueserver;

import com.melsanor.core.DocID;
import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.docserver.DocServerProxy;
import com.melsanor.jvueserver.docserver.JVcetControl;
import com.melsanor.jvueserver.docserver.JVcetControlImpl;
import com.melsanor.jvueserver.util.License;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Test helper: in this JVM, the objects JVueServer.start() makes for documents (settings and INI,
 * RMI registry, CacheImpl, VCETConnection, DocumentManager with the in-process engine stand-in,
 * SessionManager), and one session added the way SessionManager adds a session once the licence
 * check has granted it (the check itself is not run). The home folder is made under target/,
 * since the server's base dir is the working directory; it holds the INI, Cache/, Profiles/,
 * srv1/ and srv2/ (server directories 1 and 2) and opengl/.
 */
class DocumentsFixture implements AutoCloseable {

	static {
		// Loaded once per JVM, before any fixture calls into the library.
		System.loadLibrary("VueServer");
	}

	final File home;
	final int rmiPort;
	final JVueServer server;
	final VCETConnection vcet;
	final SessionID session;
	private final Registry registry;
	private final DocumentManager documentManager;

	/** settings: "name=value" pairs put over the defaults, or INI lines starting with "[" */
	DocumentsFixture(String... settings) throws Exception {
		this(ServerProcess.freePort(), true, settings);
	}

	/**
	 * withRegistry false: a second instance on the registry of the fixture on rmiPort; the caller
	 * sets -Djvueserver.processIndex=1 first, so that its VCETConnection takes that fixture's Cache.
	 */
	DocumentsFixture(int rmiPort, boolean withRegistry, String... settings) throws Exception {
		Files.createDirectories(Paths.get("target"));
		// Each fixture gets its own folder under target/, so tests share no cache or profiles.
		home = Files.createTempDirectory(Paths.get("target"), "docs").toFile();
		this.rmiPort = rmiPort;
		for (String dir : new String[] { "Profiles", "Cache", "Symbols", "Markups", "srv1", "srv2", "opengl" }) {
			new File(home, dir).mkdirs();
		}
		// Every folder of the INI points into the home, so nothing outside it is read or written.
		String ini = "[Users]\nDirectory=" + path("Profiles") + "\n[Cache]\nSize=1024\nDirectory=" + path("Cache")
				+ "\nSymbolDir=" + path("Symbols") + "\n[Markups]\nDirectory=" + path("Markups")
				+ "\n[Server]\nDirectory1=" + path("srv1") + "\nDirectory2=" + path("srv2")
				+ "\n[OpenGL]\nDirectory=" + path("opengl") + "\n[Sessions]\n";
		for (String s : settings) {
			// A setting starting with "[" may carry several INI lines; every other setting goes to
			// the properties.
			ini += s.startsWith("[") ? s + "\n" : ""; // INI lines, e.g. "[DMS]\nDMS1=url"
		}
		Files.write(new File(home, "VueServer.ini").toPath(), ini.getBytes());
		Properties p = new Properties();
		p.setProperty("jvueserver.hostname", "127.0.0.1");
		p.setProperty("jvueserver.rmi.port", String.valueOf(rmiPort));
		p.setProperty("jvueserver.inifile", home.getPath() + "/VueServer.ini"); // relative to the base dir
		// Put before the settings loop, so a setting can switch the metafile cache back on.
		p.setProperty("jvueserver.metacache.enable", "false");
		for (String s : settings) {
			if (!s.startsWith("["))
				p.setProperty(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		}
		File properties = new File(home, "jvueserver.properties");
		try (FileOutputStream out = new FileOutputStream(properties)) {
			p.store(out, null);
		}

		// JVueServer.start(), document part
		server = new JVueServer(properties.getPath());
		JVcetControlImpl.initializeLibrary(server.getSettings().getIniFile(), null);
		server.getSettings().loadIniFile();
		// A second instance creates no registry and uses the one already on rmiPort.
		registry = withRegistry ? LocateRegistry.createRegistry(rmiPort) : null;
		vcet = new VCETConnection(server);
		documentManager = new DocumentManager(server.getSettings());
		SessionManager sessionManager = new SessionManager(server, documentManager);
		set("m_VCETConnection", vcet);
		set("m_sessionManager", sessionManager);
		documentManager.initDocServers();

		// as SessionManager.createSessionFromScratch does with a granted licence: a Session put in the
		// list. Its License is an empty one (no key); the document calls do not look at it.
		Method addSession = SessionManager.class.getDeclaredMethod("addSession", Session.class, SessionID.class);
		addSession.setAccessible(true);
		// The License is built from a null key; the document calls do not read it.
		session = (SessionID) addSession.invoke(sessionManager, new Session("tester", new License((String) null)), null);
	}

	/** absolute path of a folder in the home */
	String path(String name) {
		return new File(home, name).getAbsolutePath();
	}

	File file(String name, String content) throws IOException {
		File f = new File(home, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes());
		return f;
	}

	/** fileCreate and fileOpen, as a client opens a document */
	DocID open(DocID id) throws VueRemoteException {
		DocID doc = vcet.fileCreate(session, id, null);
		return vcet.fileOpen(session, doc, null, null, Boolean.FALSE);
	}

	DocID open(String url) throws VueRemoteException {
		return open(new DocID(url));
	}

	/** size of the open document's file as the engine reports it */
	int size(DocID doc) throws VueRemoteException {
		return vcet.fileInfo(session, doc, Boolean.FALSE).getFileSize();
	}

	/** puts engine in place of the in-process engine of the DocServer proxy, for documents created after */
	void useEngine(JVcetControl engine) throws Exception {
		// Only documents created after this call get the new engine; open ones keep the one they
		// had.
		Object proxy = documentManager.getDocServerProxies(server.getSettings().getServerName()).get(0);
		Field f = DocServerProxy.class.getDeclaredField("m_vcetControl");
		f.setAccessible(true);
		f.set(proxy, engine);
	}

	private void set(String field, Object value) throws Exception {
		Field f = JVueServer.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(server, value);
	}

	@Override
	public void close() throws Exception {
		// Only a local CacheImpl is unexported; a second instance holds a stub of the primary's
		// cache.
		if (vcet.getLocalCache() instanceof CacheImpl) {
			UnicastRemoteObject.unexportObject((CacheImpl) vcet.getLocalCache(), true);
		}
		if (registry != null) {
			// Forced unexport frees the port even with calls in progress.
			UnicastRemoteObject.unexportObject(registry, true);
		}
		try (Stream<Path> all = Files.walk(home.toPath())) {
			// Reverse order deletes files before their folders; a failed delete returns false and
			// is ignored.
			all.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}
}
