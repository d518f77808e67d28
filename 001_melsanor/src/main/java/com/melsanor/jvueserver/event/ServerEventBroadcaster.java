/*
 * Delivers ServerEvents to local listeners on the Swing event thread and links them to other
 * server processes over RMI. Enabling remote broadcast binds an RMIEventBroadcasterProxy under a
 * name and adds it as one more local listener, so every local event is also offered to remote
 * subscribers. The static maps keep one RMIEventListenerProxy per remote host, and each proxy fans
 * that host's events out to several local listeners. setRMIHost should run before
 * addRemoteEventListener, because the stored name is what remote broadcasters receive as the
 * subscriber.
 */
package com.melsanor.jvueserver.event;

import com.melsanor.jvueserver.logger.JVueLogger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class ServerEventBroadcaster
{

    private static final JVueLogger logger;    
    /**
     * Passes the RMIEventBroadcasterProxy class to the logger factory, loading it by name once and
     * caching it in rmiEventBroadcasterProxyClass. If that class cannot be found, this class fails
     * to initialise.
     */
    static 
    {
        logger = JVueLogger.getJVueLogger(ServerEventBroadcaster.rmiEventBroadcasterProxyClass == null ? (ServerEventBroadcaster.rmiEventBroadcasterProxyClass = loadClass("com.melsanor.jvueserver.event.RMIEventBroadcasterProxy")) : ServerEventBroadcaster.rmiEventBroadcasterProxyClass);
    }
    
    /**
     * Local listeners of this instance; every access synchronizes on the list itself.
     */
    private List m_listeners;
    /**
     * Maps a remote host name to the single listener proxy subscribed to that host's broadcaster;
     * it is shared by all instances and guarded by its own monitor.
     */
    private static final Map m_remoteListeners = new HashMap();
    /**
     * Non-null exactly while remote broadcasting is enabled, and during that time it is also in
     * m_listeners.
     */
    private RMIEventBroadcasterProxy m_remoteBroadcaster;
    /**
     * Name sent to remote broadcasters when subscribing; it stays null until setRMIHost or
     * setRemoteBroadcastEnabled sets it.
     */
    private static String m_rmiHost;
    /**
     * Maps a host name to the listener proxy bound locally by registerRemoteEventListener.
     */
    private static final Map m_registeredListeners = new HashMap();
    private static ServerEventBroadcaster m_broadcaster;
    static Class rmiEventBroadcasterProxyClass;

    private static JVueLogger getLogger()
    {
        return logger;
    }
    
    public ServerEventBroadcaster()
    {
        m_listeners = new ArrayList();
        m_remoteBroadcaster = null;
    }

    public void addServerEventListener(ServerEventListener listener)
    {
        synchronized (m_listeners)
        {
            m_listeners.add(listener);
        }
    }

    public void removeServerEventListener(ServerEventListener listener)
    {
        synchronized (m_listeners)
        {
            m_listeners.remove(listener);
        }
    }

    /**
     * Returns at once, because delivery is queued with SwingUtilities.invokeLater and listeners
     * run later on the event thread in registration order. The list lock is held for the whole
     * loop. Add and remove calls from other threads therefore wait, and a listener must not change
     * the list from inside onServerEvent.
     */
    public void notifyListeners(final ServerEvent ev)
    {
        Runnable runnable = new Runnable()
        {
 
            public void run()
            {
                synchronized (m_listeners)
                {
                    ServerEventListener l;
                    for (Iterator i = m_listeners.iterator(); i.hasNext();)
                    {
                        l = (ServerEventListener)i.next();
                        l.onServerEvent(ev);
                    }

                }
            }
        };
        SwingUtilities.invokeLater(runnable);
    }

    /**
     * Enabling stores objname as the RMI host name. Only on the first call does it also bind the
     * broadcaster proxy and subscribe that proxy locally; a repeated enable only updates the name.
     * Disabling does nothing if broadcasting was never enabled, and otherwise unbinds whatever
     * objname is passed.
     */
    public void setRemoteBroadcastEnabled(boolean enable, String objname)
    {
        if (enable)
        {
            setRMIHost(objname);
            if (m_remoteBroadcaster == null)
            {
                m_remoteBroadcaster = RMIEventBroadcasterProxy.rebind(objname, new ConnectListener()
                {

                    // Turns remote connect and disconnect callbacks into local ONCONNECT events.
                    public void onConnect(String remoteHost, boolean connected)
                    {
                        notifyOnConnect(remoteHost, connected);
                    }
                });
                addServerEventListener(m_remoteBroadcaster);
            }
        } else
        if (m_remoteBroadcaster != null)
        {
            removeServerEventListener(m_remoteBroadcaster);
            m_remoteBroadcaster = null;
            RMIEventBroadcasterProxy.unbind(objname);
        }
    }

    private void notifyOnConnect(String host, boolean connected)
    {
        // Type 1 and code 4 are STATEEVENT and ONCONNECT; the parameter is true on connect.
        notifyListeners(new ServerEvent(1, 4, host, new Boolean(connected)));
    }

    public static void setRMIHost(String rmihost)
    {
        m_rmiHost = rmihost;
    }

    public static boolean addRemoteEventListener(ServerEventListener listener, String host)
    {
        return addRemoteEventListener(listener, host, false, false);
    }

    /**
     * The host is looked up first, so an unreachable host returns false even when a proxy for it
     * already exists. The first listener for a host creates a proxy and registers it remotely
     * under m_rmiHost with the two flags. Later listeners join that proxy and their flags go
     * unused. Any exception is logged and reported as false.
     */
    public static boolean addRemoteEventListener(ServerEventListener listener, String host, boolean localOnly, boolean remoteOnly)
    {
        boolean retval = false;
        try
        {
            EventBroadcasterProxy bproxy = RMIEventBroadcasterProxy.lookup(host);
            if (bproxy == null)
                return false;
            synchronized (m_remoteListeners)
            {
                RMIEventListenerProxy lproxy = (RMIEventListenerProxy)m_remoteListeners.get(host);
                if (lproxy == null)
                {
                    lproxy = new RMIEventListenerProxy();
                    lproxy.addEventListener(listener);
                    bproxy.addEventListener(lproxy, m_rmiHost, localOnly, remoteOnly);
                    m_remoteListeners.put(host, lproxy);
                } else
                {
                    lproxy.addEventListener(listener);
                }
            }
            retval = true;
        }
        catch (Exception ex)
        {
            getLogger().error("Failed to add remote event listener", ex);
            return false;
        }
        return retval;
    }

    /**
     * When the last listener leaves a host's proxy, the map entry is dropped before the remote
     * unregister. If that remote call fails, the failure is only logged.
     */
    public static void removeRemoteEventListener(ServerEventListener listener, String host)
    {
        try
        {
            synchronized (m_remoteListeners)
            {
                RMIEventListenerProxy lproxy = (RMIEventListenerProxy)m_remoteListeners.get(host);
                if (lproxy != null)
                {
                    lproxy.removeEventListener(listener);
                    if (lproxy.isEmpty())
                    {
                        m_remoteListeners.remove(host);
                        EventBroadcasterProxy bproxy = RMIEventBroadcasterProxy.lookup(host);
                        if (bproxy != null)
                            bproxy.removeEventListener(lproxy);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            getLogger().error("Failed to remove remote event listener", ex);
        }
    }

    /**
     * Does nothing unless remote broadcasting is enabled. Otherwise it makes the bound proxy drop
     * the host, then discards this side's subscription to that host even if local listeners
     * remain.
     */
    public void disconnectServer(String host)
    {
        if (m_remoteBroadcaster != null)
        {
            m_remoteBroadcaster.disconnectServer(host);
            try
            {
                synchronized (m_remoteListeners)
                {
                    RMIEventListenerProxy lproxy = (RMIEventListenerProxy)m_remoteListeners.get(host);
                    if (lproxy != null)
                    {
                        m_remoteListeners.remove(host);
                        EventBroadcasterProxy bproxy = RMIEventBroadcasterProxy.lookup(host);
                        if (bproxy != null)
                            bproxy.removeEventListener(lproxy);
                    }
                }
            }
            catch (Exception ex)
            {
                getLogger().error("Failed to remove event listener proxy", ex);
            }
        }
    }

    /**
     * A host counts as up when a broadcaster proxy can be looked up for it; a failed lookup is
     * logged at debug level and gives false.
     */
    public static boolean isServerUp(String host)
    {
        try
        {
            EventBroadcasterProxy proxy = RMIEventBroadcasterProxy.lookup(host);
            if (proxy == null)
                return false;
        }
        catch (Exception ex)
        {
            getLogger().debug((new StringBuffer()).append("Lookup failed, host: ").append(host).toString(), ex);
            return false;
        }
        return true;
    }

    /**
     * Keeps one proxy per host: the first listener binds a new proxy through rebind, and later
     * listeners are added to it.
     */
    public static void registerRemoteEventListener(ServerEventListener listener, String host)
    {
        synchronized (m_registeredListeners)
        {
            RMIEventListenerProxy lproxy = (RMIEventListenerProxy)m_registeredListeners.get(host);
            if (lproxy != null)
                lproxy.addEventListener(listener);
            else
                m_registeredListeners.put(host, RMIEventListenerProxy.rebind(listener, host));
        }
    }

    /**
     * Only removes the listener; the proxy stays bound and mapped even when it becomes empty.
     */
    public static void unregisterRemoteEventListener(ServerEventListener listener, String host)
    {
        synchronized (m_registeredListeners)
        {
            RMIEventListenerProxy lproxy = (RMIEventListenerProxy)m_registeredListeners.get(host);
            if (lproxy != null)
                lproxy.removeEventListener(listener);
        }
    }

    /**
     * A missing proxy is raised as a RemoteException so it goes through the same debug log path as
     * a failed call; the caller never learns of a failure.
     */
    public static void notifyRemoteEventListener(ServerEvent ev, String target)
    {
        try
        {
            EventListenerProxy listenerProxy = RMIEventListenerProxy.lookup(target);
            if (listenerProxy == null)
                throw new RemoteException("Lookup returned no listener proxy");
            listenerProxy.onServerEvent(ev);
        }
        catch (RemoteException ex)
        {
            getLogger().debug((new StringBuffer()).append("Failed to send notification to: ").append(target).toString(), ex);
        }
    }

    /**
     * Process-wide holder for a shared broadcaster; getBroadcaster returns null until this is set.
     */
    public static void setBroadcaster(ServerEventBroadcaster broadcaster)
    {
        m_broadcaster = broadcaster;
    }

    public static ServerEventBroadcaster getBroadcaster()
    {
        return m_broadcaster;
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError so the static initialiser can fail
     * with an unchecked error.
     */
    static Class loadClass(String pClassName)
    {
        try
        {
            return Class.forName(pClassName);
        }
        catch (ClassNotFoundException cnfex)
        {
            throw new NoClassDefFoundError(cnfex.getMessage());
        }    
    }    
    
}
