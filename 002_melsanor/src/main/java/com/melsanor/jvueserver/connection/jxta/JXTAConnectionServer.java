/*
 * Accepts incoming JXTA endpoint messages and turns each into a primary-server connection
 * registered with the ConnectionManager. processIncomingMessage only hands the message to a thread
 * pool, which is created with the given size when the first message arrives. A pool worker reads
 * the sender's name from the message, builds a JXTAConnection and a Tortoise pipe that share this
 * server's single Timer and 10-second interval, attaches the pipe to the connection and registers
 * the connection under that name.
 */
package com.melsanor.jvueserver.connection.jxta;

import com.melsanor.jvueserver.connection.ConnectionManager;
import com.melsanor.jvueserver.logger.JVueLogger;

import java.util.Timer;

import net.jxta.endpoint.EndpointAddress;
import net.jxta.endpoint.EndpointListener;
import net.jxta.endpoint.Message;
import net.jxta.impl.endpoint.EndpointServiceInterface;
import net.jxta.impl.wire.ttk.Tortoise;
import net.jxta.impl.wire.ttk.TtkThreadPool;
import net.jxta.peergroup.PeerGroup;

public class JXTAConnectionServer implements EndpointListener {

  private boolean debug = false;
  private TtkThreadPool threadPool;
  private PeerGroup peerGroup;
  private int poolSize;
  private long timeoutMillis = 60 * 1000; // 1 minute
  private Timer timer;
  private long intervalMillis = 10 * 1000; // 10 seconds

  private EndpointServiceInterface endpointService;
  private ConnectionManager connectionManager;
  private static final JVueLogger logger =
      JVueLogger.getJVueLogger("com.melsanor.jvueserver.collaboration.jxta");

  public JXTAConnectionServer(final ConnectionManager theConnectionManager, final PeerGroup thePeerGroup,
      final int thePoolSize) {
    this.connectionManager = theConnectionManager;
    this.peerGroup = thePeerGroup;
    this.poolSize = thePoolSize;

    threadPool = null;
    timer = new Timer();

    // The endpoint service's interface is obtained once in the constructor and kept for the life
    // of the server.
    endpointService = (EndpointServiceInterface) peerGroup.getEndpointService().getInterface();
  }

  private static JVueLogger getLogger() {
    return logger;
  }

  /**
   * Method that processes any incoming messages that arrive.
   * 
   * @param theMessage The incoming message
   * @param arg1 Source address for this message
   * @param arg2 Destination address for this message
   */
  @Override
  public void processIncomingMessage(final Message theMessage, final EndpointAddress arg1,
      final EndpointAddress arg2) {
    if (this.debug) {
      System.out.println("TortiseDemon gets request " + theMessage + " from " + arg1);
    }
    // The pool is created lazily, so a server that never receives a message never starts pool
    // threads.
    if (this.threadPool == null) {
      this.threadPool = new TtkThreadPool(this.poolSize);
    }
    final Runnable task = new Uploader(arg1, theMessage);
    this.threadPool.enqueue(task);
  }

  class Uploader implements Runnable {
    EndpointAddress sourceAddress;
    Message message;

    public Uploader(final EndpointAddress theSrc, final Message theMessage) {
      this.sourceAddress = theSrc;
      this.message = theMessage;
    }

    @Override
    public void run() {
      // The remote name comes from the "jvueserver.source" element; without it, the error is
      // logged and nothing is registered.
      final byte[] bytes = message.getBytes("jvueserver.source");
      if (bytes == null) {
        getLogger().error("Null destination... abort");
        return;
      }

      // Decodes the bytes with the platform default charset.
      final String remoteName = new String(bytes);
      try {
        final JXTAConnection connection = new JXTAConnection(connectionManager, peerGroup.getPipeService(),
            remoteName);
        final Tortoise tortoise = new Tortoise(peerGroup, connection, timer, intervalMillis, message, sourceAddress);

        connection.setPipe(tortoise);
        // Registering under an existing name replaces the earlier connection in the manager.
        connectionManager.addPrimaryServer(remoteName, connection);
      } catch (final IllegalArgumentException e) {
        getLogger().error("Unable to construct Tortoise", e);
      }
    }

    public void processIncomingMessage(final Message theMessage, final EndpointAddress theSrc,
        final EndpointAddress theDst) {
      getLogger().debug("Tortoise process incoming message in JXTAConnectionServer " + theMessage
          + " src=" + theSrc + " dest=" + theDst);
    }
  }
}
