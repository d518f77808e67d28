package com.melsanor.jvueserver.connection.jxta;

import com.melsanor.jvueserver.connection.Connection;
import com.melsanor.jvueserver.connection.ConnectionManager;
import com.melsanor.jvueserver.event.ServerMessage;
import com.melsanor.jvueserver.logger.JVueLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;

import net.jxta.endpoint.EndpointAddress;
import net.jxta.endpoint.EndpointListener;
import net.jxta.endpoint.Message;
import net.jxta.impl.wire.ttk.Tortoise;
import net.jxta.pipe.PipeService;

/**
 * JXTA connection for sending messages from the server to the client.
 */
public class JXTAConnection implements Connection, EndpointListener {
  private static final int DEBUG_LEVEL = 56;
  public static String MESSAGE_ELEMENT = "JvueJXTAMessage";
  private final ConnectionManager m_manager;
  private PipeService m_pipeService;
  private Tortoise m_pipe;
  private String m_host;
  private static final JVueLogger m_logger =  JVueLogger.getJVueLogger(JXTAConnection.class);

  /**
   * Creates the JXTA connection.
   * @param manager the connection manager;
   * @param srv the pipe service;
   * @param host the peer name this connection is associated with.
   */
  JXTAConnection(ConnectionManager manager, PipeService srv, String host) {
    getLogger().debug("Creating JXTAConnection for "+host);
    m_manager = manager;
    m_pipeService = srv;
    m_host = host;
  }

  /**
   * Returns the logger for this class.
   * @return the logger.
   */
  private static JVueLogger getLogger() {
    return m_logger;
  }

  /**
   * Sets the m_pipe attribute.
   * @param pipe the input and output piepes for the messages.
   */
  void setPipe(Tortoise pipe) {
    m_pipe=pipe;
  }

  /**
   * Rebuilds the server message carried by a JXTA message
   * and passes it on for processing.
   * 
   * @param msg the jxta message received.
   */
  private void pipeMsg(Message msg) {
    ServerMessage rqstMsg = null;

    // we get the serialized MessageElement object
    byte[] msgBuffer = msg.getBytes(MESSAGE_ELEMENT);

    // rebuild the message object from the bytes
    try {
      ByteArrayInputStream bais = new ByteArrayInputStream(msgBuffer);
      ObjectInputStream ois = new AllowedClassInputStream(bais);
      rqstMsg = (ServerMessage)ois.readObject();
      ois.close();
      bais.close();
    }
    catch(Exception ex) {
      getLogger().error("Error reading object",ex);
    }

    // process the message
    onMessageReceived(rqstMsg);
  }

  /**
   * Sends a message out over the pipes.
   * @param message The message to send.
   */
  public void send(ServerMessage message) throws IOException {
    getLogger().debug("JXTAConnection::send "+message.getContent());

    // serialize the message out to a byte array
    byte[] msgBuffer = getBytesFromObject(message);

    // wrap the bytes in a jxta msg
    Message msg = m_pipeService.createMessage();
    msg.setBytes(MESSAGE_ELEMENT, msgBuffer);

    // send it via the pipe
    try {
      m_pipe.send(msg, 60000L);
    }
    catch (Exception ex) {
      throw new IOException(ex.getMessage());
    }
  }

  /**
   * Removes this connection from the configuration so it can be re-established.
   */
  public void reconnect() {
    JXTAConfiguration.getInstance().deleteConnection(m_host);
  }

  /**
   * Called when a message comes off of the JXTA pipe; passes
   * it on to the connection manager.
   * @param message the message received.
   */
  public void onMessageReceived(ServerMessage message) {
    getLogger().debug("JXTAConnection::received "+message.getContent());
    m_manager.eventReceived(message);
  }

  /**
   * Gets the serialized object data from within the object passed
   * in.
   *
   * @param mObj the object who's data is serialized in the returned byte array.
   * @return the byte array with the serialized data.
   */
  private byte[] getBytesFromObject(Object mObj) {

    byte[] objBytes = null;
    ByteArrayOutputStream byteOut = null;
    ObjectOutputStream objOut = null;

    try {
      byteOut = new ByteArrayOutputStream();
      objOut = new ObjectOutputStream(byteOut);
      objOut.writeObject(mObj);
      objOut.flush();
      byteOut.flush();
      objOut.close();
      byteOut.close();
      objBytes = byteOut.toByteArray();
    }
    catch(IOException ex) {
      getLogger().error("Error when getting bytes from object "+mObj,ex);
    }

    return objBytes;
  }

  /**
   * Tells whether a class may be rebuilt from a received message.
   * @param name the class name from the stream.
   * @return true if the class is allowed.
   */
  private static boolean isAllowedClass(String name) {
    String n = name;
    boolean isArray = false;
    while (n.startsWith("[")) {
      n = n.substring(1);
      isArray = true;
    }
    if (isArray) {
      if (n.length() == 1) {
        return true;
      }
      if (n.startsWith("L") && n.endsWith(";")) {
        n = n.substring(1, n.length() - 1);
      }
    }
    return n.startsWith("java.lang.") || n.startsWith("java.util.")
        || n.startsWith("java.math.") || n.startsWith("com.melsanor.");
  }

  /** Rebuilds a received message, refusing any class that isAllowedClass does not allow. */
  private static class AllowedClassInputStream extends ObjectInputStream {
    AllowedClassInputStream(InputStream in) throws IOException {
      super(in);
    }

    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
      if (!isAllowedClass(desc.getName())) {
        throw new InvalidClassException(desc.getName(), "Class not allowed in message");
      }
      return super.resolveClass(desc);
    }
  }
  
  /* (non-Javadoc)
   * @see net.jxta.endpoint.EndpointListener#processIncomingMessage(net.jxta.endpoint.Message, net.jxta.endpoint.EndpointAddress, net.jxta.endpoint.EndpointAddress)
   */
  public void processIncomingMessage(Message msg, EndpointAddress arg1, EndpointAddress arg2) {
    ServerMessage rqstMsg = null;
    // we get the serialized MessageElement object
    byte[] msgBuffer = msg.getBytes(MESSAGE_ELEMENT);

    // rebuild the message object from the bytes
    try {
      ByteArrayInputStream bais = new ByteArrayInputStream(msgBuffer);
      ObjectInputStream ois = new AllowedClassInputStream(bais);
      Object obj = ois.readObject();
      rqstMsg = (ServerMessage)obj;
      ois.close();
      bais.close();
    }
    catch(Exception ex) {
      getLogger().error("Error reading object",ex);
    }

    // process the message
    onMessageReceived(rqstMsg);    
  }
  
 
}
