/*
 * Serves remote calls over an SSL socket. The constructor opens a listening socket on the
 * configured port, optionally limits its cipher suites, and starts a thread that accepts
 * connections. Each accepted connection runs on its own ClientWorker thread, numbered in
 * increasing order. The worker reads length-prefixed serialized requests in a loop and answers
 * each one with a length-prefixed serialized result. A request is either a ChannelRequest array or
 * an object ID followed by a method name and an argument array; a thrown error is sent back as the
 * result.
 */
package com.melsanor.jvueserver;

import com.melsanor.core.ChannelRequest;
import com.melsanor.core.ObjectID;
import com.melsanor.jvueserver.util.JVueSettings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

public class SSLServerProxy extends ServerProxy implements Runnable {

	private SSLServerSocket serverSocket;

	/**
	 * Only the accept loop increments this, so each worker gets a distinct number starting at 1.
	 */
	private int clientCount = 0;

	private final static int bufferSize = 64 * 1024;

	public SSLServerProxy(RemoteObject server, JVueSettings jVueSettings)
			throws IOException {

		super(server);

		int port = jVueSettings.getSocketPort();

		SSLServerSocketFactory sslServerSocketFactory = (SSLServerSocketFactory) SSLServerSocketFactory
				.getDefault();
		serverSocket = (SSLServerSocket) sslServerSocketFactory
				.createServerSocket(port);

		String[] suites = null;
		String cipherSuiteString = jVueSettings.getStringProperty(
				"jvueserver.ssl.ciphersuites", null);
		if (cipherSuiteString != null) {
			// A value of "*" enables every suite the socket supports. Any other value is split on
			// commas, and the names are used untrimmed. An unset property leaves the factory
			// defaults in place.
			if (cipherSuiteString.trim().equals("*")) {
				suites = serverSocket.getSupportedCipherSuites();
			}
			else {
				StringTokenizer tok = new StringTokenizer(cipherSuiteString,
						",");
				int numTok = tok.countTokens();
				if (numTok > 0) {
					suites = new String[numTok];
					int i = 0;
					while ((i < numTok) && tok.hasMoreTokens()) {
						suites[i++] = tok.nextToken();
					}
				}
			}
		}

		if (suites != null) {
			if (getLogger().isInfoEnabled()) {
				StringBuffer buf = new StringBuffer();
				buf.append("List of enabled cipher suites (" + suites.length
						+ " total):");
				for (int i = 0; i < suites.length; i++) {
					// Numbers below 10 get one extra space so the entries line up, e.g. "   9. A"
					// then "  10. B".
					buf.append((i + 1 < 10) ? "\n   " : "\n  ");
					buf.append((i + 1) + ". " + suites[i]);
				}
				getLogger().info(buf.toString());
			}
			serverSocket.setEnabledCipherSuites(suites);
		}

		getLogger().info("Opened SSL socket on port: " + port);

		String threadName = "SSLServerProxy thread on port " + port;
		Thread t = new Thread(this, threadName);
		t.start();

	}

	public void run() {
		for (;;) {
			SSLSocket clientSocket;
			try {
				clientSocket = (SSLSocket) serverSocket.accept();
				ClientWorker worker = new ClientWorker(clientSocket, ++clientCount);
				Thread clientThread = new Thread(worker);
				clientThread.start();
			}
			catch (IOException e) {
				// a failed accept drops that connection only; the loop ends once the socket is closed
				if (serverSocket.isClosed()) {
					return;
				}
				getLogger().error("Error accepting connection", e);
			}
			catch (Throwable e) {
				getLogger().error(
						"Stopped accepting connections on port "
								+ serverSocket.getLocalPort(), e);
				return;
			}
		}
	}

	/**
	 * Closing the socket makes a blocked accept fail while isClosed is true, which ends run
	 * without logging.
	 */
	protected void finalize() {
		try {
			serverSocket.close();
		}
		catch (Exception ignored) {
		}
	}

