/*
 * Configures and starts the server process. main reads command-line switches and either hands off
 * to a console when -u is given, or builds a JVueServer from a properties file, calls start, and
 * registers a JMX monitor once start succeeds. start runs a fixed order of init steps: messages,
 * logging, decryption, proxy system properties, RMI registry, authenticator, collaboration,
 * preloader, and native library with memory ini settings. It then builds the license, connection,
 * document and session managers and the server proxies. Direct-connection mode, read from the
 * settings, leaves out the administrator and both timers and uses a single in-process proxy.
 * initDirectServer forces that mode and returns the channel executor.
 */
package com.melsanor.jvueserver;

import com.melsanor.jvueserver.collaboration.CollaborationManager;
import com.melsanor.jvueserver.connection.ConnectionManager;
import com.melsanor.jvueserver.docserver.VcetControlBridge;
import com.melsanor.jvueserver.event.ServerEventBroadcaster;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.logger.JVuePatternParser;
import com.melsanor.jvueserver.util.JVueSettings;
import com.melsanor.jvueserver.util.Preloader;
import com.melsanor.util.ChannelExecutor;
import com.melsanor.util.Decrypter;
import com.melsanor.util.Encrypter;
import com.melsanor.util.JavaVendor;
import com.melsanor.util.Messages;
import com.melsanor.util.VueLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.rmi.RMISecurityManager;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMISocketFactory;
import java.util.StringTokenizer;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.swing.Timer;

import org.apache.log4j.Level;

/**
 * Core class for the server
 */
public class JVueServer {

	/**
	 * <code>logger</code> instance
	 */
	private static final JVueLogger logger = JVueLogger.getJVueLogger("com.melsanor.jvueserver.management");

	/**
	 * Flag used to indicate if the jvueserver is shutting down
	 */
	private static boolean shuttingDown = false;

	/**
	 * Class which handles the CJNI interface
	 */
	private VCETConnection vcetConnection = null;

	/**
	 * Provides the product licensing service
	 */
	private LicenseManager licenseManager = null;

	/**
	 * Manages user sessions
	 */
	private SessionManager sessionManager = null;

	/**
	 * Collaboration manager
	 */
	private CollaborationManager collaborationManager = null;

	/**
	 * Manager that broadcasts server events
	 */
	private ServerEventBroadcaster eventBroadcaster = new ServerEventBroadcaster();

	/**
	 * Timer for the periodic server cleanup
	 */
	private Timer cleanupTimer = null;

	/**
	 * Timer to generate server diagnostic report
	 */
	private Timer diagnosticsTimer = null;

	/**
	 * List of active ServerProxy instances
	 */
	private ServerProxy[] serverProxies;

	/**
	 * Server setting information
	 */
	private JVueSettings settings;

	/**
	 * Server administrator
	 */
	private ServerAdministrator serverAdministrator;


	/**
	 * Cache utility manager
	 */
	private CacheUtilityManagerImpl cacheUtilityManager;

	/**
	 * File transfer manager
	 */
	private FileTransferManager fileTransferManager;

	/**
	 * Authenticates users to the server.
	 */
	private Authenticator authenticator = null;

	/**
	 * One megabyte
	 */
	private static final long ONE_MEGABYTE = 1024 * 1024;
	
	/**
	 * minimum memory threshold value
	 */
	private static final long MIN_MEMORY_THRESHOLD = (256 * ONE_MEGABYTE);
	
	/**
	 * maximum memory threshold value
	 */
	private static final long MAX_MEMORY_THRESHOLD = (1024 * ONE_MEGABYTE);

	/**
	 *  Default constructor.
	 *
	 *  @param configFile absolute path and filename of a properties file to use for configuring the server settings
	 */
	public JVueServer(String configFile) {
		// Settings are built first because every later step, including start, reads its
		// configuration through getSettings.
		this.settings = new JVueSettings(configFile);

		//update Jvuepatternparser settings
		JVuePatternParser.setSettings(settings.getProcessIndex());
		// Registers this instance's broadcaster through a static setter; building a second
		// JVueServer calls it again with that instance's broadcaster.
		ServerEventBroadcaster.setBroadcaster(eventBroadcaster);
	}


	/**
	 * Gets this class' JVueLogger. 
	 *
	 * @return <code>logger</code> JVueLogger.
	 */
	static JVueLogger getLogger() {
		return logger;
	}

