package com.melsanor.jvueserver.connection;

import com.melsanor.core.RemoteEvent;
import com.melsanor.core.RemoteModelEvent;
import com.melsanor.jvueserver.connection.jxta.JXTAConfiguration;
import com.melsanor.jvueserver.connection.rmi.RMIConfiguration;
import com.melsanor.jvueserver.event.RemoteEventListener;
import com.melsanor.jvueserver.event.ServerMessage;
import com.melsanor.jvueserver.event.ServerStateEvent;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.util.JVueSettings;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The ConnectionManager class manages connections between the servers and dispatches
 * events between itself and all other servers.
 */
public final class ConnectionManager
{
    public static final int COLLABORATION_CHANNEL = 1;
    public static final int SYNCHRONIZATION_CHANNEL = 2;
    private static final int RECONNECTION_CHANNEL = 3;
    private final JVueSettings m_settings;
	private final Map m_primaryServers = new HashMap();
	private final Map m_secondaryServers = new HashMap();
	private final List m_collaborationListeners = new ArrayList();
	private final Object m_synchronizationLock = new Object();
	private RemoteEventListener m_synchronizationListener;
	private final String m_source;
	private final Map m_timeoutMap = new HashMap();
    private static final int CONNECTION_ACK_TIMEOUT = 60000;
    private final List m_eventList = new LinkedList();
    private static final String CONNECTION_JXTA = "JXTA";
    private static final String CONNECTION_RMI = "RMI";

    private static final JVueLogger m_logger = JVueLogger.getJVueLogger(ConnectionManager.class);

    private static JVueLogger getLogger() {
        return m_logger;
    }

	/**
	 * Constructor for the class ConnectionManager with a JVueSettings too</br>
     * create and initialize a communication manager
     * @param settings - JVueSettings object
	 */
	public ConnectionManager(JVueSettings settings)
	{
        m_settings = settings;
		m_source = settings.getServerName();
		if (isPrimaryServer())
		{
			startPrimaryServer(settings.getCollaborationProtocol());
		}
		startSecondaryServers(settings.getCollaborationProtocol());

		startReconnectionThread();
		startEventDispatcherThread();
	}

    private ConnectionConfiguration getConnection(String connectionName)
    {
        if (CONNECTION_JXTA.equalsIgnoreCase(connectionName))
        {
            try
            {
                JXTAConfiguration.getInstance().init(this);
                return JXTAConfiguration.getInstance();
            }
            catch (Exception e)
            {
                getLogger().error("Error creating JXTAConnection", e);
            }
        }
        else if (CONNECTION_RMI.equalsIgnoreCase(connectionName))
        {
            try
            {
                RMIConfiguration.getInstance().init(this);
                return RMIConfiguration.getInstance();
            }
            catch (Exception e)
            {
                getLogger().error("Error creating RMIConnection", e);
            }
        }
        else
        {
            throw new IllegalArgumentException("Connection type " + connectionName + " not recognized...");
        }
        return null;
    }

    /**
     * Start primary server in the app Server
     * @param connectionName - connection name
     */
    private void startPrimaryServer(String connectionName)
    {
        getLogger().debug("Starting primary server of type " + connectionName);
        getConnection(connectionName).startPrimaryServer();
    }

    /**
     * Start secondary server in the app Server
     * @param connectionName - connection name
     */
    private void startSecondaryServers(String connectionName)
    {
        getLogger().debug("Starting secondary servers of type " + connectionName);
        getConnection(connectionName).startSecondaryServers();
    }

