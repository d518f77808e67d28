/*
 * Keeps a table of the servers in a farm, keyed by server name, and fills it from server events.
 * It connects to the configured peer hosts on background threads, drops peers that stop answering,
 * and picks a host for a session by load. The constructor registers for events, and initialize
 * adds this server's own entry. connect() fills m_connectQueue and starts ConnectionHandler, which
 * connects each queued host, and ConnectionKeeper, which removes dead peers and puts them back in
 * the queue. onServerEvent writes license and session changes into m_servers, and getHost,
 * getServerInfo and getAllSessionState read copies of it. Both collections also serve as
 * wait/notify monitors for the two threads.
 */
package com.melsanor.jvueserver;

import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.event.ServerEvent;
import com.melsanor.jvueserver.event.ServerEventBroadcaster;
import com.melsanor.jvueserver.event.ServerEventListener;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.util.JVueSettings;
import com.melsanor.jvueserver.util.License;
import com.melsanor.jvueserver.util.ServerInfo;
import com.melsanor.jvueserver.util.SessionInfo;

import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/***************************************************************************************
 * ServerAdministrator
 */
class ServerAdministrator implements ServerEventListener
{
	private static final JVueLogger logger = JVueLogger.getJVueLogger(ServerAdministrator.class);
	/**
	 * Writes comma-separated usage lines (Add License, Session.Open, Session.Close) with the seat
	 * count and the total number of sessions.
	 */
	private static final JVueLogger usageLogger = JVueLogger.getJVueLogger("com.melsanor.jvueserver.licusage");

	/* connect timeout in millis */
	private static final int TIMEOUT_CONNECT = 5000;
	
	/* how long it takes to be considered "down"*/
	private static final int TIMEOUT_SERVERDOWN = 1000;
	
	/**
	 * Server name to ServerInfo, including this server once initialize has run. ConnectionKeeper
	 * also waits on this map, so any thread that holds its lock blocks that thread's checks.
	 */
	private Map m_servers;
	
	/**
	 * Pending "host:port" strings, guarded by their own monitor. ConnectionHandler removes an
	 * entry once it is connected or found to be this server, and ConnectionKeeper adds back peers
	 * it dropped.
	 */
	private List m_connectQueue;
	
	private RMIAdminManager m_adminManager;
	
	/**
	 * Stays null unless multi-process is allowed and the pool size is positive; initialize and
	 * getProcessState check for that.
	 */
	private MultiProcessHandler m_multiProcess = null;
	
	private final JVueServer m_server;
	
	ServerAdministrator(JVueServer server) throws VueRemoteException, RemoteException
	{		
		m_servers = new HashMap();
		m_connectQueue = new ArrayList();
		
		m_server = server;
		
		// From here on onServerEvent gets every event this broadcaster delivers, including the
		// ones this server sends itself.
		getEventBroadcaster().addServerEventListener(this);
		m_adminManager = new RMIAdminManager(this);
		
		if (getSettings().isMultiProcessAllowed()
			&& getSettings().getProcessPoolSize() > 0)
		{			
			m_multiProcess = new MultiProcessHandler(getSettings());
		}	
	}
	
	private static JVueLogger getLogger() {
		return logger;
	}
	
	private static JVueLogger getUsageLogger() {
		return usageLogger;
	}
	/**
	 * Registers this server's info and starts the admin manager and, if
	 * present, the multi-process handler.
	 * 
	 * @throws RemoteException
	 * @throws VueRemoteException
	 */
	void initialize() throws VueRemoteException, RemoteException
	{		
		//start admin services
		m_servers.put(getSettings().getServerName(), createServerInfo());
		
		// Started after this server's own entry is in m_servers.
		m_adminManager.start();		
		
		if (m_multiProcess != null)
		{
			m_multiProcess.start();
		}		
	}
	
	void connect()
	{
		// A null host list queues nothing and starts no threads.
		String[] servers = getSettings().getHostsList();
		if (servers != null)
		{
			synchronized (m_connectQueue)
			{	
				for (int i = 0; i < servers.length; ++i)
				{				
					m_connectQueue.add(servers[i]);
				}
			
				// Wakes a ConnectionHandler that is already waiting on an empty queue.
				m_connectQueue.notify();
			}
			
			// The threads start after the queue is filled, so the handler's first pass sees every
			// configured host.
			this.startConnectionThread();
		}
	}
	
