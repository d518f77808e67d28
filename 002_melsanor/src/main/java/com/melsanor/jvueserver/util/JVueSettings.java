package com.melsanor.jvueserver.util;

import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.CJNILicenseManager;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.util.PropertiesFile;
import com.melsanor.util.SectionPropertiesFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * This class is responsible for obtaining the settings for the JVueServer. It
 * reads the settings from the given property file, and can also load and save
 * an INI file (VueServer.ini by default) located in the base directory. The
 * other classes that need to access the settings will do it through this
 * class.
 * 
 */
public class JVueSettings implements JVueServerDefs, Serializable {

	private static final long bytesPerMegabyte = 1024 * 1024;

	// resourceBundle is not serializable, so must be declared as transient
	private transient ResourceBundle resourceBundle = null;

	private final PropertiesFile m_properties = new PropertiesFile();

	private File m_file = null;

	private final SectionPropertiesFile m_iniSettings = new SectionPropertiesFile();

	private String m_dllInfo[] = null;

	private String m_productVersion = null;

	private static Object jniLock = new Object();

	private static final JVueLogger logger = JVueLogger.getJVueLogger("com.melsanor.jvueserver.configuration");

	private static JVueLogger getLogger() {
		return logger;
	}

	public JVueSettings(String propertiesFile) {
		super();
		loadResourceBundle();
		loadProperties(propertiesFile);
	}

	public final String getFileName() {
		if (m_file != null) {
			return m_file.getAbsolutePath();
		}

		return null;
	}

	/**
	 * The resource bundle is sort of hardcoded metadata, it contains the
	 * current build number, build date.
	 */
	private final void loadResourceBundle() {
		InputStream is = JVueSettings.class.getResourceAsStream("/com/melsanor/jvueserver/version.properties");
		if (is != null) {
			try {
				// Without version.properties on the classpath the bundle stays null, and the build
				// number and date getters return null.
				resourceBundle = new PropertyResourceBundle(is);
				is.close();
			} catch (IOException ex) {
				// never mind the exception, we just wont have buildinfo
			}
		}
	}

	private final void loadProperties(String propertiesFile) {
		m_file = null;
		// Clearing first means a failed load leaves no stale values from an earlier file.
		m_properties.clear();
		final File propsFile = new File(propertiesFile);
		BufferedInputStream in;
		try {
			in = new BufferedInputStream(new FileInputStream(propsFile));
			m_properties.load(in);
			in.close();
			getLogger().info("Loaded properties from file: " + propertiesFile);
		} catch (Exception e) {
			getLogger().error("Failed to load properties from file: " + propertiesFile, e);
		}

		// m_file is set even when loading failed, so getFileName still reports the path that was
		// attempted while the properties stay empty.
		m_file = propsFile;
	}

	public final void loadIniFile() {
		final String iniFileName = getIniFile();
		// Cleared before loading, so a failed read leaves no INI settings at all rather than a
		// partial mix.
		m_iniSettings.clear();
		try {
			final String baseDir = getBaseDir();
			File baseFile = new File(baseDir);
			File f = new File(baseFile, iniFileName);
			// The charset is detected from the existing file, with UTF-16LE as the fallback when
			// it cannot be determined.
			final String encoding = Unicode.getCharsetNameFromFile(f.getAbsolutePath(), "UTF-16LE");
			FileInputStream fin = new FileInputStream(f);
			m_iniSettings.load(new InputStreamReader(new BufferedInputStream(fin), encoding));
			fin.close();
			getLogger().info("Loaded INI settings from file: " + f.getAbsolutePath());
		} catch (Exception ex) {
			getLogger().error("Failed to load INI settings from file: " + iniFileName, ex);
		}
	}

