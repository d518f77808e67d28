/*
 * Starts the viewing server from a settings file, or drives a separate server console, depending
 * on command-line switches parsed by main. The constructor only loads settings and registers the
 * event broadcaster; start then performs a fixed sequence. That sequence is messages, preloader,
 * native library, ini file, proxy system properties, RMI registry and optional collaboration.
 * After those come the license, connection, session and administrator objects, document servers,
 * the cleanup timer and finally the client-facing server proxies. The settings object and the
 * managers are held in fields and exposed through package-private getters, several of which return
 * null until start has reached the matching step.
 */
package com.melsanor.jvueserver;

import com.melsanor.jvueserver.collaboration.CollaborationManager;
import com.melsanor.jvueserver.connection.ConnectionManager;
import com.melsanor.jvueserver.docserver.JVcetControlImpl;
import com.melsanor.jvueserver.event.ServerEventBroadcaster;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.logger.JVuePatternParser;
import com.melsanor.jvueserver.util.JVueSettings;
import com.melsanor.jvueserver.util.Preloader;
import com.melsanor.util.JavaVendor;
import com.melsanor.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.rmi.RMISecurityManager;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMISocketFactory;
import java.util.StringTokenizer;

import javax.swing.Timer;

/** <dl>
 *  <dt><b>File:</b>
 *  <dd>JVueServer.java
 *  <dt><b>Purpose:</b>
 *  <dd>Sets up Classes, proxies, properties and servers.
 *  </dl>
 *
 */
public class JVueServer {

	private static final JVueLogger m_logger = JVueLogger.getJVueLogger(JVueServer.class);
	private VCETConnection m_VCETConnection = null;
	private LicenseManager m_licenseManager = null;
	private SessionManager m_sessionManager = null;
	private CollaborationManager m_collaborationManager = null;
	/**
	 * Created at field initialization so the constructor can publish it as the global broadcaster
	 * before start runs.
	 */
	private ServerEventBroadcaster m_eventBroadcaster = new ServerEventBroadcaster();

	private Timer m_cleanupTimer = null;
	/**
	 * Sized for two entries, RMI plus one socket-style proxy; when only one is enabled the second
	 * slot stays null.
	 */
	private ServerProxy[] m_proxyList;
	private JVueSettings m_settings;
	private ServerAdministrator m_administrator;

	private FileTransferManager m_fileTransferManager;

	/** 
	 * Constructor
	 *
	 * @param settingsFile path of the server settings file
	 */
	public JVueServer(String settingsFile)
		throws InstantiationException, IOException {
		// Loaded first because every later step reads its configuration through getSettings().
		m_settings = new JVueSettings(settingsFile);
		JVuePatternParser.setSettings(m_settings.getProcessIndex());
		ServerEventBroadcaster.setBroadcaster(m_eventBroadcaster);
	}

	static JVueLogger getLogger() {
		return m_logger;
	}

	/** 
	 * start Server and set it´s settings.
	 *
	 * @exception IOException IO error
	 * @exception InstantiationException unable to create instance
	 */

	public void start() throws IOException, InstantiationException {
		// The steps run in this order: the native library is loaded and initialized before
		// loadIniFile, and the registry and collaboration exist before the managers below are
		// built.
		initMessages(); //general messages
		initPreloader(); //start of preloading class
		initLibrary(); //loading native DLL´s
		outputSystemInfo(); //printing server information
		getSettings().loadIniFile(); //loading ini file
		getSettings().getDllFileVersionInfo();
		initProxySettings(); //loading proxy properties
		initRegistry(); //registry process
		initCollaboration(); //initializing of collaboration
		// Each of these is constructed with this server instance, so the fields set above must
		// already hold their values at this point.
		m_licenseManager = new LicenseManager(this);
		m_VCETConnection = new VCETConnection(this);
		DocumentManager documentManager = new DocumentManager(getSettings());
		m_sessionManager = new SessionManager(this, documentManager);
		m_administrator = new ServerAdministrator(this);
		// Remote broadcasting is switched on under the configured server name before the
		// administrator is initialized and connected.
		getEventBroadcaster().setRemoteBroadcastEnabled(
			true,
			getSettings().getServerName());
		m_administrator.initialize();
		documentManager.initDocServers();

		m_administrator.connect();

		startCleanupTimer();
		// Proxies are added last; if neither RMI nor a socket proxy is enabled this throws
		// InstantiationException out of start, and main then exits with the failure code.
		addServerProxies();

		getLogger().info("JVueServer started");

	}

