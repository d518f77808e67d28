package com.melsanor.jvueserver.connection.rmi;

import com.melsanor.jvueserver.event.ServerMessage;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote side of an RMI connection between servers, bound as //host:port/JVueServerConnection.
 * RMIConnectionProxy_Skel fixes the method and interface hashes, so the signature must stay as is.
 */
public interface ConnectionProxy extends Remote
{
    /**
     * Hands a message over to the server that exported this proxy.
     *
     * @param message the message
     * @throws RemoteException if the call fails
     */
    void notifyMessage(ServerMessage message) throws RemoteException;
}
