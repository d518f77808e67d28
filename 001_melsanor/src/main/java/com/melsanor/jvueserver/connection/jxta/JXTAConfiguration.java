package com.melsanor.jvueserver.connection.jxta;

import com.melsanor.jvueserver.connection.ConnectionConfiguration;
import com.melsanor.jvueserver.connection.ConnectionManager;
import com.melsanor.jvueserver.logger.JVueLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.Vector;

import net.jxta.discovery.DiscoveryEvent;
import net.jxta.discovery.DiscoveryListener;
import net.jxta.discovery.DiscoveryService;
import net.jxta.document.Advertisement;
import net.jxta.document.AdvertisementFactory;
import net.jxta.document.Attributable;
import net.jxta.document.Document;
import net.jxta.document.Element;
import net.jxta.document.MimeMediaType;
import net.jxta.document.StructuredDocument;
import net.jxta.document.StructuredDocumentFactory;
import net.jxta.document.StructuredDocumentUtils;
import net.jxta.document.StructuredTextDocument;
import net.jxta.document.TextElement;
import net.jxta.endpoint.EndpointAddress;
import net.jxta.endpoint.Message;
import net.jxta.id.IDFactory;
import net.jxta.impl.config.Config;
import net.jxta.impl.endpoint.EndpointServiceInterface;
import net.jxta.impl.endpoint.tls.TlsConfig;
import net.jxta.impl.protocol.HTTPAdv;
import net.jxta.impl.protocol.PlatformConfig;
import net.jxta.impl.protocol.TCPAdv;
import net.jxta.impl.wire.ttk.Tortoise;
import net.jxta.peergroup.PeerGroup;
import net.jxta.peergroup.PeerGroupFactory;
import net.jxta.peergroup.PeerGroupID;
import net.jxta.protocol.PeerAdvertisement;
import net.jxta.protocol.TransportAdvertisement;

/**
 * JXTAConfiguration is an object that prepares the environment for JXTA.
 */
public final class JXTAConfiguration implements ConnectionConfiguration {

	/** debug level for messages. */
	private static final int DEBUG_LEVEL = 42;

	/** name for the reconfiguration flag file. */
	private static final String RECONFIGURATION_FILE = "reconf";
	
	/** name for the configuration file. */
	private static final String CONFIGURATION_FILE_NAME = "PlatformConfig";
	
	/** Character used to separate names. */
	private static final char NAME_SEPARATOR = '\\';
	
	/** Character used to separate host and port. */
	private static final char PORT_SEPARATOR = ':';
	
	/** Character used to separate addresses. */
	private static final char ADDRESS_SEPARATOR = '/';
	
	/** String used by a JVueServer. */
	private static final String JVUESERVER_STRING = "JVueServer";
	
	/** String used by a Primary JVueServer. */
	private static final String PRIMARY_SERVER_STRING = "PrimaryJVueServer";
	
	/** String used by a Secondary JVueServer. */
	private static final String SECONDARY_SERVER_STRING = "SecondaryJVueServer";

	/** The only instance of this class. */
	private static JXTAConfiguration m_config = null;

	/** reflects if this instance is configured or not. */
	private boolean m_isConfigured = false;

	/** jxta netPeerGroup. */
	private PeerGroup m_netGroup;

	/** The peer group. */
	private PeerGroup m_peerGroup;

	/** The jvue manager. */
	private ConnectionManager m_manager;

	/** The localhost information as a String. */
	private String m_host;

	/** Poll period (milliseconds). */
	private long m_period = 10000;

	/** Timer used to manage the timeouts handling. */
	private Timer m_timer = new Timer();

	/** The endpoint service. */
	private EndpointServiceInterface m_endpoint;

	/** For Debug. */
	private static final JVueLogger m_logger = JVueLogger.getJVueLogger(JXTAConfiguration.class);

	/** JXTA settings. */
	private JXTASettings m_settings;

	/** The set of servers that need a JXTA bind. */
	private final Set m_bindPipeSet = new HashSet();

	/**
	 * Private constructor. You should not use this one.
	 */
	private JXTAConfiguration() {
		// Placeholder until init replaces it with "hostName:rmiPort".
		m_host = "an uninitialized host...";
	}

	/**
	 * Returns the single instance of this class. It can be used to create a peer.
	 * 
	 * @return the configuration of the peer.
	 */
	public static JXTAConfiguration getInstance() {
		// Created lazily on first call; every caller shares this one instance and its state.
		if (m_config == null) {
			m_config = new JXTAConfiguration();
		}

		return m_config;
	}

	/**
	 * Cache access to the JVueLogger.
	 * 
	 * @return the logger
	 */
	private static JVueLogger getLogger() {
		return m_logger;
	}

	/**
	 * Cache access to the JXTASettings.
	 * 
	 * @return the settings
	 */
	private JXTASettings getSettings() {
		return m_settings;
	}

	/**
	 * Get the name of class to use as service name.
	 * 
	 * @return the name to use as a service name
	 */
	private String getServiceName() {
		return JXTAConfiguration.class.getName();
	}

	/**
	 * Get the service parameter.
	 * 
	 * @return the parameter to use as a service param
	 */
	private String getServiceParam() {
		return m_peerGroup.getPeerGroupID().toString();
	}

	/**
	 * Starts the JXTA part of the server. It can be used to start the peer.
	 */
	public void startPrimaryServer() {
		// init must have produced a peer group first; without it m_peerGroup is null.
		if (!m_isConfigured) {
			throw new IllegalStateException("JXTA must be initialized before starting primary server");
		}
		/* Get the EndpointService for the NetPeerGroup */
		m_endpoint = (EndpointServiceInterface) m_peerGroup.getEndpointService().getInterface();

		// The key is the class name followed directly by the peer group ID, with no separator.
		// bind sets the same service name and parameter on outgoing addresses, so peers running
		// this class reach this listener.
		String serviceKey = new StringBuffer().append(getServiceName()).append(getServiceParam()).toString();
 
		m_endpoint.addListener(serviceKey, new JXTAConnectionServer(m_manager, m_peerGroup, 200));
		// Starts a discovery thread that never ends, so each call adds one more thread and one
		// more listener.
		getAllPrimaryPeerGroups();
	}