	/**
	 * Sets the value of the private member "shuttingDown."This is used to let other classes
	 * know that the jvueserver is attempting to shutdown.
	 */
	static void setShuttingDown( boolean isShuttingDown) {
		// The flag is static, so it is shared by every JVueServer in the JVM, and nothing in this
		// class sets it.
		shuttingDown = isShuttingDown;
	}

	/**
	 * If someone asks if jvueserver is shutting down, then tell them if it is.
	 *
	 * @return the boolean jvueserver is shutting down value.
	 */
	static boolean isShuttingDown() {
		return shuttingDown;
	}

	/**
	 * Main initialization method
	 */
	public void start() throws IOException, InstantiationException {

		// Messages are routed into log4j before any other step, so output produced by later steps
		// already reaches the frontend logger.
		initMessages();

		initLogSettings();

		initDecryption();

		initProxySettings();

		// Throws InstantiationException when the registry port cannot be bound, which aborts start
		// before any manager is created.
		initRegistry();

		initAuthenticator();
		
		initCollaboration();
		
		initPreloader();

		// Loads the native library, then computes memory settings through CJNILicenseManager; both
		// happen before the managers below are constructed.
		initLibrary();
		
		//output system information
		outputSystemInfo();
		
		//getFileVersion information
		getSettings().getDllFileVersionInfo();
		
		//create LicenseManager
		licenseManager = new LicenseManager(this);

		//create VCETConnection
		vcetConnection = new VCETConnection(this);

		//create Document Manager
		DocumentManager docManager = new DocumentManager(getSettings());

		//create session manager
		sessionManager = new SessionManager(this, docManager);

		// The administrator exists only outside direct mode; the diagnostics timer below relies on
		// this, since it calls getServerAdministrator and is started only in the same mode.
		if (!getSettings().isDirectConnection()) {
			serverAdministrator = new ServerAdministrator(this);
		}

		// Document servers are initialised after the session manager exists and before the
		// administrator connects.
		docManager.initDocServers();

		//connect the server administrator
		if (serverAdministrator != null) {
			serverAdministrator.connect();
		}
		
		// Must follow the creation of vcetConnection, because every proxy is built from
		// getVCETConnection.
		addServerProxies();

		// Shared access that is disabled reports nothing; when enabled it logs a warning if an
		// authenticator exists, or an error if none does, and startup continues in both cases.
		if (!getSettings().isServerSharedAccessEnabled()) {
			// shared access disabled: nothing to report
		} else if (authenticator != null) {
			getLogger().warn("IMPORTANT: Enabling client access to server shared folders is a security risk.");
		} else {
			getLogger().error("Client access to server shared folders is enabled, " + "but no authenticator is defined.");
		}

		//start server cleanup
		if (!getSettings().isDirectConnection()) {
			// Swing Timer callbacks run on the event dispatch thread, so cleanup work runs there
			// rather than on the caller's thread.
			startCleanupTimer();

			//start diagnostics generation
			startDiagnosticsTimer();

			getLogger().info("JVueServer started");
		}

	}

	/**
	 * Initialize the Server's Messages.java.
	 */
	public static void initMessages() {

		//we want to print messages from CJNI in the log4j logs as well
		final JVueLogger frontendLogger = JVueLogger.getJVueLogger("com.melsanor.frontend");
		// Adapter that forwards every Messages output and error line to the frontend log4j logger.
		VueLogger vLogger = new VueLogger() {

			private JVueLogger logger = frontendLogger;

			public void debug(String str, Throwable t) {
				logger.debug(str, t);
			}

			public void info(String str, Throwable t) {
				logger.info(str, t);
			}

			public void error(String str, Throwable t) {
				logger.error(str, t);
			}
			
		};

		Messages.setOutLogger(vLogger);
		Messages.setErrLogger(vLogger);
		// Maps the logger's effective level to a Messages verbosity string by identity: WARN maps
		// to "info", FATAL and OFF to "off", and any level matching none of the branches, such as
		// TRACE, keeps the "off" default.
		Level logLevel = frontendLogger.getEffectiveLevel();
		String msgLevel = "off";
		if (logLevel == Level.ALL) {
			msgLevel = "all";
		} else if (logLevel == Level.DEBUG) {
			msgLevel = "debug";
		} else if (logLevel == Level.INFO) {
			msgLevel = "info";
		} else if (logLevel == Level.WARN) {
			msgLevel = "info";
		} else if (logLevel == Level.ERROR) {
			msgLevel = "error";
		} else if (logLevel == Level.FATAL) {
			msgLevel = "off";
		} else if (logLevel == Level.OFF) {
			msgLevel = "off";
		}

		Messages.setVerbosity(msgLevel);
		// An empty prompt means no prefix is added to forwarded messages.
		Messages.setPrompt("");
	}

