/*
 * Launches and supervises child JVM processes, one per slot in m_processList, and reports their
 * states through the server event broadcaster. start hands each slot to monitorProcess, which
 * starts a ProcessMonitor thread; that thread calls startProcess to build a command line from
 * settings and exec it, then monitorStreams to copy the child's output. m_processLock guards the
 * slot table and the shutting-down flag, which the monitors, shutdownProcess and the ShutdownHook
 * registered in the constructor all share. Slot 0 runs the servlet engine and any other slot runs
 * a doc server.
 */
package com.melsanor.jvueserver;

import com.melsanor.jvueserver.docserver.DocServerProxy;
import com.melsanor.jvueserver.event.ServerEvent;
import com.melsanor.jvueserver.event.ServerEventBroadcaster;
import com.melsanor.jvueserver.event.ServerEventListener;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.util.JVueSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.swing.Timer;

class MultiProcessHandler {
  /**
   * Milliseconds a started process must stay up before the one-shot timer built in monitorProcess
   * reports it with state 12.
   */
  private static final int CRASH_DELAY = 10000;
  /** Marker object for disabled processes */
  static final Object DISABLED_FLAG = new Object();
  private final JVueSettings m_settings;
  /** Vector of Process objects, DISABLED_FLAG markers or nulls */
  final Vector m_processList;
  /**
   * Set by ShutdownHook and read by ProcessMonitor, both while holding m_processLock; once true no
   * monitor starts another process.
   */
  private boolean m_shuttingDown = false;
  private Object m_processLock = new Object();
  /**
   * Lets start wait for a status event from a just-started process; the listener built in
   * setupStatusListener notifies it.
   */
  private Object m_notifLock = new Object();
  /**
   * Time of the last start of a slot above 0; ProcessMonitor spaces such starts at least
   * m_startupTime apart, and a status event resets it to 0 so the next start need not wait.
   */
  long m_lastStartupTime = 0;
  /**
   * Milliseconds between secondary starts and the longest wait in start, taken from
   * jvueserver.secondary.startup or else 15000 with collaboration enabled and 5000 without.
   */
  final long m_startupTime;
  private static final JVueLogger m_logger = JVueLogger.getJVueLogger(MultiProcessHandler.class);

  MultiProcessHandler(JVueSettings settings) {
    m_settings = settings;
    m_settings.getProcessIndex();
    int index = 0;

    // It is easier to initialize the table to have the same number of
    // elements than to worry
    // about expanding the vector.
    m_startupTime = m_settings.getLongProperty(
      "jvueserver.secondary.startup",
      m_settings.isCollaborationEnabled() ? 15000L
        : 5000L);
    // With index 0 the table gets one slot; setSize fills it with null so elementAt and
    // setElementAt on index 0 work before any process starts.
    m_processList = new Vector(index + 1);
    m_processList.setSize(index + 1);
    // Registered once here so that JVM exit destroys any child process still held in the table.
    addShutdownHook();
  }

  private void addShutdownHook() {
    Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));
  }

  static JVueLogger getLogger() {
    return m_logger;
  }

  @SuppressWarnings("unused")
