/*
 * At JVM exit, under the process lock, stops the proxy's restart loop and destroys its child
 * process, so no new one starts in between.
 */
package com.melsanor.jvueserver.docserver;

class ShutdownHookThread extends Thread {
	private final DocServerProxy proxy;
	
	ShutdownHookThread(final DocServerProxy proxy) {
	    this.proxy = proxy;
	}
	
	public void run() {
	    synchronized(proxy.getProcessLock()) {
		proxy.setShuttingDown(true);
		proxy.shutdownProcess();
	    }
	}
    }