	/**
     * Allows reading of log4j.properties file. It is used to enable log4j configuration and watch.
     */
    private void initLogSettings() {
    	
		// Watching is off unless the property is true; when off, log4j keeps its default
		// configuration.
		boolean isLog4jWatchEnabled = getSettings().getBooleanProperty("jvueserver.log4j.configureandwatch", false);
		
		if (isLog4jWatchEnabled) {
		    
			String defaultPropertiesFileName = null;
			try {
				// If the base directory cannot be resolved the default is null, so only a
				// log4j.configuration system property can then enable watching.
				defaultPropertiesFileName = getSettings().getBaseDir() + File.separator + "log4j.properties";
			} catch (Exception exp) {
				defaultPropertiesFileName = null;
			}
			
		    //See if user provided custom property file.
		    String userPropertiesFile = getSettings().getSystemStringProperty("log4j.configuration", defaultPropertiesFileName);
		    
		    if (userPropertiesFile != null) {
		    	
		    	// Strips a URL prefix so a plain path is passed on; for example
		    	// "file:/C:/srv/log4j.properties" becomes "C:/srv/log4j.properties".
		    	if (userPropertiesFile.startsWith("file:/")) {
					userPropertiesFile = userPropertiesFile.substring(6);
				}
		    	
		    	// The delay is configured in seconds and converted to milliseconds; the default 60
		    	// gives 60000, and the long multiplier keeps large values from overflowing int.
		    	long log4jWatchDelay = getSettings().getIntegerProperty("jvueserver.log4j.configureandwatch.delay", 60) * 1000L;
		    	
		    	JVueLogger.configureAndWatch(userPropertiesFile, log4jWatchDelay);
		    }

		}
	    
    }
       
    
	/**
	 * Logged once per start, after the native library has loaded; maximum memory is shown in
	 * kilobytes, so a 512 MB heap prints as 524288 K.
	 */
	private void outputSystemInfo() {
		RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
		getLogger().info("AutoVue server starting up\n"
					+ "JVM name    : "	+ runtimeMxBean.getVmName() + "\n"
					+ "JVM vendor  : "	+ runtimeMxBean.getVmVendor() + "\n"
					+ "JVM version : "	+ runtimeMxBean.getVmVersion() + "\n"
					+ "JVM ID      : "	+ runtimeMxBean.getName() + "\n"
					+ "OS name     : "	+ JavaVendor.getOSName() + "\n"
					+ "OS version  : "	+ JavaVendor.getOSVersion() + "\n"
					+ "Max memory  : "	+ (Runtime.getRuntime().maxMemory()/1024) + " K\n"
					+ "Release     : "	+ getSettings().getJVueVersion() + "\n"
					+ "Build       : " + getSettings().getBuildNumber() + "  (" + getSettings().getBuildDate() + ")");
	}

	/**
	 * Initialize the pre-loader
	 */
	private void initPreloader() throws InstantiationException {

		String preloaderClass = getSettings().getPreloader();

		// A null or blank class name skips preloading entirely.
		if (preloaderClass != null && preloaderClass.trim().length() > 0) {
			getLogger().info("Preload class: " + preloaderClass);
			try {
				Class<?> clazz = Class.forName(preloaderClass.trim());
				// newInstance requires an accessible no-argument constructor on the named class.
				Object obj = clazz.newInstance();
				// A class that is not a Preloader only logs an error, and startup continues.
				if (obj instanceof Preloader) {
					final Preloader loader = (Preloader)obj;
					loader.load(getSettings());
					getLogger().info("Preload done.");
				} else {
					getLogger().error("Invalid preloader class");
				}
			} catch (InstantiationException ee) {
				getLogger().fatal("Failed to initialize preloader class, aborting ...", ee);
				throw ee;
			} catch (Throwable t) {
				getLogger().error("Failed to initialize preloader class", t);
			}
		}

	}

