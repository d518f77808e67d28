package com.melsanor.jvueserver.connection.jxta;

import com.melsanor.jvueserver.util.JVueSettings;

import java.util.StringTokenizer;

/**
 * Settings for the jxta connection.
 */
class JXTASettings {

  private static final String PREFIX_JXTA = "jvueserver.connection.jxta.";
  private static final String PREFIX_CLB = "jvueserver.collaboration.";
  private final JVueSettings m_settings;

  /**
   * The connection settings.
   * @param settings the settings to use.
   */
  JXTASettings(JVueSettings settings) {
    m_settings = settings;
  }

  /**
   * Helper function for getting the property values.
   * @param key the key to get the value of.
   * @return the value; null, if not found.
   */
  private String getStringProperty(String key) {
    // check the jxta connection property
    String value = m_settings.getStringProperty(PREFIX_JXTA + key, null);

    // A key under the connection prefix always wins; the collaboration prefix is only a fallback.
    if (value == null) {
      // no jxta connection property; check the clb collaboration property
      value = m_settings.getStringProperty(PREFIX_CLB + key, null);
    }

    return value;
  }

  /**
   * Helper function for getting the property values.
   * @param key the key to get the value of.
   * @param defaultValue the default value, if not found.
   * @return the value; defaultValue, if not found.
   */
  private boolean getBooleanProperty(String key, boolean defaultValue) {
    // check the jxta connection property
    boolean value = m_settings.getBooleanProperty(PREFIX_JXTA + key, defaultValue);

    // The collaboration key is also read when the connection key is set explicitly to the default
    // value, so an explicit default there can be overridden.
    if (value == defaultValue) {
      // no jxta connection property; check the clb collaboration property
      value = m_settings.getBooleanProperty(PREFIX_CLB + key, defaultValue);
    }

    return value;
  }

  /**
   * Helper function for getting the property values.
   * @param key the key to get the value of.
   * @param defaultValue the default value, if not found.
   * @return the value; defaultValue, if not found.
   */
  private int getIntegerProperty(String key, int defaultValue) {
    // check the jxta connection property
    int value = m_settings.getIntegerProperty(PREFIX_JXTA + key, defaultValue);

    // As with booleans, a connection value equal to the default falls through to the collaboration
    // key.
    if (value == defaultValue) {
      // no jxta connection property; check the clb collaboration property
      value = m_settings.getIntegerProperty(PREFIX_CLB + key, defaultValue);
    }

    return value;
  }

	/**
	 * Returns whether TCP Multicast is enabled.
	 * @return true if TCP Multicast is enabled, false otherwise.
	 */
	public boolean isTcpMulticastEnabled() {
        return getBooleanProperty("tcp.multicast.enable", true);
	}

	/**
	 * Returns whether the peer is configured manually.
	 *
	 * @return Returns if manual configuration.
	 */


    public boolean isManualConfig() {
        return getBooleanProperty("config.manual", false);
	}

	/**
	 * The TCP address for this peer.
	 * @return The TCP address.
	 */


	public String getTcpAddress() {
		return getStringProperty("tcp.address");
	}

	/**
	 * The TCP port for this peer.
	 * @return The TCP port.
	 */


	public int getTcpPort() {
        // Without either key the port is 9700.
        return getIntegerProperty("tcp.port", 9700);
	}

	/**
	 * The name of the specific TCP server interface to bind this peer to.
	 * @return The server to bind the TCP interface to.
	 */


	public String getTcpServer() {
        return getStringProperty("tcp.server");
	}

	/**
	 * The HTTP address for this peer.
	 * @return The HTTP address.
	 */


	public String getHttpAddress() {
        return getStringProperty("http.address");
	}

	/**
	 * The HTTP port for this peer.
	 * @return The HTTP port.
	 */


	public int getHttpPort() {
        // Without either key the port is 9800.
        return getIntegerProperty("http.port", 9800);
	}

	/**
	 * The name of the specific HTTP server interface to bind this peer to.
	 * @return The server to bind the HTTP interface to.
	 */


	public String getHttpServer() {
        return getStringProperty("http.server");
	}

	/**
	 * Returns whether rendezvous is enabled.
	 * @return true if rendezvous is enabled, false otherwise.
	 */
	public boolean isRendezVousEnabled() {
		return getBooleanProperty("rendezvous.enable", false);
	}

