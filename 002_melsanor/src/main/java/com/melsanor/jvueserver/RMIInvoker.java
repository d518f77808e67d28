/*
 * Exposes a server proxy over RMI in two forms. The typed exec forwards a method name, arguments
 * and object ID to the wrapped proxy. The byte-array exec decodes those same three values from a
 * serialized request, runs the typed exec, and returns the serialized result. Failures are logged
 * and reach the caller as a RemoteException.
 */
package com.melsanor.jvueserver;

import com.melsanor.core.ObjectID;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.rmi.ServletInvoker;
import com.melsanor.rmi.VueInvoker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RMIInvoker extends UnicastRemoteObject implements ServletInvoker,
		VueInvoker {
	static final long serialVersionUID = 3088641920837447037L;

	private RMIServerProxy m_proxy;

	private static final JVueLogger logger = JVueLogger
			.getJVueLogger("com.melsanor.jvueserver.management");

	public RMIInvoker(RMIServerProxy prox) throws RemoteException {
		m_proxy = prox;
	}

	static JVueLogger getLogger() {
		return logger;
	}

	public Object exec(String methName, Object[] args, ObjectID clsid)
			throws RemoteException {

		Object result;

		getLogger().debug("-->RMIexec(" + methName + ")");

		try {
			result = m_proxy.exec(methName, args, clsid);
			getLogger().debug("<--RMIreturns " + result);
		}
		catch (Throwable t) {
			getLogger().error("<--RMIGot exception in exec:", t);
			// Every Throwable from the proxy, including unchecked errors, becomes a
			// RemoteException, so RMI callers see one checked type that carries the cause.
			throw new RemoteException("Exception in exec(" + methName + ").", t);
		}

		return result;
	}

	public byte[] exec(byte[] data) throws RemoteException {
		ByteArrayInputStream inByte = new ByteArrayInputStream(data);
		ByteArrayOutputStream outByte = new ByteArrayOutputStream();
		ObjectInputStream inStream = null;
		ObjectOutputStream outStream = null;

		try {
			// The request bytes must hold an ObjectID, then a String method name, then an Object[]
			// of arguments, in that order. Any other type at a position fails its cast and is
			// reported as a RemoteException.
			inStream = new ObjectInputStream(inByte);
			inStream.setObjectInputFilter(ServerProxy.REQUEST_FILTER);
			outStream = new ObjectOutputStream(outByte);

			ObjectID id = (ObjectID) inStream.readObject();
			String methodName = (String) inStream.readObject();
			Object[] args = (Object[]) inStream.readObject();
			inStream.close();
			inByte.close();

			Object invokeResult = this.exec(methodName, args, id);
			outStream.writeObject(invokeResult);
			outStream.flush();
			outStream.close();
			outByte.flush();
			outByte.close();
			return outByte.toByteArray();
		}
		catch (Exception e) {
			String msg = "Exception in RMIInvoker implementation";
			getLogger().error(msg, e);
			// A RemoteException from the typed exec is rethrown unchanged rather than wrapped
			// again, so it is logged both there and here.
			RemoteException exception = (e instanceof RemoteException) ? (RemoteException) e
					: new RemoteException(msg, e);
			throw exception;
		}
	}
}
