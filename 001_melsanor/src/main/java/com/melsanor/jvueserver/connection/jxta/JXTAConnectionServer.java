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

/**
 * Listens for connection requests from other peers.
 * Each incoming request is handed to a worker in a
 * thread pool, which sets up the connection to the peer.
 */


public class JXTAConnectionServer implements EndpointListener {
  
  /**
   * When true, every incoming request is printed to standard output.
   */
  private boolean db = false;

  /**
   * Worker pool for the incoming requests; created on the first request.
   */
  private TtkThreadPool m_pool;  
  private PeerGroup m_group;
  private int m_maxThreads;
  /**
   * The timer and period are shared by every Tortoise this server creates.
   */
  private long m_timeout = 60000L;
  private Timer m_timer;
  private long m_period = 10000L;
  private EndpointServiceInterface m_endpoint;
  private ConnectionManager m_manager;
  private static final JVueLogger m_logger = JVueLogger.getJVueLogger(JXTAConnectionServer.class);
  
 
  
  /**
   * Constructor 
   * 
   * @param manager The connection manager.
   * @param group The peer group this server belongs to.
   * @param maxClients The max number of worker threads.
   */
  public JXTAConnectionServer(ConnectionManager manager,PeerGroup group,int maxClients) {
    m_manager=manager;
    m_group = group;
    m_maxThreads = maxClients;
    m_pool = null;
    m_timer = new Timer();
    m_endpoint = (EndpointServiceInterface)group.getEndpointService().getInterface();
  }

  /**
   * Returns the logger for this class.
   * @return the logger.
   */
  private static JVueLogger getLogger() {
    return m_logger;
  }

 
  /* (non-Javadoc)
   * @see net.jxta.endpoint.EndpointListener#processIncomingMessage(net.jxta.endpoint.Message, net.jxta.endpoint.EndpointAddress, net.jxta.endpoint.EndpointAddress)
   */
  public void processIncomingMessage(Message msg, EndpointAddress client, EndpointAddress address) {
    if (db) System.out.println("TortiseDemon gets request "+msg+" from "+client);  
    // The pool is created on the first request, sized by the maxClients constructor argument.
    if (m_pool == null) {
      m_pool = new TtkThreadPool(m_maxThreads);
    }
    Uploader uploader = new Uploader(client,msg);
    m_pool.enqueue(uploader);
  }
  
  
  /**
   * Processes the incoming requests.
   * 
   *
   */
  class Uploader implements Runnable {
    EndpointAddress client;
    Message request;
    
    public Uploader(EndpointAddress client,Message request) {
      this.client=client;
      this.request=request;
    }
    
    public void run() {
      // The peer name is read from the "jvueserver.source" element; without it no connection is
      // made.
      byte[] dest = request.getBytes("jvueserver.source");
      if (dest==null) {
        getLogger().error("Null destination... abort");
        return;
      }
      // The bytes are decoded with the platform default charset.
      String destPort = new String(dest);
      
      try {
        // The connection is created first because the Tortoise takes it as its listener.
        JXTAConnection con = new JXTAConnection(m_manager,m_group.getPipeService(),destPort);
        Tortoise pipe = new Tortoise(m_group,con,m_timer,m_period,request,client);
        // The pipe is set before registration so the manager never holds a connection without one.
        con.setPipe(pipe);
        m_manager.addPrimaryServer(destPort,con);
      }
      catch (IllegalArgumentException e) {
        // If the Tortoise cannot be built, the connection is not registered with the manager.
        getLogger().error("Unable to construct Tortoise",e);
      }
    }
    
    /**
     * This method only logs the message.
     */
    public void processIncomingMessage(Message msg, EndpointAddress client, EndpointAddress address) {
      getLogger().debug("Tortoise process incoming message in JXTAConnectionServer "+msg + " src="+client + 
          " dest=" + address);
    }
  }
}