	/** 
	 * initialize server messages (verbosity, debuglevel, prompt).
	 *
	 */
	private void initMessages() {
		JVueSettings settings = getSettings();
		Messages.setVerbosity (
			settings.getStringProperty("jvueserver.verbosity", "off"));
		Messages.setDebugLevel (
			settings.getIntegerProperty("jvueserver.debuglevel", 0));
		// Always yields the fixed prompt "JVueServer0: ".
		Messages.setPrompt("JVueServer" + "0" + ": ");
	}

	private void outputSystemInfo() {
		getLogger().info("JVM vendor  : " + JavaVendor.getVendor());
		getLogger().info("JVM version : " + JavaVendor.getVersion());
		getLogger().info("OS name     : " + JavaVendor.getOSName());
		getLogger().info("OS version  : " + JavaVendor.getOSVersion());
		// maxMemory is in bytes, so dividing by 1024 gives kilobytes, e.g. 268435456 bytes is
		// logged as 262144 K.
		getLogger().info("Max memory  : " + Runtime.getRuntime().maxMemory() / 1024L + " K");
		getLogger().info("Release     : " + getSettings().getJVueVersion());
		getLogger().info("Build       : " + getSettings().getBuildNumber() + "  (" + getSettings().getBuildDate() + ")");
	}

	private void initPreloader() {
		String preloaderName = getSettings().getPreloader();
		// A null or blank class name skips preloading entirely.
		if ((preloaderName != null) && (preloaderName.trim().length() > 0)) {
			getLogger().info("Preload class: " + preloaderName);
			try {
				// The class is instantiated through its no-argument constructor; any Throwable,
				// including a missing class, is only logged and startup continues.
				Class preloader = Class.forName(preloaderName.trim());
				Object instance = preloader.newInstance();
				if (instance instanceof Preloader) {
					((Preloader) instance).load(getSettings());
					getLogger().info("Preload done.");
				} else
					getLogger().error("Invalid preloader class");
			} catch (Throwable t) {
				getLogger().error("Failed to initialize preloader class", t);
			}
		}
	}

	private void initProxySettings() {
		String strProxy;
		strProxy = getSettings().getStringProperty("jvueserver.http.proxyhost", null);
		// The value is expected as host:port, e.g. "proxy:8080" gives host "proxy" and port
		// "8080"; without a colon the port property becomes "-1", and a non-numeric port throws
		// NumberFormatException out of start.
		if (strProxy != null) {
			getLogger().info("Using HTTP proxyserver: " + strProxy);
			System.setProperty("http.proxySet", "true");
			System.setProperty("http.proxyHost", getHost(strProxy));
			System.setProperty("http.proxyPort", "" + getPort(strProxy));
		}
		strProxy = getSettings().getStringProperty("jvueserver.https.proxyhost", null);
		if (strProxy != null) {
			getLogger().info("Using HTTPS proxyserver: " + strProxy);
			System.setProperty("https.proxySet", "true");
			System.setProperty("https.proxyHost", getHost(strProxy));
			System.setProperty("https.proxyPort", "" + getPort(strProxy));
		}
		// Set regardless of whether any proxy is configured.
		System.setProperty(
			"java.protocol.handler.pkgs",
			"com.sun.net.ssl.internal.www.protocol");
		strProxy = getSettings().getStringProperty("jvueserver.ftp.proxyhost", null);
		if (strProxy != null) {
			getLogger().info("Using FTP proxyserver: " + strProxy);
			System.setProperty("ftp.proxySet", "true");
			System.setProperty("ftp.proxyHost", getHost(strProxy));
			System.setProperty("ftp.proxyPort", "" + getPort(strProxy));
		}
	}

	/** 
	 * initializing of library of VUE
	 *
	 * @exception InstantiationException unable to create instance
	 */

	private void initLibrary() throws InstantiationException {
		getLogger().info("Loading VueServer library");
		try {
			// The library name is tried in two casings; only when both fail does start abort with
			// InstantiationException.
			System.loadLibrary("VueServer");
		} catch (Throwable t) {
			try {
				System.loadLibrary("vueserver");
			} catch (Throwable t2) {
				getLogger().fatal("Failed to load VueServer library. Aborting.", t2);
				throw new InstantiationException("Unable to load native library");
			}
		} 
		getLogger().info("VueServer library loaded");
		// Native initialization runs only after the library has loaded, passing the ini file path
		// from settings.
		JVcetControlImpl.initializeLibrary(getSettings().getIniFile(), null);
	}

