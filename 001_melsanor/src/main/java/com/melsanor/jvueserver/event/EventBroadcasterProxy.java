package com.melsanor.jvueserver.event;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote broadcaster of a server: other servers and consoles add their
 * EventListenerProxy to receive its ServerEvents.
 */
public interface EventBroadcasterProxy extends Remote
{
	/**
	 * sourceName and connect are passed on to ConnectListener.onConnect as remoteHost and
	 * connected.
	 */
	public void addEventListener(EventListenerProxy proxy, String sourceName, boolean connect, boolean isRemoteListener)
			throws RemoteException;

	public void removeEventListener(EventListenerProxy proxy) throws RemoteException;
}