	public final void saveIniFile() {
		final String iniFileName = getIniFile();
		try {
			final String baseDir = getBaseDir();
			File baseFile = new File(baseDir);
			File f = new File(baseFile, iniFileName);
			// Saving uses the encoding detected from the file on disk, so rewriting keeps its
			// existing encoding. The FileOutputStream then truncates the file.
			final String encoding = Unicode.getCharsetNameFromFile(f.getAbsolutePath(), "UTF-16LE");
			FileOutputStream fin = new FileOutputStream(f);
			m_iniSettings.save(new OutputStreamWriter(new BufferedOutputStream(fin), encoding), "", false);
			fin.close();
		} catch (Exception ex) {
			getLogger().error("Failed to save INI settings from file: " + iniFileName, ex);
		}
	}

	/**
	 * Obtain the build number.
	 */
	public final String getBuildNumber() {
		try {
			if (resourceBundle == null) {
				return null;
			}
			return resourceBundle.getString("_BUILD");
		} catch (MissingResourceException ex) {
			return null;
		}
	}

	/**
	 * Obtain the build date, which actually is the build timestamp.
	 * 
	 */
	public final String getBuildDate() {
		try {
			if (resourceBundle == null) {
				return null;
			}
			return resourceBundle.getString("_BUILDDATE");
		} catch (MissingResourceException ex) {
			return null;
		}
	}

	/**
	 * Obtain the build info.
	 * 
	 */
	public final String getBuildInfo() {
		String buildInfo = "No build info";
		final String buildNumber = getBuildNumber();
		final String buildDate = getBuildDate();
		try {
			// Both values from version.properties are needed; otherwise the build info comes from
			// the native license manager. If that also fails, "No build info" is returned.
			if (buildNumber != null && buildDate != null) {
				buildInfo = buildNumber + ": " + buildDate;
			} else {
				buildInfo = CJNILicenseManager.getBuildInfo();
			}
		} catch (VueRemoteException ex) {
			getLogger().error("Failed to get build info", ex);
		}

		return buildInfo;
	}

	/**
	 * Obtain the JVue version.
	 */
	public final String getJVueVersion() {
		// Cached after the first success only. A failed call leaves null, so the next call retries
		// the native lookup.
		if (m_productVersion == null) {
			try {
				m_productVersion = CJNILicenseManager.getJVueVersion();
			} catch (VueRemoteException ex) {
				getLogger().error("Failed to get jvue version", ex);
			}
		}
		return m_productVersion;
	}

	/**
	 * Obtain the Major JVue version, i.e. v1.3.4.5 => v1.3
	 */
	public final String getMajorJVueVersion() {
		String version = getJVueVersion();
		if (version != null) {
			int end = version.indexOf('.');
			if (end > 0) {
				end = version.indexOf('.', end + 1);
				if (end > 0) {
					version = version.substring(0, end);
				}
			}
		}
		return version;
	}

	/**
	 * Obtain the getDllFileVersionInfo.
	 * 
	 */
	public final String[] getDllFileVersionInfo() {
		// Cached once obtained. On failure null is stored, so later calls try again.
		if (m_dllInfo != null) {
			return m_dllInfo;
		}

		String[] dllInfo = m_dllInfo;
		try {
			dllInfo = CJNILicenseManager.getDllFileVersionInfo(getStringProperty(
					"jvueserver.version.extralibraries", ""));
		} catch (VueRemoteException e) {
			getLogger().error("Failed to get dll version info", e);
		}
		m_dllInfo = dllInfo;
		return dllInfo;
	}

	/**
	 * Set the INI file settings
	 * 
	 * @param section
	 *            - section
	 * @param key
	 *            - entry name
	 * @param value
	 *            - value
	 * 
	 */
	public void setIniSettings(String section, String key, String value) {
		m_iniSettings.putValue(section, key, value);
	}

