package com.melsanor.jvueserver.connection.rmi;

import com.melsanor.jvueserver.connection.Connection;
import com.melsanor.jvueserver.connection.ConnectionManager;
import com.melsanor.jvueserver.event.ServerMessage;
import com.melsanor.jvueserver.logger.JVueLogger;

import java.io.IOException;

/**
 * Built with only a manager, this is the local end behind the bound proxy and only receives
 * messages. Built with a proxy and a host, it sends to that remote server.
 */
class RMIConnection implements Connection
{
    private static final int DEBUG_LEVEL = 42;

    /**
     * This channel carries server addresses to connect to rather than events, and
     * onMessageReceived handles it separately.
     */
    final static int CONNECTION_CHANNEL = -1;

    private ConnectionProxy m_rmiConnection;
    private static final JVueLogger m_logger = JVueLogger.getJVueLogger (RMIConnection.class);
    private ConnectionManager m_manager;
    private boolean m_isDispatcherStarted = false;
    private String m_host = null;

    RMIConnection (ConnectionManager manager)
    {
        getLogger ().debug ("Creating RMIConnection with manager " + manager + " = " + this);
        m_manager = manager;
    }

    RMIConnection (ConnectionManager manager, ConnectionProxy rmiConnection, String host)
    {
        getLogger ().debug ("Creating RMIConnection with connection " + rmiConnection + " = " + this);
        m_manager = manager;
        m_rmiConnection = rmiConnection;
        m_host = host;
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
     * Send the server side info to the server.
     *
     * @param sm The object the information to transfer to the server to
     * @throws java.io.IOException If a problem occurs while trying to send the data to the server.
     */
    public void send (ServerMessage sm)
            throws IOException
    {
        try
        {
            // Any failure surfaces as IOException, including a null proxy on a receive-only
            // instance or after a failed reconnect. The cause is kept only as text in the message.
            m_rmiConnection.notifyMessage (sm);
        }
        catch (Exception e)
        {
            throw new IOException ("Problem connecting to RMI Pipe " + e);
        }
    }

    /**
     * Listen for messages and notify a dispatcher.
     *
     * @param message the message that has been received
     */
    public void onMessageReceived (ServerMessage message)
    {
        if (message.getChannel () == RMIConnection.CONNECTION_CHANNEL)
        {
            // another server asks us to connect to a primary server
            getLogger ().debug ("Received request to connect to " + message.getContent ());
            // The content is cast to String, so any other payload throws here. The proxy logs that
            // exception.
            String address = (String) message.getContent ();
            RMIConfiguration config = RMIConfiguration.getInstance ();
            Connection connection = config.connectToServer (address);
            if (connection != null)
            {
                getManager ().addPrimaryServer (address, connection);
                getLogger ().debug ("request successful... connected to primary server " + message.getContent ());
            }
        }
        else
        {
            // any other message is passed on to the manager
            getManager ().eventReceived (message);
        }
    }

    private ConnectionManager getManager ()
    {
        return m_manager;
    }

    private boolean isDispatcherStarted ()
    {
        return m_isDispatcherStarted;
    }

    public void reconnect ()
    {
        // m_host is the address used at connect time. A failed lookup leaves the proxy null, and
        // sends throw IOException until a reconnect succeeds.
        m_rmiConnection = RMIConfiguration.getInstance ().connect (m_host);
    }
}
