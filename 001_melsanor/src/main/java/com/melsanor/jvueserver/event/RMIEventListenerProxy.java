/*
 * Remote receiver that passes each incoming ServerEvent on to the local ServerEventListeners it
 * holds. Being a UnicastRemoteObject it is exported when created; rebind builds one around a first
 * listener and registers it in the RMI registry, and lookup fetches a remote reference by the same
 * name. The listener list is guarded by its own monitor, and onServerEvent holds it for the whole
 * delivery, so adds and removes wait until a round of delivery ends. A failing listener is logged
 * and the rest are still notified.
 */
package com.melsanor.jvueserver.event;

import com.melsanor.jvueserver.logger.JVueLogger;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class RMIEventListenerProxy extends UnicastRemoteObject implements
		EventListenerProxy {

	/**
	 * The Class is cached in listenerProxyClass; loadClass turns ClassNotFoundException into
	 * NoClassDefFoundError.
	 */
	private static final JVueLogger logger = JVueLogger.getJVueLogger(RMIEventListenerProxy.listenerProxyClass == null ? RMIEventListenerProxy.listenerProxyClass = loadClass("com.melsanor.jvueserver.event.RMIEventListenerProxy") : RMIEventListenerProxy.listenerProxyClass);

	private List m_listeners = new ArrayList();

	RMIEventListenerProxy() throws RemoteException {
		super();
	}

	private static JVueLogger getLogger() {
		return logger;
	}

	/**
	 * Duplicates are kept, so a listener added twice is notified twice; removeEventListener drops
	 * only one occurrence.
	 */
	void addEventListener(ServerEventListener sel) {
		synchronized ( m_listeners ) {
			m_listeners.add(sel);
		}
	}

	void removeEventListener(ServerEventListener sel) {
		synchronized ( m_listeners ) {
			m_listeners.remove(sel);
		}
	}

	boolean isEmpty() {
		synchronized ( m_listeners ) {
			return m_listeners.isEmpty();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melsanor.jvueserver.event.EventListenerProxy#onServerEvent(
	 * com.melsanor.jvueserver.event.ServerEvent)
	 */
	public void onServerEvent(ServerEvent evt) throws RemoteException {
		// Listeners run while the lock is held, so a listener that adds or removes itself here
		// only works because the same thread re-enters the monitor; the list change would still
		// upset the running iterator.
		synchronized ( m_listeners ) {
			for (Iterator iter = m_listeners.iterator(); iter.hasNext();) {
				ServerEventListener listener = null;

				try {
					listener = (ServerEventListener) iter.next();

					listener.onServerEvent(evt);
				}
				catch (Exception e) {
					// Catching Exception keeps one bad listener from stopping delivery to the
					// others.
					getLogger().debug("Event notification failed", e);
					// Log the error and continue
				}
			}
		}
	}

	static RMIEventListenerProxy rebind(ServerEventListener sel,
			String bindName) {
		RMIEventListenerProxy elp;

		try {
			elp = new RMIEventListenerProxy();
			// The listener is added before binding so events arriving as soon as the name is
			// visible already reach it.
			elp.addEventListener(sel);
			Naming.rebind(bindName, elp);
		}
		catch (Exception e) {
			getLogger().debug("Failed to bind to: " + bindName, e);
			// Any failure, in export or in binding, is logged at debug level and reported to the
			// caller only as null.
			elp = null;
		}

		return elp;
	}

	static void unbind(String bindName) {
		try {
			Naming.unbind(bindName);
		}
		catch (Exception e) {
			getLogger().debug("Failed to unbind: " + bindName, e);
		}
	}

	/**
	 * Returns null if the name is unbound or the registry cannot be reached; callers must check.
	 */
	static EventListenerProxy lookup(String bindName) {
		EventListenerProxy elp;

		try {
			elp = (EventListenerProxy) Naming.lookup(bindName);
		}
		catch (Exception e) {
			getLogger().debug("Failed to lookup: " + bindName, e);
			elp = null;
		}

		return elp;
	}
	static Class listenerProxyClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
	
}
