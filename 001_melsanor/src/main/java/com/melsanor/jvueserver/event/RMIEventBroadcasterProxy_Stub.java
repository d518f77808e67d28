package com.melsanor.jvueserver.event;

import java.io.IOException;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RMIEventBroadcasterProxy_Stub extends RemoteStub
	implements EventBroadcasterProxy, Remote {

	public RMIEventBroadcasterProxy_Stub() {
	}

	/**
	 * The RemoteRef given here is the ref used by every call below.
	 */
	public RMIEventBroadcasterProxy_Stub(RemoteRef remoteref) {
		super(remoteref);
	}

	public void addEventListener(EventListenerProxy eventlistenerproxy,
			String sourceName, boolean connect, boolean isRemoteListener) throws RemoteException {
		try {
			if (useNewInvoke) {
				// The booleans are boxed because the arguments travel as an Object array; the hash
				// is the one the skeleton maps to opnum 0.
				ref.invoke(this, addEventListenerMethod, new Object[] {
						eventlistenerproxy, sourceName, new Boolean(connect),
						new Boolean(isRemoteListener) }, 4109170782848395562L);
			} else {
				// Opnum 0 selects addEventListener in the operations array; the interface hash
				// lets the skeleton check the index is meant for this interface.
				RemoteCall remotecall = ref.newCall(this, operations, 0,
						interfaceHash);
				try {
					// Written in the order the skeleton reads: two objects, then two booleans.
					ObjectOutput objectoutput = remotecall.getOutputStream();
					objectoutput.writeObject(eventlistenerproxy);
					objectoutput.writeObject(sourceName);
					objectoutput.writeBoolean(connect);
					objectoutput.writeBoolean(isRemoteListener);
				} catch (IOException ioexception) {
					throw new MarshalException("error marshalling arguments",
							ioexception);
				}
				ref.invoke(remotecall);
				ref.done(remotecall);
			}
		} catch (RuntimeException runtimeexception) {
			throw runtimeexception;
		} catch (RemoteException remoteexception) {
			throw remoteexception;
		} catch (Exception exception) {
			throw new UnexpectedException("undeclared checked exception",
					exception);
		}
	}

	public void removeEventListener(EventListenerProxy eventlistenerproxy)
			throws RemoteException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, removeEventListenerMethod,
						new Object[] { eventlistenerproxy },
						1894946728417400862L);
			} else {
				// Opnum 1 selects removeEventListener, matching index 1 on the skeleton side.
				RemoteCall remotecall = ref.newCall(this, operations, 1,
						interfaceHash);
				try {
					ObjectOutput objectoutput = remotecall.getOutputStream();
					objectoutput.writeObject(eventlistenerproxy);
				} catch (IOException ioexception) {
					throw new MarshalException("error marshalling arguments",
							ioexception);
				}
				ref.invoke(remotecall);
				ref.done(remotecall);
			}
		} catch (RuntimeException runtimeexception) {
			throw runtimeexception;
		} catch (RemoteException remoteexception) {
			throw remoteexception;
		} catch (Exception exception) {
			throw new UnexpectedException("undeclared checked exception",
					exception);
		}
	}

	/**
	 * Must list the same operations in the same order as the skeleton's array.
	 */
	private static final Operation operations[] = { new Operation(
			"void addEventListener(com.melsanor.jvueserver.event.EventListenerProxy, java.lang.String, boolean, boolean)"), new Operation(
			"void removeEventListener(com.melsanor.jvueserver.event.EventListenerProxy)") };
	private static final long interfaceHash = -8551807805288962481L;
	private static final long serialVersionUID = 2L;
	private static boolean useNewInvoke;
	private static Method addEventListenerMethod;

	private static Method removeEventListenerMethod;

	static {
		try {
			java.rmi.server.RemoteRef.class.getMethod("invoke", new Class[] {
					java.rmi.Remote.class, java.lang.reflect.Method.class,
					Object[].class, Long.TYPE });
			useNewInvoke = true;
			addEventListenerMethod = com.melsanor.jvueserver.event.EventBroadcasterProxy.class
					.getMethod("addEventListener",
							new Class[] {
									com.melsanor.jvueserver.event.EventListenerProxy.class,
									java.lang.String.class, Boolean.TYPE,
									Boolean.TYPE });

			removeEventListenerMethod = com.melsanor.jvueserver.event.EventBroadcasterProxy.class
					.getMethod("removeEventListener",
							new Class[] { com.melsanor.jvueserver.event.EventListenerProxy.class });
		} catch (NoSuchMethodException nosuchmethodexception) {
			useNewInvoke = false;
		}
	}
}
