package com.melsanor.jvueserver;

import com.melsanor.core.ChannelRequest;
import com.melsanor.core.ChannelResponse;
import com.melsanor.core.ObjectID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.logger.JVueLogger;

import java.io.ObjectInputFilter;

/**
 * Abstract base class that dispatches requests for remote objects
 * over its communication channels and keeps a list of remote objects.
 *   */
public abstract class ServerProxy 
{
	private static final JVueLogger logger = JVueLogger.getJVueLogger(ServerProxy.class);

	/**
	 * The classes that a client's request may hold: the server's own types and the JDK types that
	 * they and the remote methods' parameters carry. Any other class in a request is refused before it is made.
	 */
	static final ObjectInputFilter REQUEST_FILTER = ObjectInputFilter.Config.createFilter(
		"com.melsanor.**;java.lang.*;java.util.*;java.math.*;java.awt.**;java.text.*;java.io.File;!*");
	private RemoteObject m_master;
    private RemoteObjectList m_list;
    private Channel[] m_channels;

    public ServerProxy( JVueServer server) {
		m_master = server.getVCETConnection();
		m_list = new RemoteObjectList();
        m_channels = new Channel[] {
            new Channel(this), 
            new Channel(this)
        };
	}

    /**
     * For the use of Channel objects in the context of this ServerProxy.
     */
    static JVueLogger getLogger() {
        return logger;
    }

    /**
     * Returns the channel with the given id, or the default channel if the id is out of range.
     */
    private Channel getChannel(int channelID) {
        // Any out-of-range id, negative or too large, falls back to channel 0 instead of failing.
        if (channelID < 0 || channelID >= m_channels.length)
            channelID = 0;
        return m_channels[channelID];
    }

	/**
	 * Processes a list of ChannelRequest object and returns a list of responses.
	 */
	protected ChannelResponse[] exec( ChannelRequest[] requests ) {
    	// A null batch gives null, while a null entry inside the batch gives a null response at
    	// the same index.
    	if (requests == null)
    		return null;
    	int i, nbRequests = requests.length;
    	ChannelResponse[] responses = new ChannelResponse[nbRequests];
    	for (i = 0; i < nbRequests; i++) {
            if (requests[i] != null) {
        		int channelID = requests[i].getChannelID();
                // Responses keep the order and length of the request array, one slot per request.
                responses[i] = getChannel(channelID).execRequest(requests[i]);
            } else {
                responses[i] = null;
            }
    	}
    	return responses;
    }

	/**
	 * Executes a direct command on a certain remote object and return the result.
	 */
	public Object exec(String methodName, Object[] methodArgs, ObjectID remObjID) throws VueRemoteException {
    	// Direct calls always go over channel 0, whatever channel the caller would otherwise pick.
    	ChannelRequest request = new ChannelRequest(0, 0L, remObjID, methodName, methodArgs, true);
    	ChannelResponse r = getChannel(0).execRequest(request);
        // Assumes channel 0 always returns a response; a null one would make this throw.
        return r.getResult();
    }
    
    RemoteObjectList getRemoteObjectList() {
        return m_list;
    }
    
	RemoteObject getMasterRemoteObject() {
		return m_master;
	}

    protected void createChannelThreads() {
        // Every channel gets its own thread, so both channels can work on requests at the same
        // time.
        for (int i = 0; i < m_channels.length; i++)
            m_channels[i].createChannelThread();
    }
    
    protected void destroyChannelThreads() {
        for (int i = 0; i < m_channels.length; i++)
            m_channels[i].destroyChannelThread();
    }
}