	private void startConnectionThread()
	{
		/* fire off a thread to check/manage the connections in the server farm */
		new Thread(new ConnectionHandler()).start();
			
		/* fire off a thread to ensure connectivity over time */
		new Thread(new ConnectionKeeper()).start();
	}
	
	/**
	 * Called by ConnectionKeeper after the entry is gone from m_servers. It detaches and
	 * disconnects the peer, tells the session manager, closes its sessions, then announces the
	 * removal (type 1, code 6). That event carries this server's name, so this server's own
	 * handler ignores it.
	 */
	private void onServerDown(String source, ServerInfo info)
	{		
		ServerEventBroadcaster.removeRemoteEventListener(this, source);
		getEventBroadcaster().disconnectServer(source);
		
		getSessionManager().onServerDown(source);
		
		removeSessionsForServer(info);
		
		/* internal event: server removed */
		ServerEvent ev = new ServerEvent(1,
				6,
				this.getSettings().getServerName(), info);
		getEventBroadcaster().notifyListeners(ev);	
	}
	
	/**
	 * A null info, for a server that was never recorded, does nothing.
	 */
	private void removeSessionsForServer(ServerInfo info)
	{
		/* remove all sessions for server */
		if (info != null)
		{
			Iterator it = info.getSessions();
			while (it.hasNext())
			{
				SessionInfo session = (SessionInfo)it.next();
				// The timeout is cleared before the closed event goes out, so listeners see the
				// session with no time left.
				session.setTimeOutMins(0);
				
				/* session event: session closed */
				ServerEvent ev = new ServerEvent(2,
						2,
						this.getSettings().getServerName(), session);
				
				getEventBroadcaster().notifyListeners(ev);
				// Each session leaves the peer's table right after its close event is sent.
				it.remove();
			}
		}
	}
	
	private void resendEvent(ServerEvent ev)
	{
		// Only the source changes: type, code and parameter are copied and the source becomes this
		// server. Because of that, when the copy comes back to this handler it stops at the self
		// checks and is not handled twice.
		ServerEvent newEv = new ServerEvent(ev.getType(), ev.getCode(), 
				this.getSettings().getServerName(), ev.getParameter());
		
		/* keep the remote flag on the resent event */
		if (ev.isRemote())
		{
			newEv.setRemote(true);
		}
		
		getEventBroadcaster().notifyListeners(newEv);
	}
	
	/**
	 * Sends a fresh snapshot of this server (type 1, code 3). The local handler ignores it because
	 * it comes from this server, while peers running this handler store it under this server's
	 * name.
	 */
	private void sendServerStateEvent()
	{	
		/* internal event: server state */
		ServerEvent ev = new ServerEvent(1,
				3,
				this.getSettings().getServerName(), 
				createServerInfo());
		
		getEventBroadcaster().notifyListeners(ev);
	}
	
