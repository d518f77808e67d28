/*
 * Routes server messages between this process, its local listeners and remote peer connections.
 * The constructor starts a primary server when the process index is 0, then starts a reconnection
 * thread and a dispatcher thread. Outgoing content and relayed messages pass through send into
 * messageQueue, and the dispatcher thread hands each one in turn to dispatch: first to local
 * collaboration listeners, then to secondary connections, and on a primary to primary connections.
 * Incoming messages enter at eventReceived, which also refreshes per-source timeouts that the
 * reconnection thread checks every minute. Each shared map or list is locked on itself whenever it
 * is used.
 */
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

/**
 * Constructing an instance starts two threads whose loops never end, so each instance stays active
 * for the life of the process.
 */
public final class ConnectionManager {

  private final static String JXTA_PROTOCOL = "JXTA";
  private final static String RMI_PROTOCOL = "RMI";
  /**
   * Callers of send(int, Object) pass these public channel numbers; RECONNECTION_CHANNEL is
   * produced only by the reconnection thread inside this class.
   */
  public final static int COLLABORATION_CHANNEL = 1;
  public final static int SYNCHRONIZATION_CHANNEL = 2;
  private final static int RECONNECTION_CHANNEL = 3;

  /**
   * Used both as the reconnection thread's sleep and as the expiry threshold, so a silent source
   * is noticed between 60 and about 120 seconds after its last message.
   */
  private final static int TIMEOUT_MILLIS = 60000;
  private final JVueSettings settings;
  /**
   * Both maps are keyed by remote name, in the address:port form expected by getPortOf, and map to
   * the Connection used by sendEventToPipe.
   */
  private final Map primaryConnections = new HashMap();
  private final Map secondaryConnections = new HashMap();
  private final List collaborationListeners = new ArrayList();
  private final Object synchronizationLock = new Object();
  private final String serverName;
  private RemoteEventListener synchronizationListener;
  /**
   * Maps a source name to its TimeOut; entries are created on first use and are not removed by
   * this class.
   */
  private final Map timeOuts = new HashMap();
  /**
   * FIFO queue with send as the producer and the dispatcher thread as the only consumer; guarded
   * by its own monitor, which is also used for wait and notify.
   */
  private final List messageQueue = new LinkedList();
  private static final JVueLogger logger =
      JVueLogger.getJVueLogger("com.melsanor.jvueserver.collaboration");

  /**
   * settings and serverName must be assigned before startPrimaryServer, because getConnection
   * passes this manager to the protocol's init. The threads start last so the primary server
   * exists before anything is dispatched.
   */
  public ConnectionManager(final JVueSettings settings) {
    this.settings = settings;
    this.serverName = settings.getServerName();
    if (this.isPrimaryServer()) {
      this.startPrimaryServer(settings.getCollaborationProtocol());
    }
    startReconnectionThread();
    startEventDispatcherThread();
  }

  private static JVueLogger getLogger() {
    return logger;
  }

  /**
   * Protocol names match case-insensitively. Each call re-initialises the protocol's singleton
   * with this manager and returns it, returns null if init throws, and throws
   * IllegalArgumentException for any other name.
   */
  private ConnectionConfiguration getConnection(final String theProtocol) {
    if (JXTA_PROTOCOL.equalsIgnoreCase(theProtocol)) {
      try {
        JXTAConfiguration.getInstance().init(this);
        return JXTAConfiguration.getInstance();
      } catch (final Exception e) {
        this.getLogger().error("Error creating JXTAConnection", e);
        return null;
      }
    } else if (RMI_PROTOCOL.equalsIgnoreCase(theProtocol)) {
      try {
        RMIConfiguration.getInstance().init(this);
        return RMIConfiguration.getInstance();
      } catch (final Exception e) {
        this.getLogger().error("Error creating RMIConnection", e);
        return null;
      }
    } else {
      throw new IllegalArgumentException("Connection type " + theProtocol + " not recognized...");
    }
  }

  private void startPrimaryServer(final String theProtocol) {
    this.getLogger().debug("Starting primary server of type " + theProtocol);
    this.getConnection(theProtocol).startPrimaryServer();
  }

