/*
 * Runs a small FTP server for tests. One daemon thread accepts control connections and gives each
 * one its own daemon thread, which answers commands line by line. Each connection has a single
 * passive data socket, reused by every PASV, and RETR streams the stored text found under the
 * current directory's path. Closing the control socket makes accept throw, which ends the accept
 * loop, and daemon threads never keep the JVM alive.
 */
package com.melsanor.jvueserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: an FTP server on 127.0.0.1 serving the files put in {@link #files} to user:pw, with
 * only the commands the JDK's FTP client sends (USER, PASS, TYPE, CWD, EPSV ALL refused, PASV,
 * RETR, QUIT). Each command is recorded in {@link #commands}.
 */
class FtpFiles implements AutoCloseable {

	/**
	 * Keyed by the full path as RETR builds it: after CWD docs, RETR plan.dwg looks up
	 * /docs/plan.dwg; without a CWD it looks up /plan.dwg.
	 */
	final Map<String, String> files = new ConcurrentHashMap<String, String>();
	/**
	 * Raw command lines, password lines included, in arrival order across all connections.
	 */
	final List<String> commands = new CopyOnWriteArrayList<String>();
	private final ServerSocket control = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));

	FtpFiles() throws IOException {
		daemon(() -> {
			try {
				while (true) {
					Socket s = control.accept();
					daemon(() -> serve(s));
				}
			} catch (IOException closed) {
			}
		});
	}

	String url(String userInfo, String path) {
		return "ftp://" + userInfo + "@127.0.0.1:" + control.getLocalPort() + path;
	}

	private void serve(Socket s) {
		// The data socket listens on the control socket's address with a backlog of one, since
		// each RETR accepts a single data connection.
		try (s; ServerSocket data = new ServerSocket(0, 1, control.getInetAddress())) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true); // printf flushes
			out.printf("220 ready\r\n");
			String user = null, dir = "", line;
			boolean loggedIn = false;
			while ((line = in.readLine()) != null) {
				commands.add(line);
				if (line.equals("QUIT")) {
					out.printf("221 bye\r\n");
					return;
				}
				// Math.min keeps substring in range for a bare command: for the 4-character line
				// PASV, cmd.length() + 1 is 5, so arg is the empty string from index 4.
				String cmd = line.split(" ")[0], arg = line.substring(Math.min(line.length(), cmd.length() + 1));
				String body = cmd.equals("RETR") ? files.get(dir + "/" + arg) : null;
				if (cmd.equals("USER")) {
					user = arg;
					out.printf("331 password\r\n");
				} else if (cmd.equals("PASS")) {
					// Only user with pw logs in; a wrong password also clears an earlier login on
					// this connection.
					loggedIn = "user".equals(user) && "pw".equals(arg);
					out.printf(loggedIn ? "230 logged in\r\n" : "530 login incorrect\r\n");
				} else if (!loggedIn) {
					out.printf("530 not logged in\r\n");
				} else if (cmd.equals("TYPE") || cmd.equals("CWD")) {
					dir = cmd.equals("CWD") ? "/" + arg : dir;
					out.printf("200 ok\r\n");
				} else if (cmd.equals("PASV")) {
					int p = data.getLocalPort();
					// PASV gives the port as a high and a low byte: port 50000 is sent as 195,80,
					// since 195 * 256 + 80 = 50000.
					out.printf("227 Entering Passive Mode (127,0,0,1,%d,%d)\r\n", p / 256, p % 256);
				} else if (body != null) {
					out.printf("150 Opening BINARY mode data connection (%d bytes).\r\n", body.length());
					try (Socket d = data.accept(); OutputStream o = d.getOutputStream()) {
						o.write(body.getBytes());
					}
					out.printf("226 done\r\n");
				} else {
					out.printf(cmd.equals("RETR") ? "550 no such file\r\n" : "502 not implemented\r\n");
				}
			}
		} catch (IOException closed) {
		}
	}

	private static void daemon(Runnable job) {
		Thread t = new Thread(job);
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void close() throws IOException {
		control.close();
	}
}