	public void onServerEvent(ServerEvent ev)
	{
		/* internal events sent by this server: only a license add is handled */
		if ((ev.getType() == 1)
			&& (getSettings().getServerName().equals(ev.getSource())))
		{
			// Of this server's own type-1 events only code 5 does anything: it updates its own
			// entry's base license and forwards the event before logging usage.
			if (ev.getCode() == 5)
			{
				ServerInfo info = (ServerInfo)m_servers.get(ev.getSource());
				if (info != null)
				{
					info.setBaseLicense((License)ev.getParameter());
				}
				
				this.m_server.getSessionManager().onServerEvent(ev);
				License lic = this.getLicenseManager().getServerLicense(null, false);
				this.getUsageLogger().info("Add License,"
					+ ((lic != null) ? lic.getNumberOfSeats() : 0) + ","
					+ this.getLicenseManager().getTotalNumSessions());
			}
			
			return;
		}
		
        
		// From here on, type-1 events come from other servers.
		if (ev.getType() == 1)
		{
			getLogger().debug("ON SERVER STATE EVENT: " + ev);
            
			switch (ev.getCode())
			{
				case 2: // token notification
					// The parameter must be a Byte; if the license manager fails, the error is
					// only logged.
					Byte b = (Byte)ev.getParameter();
					try
					{
						this.getLicenseManager().notifyToken(b.byteValue(), false);
					}
					catch (VueRemoteException e)
					{
						getLogger().error(
							"Failed to send token notification", e);
					}
					break;
				case 3: // server state
				{
					ServerInfo sinfo = ((ServerInfo)ev.getParameter());
					License lic = sinfo.getBaseLicense();
		
					// A rejected license marks the peer invalid but still stores it.
					// getServerInfo, getHost and getAllSessionState then skip it, and session
					// events from it are no longer relayed.
					if (!getLicenseManager().addFarmLicense(lic,
						ev.getSource()))
					{
						sinfo.setValid(false);
						getLogger().debug(
							"Server connection rejected: invalid license");
					}
						
					synchronized (m_servers)
					{
						m_servers.put(ev.getSource(), sinfo);
					}
				
					/* resend event if remote */
					if (ev.isRemote())
					{
						// Only remote events are relayed, under this server's name, so peers that
						// are not linked directly still get the state.
						resendEvent(ev);
					}
				}
				break;
				case 4: // connect
					/* a true parameter requests a non-persistent connection
					 * back to the source; otherwise reply with the server state
					 */
					Boolean synch = (Boolean)ev.getParameter();
					// The parameter must be a Boolean: true opens a non-persistent connection
					// back, false only sends this server's state.
					if (synch.booleanValue())
					{
						connect(ev.getSource(), false);
					}
					else
					{
						this.sendServerStateEvent();
					}
					break;
				case 5: // license add
				{
					License lic = (License)ev.getParameter();
					
					boolean valid = this.getLicenseManager().addFarmLicense(
						lic, ev.getSource());
		
					// The result is kept only if the source is already in the map; otherwise only
					// the license manager knows about it.
					synchronized (m_servers)
					{
						ServerInfo info = (ServerInfo)m_servers.get(ev.getSource());
						if (info != null)
						{
							info.setValid(valid);
							info.setBaseLicense(lic);
						}
					}				
					
					if (valid)
					{
						// A valid license is answered with this server's current state.
						sendServerStateEvent();
					}
					else
					{
						getLogger().debug(
							"Server connection rejected: invalid license");
					}
					
					/* no resend */
					License baseLicense = this.getLicenseManager().getServerLicense(null, false);
					this.getUsageLogger().info("Add License,"
						+ ((baseLicense != null) ? baseLicense.getNumberOfSeats() : 0) + ","
						+ this.getLicenseManager().getTotalNumSessions());
				}	
				break;
			}
            
			/* send this on now to the session manager */
			this.m_server.getSessionManager().onServerEvent(ev);
			return;
		}
		
		/* only session events are handled below */
		if (ev.getType() != 2)
		{
			return;
		}
		
        // handle only events from known servers
		ServerInfo info = (ServerInfo)m_servers.get(ev.getSource());
		// Session events from unknown servers are dropped, and so are this server's own events
		// before initialize has added its entry.
		if (info == null)
		{
			return;
		}
		
        // resend session events to the farm
		if (!getSettings().getServerName().equals(ev.getSource())
				&& (ev.isRemote()))
		{
			/* resend for non-local servers that are valid */
			if (info.isValid())
			{
				resendEvent(ev);
			}
		}
		else // remote and we are self
		{
			if (ev.isRemote())
			{
				return;
			}
		}
		
		getLogger().debug("ON SERVER SESSION EVENT: " + ev);

		SessionInfo session = (SessionInfo)ev.getParameter();
		// Used only for the seat count in log lines. It falls back to the base license and logs 0
		// seats if both lookups fail.
		License lic = this.getLicenseManager().getServerLicense(null, false);
		if (lic == null)
		{
			try
			{
				lic = this.getLicenseManager().getBaseLicense();
			}
			catch (VueRemoteException e)
			{
				// ignore
			}
		}
				
		switch (ev.getCode())
		{
			case 3:
			case 4: // session changed
				info.updateSession(session);
				break;
			case 1: // session added
				info.putSession(session);
				
				this.getUsageLogger().info("Session.Open,"
					+ ((lic != null) ? lic.getNumberOfSeats() : 0) + ","
					+ this.getLicenseManager().getTotalNumSessions() + ","
                    + session.getSessionID() + ","
                    + session.getUserName() + ","
                    + ((session.getLicense() != null) ? session.getLicense().getTypeString() : ""));
				break;
			case 2: // session closed
				// A close event for a session that has not expired leaves it in the table.
				if (session.isSessionExpired())
				{
					info.removeSession(session.getSessionID());
				    this.getUsageLogger().info("Session.Close,"
					    + ((lic != null) ? lic.getNumberOfSeats() : 0) + ","
						+ this.getLicenseManager().getTotalNumSessions() + ","
                        + session.getSessionID() + ","
                        + session.getUserName() + ","
                        + ((session.getLicense() != null) ? session.getLicense().getTypeString() : ""));
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * The last flag is false when hostPort is this server. Any Throwable is printed and counts as
	 * not connected. The state event goes out whether or not the connection worked, and also when
	 * hostPort is null.
	 */
	public boolean connect(String hostPort, boolean persistent) 
	{
		boolean connected = false;
		getLogger().debug("ONCONNECT: " + hostPort);
		if (hostPort != null)
		{
			getLogger().debug("ONCONNECT pass1: " + hostPort);
			try
			{
				connected = 
					ServerEventBroadcaster.addRemoteEventListener(
						this, hostPort, persistent, !isSelf(hostPort));
			}
			catch (Throwable ex)
			{
				ex.printStackTrace();
			}
			getLogger().debug("ONCONNECT pass2: " + hostPort);
		}
				
		this.sendServerStateEvent();
		getLogger().debug("ONCONNECT OUT: " + hostPort);

		return connected;
	}
	
	private ServerInfo createServerInfo()
	{
		String[] knownTokens = null;
		try
		{
			// If listing the licenses fails, knownTokens stays null and the info is still built.
			knownTokens = this.getLicenseManager().getServerLicenses();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		ServerInfo info = new ServerInfo(
			this.getSettings().getHostName(),
			this.getSettings().getRMIPort(), 
			this.getSettings().getSocketPort(),
			this.getSettings().getProcessPoolSize(),
			(getSettings().isMetafileCachingEnabled()
			&& getSettings().isMetafileProcessEnabled()),
            this.getSettings().getMaximumLoad(), 
			this.getLicenseManager().getServerLicense(null, false),
			knownTokens, this.getSettings().getBuildInfo(),
			getLicenseManager().getNumProcessors());
		
		/* set initial session state */
		SessionInfo[] sessions = getSessionManager().getSessionState();
		// Seeds the snapshot with the sessions the local session manager holds right now.
		if ((sessions != null) && (sessions.length > 0))
		{
			for (int i = 0; i < sessions.length; ++i)
			{
				info.putSession(sessions[i]);
			}
		}
		
		return info;
	}
	
	ServerEventBroadcaster getEventBroadcaster()
	{
		return m_server.getEventBroadcaster();
	}
	
	SessionManager getSessionManager()
	{
		return m_server.getSessionManager();
	}
	
	LicenseManager getLicenseManager()
	{
		return m_server.getLicenseManager();
	}
	
	JVueSettings getSettings()
	{
		return m_server.getSettings();
	}
	
	private boolean isSelf(String hostPort)
    {
	    try
	    {
			/* use local ip */
			int idx = hostPort.indexOf(":");
			if (idx > 0)
			{
				int port = Integer.parseInt(hostPort.substring(idx + 1));
				if (port == getSettings().getRMIPort())
				{				
					java.net.InetAddress addr = java.net.InetAddress
							.getByName(hostPort.substring(0, idx));
	
					java.net.InetAddress[] myaddrs = java.net.InetAddress
							.getAllByName(getSettings().getHostName());
					if (myaddrs != null)
					{
						for (int i = 0; i < myaddrs.length; ++i)
						{
							if (myaddrs[i].equals(addr))
							{
								return true;
							}
						}
					}
				}
			}
		
			return false;
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    
	    return false;
    }
	
	/**
	 * Stickiness comes first: the first valid entry whose socket address equals serverAddr is
	 * checked, and if it holds the session and is up, serverAddr is returned. The break means no
	 * other entry with that address is tried. Otherwise the load-balancing pass below runs.
	 */
	String getHost(String serverAddr, String sessionID)
	{
		String host;
		
		/* if the session already exists on the requested server and that
		 * server is up, return the requested server address
		 */
		
	    Set set;
		// Copies the map under its lock so the isServerUp calls run without holding m_servers, on
		// which ConnectionKeeper waits.
		synchronized (m_servers) { set = new HashMap(m_servers).entrySet(); }
		Map.Entry entry;		
		for (Iterator it = set.iterator(); it.hasNext();)
		{
			entry = (Map.Entry)it.next();
			ServerInfo info = (ServerInfo)entry.getValue();
			if ((info.isValid()) && (info.getSocketAddress().equals(serverAddr)))
			{
				SessionID sess = SessionManager.getSessionIDFromHint(sessionID);
				SessionInfo sessionInfo = info.getSession(sess);
				if ((sessionInfo != null) && isServerUp((String)entry.getKey()))
				{
					getLogger().debug("Session with id " + sess + " exists on server " + serverAddr);
					return serverAddr;
				}
				break;
			}
		}
		
		/* otherwise use the load balancing algorithm */
		
		host = getHostIP(this.getSettings().getHostName()) + ":" + getSettings().getSocketPort();
		// The ratio uses double division, so a maximum load of zero gives infinity or NaN instead
		// of an exception. A NaN load is never beaten, since comparisons with NaN are false.
		double _load = ((double)getSessionManager().getSessionCount() / (double)getSettings().getMaximumLoad());
		
		synchronized (m_servers) { set = new HashMap(m_servers).entrySet(); }
		for (Iterator it = set.iterator(); it.hasNext();)
		{
			entry = (Map.Entry)it.next();
			ServerInfo info = (ServerInfo)entry.getValue();
		    
			if (info.isValid())
			{
				double load = ((double)info.getNumSessions() / (double)info.getMaxLoad());
				// Only a strictly lower ratio wins, and ties keep the earlier choice. Example:
				// locally 30/100 = 0.3; peer A at 10/50 = 0.2 and up takes over; peer B at 5/50 =
				// 0.1, seen later and up, wins.
				if (load < _load)
				{
					if (isServerUp((String)entry.getKey()))
					{
						_load = load;											
						host = info.getSocketAddress();
					}
				}
			}
		}
		
		return host;
	}
	
	private boolean isServerUp(String server)
	{
		return ServerEventBroadcaster.isServerUp(server);
	}
	
	protected final String getHostIP(String host)
	{
		try
		{
			java.net.InetAddress address = java.net.InetAddress
				.getByName(host);
			return address.getHostAddress();
		}
		catch (UnknownHostException e)
		{		
			e.printStackTrace();
		}
	
		return host;
	}
		
	public ServerInfo[] getServerInfo()
	{
		synchronized(m_servers)
		{	    	
			// Returns null when the map is empty, but an empty array when entries exist and none
			// is valid.
			if (m_servers.size() == 0)
			{
				return null;
			}
		
			List l = new ArrayList();
			for (Iterator it = m_servers.values().iterator(); it.hasNext();)
			{
				ServerInfo info =  (ServerInfo)it.next();
				if (info.isValid())
				{
					l.add(info);
				}
			}
			
			return (ServerInfo[])l.toArray(new ServerInfo[l.size()]);
		}
	}
	
	public int[] getProcessState()
	{
		int[] status = getSessionManager().getDocServerStates();
		
		if (m_multiProcess != null)
		{	
			// Only when the session manager reports more than one state is slot 0 replaced by the
			// handler's first process state.
			if ((status != null) && (status.length > 1))
			{
				int[] procstate = m_multiProcess.getProcessState();
				if (procstate.length > 0)
				{
					status[0] = procstate[0];
				}
			}
		}
		
		return status;
	}
	
	public SessionInfo[] getAllSessionState()
	{
		/* iterate over all server sessions and generate a universal list.
		 * Of course if servers can't talk to each other this list will
		 * be limited to only those sessions a given 'master' server can reach.
		 */
		
		Vector v = new Vector();
		
	    Set set;
		synchronized (m_servers) { set = new HashMap(m_servers).entrySet(); }
		for (Iterator it = set.iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry)it.next();
			ServerInfo info = (ServerInfo)entry.getValue();    
			if (info.isValid())
			{
				for (Iterator iter = info.getSessions(); iter.hasNext();)
				{
					SessionInfo session = (SessionInfo)iter.next();
					// Duplicates are found with equals through Vector.contains, so a session
					// reported by several servers appears once. null means there are no sessions
					// at all.
					if (!v.contains(session))
					{
						v.addElement(session);
					}
				}
			}
		}
		
		if (v.size() == 0)
		{
			return null;
		}
		else
		{
			SessionInfo[] sessions = new SessionInfo[v.size()];
			v.copyInto(sessions);
			
			return sessions;
		}
	}
	
	/* calls shutdownProcess on the MultiProcessHandler */
	void shutdownServletProcess()
	{
		// Passes a timeout of zero seconds.
		int timeOutSeconds = 0;
		m_multiProcess.shutdownProcess(timeOutSeconds);
	}
	
	private class ConnectionKeeper implements Runnable
	{
						
		public void run()
		{
			while (true)
			{
				try
				{
					// The whole check runs under the m_servers lock; only the waits release it.
					synchronized (m_servers)
					{					
						if (m_servers.size() == 0)
						{
							/* wait until notified of changes */
							m_servers.wait();
						}
						else
						{
							// Otherwise the map is checked again every five seconds.
							m_servers.wait(TIMEOUT_CONNECT);
						}
						
						servers: for (Iterator it = m_servers.keySet().iterator(); it.hasNext();)
						{
							String server = (String)it.next();
							int count = 0;
							
							boolean ok = true;
							while (!isServerUp(server))
							{
								// Each failed check waits one second. On the third failure in a
								// row, after about three seconds, the server is dropped.
								m_servers.wait(TIMEOUT_SERVERDOWN);
								
								if (++count == 3)
								{
									try
									{
										ServerInfo info = (ServerInfo)m_servers
											.remove(server) ;
										
										// The entry is removed before onServerDown, and the
										// finally block puts the server back in the queue even if
										// that call throws.
										onServerDown(server, info);
									}
									finally
									{
										/* schedule the server for reconnect */
										synchronized (m_connectQueue)
										{
											m_connectQueue.add(server);
											m_connectQueue.notify();
											ok = false;
										}
									}
									
									if (!ok)
									{
										// The map was changed by the removal, so the key iterator
										// cannot be used again; the other servers are checked on
										// the next round.
										break servers;
									}
								}
							}		
						}
					}
				}				
				catch (ThreadDeath e)
				{
					// ThreadDeath is rethrown so Thread.stop still ends the loop; any other error
					// is logged and the loop goes on.
					throw e;
				}
				catch (Throwable t)
				{
					getLogger().error(
						"Unexpected error in connection keeper", t);
				}
			}
		}
	}
	
	private class ConnectionHandler implements Runnable
	{		
		
		public void run()
		{
			boolean success = false;
			// The queue lock is held for the whole run and is released only while waiting. Threads
			// that add to the queue block during a connect pass, and connect runs with this lock
			// held.
			synchronized (m_connectQueue)
			{
				getLogger().debug("Starting farm manager thread for: "
					+ getSettings().getServerName());
				
				while (true)
				{				
					try
					{
						int size = m_connectQueue.size();
						if (size > 0)
						{
							for (Iterator it = m_connectQueue.iterator(); it.hasNext();)
							{
								String hostPort = (String)it.next();
								
								if (isSelf(hostPort))								
								{
									getLogger().debug("Determined self: " + hostPort + ", skiping...");
									// Entries that are this server are dropped for good.
									it.remove();
									continue;
								}
								getLogger().debug("Trying to connect to: " + hostPort);
								try
								{
									success = connect(hostPort, true);
									if (success)
									{
										/* remove from connect queue if success*/							
										getLogger().debug("Success connecting to: " + hostPort);
										// Failed hosts stay in the queue and are tried again on
										// the next pass.
										it.remove();													
									}
									else
									{
										getLogger().debug("Failed to connect to: " + hostPort);									
									}								
								}
								catch (Throwable ex)
								{
									ex.printStackTrace();
								}
							}
						}
						
						// With hosts left, it waits five seconds and retries; with none, it waits
						// until notified.
						if (m_connectQueue.size() > 0)
						{
							/* nap for a while and recheck for changes */
							m_connectQueue.wait(TIMEOUT_CONNECT);
						}
						else
						{
							/* wait until another server is added */
							m_connectQueue.wait();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}	
	}	
}
