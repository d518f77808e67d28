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

public class 
RMIInvoker 

	extends UnicastRemoteObject

	implements
		VueInvoker, 
		ServletInvoker {


	static final long serialVersionUID = 3088641920837447037L;
	private RMIServerProxy	m_proxy;
	private static final JVueLogger m_logger=JVueLogger.getJVueLogger(RMIInvoker.class);
/**
 * Creates an invoker that forwards calls to the given server proxy.
 *
 * @param proxy The proxy that executes the calls
 * @exception RemoteException If the object cannot be exported.
 */
	public 
	RMIInvoker(RMIServerProxy proxy)
	throws RemoteException {
		super();
		m_proxy = proxy;
		return;
	}

	static JVueLogger getLogger()
	{
		return m_logger;
	}
	
/**
 * A wrapper for the server proxy's exec method.
 * It runs on the server side of RMI.
 *
 * @param path A <code>String</code> value that represents the name of the method being invoked.
 * @param args An <code>Object[]</code> value representing the parameters that the method's definition 
 * expects.
 * @param oid The id of the target object.
 * @return An <code>Object</code> representing the objects returned by the method.
 * @exception RemoteException If anything goes wrong this RemoteException is thrown.
 */
	public Object 
	exec(
		String path,
		Object[] args,
		ObjectID oid)
		throws RemoteException {

		getLogger().debug("-->RMI" + "exec(" + path +")");
		
		Object	result = null;

		try {

			result = m_proxy.exec(
							path,
							args,
							oid);
			getLogger().debug("<--RMI" + "returns " + result);
		}

		catch (Throwable t) {

			getLogger().error("<--RMI" + "Got exception in exec:", t);

			throw new RemoteException(
							"Exception in exec(" + 
							path + 
							").", 
							t);
		}
		
		return result;
	}
/**
 * The byte array that is passed to this method is essentially three different objects that have been written to an ObjectOutputStream.
 * This method will reconstitute those objects, invoke them on the proxy, and serialize the result back into
 * a byte array for the caller.
 *
 * @param request The requesting objects that need to be reconstructed to finish this call
 * @return The results bytes, in an array
 * @exception RemoteException If anything goes wrong this RemoteException is thrown.
 */
	public byte[] 
	exec(
		byte[] request)
		throws RemoteException {

		ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
		ByteArrayInputStream requestBytes = new ByteArrayInputStream(request);
		ObjectOutputStream resultStream = null;
		ObjectInputStream requestStream = null;
		Exception	exception = null;
		try {
		    
			requestStream = new ObjectInputStream(requestBytes);			
			requestStream.setObjectInputFilter(ServerProxy.REQUEST_FILTER);
			resultStream = new ObjectOutputStream(resultBytes);
			ObjectID oid  = (ObjectID)requestStream.readObject(); //Read the ObjectID object
			String	 path = (String)requestStream.readObject();   // The name of the function
			Object[] args = (Object[]) requestStream.readObject();//The parameters of the call
			requestStream.close();
			requestBytes.close();
			resultStream.writeObject(this.exec(path,args,oid));
			resultStream.flush();
			resultStream.close();
			resultBytes.flush();
			resultBytes.close();
			return resultBytes.toByteArray();
		}
		catch(Exception e)
		{
			String	message = "Exception in RMIInvoker implementation";			
			getLogger().error(message,e);
			exception = e;
		}
		RemoteException	re1 = 
		exception instanceof RemoteException ?
			(RemoteException)exception : 
			new RemoteException(
				"Exception in RMIInvoker implementation", 
				exception);

		throw re1;
	}
}
