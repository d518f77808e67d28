package com.melsanor.jvueserver.connection.rmi;

import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.connection.Connection;
import com.melsanor.jvueserver.connection.ConnectionConfiguration;
import com.melsanor.jvueserver.connection.ConnectionManager;
import com.melsanor.jvueserver.event.ServerMessage;
import com.melsanor.jvueserver.event.ServerStateEvent;
import com.melsanor.jvueserver.logger.JVueLogger;

import java.net.InetAddress;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An RMI configuration class for server to server communication.
 */
public final class RMIConfiguration implements ConnectionConfiguration
{
    private static final int DEBUG_LEVEL = 42;
    private final static String CONNECTION_NAME = "/JVueServerConnection";

    /**
     * Keys are the address strings passed to connectToServer, either a host-list entry or a
     * "host:port" id. The lookup threads and RMI calls that arrive all read and write this map.
     */
    private final Map m_establishedConnections = Collections.synchronizedMap (new HashMap ());

    /** indicate whether the primary server lookup is started or not */
    private boolean m_isPrimaryLookupActive = false;

    /** indicate whether the secondary server lookup is started or not */
    private boolean m_isSecondaryLookupActive = false;

    private static boolean m_isConfigured = false;
    private ConnectionManager m_manager;

    private static RMIConfiguration m_instance;
    private static final JVueLogger m_logger = JVueLogger.getJVueLogger (RMIConfiguration.class);

    /**
     * creates a new instance of the RMI configuration.
     */
    private RMIConfiguration ()
    {
        // do nothing
    }

    /**
     * returns a reference to the logger.
     *
     * @return a reference to jvue logger object
     */
    private static JVueLogger getLogger ()
    {
        return m_logger;
    }

    /**
     * returns an instance of the configuration class.
     *
     * @return the configuration instance
     */
    public static RMIConfiguration getInstance ()
    {
        if (m_instance == null)
        {
            m_instance = new RMIConfiguration ();
        }

        return m_instance;
    }

    /**
     * starts the primary server thread.
     *
     */
    public void startPrimaryServer ()
    {
        startPrimaryConnectionThread ();
    }

    /**
     * starts the secondary server threads.
     *
     */
    public void startSecondaryServers ()
    {
        startSecondaryConnectionThread ();
    }

    /**
     * binds the RMI connection and gets ready for communication.
     *
     * @param manager the connection manager
     */
    public void init (final ConnectionManager manager)
    {
        // A second call with the same manager does nothing, and a call with a different manager is
        // rejected.
        if (m_isConfigured)
        {
            if (m_manager != manager)
                throw new IllegalStateException ("JXTA is already configured with another manager...");
        }
        else
        {
            getLogger ().debug ("Init RMI Configuration");
            m_manager = manager;
            try
            {
                // A failed bind is only logged, so init returns normally even though other servers
                // cannot reach this one.
                rebind ();
            }
            catch (Exception e)
            {
                getLogger ().error ("Error in init", e);
            }
        }
    }

    /**
     * Get the base port for the server.
     *
     * @return the base port
     */
    private int getRMIBasePort ()
    {
        return m_manager.getSettings ().getRMIPort ();
    }

    /**
     * bind the RMI Connection to a proxy.
     *
     * @throws VueRemoteException if the binding failed
     */
    private final void rebind ()
        throws VueRemoteException
    {
        final String host = m_manager.getSettings ().getHostName ();
        final int port = getRMIBasePort ();
        String baseUrl = host + ":" + port;
        // For example, host "alpha" with port 1099 gives "//alpha:1099/JVueServerConnection". It
        // must match the name that connect builds, so that peers can look it up.
        String name = "//" + baseUrl + CONNECTION_NAME;
        getLogger ().debug ("Trying to bind to " + name);

        RMIConnection rmiConnection = new RMIConnection (m_manager);
        try
        {
            // rebind replaces any object already bound under this name, so a restart on the same
            // host and port takes over the entry.
            Naming.rebind (name, new RMIConnectionProxy (rmiConnection));
        }
        catch (Exception e)
        {
            getLogger ().error ("Unable to bind RMIConnection. Aborting.", e);
            throw new VueRemoteException ("Unable to bind RMIConnection", e);
        }

        getLogger ().debug ("RMIConnection bound in registry.");
    }

