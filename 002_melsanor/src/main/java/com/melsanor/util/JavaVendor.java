package com.melsanor.util;

import java.util.StringTokenizer;

/**
 * This class returns a unique indentifier indicating the Java vendor under which
 * an application is executed.
 */
public class JavaVendor
{
  /** Identifier indicating unknown Java vendor */
  public static final char UNKNOWN = '0';
  /** Identifier indicating Java Sun Microsystems */
  public static final char SUN = '1';
  /** Identifier indicating Java Netscape Corp. */
  public static final char NETSCAPE = '2';
  /** Identifier indicating Java Microsoft Corp. */
  public static final char MICROSOFT = '3';

  /** Identifier indicating Windows */
  public static final char WINDOWS = '1';
  /** Identifier indicating UNIX */
  public static final char UNIX = '2';
  /** Identifier indicating Mac */
  public static final char MAC = '3';

  private static String vendor = null;
  private static String osName = null;
  private static String osVersion = null;
  private static String osArch = null;

  /**
   * Gets the name of the JRE vendor
   * @return name of JRE vendor
   */
  public static String getVendor()
  {
    // The value is cached after the first call. If the property is null, the String constructor
    // throws and "Unknown" is cached instead.
    if (vendor == null)
    {
      try
      {
        vendor = new String(System.getProperty("java.vendor"));
      }
      catch (Exception e)
      {
        vendor = "Unknown";
      }
    }
    return vendor;
  }

  /**
   * Gets the JRE vendor identifier
   * @return JRE vendor
   */
  public static char getVendorID()
  {
    String vendorString = getVendor();

    try
    {
      String lowerCase = vendorString.toLowerCase();
      if (lowerCase.indexOf("netscape") != -1)
      {
        return NETSCAPE;
      }
      else if (lowerCase.indexOf("microsoft") != -1)
      {
        return MICROSOFT;
      }
      else if (lowerCase.indexOf("sun") == -1)
      {
        return UNKNOWN;
      }
      else
      {
        return SUN;
      }
    }
    catch (Exception e)
    {
      return UNKNOWN;
    }
  }

  /**
   * Gets flag that inidicates if application is running on a Sun JRE
   * @return true if JRE vendor is Sun
   */
  public static boolean isSun()
  {
    return getVendorID() == SUN;
  }

  /**
   * Gets flag that inidicates if application is running on a Microsoft JRE
   * @return true if JRE vendor is Microsoft
   */
  public static boolean isMicrosoft()
  {
    return getVendorID() == MICROSOFT;
  }

  /**
   * Gets flag that inidicates if application is running on a Netscape JRE
   * @return true if JRE vendor is Netscape
   */
  public static boolean isNetscape()
  {
    return getVendorID() == NETSCAPE;
  }

  /**
   * Gets flag that inidicates if application is running on Java 2
   * @return true if JRE version is Java 2
   */
  public static boolean isJava2()
  {
    // The argument is compared with the third character of java.version. For example, "1.3.1" has
    // '3' and passes, and so does any later 1.x version.
    return isJavaVersionAtLeast('3');
  }

  /**
   * Gets flag that inidicates if application is running on Java 1.4
   * @return true if JRE version is Java 1.4
   */
  public static boolean isJava14()
  {
    return isJavaVersionAtLeast('4');
  }

  /**
   * Gets flag that inidicates if application is running on Java 5
   * @return true if JRE version is Java 5
   */
  public static boolean isJava5()
  {
    return isJavaVersionAtLeast('5');
  }

  /**
   * Gets flag that inidicates if application is running on Java 6
   * @return true if JRE version is Java 6
   */
  public static boolean isJava6()
  {
    return isJavaVersionAtLeast('6');
  }

  /**
   * Gets flag that inidicates if application is running on Java 7
   * @return true if JRE version is Java 7
   */
  public static boolean isJava7()
  {
    return isJavaVersionAtLeast('7');
  }

  /**
   * Determines if running java version is no older than the requested
   * @param lowestVersion Minumum version roughly checked for          
   * @return A boolean
   */
  private static boolean isJavaVersionAtLeast(char lowestVersion)
  {
    // 1.1.x versions (stripped form starts with "11") are rejected
    if (getVersion().startsWith("11") && !System.getProperty("java.version").startsWith("11"))
    {
      return false;
    }
    String version = null;
    try
    {
      version = System.getProperty("java.version");
    }
    catch (Exception e)
    {
      // Reached only when reading the system property throws.
      version = Java2Sec.getProperty("java.version");
    }
    // Versions not shaped like "1.x" (for example "17.0.1") are newer than every checked version
    // and return true.
    if (version != null && version.length() > 0 && !version.startsWith("1.") && Character.isDigit(version.charAt(0)))
    {
      return true;
    }
    if (version != null && version.length() > 2 && version.charAt(2) >= lowestVersion)
    {
      return true;
    }
    return false;
  }