	// supports custom RMI socket port ranges
	private void initRegistry() {
		// An RMI security manager is installed only if none is present yet.
		if (System.getSecurityManager() == null)
			System.setSecurityManager(new RMISecurityManager());
		int nStart = 0;
		int nEnd = 0;
		int nPort = getSettings().getRMIPort();
		String strRange = getSettings().getStringProperty ("jvueserver.rmi.objectPorts", null);
		if (strRange != null) {
			// A range such as "40000-40100" yields start 40000 and end 40100; a malformed or
			// single-value range is silently ignored, leaving at least one bound at 0.
			StringTokenizer st = new StringTokenizer( strRange, "-" );
			try {
				nStart = (new Integer (st.nextToken())).intValue();
				nEnd = (new Integer (st.nextToken())).intValue();
			} catch (Exception e) {}
		}

		// The custom socket factory is installed only when both bounds are nonzero; otherwise RMI
		// uses its default ports.
		if (nStart != 0 && nEnd != 0) {
			try {
				getLogger().info("Setting RMI remote ports to [" + nStart
					+ ", " + nEnd + "]");
				VueRMISocketFactory socketFactory = new VueRMISocketFactory(nStart, nEnd);
				RMISocketFactory.setSocketFactory(socketFactory);
			} catch (IOException e) {
				getLogger().error("Error in setSocketFactory", e);
			}
		}

		try {
			// Failure, typically because the port is taken, is only warned about, on the
			// assumption that an external registry is already running.
			LocateRegistry.createRegistry(nPort);
			getLogger().info("Started RMI Registry on port: " + nPort);
		} catch (Exception e) {
			getLogger().warn("Unable to create registry on port " + nPort + "\n"
				+ "Is rmiregistry already running? Continuing anyway...\n");
		}
	}

	private void initCollaboration() {
		// When collaboration is disabled, the collaboration and file transfer managers stay null
		// and their getters return null.
		if (getSettings().isCollaborationEnabled()) {
			ConnectionManager connectionManager = new ConnectionManager(getSettings());
			m_collaborationManager = new CollaborationManager(getSettings(), connectionManager);
			// Both managers are registered as listeners on the connection manager before the
			// collaboration manager is initialized.
			connectionManager.addCollaborationListener(m_collaborationManager);
			m_fileTransferManager = new FileTransferManager(this);
			connectionManager.addCollaborationListener(m_fileTransferManager);
			m_collaborationManager.init();
		}
	}

	/** 
	 * Adds RMI and SSL or Socket Proxy
	 *
	 * @exception IOException I/O Error
	 * @exception InstantiationException unable to create Instance
	 */

	private void addServerProxies() throws IOException, InstantiationException {
		m_proxyList = new ServerProxy[ 2 ];
		int nProxyIdx = 0;
		// RMI is on unless disabled; SSL takes precedence over the plain socket proxy, which is on
		// by default, so at most one of those two is added.
		if( getSettings().getBooleanProperty( "jvueserver.rmi.enable", true ) ) {
			m_proxyList[nProxyIdx++] = new RMIServerProxy(this);
		}
		if( getSettings().getBooleanProperty( "jvueserver.ssl.enable", false ) ) {
			m_proxyList[nProxyIdx++] = new SSLServerProxy(this);
		} else if( getSettings().getBooleanProperty( "jvueserver.socket.enable", true ) ) {
			m_proxyList[nProxyIdx++] = new SocketServerProxy(this);
		}
		if( nProxyIdx == 0 ) {
			throw new InstantiationException( "No RMI or socket connection allowed: exiting..." );
		}
	}

	/** 
	 * Return Server Setting
	 *
	 * @return Returns the m_settings.
	 */
	public JVueSettings getSettings() {
		return m_settings;
	}

	/**
	 * @return Returns the m_licenseManager.
	 */
	LicenseManager getLicenseManager() {
		return m_licenseManager;
	}
	/**
	 * @return Returns the m_VCETConnection.
	 */
	VCETConnection getVCETConnection() {
		return m_VCETConnection;
	}

	/**
	 * @return Returns the m_sessionManager.
	 */
	SessionManager getSessionManager() {
		return m_sessionManager;
	}
	/**
	 * @return Returns the m_collaborationManager.
	 */
	CollaborationManager getCollaborationManager() {
		return m_collaborationManager;
	}

	ServerEventBroadcaster getEventBroadcaster() {
		return m_eventBroadcaster;
	}
	
	ServerAdministrator getServerAdministrator() {
		return m_administrator;
	}

