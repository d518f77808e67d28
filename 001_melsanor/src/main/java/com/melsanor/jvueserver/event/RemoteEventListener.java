package com.melsanor.jvueserver.event;

import com.melsanor.core.RemoteEvent;

/**
 * Listener for the remote events that other servers send through the
 * ConnectionManager.
 */
public interface RemoteEventListener
{
	/**
	 * CollaborationManager also gets the events this server sent itself.
	 */
	public void remoteEventReceived(RemoteEvent event);
}