	/**
	 * Initialize the Authenticator
	 */
	private void initAuthenticator() throws InstantiationException {

		String authenticatorClass = getSettings().getAuthenticator();

		// Unlike the preloader, every failure here is fatal once a class name is configured.
		if (authenticatorClass != null && authenticatorClass.trim().length() > 0) {
			String errMsg = null;
			try {
				Class<?> clazz = Class.forName(authenticatorClass.trim());
				Object obj = clazz.newInstance();
				if (obj instanceof Authenticator) {
					this.authenticator = (Authenticator)obj;
					// The shutdown hook is registered only after initialize returns, so the hook
					// runs only for an authenticator that initialised.
					authenticator.initialize();
					Runtime.getRuntime().addShutdownHook(getAuthenticatorShutdownHook());
					getLogger().info("Successfully loaded ator " + authenticatorClass);
				} else {
					errMsg = authenticatorClass + " is not an ator.";
				}
			} catch (Throwable t) {
				errMsg = t.toString();
			}

			// errMsg is the single failure signal for a bad type and for any thrown error, and
			// both become an InstantiationException that aborts start.
			if (errMsg != null) {
				getLogger().fatal( "Failed to load and instantiate ator "
						+ authenticatorClass + ".  " + errMsg + "  Aborting.  ");
				throw new InstantiationException( "Unable to load ator.  " + errMsg);
			}
		}
	}

	/**
	 * Captures the authenticator when the hook is created; this hook is the only caller of
	 * stopDiagnosticTimer, so the diagnostics timer is stopped at JVM exit only when an
	 * authenticator was configured.
	 */
	private Thread getAuthenticatorShutdownHook() {

		final Authenticator thisAuthenticator = getAuthenticator();

		return new Thread(	"Authenticator Shutdown Hook") {
			public void run() {

				if (thisAuthenticator != null)
					thisAuthenticator.shutdown();

				stopDiagnosticTimer();

				getLogger().debug("Exiting Authenticator shutdown hook");

			}
		};

	}

	/**
	 * Each of the HTTP, HTTPS and FTP proxies is optional and given as "host:port"; for example
	 * "proxy.local:8080" sets host "proxy.local" and port "8080".
	 */
	private void initProxySettings() {
		String proxy;
		proxy = getSettings().getStringProperty("jvueserver.http.proxyhost", null);
		if (proxy != null) {
			getLogger().info("Using HTTP proxyserver: " + proxy);
			System.setProperty("http.proxySet", "true");
			System.setProperty("http.proxyHost", getHost(proxy));
			// A value without a colon sets the port property to "-1", and a non-numeric port
			// throws NumberFormatException out of start.
			System.setProperty("http.proxyPort", "" + getPort(proxy));
		}

		proxy = getSettings().getStringProperty("jvueserver.https.proxyhost", null);
		if (proxy != null) {
			getLogger().info("Using HTTPS proxyserver: " + proxy);
			System.setProperty("https.proxySet", "true");
			System.setProperty("https.proxyHost", getHost(proxy));
			System.setProperty("https.proxyPort", "" + getPort(proxy));
		}

		// The variable is reused here for a protocol handler package list, which is copied
		// unchanged into the JVM property.
		proxy = getSettings().getStringProperty("jvueserver.https.protocol.handler", null);
		if (proxy != null) {
			System.setProperty("java.protocol.handler.pkgs", proxy);
		}

		proxy = getSettings().getStringProperty("jvueserver.ftp.proxyhost", null);
		if (proxy != null) {
			getLogger().info("Using FTP proxyserver: " + proxy);
			System.setProperty("ftp.proxySet", "true");
			System.setProperty("ftp.proxyHost", getHost(proxy));
			System.setProperty("ftp.proxyPort", "" + getPort(proxy));
		}
	}

