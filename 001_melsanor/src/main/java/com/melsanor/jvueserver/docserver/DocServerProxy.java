package com.melsanor.jvueserver.docserver;

import com.melsanor.jvueserver.event.ServerEvent;
import com.melsanor.jvueserver.event.ServerEventBroadcaster;
import com.melsanor.jvueserver.event.ServerEventListener;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.util.JVueSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Dispatcher for the actual DocServers. Starts and monitors a DocServer
 * process if it is created as process manager with an index greater than 0;
 * with index 0 an in-process control is used.
 */
public class DocServerProxy implements ControlListener {
    private static final JVueLogger logger = JVueLogger.getJVueLogger(DocServerProxy.class);
    private JVcetControl m_vcetControl;
    private Process m_process;
    private final String m_hostName;
    private final int m_index;
    private final JVueSettings m_settings;
    private int m_state = 10;
    private int m_load = 0;
    private boolean m_shuttingDown = false;
    private final Object m_stateLock = new Object();
    private final Object m_processLock = new Object();
    private final boolean m_createProcess;
    
    /**
     * Construct a new dispatcher for a doc server.
     * @param hostName the host name to dispatch to
     * @param index an index to use for file names and pool count
     * @param settings the settings
     * @param createProcess true if the document server actually running on this host
     * (as opposed to a remote document server). 
     * @throws InstantiationException if the doc server cannot be created
     * on the specified host (and the index is greater then 0)
     * 
     */
    public DocServerProxy(final String hostName, final int index,
	   final JVueSettings settings, final boolean createProcess)
	throws InstantiationException, RemoteException {
	m_hostName = hostName;
	m_index = index;
	m_settings = settings;
	m_createProcess = createProcess;
	
	// Only a local process manager with a positive index spawns a child JVM; the listener is
	// registered before the process starts so the child's first "up" event cannot be missed.
	if(createProcess && index > 0) {
	    final long startTime = System.currentTimeMillis();
	    setupStatusListener();
	    startDocServer(index);
	    // Blocks until connect() sets state 12 or the monitor reports state 14; if it fails or the
	    // wait is interrupted it returns with m_vcetControl still null, which the check below turns
	    // into an exception.
	    waitForServerUp();
	    getLogger().debug("Startup time[" + index +"]= " + (System.currentTimeMillis() - startTime));
	    if(m_vcetControl == null) {
		throw new InstantiationException("Failed to connect to DocServer");
	    }
	    // The hook is added only after a successful connect, so a failed construction leaves no
	    // hook holding this proxy.
	    addShutdownHook();
	} else if(index == 0) {
	    m_vcetControl = DocServer.createVcetControl(this, m_settings.getUserDir());
	    setState(12);
	}
    }
    
    /**
     * Get the logger instance.
     * @return the logger instance
     */
    static JVueLogger getLogger() {
	return logger;
    }
    
    /**
     * Get the VcetControl.
     * @return the VcetControl
     */
    public JVcetControl getVcetControl() {
	return m_vcetControl;
    }
    
    /**
     * Get the event broadcaster
     * @return the event broadcaster
     */
    private ServerEventBroadcaster getEventBroadcaster() {
	return ServerEventBroadcaster.getBroadcaster();
    }
    
    /**
     * Change the state of this document server
     * @param state the new state
     */
    private void setState(final int state) {
	synchronized(getStateLock()) {
	    m_state = state;
	    getStateLock().notifyAll();
	}
	// Negative states are stored and waiters are woken, but no event is broadcast; events go out
	// only when this proxy manages a local process.
	if(state >= 0 && m_createProcess) {
	    ServerEvent event = new ServerEvent(1,
		    state, m_hostName, new Integer(m_index));
	    getEventBroadcaster().notifyListeners(event);
	}
    }
    
    /** 
     * Return the current state of the doc server
     * @return the current state
     */
    public int getState() {
	synchronized(getStateLock()) {
	    return m_state;
	}
    }
    
