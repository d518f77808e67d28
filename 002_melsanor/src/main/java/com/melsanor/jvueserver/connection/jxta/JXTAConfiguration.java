package com.melsanor.jvueserver.connection.jxta;

import com.melsanor.jvueserver.connection.ConnectionConfiguration;
import com.melsanor.jvueserver.connection.ConnectionManager;
import com.melsanor.jvueserver.logger.JVueLogger;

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
 * Configures JXTA for the connections of the JVue server.
 */
public final class JXTAConfiguration implements ConnectionConfiguration {
    private static final int RETRY_LIMIT = 42;

    /**
     * The name of the reconf file.
     */
    private static final String RECONF_FILE_NAME = "reconf";

    /**
     * Identifies the name of the configuration file used by JXTA.
     */
    private static final String PLATFORM_CONFIG_FILE_NAME = "PlatformConfig";

    /**
     * The peer names and the host addresses in a peer ID are separated by this
     * character.
     */
    private static final char PEER_NAME_SEPARATOR = '\\';

    /**
     * The host names and port number are separated by this character in a peer
     * ID.
     */
    private static final char HOST_PORT_SEPARATOR = ':';

    /**
     * Separates the source and destination in a pipe name.
     */
    private static final char PIPE_SEPARATOR = '/';

    /**
     * The suffix of the server string used in peer names of all JVue servers.
     */
    private static final String SERVER_NAME = "JVueServer";

    /**
     * The suffix of the server string used in peer names of primary JVue servers.
     */
    private static final String PRIMARY_SERVER_NAME = "PrimaryJVueServer";

    /**
     * The suffix of the server string used in peer names of secondary JVue servers.
     */
    private static final String SECONDARY_SERVER_NAME = "SecondaryJVueServer";

    /**
     * The sole instance of this class.
     */
    private static JXTAConfiguration instance;

    /**
     * Boolean reflecting the initialization status.
     */
    private boolean initialized = false;

    /**
     * The top JXTA peer group.
     */
    private PeerGroup netPeerGroup;

    /**
     * The JXTA peer group used for services we provide from a primary server.
     */
    private PeerGroup peerGroup;

    /**
     * The connection manager for our JVue server.
     */
    private ConnectionManager connectionManager;

    /**
     *The JXTA host address.
     */
    private String hostAddress ;

    /**
     *Timeout in millisec for reliable pipes.
     */
    private long pipeTimeoutMillis = 10000;

    /**
     * A shared timer passed to the pipes.
     */
    private Timer timer = new Timer();

    /**
     * The endpoint service of the JXTA peer group.
     */
    private EndpointServiceInterface endpointService;

    /**
     * The JVueLogger for JXTA messages.
     */
    private static final JVueLogger logger = JVueLogger.getJVueLogger("com.melsanor.jvueserver.collaboration.jxta");

    /**
     * Internal JXTA settings.
     */
    private JXTASettings settings;

    /**
     * Stores the connection names of primary servers that have already been bound.
     */
    private final Set connections = new HashSet();

    /**
     * Sole constructor.
     */
    private JXTAConfiguration() {
        hostAddress = "an uninitialized host...";
    }

    /**
     * Returns the sole instance of this class.
     */
    public static JXTAConfiguration getInstance() {
        // Creation is not synchronized, so two threads making the first call at the same moment
        // can each build their own instance.
        if (instance == null) {
            instance = new JXTAConfiguration();
        }
        return instance;
    }

    /**
     * Returns the JVueLogger for JXTA.
     */
    static JVueLogger getLogger() {
        return logger;
    }

    /**
     * Returns the JXTASettings for this JXTA environment.
     *
     * @return the JXTASettings for this JXTA environment
     */
    private JXTASettings getSettings() {
        return settings;
    }

    /**
     * Returns our JXTA service name.
     *
     * @return the JXTA service name for all JVue servers
     */
    private String getServiceName() {
        return JXTAConfiguration.class.getName();
    }

    /**
     * Returns our JXTA service parameter.
     *
     * @return the JXTA service parameter for all JVue servers
     */
    private String getServiceParam() {
        return peerGroup.getPeerGroupID().toString();
    }

    /**
     * Starts the primary server connection.
     */
    @Override
    public void startPrimaryServer() {
        if (!initialized) {
            throw new IllegalStateException("JXTA must be initialized before starting primary server");
        }
        endpointService = (EndpointServiceInterface) peerGroup.getEndpointService().getInterface();

        // Create a primary server endpoint listener to service JVue clients.
        StringBuffer serverAccessString = new StringBuffer();
        serverAccessString.append(getServiceName());
        serverAccessString.append(getServiceParam());
        String primaryGroupString = serverAccessString.toString();
        // The listener key is this class name followed by the peer group ID; bind sets the same
        // service name and parameter on the remote address, so the two must stay in agreement.
        endpointService.addListener(primaryGroupString, new JXTAConnectionServer(connectionManager, peerGroup, 200));
        //Get all primary peer groups from the JXTA network.
        getAllPrimaryPeerGroups();
    }

    /**
     * Starts the secondary server connection(s).
     */
    @Override
    public void startSecondaryServers() {
        // This is intentionally empty.
    }


    /**
     * Return the text which appears before the first underscore in a peer ID.
     *
     * @return the group name
     */
    private String getGroupString() {
        StringBuffer groupString = new StringBuffer();
        groupString.append(getSettings().getGroup());
        return groupString.toString();
    }

    /**
     * Return the server string which appears as the first part of all peer IDs.
     *
     * @return the server string from a peer ID
     */
    private String getServerString() {
        StringBuffer serverString = new StringBuffer();
        serverString.append(getGroupString());
        serverString.append("_");
        serverString.append(SERVER_NAME);
        return serverString.toString();
    }