	/**
	 * Starts the search for all the secondary servers started so far.
	 */
	public void startSecondaryServers() {
		// TO DO : figure out if useful or not
		return;
	}

	/**
	 * Gets the group name.
	 * 
	 * @return the group (geographic, functionnal, ...)
	 */
	private String getGroupString() {
		return getSettings().getGroup();
	}

	/**
	 * Gets a JXTA server string.
	 * 
	 * @return &quot;group name_JVueServer&quot;
	 */
	private String getServerString() {
		// For group "east" this gives "east_JVueServer".
		return new StringBuffer().append(getGroupString()).append("_").append(JVUESERVER_STRING).toString();
	}

	/**
	 * Gets a JXTA primary server string.
	 * 
	 * @return &quot;group name_primaryJVueServer&quot;
	 */
	private String getPrimaryServerString() {
		return new StringBuffer().append(getGroupString()).append("_").append(PRIMARY_SERVER_STRING).toString();
	}

	/**
	 * Gets a JXTA secondary server string.
	 * 
	 * @return &quot;group name_secondaryJVueServer&quot;
	 */
	private String getSecondaryServerString() {
		return new StringBuffer().append(getGroupString()).append("_").append(SECONDARY_SERVER_STRING).toString();
	}

	/**
	 * Creating root Peergroup and setup all the right advertisement.
	 * 
	 * @param manager the manager of the peer.
	 */
	public synchronized void init(ConnectionManager manager) {
		// Calling init again with the same manager does nothing; a different manager is rejected.
		// Being synchronized, concurrent calls configure only once.
		if (m_isConfigured) {
			if (m_manager != manager) {
				throw new IllegalStateException("JXTA is already configured with another manager...");
			}
			return;
		}

		/* Cache some information */
		this.m_manager = manager;

		// For host "srv1" and RMI port 1099 this gives "srv1:1099".
		m_host = new StringBuffer().append(m_manager.getSettings().getHostName()).append(PORT_SEPARATOR).append(m_manager.getSettings().getRMIPort()).toString();

		// create JXTA settings
		m_settings = new JXTASettings(m_manager.getSettings());
		
		// set credentials
		initCredentials();
		
		// Create the reconfig file if we are running in console mode and the file had
		// not been created yet.
		createReconfigurationFile(getSettings().isManualConfig());
		
		// The PlatformConfig file must be written before the net peer group is created, because
		// JXTA reads it at startup. Swapping these two would start from the previous file.
		setupJXTAConfiguration();
		configureNetGroup();

		getLogger().debug("JXTA INIT DONE!");
		// configureNetGroup swallows its failures and leaves m_peerGroup null. The flag then stays
		// false, so a later init call tries again.
		m_isConfigured = (m_peerGroup != null);
	}

	/**
	 * Put default user and password if there have not been previously set.
	 * 
	 */
	// default Credentials
	private void initCredentials() {
		// Defaults are filled in only when unset, so values given with -D win. configureTls reads
		// these same properties, so this must run before setupJXTAConfiguration.
		if (System.getProperty("net.jxta.tls.principal") == null) {
			System.setProperty("net.jxta.tls.principal", "<TLS_PRINCIPAL>");
		}
		if (System.getProperty("net.jxta.tls.password") == null) {
			System.setProperty("net.jxta.tls.password", "<TLS_PASSWORD>");
		}
	}

	/**
	 * Configure the NetPeerGroup.
	 */
	private void configureNetGroup() {
		try {
			this.m_netGroup = PeerGroupFactory.newNetPeerGroup();

			try {
				// Discards locally cached peer advertisements. A failure is only logged and
				// startup goes on.
				m_netGroup.getDiscoveryService().flushAdvertisements(null, 0);
			} catch (IOException e) {
				getLogger().error("Error while flushing advertisements", e);
			}

			getLogger().debug(new StringBuffer().append("Creating peer ").append(m_netGroup.getPeerAdvertisement().getPeerID()).toString());

			/* Set the peergroup to be the root, net one */
			this.m_peerGroup = m_netGroup;
		} catch (Exception e) {
			// Any failure leaves m_peerGroup null, which init reports as not configured.
			getLogger().error("Failed to initialize JXTA", e);
		}
	}

	/**
	 * Create the reconfiguration file for JXTA if needed.
	 * 
	 * @param manualConfig flag indicating whether the reconfiguration file is needed
	 */
	private void createReconfigurationFile(boolean manualConfig) {
		try {
			// The file name is appended with no separator, so JXTA_HOME must end with one.
			// "/opt/jxta/" gives "/opt/jxta/reconf", but "/opt/jxta" gives "/opt/jxtareconf".
			String jxtaHome = System.getProperty("JXTA_HOME", ".jxta/");//$NON-NLS-1$
			String reconfigFilePath = RECONFIGURATION_FILE;

			if (jxtaHome != null) {
				reconfigFilePath = new StringBuffer().append(jxtaHome).append(RECONFIGURATION_FILE).toString();
			}

			getLogger().debug(new StringBuffer().append("CREATE RECONF ").append(reconfigFilePath).toString());
			
			File reconfFile = new File(reconfigFilePath);
			
			// The file's presence follows the manual-config flag: an empty file is created when it
			// is set and deleted when it is not. A state that already matches is left alone.
			if (manualConfig && !reconfFile.exists()) {
				getLogger().debug("Creating file reconf");
				new FileOutputStream(reconfFile).close();
			} else if (!manualConfig && reconfFile.exists()) {
				getLogger().debug("Deleting file reconf");
				reconfFile.delete();
			}
		} catch (Exception e) {
			// Failures are logged only; init continues.
			getLogger().error("Error while deleting file reconf", e);
		}
	}
	
