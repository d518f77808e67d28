/*
 * Stand-in for net.jxta.impl.wire.ttk.Tortoise, a class of an older JXTA release that no jxta jar
 * on Maven Central has (jxta 2.0 has no net.jxta.impl.wire package). Written from its callers
 * (the server's JXTAConfiguration, JXTAConnection, JXTAConnectionServer): a two-way message pipe
 * between two peers, built on the endpoint service of the peer group that jxta 2.0 provides.
 *
 * The connecting side sends the header message to the listener address of the other peer every
 * period until that peer's Tortoise answers; both ends then send to each other's own endpoint
 * address. Delivery is the endpoint service's; a message that cannot be handed over makes send
 * throw, and the caller decides about reconnecting.
 *
 * Like the pipe it stands in for, it hands the messages of one pipe to its listener in the order
 * the other end sent them, one at a time: each sent message carries its number, and the receiving
 * side keeps those that come early (the endpoint service hands incoming messages to several
 * threads at once) until the ones before them have been handed on.
 */
package net.jxta.impl.wire.ttk;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.jxta.endpoint.EndpointAddress;
import net.jxta.endpoint.EndpointListener;
import net.jxta.endpoint.EndpointService;
import net.jxta.endpoint.Message;
import net.jxta.endpoint.Messenger;
import net.jxta.peergroup.PeerGroup;

public class Tortoise implements EndpointListener {

    /** Endpoint service name under which every Tortoise receives. */
    static final String SERVICE_NAME = "net.jxta.impl.wire.ttk.Tortoise";

    /** Message element: the endpoint service parameter of the sending Tortoise. */
    static final String ELEMENT_ID = "ttk.id";

    /** Message element present in the answer to a connection request. */
    static final String ELEMENT_ACK = "ttk.ack";

    /** Message element: the number of a message in the order its pipe sent it. */
    static final String ELEMENT_SEQ = "ttk.seq";

    private static long nextId = 0;

    private final EndpointService endpoint;
    private final EndpointListener listener;
    private final String localId;

    /** Address of the peer that was asked to connect (connecting side only). */
    private EndpointAddress destination;

    /** Address of the other Tortoise, null until known. */
    private EndpointAddress remote;

    private TimerTask request;

    /** Taken while a message is numbered and sent. */
    private final Object sending = new Object();

    /** Number of the next message sent; guarded by sending. */
    private long sent = 0;

    /** Messages received and not yet handed on (message, source, destination), by number. */
    private final Map<Long, Object[]> early = new HashMap<Long, Object[]>();

    /** Number of the next message to hand on; guarded by early. */
    private long received = 0;

    /** Whether a thread is handing messages on; guarded by early. */
    private boolean handing = false;

    /**
     * Opens a pipe to the listener at dest.
     *
     * @param group the peer group whose endpoint service carries the messages
     * @param dest address (with service name and parameter) of the listener of the other peer
     * @param header the connection request, handed to that listener
     * @param listener receives the messages that come through this pipe
     * @param timer runs the repeated connection requests
     * @param period time in milliseconds between two connection requests
     */
    public Tortoise(PeerGroup group, EndpointAddress dest, Message header, EndpointListener listener, Timer timer,
            long period) {
        this(group, listener);
        destination = dest;
        final Message connect = header;
        connect.setString(ELEMENT_ID, localId);
        request = new TimerTask() {
            public void run() {
                try {
                    deliver(destination, connect);
                } catch (IOException e) {
                    // the other peer is not reachable yet: ask again at the next period
                }
            }
        };
        timer.schedule(request, 0, period);
    }

    /**
     * Accepts the pipe that a connection request asks for.
     *
     * @param group the peer group whose endpoint service carries the messages
     * @param listener receives the messages that come through this pipe
     * @param timer not needed on this side
     * @param period not needed on this side
     * @param req the connection request sent by the other Tortoise
     * @param source the address the request came from
     * @throws IllegalArgumentException if the message is not a connection request
     */
    public Tortoise(PeerGroup group, EndpointListener listener, Timer timer, long period, Message req,
            EndpointAddress source) {
        this(group, listener);
        String remoteId = req.getString(ELEMENT_ID);
        if (remoteId == null || source == null) {
            throw new IllegalArgumentException("Message is not a Tortoise connection request");
        }
        remote = new EndpointAddress(source, SERVICE_NAME, remoteId);
        Message ack = endpoint.newMessage();
        ack.setString(ELEMENT_ID, localId);
        ack.setString(ELEMENT_ACK, "true");
        try {
            deliver(remote, ack);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot answer " + source + ": " + e.getMessage());
        }
    }

    private Tortoise(PeerGroup group, EndpointListener listener) {
        this.endpoint = group.getEndpointService();
        this.listener = listener;
        synchronized (Tortoise.class) {
            this.localId = group.getPeerID().toString() + "." + (nextId++);
        }
        endpoint.addIncomingMessageListener(this, SERVICE_NAME, localId);
    }

    /**
     * Sends a message to the other end of the pipe.
     *
     * @param msg the message
     * @param timeoutMillis how long to wait for the other end to accept the pipe
     * @throws IOException if the pipe is not open in time or the message cannot be handed over
     * @throws InterruptedException if interrupted while waiting for the other end
     */
    public void send(Message msg, long timeoutMillis) throws IOException, InterruptedException {
        EndpointAddress target;
        synchronized (this) {
            long end = System.currentTimeMillis() + timeoutMillis;
            while (remote == null && System.currentTimeMillis() < end) {
                wait(Math.max(1, end - System.currentTimeMillis()));
            }
            target = remote;
        }
        if (target == null) {
            throw new IOException("Pipe to " + destination + " not open after " + timeoutMillis + " ms");
        }
        synchronized (sending) {
            msg.setString(ELEMENT_SEQ, Long.toString(sent));
            deliver(target, msg);
            sent++;
        }
    }

    private void deliver(EndpointAddress address, Message msg) throws IOException {
        Messenger messenger = endpoint.getMessenger(address);
        if (messenger == null) {
            throw new IOException("No route to " + address);
        }
        if (!messenger.sendMessage(msg, address.getServiceName(), address.getServiceParameter())) {
            throw new IOException("Message not accepted for " + address);
        }
    }

    /**
     * Receives the messages sent to this Tortoise: the answer to the connection request opens the
     * pipe, any other message goes to the listener once those sent before it have gone.
     */
    public void processIncomingMessage(Message msg, EndpointAddress source, EndpointAddress dest) {
        if (msg.getString(ELEMENT_ACK) != null) {
            synchronized (this) {
                if (remote == null && destination != null) {
                    remote = new EndpointAddress(destination, SERVICE_NAME, msg.getString(ELEMENT_ID));
                    request.cancel();
                    notifyAll();
                }
            }
            return;
        }
        synchronized (early) {
            early.put(Long.valueOf(msg.getString(ELEMENT_SEQ)), new Object[] { msg, source, dest });
            if (handing) {
                return;
            }
            handing = true;
        }
        Object[] next;
        while (true) {
            synchronized (early) {
                next = early.remove(received);
                if (next == null) {
                    handing = false;
                    return;
                }
                received++;
            }
            try {
                listener.processIncomingMessage((Message) next[0], (EndpointAddress) next[1], (EndpointAddress) next[2]);
            } catch (RuntimeException e) {
                synchronized (early) {
                    handing = false;
                }
                throw e;
            }
        }
    }
}
