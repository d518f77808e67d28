/*
 * Carries ServerMessage objects between peers over a JXTA pipe by Java-serializing each one into a
 * single named message element. On the way out, send serializes the object with
 * getBytesFromObject, wraps the bytes in a Message built by the PipeService and hands it to the
 * Tortoise given through setPipe. On the way in, processIncomingMessage and pipeMsg read the same
 * element, deserialize it under a class filter and pass the result to onMessageReceived, which
 * forwards it to the ConnectionManager. reconnect removes this remote's entry from the
 * JXTAConfiguration singleton.
 */
package com.melsanor.jvueserver.connection.jxta;

import com.melsanor.jvueserver.connection.Connection;
import com.melsanor.jvueserver.connection.ConnectionManager;
import com.melsanor.jvueserver.event.ServerMessage;
import com.melsanor.jvueserver.logger.JVueLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.jxta.endpoint.EndpointAddress;
import net.jxta.endpoint.EndpointListener;
import net.jxta.endpoint.Message;
import net.jxta.impl.wire.ttk.Tortoise;
import net.jxta.pipe.PipeService;

public class JXTAConnection implements Connection, EndpointListener {

  private final static int UNUSED_LIMIT = 8 * 7;
  /**
   * Both send and the two receive paths store the serialized bytes under this element name, so
   * sender and receiver must use the same value.
   */
  public final static String MESSAGE_ELEMENT = "JvueJXTAMessage";
  private final ConnectionManager connectionManager;
  private PipeService pipeService;
  private Tortoise tortoise;
  private String remoteName;
  private static final JVueLogger logger =
      JVueLogger.getJVueLogger("com.melsanor.jvueserver.collaboration.jxta");
  /** The classes that a received message may hold. */
  private static final ObjectInputFilter MESSAGE_FILTER = ObjectInputFilter.Config.createFilter(
      "com.melsanor.**;java.lang.*;java.util.*;java.math.*;!*");

  JXTAConnection(
    final ConnectionManager theConnectionManager,
    final PipeService thePipeService,
    final String theRemoteName) {

    this.getLogger().debug("Creating JXTAConnection for " + theRemoteName);
    this.connectionManager = theConnectionManager;
    this.pipeService = thePipeService;
    this.remoteName = theRemoteName;
  }

  private static JVueLogger getLogger() {
    return logger;
  }

  /**
   * Must be called before send, because send calls the tortoise field directly.
   */
  void setPipe(final Tortoise theTortoise) {
    this.tortoise = theTortoise;
  }

  private void pipeMsg(final Message msg) {
    final byte[] data = msg.getBytes(MESSAGE_ELEMENT);
    ServerMessage serverMessage = null;

    try {
      final ByteArrayInputStream bai = new ByteArrayInputStream(data);
      final ObjectInputStream ois = new ObjectInputStream(bai);
      // The filter is set before readObject, so only classes under com.melsanor and its
      // subpackages or directly in java.lang, java.util or java.math are accepted, and the
      // trailing "!*" rejects everything else.
      ois.setObjectInputFilter(MESSAGE_FILTER);
      serverMessage = (ServerMessage) (ois.readObject());

      ois.close();
      bai.close();
    } catch (final Exception e) {
      this.getLogger().error("Error reading object", e);
    }
    this.onMessageReceived(serverMessage);
  }

  @Override
  public void send(final ServerMessage theServerMessage) throws IOException {
    this.getLogger().debug("JXTAConnection::send " + theServerMessage.getContent());
    final byte[] data = getBytesFromObject(theServerMessage);
    final Message msg = pipeService.createMessage();
    msg.setBytes(MESSAGE_ELEMENT, data);
    try {
      // Waits up to 60000 ms for the send, and any failure is rethrown as an IOException carrying
      // only the original message text.
      this.tortoise.send(msg, 60000L);
    } catch (final Exception e) {
      throw new IOException(e.getMessage());
    }
  }

  @Override
  public void reconnect() {
    // Drops this connection from the configuration
    JXTAConfiguration.getInstance().deleteConnection(this.remoteName);
  }

  @Override
  public void onMessageReceived(final ServerMessage theMessage) {
    logger.debug("JXTAConnection::received " + theMessage.getContent());
    connectionManager.eventReceived(theMessage);
  }

  private byte[] getBytesFromObject(final Object obj) {
    byte[] ret = null;

    try {
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      final ObjectOutputStream oos = new ObjectOutputStream(baos);

      oos.writeObject(obj);
      oos.flush();
      baos.flush();

      oos.close();
      baos.close();

      // The array is read after close, so it holds everything the object stream flushed; on an
      // IOException the method returns null.
      ret = baos.toByteArray();
    } catch (final IOException e) {
      this.getLogger().error("Error when getting bytes from object " + obj, e);
    }
    return ret;
  }

  /**
   * Acts as the EndpointListener callback and decodes the message the same way pipeMsg does; both
   * endpoint addresses are ignored.
   */
  public void processIncomingMessage(final Message message, final EndpointAddress arg1, final EndpointAddress arg2) {
    final byte[] data = message.getBytes(MESSAGE_ELEMENT);
    ServerMessage serverMessage = null;

    try {
      final ByteArrayInputStream bai = new ByteArrayInputStream(data);
      final ObjectInputStream ois = new ObjectInputStream(bai);
      ois.setObjectInputFilter(MESSAGE_FILTER);
      serverMessage = (ServerMessage) (ois.readObject());

      ois.close();
      bai.close();
    } catch (final Exception e) {
      this.getLogger().error("Error reading object", e);
    }
    this.onMessageReceived(serverMessage);
  }

}
