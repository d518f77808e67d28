/*
 * Runs one slot's process in a restart loop on its own thread. Each pass takes the handler's
 * process lock to check for shutdown, space out starts, launch the process and store it in the
 * slot, then waits outside the lock for it to exit, clears the slot and decides whether to
 * restart. The loop ends on shutdown, on a disabled slot, after too many quick failures, or on any
 * exception.
 */
package com.melsanor.jvueserver;

import com.melsanor.jvueserver.docserver.DocServer;

import javax.swing.Timer;

final class ProcessMonitor extends Thread {
    private final int index;
    private final Timer upTimer;
    private final MultiProcessHandler handler;

    ProcessMonitor(MultiProcessHandler handler, int index, Timer upTimer) {
    	this.handler = handler;
    	this.index = index;
    	this.upTimer = upTimer;
    }

    public void run() {
      int errorCount = 0;
      try {

        for (; ; ) {
          long uptime = 0;
          Process process;
          long lastTime;
          synchronized (handler.getProcessLock()) {
            if (handler.isShuttingDown()) {
              break;
            }
            handler.notifyState(index, 11, null);
            // wait for at least m_startupTime between starting servers
            if (index > 0) {
              // The lock stays held while sleeping, so other monitors and the shutdown hook wait
              // too; with m_startupTime 5000 ms and a last start 2000 ms ago, it sleeps 3000 ms.
              uptime = System.currentTimeMillis() - handler.m_lastStartupTime;
              if (uptime < handler.m_startupTime) {
                Thread.sleep(handler.m_startupTime - uptime);
              }
              handler.m_lastStartupTime = System.currentTimeMillis();
            }
        	lastTime = System.currentTimeMillis();
            MultiProcessHandler.getLogger().info(
              "Starting process: " + index);
            process = handler.startProcess(index);
            // startProcess returns null only for an unconfigured servlet engine; the slot is then
            // marked disabled for good and the thread ends.
            if (process == null) {
              // stop the timer
              upTimer.stop();
              // process is disabled.
              handler.notifyState(index, 14, null);
              handler.m_processList.setElementAt(MultiProcessHandler.DISABLED_FLAG, index);
              break;
            }
            // must only monitor active process.
            handler.monitorStreams(process);
            // Put in process table
            handler.m_processList.setElementAt(process, index);
          }

          // The timer reports state 12 only if the process outlives CRASH_DELAY; stopping it after
          // exit cancels a pending report, and the next pass starts it again.
          upTimer.start();
          process.waitFor();
          upTimer.stop();
          long delta = System.currentTimeMillis() - lastTime;
          // Remove from process table
          MultiProcessHandler.getLogger().info("Process " + index + " exit code = "
            + process.exitValue() + " uptime :" + delta + " ms");
          handler.m_processList.setElementAt(null, index);
          handler.notifyState(index,
            10,
            null);

          // reset the error count if the process exited with code 2002
          // or ran for at least 10 seconds
          if ((process.exitValue() == DocServer.EXIT_CODE_REBOOT) || (delta >= 10000L)) {
            errorCount = 0;
          } 
          else if (++errorCount > 5) {
            // no more restarts, it will keep exiting.
            MultiProcessHandler.getLogger().info(
              "Stopping process loop for " + index
                + " due to unrecoverable error, delta = " + delta);
            // Exit monitoring loop
            break;
          }
          MultiProcessHandler.getLogger().info("Restarting process " + index);
        }
      }
      catch (Exception e) {
        MultiProcessHandler.getLogger()
          .info("Process " + index + " failed to start", e);
      }
      MultiProcessHandler.getLogger().info("Process " + index + " monitoring thread exits");
      // This thread exits.
    }
  }
