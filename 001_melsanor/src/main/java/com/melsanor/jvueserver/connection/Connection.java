package com.melsanor.jvueserver.connection;

import com.melsanor.jvueserver.event.ServerMessage;

import java.io.IOException;

/**
 * A connection from this server to one other server, whatever the protocol (RMI or JXTA).
 * The ConnectionManager keeps one per primary or secondary server it talks to.
 */
public interface Connection
{
    /**
     * Sends a message to the server at the other end.
     *
     * @param message the message to send
     * @throws IOException if the message could not be delivered
     */
    void send(ServerMessage message) throws IOException;

    /**
     * Re-establishes the connection after a failed send.
     */
    void reconnect();

    /**
     * Called when a message has arrived from the server at the other end.
     *
     * @param message the received message
     */
    void onMessageReceived(ServerMessage message);
}
