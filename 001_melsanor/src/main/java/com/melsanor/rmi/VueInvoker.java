package com.melsanor.rmi;

import com.melsanor.core.ObjectID;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote entry of the server for RMI clients: runs the named method on the
 * object with the given id (a null id asks for the master object).
 */
public interface VueInvoker extends Remote
{
	/**
	 * Arguments and the result cross RMI, so they must be serializable or remote.
	 */
	public Object exec(String methodName, Object[] args, ObjectID id) throws RemoteException;
}