	/**
	 * Configures TLS, creates the advertisement and fixes it.
	 * Change the rdvs and relay field accordingly to the GUI parameters.
	 */
	private void setupJXTAConfiguration() {
		// TLS must be initialised before createAdvertisement asks TlsConfig for the root
		// certificate.
		configureTls();
		
		// Make an advertisement and fix it so that only 'correct' info are set.
		PeerAdvertisement pa = createAdvertisement();

		// Reorders the rendezvous addresses before the advertisement is written to disk.
		routerRdvMatch(pa);

		saveAdvertisement(pa);
	}

	/**
	 * Serializes the PeerAdvertisement object to disk.
	 */
	private void saveAdvertisement(PeerAdvertisement pa) {
		Document adv = pa.getDocument(new MimeMediaType("text/xml"));
		FileOutputStream os = null;
		String fileName = getConfigurationFilePath();

		try {
			os = new FileOutputStream(fileName);
			adv.sendToStream(os);
			os.flush();
			os.close();
		} catch (Exception e) {
			// Errors are logged; the net group then starts from whatever file already exists.
			getLogger().error("Error while saving advertisement to disk", e);
		}
	}

	/**
	 * Gets the full path of the JXTA configuration file.
	 * 
	 * @return the path to the file.
	 */
	private String getConfigurationFilePath() {
		String path;
		String jxtaHome = System.getProperty("JXTA_HOME");

		// The path is JXTA_HOME, a file separator, then "PlatformConfig". With no property it
		// falls back to Config.JXTA_HOME.
		if (jxtaHome != null) {
			path = jxtaHome;
		} else {
			path = Config.JXTA_HOME;
		}

		return new StringBuffer().append(path).append(File.separator).append(CONFIGURATION_FILE_NAME).toString();
	}

	/**
	 * Tries to recover last reusable configuration from disk.
	 * 
	 * @param fileName the name of the file containing the configuration.
	 * 
	 * @return PlatformConfig the reused configuration
	 */
	private PlatformConfig loadFrom(String fileName) {
		PlatformConfig platformConfig = null;
		FileInputStream is = null;
		File configFile = null;

		try {
			configFile = new File(fileName);
			is = new FileInputStream(configFile);

			// The file may hold a PlatformConfig or a plain PeerAdvertisement. The latter is
			// retyped by adding the type attribute to its document and parsing it again.
			Advertisement adv = AdvertisementFactory.newAdvertisement(MimeMediaType.XMLUTF8, is);

			if (adv instanceof PlatformConfig) {
				platformConfig = (PlatformConfig) adv;
			} else if (adv instanceof PeerAdvertisement) {
				StructuredTextDocument doc = (StructuredTextDocument) adv.getDocument(MimeMediaType.XMLUTF8);

				if (doc instanceof Attributable) {
					((Attributable) doc).addAttribute("type", PlatformConfig.getAdvertisementType());
				}

				platformConfig = (PlatformConfig) AdvertisementFactory.newAdvertisement(doc);
			} else {
				throw new IllegalArgumentException(new StringBuffer().append("Platform Config contains incorrect DOCTPYE : ")
						.append(Advertisement.getAdvertisementType()).toString());
			}

			getLogger().debug(new StringBuffer().append("Recovered ").append(configFile.getAbsolutePath()).toString());
		} catch (FileNotFoundException e) {
			// A missing file is normal on a first start; null tells the caller to build a new
			// configuration.
			getLogger().debug(new StringBuffer().append("No Existing ").append(configFile.getAbsolutePath()).toString());
			platformConfig = null;
		} catch (Exception e) {
			// the file exists, but failed the be converted in adv. It might be corrupted,
			// so delete it.
			getLogger().debug(new StringBuffer().append("Failed to Recover ").append(fileName).append(" due to exception.").toString(), e);

			try {
				// An unreadable file is deleted so that the next start builds a fresh one.
				configFile.delete();
				platformConfig = null;
			} catch (Exception e1) {
				getLogger().error(new StringBuffer().append("Could not remove ").append(fileName).append(". Removed it by hand before retrying").toString());

				throw new IllegalStateException(new StringBuffer().append("Could not remove ").append(fileName)
						.append(". Removed it by hand before retrying").toString());
			}
		} finally {
			// Close failures are ignored.
			try {
				if (is != null) {
					is.close();
				}

				is = null;
			} catch (Exception ignored) {
			}
		}

		return platformConfig;
	}