    /**
     * Return the primary server string which appears as the first part of all
     * primary server peer IDs.
     *
     * @return the primary server string from a peer ID
     */
    private String getPrimaryServerString() {
        StringBuffer primaryServerString = new StringBuffer();
        primaryServerString.append(getGroupString());
        primaryServerString.append("_");
        primaryServerString.append(PRIMARY_SERVER_NAME);
        return primaryServerString.toString();
    }

    /**
     * Return the secondary server string which appears as the first part of all
     * secondary server peer IDs.
     *
     * @return the secondary server string from a peer ID
     */
    private String getSecondaryServerString() {
        StringBuffer secondaryServerString = new StringBuffer();
        secondaryServerString.append(getGroupString());
        secondaryServerString.append("_");
        secondaryServerString.append(SECONDARY_SERVER_NAME);
        return secondaryServerString.toString();
    }

    /**
     * Called by our connection manager to set up all our advertisements and
     * peer groups.
     *
     * @param manager the JVue server's connection manager
     */
    public synchronized void init(ConnectionManager manager) {
        // A second init with the same manager is a no-op, while one with a different manager
        // throws; this keeps the peer name and host address tied to one manager.
        if (initialized) {
            if (this.connectionManager != manager) {
                throw new IllegalStateException("JXTA is already configured with another manager...");
            }
            return;
        }
        this.connectionManager = manager;
        // The host address has the form host:port, using the RMI port, for example "srv1:1099".
        hostAddress = new StringBuffer().append(connectionManager.getSettings().getHostName()).append(HOST_PORT_SEPARATOR).append(connectionManager.getSettings().getRMIPort()).toString();

        settings = new JXTASettings(connectionManager.getSettings());
        // Credentials and the reconf file must be in place before setupJXTAConfiguration, because
        // configureTls reads the TLS system properties and the platform loads the configuration it
        // writes.
        initCredentials();
        createReconfigurationFile(getSettings().isManualConfig());
        // The PlatformConfig must be written to disk before configureNetGroup, because creating
        // the net peer group reads that file.
        setupJXTAConfiguration();
        configureNetGroup();
        getLogger().info("JXTA INIT DONE");
        // The flag stays false when configureNetGroup has only logged a failure, so peerGroup is
        // never null when startPrimaryServer runs.
        initialized = (peerGroup != null);
    }

    /**
     * Sets default TLS credentials unless they are already given as system properties.
     */
    private void initCredentials() {
        if (System.getProperty("net.jxta.tls.principal") == null) {
            System.setProperty("net.jxta.tls.principal", "server-principal");
        }
        if (System.getProperty("net.jxta.tls.password") == null) {
            System.setProperty("net.jxta.tls.password", "<TLS_PASSWORD>");
        }
    }

    /**
     * Configure our JXTA net peer group and create a peer group for primary
     * servers if we need to.
     */
    private void configureNetGroup() {
        try {
            netPeerGroup = PeerGroupFactory.newNetPeerGroup();
            try {
                // A null type with a zero-length... flushing with a null ID clears cached
                // advertisements of type 0, so discovery starts without stale peers from an
                // earlier run.
                netPeerGroup.getDiscoveryService().flushAdvertisements(null, 0);
            } catch (IOException e) {
                getLogger().error("Error while flushing advertisements", e);
            }
            getLogger().debug("Creating peer " + netPeerGroup.getPeerAdvertisement().getPeerID());
            peerGroup = netPeerGroup;
        } catch (Exception e) {
            getLogger().error("Failed to initialize JXTA", e);
        }
    }

    /**
     * Creates or deletes a file indicating our reconfigure flag.
     *
     * @param manualConfig true if the reconfigure file is supposed to exist, false if the system should not
     *             have a reconfigure file
     */
    private void createReconfigurationFile(boolean manualConfig) {
        try {
            // The default ".jxta/" ends in a separator, so plain concatenation gives
            // ".jxta/reconf"; a JXTA_HOME value without a trailing slash would join straight onto
            // the file name.
            String jxtaHome = System.getProperty("JXTA_HOME", ".jxta/");
            String reconfigurePath = RECONF_FILE_NAME;
            // jxtaHome can never be null here because getProperty was given a default.
            if (jxtaHome != null) {
                reconfigurePath = jxtaHome + RECONF_FILE_NAME;
            }
            getLogger().debug("CREATE RECONF " + reconfigurePath);
            File reconfFile = new File(reconfigurePath);
            if (manualConfig && !reconfFile.exists()) {
                getLogger().debug("Creating file " + RECONF_FILE_NAME);
                FileOutputStream stream = new FileOutputStream(reconfFile);
                stream.close();
            } else if (!manualConfig && reconfFile.exists()) {
                getLogger().debug("Deleting file " + RECONF_FILE_NAME);
                // The result of delete is ignored, so a file that cannot be removed stays in place
                // without any error being logged.
                reconfFile.delete();
            }
        } catch (Exception e) {
            getLogger().error("Error while deleting file " + RECONF_FILE_NAME, e);
        }
    }

    /**
     * Performs the tasks involved in creating the peer group advertisement.
     */
    private void setupJXTAConfiguration() {
        // TLS must be configured before createAdvertisement, since that method reads the root
        // certificate from TlsConfig.
        configureTls();
        PlatformConfig advertisement = createAdvertisement();
        // routerRdvMatch rewrites the rendezvous and HTTP parameters built by createAdvertisement,
        // so it has to run between creation and saving.
        routerRdvMatch(advertisement);
        saveAdvertisement(advertisement);
    }