	/**
	 * Set memory management default setting 
	 */
	private void setMemoryManagementDefaultSetting() {
		
		//Load ini file
		getSettings().loadIniFile();
		
		String value = null;
		long memoryThreshold;
		
		// Managed memory writes both PerformancePreference and MaxMemUsage; otherwise only
		// PerformancePreference 4 is written. The ini file is loaded before and saved after either
		// branch.
		if (getSettings().isMemoryManaged()) {
			
			//get threshold value
			memoryThreshold = getSettings().getMemoryThreshold();
			// Zero means compute the value automatically; any other configured threshold is
			// written as is, without the bounds below.
			if (memoryThreshold == 0) {
				
				//get system memory size
				long totalSystemPhyMemSize = CJNILicenseManager.getSystemTotalMemory();
				
				//get maximum allowed memory size
				long processMaxMemSize = CJNILicenseManager.getProcessMaxMemSize();
				// Both values must be positive; otherwise the 256 MB minimum is used and an error
				// is logged.
				if (totalSystemPhyMemSize > 0 && processMaxMemSize > 0) {
					
					int processCount = getSettings().getProcessPoolSize();
					
					// A non-positive pool size is treated as one process.
					if( processCount <= 0) {
						//default to 1 when the process count is not positive
						processCount = 1;
					}
					
					//lets consider one process is for streaming the metafiles if metafile caching is enabled
					if (getSettings().isMetafileProcessEnabled()
							&& getSettings().isMetafileCachingEnabled()) {
						// Counts one extra process only when the metafile process and metafile
						// caching are both enabled.
						processCount++;
					}

					//each process's even share of system memory, plus 20%
					memoryThreshold = (long) ((totalSystemPhyMemSize / processCount) * 1.2);

					// The per-process share plus 20% is capped to 80% of the process limit, then
					// to total memory, then to 1024 MB, and finally raised to 256 MB. For example,
					// 8192 MB and 4 processes give 2457 MB, a 2048 MB process limit reduces that
					// to 1638 MB, and the cap sets 1024 MB.
					if (memoryThreshold > processMaxMemSize) {
						memoryThreshold = (long) (processMaxMemSize * 0.80);
					}
					
					if (memoryThreshold > totalSystemPhyMemSize) {
						memoryThreshold = totalSystemPhyMemSize;
					}							
					
					//check upper limit if exceeds, then set 1024MB
					if (memoryThreshold > MAX_MEMORY_THRESHOLD) {
						memoryThreshold = MAX_MEMORY_THRESHOLD;
					}
						
					//check lower limit if it's less, then set the value to 256M
					if (memoryThreshold < MIN_MEMORY_THRESHOLD) {
						memoryThreshold = MIN_MEMORY_THRESHOLD;
					}
										
					// Only warns and keeps the value; for example, 2048 MB shared by 8 processes
					// gives 307 MB each, and 8 × 307 exceeds 2048.
					if ((processCount * memoryThreshold) > totalSystemPhyMemSize) {
						getLogger().warn( "AutoVue servers may use more memory than available, set value manually\n" +
								"AutoVue max memory is = " + memoryThreshold +
								", active process count " + processCount +
								", System total memory " + totalSystemPhyMemSize);
					}					
										
				} else {		
					getLogger().error("Unable to get system memory values, Using " + MIN_MEMORY_THRESHOLD);
					memoryThreshold = MIN_MEMORY_THRESHOLD;				
				}
								
			}
			
			getLogger().info("Setting memory setting MaxMemUsage to " + memoryThreshold);
			
			// Direct-connection mode writes preference 0, and server mode writes 1.
			if (getSettings().isDirectConnection()) {
				//jvueserver is in direct connection mode
				getSettings().setIniSettings("Options", "PerformancePreference", "0");
			} else {
				getSettings().setIniSettings("Options", "PerformancePreference", "1");
			}
			
			// Written as a plain decimal string in the units of the constants, so the 1024 MB cap
			// is written as 1073741824.
			value = new Long(memoryThreshold).toString();
			getSettings().setIniSettings("Options", "MaxMemUsage", value);			
						
		} else {
			getSettings().setIniSettings("Options", "PerformancePreference", "4");
		}		

		//save ini file
		getSettings().saveIniFile();
	}
	
	/**
	 * Initialize the library
	 */
	private void initLibrary() throws InstantiationException {

		getLogger().info("Loading VueServer library");
		try {
			// Tries the mixed-case library name first and falls back to the lowercase one; only a
			// failure of both aborts start.
			System.loadLibrary("VueServer");
		} catch (Throwable t) {
			try {
				System.loadLibrary("vueserver");
			} catch (Throwable t1) {
				getLogger().fatal("Failed to load VueServer library. Aborting.", t1);
				throw new InstantiationException("Unable to load native library");
			}
		}
		getLogger().info("VueServer library loaded");
		
		//set memory management default setting
		this.setMemoryManagementDefaultSetting();	
		
		// Receives the ini file path after the memory settings above have been saved to it.
		VcetControlBridge.initializeLibrary(getSettings().getIniFile());
	}

