/*
 * Starts one server process for the class and finds its RMIInvoker in the RMI registry. Calls go
 * through either of its two entries: exec with objects, or the byte[] form that Clients.servlet
 * serializes. Each test opens a connection handle with init, then calls methods on it by name.
 * Errors come back as VueRemoteException results whose detail holds the cause. A handle stops
 * working once finalize is called on it, and a download handle is read with readBytes and
 * gunzipped.
 */
package com.melsanor.jvueserver.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.DocID;
import com.melsanor.core.ObjectID;
import com.melsanor.core.RemoteMethod;
import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.ServerProcess;
import com.melsanor.rmi.VueInvoker;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** RMIInvoker, through its object entry exec(method, args, ObjectID) and its byte[] entry. */
public class RmiTransportTest {

	/**
	 * Set once in start and shared by every test; stop closes the server after the last one.
	 */
	private static ServerProcess server;
	private static VueInvoker invoker;

	/** One entry of RMIInvoker. */
	private interface Entry {
		Object call(ObjectID id, String method, Object... args) throws Exception;
	}

	/**
	 * The lambdas read invoker when called, not when the array is built, so they work although the
	 * array exists before start runs.
	 */
	private static final Entry[] ENTRIES = {
		(id, method, args) -> invoker.exec(method, args, id),
		(id, method, args) -> Clients.servlet(invoker, id, method, args) };

	@BeforeClass
	public static void start() throws Exception {
		server = new ServerProcess(new Properties());
		invoker = Clients.rmi(server.rmiPort);
	}

	@AfterClass
	public static void stop() {
		server.close();
	}

	@Test
	public void callsTheConnectionByName() throws Exception {
		for (Entry entry : ENTRIES) {
			// A null ObjectID asks for a new connection; every later call names that handle.
			ObjectID connection = (ObjectID) entry.call(null, "init");
			// The host string ends with the socket transport's port, not the RMI one.
			assertTrue(((String) entry.call(connection, "getHost", 0, "pc", "user")).endsWith(":" + server.socketPort));
			assertEquals(Boolean.TRUE, entry.call(connection, "serverGetState"));
			assertTrue(((String) entry.call(connection, "serverGetStateDescription")).contains("Server Load"));
			// no licence: the refusal comes back as the call's result
			assertEquals("ERROR_LICENSEOVERLOAD", ((VueRemoteException) entry.call(connection, "sessionOpen", "info")).getMessage());
		}
	}

	@Test
	public void batchExecRunsEachMethodAndKeepsItsError() throws Exception {
		ObjectID connection = (ObjectID) invoker.exec("init", null, null);
		// The results follow the order of the RemoteMethod list; the failing middle call leaves
		// its error in slot 1 and the third call still runs.
		Object[] results = (Object[]) invoker.exec("batchExec", new Object[] {
				new RemoteMethod("serverGetState", new Object[0]), new RemoteMethod("noSuchMethod", new Object[0]),
				new RemoteMethod("sessionOpen", new Object[] { "info" }) }, connection);
		assertEquals(Boolean.TRUE, results[0]);
		assertCause(NoSuchMethodException.class, results[1]);
		assertEquals("ERROR_LICENSEOVERLOAD", ((VueRemoteException) results[2]).getMessage());
	}

	@Test
	public void refusesUnknownMethodsAndDroppedHandles() throws Exception {
		for (Entry entry : ENTRIES) {
			ObjectID connection = (ObjectID) entry.call(null, "init");
			assertCause(NoSuchMethodException.class, entry.call(connection, "noSuchMethod", "x"));
			// finalize answers with the handle itself and drops it, so the next call on that
			// handle fails with NoSuchElementException as its detail.
			assertEquals(connection, entry.call(connection, "finalize"));
			assertCause(NoSuchElementException.class, entry.call(connection, "serverGetState"));
		}
	}

	@Test
	public void readsAServerFileThroughAStreamHandle() throws Exception {
		ObjectID connection = (ObjectID) invoker.exec("init", null, null);
		// sessionFileDownload asks for no session: server://@0/ is the server home; the stream is gzip-compressed
		ObjectID stream = (ObjectID) invoker.exec("sessionFileDownload",
				new Object[] { SessionID.NULLID, new DocID("server://@0/VueServer.ini") }, connection);
		byte[] ini = Files.readAllBytes(new File(server.home, "VueServer.ini").toPath());
		// skip counts bytes of the file, before compression
		assertEquals(10L, invoker.exec("skip", new Object[] { 10L }, stream));
		// After the ten skipped bytes, the gunzipped stream must equal the rest of the file.
		// readAll closes the handle, yet finalize below still answers with it.
		assertArrayEquals(Arrays.copyOfRange(ini, 10, ini.length), Clients.gunzip(Clients.readAll(invoker, stream)));
		assertEquals(stream, invoker.exec("finalize", null, stream));
	}

	/**
	 * The failure message shows what came back; passing needs both a VueRemoteException and a
	 * detail of the given type.
	 */
	static void assertCause(Class<?> cause, Object result) {
		assertTrue(String.valueOf(result), result instanceof VueRemoteException
				&& cause.isInstance(((VueRemoteException) result).getDetail()));
	}
}