  private void startSecondaryServers(final String theProtocol) {
    this.getLogger().debug("Starting secondary servers of type " + theProtocol);
    this.getConnection(theProtocol).startSecondaryServers();
  }

  /**
   * Entry point for messages arriving from remote connections; runs on whatever thread the
   * connection uses to deliver them.
   */
  public void eventReceived(final ServerMessage theMessage) {
    final String source = theMessage.getSource();
    final int channel = theMessage.getChannel();
    final Object content = theMessage.getContent();
    this.getLogger().debug(
      "Received event from " + source + " event=" + content + " on channel " + channel);
    // Only a primary tracks liveness, and only for sources whose host part equals this host's
    // name; these are the sources the reconnection thread may later send reconnection messages to.
    if (this.isPrimaryServer() && this.isMySecondaryServer(source)) {
      this.touchTimeOut(source);
    }

    switch (channel) {
    // When local listeners exist, the event is delivered to them here and not relayed. Without
    // listeners, the message is queued unchanged, so dispatch relays it to the other secondaries
    // and, when permitted, to primaries.
    case COLLABORATION_CHANNEL:
      if (hasCollaborationListener()) {
        this.propagateToCollaborationListeners((RemoteEvent) content);
      } else {
        this.send(theMessage);
      }
      break;
    // Synchronization events always reach the local listener, but only a primary relays them
    // onward.
    case SYNCHRONIZATION_CHANNEL:
      this.propagateToSynchronizationListeners((RemoteEvent) content);
      if (this.isPrimaryServer()) {
        this.send(theMessage);
      }
      break;
    // Reconnection messages that arrive from a peer are accepted and ignored.
    case RECONNECTION_CHANNEL:
      break;
    default:
      throw new IllegalArgumentException("Unknow channel " + channel);
    }
  }

  /**
   * Wraps content with this server's name as source and broadcasted false, so on a primary,
   * dispatch also forwards it to primary connections.
   */
  public void send(final int thisChannel, final Object theContent) {
    this.send(new ServerMessage(this.serverName, false, thisChannel, theContent));
  }

  private void send(final ServerMessage theMessage) {
    synchronized (this.messageQueue) {
      // Collapsing runs before the append, so a newer event replaces the older queued ones and
      // takes a place at the tail; notify wakes the dispatcher if it is waiting on an empty queue.
      collapseEvents(this.messageQueue, theMessage.getContent());
      this.messageQueue.add(theMessage);
      this.messageQueue.notify();
    }
  }

  // Drops queued model events of kind 1 that target the same entity as the new one
  private void collapseEvents(final List theList, final Object theContent) {
    // Runs while send holds the messageQueue lock. Content that is not a model event, or a model
    // event of any other kind, leaves the queue untouched.
    if (!(theContent instanceof RemoteModelEvent)) {
      return;
    }
    if (((RemoteEvent) theContent).getEvent() != 1) {
      return;
    }
    // Example: the queue holds kind-1 events for entities 7 and 9, and a new kind-1 event for 7
    // arrives; the queued event for 7 is removed, and send then appends the new one after the
    // event for 9.
    final RemoteModelEvent moveEvent = (RemoteModelEvent) theContent;
    for (final Iterator iter = this.messageQueue.iterator(); iter.hasNext();) {
      final ServerMessage msg = (ServerMessage) iter.next();
      if (!(msg.getContent() instanceof RemoteModelEvent)) {
        continue;
      }
      final RemoteModelEvent evt = (RemoteModelEvent) msg.getContent();
      if (moveEvent.getEvent() == evt.getEvent() && moveEvent.getEntityID() == evt.getEntityID()) {
        iter.remove();
      }
    }
  }

  /**
   * Only collaboration-channel messages are delivered locally; with no registered listener,
   * nothing happens.
   */
  private void sendToSelf(final ServerMessage theMessage) {
    switch (theMessage.getChannel()) {
    case COLLABORATION_CHANNEL:
      if (hasCollaborationListener()) {
        this.propagateToCollaborationListeners((RemoteEvent) theMessage.getContent());
      }
      break;
    default:
      break;
    }
  }

