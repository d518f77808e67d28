package com.melsanor.jvueserver.connection.rmi;

import com.melsanor.jvueserver.event.ServerMessage;
import com.melsanor.jvueserver.logger.JVueLogger;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * This remote object is what gets bound in the registry. Calls arrive on RMI threads and are
 * passed to the local RMIConnection.
 */
class RMIConnectionProxy extends UnicastRemoteObject implements ConnectionProxy
{
    private RMIConnection m_wrapper;
    private static final JVueLogger m_logger = JVueLogger.getJVueLogger (RMIConnectionProxy.class);

    public RMIConnectionProxy (RMIConnection wrapper) throws RemoteException
    {
        // The super call exports the object. It throws RemoteException if the export fails.
        super ();
        m_wrapper = wrapper;
    }

    /**
     * Get the logger for this class.
     *
     * @return the logger instance
     */
    private static JVueLogger getLogger ()
    {
        return m_logger;
    }

    /**
     * Notify the wrappped class that a message has been received.
     *
     * @param sm a message
     * @throws java.rmi.RemoteException if a problem occurs
     */
    public void notifyMessage (ServerMessage sm)
        throws RemoteException
    {
        try
        {
            // Handling errors are logged and not returned, so the remote sender's call succeeds
            // even when handling fails.
            m_wrapper.onMessageReceived (sm);
        }
        catch (Exception e)
        {
            getLogger ().error ("Error on message received", e);
        }
    }
}
