/*
 * Gathers the server's settings from three sources: a version bundle on the classpath, the
 * properties file named at construction, and an INI file that sits under a base directory reported
 * by native license-manager calls. The constructor loads the properties file twice, once as flat
 * Properties and once as a sectioned file. Typed getters look up a key and fall back to a default,
 * and some let JVM system properties take precedence. INI-based getters return their defaults
 * until loadIniFile has filled m_iniSettings. Directory getters may create folders and write the
 * paths they resolve back into the INI settings.
 */
package com.melsanor.jvueserver.util;

import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.CJNILicenseManager;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.util.JavaVendor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

public class JVueSettings implements JVueServerDefs
{
  private final static JVueLogger m_logger = JVueLogger.getJVueLogger(JVueSettings.class);

  /**
   * Stays null when the version resource is absent or unreadable, and the build getters then
   * return null.
   */
  private ResourceBundle m_resBundle = null;
  /**
   * The flat view of the constructor's file, read by getStringProperty and by every typed property
   * getter.
   */
  private final Properties m_properties = new Properties();
  /**
   * The same file parsed into sections, used only for the "Options" lookups in
   * getSystemStringProperty.
   */
  private final SectionPropertiesFile m_propSettings = new SectionPropertiesFile();
  
  /**
   * Filled only by loadIniFile, and later updated by putIniSetting, removeIniSetting and
   * createDirEntry.
   */
  private final SectionPropertiesFile m_iniSettings = new SectionPropertiesFile();

  /**
   * Caches the native DLL version info, but only once a call succeeds; while it stays null, each
   * getDllFileVersionInfo call tries the native side again.
   */
  private String [] m_dllInfo = null;
  
  /**
   * Static, so one lock object is shared by all instances; setJNILock can swap it for another.
   */
  private static Object m_jniLock = new Object();



  /**
   * Loads the bundle and then the properties. Neither step throws: failures are logged or ignored,
   * and the lookups then fall back to their defaults.
   */
  public JVueSettings(String file)
  {
    loadResourceBundle();
    loadProperties(file);
  }

  private static JVueLogger getLogger()
  { return(JVueSettings.m_logger); }

  private final void loadResourceBundle()
  {
    // The resource path is absolute on the classpath; a null stream means the resource is missing.
    InputStream stream = JVueSettings.class.getResourceAsStream("/com/melsanor/jvueserver/version.properties");
    if (stream != null)
    {
      try
      {
        m_resBundle = new PropertyResourceBundle(stream);
        stream.close();
      }
      catch (IOException ex)
      {
      }
    }
  }

  private final void loadProperties(String fileName)
  {
    // Clearing first means keys from any earlier load are dropped, not merged.
    m_properties.clear();

    File file = new File(fileName);

    getLogger().info("Loading properties from file: " + fileName);
    try
    {
      FileInputStream fin = new FileInputStream(file);
      m_properties.load(new BufferedInputStream(fin));
      fin.close();
    }
    catch (Exception ex)
    { getLogger().error("Failed to load properties", ex); }

    m_propSettings.clear();
    // A second stream is opened because the first was consumed, and a failure in either load does
    // not stop the other.
    try
    {
      FileInputStream fin = new FileInputStream(file);
      m_propSettings.load(new BufferedInputStream(fin));
      fin.close();
    }
    catch (Exception ex)
    { getLogger().error("Failed to load property settings", ex); }
  }

  public final void loadIniFile()
  {
    // The file name comes from jvueserver.inifile (default VueServer.ini) and is resolved against
    // the native base directory.
    String iniFile = getIniFile();

    // Cleared before reading, so a failed load leaves no INI settings at all.
    m_iniSettings.clear();

    getLogger().info("Loading INI settings from file: " + iniFile);
    try
    {
      // getBaseDir can throw VueRemoteException, which the catch below logs like any I/O failure.
      File baseDir = new File(getBaseDir());
      File profiles = new File(baseDir, iniFile);
      getLogger().info("INI full path: " + profiles.getAbsolutePath());
      FileInputStream finp = new FileInputStream(profiles);
      m_iniSettings.load(new BufferedInputStream(finp));
      finp.close();
    }
    catch (Exception e)
    { getLogger().error("Failed to load INI settings", e); }
  }