  /**
   * The whole loop, including any retry pause in sendEventToPipe, holds the secondaryConnections
   * lock, so addSecondaryServer waits until it finishes.
   */
  private void sendToSecondaryServers(final ServerMessage theMessage) {
    final String source = theMessage.getSource();
    final int channel = theMessage.getChannel();
    final Object content = theMessage.getContent();
    Connection connection;

    synchronized (this.secondaryConnections) {
      for (final Iterator i = this.secondaryConnections.keySet().iterator(); i.hasNext();) {
        final String remoteName = (String) i.next();
        // Reconnection messages go only to the secondary named as the source, which is the one
        // that timed out; all other messages go to every secondary except the source, so a sender
        // never receives its own event. Example: with source "h:1" and secondaries "h:1" and
        // "h:2", a collaboration event goes to h:2 and a reconnection message goes to h:1.
        if (channel == RECONNECTION_CHANNEL ? source.equals(remoteName) : !source.equals(remoteName)) {
          this.getLogger().debug(
            "Sending event " + content + " to secondary " + remoteName + " from " + source);
          connection = (Connection) this.secondaryConnections.get(remoteName);
          sendEventToPipe(connection, theMessage);
        }
      }
    }
  }

  public boolean isPrimaryServer() {
    return this.getSettings().getProcessIndex() == 0;
  }

  /**
   * Strips everything after the last colon and compares the remainder with the configured host
   * name, so "host:9701" and "host:9702" both match a host named "host". A null source returns
   * false.
   */
  private boolean isMySecondaryServer(final String theSource) {
    if (theSource == null) {
      return false;
    }

    String source = theSource;
    final int index = source.lastIndexOf(':');
    if (index != -1) {
      source = source.substring(0, index);
    }
    return source.equals(this.getSettings().getHostName());
  }

  private void sendToPrimary(final ServerMessage theMessage) {
    final String source = theMessage.getSource();
    final int channel = theMessage.getChannel();
    final Object content = theMessage.getContent();

    synchronized (this.primaryConnections) {
      for (final Iterator iter = this.primaryConnections.keySet().iterator(); iter.hasNext();) {
        final String primary = (String) iter.next();
        // The match is by substring, so a primary whose name occurs anywhere in the source is
        // skipped, which prevents a message from being sent back to where it came from.
        if (source.indexOf(primary) != -1) {
          continue;
        }

        final Connection connection = (Connection) this.primaryConnections.get(primary);
        this.getLogger().debug("sending event " + content + " to primary " + primary + " from " + source);
        // The copy is marked broadcasted; if a receiver queues that same message again, dispatch
        // does not forward it to primaries again.
        this.sendEventToPipe(connection, new ServerMessage(source, true, channel, content));
      }
    }
  }

  /**
   * On IOException, reconnects, waits 2 seconds and tries exactly once more; a second failure or
   * an interrupt is only logged, and the message is dropped. This runs on the dispatcher thread,
   * so a failure delays every queued message by at least 2 seconds.
   */
  private void sendEventToPipe(final Connection connection, ServerMessage msg) {
    try {
      connection.send(msg);
    } catch (IOException e) {
      this.getLogger().error("Message failed to arrive...", e);
      this.getLogger().error("Reconnecting");
      connection.reconnect();

      // Try sending the message again...
      try {
        Thread.sleep(2 * 1000);
        connection.send(msg);
      } catch (InterruptedException e2) {
        this.getLogger().error("Interrupted when sending message...", e2);
      } catch (IOException e2) {
        this.getLogger().error("Message failed to arrive for resending...", e);
      }
    }
  }

  public JVueSettings getSettings() {
    return this.settings;
  }

  /**
   * A second registration under the same name replaces the earlier connection.
   */
  public void addPrimaryServer(final String theRemoteName, final Connection theConnection) {
    synchronized (this.primaryConnections) {
      this.getLogger().debug("Adding primary server for " + theRemoteName);
      this.primaryConnections.put(theRemoteName, theConnection);
    }
  }

  public void removePrimaryServer(final String theRemoteName) {
    synchronized (this.primaryConnections) {
      this.getLogger().debug("Removing primary server for " + theRemoteName);
      this.primaryConnections.remove(theRemoteName);
    }
  }

