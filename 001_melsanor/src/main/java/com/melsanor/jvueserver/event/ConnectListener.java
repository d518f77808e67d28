package com.melsanor.jvueserver.event;

/**
 * Told when a server adds an event listener to this server's broadcaster.
 */
public interface ConnectListener
{
	/**
	 * @param remoteHost        The name of the server that added the listener.
	 * @param connected         The connect flag it passed.
	 */
	public void onConnect(String remoteHost, boolean connected);
}
