/*
 * Runs a server process with a small heap and talks to its socket port through Clients.send, one
 * frame of a 4-byte length and a serialized ChannelRequest[] each way. Synchronous calls on
 * channels 0 and 1 share one frame. Asynchronous downloads wait on a local web server until a
 * CountDownLatch is released, then are collected or cancelled with channelGetResponse and
 * channelCancelRequest. For malformed or oversized frames the server must close only the bad
 * connection, which a fresh connection then checks.
 */
package com.melsanor.jvueserver.transport;

import static com.melsanor.jvueserver.transport.Clients.send;
import static com.melsanor.jvueserver.transport.Clients.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.ChannelRequest;
import com.melsanor.core.ChannelResponse;
import com.melsanor.core.DocID;
import com.melsanor.core.ObjectID;
import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.ServerProcess;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** SocketServerProxy: length-prefixed ChannelRequest[] in, ChannelResponse[] out. */
public class SocketTransportTest {

	private static ServerProcess server;

	@BeforeClass
	public static void start() throws Exception {
		// a small heap, so that a request can be bigger than the server's memory
		server = new ServerProcess(new Properties(), Arrays.asList("-Xmx256m"));
	}

	@AfterClass
	public static void stop() {
		server.close();
	}

	private static Socket connect() throws Exception {
		Socket socket = new Socket("localhost", server.socketPort);
		// A read waiting over 20 seconds throws, so a silent server fails the test instead of
		// hanging it.
		socket.setSoTimeout(20000);
		return socket;
	}

	@Test
	public void answersOnBothChannels() throws Exception {
		try (Socket socket = connect()) {
			// Both requests go in one frame and the answers come back in the same order, so r[0]
			// holds channel 0's handle.
			ChannelResponse[] r = send(socket, sync(0, null, "init"), sync(1, null, "init"));
			ObjectID vcet = (ObjectID) r[0].getResult(ObjectID.class);
			ObjectID session = (ObjectID) r[1].getResult(ObjectID.class);
			r = send(socket, sync(0, vcet, "serverGetState"), sync(1, session, "getHost", 0, "pc", "user"),
					new ChannelRequest(1, 42L, session, "sessionOpen", new Object[] { "info" }, true));
			assertEquals(Boolean.TRUE, r[0].getResult(Object.class));
			assertEquals(1, r[1].getChannelID());
			assertTrue((String) r[1].getResult(String.class), ((String) r[1].getResult()).endsWith(":" + server.socketPort));
			assertEquals(42L, r[2].getRequestID());
			assertEquals("ERROR_LICENSEOVERLOAD", ((VueRemoteException) r[2].getResult()).getMessage());
		}
	}