	/**
	 * Load a list of keys that start with supplied string convention. Second
	 * argument expected to be a List that will be filled.
	 * 
	 * @param keyStart
	 * @param keys
	 * @param vals
	 */
	private final void getKeyValues(String keyStart, List keys, List vals) {
		if (keys != null) {
			keys.clear();
		}
		if (vals != null) {
			vals.clear();
		}

		// Collect every property whose name starts with keyStart
		Iterator propsList = m_properties.keyIterator();

		if (propsList != null) {
			while (propsList.hasNext()) {
				String propName = propsList.next().toString();
				// Matches by prefix in the iteration order of the properties. keys and vals stay
				// parallel, with values trimmed and an absent value stored as "".
				if (propName != null && propName.startsWith(keyStart)) {
					if (keys != null) {
						keys.add(propName);
					}
					if (vals != null) {
						String serverURL = m_properties.getProperty(propName);
						if (serverURL != null) {
							vals.add(serverURL.trim());
						} else {
							vals.add("");
						}
					}
				}
			}
		}
	}

	public final String getStringProperty(String propertyName, String defVal) {
		if (m_properties == null) {
			return defVal;
		}
		String ret = m_properties.getProperty(propertyName, null);
		
		//Backward compatibility backing, we used to have all properties begin with "autovue"
		if(ret == null && propertyName != null && propertyName.startsWith("jvueserver.")){
			ret = m_properties.getProperty(propertyName.replaceFirst("jvueserver", "autovue"), null);
		}
		if (ret != null) {
			return ret;
		}
		return defVal;
	}

	public final int getIntegerProperty(String propertyName, int def) {
		int ret = def;
		try {
			// The default goes in as text, so a missing key parses back to def. A present but
			// non-numeric value throws, is logged at debug level, and also leaves def.
			ret = Integer.parseInt(getStringProperty(propertyName, "" + def));
		} catch (Exception exc) {
			getLogger().debug("Error while parsing integer property", exc);
		}
		return ret;
	}

	public final long getLongProperty(String propertyName, long def) {
		final String stringVal = getStringProperty(propertyName, "" + def);
		long ret = def;
		try {
			ret = Long.parseLong(stringVal);
		} catch (Exception exc) {
			getLogger().debug("Error while parsing long property", exc);
		}
		return ret;
	}

	public final boolean getBooleanProperty(String propertyName, boolean def) {
		final String boolStringVal = getStringProperty(propertyName, (def ? "true" : "false"));
		// Boolean.valueOf is true only for "true" in any case, so a misspelled value such as "yes"
		// reads as false even when def is true.
		return Boolean.valueOf(boolStringVal).booleanValue();
	}

	public final String getSystemStringProperty(String propertyName, String def) {
		// A JVM system property overrides the settings file for the same name.
		String val = System.getProperty(propertyName, null);
		if (val == null) {
			val = getStringProperty(propertyName, def);
		}
		return val;
	}

	public int getTimerDelay() {
		return getIntegerProperty("jvueserver.timer.delay", 20000);
	}

	public String getHostName() {
		String hostName = getStringProperty("jvueserver.hostname", "localhost");
		// "localhost" in any case is replaced by this machine's IP address. If that lookup fails,
		// the literal "localhost" is kept.
		if ("localhost".equalsIgnoreCase(hostName)) {
			// need to find a valid host name!
			try {
				hostName = java.net.InetAddress.getLocalHost().getHostAddress();
			} catch (Exception ex) {
				getLogger().warn("Warning localhost is being used, wait for notification", ex);
				// fall thru, and use localhost as a last ditch attempt...
			}
		}
		return hostName;
	}

	public int getProcessIndex() {
		int idx = 0;
		try {
			final String strVal = System.getProperty("jvueserver.processIndex", "0");
			idx = Integer.parseInt(strVal);
			// The index comes only from the JVM system property and never from the settings file.
			// Values outside 0..100, and non-numeric text, fall back to 0, which makes the process
			// act as primary.
			if (idx < 0 || idx > 100) { // some reasonable constraint
				idx = 0;
			}
		} catch (NumberFormatException exc) {
			getLogger().debug("Error while parsing int property", exc);
		}
		return idx;
	}