	/**
	 * Method that receives and forwards all the incoming event.</br>
	 * @param event - Event that is to be dispatched on the server.
	 */
	public void eventReceived(ServerMessage event)
	{
		String source = event.getSource();
		int channel = event.getChannel();
		Object content = event.getContent();
		getLogger().debug("Received event from " + source + " event=" + content + " on channel " + channel);

		// Any message from a secondary on this host renews its timeout, whatever the channel, so
		// reconnection messages keep it alive too.
		if (isPrimaryServer() && isMySecondaryServer(source))
		{
			touchTimeOut(source);
		}
        switch (channel)
        {
            case COLLABORATION_CHANNEL:
                // With no local collaboration listener the event is requeued to be relayed on to
                // other servers instead of being handled here.
                if (hasCollaborationListener())
                {
                    propagateToCollaborationListeners((RemoteEvent) content);
                }
                else
                {
                    send(event);
                }
                break;
            case SYNCHRONIZATION_CHANNEL:
                propagateToSynchronizationListeners((RemoteEvent) content);
                // Only the primary forwards synchronization events on; a secondary just hands them
                // to its own listener.
                if (isPrimaryServer())
                {
                    send(event);
                }
                break;
            case RECONNECTION_CHANNEL:
                break;
            default:
                // An unknown channel throws out of eventReceived, after the timeout has already
                // been renewed.
                throw new IllegalArgumentException("Unknow channel " + channel);
        }
	}

    /**
     * Send object content over given communication channel
     * @param channel - channel id
     * @param content - content to be sent
     */
    public void send(int channel, Object content)
    {
        send(new ServerMessage(m_source, false, channel, content));
    }

    /**
     * Send given message over intra-network
     * @param msg - message
     */
    private void send(ServerMessage msg)
    {
        // Collapsing and appending under the same lock as the dispatcher keeps a queued message
        // from being removed while it is being taken.
        synchronized(m_eventList)
        {
            collapseEvents( m_eventList, msg.getContent());
            m_eventList.add(msg);
            m_eventList.notify();
        }
    }

    /*
      * Remove queued model events of type 1 with the same event type and entity as the new content.
      */
    private void collapseEvents( List eventList, Object content)
    {
        // Only model events whose event code is 1 are collapsed; every other message is queued as
        // is, duplicates included.
        if (!(content instanceof RemoteModelEvent) ||
                (((RemoteEvent) content).getEvent() != 1))
        {
            return;
        }

        RemoteModelEvent rme = ((RemoteModelEvent) content);
        // Iterates the field rather than the eventList parameter; both are the same list for the
        // only caller.
        Iterator it = m_eventList.iterator();

        while (it.hasNext())
        {
            ServerMessage sm = (ServerMessage) it.next();
            if (sm.getContent() instanceof RemoteModelEvent)
            {
                RemoteModelEvent inner = (RemoteModelEvent) sm.getContent();
                // An older queued message for the same event code and entity is dropped, so only
                // the newest one of that kind gets dispatched.
                if ((rme.getEvent() == inner.getEvent()) && (rme.getEntityID() == inner.getEntityID()))
                {
                    it.remove();
                }
            }
        }
    }

    /**
     * Process Collaboration event message
     * @param msg - message
     */
    private void sendToSelf(ServerMessage msg)
    {
        switch (msg.getChannel())
        {
            case COLLABORATION_CHANNEL:
                if (hasCollaborationListener())
                {
                    propagateToCollaborationListeners((RemoteEvent) msg.getContent());
                }
                break;
            case SYNCHRONIZATION_CHANNEL:
                break;
        }
    }

    /**
     * Send event message to secondary servers
     * @param msg - message
     */
	private void sendToSecondaryServers(ServerMessage msg)
	{
		String source = msg.getSource();
		Object content = msg.getContent();

		synchronized (m_secondaryServers)
    	{
    		for (Iterator it = m_secondaryServers.keySet().iterator();it.hasNext();)
	    	{
    		    String secServerName = (String) it.next();
    		    if (msg.getChannel() == RECONNECTION_CHANNEL ? source.equals(secServerName) : !source.equals(secServerName))
		    	{
					getLogger().debug("Sending event " + content + " to secondary " +
		    					secServerName + " from " + source);
	                Connection con = (Connection) m_secondaryServers.get(secServerName);
					sendEventToPipe(con, msg);
		    	}
		    }
    	}
	}

    /**
     * Is this the primary server ?
     * @return  true if yes
     */
    public boolean isPrimaryServer()
    {
        // Process index 0 is the primary; every other index acts as a secondary.
        return (getSettings().getProcessIndex() == 0);
    }

