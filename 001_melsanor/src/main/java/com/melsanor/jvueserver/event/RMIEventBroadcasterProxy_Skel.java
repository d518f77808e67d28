/*
 * Turns an incoming RMI call into a call on an RMIEventBroadcasterProxy. dispatch first settles
 * which operation is meant: a negative opnum means the caller named the method by its method hash,
 * which is mapped to index 0 (addEventListener) or 1 (removeEventListener); a non-negative opnum
 * is trusted only if the hash equals the interface hash. It then reads the arguments in the same
 * order RMIEventBroadcasterProxy_Stub writes them, releases the input stream, calls the method and
 * opens an empty result stream for the void return.
 */
package com.melsanor.jvueserver.event;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class RMIEventBroadcasterProxy_Skel
		implements Skeleton {

	/**
	 * The index of each entry is the opnum used by dispatch and by the stub's own operations
	 * array, so the order must stay the same in both classes.
	 */
	private static final Operation operations[] = { new Operation(
			"void addEventListener(com.melsanor.jvueserver.event.EventListenerProxy, java.lang.String, boolean, boolean)"), new Operation(
			"void removeEventListener(com.melsanor.jvueserver.event.EventListenerProxy)") };

	private static final long interfaceHash = -8551807805288962481L;

	public void dispatch(Remote remote, RemoteCall remotecall, int opnum, long hash)
			throws Exception {
		// Only these two method hashes are accepted; any other hash with a negative opnum is
		// rejected before the target is touched.
		if (opnum < 0) {
			if (hash == 4109170782848395562L) {
				opnum = 0;
			} else if (hash == 1894946728417400862L) {
				opnum = 1;
			} else {
				throw new UnmarshalException("invalid method hash");
			}
		} else {
			// Same value as interfaceHash; a mismatch raises SkeletonMismatchException rather than
			// running the wrong method.
			if (hash != -8551807805288962481L) {
				throw new SkeletonMismatchException("interface hash mismatch");
			}
		}
		RMIEventBroadcasterProxy rmieventbroadcasterproxy = (RMIEventBroadcasterProxy) remote;
		switch (opnum) {
		case 0:
		{
			EventListenerProxy eventlistenerproxy;
			String sourceName;
			boolean connect;
			boolean isRemoteListener;
			try {
				ObjectInput objectinput = remotecall.getInputStream();
				// Read order must match the stub's write order exactly: listener proxy, source
				// name, connect flag, remote-listener flag.
				eventlistenerproxy = (EventListenerProxy) objectinput
						.readObject();
				sourceName = (String) objectinput.readObject();
				connect = objectinput.readBoolean();
				isRemoteListener = objectinput.readBoolean();
			} catch (IOException ioexception) {
				throw new UnmarshalException("error unmarshalling arguments",
						ioexception);
			} catch (ClassNotFoundException classnotfoundexception) {
				throw new UnmarshalException("error unmarshalling arguments",
						classnotfoundexception);
			} finally {
				// Released in finally so the stream is given back whether or not unmarshalling
				// failed, and before the possibly slow listener registration runs.
				remotecall.releaseInputStream();
			}
			// Any exception from addEventListener leaves dispatch before the result stream is
			// opened.
			rmieventbroadcasterproxy.addEventListener(eventlistenerproxy, sourceName,
					connect, isRemoteListener);
			try {
				// true marks a normal return; nothing is written since the method is void.
				remotecall.getResultStream(true);
			} catch (IOException ioexception1) {
				throw new MarshalException("error marshalling return",
						ioexception1);
			}
			break;
		}

		case 1:
		{
			EventListenerProxy eventlistenerproxy1;
			try {
				ObjectInput objectinput1 = remotecall.getInputStream();
				eventlistenerproxy1 = (EventListenerProxy) objectinput1
						.readObject();
			} catch (IOException ioexception2) {
				throw new UnmarshalException("error unmarshalling arguments",
						ioexception2);
			} catch (ClassNotFoundException classnotfoundexception1) {
				throw new UnmarshalException("error unmarshalling arguments",
						classnotfoundexception1);
			} finally {
				remotecall.releaseInputStream();
			}
			rmieventbroadcasterproxy.removeEventListener(eventlistenerproxy1);
			try {
				remotecall.getResultStream(true);
			} catch (IOException ioexception3) {
				throw new MarshalException("error marshalling return",
						ioexception3);
			}
			break;
		}

		default: {
			throw new UnmarshalException("invalid method number");
		}
		}
	}

	public Operation[] getOperations() {
		// A copy is returned so callers cannot change the shared static array.
		return (Operation[]) operations.clone();
	}
}