  public final String getBuildNumber()
  {
    try
    {
      if (m_resBundle == null)
        return(null);
      return(m_resBundle.getString("_BUILD"));
    }
    catch (MissingResourceException ex)
    { return(null); }
  }

  public final String getBuildDate()
  {
    try
    {
      if (m_resBundle == null)
        return(null);
      return(m_resBundle.getString("_BUILDDATE"));
    }
    catch (MissingResourceException ex)
    { return(null); }
  }

  /**
   * Uses "build: date" only when the bundle has both keys, for example build 512 and date D give
   * "512: D". Otherwise it asks the native layer, and if that also fails the text is "No build
   * info".
   */
  public final String getBuildInfo()
  {
    String str = "No build info";
    String build = getBuildNumber();
    String date = getBuildDate();
    if (build != null && date != null)
      str = build + ": " + date;
    else
    {
      try
      { str = CJNILicenseManager.getBuildInfo(); }
      catch (VueRemoteException ex)
      { getLogger().error("Failed to get build info", ex); }
    }
    return(str);
  }

  public final String getJVueVersion()
  {
    String version = null;
    try
    { version = CJNILicenseManager.getJVueVersion(); }
    catch (VueRemoteException ex)
    { getLogger().error("Failed to get jvue version", ex); }
    return(version);
  }

  public final String getMajorJVueVersion()
  {
    String version = getJVueVersion();
    if (version != null)
    {
      // Cuts the version at its first 'c', so "20c3" gives "20". A version with no 'c', or one
      // that starts with 'c', is returned unchanged.
      int colon = version.indexOf('c');
      if (colon > 0)
        version = version.substring(0, colon);
    }
    return(version);
  }

  public final String [] getDllFileVersionInfo()
  {
    if (m_dllInfo != null)
      return(m_dllInfo);

    try
    { m_dllInfo = CJNILicenseManager.getDllFileVersionInfo(); }
    catch (VueRemoteException ex)
    { getLogger().error("Failed to get dll version info", ex); }

    return(m_dllInfo);
  }

  public final String getStringProperty(String name, String deflt)
  {
    if (m_properties == null)
      return(deflt);
    return(m_properties.getProperty(name, deflt));
  }

  public final int getIntegerProperty(String name, int deflt)
  {
    try
    {
      // The default is passed as text so that a missing key parses back to deflt. A non-numeric
      // value, such as "abc" with default 5, is logged at debug level and 5 is returned.
      String str = getStringProperty(name, "" + deflt);
      return(Integer.parseInt(str));
    }
    catch (Exception ex)
    { getLogger().debug("Error while parsing integer property", ex); }
    return(deflt);
  }

  public final long getLongProperty(String name, long deflt)
  {
    // The same scheme as getIntegerProperty, for long values.
    String str = getStringProperty(name, "" + deflt);
    try
    { return(Long.parseLong(str)); }
    catch (Exception ex)
    { getLogger().debug("Error while parsing long property", ex); }
    return(deflt);
  }

  public final boolean getBooleanProperty(String name, boolean deflt)
  {
    String str = getStringProperty(name, deflt ? "true" : "false");
    // Only "true" in any letter case gives true, so a value of "yes" yields false even when the
    // default is true.
    return((new Boolean(str)).booleanValue());
  }