	/**
	 * Is it my second server that opened this pipe ?
     * @param source source name
     * @return true if it is secondary server
	 */
    private boolean isMySecondaryServer(String source)
	{
		if (source == null)
		{
			return false;
		}
        String sourceAddress = source;
		// The part after the last colon is the port; the rest is compared with this host's name,
		// so any port on the same host counts.
		int index = sourceAddress.lastIndexOf(':');
		if (index != -1)
		{
			sourceAddress = sourceAddress.substring(0, index);
		}
		return sourceAddress.equals(getSettings().getHostName());
	}

    /**
     * Send event message to primary servers
     * @param msg - message
     */
	private void sendToPrimary(ServerMessage msg)
	{
		String source = msg.getSource();
		int channel = msg.getChannel();
		Object event = msg.getContent();
		synchronized(m_primaryServers)
		{
            for (Iterator it = m_primaryServers.keySet().iterator(); it.hasNext();)
			{
				String primaryServerName = (String) it.next();
				// Substring match: a primary whose name appears anywhere in the source is skipped,
				// so an event is never echoed back to its origin.
				if (source.indexOf(primaryServerName) != -1)
				{
					continue;
				}
                Connection con = (Connection) m_primaryServers.get(primaryServerName);
				getLogger().debug("sending event " + event + " to primary " +
							 primaryServerName + " from " + source);
                // The copy is marked as broadcast, so the receiving side's dispatch does not send
                // it on to primaries again.
                sendEventToPipe(con, new ServerMessage(source, true, channel, event));
			}
		}
	}

    /**
     * Send msg to pipe con
     * @param con - communication pipe
     * @param msg - message
     */
	private void sendEventToPipe(Connection con, ServerMessage msg)
    {
		try
		{
			con.send(msg);
		}
		catch (IOException e)
		{
			getLogger().error("Message failed to arrive...", e);
			getLogger().error("Reconnecting");

			// One retry after reconnecting and a 2000 ms pause; if that also fails the message is
			// dropped after logging.
			con.reconnect();

            try
			{
				Thread.sleep(2000);
				con.send(msg);
			}
			catch (InterruptedException ie)
			{
				getLogger().error("Interrupted when sending message...", ie);
			}
			catch (IOException ie)
			{
				getLogger().error("Message failed to arrive for resending...", e);
			}
		}
	}

    /**
     * Get JVue Settings object
     * @return JVue Settings object
     */
    public JVueSettings getSettings()
	{
		return m_settings;
	}

    /**
     * Adds a a primary server with a given source and pipe
     * @param source - source
     * @param connection - communication pipe
     */
    public void addPrimaryServer(String source, Connection connection)
	{
		synchronized(m_primaryServers)
		{
			getLogger().debug("Adding primary server for " + source);
			m_primaryServers.put(source, connection);
		}
	}

    /**
     * Remove primary server by its source
     * @param source - source
     */
	public void removePrimaryServer(String source)
	{
		synchronized(m_primaryServers)
		{
			getLogger().debug("Removing primary server for " + source);
			m_primaryServers.remove(source);
		}
	}

    /**
     * Adds a a secondary server with a given source and pipe
     * @param source - source
     * @param connection - communication pipe
     */
    public void addSecondaryServer(String source, Connection connection)
	{
		synchronized (m_secondaryServers)
    	{
			// Duplicates are detected by resolved host and port, so two names for the same machine
			// and port count as one secondary.
			if (!isSourceConnected(source, m_secondaryServers.keySet().iterator()))
			{
				getLogger().debug("Adding secondary server for " + source);
				m_secondaryServers.put(source, connection);
			}
    	}
	}

    /**
     * Is the source already connected ?
     * @param source - source
     * @param it - iterator on secondary servers
     * @return true is already connected
     */
	private boolean isSourceConnected(String source, Iterator it)
	{
    	InetAddress sourceHost = getInetAddressOf(source);
    	int sourcePort = getPortOf(source);

    	while (it.hasNext())
    	{
    		String address = (String) it.next();
    		InetAddress host = getInetAddressOf(address);
    		int port = getPortOf(address);

    		// If the source host cannot be resolved sourceHost is null and it matches no entry.
    		if (sourceHost != null && sourceHost.equals(host) && sourcePort == port)
    			return true;
    	}
    	return false;
	}