	/**
	 * Returns the rendezvous.
	 * @return the rendezvous.
   */
  public String[] getRendezVous() {
    // Entries are separated by ';'; StringTokenizer skips empty tokens, so "a;;b" gives two
    // entries.
    String rendezvous = getStringProperty("rendezvous");
		String[] rendez = null;

		if (rendezvous!=null){
			StringTokenizer st = new StringTokenizer(rendezvous,";");
			int tokenCount = st.countTokens();
			rendez = new String[tokenCount];
			for (int i=0;i<tokenCount;i++){
				rendez[i] = st.nextToken();
				}
		}


    // Unlike the relay lists, this returns null, not an empty array, when no rendezvous is
    // configured.
    return rendez;
	}

  /**
   * Returns whether external JXTA connections are allowed.
   * @return true if external JXTA connections are allowed,
   * false otherwise.
   */
  public boolean allowExternalJxtaConnections() {
    // These full key names do not follow the PREFIX + key pattern, so both names must be kept in
    // step if renamed.
    boolean extNetworkEnabled = m_settings.getBooleanProperty("jvueserver.connection.jxta.allowExternal", false);

    // true from either key enables external connections.
    if (!extNetworkEnabled) {
      // no jxta connection property; check the clb collaboration property
      extNetworkEnabled = m_settings.getBooleanProperty("jvueserver.collaboration.jxta.allowExternal", false);
    }

    return extNetworkEnabled;
  }

  /**
   * Returns whether the Jxta proxy is enabled.
	 * @return true if the Jxta proxy is enabled, false otherwise.
	 */

	public boolean isProxyEnabled(){
    boolean proxy = m_settings.getBooleanProperty("jvueserver.connection.jxta.proxy.enable", false);

    if (!proxy) {
      // no jxta connection property; check the clb collaboration property
      proxy = m_settings.getBooleanProperty("jvueserver.collaboration.jxtaproxy.enable", false);
    }

    return proxy;
	}

	/**
	 * The name of the proxy.
	 * @return The name of the proxy.
	 */
	public String getProxy(){
		return getStringProperty("proxy");
	}

	/**
	 * Returns whether this peer is enabled as a relay.
	 * @return true if this peer is enabled as a relay, false otherwise.
	 */
	public boolean isRelayEnabled() {
		return getBooleanProperty("relay.server", false);
	}

	/**
	 * Returns whether the peer uses a relay.
	 * @return true if this peer uses a relay, false otherwise.
	 */
	public boolean usesRelay() {
		return getBooleanProperty("relay.client", false);
	}

	/**
	 * Returns the TCP relays.
	 * @return the TCP relays.
   */
  public String[] getTcpRelays() {
    String relay = getStringProperty("relay.tcp");
		String[] rdv = null;

		if (relay!=null){
			StringTokenizer st = new StringTokenizer(relay,";");
			int tokenCount = st.countTokens();
			rdv = new String[tokenCount];
			for (int i=0;i<tokenCount;i++){
				rdv[i] = st.nextToken();
				}
		}
		else
			rdv = new String[0];


    return rdv;
	}

	/**
	 * Returns the HTTP relays.
	 * @return the HTTP relays.
   */
  public String[] getHttpRelays() {
    String relay = getStringProperty("relay.http");
    String[] rdv;

		if (relay!=null){
			StringTokenizer st = new StringTokenizer(relay,";");
			int tokenCount = st.countTokens();
			rdv = new String[tokenCount];
			for (int i=0;i<tokenCount;i++){
				rdv[i] = st.nextToken();
				}
		}
		else
			rdv = new String[0];


    return rdv;
	}

	/**
	 * Returns the Networked Peer Group Name.
	 *
	 * @return the Networked Peer Group Name.
	 */
	public String getGroup(){
    String group = getStringProperty("group");
    if ( group == null ){
			// Without a configured group, every call builds a new random name, so two calls give
			// different groups.
			group = createUniqueGroupName();
		}
		return group;
	}

	/**
	 * Returns a group name made of two random longs.
	 */
	private String createUniqueGroupName(){

			// Math.random() is in [0, 1), so each part is a non-negative long, giving names like
			// "4611686018427387904-17".
			long bottom = (long) (9223372036854775807d * Math.random());
			long top = (long) (9223372036854775807d * Math.random());

			return bottom + "-" + top;
	}
}