    /**
     * Obtains the list of hosts the server should connect.
     *
     * @return the list of host this server should connect
     */
    private String[] getHostList ()
    {
        String[] hostsList = m_manager.getSettings ().getHostsList ();

        // With no host list there is nothing to connect to, and callers treat null as "no primary
        // servers".
        if (hostsList == null)
        {
            getLogger ().debug ("Server is not master or no other hosts defined...");
            return null;
        }

        getLogger ().debug ("Host List:");
        for (int k = 0; k < hostsList.length; k++)
            getLogger ().debug ("host["+k+"]=" + hostsList[k]);


        final int port = getRMIBasePort ();
        InetAddress localHost = null;
        try
        {
            localHost = InetAddress.getLocalHost ();
        }
        catch (Exception e)
        {
            getLogger ().error ("Cannot get local host...", e);
        }

        // we try to remove the current server machine if it's in the list
        ArrayList hosts = new ArrayList ();
        for (int k = 0; k < hostsList.length; k++)
        {
            final String hostName = hostsList[k];
            // An entry may carry its own port after a colon. "beta:1100" gives host "beta" and
            // port 1100, while "beta" alone uses the base port. A non-numeric port throws
            // NumberFormatException out of this method.
            final int colonIndex = hostName.indexOf(":");
            final String host = ((colonIndex >= 0) ? hostName.substring(0, colonIndex) : hostName);
            final int hostPort = ((colonIndex >= 0) ? Integer.parseInt(hostName.substring(colonIndex+1)) : port);
            InetAddress address = null;
            try
            {
                address = InetAddress.getByName (host);
            }
            catch (Exception e)
            {
                getLogger ().error ("Error while connecting to " + hostName + " - server not ready yet", e);
            }

            // An entry is dropped only when both addresses resolve, they are equal, and the port
            // equals ours. A failed lookup keeps the entry so it is still tried.
            if (address == null || localHost == null || (!localHost.equals (address)) || (hostPort != port))
            {
                hosts.add (hostName);
            }
        }

        final int size = hosts.size ();
        String[] hostList = null;
        // When every entry was this server, the result is null rather than an empty array, so the
        // caller's null check covers both cases.
        if (size > 0)
        {
            hostList = (String[]) hosts.toArray (new String[size]);
        }

        return hostList;
    }