	private void startCleanupTimer() {
		// Swing Timer fires repeatedly on the event dispatch thread every getTimerDelay
		// milliseconds; catching Throwable keeps one failed cleanup from surfacing on that thread.
		ActionListener timerTask = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					getVCETConnection().cleanup();
				} catch (Throwable t) {
					getLogger().error("Error while cleaning sessions", t);
				}
			}
		};
		m_cleanupTimer = new Timer(getSettings().getTimerDelay(), timerTask);
		m_cleanupTimer.start();
	}

	private void stopCleanupTimer() {
		// Must follow startCleanupTimer, since the field is null before it and after this call.
		m_cleanupTimer.stop();
		m_cleanupTimer = null;
	}

	/**
	 * Parses everything after the first colon, e.g. "proxy:3128" gives 3128; without a colon it
	 * returns -1.
	 */
	private int getPort(String str) {
		int idx = str.indexOf(":");
		if (idx == -1)
			return -1;
		return new Long(str.substring(idx+1)).intValue();
	}

	/**
	 * Returns the text before the first colon, or the whole string when there is none.
	 */
	private String getHost(String str) {
		int idx = str.indexOf(":");
		if (idx == -1)
			return str;
		return str.substring(0, idx);
	}

	/**
	 * <p>Main entry method. Handles all command line arguments
	 * and drives the server or the server console.</p>
	 *
	 * @param args command line arguments.
	 */

	public static void main(String[] args) {
		boolean useConsole = false;
		boolean shutdown = false;
		String propertiesFile = null;
		int processPoolSize = 0;

		try {
			int argNo = 0;
			while (argNo < args.length) {
				// Switch values are attached without a space, e.g. "-m4" sets a pool size of 4,
				// exported as a system property, and "-pserver.properties" names the settings
				// file.
				if (args[argNo].length() >= 2 && args[argNo].charAt(0) == '-') {
					switch (args[argNo].charAt(1)) {
						case 'm':
							if (args[argNo].length() > 2) {
								processPoolSize = Integer.parseInt(args[argNo].substring(2));
								System.setProperty("jvueserver.processPoolSize", "" + processPoolSize);
								argNo++;
								continue;
							} else
								throw new IllegalArgumentException("Expecting a multiprocess count");
						case 'p':
							propertiesFile = args[argNo].substring(2);
							argNo++;
							continue;
						case 'u':
							useConsole = true;
							argNo++;
							continue;
						// Only the whole word "-shutdown", in any case, is accepted; other options
						// starting with s fall through to the unknown-option error.
						case 's':
						case 'S':
							if ("-shutdown".equalsIgnoreCase(args[argNo])) {
								// Shutdown takes effect only if -u appeared earlier, so "-u
								// -shutdown" stops the server while "-shutdown -u" just starts the
								// console.
								if (useConsole)
									shutdown = true;
								argNo++;
								continue;
							}
					}
				}
				// Reached for every argument that is not a dash plus at least one letter, or that
				// no case above consumed.
				throw new IllegalArgumentException("Unknown option: " + args[argNo]);
			}
			// A bare "-p" gives an empty file name and is rejected just like an absent one.
			if (propertiesFile == null || propertiesFile.length() < 1)
				throw new IllegalArgumentException("Properties file argument is mandatory");
		} catch (IllegalArgumentException iae) {
			getLogger().fatal("Error while parsing parameters", iae);
			usage();
			return;
		}

		// Console mode never constructs a server here; it hands the properties file to the
		// console, which either starts or shuts down.
		if (useConsole) {
			try {
				JVueServerConsole console = new JVueServerConsole(propertiesFile);
				if (shutdown)
					console.shutdown();
				else
					console.start();
			} catch (Throwable t) {
				getLogger().fatal("Error while starting up the server console.", t);
				System.exit(JVueSettings.EXIT_CODE_FAILURE);
			}
		} else {
			try {
				// Any failure during construction or start, including a missing native library or
				// no enabled proxy, ends the process with the failure exit code.
				new JVueServer(propertiesFile).start();
			} catch (Throwable t) {
				getLogger().fatal("Error while starting up the server.", t);
				System.exit(JVueSettings.EXIT_CODE_FAILURE);
			}
		}
	}

	/** 
	 * Prints Usage Instructions
	 *
	 */

	private static final void usage() {
		getLogger().info("JVueServer Usage: jvueserver [-u | -m x] -pPROPERTIESFILE");
		getLogger().info("       No space between switches and options values.");
	}

	FileTransferManager getFileTransferManager() {
		return m_fileTransferManager;
	}

} // end of class