	private void initRegistry() throws InstantiationException {

		// The registry is skipped only in direct mode with a single process and collaboration
		// disabled.
		if (getSettings().isDirectConnection()
			&& !getSettings().isMultiProcess()
			&& !getSettings().isCollaborationEnabled()) {
			return;
		}

		getLogger().info("Starting RMI Registry");

		// Installs an RMI security manager only when none is set; this setting applies to the
		// whole JVM.
		if (System.getSecurityManager() == null) {
			System.setSecurityManager(new RMISecurityManager());
		}

		int rmiPort = getSettings().getRMIPort();

		// Limit the RMI callback ports if provided
		String rmiObjectPorts = getSettings().getStringProperty( "jvueserver.rmi.objectPorts", null);
		// The range is written "min-max"; for example "5000-5100" gives 5000 and 5100. A malformed
		// or single-value entry leaves at least one bound at 0, and no custom factory is
		// installed.
		int portMin = 0;
		int portMax = 0;
		if (rmiObjectPorts != null) {
			StringTokenizer tokenizer = new StringTokenizer( rmiObjectPorts, "-");
			try {
				portMin = new Integer(tokenizer.nextToken()).intValue();
				portMax = new Integer(tokenizer.nextToken()).intValue();
			} catch (Exception e) {
				//do nothing
			}
		}

		if (portMin != 0 && portMax != 0) {
			try {
				getLogger().info("Setting RMI remote ports to [" + portMin + ", " + portMax + "]");
				// RMISocketFactory allows the factory to be set only once per JVM, and a failure
				// is logged without stopping startup.
				RMISocketFactory.setSocketFactory(new VueRMISocketFactory(portMin, portMax));
			} catch (IOException e) {
				getLogger().error("Error in setSocketFactory", e);
			}
		}

		try {
			// Failure to create the registry is fatal and is reported as an
			// InstantiationException.
			LocateRegistry.createRegistry(rmiPort);
			getLogger().info("Started RMI Registry on port: " + rmiPort);
		} catch (Exception re) {
			getLogger().error("Failed to create registry on port " + rmiPort, re);
			throw new InstantiationException("Unable to create registry on port " + rmiPort);
		}

	}

	/**
	 * Initialize the collaboration framework
	 */
	private void initCollaboration() {

		if (getSettings().isCollaborationEnabled()) {

			getLogger().info("Initializing collaboration framework");		

			// One ConnectionManager feeds both listeners, and both are registered before init
			// runs.
			ConnectionManager svc = new ConnectionManager(getSettings());

			collaborationManager = new CollaborationManager(getSettings(), svc);

			svc.addCollaborationListener(collaborationManager);

			fileTransferManager = new FileTransferManager(this);

			svc.addCollaborationListener(fileTransferManager);

			collaborationManager.init();

		}

	}

	/**
	 * Initialize the decryption
	 */
	private void initDecryption() {

		boolean directConnection = getSettings().isDirectConnection();

		// Encrypter always learns the mode, while Decrypter is initialised only outside direct
		// mode; a failure there is logged and startup continues.
		Encrypter.setDirectConnection(directConnection);

		if (!directConnection) {
			try {
				Decrypter.init();
			} catch (Exception e) {
				getLogger().error("Failed to initialize decryption.", e);
			}
		}

	}


	private void addServerProxies() throws IOException, InstantiationException {

		// Two slots hold RMI plus either SSL or a plain socket; unused slots stay null.
		serverProxies = new ServerProxy[2];

		VCETConnection vcetConnection = getVCETConnection();
		JVueSettings settings = getSettings();

		int idx = 0;

		if (getSettings().isDirectConnection()) {
			// Direct mode uses a single in-process proxy and skips the RMI and socket options.
			serverProxies[idx++] = new DirectServerProxy(vcetConnection);
			return;
		}

		if (getSettings().getBooleanProperty("jvueserver.rmi.enable", true)) {
			serverProxies[idx++] = new RMIServerProxy(vcetConnection, settings);
		}

		// SSL takes precedence over the plain socket, which is enabled by default; RMI is also
		// enabled by default.
		if (getSettings().getBooleanProperty("jvueserver.ssl.enable", false)) {
			serverProxies[idx++] = new SSLServerProxy(vcetConnection, settings);
		} else if (getSettings().getBooleanProperty("jvueserver.socket.enable", true)) {
			serverProxies[idx++] = new SocketServerProxy(vcetConnection, settings);
		}

		// Disabling every network option is fatal, because clients would then have no way to
		// connect.
		if (idx == 0) {
			throw new InstantiationException("No RMI or socket connection allowed: exiting...");
		}

	}