	public int getProcessPoolSize() {
		int val = 0;
		try {
			// Unlike the process index, the pool size may also come from the settings file, with a
			// system property taking precedence. Values outside 0..100 give 0, which means no
			// pool.
			final String strVal = getSystemStringProperty("jvueserver.processPoolSize", "0");
			val = Integer.parseInt(strVal);
			if (val < 0 || val > 100) { // some reasonable constraint
				val = 0;
			}
		} catch (NumberFormatException exc) {
			getLogger().debug("Error while parsing int property", exc);
		}
		return val;
	}

	public boolean isMultiProcess() {
		// Metafile processing counts as multi-process even when the pool size is 0.
		return getProcessPoolSize() > 0 || isMetafileProcessEnabled();
	}

	public int getPrimaryRMIPort() {
		return getIntegerProperty("jvueserver.rmi.port", 1099);
	}

	public int getRMIPort() {
		// Each pooled process listens on the primary port offset by its index, e.g. 1099 + 3 =
		// 1102. Index 0 is the primary server.
		return getPrimaryRMIPort() + getProcessIndex();
	}

	public String getPrimaryServerName() {
		return getHostName() + ":" + getPrimaryRMIPort();
	}

	public String getServerName() {
		return getHostName() + ":" + getRMIPort();
	}

	public int getSocketPort() {
		return getIntegerProperty("jvueserver.socket.port", 5099);
	}

	public boolean isCollaborationEnabled() {
		return getBooleanProperty("jvueserver.collaboration.enable", false);
	}

	public String getCollaborationProtocol() {
		return getStringProperty("jvueserver.collaboration.protocol", "rmi");
	}

	public long getCollaborationMinRange() {
		final String strVal = System.getProperty("jvueserver.collaboration.id.min");
		long min = 0;
		if (strVal == null) {
			min = getLongProperty("jvueserver.collaboration.id.min", 0);
		} else {
			// Unlike the file lookup, this parse is not guarded, so a malformed system property
			// propagates as NumberFormatException.
			min = Long.parseLong(strVal);
		}
		return min;
	}

	public long getCollaborationMaxRange() {
		final String strVal = System.getProperty("jvueserver.collaboration.id.max");
		long max = 0;
		if (strVal == null) {
			long range = getLongProperty("jvueserver.collaboration.id.range", 100000);
			// The range counts IDs including min, so with min 0 and range 100000 the maximum is
			// 99999. A system property for min or max overrides the file, and a non-numeric system
			// value throws NumberFormatException to the caller.
			max = getCollaborationMinRange() + range - 1;
		} else {
			max = Long.parseLong(strVal);
		}
		return max;
	}

	public final String getIniFile() {
		return getStringProperty("jvueserver.inifile", "VueServer.ini");
	}

	public boolean isNTLMEnabled() {
		return getBooleanProperty("jvueserver.ntlm.enable", false);
	}

	public boolean isMetafileCachingEnabled() {
		return getBooleanProperty("jvueserver.metacache.enable", true);
	}

	public int getMetafileThreshold() {
		return getIntegerProperty("jvueserver.metacache.threshold", 0);
	}

	public boolean isMetafileProcessEnabled() {
		// Processing is off whenever caching is off, regardless of "jvueserver.metacache.process".
		if (!isMetafileCachingEnabled()) {
			return false;
		}
		return getBooleanProperty("jvueserver.metacache.process", true);
	}

	public boolean isPDFMetafileCachingEnabled() {
		return getBooleanProperty("jvueserver.metacache.pdf.enable", false);
	}

	public boolean isPrimaryServer() {
		return getProcessIndex() == 0;
	}

	public String getPreloader() {
		return getStringProperty("jvueserver.preload", "");
	}

	public String getAuthenticator() {
		return getStringProperty("jvueserver.authenticator", "");
	}

	public boolean isMemoryManaged() {
		return getBooleanProperty("jvueserver.memory.managed", true);
	}

	public long getMemoryThreshold() {
		// The property is in megabytes, so 512 gives 536870912 bytes. The default of 0 stays 0.
		return getLongProperty("jvueserver.memory.threshold", 0) * bytesPerMegabyte;
	}

