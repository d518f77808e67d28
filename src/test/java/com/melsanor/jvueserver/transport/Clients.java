package com.melsanor.jvueserver.transport;

import com.melsanor.core.ChannelRequest;
import com.melsanor.core.ChannelResponse;
import com.melsanor.core.ObjectID;
import com.melsanor.rmi.ServletInvoker;
import com.melsanor.rmi.VueInvoker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.util.zip.GZIPInputStream;

/** Test client of the server's transports (the real clients are not in the tree). */
public final class Clients {

	private Clients() {
	}

	/** The RMIInvoker of the server's registry; it is both a VueInvoker and a ServletInvoker. */
	public static VueInvoker rmi(int rmiPort) throws Exception {
		// The same registry object is cast to ServletInvoker in servlet().
		return (VueInvoker) LocateRegistry.getRegistry("localhost", rmiPort).lookup("RMIInvoker");
	}

	/** A call through RMIInvoker.exec(byte[]): ObjectID, method name and arguments serialized in that order. */
	public static Object servlet(VueInvoker invoker, ObjectID id, String method, Object... args) throws Exception {
		// exec takes and returns byte[]. Only the first object of the answer is read.
		return deserialize(((ServletInvoker) invoker).exec(serialize(id, method, args)));
	}

	/** One frame on a socket (plain or SSL): 4-byte big-endian length + serialized objects in, the same framing out. */
	public static Object frame(Socket socket, Object... objects) throws Exception {
		byte[] body = serialize(objects);
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		// DataOutputStream writes the length big-endian, as the server expects.
		out.writeInt(body.length);
		out.write(body);
		out.flush();
		DataInputStream in = new DataInputStream(socket.getInputStream());
		// readFully waits for the whole body. The caller's socket timeout bounds the wait.
		byte[] answer = new byte[in.readInt()];
		in.readFully(answer);
		return deserialize(answer);
	}

	/** Sends a ChannelRequest[] frame and returns the ChannelResponse[] answer. */
	public static ChannelResponse[] send(Socket socket, ChannelRequest... requests) throws Exception {
		// The cast sends the array as one object instead of spreading it into the varargs.
		return (ChannelResponse[]) frame(socket, (Object) requests);
	}

	/** A synchronous request on a channel. */
	public static ChannelRequest sync(int channel, ObjectID id, String method, Object... args) {
		// Request id 0. The last argument marks the request synchronous.
		return new ChannelRequest(channel, 0L, id, method, args, true);
	}

	/** Reads a ServerInputStream handle to its end with readBytes and closes it. */
	public static byte[] readAll(VueInvoker invoker, ObjectID stream) throws Exception {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		// readBytes returns null at the end of the stream, which ends the loop.
		for (byte[] b; (b = (byte[]) invoker.exec("readBytes", new Object[] { 1000 }, stream)) != null;) {
			all.write(b);
		}
		invoker.exec("close", null, stream);
		return all.toByteArray();
	}

	public static byte[] gunzip(byte[] data) throws IOException {
		return new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();
	}

	public static byte[] serialize(Object... objects) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the ObjectOutputStream flushes its buffer into bytes before toByteArray.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			for (Object o : objects) {
				out.writeObject(o);
			}
		}
		return bytes.toByteArray();
	}

	private static Object deserialize(byte[] data) throws Exception {
		// Only the first object is read.
		return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
	}
}