  /**
   * Lookup order: JVM system property, then the "Options" section, then on Windows an OS-specific
   * key, then the flat properties with the default.
   */
  public final String getSystemStringProperty(String property, String deflt)
  {
    String str = System.getProperty(property, null);
    if (str == null)
      str = m_propSettings.getValue("Options", property, null);
    if (str == null && JavaVendor.isWindows() && property != null && property.startsWith("jvueserver"))
    {
      // look for OS specific properties
      String osspec = "jvueserverx.nt" + property.substring(10);
      str = m_propSettings.getValue("Options", osspec, null);
    }
    if (str == null)
      str = getStringProperty(property, deflt);
    return(str);
  }

  public int getTimerDelay()
  { return(getIntegerProperty("jvueserver.timer.delay", 20000)); }

  public String getHostName()
  {
    String value = getStringProperty("jvueserver.hostname", "localhost");
    // "localhost" in any case is replaced by the local IP address; if that lookup fails, the value
    // stays "localhost" and a warning is logged.
    if ("localhost".equalsIgnoreCase(value))
    {
      try
      { value = (InetAddress.getLocalHost()).getHostAddress(); }
      catch (Exception ex)
      { getLogger().warn("Warning localhost is being used, wait for notification", ex); }
    }
    return(value);
  }

  public int getProcessIndex()
  {
    // A non-numeric system property throws NumberFormatException out of this method; numeric
    // values outside 0..100 are reset to 0.
    int pi = Integer.parseInt(System.getProperty("jvueserver.processIndex", "0"));
    if (pi < 0 || pi > 100)
      pi = 0;
    return(pi);
  }

  public int getProcessPoolSize()
  {
    // Same parsing and clamping as getProcessIndex.
    int ppi = Integer.parseInt(System.getProperty("jvueserver.processPoolSize", "0"));
    if (ppi < 0 || ppi > 100)
      ppi = 0;
    return(ppi);
  }

  public boolean isMultiProcessAllowed()
  {
    // Boolean.getBoolean is true only when the system property equals "true" ignoring case, so
    // multi-process mode holds unless that flag is set.
    try
    { return(Boolean.getBoolean("jvueserver.singleprocess") == false); }
    catch (Exception ex)
    { return(false); }
  }

  public int getPrimaryRMIPort()
  { return(getIntegerProperty("jvueserver.rmi.port", 1099)); }

  /**
   * Each process is offset from the primary port by its index, so index 3 with port 1099 gives
   * 1102.
   */
  public int getRMIPort()
  { return(getPrimaryRMIPort() + getProcessIndex()); }

  public String getPrimaryServerName()
  { return(getHostName() + ":" + getPrimaryRMIPort()); }

  public String getServerName()
  { return(getHostName() + ":" + getRMIPort()); }

  public int getSocketPort()
  { return(getIntegerProperty("jvueserver.socket.port", 5099)); }

  public boolean isCollaborationEnabled()
  { return(getBooleanProperty("jvueserver.collaboration.enable", false)); }

  public String getCollaborationProtocol()
  { return(getStringProperty("jvueserver.collaboration.protocol", "rmi")); }

  public long getCollaborationMinRange()
  {
    long range;
    // A system property wins, and its parse errors propagate to the caller, unlike
    // getLongProperty, which falls back to the default.
    String max = System.getProperty("jvueserver.collaboration.id.min");
    if (max == null)
      range = getLongProperty("jvueserver.collaboration.id.min", 0);
    else
      range = Long.parseLong(max);
    return(range);
  }

  public long getCollaborationMaxRange()
  {
    long range;
    String max = System.getProperty("jvueserver.collaboration.id.max");
    if (max == null)
      range = getCollaborationMinRange() + getLongProperty("jvueserver.collaboration.id.range", 100000) - 1;
    else
      range = Long.parseLong(max);
    return(range);
  }

  public final String getIniFile()
  { return(getStringProperty("jvueserver.inifile", "VueServer.ini")); }

  public boolean isNTLMEnabled()
  { return(getBooleanProperty("jvueserver.ntlm.enable", false)); }