	/**
	 * Load a list of keys that start with supplied string convention. Second
	 * argument expected to be a List that will be filled.
	 * 
	 * @param serverURLs
	 */
	public final void getServerURLs(List keys, List serverURLs) {
		getKeyValues("jvueserver.server.url.", keys, serverURLs);
	}

	/**
	 * Get the reboot delay. Note this is converted to millisec, the property
	 * is in minutes.
	 */
	public final int getRebootDelay() {
		// Minutes to milliseconds: the default 30 gives 1800000.
		return 1000 * 60 * getIntegerProperty("jvueserver.reboot.timeout", 30); // minutes
	}

	/**
	 * Returns the Diagnostics period in millisecs.
	 * 
	 * @return int
	 */
	public int getDiagnosticsPeriod() {
		// Minutes to milliseconds; the default 0 gives a period of 0.
		return 1000 * 60 * getIntegerProperty("jvueserver.diagnostics.period", 0);
	}

	/**
	 * Returns the delay in millisecs until the next Diagnostics start. The
	 * start is given either as a day and time ("Tue 00:31") or as a time of
	 * day only ("00:31").
	 * 
	 * @return int the delay, or 0 if no start is set or it cannot be parsed
	 */
	public int getDiagnosticsStartDelay() {
		String diagStart = "";
		final String value = getStringProperty("jvueserver.diagnostics.start", diagStart);
		// An unset or empty start means no scheduled start; callers get 0, the same value returned
		// for an unparseable start.
		if (value.equals("")) {
			return 0; // no start configured
		}
		SimpleDateFormat dateFormatter, dayTimeFormat;

		dateFormatter = new SimpleDateFormat("EEE HH:mm");
		dayTimeFormat = new SimpleDateFormat("HH:mm");
		boolean isDaysTime = false;
		Date useDate = null;
		try {
			// A value holding only a time, such as "00:31", fails the "EEE HH:mm" pattern and
			// takes the time-of-day path. Any other text that fails both patterns is logged and
			// yields 0.
			useDate = dateFormatter.parse(value);
		} catch (java.text.ParseException ex) {
			isDaysTime = true;
		}
		final Date nowTime = new java.util.Date();
		final java.util.Calendar nowCal = java.util.Calendar.getInstance();
		nowCal.setTime(nowTime);
		final int useYear = nowCal.get(java.util.Calendar.YEAR);
		int msFromNextTime = 0;

		if (isDaysTime) {
			// we want the next possible day-time, not date-time
			final Date daysTime;
			try {
				daysTime = dayTimeFormat.parse(value);
			} catch (java.text.ParseException ex) {
				getLogger().error("jvueserver.diagnostics.start invalid format example formats are Tue 00:31 or just 00:31", ex);
				return 0;
			}
			final int useDayOf = nowCal.get(java.util.Calendar.DAY_OF_YEAR);
			final java.util.Calendar useCal = java.util.Calendar.getInstance();
			useCal.setTime(daysTime); // just for time
			useCal.set(java.util.Calendar.YEAR, useYear);
			useCal.set(java.util.Calendar.DAY_OF_YEAR, useDayOf);
			// The parsed "HH:mm" value carries a 1970 date, so only its hour and minute are kept;
			// year and day of year are overwritten with today's. For example, "00:31" read at
			// 10:00 lands at 00:31 today, which is before now, so it moves on to 00:31 tomorrow.
			if (useCal.after(nowCal)) {
				// The result is a difference in milliseconds narrowed to int. When the target
				// equals the current instant, neither branch runs and the delay stays 0.
				msFromNextTime = (int) (useCal.getTimeInMillis() - nowCal.getTimeInMillis());
			} else if (useCal.before(nowCal)) {
				// If the day-time has passed, go to tomorrow then.
				useCal.set(java.util.Calendar.DAY_OF_YEAR, useDayOf + 1);
				msFromNextTime = (int) (useCal.getTimeInMillis() - nowCal.getTimeInMillis());
			}
		} else { // this is a day.

			// Despite its name, this holds the current week number. Only the year and week are
			// replaced, so the weekday and time parsed from a value such as "Tue 00:31" are kept,
			// which gives that weekday within the current week.
			final int useDayOfWeek = nowCal.get(java.util.Calendar.WEEK_OF_YEAR);
			final int useWeekYear = nowCal.getWeekYear();
			final java.util.Calendar useCal = java.util.Calendar.getInstance();
			useCal.setTime(useDate);
			useCal.set(java.util.Calendar.YEAR, useWeekYear);
			useCal.set(java.util.Calendar.WEEK_OF_YEAR, useDayOfWeek);
			if (useCal.after(nowCal)) {
				msFromNextTime = (int) (useCal.getTimeInMillis() - nowCal.getTimeInMillis());
			} else if (useCal.before(nowCal)) {
				// If the day-time has passed this week, go to next week.
				useCal.set(java.util.Calendar.WEEK_OF_YEAR, useDayOfWeek + 1);
				msFromNextTime = (int) (useCal.getTimeInMillis() - nowCal.getTimeInMillis());
			}
		}
		return msFromNextTime;
	}