    /**
     * Saves the advertisement to the PlatformConfig file in the home directory.
     *
     * @param advertisement the advertisement containing the new configuration
     */
    private void saveAdvertisement(PlatformConfig advertisement) {
        // createAdvertisement returns null when the root certificate cannot be read, and in that
        // case this call throws outside the try block.
        Document doc = advertisement.getDocument(new MimeMediaType("text/xml"));
        FileOutputStream fos = null;
        String fileName = getConfigurationFilePath();
        try {
            fos = new FileOutputStream(fileName);
            doc.sendToStream(fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            getLogger().error("Error while saving advertisement to disk", e);
        }
    }

    /**
     * Utility method to return the path to the PlatformConfig file.
     *
     * @return the path to the PlatformConfig file
     */
    private String getConfigurationFilePath() {
        String jxtaHome = System.getProperty("JXTA_HOME");
        String path = "";
        if (jxtaHome != null) {
            path = jxtaHome;
        } else {
            path = Config.JXTA_HOME;
        }
        // This path adds File.separator, while createAdvertisement and createReconfigurationFile
        // join JXTA_HOME directly, so the same property can lead to different files.
        return path + File.separator + PLATFORM_CONFIG_FILE_NAME;
    }

    /**
     * Load a Platform Config, or return null.
     * <p/>
     * If it fails for any reason other than a FileNotFoundException, it attempts to delete the
     * PlatformConfig so that the next retry will fix things up.
     */
    private PlatformConfig loadFrom(String filePath) {
        PlatformConfig pc = null; // JXTA PlatformConfig
        FileInputStream pcfis = null;
        File pcf = null;

        try {
            pcf = new File(filePath);
            pcfis = new FileInputStream(pcf);

            // A file whose root is a plain PeerAdvertisement is given the PlatformConfig type
            // attribute and parsed again, so the older format still loads.
            Advertisement adv = AdvertisementFactory.newAdvertisement(MimeMediaType.XMLUTF8, pcfis);

            if (adv instanceof PlatformConfig) {
                pc = (PlatformConfig) adv;
            } else if (adv instanceof PeerAdvertisement) {
                // Then the doctype has been messed with. Manually intuit
                // old behaviour.
                StructuredTextDocument stdoc = (StructuredTextDocument) adv.getDocument(MimeMediaType.XMLUTF8);

                // If it can be done, add the type attribute.
                if (stdoc instanceof Attributable) {
                    ((Attributable) stdoc).addAttribute("type", PlatformConfig.getAdvertisementType());
                }
                pc = (PlatformConfig) AdvertisementFactory.newAdvertisement(stdoc);
            } else {
                throw new IllegalArgumentException("Platform Config contains incorrect DOCTPYE : " + Advertisement.getAdvertisementType());
            }
            getLogger().debug("Recovered " + pcf.getAbsolutePath());
        } catch (FileNotFoundException io) {
            getLogger().debug("No Existing " + pcf.getAbsolutePath());
        } catch (Exception e) {
            getLogger().debug("Failed to Recover " + filePath + " due to exception.", e);

            // Then try and remove it if it is actually there.
            try {
                // Deleting an unreadable file lets the next call find no file and build a fresh
                // PlatformConfig instead.
                pcf.delete();
            } catch (Exception e2) {
                // We're stuck. Remove it by hand.
                getLogger().error("Could not remove " + filePath + ". Removed it by hand before retrying");
                // This is the only path that escapes loadFrom; every other failure returns null.
                throw new IllegalStateException("Could not remove " + filePath + ". Removed it by hand before retrying");
            }
            pc = null;
        } finally {
            try {
                if (pcfis != null) {
                    pcfis.close();
                }
                pcfis = null;
            } catch (Exception ignored) {
            }
        }
        return pc;
    }

    /**
     * Create a peer advertisement for our configuration.
     *
     * @return a peer advertisement for our configuration
     */
    private PlatformConfig createAdvertisement() {
        String jxtaHome = System.getProperty("JXTA_HOME", ".jxta/");
        PlatformConfig advertisement = loadFrom(jxtaHome + PLATFORM_CONFIG_FILE_NAME);
        try {
            if (null == advertisement) {
                advertisement =
                        (PlatformConfig) AdvertisementFactory.newAdvertisement(PlatformConfig.getAdvertisementType());

                // A new peer ID is generated only when no usable file exists, so the ID stays
                // stable across restarts while PlatformConfig can still be read.
                advertisement.setPeerID(IDFactory.newPeerID(PeerGroupID.worldPeerGroupID));
            }
            StringBuffer peerNameBuffer = new StringBuffer();
            StringBuffer addressBuffer = new StringBuffer();

            addressBuffer.append(connectionManager.getSettings().getHostName());
            addressBuffer.append(HOST_PORT_SEPARATOR);
            addressBuffer.append(connectionManager.getSettings().getRMIPort());
            String hostName = addressBuffer.toString();

            if (connectionManager.isPrimaryServer()) {
                peerNameBuffer.append(getPrimaryServerString());
                peerNameBuffer.append(PEER_NAME_SEPARATOR);
                peerNameBuffer.append(hostName);
            } else {
                peerNameBuffer.append(getSecondaryServerString());
                peerNameBuffer.append(PEER_NAME_SEPARATOR);
                peerNameBuffer.append(hostName);
            }
            // The peer name is "<group>_PrimaryJVueServer\host:port" or the secondary form, for
            // example "G_PrimaryJVueServer\srv1:1099". bind and discovery depend on this exact
            // layout.
            advertisement.setName(peerNameBuffer.toString());
            advertisement.setDebugLevel("warn");
            StructuredTextDocument paramDoc = (StructuredTextDocument) StructuredDocumentFactory.newStructuredDocument(new MimeMediaType("text", "xml"), "Parm");
            // turn off the proxy service by default
            paramDoc.appendChild(paramDoc.createElement("isOff"));
            advertisement.putServiceParam(PeerGroup.proxyClassID, paramDoc);

            // NOW Fix http advertisement
            StructuredTextDocument httpDoc = (StructuredTextDocument) advertisement.getServiceParam(PeerGroup.httpProtoClassID);
            StructuredTextDocument tcpDoc = (StructuredTextDocument) advertisement.getServiceParam(PeerGroup.tcpProtoClassID);
            HTTPAdv httpAdv = null;
            boolean isHttpOff = !getSettings().isHttpEnabled();
            TCPAdv tcpAdv = null;
            boolean isTcpOff = !getSettings().isTcpEnabled();
            // httpAdv and tcpAdv are always null at this point, so fresh advertisements are always
            // built and the httpDoc and tcpDoc read above are never used.
            if (httpAdv == null) {
                httpAdv = new HTTPAdv();
                httpAdv.setProtocol("http");
            }
            httpAdv.setPort(getSettings().getHttpPort());
            String httpHostAddress = getSettings().getHttpAddress();
            if (httpHostAddress == null) {
                httpAdv.setConfigMode("auto");
                httpAdv.setInterfaceAddress(InetAddress.getLocalHost().getHostAddress());
            } else {
                httpAdv.setConfigMode("manual");
                httpAdv.setInterfaceAddress(httpHostAddress);
            }
            String jxtaProxy = getSettings().getProxy();
            if (jxtaProxy != null) {
                String proxy = parseHttpProxyServer(jxtaProxy);
                if (proxy != null) {
                    httpAdv.setProxyEnabled(true);
                    // The proxy value keeps only the text after the first "="; for example,
                    // "http=p:80" becomes "p:80".
                    httpAdv.setProxy(proxy.substring(proxy.indexOf("=") + 1));
                } else {
                    httpAdv.setProxyEnabled(true);
                }
            }
            String httpServer = getSettings().getHttpServer();
            if (httpServer != null) {
                getLogger().debug("Setting HTTP server to " + httpServer);
                httpAdv.setServer(httpServer);
            }
            httpAdv.setServerEnabled(true);

            if (tcpAdv == null) {
                tcpAdv = (TCPAdv) AdvertisementFactory.newAdvertisement(TCPAdv.getAdvertisementType());
                tcpAdv.setProtocol("TCP");
            }
            int tcpPort = getSettings().getTcpPort();
            String tcpPortProp = System.getProperty("jxta.tcp.port");
            if (tcpPortProp != null) {
                try {
                    int tcpPortProperty = Integer.parseInt(tcpPortProp);
                    // Port values outside the range 0 to 65535, and values that are not numbers,
                    // are logged and ignored, so the port from the settings stays in effect.
                    if (tcpPortProperty >= 65536 || tcpPortProperty < 0) {
                        getLogger().debug("Property 'jxta.tcp.port' is not a valid port number : " + tcpPortProperty);
                    } else {
                        tcpPort = tcpPortProperty;
                    }
                } catch (NumberFormatException ignored) {
                    getLogger().debug("Property 'jxta.tcp.port' was not an integer : " + tcpPortProp);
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
                getLogger().debug("Setting TCP server to " + tcpServer);
                tcpAdv.setServer(tcpServer);
                tcpAdv.setServerEnabled(true);
            } else {
                tcpAdv.setServer("");
                tcpAdv.setServerEnabled(false);
            }

            String p = System.getProperty("jxta.proxy");
            if (p != null) {
                String proxy = parseHttpProxyServer(p);
                if (proxy != null) {
                    httpAdv.setProxyEnabled(true);
                    httpAdv.setProxy(proxy.substring(proxy.indexOf("=") + 1));
                    String proxyUser = System.getProperty("jxta.proxy.user");
                    String proxyPasswdStr = System.getProperty("jxta.proxy.password");
                    char[] proxyPasswd = null;
                    if (proxyPasswdStr != null) {
                        proxyPasswd = proxyPasswdStr.toCharArray();
                    }
                    if (proxyUser != null && proxyPasswd != null) {
                        PasswordAuthentication passwordAuth = new PasswordAuthentication(proxyUser, proxyPasswd);

                        Authenticator.setDefault(new ProxyAuthenticator(passwordAuth));
                    }
                    //remove proxy password info from system properties
                    System.setProperty("jxta.proxy.user", "");
                    // The credentials are cleared from the system properties after being handed to
                    // the default Authenticator, so they cannot be read back through
                    // System.getProperty afterwards.
                    System.setProperty("jxta.proxy.password", "");
                }
            } else if (httpAdv.getProxy() == null) {
                httpAdv.setProxy("myProxy.myDomain:8080");
                httpAdv.setProxyEnabled(false);
            }

            if (TlsConfig.willConfigureTls()) {
                getLogger().debug("Reconfig requested - TLS wanted config");
            }

            StructuredDocument newHttpTransport = StructuredDocumentFactory.newStructuredDocument(new MimeMediaType("text", "xml"), "Parm");
            // The transport advertisement is wrapped in a "Parm" root, and an "isOff" child is
            // appended below to disable the transport; routerRdvMatch looks for exactly this form.
            StructuredDocumentUtils.copyElements(newHttpTransport, newHttpTransport, (StructuredDocument) httpAdv.getDocument(new MimeMediaType("text", "xml")));

            // if the transport is disabled, mark it as off.
            if (isHttpOff) {
                newHttpTransport.appendChild(newHttpTransport.createElement("isOff"));
            }
            advertisement.putServiceParam(PeerGroup.httpProtoClassID, newHttpTransport);

            StructuredDocument newTCPTransport = StructuredDocumentFactory.newStructuredDocument(new MimeMediaType("text", "xml"), "Parm");
            StructuredDocumentUtils.copyElements(newTCPTransport, newTCPTransport, (StructuredDocument) tcpAdv.getDocument(new MimeMediaType("text", "xml")));

            // if the transport is disabled, mark it as off.
            if (isTcpOff) {
                newTCPTransport.appendChild(newTCPTransport.createElement("isOff"));
            }
            advertisement.putServiceParam(PeerGroup.tcpProtoClassID, newTCPTransport);
            saveRelaySettings(advertisement);
            saveProxySettings(advertisement);
        } catch (Exception e) {
            getLogger().error("Trouble while fixing advertisement. Hope for the best.", e);
        }

        // Now fix configuration for rendezvous
        StructuredTextDocument rendezvousMasterDoc = (StructuredTextDocument) StructuredDocumentFactory.newStructuredDocument(new MimeMediaType("text", "xml"), "Parm");
        // Rendezvous settings are written outside the try block, so they are saved even if the
        // transport setup above failed.
        rendezvousMasterDoc.appendChild(rendezvousMasterDoc.createElement("Rdv", "" + getSettings().isRendezVousEnabled()));
        String[] rendezVous = getSettings().getRendezVous();
        if (rendezVous != null) {
            for (int i = 0; i < rendezVous.length; i++) {
                rendezvousMasterDoc.appendChild(rendezvousMasterDoc.createElement("Addr", rendezVous[i]));
            }
        }
        advertisement.putServiceParam(PeerGroup.rendezvousClassID, rendezvousMasterDoc);

        StructuredTextDocument groupDoc = (StructuredTextDocument) StructuredDocumentFactory.newStructuredDocument(new MimeMediaType("text", "xml"), "Parm");
        String rootCert = null;
        try {
            rootCert = TlsConfig.getRootCert();
        } catch (IOException e) {
            getLogger().error("Cannot get root cert", e);
            // Returning null here makes saveAdvertisement fail when it calls getDocument.
            return null;
        }
        groupDoc.appendChild(groupDoc.createElement("RootCert", rootCert));
        advertisement.putServiceParam(PeerGroup.peerGroupClassID, groupDoc);
        return advertisement;
    }

    /**
     * Configure the Transport Layer Security of the advertisement.
     */
    private void configureTls() {
        String passwordPropertyValue = System.getProperty("net.jxta.tls.password");
        TlsConfig.init(System.getProperty("net.jxta.tls.principal"), passwordPropertyValue);
    }

    private String parseHttpProxyServer(String url) {
        // For a list such as "ftp=a;http=b:80", the "http=" entry is returned. A list with no http
        // entry, or a value without ";", is returned unchanged.
        if (url.indexOf(";") >= 0) {
            StringTokenizer st = new StringTokenizer(url, ";");
            while (st.hasMoreElements()) {
                String methodUrl = (String) st.nextElement();
                if (methodUrl.startsWith("http=")) {
                    return methodUrl;
                }
            }
        }
        return url;
    }

    /**
     * This method will fix the advertisement if we have a combination
     * of rendezvous and router while in http mode.
     */
    private void routerRdvMatch(PlatformConfig advertisement) {
        try {
            Enumeration rendevousMasterElements = null;
            Vector rdvAddrs = new Vector();
            try {
                TextElement rdvMaster = (TextElement) advertisement.getServiceParam(PeerGroup.rendezvousClassID);

                if (rdvMaster != null) {
                    rendevousMasterElements = rdvMaster.getChildren("Rdv");

                    Enumeration addrs = rdvMaster.getChildren("Addr");

                    while (addrs.hasMoreElements()) {
                        rdvAddrs.addElement(((TextElement) addrs.nextElement()).getTextValue());
                    }
                }
            } catch (Exception oops) {
                // Without rendezvous parameters there is nothing to copy.
            }

            // Since a spec has been given for the HTTPAdv, just fill it in.
            HTTPAdv httpAdv = null;
            boolean isHttpOff = false;

            try {
                Element httpTransport = advertisement.getServiceParam(PeerGroup.httpProtoClassID);
                Enumeration t = httpTransport.getChildren("isOff");

                if (t.hasMoreElements()) {
                    isHttpOff = true;
                }
                t = httpTransport.getChildren(TransportAdvertisement.getAdvertisementType());
                if (t.hasMoreElements()) {
                    httpAdv = (HTTPAdv) AdvertisementFactory.newAdvertisement((TextElement) t.nextElement());
                } else {
                    throw new IllegalStateException("Missing HTTP Transport Advertisement");
                }
            } catch (Exception failed) {
                httpAdv = new HTTPAdv();
                httpAdv.setProtocol("http");
                // When no usable HTTP parameters exist, a disabled default on port 9700 is used,
                // so that a transport document is still written.
                httpAdv.setPort(9700);
                httpAdv.setProxyEnabled(false);
                httpAdv.setServerEnabled(false);
                getLogger().error("httpAdv has vanished", failed);
            }

            Vector _tempTCP = new Vector();
            Vector _tempHTTP = new Vector();
            String addrs;
            int numTCP = 0;
            Random generator = new Random();      // used for randomnizing
            int index;

            for (Enumeration e = rdvAddrs.elements(); e.hasMoreElements();) {
                addrs = (String) e.nextElement();
                // if this is a tcp address, skip it. Don't add robustness at this point
                // whatsoever
                if (addrs.startsWith("tcp://")) {
                    continue;
                }

                // strip the "http://" prefix
                addrs = addrs.substring(7);
                numTCP++;
                // Choosing a random slot from 0 to numTCP-1 as each address is added shuffles the
                // HTTP rendezvous, so peers do not all contact the same one first.
                index = generator.nextInt(numTCP);     // Get the location to insert the http Address
                _tempTCP.insertElementAt(addrs, index);
                _tempHTTP.insertElementAt("http://" + addrs, index);
            }

            // When HTTP is off, numHTTP is 0, so the non-HTTP addresses are placed at the front
            // among the HTTP ones instead of after them.
            int numHTTP = (!isHttpOff) ? numTCP : 0;
            int numRest = 0;

            // Now add the rest.
            for (Enumeration e = rdvAddrs.elements(); e.hasMoreElements();) {
                addrs = (String) e.nextElement();
                // if this is an http address, it has already been added
                if (addrs.startsWith("http://")) {
                    continue;
                }

                numRest++;
                int index2 = generator.nextInt(numRest);
                // Non-HTTP addresses are shuffled into positions after the HTTP block, in the same
                // way.
                _tempHTTP.insertElementAt(addrs, numHTTP + index2);
            }

            StructuredTextDocument httpMasterDoc = (StructuredTextDocument) StructuredDocumentFactory.newStructuredDocument(new MimeMediaType("text", "xml"), "Parm");

            if ((rendevousMasterElements != null) && rendevousMasterElements.hasMoreElements()) {
                StructuredDocumentUtils.copyElements(httpMasterDoc, httpMasterDoc, (Element) rendevousMasterElements.nextElement());
            }
            for (Enumeration e = _tempHTTP.elements(); e.hasMoreElements();) {
                addrs = (String) e.nextElement();

                httpMasterDoc.appendChild(httpMasterDoc.createElement("Addr", addrs));
            }
            StructuredDocument newHttpTransport = StructuredDocumentFactory.newStructuredDocument(new MimeMediaType("text", "xml"), "Parm");
            StructuredDocumentUtils.copyElements(newHttpTransport, newHttpTransport, (StructuredDocument) httpAdv.getDocument(new MimeMediaType("text", "xml")));

            // if the transport was off, then restore it as off.
            if (isHttpOff) {
                newHttpTransport.appendChild(newHttpTransport.createElement("isOff"));
            }
            advertisement.putServiceParam(PeerGroup.httpProtoClassID, newHttpTransport);
            advertisement.putServiceParam(PeerGroup.rendezvousClassID, httpMasterDoc);
        } catch (Exception woops) {
        }
    }

    /**
     *Get a list of all primary servers on the JXTA peer group. We find if they are actually primary servers
     * by how the peer name is formed -- primary names start with the primary server string while secondary
     * names start with the secondary server string.
     */
    private void getAllPrimaryPeerGroups() {
        final String[] hosts = connectionManager.getSettings().getHostsList();
        final String[] rendezVous = getSettings().getRendezVous();
        getLogger().debug("Get all primary peer groups hosts=" + hosts);
        if (hosts != null) {
            for (int i = 0; i < hosts.length; i++) {
                getLogger().debug("host " + i + " is " + hosts[i]);
            }
        }
        if (rendezVous != null) {
            for (int i = 0; i < rendezVous.length; i++) {
                getLogger().debug("RDV " + i + " is " + rendezVous[i]);
            }
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getLogger().debug("GETTING PRIMARY SERVERS...");
                DiscoveryService disc = peerGroup.getDiscoveryService();
                JXTADiscoveryListener dl = new JXTADiscoveryListener(JXTAConfiguration.this, hosts, rendezVous);
                disc.addDiscoveryListener(dl);
                // This thread never ends and, unlike the Timer, is not a daemon thread, so it can
                // keep the JVM alive. It repeats the discovery query every 20 seconds.
                while (true) {
                    try {
                        StringBuffer hostAndPort = new StringBuffer();
                        hostAndPort.append(getPrimaryServerString());
                        hostAndPort.append("*");
                        String hp = hostAndPort.toString();
                        // The query asks for peer advertisements whose Name matches the primary
                        // prefix followed by a wildcard, taking up to 20 per peer. Responses reach
                        // JXTADiscoveryListener.bind.
                        disc.getRemoteAdvertisements(null, 0, "Name", hp, 20, null);
                    } catch (Exception ex) {
                        getLogger().error("An exception occured, we can't create the peer pipes for " + getClass().getName(), ex);
                    }
                    try {
                        Thread.sleep(20000);
                    } catch (Exception ignored) {
                        getLogger().error("Exception while sleeping", ignored);
                    }
                }
            }
        };
        new Thread(runnable, "Primary : Getting pipe info thread").start();
    }

    /**
     * Get the endpoint address for this peer.
     *
     * @param adv The peer advertisement.
     * @return the endpoint address of this peer.
     */
    private EndpointAddress getEndpointAddress(PeerAdvertisement adv) {
        String stringId = adv.getPeerID().toString();
        int offset = "urn:jxta:".length();

        // The ID must have something after the "urn:jxta:" prefix; otherwise null is returned, and
        // bind would then fail on it with an exception that gets logged.
        if (stringId.length() < offset + 1) {
            return null;
        }
        return endpointService.newEndpointAddress("jxta://" + stringId.substring(offset));
    }

    /**
     * Deletes a connection to a primary server.
     *
     * @param peerName the connection name of the primary server
     */
    void deleteConnection(String peerName) {
        synchronized (connections) {
            connections.remove(peerName);
            connectionManager.removePrimaryServer(peerName);
        }
    }

    /**
     * Create a pipe for this peer if it needs to. This effectively binds the peer group pipe.
     *
     * @param adv The PeerAdvertisement to bind to.
     * @param hosts The list of hosts specified in vueserver.ini
     * @param rendezVous The list of rendezvous urls.
     */
    final void bind(PeerAdvertisement adv, String[] hosts, String[] rendezVous) {
        // With no host list, peers are bound only when external connections are allowed and at
        // least one rendezvous is configured.
        boolean external = getSettings().allowExternalJxtaConnections() && rendezVous != null && rendezVous.length > 0;
        if (hosts != null && hosts.length != 0 || external) {
            String hostName = adv.getName();
            String prefix = getPrimaryServerString();

            // If the peer group advertisement is not for a primary JVue server, return immediately.
            if (!hostName.startsWith(prefix)) {
                return;
            }
            // dest is the "host:port" part after the backslash in the peer name.
            String dest = hostName.substring(hostName.indexOf(PEER_NAME_SEPARATOR) + 1);
            // Do not bind pipe endpoint two times for the same host/port...
            synchronized (connections) {
                // dest is recorded before the host-list check, so a rejected peer stays in the set
                // and is never checked again until deleteConnection removes it.
                if (connections.contains(dest)) {
                    return;
                }
                getLogger().debug("bind primary pipe for primary server " + dest);
                connections.add(dest);
            }
            // Peers outside the host list are only accepted for external connections.
            if (hosts == null || !isPeerAddressInList(dest, hosts)) {
                getLogger().debug("Peer " + hostName + " is not in host list");
                if (!external) {
                    return;
                }
            }
            String localHostName = connectionManager.getSettings().getHostName();
            StringBuffer hpBuffer = new StringBuffer();
            String hostNamePort = hpBuffer.append(localHostName).append(HOST_PORT_SEPARATOR).append(connectionManager.getSettings().getRMIPort()).toString();
            String source = hostNamePort;

            getLogger().debug("source=" + source + " dest=" + dest + " hostName=" + hostName + " hostname=" + localHostName);
            try {
                InetAddress peerInet = null;
                try {
                    peerInet = InetAddress.getByName(dest.substring(0, dest.indexOf(HOST_PORT_SEPARATOR)));
                } catch (Exception ignored) {
                }
                InetAddress selfInet = InetAddress.getByName(localHostName);
                InetAddress loopInet = InetAddress.getLocalHost();

                boolean isTcpConnection = false;

                // If the peer host cannot be resolved, a pipe is created only in external mode. A
                // peer that resolves to this machine, whether through the loopback or its own
                // name, never gets a pipe.
                if (peerInet == null) {
                    isTcpConnection = external;
                } else {
                    isTcpConnection = !loopInet.equals(peerInet);
                    isTcpConnection = isTcpConnection && !selfInet.equals(peerInet);
                }

                // Create a pipe only to peers other than this server.
                if (isTcpConnection) {
                    getLogger().debug("Creating pipe for " + dest);

                    EndpointAddress destEndpointAddress = getEndpointAddress(adv);
                    destEndpointAddress.setServiceName(getServiceName());
                    destEndpointAddress.setServiceParameter(getServiceParam());
                    Message pipemsg = endpointService.newMessage();
                    pipemsg.setString("jvueserver.source", source);

                    JXTAConnection conn = new JXTAConnection(connectionManager, peerGroup.getPipeService(), dest);
                    // The pipe shares the single Timer and the pipe timeout of 10000 ms with all
                    // other pipes.
                    conn.setPipe(new Tortoise(peerGroup, destEndpointAddress, pipemsg, conn, timer, pipeTimeoutMillis));

                    // A failure before this line removes dest from connections again, so a later
                    // discovery can retry it.
                    connectionManager.addPrimaryServer(dest, conn);
                }
            } catch (Exception e) {
                getLogger().debug("Error when creating primary pipe", e);
                synchronized (connections) {
                    connections.remove(dest);
                }
            }
        }
    }

    /**
     * Determines if the host address from the peer advertisement is in the list of hosts. We pass the address
     * string from the peer advertisement for the host name. The host part of the address is the first
     * part of the peer ID string, up to the colon. The host address string contains the host address
     * followed by a colon followed by the port number.
     *
     * @param peerHostAddress the address string for a peer
     * @param hosts the list of hosts from vueserver.ini
     *
     * @return true if the peer appears in the list of hosts, false if it does not
     */
    private boolean isPeerAddressInList(String peerHostAddress, String[] hosts) {
        try {
            String host = peerHostAddress.substring(0, peerHostAddress.indexOf(HOST_PORT_SEPARATOR));
            // Both the peer and each host entry must have the form "host:port". Hosts are compared
            // by resolved InetAddress, so different names for the same address still match.
            int peerPort = Integer.parseInt(peerHostAddress.substring(peerHostAddress.indexOf(HOST_PORT_SEPARATOR) + 1));
            getLogger().debug("peer is " + host + " port=" + peerPort);
            InetAddress peerHostInet = InetAddress.getByName(host);
            boolean foundHost = false;
            for (int i = 0; i < hosts.length; i++) {
                try {
                    String hostName = hosts[i].substring(0, hosts[i].indexOf(HOST_PORT_SEPARATOR));
                    int httpPort = Integer.parseInt(hosts[i].substring(hosts[i].indexOf(HOST_PORT_SEPARATOR) + 1));
                    getLogger().debug("compare with host " + hostName + " port=" + httpPort);
                    InetAddress hostInet = InetAddress.getByName(hostName);
                    if (peerPort == httpPort && peerHostInet.equals(hostInet)) {
                        foundHost = true;
                        break;
                    }
                } catch (Exception eiophost) {
                    // A malformed entry is skipped, and the remaining hosts are still checked.
                    getLogger().error("Possible malformed host in vueserver.ini", eiophost);
                }
            }
            return foundHost;
        } catch (Exception e) {
            getLogger().error("Error when checking list of hosts for " + peerHostAddress, e);
            return false;
        }
    }

    /**
     * Creates a pipe name for a connection, of the form extension\source/dest. This connection will go
     * from source to destination.
     *
     * @param extension the leading part of the pipe name
     *
     * @param source the peer for the primary server endpoint
     * @param dest the peer for the secondary server endpoint
     */
    private String createPipeName(String extension, String source, String dest) {
        StringBuffer pipeName = new StringBuffer();
        pipeName.append(extension);
        pipeName.append(PEER_NAME_SEPARATOR);
        pipeName.append(source);
        pipeName.append(PIPE_SEPARATOR);
        pipeName.append(dest);
        getLogger().debug("Create pipe name " + pipeName.toString());
        return pipeName.toString();
    }

    /**
     * Gets the peer for the primary server endpoint from the pipe name. We use the convention that the peer name
     * appears between the EXT\ at the beginning and the / that separates the source and destination.
     *
     * @param name the name of the pipe
     * @return the peer name of the primary server endpoint of the pipe
     */
    private String getSourceFromName(String name) {
        StringBuffer sourceBuffer = new StringBuffer();
        // For the name "EXT\a:1/b:2.ext", the source is "a:1". A name that has no "/" throws.
        sourceBuffer.append(name.substring(name.indexOf(PEER_NAME_SEPARATOR) + 1, name.indexOf(PIPE_SEPARATOR)));
        String source = sourceBuffer.toString();
        getLogger().debug("source for " + name + " is " + source);
        return source;
    }

    /**
     * Gets the peer for the secondary server endpoint from the pipe name. We use the convention that the peer name
     * appears between the / that separates the source and destination and the .ext at the end.
     *
     * @param name the name of the pipe
     *
     * @return the peer name of the secondary server endpoint of the pipe
     */
    private String getDestinationFromName(String name) {
        StringBuffer destBuffer = new StringBuffer();
        // For the name "EXT\a:1/b:2.ext", the destination is "b:2", cut at the last "." in the
        // name.
        destBuffer.append(name.substring(name.indexOf(PIPE_SEPARATOR) + 1, name.lastIndexOf(".")));
        String dest = destBuffer.toString();
        getLogger().debug("dest for " + name + " is " + dest);
        return dest;
    }

    /**
     * Saves all the relay settings into the platform config.
     *
     * @param adv the PlatformConfig
     */
    private void saveRelaySettings(PlatformConfig adv) {
        // Now fix configuration for relay
        try {
            StructuredTextDocument doc = (StructuredTextDocument) StructuredDocumentFactory.newStructuredDocument(MimeMediaType.XMLUTF8, "Parm");
            TextElement e = null;
            e = doc.createElement("isServer", new Boolean(getSettings().isRelayEnabled()).toString());
            doc.appendChild(e);
            e = doc.createElement("ServerMaximumClients");
            doc.appendChild(e);
            e = doc.createElement("ServerLeaseInSeconds");
            doc.appendChild(e);
            e = doc.createElement("isClient", new Boolean(getSettings().usesRelay()).toString());
            doc.appendChild(e);
            e = doc.createElement("ClientMaximumServers");
            doc.appendChild(e);
            e = doc.createElement("ClientLeaseInSeconds");
            doc.appendChild(e);
            e = doc.createElement("ClientQueueSize", "20");
            doc.appendChild(e);
            String[] httpAddrs = getSettings().getHttpRelays();

            // The addresses are appended in reverse order, from last to first.
            for (int i = httpAddrs.length; i-- > 0;) {
                e = doc.createElement("httpaddr", httpAddrs[i]);
                doc.appendChild(e);
            }
            String[] tcpAddrs = getSettings().getTcpRelays();

            for (int i = tcpAddrs.length; i-- > 0;) {
                e = doc.createElement("tcpaddr", tcpAddrs[i]);
                doc.appendChild(e);
            }
            // The relay service is marked off only when it is neither a relay server nor a relay
            // client.
            if (!getSettings().isRelayEnabled() && !getSettings().usesRelay()) {
                doc.appendChild(doc.createElement("isOff"));
            }
            adv.putServiceParam(PeerGroup.relayProtoClassID, doc);
        } catch (Exception e) {
            getLogger().error("Error setting relay config", e);
        }
    }

    /**
     * Saves the proxy settings into the platform config.
     *
     * @param adv the PlatformConfig
     */
    private void saveProxySettings(PlatformConfig adv) {
        StructuredTextDocument newProxyParam = (StructuredTextDocument) StructuredDocumentFactory.newStructuredDocument(MimeMediaType.XMLUTF8, "Parm");

        if (!getSettings().isProxyEnabled()) {
            newProxyParam.appendChild(newProxyParam.createElement("isOff"));
        }
        // This parameter replaces the proxy parameter set earlier in createAdvertisement, so the
        // proxy setting alone decides it.
        adv.putServiceParam(PeerGroup.proxyClassID, newProxyParam);
    }

    /**
     * The Proxy Authenticator
     */
    private static class ProxyAuthenticator extends Authenticator {

        PasswordAuthentication credentials = null;

        /**
         * Create a ProxyAuthenticator
         *
         * @param credentials
         *            used
         */
        public ProxyAuthenticator(PasswordAuthentication credentials) {
            super();
            this.credentials = credentials;
        }

        /**
         * Return Proxy credentials
         *
         * @return PasswordAuthentication proxy credentials
         */
        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            return credentials;
        }
    }
}