    /**
     * Wait for the server to get up
     */
    private void waitForServerUp() {
	synchronized(getStateLock()) {
	    try {
		// Loops on the state value rather than on a single wakeup, so spurious wakeups and
		// intermediate states (11, 10) keep waiting.
		while(m_state != 12 && m_state != 14) {
		    getStateLock().wait();
		}
	    } catch (InterruptedException e) {
		getLogger().error("Wait interrupted", e);
	    }
	}
    }
    
    /**
     * Test if the server is up
     * @return true if the server is up
     */
    public boolean isServerUp() {
	return getState() == 12;
    }
    
    /**
     * Get the lock on which to synchronize the state
     * @return the lock object
     */
    private Object getStateLock() {
	return m_stateLock;
    }

    /**
     * Get the lock on which to synchronize the process
     * @return the lock object
     */
    final Object getProcessLock() {
	return m_processLock;
    }

    /**
     * Register an RMI listener to receive status messages.
     */
    private void setupStatusListener() {
	ServerEventBroadcaster.registerRemoteEventListener(new ServerEventListener() {
	    public void onServerEvent(final ServerEvent event) {
		// Events from other hosts sharing the same listener are ignored; code 12 means up, 10 down
		// and 1 carries the load as an Integer parameter.
		if(event.getType() == 1
		  && m_hostName.equals(event.getSource())) {
		    switch(event.getCode()) {
		        case 12:
		            connect();
		            break;
		        case 10:
		            disconnect();
		            break;
		        case 1:
		            setLoad(((Integer) event.getParameter()).intValue());
		            break;
		    }
		}
	    }
	}, getStatusListenerBindName());
    }
    
    /**
     * Construct the bind name for the status listener.
     * 
     * @return the bind name for the status listener
     */
    private String getStatusListenerBindName() {
	// Must match the -Djvueserver.status.listener value passed to the child in startProcess, or
	// its status events never reach this proxy.
	return "//" + m_settings.getServerName() + "/DocServerStatusListener";
    }
    
    /**
     * Get the number of open documents
     * @return the number of open documents
     */
    public int getDocumentCount() {
        return getLoad();
    }
    
    /**
     * Test if this proxy is shutting down
     * @return true if this is shutting down
     */
    private boolean isShuttingDown() {
	return m_shuttingDown;
    }

    /**
     * Remember to set shuttingDown
     * @param down set to true if shutting down
     */
    final void setShuttingDown(boolean down) {
	m_shuttingDown = down;
    }
    
    /**
     * Monitor the process (run it).
     * @param index the index
     */
    private void startDocServer(final int index) {
	new MonitorThread(this, index).start();
    }
    
    /**
     * Starts running the server process and monitors its 
     * exit status.<p>
     * The algorithm is as follows:<p>
     * Execute process<br>
     * Wait for process to exit<br>
     * Delay 10 seconds if it exited abnormally soon after starting<br>
     * Start again<p>
     * If a process fails to start, or exits abnormally soon after
     * starting more than 5 times in a row, the algorithm ceases
     * executing the process
     * 
     * @param index the index of the server to execute
     */
    public void monitorProcess(final int index) {
	int errorCount = 0;
	try {
	    // Each pass starts the process under the process lock so the shutdown hook cannot destroy
	    // a half-started process or miss a newly started one.
	    for(;;) {
		long startTime;
		synchronized(getProcessLock()) {
		    if(isShuttingDown()) {
			break;
		    }
		    setState(11);
		    startTime = System.currentTimeMillis();
		    getLogger().debug("Starting process: " + index);
		    m_process = startProcess(index);
		    if(m_process == null) {
			setState(14);
			break;
		    }

		    monitorStreams(m_process);
		}

		// Waits outside the process lock so shutdownProcess can acquire it and destroy the running
		// process.
		int exitCode = m_process.waitFor();
		long delta = System.currentTimeMillis() - startTime;
		getLogger().debug("Process " + index +
			" exit code = " + exitCode +
			" uptime :" + delta + " ms");
		// A destroy from the shutdown hook ends the loop without reporting the server as down or
		// restarting it.
		if(isShuttingDown()) {
		    break;
		}
		setState(10);
		setLoad(0);
		// Exit code 2002 (read as 2002 & 0xFF = 210 where exit statuses have 8 bits), or any run of
		// at least 10 seconds, counts as a normal exit and resets the failure count; e.g. a crash
		// after 3 s counts as a failure, one after 12 s does not.
		if((exitCode & 0xFF) == (DocServer.EXIT_CODE_REBOOT & 0xFF) || delta >= 10 * 1000) {
		    errorCount = 0;
		} else {
		    // The sixth consecutive short, abnormal run stops the loop; each earlier one waits 10
		    // s before restarting.
		    if(++errorCount > 5) {
			getLogger().debug("Stopping process loop for " +
				index + " due to unrecoverable error, delta = " +
				delta);
			setState(14);
			break;
		    }
		    try {
			Thread.sleep(10 * 1000); 
		    } catch(InterruptedException e) {
		    }
		}

		getLogger().debug("Restarting process " + index);    
	    }
	} catch(Exception e1) {
	    getLogger().debug("Process " + index + " failed to start", e1);
	    setState(14);
	}
	getLogger().debug("Process " + index + " monitoring thread exits");
    }
    