  /**
   * A name that resolves to the same address and port as an existing key is ignored, so the first
   * connection is kept even when the host is spelled differently.
   */
  public void addSecondaryServer(final String theRemoteName, final Connection theConnection) {
    synchronized (this.secondaryConnections) {
      if (!this.isSourceConnected(theRemoteName, this.secondaryConnections.keySet().iterator())) {
        this.getLogger().debug("Adding secondary server for " + theRemoteName);
        this.secondaryConnections.put(theRemoteName, theConnection);
      }
    }
  }

  /**
   * Each call resolves the new name and every existing key. A new name that cannot be resolved
   * gives a null address and therefore never matches, and names without a port compare as -1.
   */
  private boolean isSourceConnected(final String theRemoteName, final Iterator theIterator) {
    final InetAddress thisInetAddress = this.getInetAddressOf(theRemoteName);
    final int thisPort = this.getPortOf(theRemoteName);
    while (theIterator.hasNext()) {
      final String remote = (String) theIterator.next();
      final InetAddress inetAddress = this.getInetAddressOf(remote);
      final int port = this.getPortOf(remote);
      if (thisInetAddress != null && thisInetAddress.equals(inetAddress) && thisPort == port) {
        return true;
      }
    }

    return false;
  }

  private String parseAddressOf(final String theRemoteName) {
    if (theRemoteName.indexOf(':') != -1) {
      // Cuts at the last colon, for example "host:9701" becomes "host"; a name with no colon is
      // returned whole.
      return theRemoteName.substring(0, theRemoteName.lastIndexOf(":"));
    } else {
      return theRemoteName;
    }
  }

  // theRemoteName Has the form address:port
  private InetAddress getInetAddressOf(final String theRemoteName) {
    InetAddress inetAddress = null;
    try {
      // A resolution failure is printed and results in null rather than an exception.
      inetAddress = InetAddress.getByName(parseAddressOf(theRemoteName));
    } catch (final Exception e) {
      e.printStackTrace();
    }

    return inetAddress;
  }

  // theRemoteName Has the form address:port
  private int getPortOf(final String theRemoteName) {
    // Returns -1 when there is no colon; a non-numeric suffix after the colon throws
    // NumberFormatException.
    final int index = theRemoteName.lastIndexOf(':');
    if (index == -1) {
      return -1;
    }
    return Integer.parseInt(theRemoteName.substring(index + 1));
  }

  public void requestSynchronization() {
    this.getLogger().debug("ConnectionManager::Requesting synchronization");
    // Goes through the normal queue on the collaboration channel with this server as source, so it
    // reaches local listeners and peers like any other collaboration event.
    this.send(COLLABORATION_CHANNEL, new ServerStateEvent(6, 0L, this.serverName));
  }

  private boolean hasCollaborationListener() {
    synchronized (this.collaborationListeners) {
      return this.collaborationListeners.size() != 0;
    }
  }

  public void addCollaborationListener(final RemoteEventListener theListener) {
    this.getLogger().debug("Adding collab listener");
    synchronized (this.collaborationListeners) {
      this.collaborationListeners.add(theListener);
    }
  }

  public void removeCollaborationListener(final RemoteEventListener l) {
    synchronized (this.collaborationListeners) {
      this.collaborationListeners.remove(l);
    }
  }

  /**
   * Listeners are called on the caller's thread while the list is locked, so another thread
   * calling add or remove waits until delivery finishes.
   */
  private void propagateToCollaborationListeners(final RemoteEvent theEvent) {
    synchronized (this.collaborationListeners) {
      this.getLogger().debug("propagating " + theEvent + " to " + this.collaborationListeners.size());
      for (final Iterator iter = this.collaborationListeners.iterator(); iter.hasNext();) {
        final RemoteEventListener listener = (RemoteEventListener) iter.next();
        listener.remoteEventReceived(theEvent);
      }
    }
  }

  /**
   * Only one synchronization listener is held; a new one replaces the previous one.
   */
  public void addSynchronizationListener(final RemoteEventListener l) {
    synchronized (this.synchronizationLock) {
      this.synchronizationListener = l;
    }
  }