	/**
	 * Returns the IP addr or FQDM of all UNIX Hosts.
	 */
	public String[] getHostsList() {
		ArrayList al = new ArrayList();
		getKeyValues("jvueserver.rmi.host.", null, al);
		// Returns null rather than an empty array when no "jvueserver.rmi.host." keys exist.
		if (al.size() > 0) {
			String sl[] = new String[al.size()];
			return (String[]) al.toArray(sl);
		}
		return null;
	}

	public long getIdleTimeout() {
		// Seconds to milliseconds: the default 1800 gives 1800000, i.e. 30 minutes.
		return getLongProperty("jvueserver.users.timeout", 1800) * 1000;
	}

	public String getAllUsersIni() { // to find the all-users ini
		return getStringProperty("jvueserver.users.allusersini", "allusers.ini");
	}
	
	public String getDefaultIni() { // to find the default ini
		return getStringProperty("jvueserver.users.defaultini", "default.ini");
	}

	/**
	 * Get the directory where user profiles should be stored.
	 * 
	 * @return String the user directory
	 */
	public String getUserDir() {
		return createDirEntry("jvueserver.users.directory", "Profiles", true);
	}

	/**
	 * Get the directory where log files will be created. If not specified it
	 * will be "Logs" under the base directory.
	 * 
	 * @return String log directory location.
	 */
	public String getLogsDir() {
		return createDirEntry("jvueserver.logs.directory", "Logs", true);
	}

	/**
	 * Get the default ui file used when a client wants to download a profile.
	 * 
	 * @return String
	 */
	public String getDefaultUIFile() {
		return "default.gui";
	}

	/**
	 * Get a cache directory for files to be stored for optimization purposes.
	 * Each process gets its own sub directory named after its process index.
	 */
	public String getCacheDir() {
		String dir = createDirEntry("jvueserver.cache.directory", "Cache", true);
		if (dir != null) {
			// createDirEntry already appends a separator, so this branch is the usual one. For
			// example, "/opt/Cache/" with index 2 gives "/opt/Cache/2/". The per-process
			// subdirectory itself is not created here.
			if (dir.endsWith(File.separator)) {
				dir += getProcessIndex() + File.separator;
			} else {
				dir += File.separator + getProcessIndex() + File.separator;
			}
		}
		return dir;
	}

