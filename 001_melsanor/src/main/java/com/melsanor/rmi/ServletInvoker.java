package com.melsanor.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote entry for a servlet tunnel: the request bytes hold the serialized
 * ObjectID, method name and arguments; the serialized result is returned.
 */
public interface ServletInvoker extends Remote
{
	/**
	 * The result is either the whole serialized reply or a RemoteException.
	 */
	public byte[] exec(byte[] data) throws RemoteException;
}