  public void removeSynchronizationListener() {
    synchronized (this.synchronizationLock) {
      this.synchronizationListener = null;
    }
  }

  private void propagateToSynchronizationListeners(final RemoteEvent theEvent) {
    synchronized (this.synchronizationLock) {
      if (this.synchronizationListener != null) {
        this.synchronizationListener.remoteEventReceived(theEvent);
      }
    }
  }

  private void startReconnectionThread() {
    final Runnable r = new Runnable() {
      @Override
      public void run() {
        // Each pass queues a reconnection message for every source whose timeout has expired, and
        // keeps doing so on later passes until eventReceived touches that source again.
        // Exceptions, including an interrupt during sleep, are logged and the loop continues.
        while (true) {
          try {
            synchronized (ConnectionManager.this.timeOuts) {
              for (final Iterator iter = timeOuts.keySet().iterator(); iter.hasNext();) {
                final String source = (String) iter.next();
                final TimeOut theTimeOut = getTimeOut(source);
                if (theTimeOut.hasExpired()) {
                  // send takes the messageQueue lock while the timeOuts lock is held, so these
                  // locks are acquired in the order timeOuts then messageQueue.
                  ConnectionManager.this.send(new ServerMessage(source, false, RECONNECTION_CHANNEL, null));
                }
              }
            }

            Thread.sleep(TIMEOUT_MILLIS);
          } catch (final Exception e) {
            ConnectionManager.getLogger().error("Error in ConnectionManager Reconnection Thread", e);
          }
        }
      }
    };
    new Thread(r, "ReconnectionThread").start();
  }

  /**
   * Creates a TimeOut on first request; a new entry starts as just touched, so it cannot expire
   * for another 60 seconds.
   */
  private TimeOut getTimeOut(final String theSource) {
    synchronized (this.timeOuts) {
      TimeOut timeOut = (TimeOut) this.timeOuts.get(theSource);
      if (timeOut == null) {
        timeOut = new TimeOut();
        this.timeOuts.put(theSource, timeOut);
      }
      return timeOut;
    }
  }

  private void touchTimeOut(final String theSource) {
    final TimeOut timeOut = this.getTimeOut(theSource);
    timeOut.touch();
  }

  private void startEventDispatcherThread() {
    final Runnable r = new Runnable() {
      @Override
      public void run() {
        while (true) {
          try {
            ServerMessage event = null;
            synchronized (ConnectionManager.this.messageQueue) {
              // Waits only when the queue is empty; send's notify wakes it after an add.
              if (ConnectionManager.this.messageQueue.size() <= 0) {
                try {
                  ConnectionManager.this.messageQueue.wait();
                } catch (final Exception e) {
                  ConnectionManager.this.getLogger().error("Error waiting...", e);
                }
              }
              // Takes the oldest message, then releases the lock before dispatch so that senders
              // are not blocked during network I/O.
              event = (ServerMessage) ConnectionManager.this.messageQueue.remove(0);
            }
            dispatch(event);
          } catch (final Exception e) {
            ConnectionManager.this.getLogger().error("Error while dispatching Collaboration event", e);
          }
        }
      }
    };
    new Thread(r, "ConnectionEventDispatcherThread").start();
  }

  /**
   * Order: local listeners first (collaboration channel only), then secondaries, then primaries,
   * and primaries only from a primary and only for messages not already marked broadcasted.
   */
  private void dispatch(final ServerMessage theMessage) {
    if (theMessage.getChannel() == COLLABORATION_CHANNEL) {
      this.sendToSelf(theMessage);
    }
    this.sendToSecondaryServers(theMessage);
    if (this.isPrimaryServer() && !theMessage.broadcasted()) {
      this.sendToPrimary(theMessage);
    }
  }

  private static class TimeOut {
    private long lastTouchMillis;

    TimeOut() {
      this.touch();
    }

    void touch() {
      this.lastTouchMillis = System.currentTimeMillis();
    }

    boolean hasExpired() {
      // Expires only when strictly more than TIMEOUT_MILLIS has passed since the last touch or
      // since creation.
      return (System.currentTimeMillis() - this.lastTouchMillis) > (TIMEOUT_MILLIS);
    }
  }
}
