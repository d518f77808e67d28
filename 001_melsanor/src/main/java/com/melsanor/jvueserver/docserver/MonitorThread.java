/*
 * Runs DocServerProxy.monitorProcess for one index on its own thread, keeping the start, wait and
 * restart loop off the caller's thread.
 */
package com.melsanor.jvueserver.docserver;

class MonitorThread extends Thread {
	private final DocServerProxy proxy;
	private final int index;
	
	MonitorThread(final DocServerProxy proxy, final int index) {
	    this.proxy = proxy;
	    this.index = index;
	}

	public void run() {
	    proxy.monitorProcess(index);
	}
    }