  /**
   * Gets flag that indcates if application is running in JRE plugin
   * @return true if the javaplugin.version property is set
   */
  public static boolean isPlugin()
  {
    String version = null;

    // 1.1.x versions (stripped form starts with "11") are rejected
    if (getVersion().startsWith("11") && !System.getProperty("java.version").startsWith("11"))
    {
      return false;
    }
    try
    {
      version = System.getProperty("javaplugin.version");
    }
    catch (Exception e)
    {
      version = Java2Sec.getProperty("javaplugin.version");
    }
    if (version != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Gets the version of the JRE with the dots removed
   * @return JRE version
   */
  public static String getVersion()
  {
    String version = null;

    try
    {
      // If the property is null, the String constructor throws, the exception is swallowed, and ""
      // is returned below.
      version = new String(System.getProperty("java.version"));
    }
    catch (Exception e)
    {
    }
    if (version == null)
    {
      return "";
    }
    else if (version.startsWith("HP-UX Java C"))
    {
      // The fixed "118" makes this runtime look like version 1.1.8, which the "11" checks then
      // reject.
      return "118";
    }
    else
    {
      // Only the dots are removed and all other characters stay. For example, "1.6.0_20" becomes
      // "160_20".
      StringTokenizer tok = new StringTokenizer(version, ".");
      String stripVersion = new String();

      while (tok.hasMoreTokens())
      {
        stripVersion += tok.nextToken();
      }
      return stripVersion;
    }
  }

  /**
   * Gets the name of the OS where the application is running
   * @return  OS name
   */
  public static String getOSName()
  {
    if (osName == null)
    {
      try
      {
        osName = new String(System.getProperty("os.name"));
      }
      catch (Exception e)
      {
        osName = "Unknown";
      }
    }
    return osName;
  }

  /**
   * Gets the version of the OS where the application is running
   * @return  OS version
   */
  public static String getOSVersion()
  {
    if (osVersion == null)
    {
      try
      {
        osVersion = new String(System.getProperty("os.version"));
      }
      catch (Exception e)
      {
        osVersion = "Unknown";
      }
    }
    return osVersion;
  }

  /**
   * Gets the architecture of the OS where the application is running
   * @return  OS architecture
   */
  public static String getOSArch()
  {
    if (osArch == null)
    {
      try
      {
        // Unlike the other getters this one does not copy the value, so a null property is stored
        // and the property is read again on the next call.
        osArch = System.getProperty("os.arch");
      }
      catch (Exception e)
      {
        osArch = "Unknown";
      }
    }
    return osArch;
  }

  /**
   * Gets the OS identifier
   * @return OS type
   */
  public static char getOSID()
  {
    String name = getOSName();
    return getOSID(name);
  }

  /**
   * Gets the OS identifier based on the OS name
   * @return OS type
   */
  public static char getOSID(String osName)
  {
    try
    {
      String name = osName.toLowerCase();
      // The tests run in order and stop at the first match. "windows" is tested before "mac", and
      // the Unix names before "mac" too, so for example "darwin"-style names that contain none of
      // these are UNKNOWN.
      if (name.indexOf("windows") != -1)
      {
        return WINDOWS;
      }
      else if ((name.indexOf("unix") != -1) || (name.indexOf("solaris") != -1) ||
               (name.indexOf("sunos") != -1) || (name.indexOf("hp-ux") != -1) ||
               (name.indexOf("aix") != -1) || (name.indexOf("linux") != -1))
      {
        return UNIX;
      }
      else if (name.indexOf("mac") != -1)
      {
        return MAC;
      }
      else
      {
        return UNKNOWN;
      }
    }
    catch (Exception e)
    {
      return UNKNOWN;
    }
  }

  /**
   * Gets flag that inidicates if application is running on Windows OS
   * @return true if OS is Windows
   */
  public static boolean isWindows()
  {
    return getOSID() == WINDOWS;
  }

  /**
   * Gets flag that inidicates if application is running on UNIX OS
   * @return true if OS is UNIX
   */
  public static boolean isUnix()
  {
    return getOSID() == UNIX;
  }

  /**
   * Gets flag that inidicates if application is running on MAC OS
   * @return true if OS is MAC
   */
  public static boolean isMac()
  {
    return getOSID() == MAC;
  }

  /**
   * Gets flag that inidicates if application is running in a browser
   * @return true if the JRE is Microsoft's or Netscape's, or a plugin
   */
  public static boolean isBrowser()
  {
    return isMicrosoft() || isNetscape() || isPlugin();
  }

  /**
   * Gets flag that inidicates if application is running on Windows 98 OS
   * @return true if OS Name contains "Windows 98"
   */
  public static boolean isWindows98()
  {
    String str = getOSName();
    try
    {
      if (str.toLowerCase().indexOf("windows 98") == -1)
      {
        return false;
      }
      else
      {
        return true;
      }
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Gets flag that inidicates if application is running on Windows NT OS
   * @return true if OS Name contains "Windows NT"
   */
  public static boolean isWindowsNT()
  {
    String str = getOSName();
    try
    {
      if (str.toLowerCase().indexOf("windows nt") == -1)
      {
        return false;
      }
      else
      {
        return true;
      }
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Returns true if the OS is Windows with a version starting with "6.0"
   * @return true If this is Vista based
   */
  public static boolean isVistaBased()
  {
    try
    {
      String version = getOSVersion();
      // Windows is tested on the OS name and the version on "os.version"; both must match.
      return (isWindows() && version.startsWith("6.0"));
    }
    catch (Exception e)
    {
      return false;
    }
  }
  
  /**
   * Returns true if the OS is Windows with a version starting with "6.1"
   * @return true If this is Windows 7 based
   */
  public static boolean isWindows7Based()
  {
    try
    {
      String version = getOSVersion();
      return (isWindows() && version.startsWith("6.1"));
    }
    catch (Exception e)
    {
      return false;
    }
  }
 
  /**
   * Gets flag that inidicates if application is running on HP-UX
   * @return true if OS Name contains "HP-UX"
   */
  public static boolean isHPUnix()
  {
    String str = getOSName();
    try
    {
      if (str.toLowerCase().indexOf("hp-ux") == -1)
      {
        return false;
      }
      else
      {
        return true;
      }
    }
    catch (Exception e)
    {
      return false;
    }
  }
}