    /**
     * Actually start the process
     * @param index the index of this instance
     * @return the started process
     * @throws IOException if the process cannot be executed
     */
    private Process startProcess(final int index) throws IOException {
	// Missing jre, classpath or command-line properties abort the start with an exception rather
	// than a null process.
	final int processPoolSize = m_settings.getProcessPoolSize();
	final String jre = m_settings.getSystemStringProperty("jvueserver.jre", null);
	if(jre == null) {
	    throw new IllegalArgumentException("JRE not specified in properties file");
	}
	final String classpath = m_settings.getSystemStringProperty("jvueserver.classpath", null);
	if(classpath == null) {
	    throw new IllegalArgumentException("CLASSPATH not specified in properties file");
	}
	final String cmdLine = m_settings.getSystemStringProperty("docserver.cmdline", null);
	if(cmdLine == null) {
	    throw new IllegalArgumentException("Command line not specified in properties file");
	}
	final String statusListenerBindName = getStatusListenerBindName();
	final String rmiObjectPorts = m_settings.getStringProperty("jvueserver.rmi.objectPorts", null);
	
	final String jreStr = protectPath(jre);
	final String classpathStr = protectPath(classpath);
	final String envVariables = getEnvVariables(index);
	// Built as a single string and split into arguments on whitespace outside quotes;
	// protectPath quotes values with spaces.
	final String cmdString = jreStr +
	    " -Djvueserver.processIndex=" + index +
	    " -Djvueserver.processPoolSize=" + processPoolSize +
	    " -Djvueserver.inifile=" + protectPath(String.valueOf(m_settings.getIniFile())) +
	    " -Djvueserver.status.listener=" + statusListenerBindName +
	    " -Djvueserver.rmiport=" + m_settings.getRMIPort() +
	    " -Djvueserver.hostname=" + m_settings.getHostName() +
	    " -Djvueserver.user.dir=" + getUserDir() +
	    " -Djvueserver.preloader=" + m_settings.getPreloader() +
	    " -Ddocserver.reboot.delay=" + m_settings.getRebootDelay() +
	    (rmiObjectPorts != null ? " -Djvueserver.rmi.objectPorts=" + protectPath(rmiObjectPorts) : "") + 
	    (envVariables != null ? " -Ddocserver.env=" + protectPath(envVariables) : "") +
	    " -classpath " +	classpathStr + " " + cmdLine;
	getLogger().debug("Executing: " + cmdString);
	return Runtime.getRuntime().exec(splitCommand(cmdString));
    }
    
