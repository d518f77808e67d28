/*
 * Runs at JVM exit: under the process lock it sets the shutting-down flag, so no monitor starts
 * another process, then destroys every live process in the table.
 */
package com.melsanor.jvueserver;

final class ShutdownHook extends Thread {
	private final MultiProcessHandler handler;
	ShutdownHook(MultiProcessHandler handler) {
		this.handler = handler;
	}
    public void run() {
      synchronized(handler.getProcessLock()) {
    	  handler.setShuttingDown(true);
    	  for(int i = 0; i < handler.m_processList.size(); ++i) {
    		  Object entry = handler.m_processList.elementAt(i);
    		  if(entry instanceof Process) {
    			  ((Process)entry).destroy();
    		  }
    	  }
      }
    }
  }