    /**
     * Get the address from the a given source
     * @param source - source
     * @return address part
     */
	private String parseAddressOf(String source)
	{
		String sourceName = source;
		if (sourceName.indexOf(':') != -1)
		{
			return sourceName.substring(0, sourceName.lastIndexOf(":"));
		}
		return sourceName;
	}

    /**
     * Get the IP address from the a given source
     * @param source - source
     * @return address part
     */
	private InetAddress getInetAddressOf(String source)
    {
		InetAddress address = null;

		try
		{
	    		// Returns null when the name cannot be resolved; the failure is only printed.
	    		address = InetAddress.getByName(parseAddressOf(source));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return address;
	}

    /**
     * Get the listening port number from a given source
     * @param source - source
     * @return port number
     */
	private int getPortOf(String source)
	{
		// With no colon the port is -1; a non-numeric tail throws NumberFormatException.
		int index = source.lastIndexOf(':');
		if (index == -1)
		{
			return -1;
		}
		return Integer.parseInt(source.substring(index+1));
	}

	/**
	 * A secondary server can request a synchronization by sending
	 * a message to the primary server.
	 */
	public void requestSynchronization()
    {
		getLogger().debug("ConnectionManager::Requesting synchronization");
        // Sent on the collaboration channel, so it also reaches local listeners and the other
        // servers through dispatch.
        send(COLLABORATION_CHANNEL, new ServerStateEvent(6,
                0L, m_source));
	}

    /**
     * Is there some collaboration listeners ?
     * @return true if at least one collaboration listener is registered
     */
    private boolean hasCollaborationListener()
	{
		boolean has = false;
		synchronized(m_collaborationListeners)
		{
			has = (m_collaborationListeners.size() != 0);
		}
		return has;
	}

    /**
     * Adds a new collaboration listener
     * @param listener - listener
     */
    public void addCollaborationListener(RemoteEventListener listener)
	{
		getLogger().debug( "Adding collab listener" );
		synchronized (m_collaborationListeners)
		{
			m_collaborationListeners.add(listener);
		}
	}

    /**
     * Removes a given collaboration listener
     * @param listener - listener
     */
    public void removeCollaborationListener(RemoteEventListener listener)
	{
		synchronized (m_collaborationListeners)
		{
			m_collaborationListeners.remove(listener);
		}
	}

    /**
     * Propagate event received from collaboration listeners
     * @param event - event received from a server
     */
	private void propagateToCollaborationListeners(RemoteEvent event)
	{
    	synchronized(m_collaborationListeners)
		{
    		getLogger().debug("propagating " + event + " to " +
                    m_collaborationListeners.size());
    		Iterator it = m_collaborationListeners.iterator();

    		while (it.hasNext())
    		{
    			RemoteEventListener listener = (RemoteEventListener) it.next();
    			// Listeners are called while the lock is held; adding or removing a listener from
    			// inside the callback blocks other threads until it returns.
    			listener.remoteEventReceived(event);
    		}
        }
	}

    /**
     * Adds a synchronization listener
     * @param listener - listener
     */
    public void addSynchronizationListener(RemoteEventListener listener)
	{
		synchronized (m_synchronizationLock)
		{
    		// Only one synchronization listener is kept; a new one replaces the previous one.
    		m_synchronizationListener = listener;
		}
	}

    /**
     * Removes a synchronization listener
     */
    public void removeSynchronizationListener()
	{
		synchronized (m_synchronizationLock)
		{
    		m_synchronizationListener = null;
		}
	}

    /**
     * Propagate event received from synchronization listeners
     * @param event - event received from a server
     */
	private void propagateToSynchronizationListeners(RemoteEvent event)
	{
    	synchronized(m_synchronizationLock)
    	{
    		if (m_synchronizationListener != null)
    		{
    			m_synchronizationListener.remoteEventReceived(event);
    		}
    	}
	}

    /**
     * Start recovery thread
     */
    private void startReconnectionThread()
	{
        Runnable r = new Runnable()
        {
            public void run()
            {
                while (true)
                {
                    try
                    {
                        // The map lock is held while queueing, and send takes the event list lock;
                        // the dispatcher never takes the map lock, so the order cannot deadlock.
                        synchronized (m_timeoutMap)
                        {
                            Set keys = m_timeoutMap.keySet();
                            Iterator it = keys.iterator();

                            while (it.hasNext())
                            {
                                String source = (String) it.next();
                                TimeOut timeOut = getTimeOut(source);
                                // An expired entry is not reset here, so it gets a reconnection
                                // message every 60000 ms cycle until that source sends something
                                // again.
                                if (timeOut.hasExpired())
                                {
                                    send(new ServerMessage(source, false, RECONNECTION_CHANNEL, null));
                                }
                            }
                        }
                        // The scan runs once per CONNECTION_ACK_TIMEOUT, so a lost secondary is
                        // noticed between 60 and 120 seconds after its last message.
                        Thread.sleep(CONNECTION_ACK_TIMEOUT);
                    }
                    catch (Exception e)
                    {
                        getLogger().error("Error in ConnectionManager Reconnection Thread", e);
                    }
                }
            }
        };
        Thread t = new Thread(r, "ReconnectionThread");
        t.start();
	}

    /**
     * Get TimeOut object for a given source
     * @param source - source
     * @return ConnectionManager.TimeOut object
     */
    private TimeOut getTimeOut(String source)
	{
		synchronized(m_timeoutMap)
		{
			TimeOut timeOut = (TimeOut) m_timeoutMap.get(source);
			if (timeOut == null)
			{
				timeOut = new TimeOut();
				m_timeoutMap.put(source, timeOut);
			}
			return timeOut;
		}
	}

    /**
     * Store timeout object
     * @param source - source
     */
	private void touchTimeOut(String source)
	{
		getTimeOut(source).touch();
	}

    /**
     * Start event dispatcher thread
     */
    private void startEventDispatcherThread()
	{
        Runnable r = new Runnable()
        {
            public void run()
            {
                while (true)
                {
                    try
                    {
                        ServerMessage msg = null;
                        synchronized(m_eventList)
                        {
                            // A single wait without a loop; after a spurious wakeup remove(0)
                            // throws on the empty list, and the outer catch logs it and goes round
                            // again.
                            if (m_eventList.size() <= 0)
                            {
                                try
                                {
                                    m_eventList.wait();
                                }
                                catch (Exception e)
                                {
                                    getLogger().error("Error waiting...", e);
                                }
                            }
                            msg = (ServerMessage) m_eventList.remove(0);
                        }
                        // Dispatch runs outside the lock so slow network sends do not block
                        // producers calling send.
                        dispatch(msg);
                    }
                    catch (Exception e)
                    {
                        getLogger().error("Error while dispatching Collaboration event", e);
                    }
                }
            }
        };
        Thread t = new Thread(r, "ConnectionEventDispatcherThread");
        t.start();
	}

    /**
     * Dispatch event message
     * @param msg - message
     */
    private void dispatch(ServerMessage msg)
	{
        // Only collaboration messages go to local listeners; every other message goes to the other
        // secondaries, while a reconnection message goes only to the secondary it names.
        if (msg.getChannel() == ConnectionManager.COLLABORATION_CHANNEL)
        {
            sendToSelf(msg);
        }

        sendToSecondaryServers(msg);
        // Only the primary relays to other primaries, and only messages that have not already been
        // broadcast, which stops messages looping between primaries.
        if (isPrimaryServer() && (!msg.broadcasted()))
        {
            sendToPrimary(msg);
        }
	}

	/**
	 * Timeout class...
	 */
	private static class TimeOut
    {
	    private long m_time;
		TimeOut()
		{
			touch();
		}

        //reset time out
		void touch()
		{
			m_time = System.currentTimeMillis();
		}

        //has time be out ?
		boolean hasExpired()
		{
			// Expired means no touch for more than 60000 ms.
			return System.currentTimeMillis() - m_time > CONNECTION_ACK_TIMEOUT;
		}
	}
}