	/**
	 * Recovers any valid configuration and copy what JVueServer needs. Don't forget to fix some fields that cause problems on some
	 * machines.
	 * 
	 * @return PeerAdvertisement the created advertisement.
	 */
	private PeerAdvertisement createAdvertisement() {
		String jxtaHome = System.getProperty("JXTA_HOME", ".jxta/");
		PlatformConfig configAdv = loadFrom(new StringBuffer().append(jxtaHome).append(CONFIGURATION_FILE_NAME).toString());

		try {
			// A new configuration gets a fresh peer ID. A recovered file keeps its peer ID across
			// restarts.
			if (configAdv == null) {
				configAdv = (PlatformConfig) AdvertisementFactory.newAdvertisement(PlatformConfig.getAdvertisementType());
				configAdv.setPeerID(IDFactory.newPeerID(PeerGroupID.worldPeerGroupID));
			}

			String hostStr = new StringBuffer().append(m_manager.getSettings().getHostName()).append(PORT_SEPARATOR).append(m_manager.getSettings().getRMIPort()).toString();
			String name;
			// Gives e.g. "east_PrimaryJVueServer\srv1:1099". Discovery searches for
			// "east_PrimaryJVueServer*", and bind takes the text after the backslash as the peer
			// address, so this format must stay in step with both.
			if (m_manager.isPrimaryServer()) {
				name = new StringBuffer().append(getPrimaryServerString()).append(NAME_SEPARATOR).append(hostStr).toString();
			} else {
				name = new StringBuffer().append(getSecondaryServerString()).append(NAME_SEPARATOR).append(hostStr).toString();
			}
			configAdv.setName(name);
			configAdv.setDebugLevel("warn");

			StructuredTextDocument param = (StructuredTextDocument) StructuredDocumentFactory.newStructuredDocument(new MimeMediaType(
					"text", "xml"), "Parm");
			Element e = param.createElement("isOff");
			param.appendChild(e);

			// saveProxySettings stores a new parameter under this same key later on.
			configAdv.putServiceParam(PeerGroup.proxyClassID, param);

			// Adjusts the parameter (Http, Tcp and RendezVous mostly be set)

			param = (StructuredTextDocument) configAdv.getServiceParam(PeerGroup.httpProtoClassID);
			StructuredTextDocument paramTcp = (StructuredTextDocument) configAdv.getServiceParam(PeerGroup.tcpProtoClassID);
			HTTPAdv httpAdv = null;
			boolean httpDisabled = false;
			TCPAdv tcpAdv = null;
			boolean bTcpEnabled = false;

			if (httpAdv == null) {
				httpAdv = new HTTPAdv();
				httpAdv.setProtocol("http");
			}

			httpAdv.setPort(getSettings().getHttpPort());

			String httpAddress = getSettings().getHttpAddress();
			// With no configured address, auto mode is used with the local host's address;
			// otherwise manual mode uses the given one.
			if (httpAddress == null) {
				httpAdv.setConfigMode("auto");
				httpAdv.setInterfaceAddress(InetAddress.getLocalHost().getHostAddress());
			} else {
				httpAdv.setConfigMode("manual");
				httpAdv.setInterfaceAddress(httpAddress);
			}

			// parseHttpProxyServer picks the "http=" entry from a ';' list, and only the text
			// after '=' is kept. "http=p:3128;ftp=q:21" yields "p:3128". With no '=', indexOf
			// gives -1 and the whole string is kept.
			String proxy = getSettings().getProxy();
			if (proxy != null) {
				proxy = parseHttpProxyServer(proxy);

				if (proxy != null) {
					httpAdv.setProxyEnabled(true);
					httpAdv.setProxy(proxy.substring(proxy.indexOf("=") + 1));
				} else {
					httpAdv.setProxyEnabled(true);
				}
			}

			String httpServer = getSettings().getHttpServer();
			if (httpServer != null) {
				getLogger().debug(new StringBuffer().append("Setting HTTP server to ").append(httpServer).toString());

				httpAdv.setServer(httpServer);
			}

			httpAdv.setServerEnabled(true);

			if (tcpAdv == null) {
				tcpAdv = (TCPAdv) AdvertisementFactory.newAdvertisement(TCPAdv.getAdvertisementType());
				tcpAdv.setProtocol("TCP");
			}

			// The port from the settings can be overridden by the jxta.tcp.port property. Only
			// values 0 to 65535 are accepted; anything else is logged and ignored.
			int tcpPort = getSettings().getTcpPort();

			String tcpPortStr = System.getProperty("jxta.tcp.port");

			if (tcpPortStr != null) {
				try {
					int port = Integer.parseInt(tcpPortStr);

					if ((port < 65536) && (port >= 0)) {
						tcpPort = port;
					} else {
						getLogger().debug(new StringBuffer().append("Property 'jxta.tcp.port' is not a valid port number : ").append(
								port).toString());
					}
				} catch (NumberFormatException ne) {
					getLogger().debug(new StringBuffer().append("Property 'jxta.tcp.port' was not an integer : ").append(tcpPortStr)
							.toString());
				}
			}

			tcpAdv.setPort(tcpPort);

			if (getSettings().getTcpAddress() == null) {
				tcpAdv.setConfigMode("auto");
				tcpAdv.setInterfaceAddress(InetAddress.getLocalHost().getHostAddress());
			} else {
				tcpAdv.setConfigMode("manual");
				tcpAdv.setInterfaceAddress(getSettings().getTcpAddress());
			}

			tcpAdv.setMulticastAddr("224.0.1.85");
			tcpAdv.setMulticastPort(1234);
			tcpAdv.setMulticastSize(16384);

			tcpAdv.setMulticastState(getSettings().isTcpMulticastEnabled());

			String tcpServer = getSettings().getTcpServer();
			if (tcpServer != null) {
				getLogger().debug(new StringBuffer().append("Setting TCP server to ").append(tcpServer).toString());
				tcpAdv.setServer(tcpServer);
				tcpAdv.setServerEnabled(true);
			} else {
				// With no TCP server configured, the server is advertised as empty and disabled.
				tcpAdv.setServer("");
				tcpAdv.setServerEnabled(false);
			}

			// Clears the interface address chosen just above, so the TCP advertisement always
			// carries an empty one.
			tcpAdv.setInterfaceAddress("");

			// The jxta.proxy property is applied after the settings proxy, so it takes precedence.
			proxy = System.getProperty("jxta.proxy");
			if (proxy != null) {
				proxy = parseHttpProxyServer(proxy);

				if (proxy != null) {
					httpAdv.setProxyEnabled(true);
					httpAdv.setProxy(proxy.substring(proxy.indexOf("=") + 1));

					String proxyUser = System.getProperty("jxta.proxy.user");
					String password1 = System.getProperty("jxta.proxy.password");
					char[] password = (password1 != null) ? password1.toCharArray() : null;

					// A process-wide authenticator is installed only when both user and password
					// are given. Both properties are then blanked, so later readers see empty
					// strings.
					if ((proxyUser != null) && (password != null)) {
						PasswordAuthentication authentication = new PasswordAuthentication(proxyUser, password);
						Authenticator.setDefault(new ProxyAuthenticator(authentication));
					}

					System.setProperty("jxta.proxy.user", "");
					System.setProperty("jxta.proxy.password", "");
				}
			} else if (httpAdv.getProxy() == null) {
				httpAdv.setProxy("myProxy.myDomain:8080");
				httpAdv.setProxyEnabled(false);
			}

			if (TlsConfig.willConfigureTls()) {
				getLogger().debug("Reconfig requested - TLS wanted config");
			}

			StructuredDocument paramDoc = StructuredDocumentFactory.newStructuredDocument(new MimeMediaType("text", "xml"), "Parm");
			// Copies the HTTP advertisement as a child of the "Parm" root.
			StructuredDocumentUtils.copyElements(paramDoc, paramDoc, (StructuredDocument) httpAdv.getDocument(new MimeMediaType("text",
					"xml")));

			if (httpDisabled) {
				paramDoc.appendChild(paramDoc.createElement("isOff"));
			}

			configAdv.putServiceParam(PeerGroup.httpProtoClassID, paramDoc);

			StructuredDocument paramDoc1 = StructuredDocumentFactory.newStructuredDocument(new MimeMediaType("text", "xml"), "Parm");
			StructuredDocumentUtils.copyElements(paramDoc1, paramDoc1, (StructuredDocument) tcpAdv.getDocument(new MimeMediaType("text",
					"xml")));

			if (bTcpEnabled) {
				paramDoc1.appendChild(paramDoc1.createElement("isOff"));
			}

			configAdv.putServiceParam(PeerGroup.tcpProtoClassID, paramDoc1);

			// Relay and proxy parameters are written only if nothing above failed.
			saveRelaySettings(configAdv);

			saveProxySettings(configAdv);
		} catch (Exception ex) {
			// The method still goes on to write the rendezvous and root certificate parameters.
			getLogger().error("Trouble while fixing advertisement. Hope for the best.", ex);
		}

		StructuredTextDocument paramDoc2 = (StructuredTextDocument) StructuredDocumentFactory.newStructuredDocument(new MimeMediaType(
				"text", "xml"), "Parm");
		// Element text is "true" or "false".
		Element rdvElement = paramDoc2.createElement("Rdv", new StringBuffer().append("").append(getSettings().isRendezVousEnabled())
				.toString());

		paramDoc2.appendChild(rdvElement);

		String[] rendezVousList = getSettings().getRendezVous();

		// A null list produces no Addr children.
		if (rendezVousList != null) {
			for (int i = 0; i < rendezVousList.length; i++) {
				Element rdvInfo = paramDoc2.createElement("Addr", rendezVousList[i]);
				paramDoc2.appendChild(rdvInfo);
			}
		}

		configAdv.putServiceParam(PeerGroup.rendezvousClassID, paramDoc2);

		StructuredTextDocument paramDoc3 = (StructuredTextDocument) StructuredDocumentFactory.newStructuredDocument(new MimeMediaType(
				"text", "xml"), "Parm");
		String rootCertStr = null;

		try {
			rootCertStr = TlsConfig.getRootCert();
		} catch (IOException ioException) {
			getLogger().error("Cannot get root cert", ioException);

			// Without a root certificate no advertisement is returned.
			return null;
		}

		paramDoc3.appendChild(paramDoc3.createElement("RootCert", rootCertStr));
		configAdv.putServiceParam(PeerGroup.peerGroupClassID, paramDoc3);

		return configAdv;
	}
	
