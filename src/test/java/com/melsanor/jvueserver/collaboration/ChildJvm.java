package com.melsanor.jvueserver.collaboration;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A java process running a main class of the test class path. Lines the process prints
 * starting with "@ " are answers; the rest of its output goes to a log file.
 */
public class ChildJvm implements AutoCloseable {

	private final Process process;
	private final PrintWriter in;
	private final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
	private final File log;

	public ChildJvm(String mainClass, String... args) throws IOException {
		List<String> command = new ArrayList<String>();
		// The child runs on the same Java installation, class path and native library path as the
		// test JVM.
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		// RMI objects exported by the child then name the loopback address.
		command.add("-Djava.rmi.server.hostname=127.0.0.1");
		command.add("-Djava.library.path=" + System.getProperty("java.library.path"));
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(mainClass);
		command.addAll(Arrays.asList(args));
		log = File.createTempFile("childjvm", ".log");
		log.deleteOnExit();
		ProcessBuilder builder = new ProcessBuilder(command);
		// Only standard error reaches the log; standard output is read by the thread below.
		builder.redirectError(log);
		process = builder.start();
		in = new PrintWriter(new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8), true);
		Thread reader = new Thread("ChildJvm reader") {
			public void run() {
				try {
					BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
					String line;
					while ((line = out.readLine()) != null) {
						// Other lines of standard output are read and dropped, which keeps the
						// child from blocking on a full pipe.
						if (line.startsWith("@ ")) {
							answers.add(line.substring(2));
						}
					}
				} catch (IOException e) {
					// process ended
				}
			}
		};
		// A daemon thread, so a child that never closes its output does not keep the test JVM
		// running.
		reader.setDaemon(true);
		reader.start();
	}

	/** Sends a command line and waits for its answer. */
	public String ask(String command) throws Exception {
		in.println(command);
		return next();
	}

	/** Waits for the next answer. */
	String next() throws Exception {
		// Each answer gets 30 s; when none comes, the failure carries the end of the log.
		String answer = answers.poll(30, TimeUnit.SECONDS);
		if (answer == null) {
			throw new AssertionError("No answer from child JVM; its log:\n" + log());
		}
		return answer;
	}

	/** Asks a command until its answers, put together, contain the expected text; fails after timeout ms. */
	public String waitFor(String command, String expected, long timeout) throws Exception {
		long end = System.currentTimeMillis() + timeout;
		StringBuilder seen = new StringBuilder();
		// Answers are joined, so the expected text may span several of them. Each ask is followed
		// by a 300 ms pause.
		while (seen.indexOf(expected) < 0) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("'" + command + "' never gave " + expected + " (got " + seen + "); log:\n" + log());
			}
			seen.append(ask(command));
			Thread.sleep(300);
		}
		return seen.toString();
	}

	public String log() throws IOException {
		List<String> lines = Files.readAllLines(log.toPath());
		// Keeps at most the last 40 lines: of 100 lines, those at index 60 to 99.
		return String.join("\n", lines.subList(Math.max(0, lines.size() - 40), lines.size()));
	}

	public void close() throws InterruptedException {
		in.close(); // end of input: the process may clean up and exit
		process.waitFor(10, TimeUnit.SECONDS);
		// Kills the child if it has not exited within the 10 s.
		process.destroyForcibly();
	}
}