	// HELPER CLASS //////////

	private class ClientWorker implements Runnable {
		private SSLSocket socket;
		private final int clientId;

		ClientWorker(SSLSocket socket, int clientId) {
			this.socket = socket;
			this.clientId = clientId;
		}

		/**
		 * Serves one connection until a read or write throws. The finally block then releases the
		 * channel threads and closes the socket.
		 */
		public void run() {

			String methodName = null;
			Object[] args = null;
			ObjectID id = null;
			Object methodResult = null;
			Object result = null;

			createChannelThreads(clientId);

			// try to get streams, fail on fail
			try {
				OutputStream outputStream = socket.getOutputStream();
				OutputStream bos = new BufferedOutputStream(outputStream,
						bufferSize);
				bos.flush();
				InputStream is = socket.getInputStream();
				InputStream inputStream = new BufferedInputStream(is,
						bufferSize);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				while (true) {

					// skip the 4-byte length prefix, then read the request
					inputStream.skip(4);

					// A new ObjectInputStream is created per request, so each frame must begin
					// with its own stream header. The filter is set before the first read.
					ObjectInputStream ois = new ObjectInputStream(inputStream);
					ois.setObjectInputFilter(REQUEST_FILTER);
					Object inputObject = ois.readObject();
					methodName = null;
					args = null;
					id = null;
					result = null;
					if (inputObject instanceof ChannelRequest[]) {
						ChannelRequest[] requests = (ChannelRequest[]) inputObject;
						try {
							result = exec(requests);
						}
						catch (Throwable t) {
							result = t;
						}
					}
					else {
						// Not a channel request, so its a regular remote
						// invocation
						id = (ObjectID) inputObject;
						methodName = (String) ois.readObject();
						args = (Object[]) ois.readObject();
						methodResult = safeInvokeMethod(methodName, args, id);
						result = methodResult;

					}

					// respond to client
					try {
						// The buffer is reused across requests, so it must be reset to hold only
						// the current reply.
						baos.reset();
						ObjectOutputStream out = new ObjectOutputStream(baos);
						out.writeObject(result);
						out.flush();
						out.close();
					}
					catch (IOException e) {
						// An unserializable result (NotSerializableException is an IOException)
						// leaves the buffer empty, so a zero-length frame of four zero bytes is
						// sent.
						baos.reset();
						getLogger().error("Failed to get bytes from object", e);
						methodResult = null;
					}
					bos.write(bytesFromInt(baos.size()));
					baos.writeTo(bos);
					bos.flush();

				}
			}
			catch (ClassNotFoundException e) {
				getLogger().error(
						"Could not find class while reading from socket", e);
			}
			catch (IOException e) {
				getLogger().error("IOException while listening on socket", e);
			}
			finally {
				destroyChannelThreads();
				if (socket != null) {
					try {
						socket.close();
					}
					catch (IOException e) {
						getLogger().error("IOException while closing  socket",
								e);
					}
				}
				socket = null;
				methodName = null;
				args = null;
				id = null;
				methodResult = null;
				result = null;
			}

		}

		/**
		 * Returns any Throwable from exec as the result, so a failing call is reported to the
		 * client instead of ending the connection.
		 */
		private Object safeInvokeMethod(String methodName, Object[] args,
				ObjectID cid) {

			Object result;
			try {
				result = exec(methodName, args, cid);
			}
			catch (Throwable e) {
				result = e;
			}
			return result;
		}

		/**
		 * Encodes big-endian, most significant byte first. For example, 300 (0x12C) becomes {0x00,
		 * 0x00, 0x01, 0x2C}: each step keeps the low byte and shifts the next byte down.
		 */
		private byte[] bytesFromInt(int i) {
			byte[] retval = new byte[4];
			long factorial = 0xFF;
			for (int b = 0; b < 4; b++) {
				retval[3 - b] = (byte) (i & factorial);
				i = i >> 8;
			}

			return retval;
		}

	}

	// END HELPER CLASS /////

}