  public boolean isMetafileCachingEnabled()
  { return(getBooleanProperty("jvueserver.metacache.enable", true)); }
  public int getMetafileCheck()
  { return(getIntegerProperty("jvueserver.metacache.check", 1)); }
  public int getMetafileThreshold()
  { return(getIntegerProperty("jvueserver.metacache.threshold", 0)); }
  public boolean isMetafileProcessEnabled()
  { return(getBooleanProperty("jvueserver.metacache.process", true)); }
  public boolean isPDFMetafileCachingEnabled()
  { return(getBooleanProperty("jvueserver.metacache.pdf.enable", false)); }

  public boolean isPrimaryServer()
  { return(getProcessIndex() == 0); }

  public String getPreloader()
  { return(getStringProperty("jvueserver.preload", "")); }

  public SectionPropertiesFile getIniSettings()
  { return(m_iniSettings); }

  public String getIniSetting(String section, String entry, String deflt)
  { return(m_iniSettings.getValue(section, entry, deflt)); }

  public int getIniSetting(String section, String entry, int deflt)
  {
    int value = deflt;
    String str = getIniSetting(section, entry, null);
    if (str != null)
    {
      try
      { value = Integer.parseInt(str); }
      catch (Exception ex)
      {
      }
    }
    return(value);
  }

  public void putIniSetting(String section, String entry, String value)
  { getIniSettings().putValue(section, entry, value); }

  public void removeIniSetting(String section, String entry)
  { getIniSettings().removeValue(section, entry); }


  public final int getRebootDelay()
  { return(60000 * getIniSetting("Reboot", "Timeout", VS_REBOOT_DEFAULT_TIMEOUT)); }
  
  public String [] getHostsList()
  {
    String section = "RMI";
    return(getIniSettings().getEntries(section, "RMIHost"));
  }

  public String getProfileString(String section, String entry, String deflt)
  { return(getIniSetting(section, entry, deflt)); }

  public final String getSessionsSection()
  { return("Sessions"); }

  public String [] getSessions()
  {
    String [] aSessions = null;

    String section = getSessionsSection();

    SectionPropertiesFile profiles = getIniSettings();
    // Locking the settings object keeps the key enumeration and value reads consistent with
    // concurrent put and remove calls that also lock it.
    synchronized (profiles)
    {
      Enumeration ee = profiles.getKeys(section);
      if (ee != null)
      {
        // there are sessions, create an array of all of them
        String name;
        String value;
        Vector sessions = new Vector();
        while (ee.hasMoreElements())
        {
          name = ee.nextElement().toString();
          value = profiles.getValue(section, name);
          // Keys whose value reads back null are logged and skipped; each kept entry is returned
          // as "name=value".
          if (value != null)
            sessions.addElement(name + "=" + value);
          else
            getLogger().error("Wrong session entry " + section + ", " + name + ", " + value);
        }
        // reformat into String
        if (sessions.size() > 0)
        {
          // Returns null, not an empty array, when the section is missing or has no usable
          // entries.
          aSessions = new String[sessions.size()];
          sessions.copyInto(aSessions);
        }
      } // there are sessions

    }
    return(aSessions);
  }

  public long getIdleTimeout()
  { return(getIniSetting("Users", "TimeOut", VS_USERS_DEFAULT_TIMEOUT) * 1000L); }

  public final int getMaximumLoad()
  {
    int load = getIniSetting("RMI", "MaximumLoad", VS_RMI_DEFAULT_MAXLOAD);
    // A negative configured load is clamped to 0.
    return(Math.max(0, load));
  }

  public String getAllUsersIni()
  { return(getProfileString("Users", "AllUsersIni", "allusers.ini")); }

  public String getDefaultIni()
  { return(getProfileString("Users", "DefaultIni", "default.ini")); }

  public String getUserDir()
  { return(createDirEntry("Users", "Directory", "Profiles", true)); }

  public String getDefaultUIFile()
  { return("default.gui"); }

