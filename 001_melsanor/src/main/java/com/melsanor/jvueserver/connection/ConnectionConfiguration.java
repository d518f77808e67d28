package com.melsanor.jvueserver.connection;

/**
 * Sets up the connections of one protocol (RMI or JXTA) between this server and the others.
 */
public interface ConnectionConfiguration
{
    /**
     * Starts looking for, and connecting to, the primary servers of the other hosts.
     */
    void startPrimaryServer();

    /**
     * Starts connecting to the other processes (secondary servers) of this host.
     */
    void startSecondaryServers();
}