	/**
	 * Utility to read a property, create a dir if necessary and return the name
	 * with a File.separator appended if needed. If the property is not set the
	 * directory defaultName under the base directory is used.
	 * 
	 * @param propertyName
	 *            name of the property used to define the directory location.
	 * @param defaultName
	 *            directory name under the base directory used if the property
	 *            is not set. If null and the property is not set, null is
	 *            returned.
	 * @param bAlwaysCreate
	 *            TRUE to create the directory if it does not exist yet.
	 * @return the directory name with a File.separator appended to the end of
	 *         the path.
	 */
	private final String createDirEntry(String propertyName, String defaultName, boolean bAlwaysCreate) {
		// use the property if possible.
		String name = getStringProperty(propertyName, null);
		// if it doesn't exist, construct the name using the defaults and create
		// it.
		if (name == null) {
			// A null defaultName means the location has no fallback under the base directory.
			if (defaultName != null) {

				name = createDirFromBase(defaultName, bAlwaysCreate);

			} else {
				return null; // doesn't exist.
			}
		} else {
			// A configured path is used as given, whether relative or absolute; it is created only
			// when bAlwaysCreate is set.
			if (bAlwaysCreate) {
				File f = new File(name);
				if (!f.exists()) {
					f.mkdirs();
				}
			}
		}
		// Make sure the name has a file separator at the end.
		if (!name.endsWith(File.separator)) {
			name = name + File.separator;
		}
		return name;
	}

	private String createDirFromBase(String name, boolean bAlwaysCreate) {
		try {
			final String baseDir = getBaseDir();
			File base = new File(baseDir);
			File dir = new File(base, name);
			// The directory is resolved against the base directory obtained through the license
			// manager, so a failure there yields null instead of a path.
			if (bAlwaysCreate && !dir.exists()) {
				dir.mkdirs();
			}
			name = dir.getAbsolutePath();
		} catch (VueRemoteException ex) {
			getLogger().error("Failed to get base dir", ex);
			return null;
		}
		return name;
	}

	public int getCacheSize() {
		return getIntegerProperty("jvueserver.cache.size", 4096);
	}

	public int getCacheMaxNumFiles() {
		return getIntegerProperty("jvueserver.cache.maxnumfiles", 64000);
	}

	public int getCacheEntryMaxLifeTime() {
		return getIntegerProperty("jvueserver.cache.maxlifetime", 30);
	}

	public int getCacheForceAscii() {
		return getIntegerProperty("jvueserver.cache.forceascii", 0);
	}

	/**
	 * Get the default server directory.
	 */
	public String getServerDir() {
		return getServerDir(-1);
	}

	public String getServerDir(int jRMIPort) {
		String propertyName = "jvueserver.server.directory";
		// Only a positive port selects a port-specific key, e.g. 1099 reads
		// "jvueserver.server.directory1099". The default of -1 reads the plain key.
		if (jRMIPort > 0) {
			propertyName = propertyName + jRMIPort;
		}
		// assume server dir is absolute path - if, not it is un-accessible
		String serverDir = createDirEntry(propertyName, null, false);
		return serverDir;
	}

	/**
	 * Whether the server directory may be shared by multiple server instances.
	 */
	public boolean isServerSharedAccessEnabled() {
		final boolean retVal = getBooleanProperty("jvueserver.server.enableservershareaccess", false);
		return retVal;
	}

	/**
	 * Get the OpenGLDir directory, which is the base directory.
	 * 
	 * @return the base directory, or null if it cannot be obtained
	 */
	public String getOpenGLDir() {
		String grvoffDir = null;
		try {
			grvoffDir = getBaseDir();
		} catch (VueRemoteException ex) {
			getLogger().error("Failed to get base dir", ex);
		}
		return grvoffDir;
	}

	/**
	 * Get the symbols directory. If not specified the Symbols directory under
	 * the base directory is returned.
	 * 
	 */
	public String getSymbolDir() {
		return createDirEntry("jvueserver.markups.symbols.directory", "Symbols", true);
	}

	/**
	 * Get the markups directory. If not specified the Markups directory under
	 * the base directory is returned
	 */
	public final String getMarkupsDir() {
		return createDirEntry("jvueserver.markups.directory", "Markups", true);
	}

	public final boolean isMarkupSaveLocal() {
		// right now we're in direct connect mode
		return isDirectConnection();
	}

