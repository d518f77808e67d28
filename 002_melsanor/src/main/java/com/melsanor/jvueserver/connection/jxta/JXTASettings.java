/*
 * Reads JXTA networking options from JVueSettings, looking up each key first under the
 * "jvueserver.connection.jxta." prefix and falling back to the "jvueserver.collaboration." prefix.
 * Strings fall back when the first lookup is null, while booleans and integers fall back when the
 * first lookup returns the default value. List options are split on semicolons. When no group name
 * is configured, a random one is generated on each call.
 */
package com.melsanor.jvueserver.connection.jxta;

import com.melsanor.jvueserver.util.JVueSettings;

import java.util.StringTokenizer;

class JXTASettings {

  private final static String CONNECTION_PREFIX = "jvueserver.connection.jxta.";
  private final static String COLLABORATION_PREFIX = "jvueserver.collaboration.";

  private final JVueSettings settings;

  JXTASettings(final JVueSettings theSettings) {
    this.settings = theSettings;
  }

  /**
   * For example, "tcp.address" reads "jvueserver.connection.jxta.tcp.address" and, if that is
   * unset, "jvueserver.collaboration.tcp.address".
   */
  private String getStringProperty(final String theProp) {
    String result = this.settings.getStringProperty(CONNECTION_PREFIX + theProp, null);

    if (result == null) {
      result = this.settings.getStringProperty(COLLABORATION_PREFIX + theProp, null);
    }
    return result;
  }

  /**
   * Because the fallback is triggered by equality with the default, a connection key set
   * explicitly to the default still lets the collaboration key decide. Example: for tcp.enable
   * with default true, connection true and collaboration false gives false.
   */
  private boolean getBooleanProperty(final String theProp, final boolean theDefValue) {
    boolean result = this.settings.getBooleanProperty(CONNECTION_PREFIX + theProp, theDefValue);

    if (result == theDefValue) {
      result = this.settings.getBooleanProperty(COLLABORATION_PREFIX + theProp, theDefValue);
    }
    return result;
  }

  /**
   * Same rule as booleans: for tcp.port, connection 9700 (the default) and collaboration 9701
   * gives 9701.
   */
  private int getIntegerProperty(final String theProp, final int theDefValue) {
    int result = this.settings.getIntegerProperty(CONNECTION_PREFIX + theProp, theDefValue);

    if (result == theDefValue) {
      result = this.settings.getIntegerProperty(COLLABORATION_PREFIX + theProp, theDefValue);
    }
    return result;
  }

  public boolean isTcpEnabled() {
    return this.getBooleanProperty("tcp.enable", true);
  }

  public boolean isHttpEnabled() {
    return this.getBooleanProperty("http.enable", true);
  }

  public boolean isTcpMulticastEnabled() {
    return this.getBooleanProperty("tcp.multicast.enable", true);
  }

  public boolean isManualConfig() {
    return this.getBooleanProperty("config.manual", false);
  }

  public String getTcpAddress() {
    return this.getStringProperty("tcp.address");
  }

  public int getTcpPort() {
    return this.getIntegerProperty("tcp.port", 9700);
  }

  public String getTcpServer() {
    return this.getStringProperty("tcp.server");
  }

  public String getHttpAddress() {
    return this.getStringProperty("http.address");
  }

  public int getHttpPort() {
    return this.getIntegerProperty("http.port", 9800);
  }

  public String getHttpServer() {
    return this.getStringProperty("http.server");
  }

  public boolean isRendezVousEnabled() {
    return this.getBooleanProperty("rendezvous.enable", false);
  }

  /**
   * Returns null when unset, unlike the relay lists, which return an empty array. StringTokenizer
   * skips empty tokens, so "a;;b" gives ["a", "b"].
   */
  public String[] getRendezVous() {
    final String rendezVous = this.getStringProperty("rendezvous");
    String[] result = null;

    if (rendezVous != null) {
      final StringTokenizer st = new StringTokenizer(rendezVous, ";");
      result = new String[st.countTokens()];
      for (int i = 0; i < result.length; i++) {
        result[i] = st.nextToken();
      }
    }
    return result;
  }

  /**
   * The two prefixes use different key names here ("allowExternal" and "jxta.allowExternal"), and
   * the result is true if either key is true.
   */
  public boolean allowExternalJxtaConnections() {
    boolean result = this.settings.getBooleanProperty(CONNECTION_PREFIX + "allowExternal", false);

    if (!result) {
      result = this.settings.getBooleanProperty(COLLABORATION_PREFIX + "jxta.allowExternal", false);
    }
    return result;
  }

  /**
   * The key names also differ here ("proxy.enable" and "jxtaproxy.enable"); the result is true if
   * either key is true.
   */
  public boolean isProxyEnabled() {
    boolean result = this.settings.getBooleanProperty(CONNECTION_PREFIX + "proxy.enable", false);

    if (!result) {
      result = this.settings.getBooleanProperty(COLLABORATION_PREFIX + "jxtaproxy.enable", false);
    }
    return result;
  }

  public String getProxy() {
    return this.getStringProperty("proxy");
  }

  public boolean isRelayEnabled() {
    return this.getBooleanProperty("relay.server", false);
  }

  public boolean usesRelay() {
    return this.getBooleanProperty("relay.client", false);
  }

  /**
   * Returns an empty array rather than null when unset, so callers can loop over the result
   * directly.
   */
  public String[] getTcpRelays() {
    final String relays = this.getStringProperty("relay.tcp");
    String[] result = null;

    if (relays != null) {
      final StringTokenizer st = new StringTokenizer(relays, ";");
      result = new String[st.countTokens()];
      for (int i = 0; i < result.length; i++) {
        result[i] = st.nextToken();
      }
    } else {
      result = new String[0];
    }
    return result;
  }

  public String[] getHttpRelays() {
    final String relays = this.getStringProperty("relay.http");
    String[] result = null;

    if (relays != null) {
      final StringTokenizer st = new StringTokenizer(relays, ";");
      result = new String[st.countTokens()];
      for (int i = 0; i < result.length; i++) {
        result[i] = st.nextToken();
      }
    } else {
      result = new String[0];
    }
    return result;
  }

  /**
   * Without a configured group, every call generates a new random name, so two calls can return
   * different groups.
   */
  public String getGroup() {
    String result = this.getStringProperty("group");

    if (result == null) {
      result = this.createUniqueGroupName();
    }
    return result;
  }

  /**
   * Each part is Math.random() in [0, 1) scaled and cast to a long, giving two non-negative
   * numbers joined by "-".
   */
  private String createUniqueGroupName() {
    final long l1 = (long) (9.223372036854776E18 * Math.random());
    final long l2 = (long) (9.223372036854776E18 * Math.random());
    return l1 + "-" + l2;
  }
}
