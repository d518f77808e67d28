package com.melsanor.jvueserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Test helper: JVueServer.main started in a child JVM the way the README starts it, with its own
 * home folder (a copy of conf/VueServer.ini), the settings of conf/jvueserver.properties and free
 * ports on localhost.
 */
public class ServerProcess implements AutoCloseable {

	public final File home;
	public final int rmiPort;
	public final int socketPort;
	private final Process process;
	private final List<String> output = new ArrayList<String>();

	/** Starts the server; extra = settings put over conf/jvueserver.properties, args = more main arguments. */
	public ServerProcess(Properties extra, String... args) throws Exception {
		this(extra, new ArrayList<String>(), args);
	}

	/** As above, with options for the server's JVM (e.g. -Djavax.net.ssl.keyStore=...). */
	public ServerProcess(Properties extra, List<String> jvmOptions, String... args) throws Exception {
		this("", extra, jvmOptions, args);
	}

	/** As the first, with ini = lines added to the end of the server's copy of conf/VueServer.ini (e.g. "[Reboot]\nTimeout=0"). */
	public ServerProcess(String ini, Properties extra, String... args) throws Exception {
		this(ini, extra, new ArrayList<String>(), args);
	}

	private ServerProcess(String ini, Properties extra, List<String> jvmOptions, String... args) throws Exception {
		home = Files.createTempDirectory("jvueserver").toFile();
		Files.copy(new File("conf/VueServer.ini").toPath(), new File(home, "VueServer.ini").toPath());
		Files.write(new File(home, "VueServer.ini").toPath(), ("\n" + ini + "\n").getBytes(), StandardOpenOption.APPEND);
		rmiPort = freePortBelowAFreePort();
		// child i of -mN binds rmiPort + i, so the socket port must not be the next one
		int port;
		while ((port = freePort()) == rmiPort + 1) {
		}
		socketPort = port;
		Properties settings = new Properties();
		try (java.io.InputStream in = Files.newInputStream(new File("conf/jvueserver.properties").toPath())) {
			settings.load(in);
		}
		settings.setProperty("jvueserver.rmi.port", String.valueOf(rmiPort));
		settings.setProperty("jvueserver.socket.port", String.valueOf(socketPort));
		settings.setProperty("jvueserver.classpath", System.getProperty("java.class.path"));
		// conf's docserver.cmdline has paths relative to a home in target/: the same options, absolute
		String[] child = javaCommand("com.melsanor.jvueserver.docserver.DocServer");
		settings.setProperty("docserver.cmdline", String.join(" ", child[1], child[2], child[3], child[6]));
		settings.putAll(extra);
		File properties = new File(home, "jvueserver.properties");
		try (FileOutputStream out = new FileOutputStream(properties)) {
			settings.store(out, null);
		}
		List<String> command = new ArrayList<String>(Arrays.asList(javaCommand("com.melsanor.jvueserver.JVueServer")));
		command.addAll(1, jvmOptions);
		command.add("-p" + properties.getAbsolutePath());
		command.addAll(Arrays.asList(args));
		process = new ProcessBuilder(command).directory(home).redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = in.readLine()) != null;) {
					synchronized (output) {
						output.add(line);
						output.notifyAll();
					}
				}
			} catch (IOException e) {
				// the process ended
			}
		});
		reader.setDaemon(true);
		reader.start();
		waitFor("JVueServer started", 60000);
	}

	/** The java command line, up to the main class, that the server and its tools are run with. */
	public static String[] javaCommand(String mainClass) {
		File conf = new File("conf").getAbsoluteFile();
		return new String[] { new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.security.policy=" + new File(conf, "jvueserver.policy"),
				"-Dlog4j.configuration=file:" + new File(conf, "log4j.properties"),
				"-Djava.library.path=" + new File("target/native").getAbsolutePath(),
				"-cp", System.getProperty("java.class.path"), mainClass };
	}

	/** Waits until a line of the server's output contains text; fails after timeout ms. */
	public String waitFor(String text, long timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		int seen = 0;
		synchronized (output) {
			while (true) {
				for (; seen < output.size(); seen++) {
					if (output.get(seen).contains(text)) {
						return output.get(seen);
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0 || (!process.isAlive() && seen == output.size())) {
					throw new AssertionError("no \"" + text + "\" in the server output:\n" + String.join("\n", output));
				}
				output.wait(Math.min(left, 200));
			}
		}
	}

	public Process process() {
		return process;
	}

	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * A free port whose next port is free too, for a server whose child binds that next port. A port
	 * the system picks is odd, and client connections take even ones, so no connection takes the
	 * child's port meanwhile.
	 */
	private static int freePortBelowAFreePort() throws IOException {
		while (true) {
			int next = freePort();
			try (ServerSocket socket = new ServerSocket(next - 1)) {
				return next - 1;
			} catch (IOException taken) {
			}
		}
	}

	@Override
	public void close() {
		List<ProcessHandle> all = new ArrayList<ProcessHandle>(Arrays.asList(process.descendants().toArray(ProcessHandle[]::new)));
		all.add(process.toHandle());
		all.forEach(ProcessHandle::destroyForcibly);
		// the next server may be given the ports these held: they are free once the processes are gone
		all.forEach(p -> p.onExit().join());
	}
}
