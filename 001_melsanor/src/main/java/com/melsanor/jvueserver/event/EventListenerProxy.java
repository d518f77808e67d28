package com.melsanor.jvueserver.event;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote listener that receives the ServerEvents of a broadcaster.
 */
public interface EventListenerProxy extends Remote
{
	/**
	 * Called once for each ServerEvent the broadcaster sends to this listener.
	 */
	public void onServerEvent(ServerEvent evt) throws RemoteException;
}
