/*
 * Two tests: one sends a gzip upload through the socket port to a ServerOutputStream registered in
 * the proxy's remote object list, then checks the cache file holds the unpacked bytes and the set
 * date. The other writes uncompressed bytes straight to a stream and expects an IOException.
 */
package com.melsanor.jvueserver;

import static com.melsanor.jvueserver.transport.Clients.sync;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.melsanor.core.ChannelResponse;
import com.melsanor.core.ObjectID;
import com.melsanor.jvueserver.transport.Clients;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/**
 * A ServerOutputStream written through the socket transport. Every call that hands one out
 * (sessionGetServerOutputStream) needs a granted session, which the licence refuses: the test
 * starts the socket proxy in its own JVM and holds the stream that call makes after a granted
 * session (a cache file, written gzip-compressed, dated as the client's file).
 */
public class ServerOutputStreamTransportTest {

	@Test
	public void writesAnUploadIntoTheCacheFile() throws Exception {
		File home = Files.createTempDirectory("jvueserver").toFile();
		Properties settings = new Properties();
		// JVueServer takes a properties file path, so the free socket port and a pool of two are
		// stored into a file first.
		settings.setProperty("jvueserver.socket.port", String.valueOf(ServerProcess.freePort()));
		settings.setProperty("jvueserver.socket.poolsize", "2");
		File properties = new File(home, "jvueserver.properties");
		try (FileOutputStream out = new FileOutputStream(properties)) {
			settings.store(out, null);
		}
		JVueServer server = new JVueServer(properties.getPath());
		SocketServerProxy proxy = new SocketServerProxy(server);
		File cached = new File(home, "upload.dwg");
		ServerOutputStream stream = new ServerOutputStream(cached.getPath(), ServerOutputStream.UNZIP);
		stream.setLastModified(1234567000L);
		// The handle returned here is the target each socket call names.
		ObjectID handle = proxy.getRemoteObjectList().putRemoteObject(stream);

		byte[] data = "drawing data".getBytes(StandardCharsets.US_ASCII);
		ByteArrayOutputStream gzip = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
			out.write(data);
		}
		byte[] sent = gzip.toByteArray();
		try (Socket socket = new Socket("localhost", server.getSettings().getSocketPort())) {
			socket.setSoTimeout(20000);
			// Five calls sent in order in one batch; length is the fourth, so r[3] holds it and
			// must be 12, the size of "drawing data" unpacked, not the gzip size.
			ChannelResponse[] r = Clients.send(socket, sync(1, handle, "write", sent, 0, sent.length), sync(1, handle, "flush"),
					sync(1, handle, "close"), sync(1, handle, "length"), sync(1, handle, "finalize"));
			for (ChannelResponse response : r) {
				// A remote call that fails comes back as a Throwable in its result instead of
				// throwing, so every response is checked.
				assertFalse(String.valueOf(response), response.getResult() instanceof Throwable);
			}
			assertEquals((long) data.length, r[3].getResult());
		}
		assertArrayEquals(data, Files.readAllBytes(cached.toPath()));
		assertEquals(1234567000L, cached.lastModified());
	}

	@Test
	public void anUploadThatIsNotCompressedIsRefused() throws Exception {
		File cached = new File(Files.createTempDirectory("jvueserver").toFile(), "upload.dwg");
		ServerOutputStream stream = new ServerOutputStream(cached.getPath(), ServerOutputStream.UNZIP);
		try {
			// Plain bytes are not a gzip stream, so the write must throw; finally closes the
			// stream whether it threw or not.
			stream.write("drawing data".getBytes(StandardCharsets.US_ASCII));
			fail("data that is not GZIP compressed must not be dropped silently");
		} catch (IOException expected) {
		} finally {
			stream.close();
		}
	}
}