    /**
     * Get the ENV variables to use as override
     * @param index the index number
     * @return the environment
     */
    private String getEnvVariables(final int index) {
	String ret = null;
	
	// Defaults to "2", so without the setting no temp-file override is produced and the method
	// returns null.
	String val = m_settings.getIniSetting("Options", "ManageMemoryUsage", "2");
	if(val != null) {
	    val = val.trim();
	    if(val.equals("1") || val.equals("3")) {
		// Only override MngTempFname if ManageMemoryUsage is enabled
		String tmpDir = getTempDir();
		if(!tmpDir.endsWith(File.separator)) {
		    tmpDir += File.separator;
		}
		final String defTmpFname = tmpDir + "cache.db";
		final String tmpFileName = 
		    m_settings.getIniSetting("Options", "MngTempFname", defTmpFname);
		if(tmpFileName != null && tmpFileName.trim().length() > 0) {
		    // The index is inserted before the extension so each pooled process gets its own file,
		    // e.g. cache.db with index 3 becomes cache_3.db; a leading dot (ind 0) appends
		    // instead.
		    final int ind = tmpFileName.lastIndexOf(".");
		    String newName;
		    if(ind > 0) {
			newName = tmpFileName.substring(0, ind) + "_" + index +
			    tmpFileName.substring(ind);
		    } else {
			newName = tmpFileName + "_" + index;
		    }
		    try {
			final File file = new File(newName);
			// A leftover file from an earlier run is removed before the child starts; a failed
			// delete is only logged.
			if(file.exists()) {
			    file.delete();
			}
		    } catch(Exception e) {
			getLogger().error("Failed to delete BDB temp file: " + newName, e);
		    }
		    final String tempFileProp = "VCETMngTempFname=" + newName;
		    if(ret == null) {
			ret = tempFileProp;
		    } else {
			ret += ";" + tempFileProp;
		    }
		}
	    }
	}
	return ret;
    }
    

    /**
     * Get a temp directory without any parameters
     * @return the temp directory
     */
    private String getTempDir() {
        // Falls back from java.io.tmpdir to user.home, then to c:\temp and /tmp, creating them if
        // needed; returns "" if all fail.
        String ret = System.getProperty("java.io.tmpdir");
        if(ret == null || ret.trim().length() <= 0) {
            ret = System.getProperty("user.home");
            if(ret == null || ret.trim().length() <= 0) {
                try {
                    ret = "c:\\temp";
                    final File file = new File(ret);
                    if(!file.exists()) {
                        if(!file.mkdirs()) {
                            ret = null;
                        }
                    }
                } catch(Exception ex) {
                    ret = null;
                }
                if(ret == null) {
                    try {
                        ret = "/tmp";
                        final File file = new File(ret);
                        if(!file.exists()) {
                            if(!file.mkdirs()) {
                                ret = null;
                            }
                        }
                    } catch(Exception ex) {
                        ret = null;
                    }
                }
                if(ret == null) {
                    ret = "";
                }
            }
        }
        return ret;
    }
    
    /**
     * Get the user.dir system property
     * @return the user.dir system property
     */
    private String getUserDir() {
	String ret = m_settings.getUserDir();
	// A trailing separator is stripped before quoting, since a trailing backslash would escape the
	// closing quote on a Windows command line.
	if(ret != null && ret.endsWith(File.separator)) {
	    ret = ret.substring(0, ret.length() - 1);
	}
	ret = protectPath(ret);
	return ret;
    }

    /**
     * Redirect the process output streams to System.err and System.out
     * @param process the process
     */
    private void monitorStreams(final Process process) {
	// Redirect output and error streams
	redirectStream("Redirect Error Stream", process.getErrorStream(), System.err);
	// Both streams must be drained, otherwise the child can block once its output pipe buffer
	// fills.
	redirectStream("Redirect Input Stream", process.getInputStream(), System.out);
    }
    
    /**
     * Actually start a thread to redirect the specified streams
     * @param redirectType the type of stream to redirect
     * @param input the input stream
     * @param output the output stream
     */
    private void redirectStream(final String redirectType,
	    final InputStream input, final OutputStream output) {
	if(redirectType == null) {
	    throw new IllegalArgumentException("Redirect type is null");
	}
	if(input == null) {
	    throw new IllegalArgumentException("Input stream is null");
	}
	if(output == null) {
	    throw new IllegalArgumentException("Output stream is null");
	}
	new RedirectThread(this, redirectType, output, input).start();
    }

    /**
     * If the path has white space in it, surround it with quotes
     * @param path the path
     * @return the same path or a quoted path
     */
    private static final String protectPath(final String path) {
	if(path == null) {
	    return "";
	}
	// Paths that already contain a quote are left unchanged to avoid double quoting; null becomes
	// "".
	if(path.indexOf(" ") >= 0 && path.indexOf("\"") < 0) {
	    return "\"" + path + "\"";
	} 
	return path;
    }