private void setupStatusListener() {
    // On each remote status event, wakes one thread waiting in start, clears m_lastStartupTime
    // under the process lock, then rebroadcasts the event to local listeners.
    ServerEventListener callback = new ServerEventListener() {
      @Override
	public void onServerEvent(ServerEvent evt) {
        synchronized (m_notifLock) {
          m_notifLock.notify();
        }
        synchronized (getProcessLock()) {
          m_lastStartupTime = 0;
        }
        getLogger().info("RECEIVED EVENT" + ": " + evt.getCode());
        getEventBroadcaster().notifyListeners(evt);
      }
    }; 

  try {
    // Uses the same name that startDocServer passes to each doc server as
    // jvueserver.status.listener; a failure to register is only printed.
    ServerEventBroadcaster.registerRemoteEventListener(callback, 
      "//" + m_settings.getServerName() + "/MLStatusListener");
      } 
    catch (Exception e) {
        e.printStackTrace();
      } 
  }

  /**
	 * @return the states of all the processes.
	 */

  public final int[] getProcessState() {
    // Returns one code per slot, or null when the table is empty, using the same codes 12, 14 and
    // 10 that notifyState sends.
    int tmpListSize = m_processList.size();
    int [] state = null;
    if(tmpListSize > 0) {
      state = new int[tmpListSize];
      for(int i =0; i < tmpListSize; i++) {
        Object entry = m_processList.elementAt(i);
        if(entry instanceof Process) {
          // process ok
          state[i] = 12;
        }
        else if(entry == DISABLED_FLAG) {
          // process terminated
          state[i] = 14;
        }
        else {
          // process in non-running state
          state[i] = 10;
        }
      } 
    }
    return state;
  }

  final void notifyState(int index, int state, Object data) {
    // Sends an event of type 1 with the given state code and the slot index boxed as its data.
    ServerEvent procStatusEvt = new ServerEvent
      (1, state, "", new Integer(index));
    getEventBroadcaster().notifyListeners(procStatusEvt);
  }

  private final ServerEventBroadcaster getEventBroadcaster() {
    return ServerEventBroadcaster.getBroadcaster();
  }

  void start() {
    int length = 0;
    // With length 0 the loop runs once, monitoring slot (0 + 1) % 1 = 0, and the wait is skipped
    // because 0 < 0 is false; a larger length would go through slots 1, 2 and so on, ending with
    // 0, each waiting up to m_startupTime for a status event before the next.
    for (int i = 0; i <= length; ++i) {
      try {
        // opposite order of indexes
        monitorProcess((i + 1) % (length + 1));
        // wait for signal from the first process before creating any more,
        // or for a within a time delay.
        if (i < length) {
          synchronized (m_notifLock) {
            m_notifLock.wait(m_startupTime);
          }
        }
      }
      catch (Exception e) {
        getLogger()
          .error("Process " + i + " failed to start", e);
      }
    }
    try {
      // Gives the monitor thread three seconds to get going before start returns; an interrupt
      // only ends the pause early.
      Thread.sleep(3000);
    }
    catch (InterruptedException ex) {
      ;
    }
  }

  private void monitorProcess(final int index) {
    // The one-shot timer fires CRASH_DELAY ms after ProcessMonitor starts it unless stopped when
    // the process exits first, so state 12 is sent only for a process that stayed up 10 s;
    // javax.swing.Timer runs the action on the Swing event thread.
    Timer startTimer = new Timer(CRASH_DELAY, new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent evt) {
        notifyState(index, 12, null);
      }
    });
    startTimer.setRepeats(false);
    // Listen to this process.
    new ProcessMonitor(this, index, startTimer).start();
  }

  final Process startProcess(int index) throws IOException {
    // Slot 0 is the servlet engine; every other index launches a doc server.
    if (index == 0) {
      return startServletEngine();
    }
    // docserver
    return startDocServer(index);
  }

  private Process startDocServer(int index) throws IOException {
    String cmdLine;
    Process process;
    int poolSize = m_settings.getProcessPoolSize();
    String jre = m_settings.getSystemStringProperty("jvueserver.jre", null);
    // Unlike the servlet engine, a doc server with a missing setting fails with an exception,
    // which ends its ProcessMonitor thread instead of marking the slot disabled.
    if (jre == null) {
      throw new IllegalArgumentException("JRE not specified in properties file");
    }
    String classPath = m_settings.getSystemStringProperty("jvueserver.classpath", null);
    if(classPath == null) {
      throw new IllegalArgumentException("CLASSPATH not specified in properties file");
    }
    String args = m_settings.getSystemStringProperty("docserver.cmdline", null);
    if(args == null) {
      throw new IllegalArgumentException("Command line not specified in properties file");
    }
    String listener = "//" + m_settings.getServerName() + "/MLStatusListener";

    // Each doc server gets its slot index, the pool size, the ini file, the status listener name
    // and an RMI port offset by its index, so a base port of 5000 and index 2 give 5002.
    String jreStr = protectPath(jre);
    String classPathStr = protectPath(classPath);

    // Start the process
    cmdLine = jreStr
      + " -Djvueserver.processIndex=" + index
      + " -Djvueserver.processPoolSize=" + poolSize
      + " -Djvueserver.inifile=" + protectPath(String.valueOf(m_settings.getIniFile()))
      + " -Djvueserver.status.listener=" + listener
      + " -Ddocserver.rmiport=" + (m_settings.getRMIPort() + index)
      + " -classpath " + classPathStr
      + " " + args;
    getLogger().info("Executing: " + cmdLine);
    process = Runtime.getRuntime().exec(DocServerProxy.splitCommand(cmdLine));

    return process;
  }

  private Process startServletEngine() throws IOException {
    String jre = m_settings.getSystemStringProperty("servlet-engine.jre", null);
    // A missing or empty JRE, or a missing class path or command line, returns null, which
    // ProcessMonitor records as a disabled slot; an empty class path or command line is still used
    // as given.
    if((jre == null) || (jre.length() == 0)) {
      // assume servlet engine is not run
      MultiProcessHandler.getLogger().info("Servlet engine JRE not specified in properties file");
      return null;
    }
    String classPath = m_settings.getSystemStringProperty("servlet-engine.classpath", null);
    if(classPath == null) {
      MultiProcessHandler.getLogger().info("Servlet engine CLASSPATH not specified in properties file");
      return null;
    }
    String args = m_settings.getSystemStringProperty("servlet-engine.cmdline", null);
    if(args == null) {
      MultiProcessHandler.getLogger().info("Servlet engine command line not specified in properties file");
      return null;
    }

    String jreStr = protectPath(jre);
    String classPathStr = protectPath(classPath);
    String cmdLine = jreStr + " -classpath " + classPathStr + " " + args;
    MultiProcessHandler.getLogger().info("Executing: " + cmdLine);
    return Runtime.getRuntime().exec(DocServerProxy.splitCommand(cmdLine));
  }

  private final static String protectPath(String path) {
    // Wraps a path holding a space in double quotes unless it already has a quote, so C:\Program
    // Files\jre becomes "C:\Program Files\jre"; other paths pass through unchanged.
    if((path.indexOf(" ") >= 0) && (path.indexOf("\"") < 0)) {
      return "\"" + path + "\"";
    }
    return path;
  }

  final void monitorStreams(Process process) {
    // Each stream is drained on its own thread, since a child process can block once an unread
    // output pipe fills.
    redirectStream("Redirect Error Stream", process.getErrorStream(), System.err);
    redirectStream("Redirect Input Stream", process.getInputStream(), System.out);
  }

  private void redirectStream(String type, InputStream input,
    OutputStream output) {
    // Arguments are checked before the thread starts, so a bad call fails in the caller.
    if (type == null) {
      throw new IllegalArgumentException("Redirect type is null");
    }
    if (input == null) {
      throw new IllegalArgumentException("Input stream is null");
    }
    if (output == null) {
      throw new IllegalArgumentException("Output stream is null");
    }
    (new StreamRedirector(this, type, output, input)).start();
  }

  final void setShuttingDown(boolean shuttingDown) {
    m_shuttingDown = shuttingDown;
  }

  final boolean isShuttingDown() {
    return m_shuttingDown;
  }

  final Object getProcessLock() {
    return m_processLock;
  }

  void shutdownProcess(int index) {
    // Holding the lock keeps the slot from changing during a monitor's start step; the monitor
    // owning the slot then sees the exit and, under its usual rules, starts the process again
    // unless shutting down.
    synchronized (getProcessLock()) {
      // The slot may also hold DISABLED_FLAG or null, which are skipped.
      Object entry = m_processList.elementAt(index);
      if (entry instanceof Process) {
        ((Process)entry).destroy();
      }
    }
  }
}