    /**
     * starts a new thread that try to connect to the list of primary server.
     */
    private void startPrimaryConnectionThread ()
    {
        // The flag is set before the null-list return and is never cleared, so at most one primary
        // lookup thread starts per instance.
        if (m_isPrimaryLookupActive)
            return;
        m_isPrimaryLookupActive = true;

        // first retrieve the list of servers defined in the configuration file
        final String[] hostsList = getHostList ();
        if (hostsList == null)
            return;

        // This is the port of process 0. For example, base port 1102 at process index 2 gives
        // 1100, so peers are told about the first process of the family.
        int port = getRMIBasePort () - m_manager.getSettings ().getProcessIndex ();
        final String host = m_manager.getSettings ().getHostName () + ":" + port;
        Runnable lookupTask = new Runnable ()
            {
                public void run ()
                {
                    // This loop never ends. Each pass connects to missing servers and checks that
                    // connected ones are still reachable.
                    while (true)
                    {
                        for (int k = 0; k < hostsList.length; k++)
                        {
                            // The key is the entry exactly as written in the settings, which is
                            // the same key connectToServer stores.
                            if (m_establishedConnections.get (hostsList[k]) == null)
                            {
                                try
                                {
                                    // we need to connect to this server...
                                    Connection connection = connectToServer (hostsList[k]);
                                    if (connection != null)
                                    {
                                        m_manager.addPrimaryServer (hostsList[k], connection);
                                        getLogger ().debug ("Connected to primary server " + hostsList[k]);
                                        getLogger ().debug ("sending list of primary servers...");

                                        // so to make sure we connect to all the primary
                                        // servers we send them our list of primary servers
                                        final String[] list = m_manager.getSettings ().getHostsList ();
                                        for (int i = 0; i < list.length; i++)
                                        {
                                            // The peer's own entry is skipped by string
                                            // comparison, so a peer listed in another form is
                                            // still sent its own address.
                                            if (! hostsList[k].equals (list[i]))
                                                sendPrimaryServer (host, connection, list[i]);
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    getLogger ().error ("Error while connecting to " + hostsList[k] + " - server not ready yet", e);
                                }
                            }
                            else
                            {
                                // this server was already connected to
                                // do a ping and ensure that it's still the case
                                ConnectionProxy proxy = connect (hostsList[k]);
                                // A failed lookup removes the server from the map and from the
                                // manager, so the next pass tries a fresh connection.
                                if (proxy == null)
                                {
                                    // we remove this server from the primary servers
                                    getLogger ().debug ("Removing from the list of connections: " + hostsList[k]);
                                    m_establishedConnections.remove (hostsList[k]);
                                    m_manager.removePrimaryServer (hostsList[k]);
                                }
                            }
                        }

                        try
                        {
                            // Passes are 5 seconds apart. An interrupt is logged and the loop
                            // carries on.
                            Thread.sleep (5000);
                        }
                        catch (Exception e)
                        {
                            getLogger ().error ("Awoken!", e);
                            // ignore
                        }
                    }
                }
            };

        (new Thread (lookupTask, "PrimaryServerLookupThread")).start ();
    }

    /**
     * Starts a new thread that try to connect to other secondary servers.
     */
    private void startSecondaryConnectionThread ()
    {
        if (m_isSecondaryLookupActive)
            return;
        m_isSecondaryLookupActive = true;

        final String hostName = m_manager.getSettings ().getHostName ();
        final int thisProcessIndex = m_manager.getSettings ().getProcessIndex ();
        final int nbProcess = m_manager.getSettings ().getProcessPoolSize ();
        Runnable lookupTask = new Runnable ()
            {
                public void run ()
                {
                    boolean finished = false;
                    int k;

                    while (! finished)
                    {
                        int nb = 0;
                        // k runs from 0 to nbProcess inclusive, so nbProcess + 1 passes are made.
                        for (k = 0; k <= nbProcess; k++)
                        {
                            // => skip our own port
                            int port = getRMIBasePort () - thisProcessIndex;
                            boolean connect = true;

                            // a secondary process only looks for the first process of the family,
                            // the first process looks for every other process
                            if (thisProcessIndex != 0)
                                port = port;
                            else if (k != thisProcessIndex)
                                port += k;
                            else
                                connect = false;

                            if (connect)
                            {
                                final String id = hostName + ":" + port;

                                // we connect to all the other servers even if their process index
                                // is greater than our process index.
                                if ((k != thisProcessIndex) && (m_establishedConnections.get (id) == null))
                                {
                                    final Connection connection = connectToServer (id);
                                    if (connection != null)
                                    {
                                        m_manager.addSecondaryServer (id, connection);

                                        // if this is the first server in the family
                                        // then we ask it for a synchronization; the first
                                        // server answers the request of the server it has just
                                        // reached, which came before it could be answered
                                        if (k == 0)
                                            m_manager.requestSynchronization ();
                                        else
                                            m_manager.eventReceived (new ServerMessage (id, false, ConnectionManager.COLLABORATION_CHANNEL, new ServerStateEvent (6, 0L, id)));
                                    }
                                }
                                else
                                {
                                    nb++;
                                }
                            }
                        }

                        // all the secondary servers have been contacted
                        if (nb >= nbProcess)
                        {
                            getLogger ().debug ("End secondary lookup thread... nb=" + nb);
                            finished = true;
                        }

                        if (! finished)
                        {
                            try
                            {
                                Thread.sleep (5000);
                            }
                            catch (Exception e)
                            {
                                getLogger ().error ("Error - thread awoken", e);
                                // ignore
                            }
                        }
                    }

                    // The flag is cleared only when the loop ends, so the secondary lookup can be
                    // started again afterwards.
                    m_isSecondaryLookupActive = false;
                }
            };

        (new Thread (lookupTask, "SecondaryServerLookupThread")).start ();
    }

    /**
     * sends a message to the server to indicate it the list of primary servers.
     *
     * @param senderHost the host name of this server
     * @param connection the connection to send the messages through
     * @param serverName the server host name to send to the primary server
     */
    private void sendPrimaryServer (final String senderHost, Connection connection, String serverName)
    {
        try
        {
            getLogger ().debug ("send primary server " + serverName);
            // The peer handles this channel by connecting to serverName as a primary server. The
            // announced sender is process 0's host and port.
            connection.send (new ServerMessage (senderHost, false, RMIConnection.CONNECTION_CHANNEL, serverName));
        }
        catch (Exception e)
        {
            // A failure is only logged, so one failed announcement does not stop the rest of the
            // list.
            getLogger ().error ("Error while sending primary server information", e);
        }
    }

    /**
     * Connects to the given server.
     *
     * @param address the server address to connect to
     * @return the connection, or null if it could not be established
     */
    Connection connectToServer (String address)
    {
        // A port of -1 means the address is used as given, with nothing appended.
        return connectToServer (address, -1);
    }

    /**
     * Connects to the given server.
     *
     * @param host the host to connect to
     * @param port the port to connect
     *
     * @return the connection, or null if it could not be established
     */
    private Connection connectToServer (String host, int port)
    {
        String baseUrl = host;
        if (port >= 0)
        {
            baseUrl += ":" + port;
        }

        ConnectionProxy conn = connect (baseUrl);
        if (conn != null)
        {
            RMIConnection connection = new RMIConnection (m_manager, conn, baseUrl);

            // The key is the host without the port, so with a port of 0 or more the key differs
            // from baseUrl. A previous entry for the same key is overwritten.
            m_establishedConnections.put (host, connection);
            getLogger ().debug ("adding " + host + " to list of active connections");
            return connection;
        }

        return null;
    }

    /**
     * Looks up the remote connection proxy of the given server.
     *
     * @param baseUrl the host and port of the server
     * @return the proxy, or null if the lookup failed
     */
    ConnectionProxy connect (String baseUrl)
    {
        String name = "//" + baseUrl + CONNECTION_NAME;
        ConnectionProxy proxy = null;
        try
        {
            // Any failure gives null and is logged only at debug level, because peers that are
            // still down are expected while polling.
            proxy = (ConnectionProxy) Naming.lookup (name);
        }
        catch (Exception e)
        {
            getLogger ().debug ("Failed to connect to " + name);
        }

        return proxy;
    }
}