	/** A web server whose answer (404) waits until release is counted down. */
	private static HttpServer webServerWaitingFor(CountDownLatch release) throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress.
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", exchange -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag, then still answers so the exchange gets closed.
				Thread.currentThread().interrupt();
			}
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		web.start();
		return web;
	}

	@Test
	public void answersAnAsynchronousRequestThroughChannelGetResponse() throws Exception {
		// a document download that waits on a web server until the test releases it
		CountDownLatch release = new CountDownLatch(1);
		HttpServer web = webServerWaitingFor(release);
		try (Socket socket = connect()) {
			ObjectID vcet = (ObjectID) send(socket, sync(1, null, "init"))[0].getResult();
			DocID doc = new DocID("http://127.0.0.1:" + web.getAddress().getPort() + "/slow.dwg");
			// The false flag makes the request asynchronous, under request id 7.
			ChannelResponse pending = send(socket,
					new ChannelRequest(1, 7L, vcet, "sessionFileDownload", new Object[] { SessionID.NULLID, doc }, false))[0];
			// after a second the channel answers with the id it keeps the request under
			assertFalse(pending.isResultSet());
			// The poll carries the id from the pending answer in place of a request id, so the
			// channel can find the kept request.
			ChannelRequest poll = new ChannelRequest(1, (Long) pending.getResult(), null, "channelGetResponse", null, true);
			// Before release the web server has not answered, so the download is still pending.
			assertFalse(send(socket, poll)[0].isResultSet());
			release.countDown();
			ChannelResponse done;
			long end = System.currentTimeMillis() + 20000;
			// Polls every 100 ms for up to 20 seconds; on timeout the loop just ends and the
			// assert below fails.
			while (!(done = send(socket, poll)[0]).isResultSet() && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			assertTrue(done.isResultSet());
			// The finished answer carries the original request id 7, not the id used to poll.
			assertEquals(7L, done.getRequestID());
			// a delivered response is forgotten
			assertEquals("Response not found", ((VueRemoteException) send(socket, poll)[0].getResult()).getMessage());
		} finally {
			// Releases the web handler if the test failed before its own count-down; a second
			// count-down does nothing.
			release.countDown();
			web.stop(0);
		}
	}

	@Test
	public void aCancelledRequestIsForgotten() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		HttpServer web = webServerWaitingFor(release);
		try (Socket socket = connect()) {
			ObjectID vcet = (ObjectID) send(socket, sync(1, null, "init"))[0].getResult();
			DocID doc = new DocID("http://127.0.0.1:" + web.getAddress().getPort() + "/slow.dwg");
			ChannelResponse pending = send(socket,
					new ChannelRequest(1, 8L, vcet, "sessionFileDownload", new Object[] { SessionID.NULLID, doc }, false))[0];
			Long id = (Long) pending.getResult();
			// Cancels while the web server still holds the download.
			send(socket, new ChannelRequest(1, id, null, "channelCancelRequest", null, true));
			release.countDown();
			Thread.sleep(500); // the download ends
			ChannelRequest poll = new ChannelRequest(1, id, null, "channelGetResponse", null, true);
			Object result = send(socket, poll)[0].getResult();
			assertTrue(String.valueOf(result), result instanceof VueRemoteException);
			assertEquals("Response not found", ((VueRemoteException) result).getMessage());
		} finally {
			release.countDown();
			web.stop(0);
		}
	}

	@Test
	public void closesTheConnectionOnAMalformedFrame() throws Exception {
		// Eight zero bytes are not a serialization stream. The second body deserializes to a
		// String rather than a ChannelRequest[]. The last frame's length field reads as -1.
		byte[][] frames = { framed(new byte[8]), framed(Clients.serialize("not a request list")), { -1, -1, -1, -1, 0, 0 } };
		for (byte[] frame : frames) {
			try (Socket socket = connect()) {
				socket.getOutputStream().write(frame);
				// End of stream at once shows the server closed the connection instead of
				// answering.
				assertEquals(-1, socket.getInputStream().read());
			}
		}
		// A fresh connection still gets answers, so a bad frame ends only its own connection.
		try (Socket socket = connect()) {
			assertTrue(send(socket, sync(0, null, "init"))[0].getResult() instanceof ObjectID);
		}
	}

	@Test
	public void aRequestTooBigForTheServersMemoryClosesOnlyItsConnection() throws Exception {
		try (Socket socket = connect()) {
			// a request of 1 GB whose bytes come in two parts: the server makes room when the second part comes
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			// 1 << 30 is 1,073,741,824 bytes, four times the 256 MB heap.
			out.writeInt(1 << 30);
			out.write(new byte[8]);
			out.flush();
			Thread.sleep(500);
			out.write(new byte[8]);
			out.flush();
			assertEquals(-1, socket.getInputStream().read());
		}
		try (Socket socket = connect()) {
			assertTrue(send(socket, sync(0, null, "init"))[0].getResult() instanceof ObjectID);
		}
	}

	private static byte[] framed(byte[] body) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(body.length);
		out.write(body);
		return bytes.toByteArray();
	}
}
