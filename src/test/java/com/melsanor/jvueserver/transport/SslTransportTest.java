/*
 * Creates a self-signed RSA key with the JDK's keytool and starts a server process with SSL
 * enabled and a single allowed cipher suite. It connects with a client that trusts only that key.
 * Over the TLS socket it sends both frame forms: a ChannelRequest[] through Clients.send, and a
 * bare ObjectID, method name and arguments through Clients.frame. Each must give the same answers
 * as the plain socket.
 */
package com.melsanor.jvueserver.transport;

import static com.melsanor.jvueserver.transport.Clients.send;
import static com.melsanor.jvueserver.transport.Clients.sync;
import static org.junit.Assert.assertEquals;

import com.melsanor.core.ChannelResponse;
import com.melsanor.core.ObjectID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.ServerProcess;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

/** SSLServerProxy: the socket framing over TLS, with ChannelRequest[] or (ObjectID, method, args) frames. */
public class SslTransportTest {

	/**
	 * The only suite the server is given, which the handshake must then pick.
	 */
	private static final String SUITE = "TLS_AES_128_GCM_SHA256";

	@Test
	public void answersOverTls() throws Exception {
		File keyStore = new File(Files.createTempDirectory("jvueserver-ssl").toFile(), "server.p12");
		// Uses the keytool of the JDK running the test; its exit code must be 0 before the server
		// starts, and the certificate names localhost, the host the client dials.
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "secret")
				.inheritIO().start();
		assertEquals(0, keytool.waitFor());
		Properties settings = new Properties();
		settings.setProperty("jvueserver.ssl.enable", "true");
		settings.setProperty("jvueserver.ssl.ciphersuites", SUITE);
		// the server takes its key from the JSSE defaults (SSLServerSocketFactory.getDefault())
		try (ServerProcess server = new ServerProcess(settings, Arrays.asList("-Djavax.net.ssl.keyStore=" + keyStore,
				"-Djavax.net.ssl.keyStorePassword=secret"));
				SSLSocket socket = (SSLSocket) trusting(keyStore).getSocketFactory().createSocket("localhost", server.socketPort)) {
			socket.setSoTimeout(20000);
			ChannelResponse[] r = send(socket, sync(0, null, "init"), sync(1, null, "init"));
			// Only channel 1's handle is kept; channel 0's answer is not checked.
			ObjectID connection = (ObjectID) r[1].getResult(ObjectID.class);
			r = send(socket, sync(1, connection, "serverGetState"), sync(1, connection, "sessionOpen", "info"));
			assertEquals(Boolean.TRUE, r[0].getResult());
			assertEquals("ERROR_LICENSEOVERLOAD", ((VueRemoteException) r[1].getResult()).getMessage());
			assertEquals(SUITE, socket.getSession().getCipherSuite());
			// the other frame form: ObjectID, method name, arguments
			assertEquals(Boolean.TRUE, Clients.frame(socket, connection, "serverGetState", null));
			assertEquals("ERROR_LICENSEOVERLOAD",
					((VueRemoteException) Clients.frame(socket, connection, "sessionOpen", new Object[] { "info" })).getMessage());
		}
	}

	/**
	 * Loads the server's own keystore as the trust store, so its self-signed certificate is
	 * accepted; null key managers mean the client shows no certificate.
	 */
	private static SSLContext trusting(File keyStore) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStore)) {
			store.load(in, "secret".toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trust.getTrustManagers(), null);
		return context;
	}
}
