/*
 * Turns an incoming RMI call into a call of onServerEvent, the only remote method of
 * RMIEventListenerProxy. A negative opnum is resolved from the method hash, accepting just one
 * value, while a non-negative opnum requires the interface hash. The single ServerEvent argument
 * is read, the input stream released, the event delivered and an empty result stream opened for
 * the void return.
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

public final class RMIEventListenerProxy_Skel
		implements Skeleton {

	/**
	 * Index 0 is the opnum dispatch expects for onServerEvent.
	 */
	private static final Operation operations[] = { new Operation(
			"void onServerEvent(com.melsanor.jvueserver.event.ServerEvent)") };

	private static final long interfaceHash = 119258343673938456L;

	public void dispatch(Remote remote, RemoteCall remotecall, int opnum, long hash)
			throws Exception {
		if (opnum < 0) {
			if (hash == 2145609903623237881L) {
				opnum = 0;
			} else {
				throw new UnmarshalException("invalid method hash");
			}
		} else {
			if (hash != 119258343673938456L) {
				throw new SkeletonMismatchException("interface hash mismatch");
			}
		}
		RMIEventListenerProxy rmieventlistenerproxy = (RMIEventListenerProxy) remote;
		switch (opnum) {
		case 0:
		{
			ServerEvent serverevent;
			try {
				ObjectInput objectinput = remotecall.getInputStream();
				// A ServerEvent class missing on this side surfaces as ClassNotFoundException and
				// is rethrown as UnmarshalException.
				serverevent = (ServerEvent) objectinput.readObject();
			} catch (IOException ioexception) {
				throw new UnmarshalException("error unmarshalling arguments",
						ioexception);
			} catch (ClassNotFoundException classnotfoundexception) {
				throw new UnmarshalException("error unmarshalling arguments",
						classnotfoundexception);
			} finally {
				// Released before delivery, so slow listeners do not hold the input stream.
				remotecall.releaseInputStream();
			}
			rmieventlistenerproxy.onServerEvent(serverevent);
			try {
				remotecall.getResultStream(true);
			} catch (IOException ioexception1) {
				throw new MarshalException("error marshalling return",
						ioexception1);
			}
			break;
		}

		// Only opnum 0 exists; anything else is rejected.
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