	/**
	 * 
	 * get the location where markups are to be saved on local file system. A
	 * path that is not absolute is ignored.
	 */
	public final String getMarkupLocalDir() {
		String localDir = getStringProperty("jvueserver.markups.local.directory", null);
		if (localDir != null) {
			final File localDirPath = new File(localDir);
			// Only absolute paths are accepted. For those, createDirEntry rereads the same key,
			// creates the directory and appends a separator.
			if (!localDirPath.isAbsolute()) {
				getLogger().error(
						"Path provided for jvueserver.markups.local.directory is not"
								+ " absolute, it will be ignored");
				localDir = null;
			} else {
				// else make sure this exists.
				localDir = createDirEntry("jvueserver.markups.local.directory", null, true);
			}
		}
		return localDir;
	}

	/**
	 * Get the markups permissions configuration.
	 */
	public final String getMarkupsPermissions() {
		return getStringProperty("jvueserver.markups.permissions", "");
	}

	public String getBaseDir() throws VueRemoteException {
		return CJNILicenseManager.getBaseDir();
	}

	/**
	 * Get JNI Lock Object
	 */
	public static Object getJNILock() {
		return jniLock;
	}

	/**
	 * Set JNI Lock Object
	 */
	public static void setJNILock(Object jniObject) {
		// The lock is static and shared by all instances. Code already synchronized on the
		// previous object does not exclude code that uses the new one.
		JVueSettings.jniLock = jniObject;
	}

	public int getThreadPoolSize() {
		int size = getIntegerProperty("jvueserver.socket.poolsize", -1);
		if (size < 0) {
			int defaultCount = 1;
			try {
				defaultCount = CJNILicenseManager.getNumProcessors();
			} catch (VueRemoteException ex) {
				// nothing to do here, use the default
			}
			// Used only when the property is negative or unset. For example, 4 processors with a
			// pool of 3 give 4*3*2 = 24. A pool size of 0 gives 0, so the minimum of 5 applies. If
			// the processor count cannot be read, 1 processor is assumed.
			size = Math.max(5, defaultCount * getProcessPoolSize() * 2);
		}
		return size;
	}

	public int getExtraThreadPoolSize() {
		return getIntegerProperty("jvueserver.socket.extrapoolsize", 100);
	}

	/**
	 * Will return the old default: Infinite (never timeout)
	 */
	public long getSocketTimeout() {
		final int timeoutVal = getIntegerProperty("jvueserver.socket.timeout", 0);
		return timeoutVal * 1000; // convert seconds to milliseconds
	}

	public int getMaxRequestSize() {
		// default to 90% of max mem available
		return getIntegerProperty("jvueserver.request.max",
				(int) (Runtime.getRuntime().maxMemory() * 0.9));
	}

	public int getNumRecoveryAttempts() {
		return getIntegerProperty("jvueserver.recovery.attempts", 5);
	}

	public int getStackSize() {
		return getIntegerProperty("jvueserver.stack.size", 2048);
	}

	public int getDocStatsSize() {
		return getIntegerProperty("jvueserver.diagnostics.docstats.size", 10);
	}

	public boolean isDirectConnection() {
		// Only "true", in any case, enables direct mode. A system property overrides the file.
		return "true".equalsIgnoreCase(getSystemStringProperty("jvueserver.direct.enable", "false"));
	}

	/**
	 * returns true if there is a need to convert markups saved by old clients
	 * to the new format. Currently always false.
	 */
	public boolean isMarkupConvertEnabled() {
		return false;
	}

	/**
	 * returns true if document cross balancing should be enabled, false
	 * otherwise. This is a debug property
	 */
	public boolean isDocumentCrossBalancingEnabled() {
		return getBooleanProperty("jvueserver.debug.document.crossbalancing", true);
	}

	public String getDiagnosticsFormat() {
		return getStringProperty("jvueserver.diagnostics.format", "xml");
	}

}
