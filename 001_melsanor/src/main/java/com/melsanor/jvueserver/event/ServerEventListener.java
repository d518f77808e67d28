package com.melsanor.jvueserver.event;

/**
 * Listener for the events of ServerEventBroadcaster.
 */
public interface ServerEventListener
{
	/**
	 * Called once for each event the broadcaster fires.
	 */
	public void onServerEvent(ServerEvent event);
}
