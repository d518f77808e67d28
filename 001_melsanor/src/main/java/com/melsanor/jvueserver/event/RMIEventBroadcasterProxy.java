package com.melsanor.jvueserver.event;

import com.melsanor.jvueserver.logger.JVueLogger;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps local and remote listener proxies, records which source name registered each, and forwards
 * every server event to them.
 */
class RMIEventBroadcasterProxy extends UnicastRemoteObject implements
		EventBroadcasterProxy, ServerEventListener {

	/**
	 * Caches the Class in broadcasterProxyClass on first use. loadClass turns a missing class into
	 * NoClassDefFoundError.
	 */
	private static final JVueLogger logger = JVueLogger.getJVueLogger(RMIEventBroadcasterProxy.broadcasterProxyClass == null ? RMIEventBroadcasterProxy.broadcasterProxyClass = loadClass("com.melsanor.jvueserver.event.RMIEventBroadcasterProxy") : RMIEventBroadcasterProxy.broadcasterProxyClass);

	private static JVueLogger getLogger() {

		return logger;
	}

	/**
	 * Appended to "//" + serverName, for example "//hostA/EventBroadcasterProxy". rebind, unbind
	 * and lookup must all build the same name.
	 */
	private static final String BIND_NAME = "/EventBroadcasterProxy";
	private final List m_listeners = new ArrayList();
	private final List m_remoteListeners = new ArrayList();
	/**
	 * Maps each source name to the proxies it registered, so disconnectServer can drop them
	 * together.
	 */
	private final Map m_listenerTable = new HashMap();
	/**
	 * May be null, in which case addEventListener skips the connect notification.
	 */
	private final ConnectListener m_connectListener;

	private RMIEventBroadcasterProxy(ConnectListener cl) throws RemoteException {
		m_connectListener = cl;
	}

	/**
	 * Binds a new broadcaster to the specified <code>serverName</code> and
	 * server.
	 * <p>
	 * Any previous binding with the same <code>serverName</code> will be
	 * replaced.
	 * </p>
	 * 
	 * @param serverName
	 *            host part of the binding name
	 * @param cl
	 *            listener notified when an event listener is added
	 * @return the broadcaster proxy that was bound, or <code>null</code> if
	 *         failed
	 */
	static RMIEventBroadcasterProxy rebind(String serverName, ConnectListener cl) {
		RMIEventBroadcasterProxy proxy;

		try {
			proxy = new RMIEventBroadcasterProxy(cl);
			Naming.rebind("//" + serverName + BIND_NAME, proxy);
		} catch (Exception e) {
			getLogger().debug("Failed to bind to: " + serverName, e);
			proxy = null;
		}

		return proxy;
	}

	static void unbind(String serverName) {
		try {
			Naming.unbind("//" + serverName + BIND_NAME);
		} catch (Exception e) {
			getLogger().debug("Failed to unbind from: " + serverName, e);
		}
	}

	/**
	 * Find an <code>EventBroadcasterProxy</code> bound to the specified
	 * <code>serverName</code>
	 * 
	 * @param serverName
	 *            host part of the binding name
	 * @return the found EventBroadcasterProxy or null if not found
	 */
	static EventBroadcasterProxy lookup(String serverName) {
		EventBroadcasterProxy result;

		try {
			result = (EventBroadcasterProxy) Naming.lookup("//" + serverName + BIND_NAME);
		} catch (Exception e) {
			getLogger().debug("Failed to lookup: " + serverName, e);
			result = null;
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melsanor.jvueserver.event.EventBroadcasterProxy#addEventListener(
	 * com.melsanor.jvueserver.event.EventListenerProxy, java.lang.String,
	 * boolean, boolean)
	 */
	public void addEventListener(EventListenerProxy proxy, String sourceName, boolean connect, boolean isRemoteListener)
			throws RemoteException {

		if (isRemoteListener) {
			synchronized ( m_remoteListeners ) {
				m_remoteListeners.add(proxy);
			}
		}
		else {
			synchronized ( m_listeners ) {
				m_listeners.add(proxy);
			}
		}

		// The lists allow duplicates. A proxy added twice receives each event twice, and
		// removeEventListener drops only one entry.
		addToTable(proxy, sourceName);

		if (m_connectListener != null) {
			m_connectListener.onConnect(sourceName, connect);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melsanor.jvueserver.event.EventBroadcasterProxy#removeEventListener
	 * (com.melsanor.jvueserver.event.EventListenerProxy)
	 */
	public void removeEventListener(EventListenerProxy proxy) throws RemoteException {
		// The caller does not say which list holds the proxy, so both are tried. Removing from a
		// list that lacks it has no effect.
		synchronized (m_listeners) {
			m_listeners.remove(proxy);
		}
		synchronized (m_remoteListeners) {
			m_remoteListeners.remove(proxy);
		}
	}

	public void disconnectServer(String sourceName) {
		List list;

		synchronized (m_listenerTable) {
			// The entry is taken out under the table lock, and the proxies are then removed
			// without holding that lock.
			list = (List) m_listenerTable.remove(sourceName);
		}

		if (list != null) {
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				EventListenerProxy proxy = null;

				try {
					proxy = (EventListenerProxy) iter.next();

					removeEventListener(proxy);
				} catch (RemoteException e) {
					getLogger().debug("Failed to remove event listener proxy", e);
					// Log the error and continue
				}
			}
		}
	}

	private void addToTable(EventListenerProxy proxy, String sourceName) {
		synchronized (m_listenerTable) {
			List list = (List) m_listenerTable.get(sourceName);
			if (list == null) {
				list = new ArrayList();
				m_listenerTable.put(sourceName, list);
			}

			list.add(proxy);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melsanor.jvueserver.event.ServerEventListener#onServerEvent(com.melsanor
	 * 		.jvueserver.event.ServerEvent)
	 */
	public void onServerEvent(ServerEvent evt) {
		// Each call is made while the list lock is held. A listener that fails is logged and stays
		// registered.
		synchronized (m_listeners) {
			for (Iterator iter = m_listeners.iterator(); iter.hasNext();) {
				EventListenerProxy proxy = null;

				try {
					proxy = (EventListenerProxy) iter.next();

					proxy.onServerEvent(evt);
				} catch (RemoteException e) {
					getLogger().debug("Failed to send notification", e);
					// Log the error and continue
				}
			}
		}
		synchronized (m_remoteListeners) {
			for (Iterator iter = m_remoteListeners.iterator(); iter.hasNext();) {
				EventListenerProxy proxy = null;

				try {
					proxy = (EventListenerProxy) iter.next();
					// Events already marked remote are not passed on to remote listeners, so an
					// event does not bounce between servers.
					if (!evt.isRemote()) {
						// The copy carries the remote flag, which leaves the event passed in
						// unchanged.
						ServerEvent clonedEvt = new ServerEvent(evt);
						clonedEvt.setRemote(true);
						proxy.onServerEvent(clonedEvt);
					}
					// dont send remotely received events
				} catch (RemoteException e) {
					getLogger().debug("Failed to send notification", e);
					// Log the error and continue
				}
			}
		}
	}

	static Class broadcasterProxyClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
}