	/**
	 * Return the server settings
	 */
	public JVueSettings getSettings() {
		return this.settings;
	}

	/**
	 * Returns the license manager
	 */
	LicenseManager getLicenseManager() {
		return licenseManager;
	}

	VCETConnection getVCETConnection() {
		return vcetConnection;
	}

	SessionManager getSessionManager() {
		return sessionManager;
	}

	CollaborationManager getCollaborationManager() {
		return collaborationManager;
	}

	ServerEventBroadcaster getEventBroadcaster() {
		return eventBroadcaster;
	}

	ServerAdministrator getServerAdministrator() {
		return serverAdministrator;
	}

	/**
	 *  Start a periodic timer event to clean up the server sessions
	 */
	private void startCleanupTimer() {

		ActionListener jvueCleanupListener = new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				try {
					// Any Throwable is caught so that one failed cleanup is logged and the
					// repeating timer fires again.
					getVCETConnection().cleanup();
				} catch (Throwable t) {
					getLogger().error("Error while cleaning sessions", t);
				}
			}

		};

		// The Swing Timer delay is in milliseconds and the timer repeats until stopped.
		cleanupTimer = new Timer(getSettings().getTimerDelay(), jvueCleanupListener);

		cleanupTimer.start();

	}
	
	/**
	 *  Start a periodic timer event to generate diagnostics.
	 *  Does nothing if the diagnostics period is not positive.
	 */
	private void startDiagnosticsTimer() {

		// diagnostics period in milliseconds
		int userTimer = getSettings().getDiagnosticsPeriod();
		// A non-positive period disables diagnostics, and diagnosticsTimer then stays null.
		if (0 < userTimer) {

		        ActionListener jvueDiagnosisListener = new ActionListener() {

		                public void actionPerformed(ActionEvent evt) {
		                        try {
		                                // getServerAdministrator is non-null here, because this
		                                // timer is started only outside direct mode.
		                                getServerAdministrator().generateDiagnosticsReport();
		                        } catch (Throwable t) {
		                                getLogger().error("Error while generating diagnostics", t);
		                        }
		                }

		        };

		        diagnosticsTimer = new Timer(userTimer, jvueDiagnosisListener);
		        diagnosticsTimer.start();
		}                          

    }

	/**
	 * This method will be called in JVM shut down.
	 * In this method we are stopping timer
	 */
	private void stopDiagnosticTimer() {
		// The null check lets this run safely when no timer was started, and clearing the field
		// makes repeat calls do nothing.
		if (null != diagnosticsTimer) {
			diagnosticsTimer.stop();
			diagnosticsTimer = null;
		}
	}

	/**
	 *  Stop the server cleanup timer
	 */
	private void stopCleanupTimer() {
		// Requires startCleanupTimer to have run; the field is null before start and in direct
		// mode.
		cleanupTimer.stop();
		cleanupTimer = null;
	}

	/**
	 * Return the port number in a host:port string, or -1 if there is none
	 */
	private int getPort(String proxy) {

		// Splits at the first colon; for "proxy.local:8080" the port parses to 8080.
		int j = proxy.indexOf(":");
		if (j == -1) {
			return -1;
		}

		// Parsed as a Long and then truncated to int.
		return (new Long(proxy.substring(j + 1))).intValue();

	}

	/**
	 * Return the host name in a host:port string
	 */
	private String getHost(String proxy) {

		int j = proxy.indexOf(":");
		if (j == -1) {
			return proxy;
		}

		return proxy.substring(0, j);

	}

	public Authenticator getAuthenticator() {
		return this.authenticator;
	}

	/**
	 * Main method
	 */
	public static void main(String[] parameters) {

		String	propertiesFileName	= null;
		boolean	started				= false;
		boolean	shutdown			= false;

		try {
			//parse command-line arguments
			for (int i = 0; i < parameters.length; i++) {
				// Every argument must be at least two characters long and start with '-', and the
				// value follows the switch with no space.
				if ((parameters[i].length() < 2) || (parameters[i].charAt(0) != '-')) {
					throw new IllegalArgumentException("Unknown option: " + parameters[i]);
				}
				switch (parameters[i].charAt(1)) {
					case 'm': {
						if (parameters[i].length() > 2) {
							// For "-m4" this sets a pool size of 4; a non-number throws
							// NumberFormatException, which is an IllegalArgumentException, so
							// usage is printed.
							int nbProcesses = Integer.parseInt(parameters[i].substring(2));
							System.setProperty("jvueserver.processPoolSize", nbProcesses + "");
						} else {
							throw new IllegalArgumentException("Expecting a multiprocess count");
						}
						break;
					}
					case 'u': {
						// -u selects the console path instead of starting a server in this
						// process.
						started = true;
						break;
					}
					case 'p': {
						// "-p" alone gives an empty name, which the mandatory check below rejects.
						propertiesFileName = parameters[i].substring(2);
						break;
					}
					case 's':
					case 'S': {
						// -shutdown is honoured only if -u appeared before it, so the order of
						// arguments matters.
						if ("-shutdown".equalsIgnoreCase(parameters[i])) {
							if (started) {
								shutdown = true;
							}
						} else {
							throw new IllegalArgumentException("Unknown option: " + parameters[i]);
						}
						break;
					}
					default: {
						throw new IllegalArgumentException("Unknown option: "+ parameters[i]);
					}
				}
			}
			// Check parameters
			if ((propertiesFileName == null) || (propertiesFileName.length() < 1)) {
				throw new IllegalArgumentException("Properties file argument is mandatory");
			}
		} catch (java.lang.IllegalArgumentException ex) {
			// Bad arguments print usage and return without calling System.exit.
			getLogger().fatal("Error while parsing parameters", ex);
			usage();
			return;
		}

		if (started) {
			try {
				// The console receives the same properties file and either shuts down or starts,
				// depending on -shutdown.
				JVueServerConsole console = new JVueServerConsole(propertiesFileName);
				if (shutdown) {
					console.shutdown();
				} else {
					console.start();
				}
			} catch (Throwable tx) {
				getLogger().fatal("Error while starting up the server console.", tx);
				// Exit code 201 signals a startup failure for both the console path and the server
				// path.
				System.exit(201);
			}

		} else {

			getLogger().info("AutoVue server starting up");

			try {

				JVueServer server = new JVueServer(propertiesFileName);

				server.start();

				// if we get here startup was successful
				try {
			        // JMX registration happens only after start returns, and a failure there is
			        // logged without stopping the server.
			        MBeanServer platformServer = ManagementFactory.getPlatformMBeanServer();
			        ObjectName managementName = new ObjectName("AutoVue:type=ServerMonitor");
			        platformServer.registerMBean(new ServerMonitor(server), managementName);
				} catch (Exception e) {
					getLogger().error("Failed to start up JMX support.", e);
				}

			}
			catch (Throwable t) {

				getLogger().fatal("Error while starting up the server.", t);

				System.exit(201);

			}

		}

	}

	/**
	 * Display server usage
	 */
	private static final void usage() {

		System.err.println("JVueServer Usage: jvueserver [-u | -m x] -pPROPERTIESFILE");
		System.err.println("       No space between switches and options values.");

	}

	FileTransferManager getFileTransferManager() {
		return fileTransferManager;
	}

	/**
	 * Returns the first server proxy that executes channel requests, or null if none
	 */
	public ChannelExecutor getChannelRequestExec() {
		// Returns the first ChannelExecutor in slot order, and null slots fail the instanceof
		// test. Requires start to have run, since serverProxies is assigned there.
		for (int i = 0; i < serverProxies.length; i++) {
			ServerProxy serverProxy = serverProxies[i];
			if (serverProxy instanceof ChannelExecutor) {
				return (ChannelExecutor) serverProxy;
			}
		}
		return null;
	}

	/**
	 * Configure and start the server in direct mode.
	 */
	public static ChannelExecutor initDirectServer(String settings) throws IOException, InstantiationException {

		// The system property is set before the settings are constructed, so this server starts in
		// direct mode.
		System.setProperty("jvueserver.direct.enable", "true");
		JVueServer vvServer = new JVueServer(settings);
		vvServer.start();
		// if we get here startup was successful
		Runtime.getRuntime().addShutdownHook(vvServer.getVCETConnection().getMetaShutdownHook());

		// Returns null when no proxy implements ChannelExecutor.
		return vvServer.getChannelRequestExec();
	}

	private void initCacheManager() {
		// Built from serverAdministrator, which is null in direct mode or before start has run.
		cacheUtilityManager = new CacheUtilityManagerImpl(this.serverAdministrator);
	}

	CacheUtilityManagerImpl getCacheUtilityManager() {
		return cacheUtilityManager;
	}

}