	private void configureTls() {
		String principal = System.getProperty("net.jxta.tls.principal");
		String password = System.getProperty("net.jxta.tls.password");
		
		TlsConfig.init(principal, password);
	}
	

	/**
	 * Parse out the HTTP Proxy information from the passed string.
	 * 
	 * @param proxy the configured proxy string
	 * @return String the parsed specific http proxy string
	 */
	private String parseHttpProxyServer(String proxy) {
		// Check if the proxy string contains anything but the server address
		String proxyHttp = "http=";

		// The string is split only when it contains ';'. Otherwise it is returned unchanged, even
		// without "http=". With ';' but no "http=" entry, the whole string is returned too.
		if (proxy.indexOf(";") >= 0) {
			StringTokenizer tokens = new StringTokenizer(proxy, ";");

			while (tokens.hasMoreElements()) {
				String token = (String) tokens.nextElement();

				if (token.startsWith(proxyHttp)) {
					// Found the string we are looking for
					return token;
				}
			}
		}

		return proxy;
	}

	/**
	 * Change/put RDV adresses and put one http and tcp.
	 */
	private void routerRdvMatch(PeerAdvertisement pa) {
		try {
			Enumeration RdvElements = null;
			Vector rdvAddress = new Vector();

			try {
				TextElement rdvConfig = (TextElement) pa.getServiceParam(PeerGroup.rendezvousClassID);

				if (rdvConfig != null) {
					// Only the first Rdv element is carried over below.
					RdvElements = rdvConfig.getChildren("Rdv");
					Enumeration em = rdvConfig.getChildren("Addr");

					while (em.hasMoreElements()) {
						TextElement tmp = (TextElement) em.nextElement();
						String addr = tmp.getTextValue();
						rdvAddress.addElement(addr);
					}
				}
			} catch (Exception ignored) {
			}

			HTTPAdv httpAdv = null;
			boolean bHttpEnabled = false;

			try {
				Element httpConfig = pa.getServiceParam(PeerGroup.httpProtoClassID);

				// bHttpEnabled records that an isOff child is present and writes isOff back when
				// true.
				if (httpConfig.getChildren("isOff").hasMoreElements()) {
					bHttpEnabled = true;
				}

				Enumeration netSpace = httpConfig.getChildren(TransportAdvertisement.getAdvertisementType());

				if (netSpace.hasMoreElements()) {
					httpAdv = (HTTPAdv) AdvertisementFactory.newAdvertisement((TextElement) netSpace.nextElement());
				} else {
					throw new IllegalStateException("Missing HTTP Transport Advertisement");
				}
			} catch (Exception ex) {
				// Used when the HTTP parameter is missing or unreadable: port 9700, proxy and
				// server disabled.
				httpAdv = new HTTPAdv();
				httpAdv.setProtocol("http");
				httpAdv.setPort(9700);
				httpAdv.setProxyEnabled(false);
				httpAdv.setServerEnabled(false);
				getLogger().error("httpAdv has vanished", ex);
			}

			Vector httpServer = new Vector();
			Vector rdvServer = new Vector();
			int httpCount = 0;
			int tcpCount = 0;
			Random random = new Random();

			Enumeration e = rdvAddress.elements();

			while (e.hasMoreElements()) {
				String addr = (String) e.nextElement();

				if (addr.startsWith("tcp://")) {
					continue;
				}

				addr = addr.substring(7);

				httpCount++;
				// Inserting at a random index from 0 to the new count minus one shuffles the HTTP
				// entries into a uniformly random order.
				int j = random.nextInt(httpCount);
				httpServer.insertElementAt(addr, j);
				rdvServer.insertElementAt(new StringBuffer().append("http://").append(addr).toString(), j);
			}

			int j = 0;

			if (!bHttpEnabled) {
				// Without isOff, TCP entries are inserted only after all HTTP ones. With isOff,
				// each goes into the first tcpCount slots, so TCP entries end up first. Either way
				// they are shuffled among themselves.
				j = httpCount;
			}

			e = rdvAddress.elements();

			while (e.hasMoreElements()) {
				String addr2 = (String) e.nextElement();

				if (addr2.startsWith("http://")) {
					continue;
				}

				tcpCount++;
				int j2 = random.nextInt(tcpCount) + j;
				rdvServer.insertElementAt(addr2, j2);
			}

			StructuredTextDocument rdvConfig = (StructuredTextDocument) StructuredDocumentFactory.newStructuredDocument(new MimeMediaType("text", "xml"), "Parm");

			if ((RdvElements != null) && RdvElements.hasMoreElements()) {
				StructuredDocumentUtils.copyElements(rdvConfig, rdvConfig, (Element) RdvElements.nextElement());
			}

			Enumeration e2 = rdvServer.elements();

			while (e2.hasMoreElements()) {
				String addr3 = (String) e2.nextElement();
				rdvConfig.appendChild((Element) rdvConfig.createElement("Addr", addr3));
			}

			StructuredDocument paramDoc = StructuredDocumentFactory.newStructuredDocument(new MimeMediaType("text", "xml"), "Parm");
			StructuredDocumentUtils.copyElements(paramDoc, paramDoc, (StructuredDocument) httpAdv.getDocument(new MimeMediaType(
					"text", "xml")));

			if (bHttpEnabled) {
				paramDoc.appendChild(paramDoc.createElement("isOff"));
			}

			pa.putServiceParam(PeerGroup.httpProtoClassID, paramDoc);
			pa.putServiceParam(PeerGroup.rendezvousClassID, rdvConfig);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Gets all the primary peer groups.
	 */
	private void getAllPrimaryPeerGroups() {
		// The host and rendezvous lists are read once. The discovery thread never sees later
		// changes.
		final String[] hosts = m_manager.getSettings().getHostsList();
		final String[] rdvs = getSettings().getRendezVous();
		int i;

		getLogger().debug(new StringBuffer().append("Get all primary peer groups hosts=").append(hosts).toString());
		
		if (hosts != null) {
			for (i = 0; i < hosts.length; i++) {
				getLogger().debug(new StringBuffer().append("host ").append(i).append(" is ").append(hosts[i]).toString());
			}
		}

		if (rdvs != null) {
			for (i = 0; i < rdvs.length; i++) {
				getLogger().debug(new StringBuffer().append("RDV ").append(i).append(" is ").append(rdvs[i]).toString());
			}
		}

		Runnable run = new Runnable() {
			public void run() {
				getLogger().debug("GETTING PRIMARY SERVERS...");

				/* There will be a discovery listener on all the primary servers */
				DiscoveryListener listener = new DiscoveryListener() {
					public void discoveryEvent(DiscoveryEvent ev) {
						getLogger().debug(new StringBuffer().append("GOT DISCOVERY RESPONSE ").append(ev).toString());


						try {
							Enumeration en = ev.getResponse().getResponses();

							while (en.hasMoreElements()) {
								String nextStr = (String) en.nextElement();
								Advertisement nextAdv = AdvertisementFactory.newAdvertisement(new MimeMediaType("text/xml"),
										new ByteArrayInputStream(nextStr.getBytes()));

								/* A primary server is a peer */
								if (nextAdv instanceof PeerAdvertisement) {
									// The same peer is reported on every round; bind drops the
									// repeats through m_bindPipeSet.
									bind((PeerAdvertisement) nextAdv, hosts, rdvs);
								}
							}
						} catch (Exception ex) {
							getLogger().error("Error!!!", ex);
						}
					}
				};

				DiscoveryService discoveryService = m_peerGroup.getDiscoveryService();
				discoveryService.addDiscoveryListener(listener);

				// Every 20 seconds, asks for up to 20 peer advertisements whose Name starts with
				// the primary server string. Responses arrive asynchronously at the listener.
				while (true) {
					try {
						discoveryService.getRemoteAdvertisements(null, DiscoveryService.PEER, "Name", new StringBuffer().append(
								getPrimaryServerString()).append("*").toString(), 20, null);
					} catch (Exception ex) {
						getLogger().error(new StringBuffer().append("An exception occured, we can't create the peer pipes for ").append(
								getClass().getName()).toString(), ex);
					}

					try {
						Thread.sleep(20000);
					} catch (Exception ex) {
						getLogger().error("Exception while sleeping", ex);
					}
				}
			}
		};

		Thread t = new Thread(run, "Primary : Getting pipe info thread");
		t.start();
	}

	/**
	 * Creates an EndpointAddress to refer to a specific primary server, using its advertised name contained in the specified pipe
	 * advertisement.
	 * 
	 * @param pa peer advertisement
	 * 
	 * @return the endpoint address refering to the primary server
	 */
	private EndpointAddress getEndpointAddress(PeerAdvertisement pa) {
		String senderStr = pa.getPeerID().toString();
		int pos = "urn:jxta:".length();

		if (senderStr.length() < (pos + 1)) {

			return null;
		}

		return m_endpoint.newEndpointAddress(new StringBuffer().append("jxta://").append(senderStr.substring(pos)).toString());
	}

	/**
	 * Removes a connection in the internal indexes.
	 * 
	 * @param name the name of the connection to remove
	 */
	void deleteConnection(String name) {
		// Shares bind's lock so that a removal and a new bind of the same name do not interleave.
		// Once removed, the peer can be bound again on the next discovery round.
		synchronized (m_bindPipeSet) {
			m_bindPipeSet.remove(name);
			m_manager.removePrimaryServer(name);
		}
	}

	/**
	 * Creates a pipe communication channel to the advertised primary server.
	 * 
	 * @param pa a peer advertisement
	 */
	private void bind(PeerAdvertisement pa, String[] hosts, String[] rdvs) {
		// External peers are accepted only when the setting is on and at least one rendezvous is
		// configured.
		boolean externalConnectionAllowed = (getSettings().allowExternalJxtaConnections()) && (rdvs != null) && (rdvs.length > 0);

		if (((hosts == null) || (hosts.length == 0)) && !externalConnectionAllowed) {
			return;
		}

		String peerName = pa.getName();

		// Responses are checked again here because the peer name is parsed below.
		if (!peerName.startsWith(getPrimaryServerString())) {
			// if the peer name is not a primary server, skip it
			return;
		}

		// "east_PrimaryJVueServer\srv2:1099" gives "srv2:1099". With no backslash, indexOf is -1
		// and the whole name is used.
		String peerAddr = peerName.substring(peerName.indexOf(NAME_SEPARATOR) + 1);

		synchronized (m_bindPipeSet) {
			// The address is reserved before the pipe exists, so concurrent responses for one peer
			// bind it only once. Peers rejected below stay reserved until deleteConnection removes
			// them.
			if (!m_bindPipeSet.contains(peerAddr)) {
				getLogger().debug(
						new StringBuffer().append("bind primary pipe for primary server ").append(peerAddr).toString());
			} else {
				return;
			}

			m_bindPipeSet.add(peerAddr);
		}

		// search the peer to see if it's in the list of potential primary servers
		if ((hosts != null) && isPeerAddressInList(peerAddr, hosts)) {
			// the host is in hosts list, so proceed.
		} else {
			getLogger().debug(
					new StringBuffer().append("Peer ").append(peerName).append(" is not in host list").toString());

			if (!externalConnectionAllowed) {
				return;
			}
		}

		// Get this server's host name and Rmi port.
		String hostName = m_manager.getSettings().getHostName();
		int rmiPort = m_manager.getSettings().getRMIPort();
		String source = new StringBuffer().append(hostName).append(PORT_SEPARATOR).append(rmiPort).toString();
		getLogger().debug(
				new StringBuffer().append("source=").append(source).append(" dest=").append(peerAddr).append(" hostName=").append(
						peerName).append(" hostname=").append(hostName).toString());
		
		try {
			boolean createPipe = false;

			InetAddress peerInetAddress = null;
			try {
				// An address with no ':' or an unresolvable host leaves this null. A pipe is then
				// made only for external peers.
				String peerStr = peerAddr.substring(0,peerAddr.indexOf(PORT_SEPARATOR));
				peerInetAddress = InetAddress.getByName(peerStr);
			} catch (Exception e) {
				peerInetAddress = null;
			}

			InetAddress jvueserverInetAddress = InetAddress.getByName(hostName);
			InetAddress localHostInetAddress = InetAddress.getLocalHost();

			// no pipe towards this very server
			if (peerInetAddress == null) {
				createPipe = externalConnectionAllowed;
			} else {
				// No pipe to this very server: the peer is compared with both the local host and
				// the configured host name.
				createPipe = !(localHostInetAddress.equals(peerInetAddress) || jvueserverInetAddress.equals(peerInetAddress));
			}

			if (createPipe) {
				getLogger().debug(new StringBuffer().append("Creating pipe for ").append(peerAddr).toString());

				/* Get the peer endpoint */
				EndpointAddress ea = getEndpointAddress(pa);
				ea.setServiceName(getServiceName());
				ea.setServiceParameter(getServiceParam());

				/* created the header of the message */
				Message header = m_endpoint.newMessage();
				// Tells the remote side this server's "host:rmiPort".
				header.setString("jvueserver.source", source);

				/* Create the connection */
				JXTAConnection connection = new JXTAConnection(m_manager, m_peerGroup.getPipeService(), peerAddr);
				// All connections share the same timer and the 10-second period.
				Tortoise t = new Tortoise(m_peerGroup, ea, header, connection, m_timer, m_period);
				connection.setPipe(t);
				m_manager.addPrimaryServer(peerAddr, connection);
			}
		} catch (Exception ex) {
			getLogger().debug("Error when creating primary pipe", ex);
			synchronized (m_bindPipeSet) {
				// Removing the reservation lets the next discovery round retry this peer.
				m_bindPipeSet.remove(peerAddr);
			}
		}
	}

	/**
	 * Tells if a specified peer address is listed among the specified list of host addresses.
	 * 
	 * @param peerAddress the peer address to look for
	 * @param hosts the host list where to search
	 * 
	 * @return a boolean value indicating if the peer address is in the hosts list
	 */
	private boolean isPeerAddressInList(String peerAddress, String[] hosts) {
		try {
			String peerIP = peerAddress.substring(0, peerAddress.indexOf(':'));
			int peerPort = Integer.parseInt(peerAddress.substring(peerAddress.indexOf(':') + 1));
			getLogger().debug(
					new StringBuffer().append("peer is ").append(peerIP).append(" port=").append(peerPort).toString());
			InetAddress peerInetAddress = InetAddress.getByName(peerIP);
			int i = 0;

			for (i = 0; i < hosts.length; i++) {
				try {
					String host = hosts[i].substring(0, hosts[i].indexOf(':'));
					int port = Integer.parseInt(hosts[i].substring(hosts[i].indexOf(':') + 1));
					getLogger().debug(new StringBuffer().append("compare with host ").append(host).append(" port=").append(port).toString());
					InetAddress hostInetAddress = InetAddress.getByName(host);

					// If we are able to resolve the host in the vueserver.ini file,
					// compare the sockets
					if ((peerPort == port) && peerInetAddress.equals(hostInetAddress)) {
						return true;
					}
				} catch (Exception ex) {
					getLogger().error("Possible malformed host in vueserver.ini", ex);
				}
			}
		} catch (Exception ex) {
			getLogger().error(new StringBuffer().append("Error when checking list of hosts for ").append(peerAddress).toString(), ex);
		}

		return false;
	}

	/**
	 * Create a pipe name given the source and destination of the connection.
	 *
	 * @param host the host name of the server
	 * @param source the source address in the host:port form
	 * @param dest the dest address in the host:port form
	 *
	 * @return the name of the pipe.
	 */
	private String createPipeName(String host, String source, String dest) {
		// ("h", "a:1", "b:2") gives "h\a:1/b:2".
		String pipeName = new StringBuffer().append(host).append(NAME_SEPARATOR).append(source).append(ADDRESS_SEPARATOR).append(dest).toString();
		getLogger().debug(new StringBuffer().append("Create pipe name ").append(pipeName).toString());
		return pipeName;
	}

	/**
	 * Gets the source address property out of the advertisement name.
	 *
	 * @param name the advertisement name
	 *
	 * @return the source of the connection
	 */
	private String getSourceFromName(String name) {
		// The text between the first backslash and the first '/'. "h\a:1/b:2.p" gives "a:1".
		String src = name.substring(name.indexOf(NAME_SEPARATOR) + 1, name.indexOf(ADDRESS_SEPARATOR));
		getLogger().debug(new StringBuffer().append("source for ").append(name).append(" is ").append(src).toString());
		return src;
	}

	/**
	 * Gets the destination address property out of the advertisement name.
	 *
	 * @param name the advertisement name
	 *
	 * @return the destination of the connection
	 */
	private String getDestinationFromName(String name) {
		// The text between the first '/' and the last '.'. "h\a:1/b:2.p" gives "b:2". It throws
		// when there is no '.' after the '/'.
		String destination = name.substring(name.indexOf(ADDRESS_SEPARATOR) + 1, name.lastIndexOf("."));
		getLogger().debug(new StringBuffer().append("dest for ").append(name).append(" is ").append(destination).toString());
		return destination;
	}

	/**
	 * Saves relay settings form jvueserver into JXTA configuration advertisement.
	 * 
	 * @param configAdv the peer group advertisement
	 */
	private void saveRelaySettings(PlatformConfig configAdv) {
		StructuredTextDocument param = null;

		try {
			param = (StructuredTextDocument) StructuredDocumentFactory.newStructuredDocument(MimeMediaType.XMLUTF8, "Parm");

			Element e = null;

			// Relay Server Params
			e = param.createElement("isServer", (new Boolean(getSettings().isRelayEnabled())).toString());
			param.appendChild(e);

			e = param.createElement("ServerMaximumClients");
			param.appendChild(e);

			e = param.createElement("ServerLeaseInSeconds");
			param.appendChild(e);

			// Relay Client Params
			e = param.createElement("isClient", (new Boolean(getSettings().usesRelay())).toString());
			param.appendChild(e);

			e = param.createElement("ClientMaximumServers");
			param.appendChild(e);

			e = param.createElement("ClientLeaseInSeconds");
			param.appendChild(e);

			e = param.createElement("ClientQueueSize", "20");
			param.appendChild(e);

			// Url of public relay servers
			String[] relaysList = getSettings().getHttpRelays();

			// Relays are appended in reverse order of the settings array. A null array throws, and
			// then no relay parameter is stored at all.
			for (int i = relaysList.length; i > 0; i--) {
				// Name of Relay server

				e = param.createElement("httpaddr", relaysList[i - 1]);
				param.appendChild(e);
			}

			relaysList = getSettings().getTcpRelays();

			for (int i = relaysList.length; i > 0; i--) {
				// Name of Relay server

				e = param.createElement("tcpaddr", relaysList[i - 1]);
				param.appendChild(e);
			}

			// Enable/Disable Relay Transport
			if (!getSettings().isRelayEnabled() && !getSettings().usesRelay()) {
				e = param.createElement("isOff");
				param.appendChild(e);
			}

			configAdv.putServiceParam(net.jxta.peergroup.PeerGroup.relayProtoClassID, param);
		} catch (Exception ex) {
			getLogger().error("Error setting relay config", ex);
		}
	}

	/**
	 * Saves proxy settings form jvueserver into JXTA configuration advertisement.
	 * 
	 * @param configAdv the peer group advertisement
	 */
	private void saveProxySettings(PlatformConfig configAdv) {
		StructuredTextDocument param = null;

		param = (StructuredTextDocument) StructuredDocumentFactory.newStructuredDocument(MimeMediaType.XMLUTF8, "Parm");

		Element e = null;

		// Enable/Disable Proxy service
		if (!getSettings().isProxyEnabled()) {
			e = param.createElement("isOff");
			param.appendChild(e);
		}

		// Replaces the proxy parameter set earlier in createAdvertisement.
		configAdv.putServiceParam(net.jxta.peergroup.PeerGroup.proxyClassID, param);
	}

	/**
	 * A static proxy authenticator class.
	 */
	private static class ProxyAuthenticator extends Authenticator {
		PasswordAuthentication password = null;

		/**
		 * Constructor for Proxy Authenticator class.
		 * 
		 * @param password the password for the peer
		 */
		public ProxyAuthenticator(PasswordAuthentication password) {
			super();
			this.password = password;
		}

		/**
		 * The same credentials are returned for every request made anywhere in the process.
		 */
		protected PasswordAuthentication getPasswordAuthentication() {
			return password;
		}
	} // end ProxyAuthenticator class
}