    /**
     * Split a command line into arguments on whitespace outside quotes
     * @param cmd the command line
     * @return the arguments with the quotes removed
     */
    public static String[] splitCommand(final String cmd) {
	final List args = new ArrayList();
	final StringBuffer current = new StringBuffer();
	boolean inQuotes = false;
	boolean inToken = false;
	for(int i = 0; i < cmd.length(); i++) {
	    final char c = cmd.charAt(i);
	    if(c == '"') {
		inQuotes = !inQuotes;
		inToken = true;
	    } else if(Character.isWhitespace(c) && !inQuotes) {
		if(inToken) {
		    args.add(current.toString());
		    current.setLength(0);
		    inToken = false;
		}
	    } else {
		current.append(c);
		inToken = true;
	    }
	}
	if(inToken) {
	    args.add(current.toString());
	}
	return (String[]) args.toArray(new String[args.size()]);
    }
    
    /**
     * Adds a shutdown hook to shutdown the server if the control
     * is shutting down.
     */
    private void addShutdownHook() {
	Runtime.getRuntime().addShutdownHook(new ShutdownHookThread(this));
    }

    /**
     * Called by the shutdown hook to actually destroy the server
     * process.
     */
    public final void shutdownProcess() {
	synchronized(getProcessLock()) {
	    if(m_process != null) {
		m_process.destroy();
	    }
	}
    }
    
    /**
     * Get the number of documents open on this server
     * @return the number of documents open
     */
    public int getLoad() {
	return m_load;
    }
    
    /**
     * Set the number of documents open on this server
     * @param load the number of documents open
     */
    public void setLoad(final int load) {
	// Not synchronized; the value is written from the listener, monitor and callback threads
	// without the state lock.
	m_load = load;
	getLogger().debug("DocServer " + m_index + " load: " + m_load);
	if(m_createProcess) {
	    ServerEvent event = new ServerEvent(1,
		    1, m_hostName, new Integer(load));
	    getEventBroadcaster().notifyListeners(event);
	}
    }
    
    /**
     * Callback whenever the load changes.
     * 
     * @param load the open document count
     */
    public void onLoad(final int load) {
	setLoad(load);
    }
    
    /**
     * Get the host name to which this is connected
     * @return the host name
     */
    public String getHostName() {
	return m_hostName;
    }
    
    /**
     * Get the index of this document server
     * @return the index
     */
    public int getIndex() {
	return m_index;
    }
    
    /**
     * Get if this document server is on the same host (and running
     * in a process that this instance started).
     * 
     * @return true if this is the same host
     */
    public boolean isProcessManager() {
	return m_createProcess;
    }
    
    /**
     * Looks up the remote control of the document server at the
     * host name and marks the server as up if found.
     */
    public void connect() {
	synchronized(getStateLock()) {
	    // Held under the state lock so a concurrent disconnect cannot interleave between lookup
	    // and marking the server up.
	    m_vcetControl = DocServer.lookup(m_hostName);
	    if(m_vcetControl != null) {
		getLogger().debug("Successfully connected to " + m_hostName);
		setState(12);
	    }
	}
    }
    
    /**
     * Drop the remote control and mark this document server as down.
     */
    public void disconnect() {
	synchronized(getStateLock()) {
	    m_vcetControl = null;
	    setState(10);
	}
	// Called outside the lock so the broadcast of load 0 does not run while holding the state
	// lock.
	setLoad(0);
    }
    
    /**
     * Destroy any VCET external controls created by this
     * document server proxy.
     * 
     * @param externalId the external id to destroy
     */
    public void destroyControls(final String externalId) {
	// Locked so the control cannot be cleared by disconnect while the remote call is in progress.
	synchronized(getStateLock()) {
	    if(m_vcetControl != null) {
		try {
		    m_vcetControl.destroyControls(externalId);
		} catch(Exception e) {
		    getLogger().error("Failed to cleanup remote control", e);
		}
	    }
	}
    }

    static Class classForName(final String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