  public String getCacheDir()
  {
    String dir = createDirEntry("Cache", "Directory", "Cache", true);
    if (dir != null)
    {
      // Gives each process its own subfolder, for example ".../Cache/" with index 2 becomes
      // ".../Cache/2/".
      if (dir.endsWith(File.separator))
        dir += getProcessIndex() + File.separator;
      else
        dir += File.separator + getProcessIndex() + File.separator;
    }
    return(dir);
  }

  /**
   * An INI value, if present, is used as is. Otherwise a null defaultDir yields null, and a
   * non-null one is resolved under the base directory and stored back into the INI settings so
   * later calls reuse it. The result always ends with a separator.
   */
  private final String createDirEntry(String section, String key, String defaultDir, boolean create)
  {
    String dir = getProfileString(section, key, null);
    if (dir == null)
    {
      if (defaultDir == null)
        return(null);
      dir = createDirFromBase(defaultDir, create);
      getIniSettings().putValue(section, key, dir);
    }
    if (!dir.endsWith(File.separator))
      dir += File.separator;
    return(dir);
  }

  /**
   * Returns the absolute path, or null when the base directory cannot be obtained; with create
   * set, missing folders are made.
   */
  private String createDirFromBase(String defaultDir, boolean create)
  {
    try
    {
      File baseDir = new File(getBaseDir());
      File fdir = new File(baseDir, defaultDir);
      if (create && !fdir.exists())
        fdir.mkdirs();
      return(fdir.getAbsolutePath());
    }
    catch (VueRemoteException ex)
    {
      getLogger().error("Failed to get base dir", ex);
    }
    return(null);
  }

  public int getCacheSize()
  { return(getIniSetting("Cache", "Size", VS_CACHE_DEFAULT_SIZE)); }

  public int getCacheForceAscii()
  { return(getIniSetting("Cache", "ForceAscii", 0)); }

  public String [] getDMSEntries()
  { return(getIniSettings().getEntries("DMS", "DMS")); }

  public String getServerDir()
  { return(getServerDir(-1)); }

  /**
   * An index above 0 selects a numbered key, so 2 reads "Directory2", while -1 or 0 read
   * "Directory". There is no default folder, so the result is null when the key is absent.
   */
  public String getServerDir(int iIndex)
  { return(createDirEntry("Server", (iIndex > 0) ? "Directory" + iIndex : "Directory", null, false)); }

  public String getOpenGLDir()
  {
    String dir = createDirEntry("OpenGL", "Directory", null, false);
    if (dir == null)
    {
      // The base directory is returned as the native call gives it, without the separator that
      // createDirEntry appends.
      try
      { dir = getBaseDir(); }
      catch (VueRemoteException ex)
      {
        getLogger().error("Failed to get base dir", ex);
      }
    }
    return(dir);
  }

  public String getSymbolDir()
  { return(createDirEntry("Cache", "SymbolDir", "Symbols", true)); }

  public final String getMarkupsDir()
  { return(createDirEntry("Markups", "Directory", "Markups", true)); }

  public final String getMarkupsPermissions()
  { return(getProfileString("Markups", "Permissions", "")); }
  
  public String getBaseDir() throws VueRemoteException
  { return(CJNILicenseManager.getBaseDir()); }

  public static Object getJNILock()
  { return(m_jniLock); }

  public static void setJNILock(Object jniLock)
  { m_jniLock = jniLock; }

  public int getThreadPoolSize()
  {
    // A missing or negative setting triggers the computed size.
    int poolSize = getIntegerProperty("jvueserver.socket.poolsize", -1);
    if (poolSize < 0)
    {
      int nproc = 1;
      try
      { nproc = CJNILicenseManager.getNumProcessors(); }
      catch (VueRemoteException ex)
      {
      }
      // For example, 4 processors and a pool size of 3 give 24, while a pool size of 0 gives the
      // floor of 5. If the native call fails, nproc stays 1.
      poolSize = Math.max(5, nproc * getProcessPoolSize() * 2);
    }
    return(poolSize);
  }
}
