package com.melsanor.util;

import java.util.StringTokenizer;

/**
 * Utility to get vendor information of the currently active JVM.
 *
 */
public class JavaVendor
{

    /**
     * Vendor unknown.
     */
    public static final char
	UNKNOWN = '0';

    /**
     * Sun Microsystems, Inc.
     */
    public static final char
	SUN = '1';

    /**
     * Netscape Communications Corp.
     */
    public static final char
	NETSCAPE = '2';

    /**
     * Microsoft Corp.
     */
    public static final char
        MICROSOFT = '3';

    /**
     * Microsoft Windows Operating System.
     */
    public static final char
        WINDOWS = '1';

    /**
     * UNIX BASED Operating System.
     */
    public static final char
        UNIX = '2';

    /**
     * MACINTOSH Operating System.
     */
    public static final char
        MAC = '3';

    /*
     * Cache vendor information after its first access using
     * following variables.
     */
    private static String m_vendor = null;
    private static String m_osName = null;
    private static String m_osVersion = null;

    /**
     * Returns the system Java vendor.
     *
     * @return                 the system Java vendor
     */
    public static String getVendor()
    {
	if (m_vendor == null) {
	  try {
	      // Caches the value after the first call. A missing property makes the String constructor
	      // throw, so "Unknown" is cached instead.
	      m_vendor = new String(System.getProperty("java.vendor"));
	  }
	  catch (Exception ex) {
	      m_vendor = "Unknown";
	  }
	}
	return m_vendor;
    }


    /**
     * Returns the system Java vendor id.
     *
     * @return                 the system Java vendor id defined above.
     */
    public static char getVendorID()
    {
        String vendor = getVendor();
	try {
           String s = vendor.toLowerCase();
           if(s.indexOf("netscape") != -1)
              return NETSCAPE;
           if(s.indexOf("microsoft") != -1)
              return MICROSOFT;
           // Tested last, so a vendor string naming Netscape or Microsoft wins even if it also
           // contains "sun".
           if(s.indexOf("sun") != -1)
              return SUN;
        }
	catch (Exception ex) {
        }
        // Also reached when the vendor string is "Unknown", because it matches none of the names
        // above.
        return UNKNOWN;
    }


    /**
     * Checks to see if the JVM is a Java from Sun Microsystems.
     *
     * @return                 whether or not JVM is from Sun Microsystems
     */
    public static boolean isSun()
    {
        return getVendorID() == SUN;
    }


    /**
     * Checks to see if the JVM is a Java from Microsoft Corp.
     *
     * @return                 whether or not JVM is from Microsoft Corp.
     */
    public static boolean isMicrosoft()
    {
        return getVendorID() == MICROSOFT;
    }

    /**
     * Checks to see if the JVM is a Java from Netscape Communications Corp.
     *
     * @return                 whether or not JVM is from Netscape Communications Corp.
     */
    public static boolean isNetscape()
    {
        return getVendorID() == NETSCAPE;
    }

    public static boolean isJava2()
    {
	return isJava('3');
    }
		
    public static boolean isJava14()
    {
	return isJava('4');
    }

    /**
     * Shared check behind isJava2 and isJava14. Versions that getVersion reduces to a string
     * starting with "11" are rejected unless the version property itself starts with "11".
     */
    private static boolean isJava(char digit)
    {

        String s = null;
	try {

        	s = System.getProperty("java.version");

	} catch (Exception e) {	
		// Fallback used when reading the property directly throws, for example under a security
		// manager.
		s = Java2Sec.getProperty("java.version");
	}
        
		// Exclude 1.1 JVMs, but not Java 11 and later, whose version starts with "11" itself
		if(getVersion().startsWith("11") && (s == null || !s.startsWith("11")))
		 return false;

		// Reads the third character of the version string, so "1.4.2" gives '4' and passes for
		// digit '4' and digit '3'. A version that does not start with "1.", like "10.0" or "17",
		// passes, and any other string of two characters or fewer fails.
		if(s != null && (s.length() > 2 && s.charAt(2) >= digit
		    || !s.startsWith("1.") && s.length() > 0 && Character.isDigit(s.charAt(0))))
           		return true;
        
	return false;
    }

    public static boolean isPlugin()
    {
	String plugin = null;
	
	// Exclude 1.1 JVMs, but not Java 11 and later, whose version starts with "11" itself
	if(getVersion().startsWith("11") && !System.getProperty("java.version").startsWith("11"))
         return false;
	
	try {
		plugin = System.getProperty("javaplugin.version");
	
	} catch (Exception e) {
		plugin = Java2Sec.getProperty("javaplugin.version");
	}
    
	if (plugin != null)
            return true;
        return false;
    }

    public static String getVersion()
    {
        String s = null;
	try {
             s = new String(System.getProperty("java.version"));
        }
	catch (Exception ex) {
        }
	if (s == null)
	{
	    // Returns an empty string when the property is missing, and such a version never starts
	    // with "11".
	    return "";
	}
	//On HP-UX the version string has a different format, hence it
	//is handled as a special case.
	if (s.startsWith("HP-UX Java C"))  
	{
	    // HP-UX version strings begin with "HP-UX Java C" and are reported as "118", which the
	    // "11" checks then treat as a 1.1 VM.
	    return "118";
	}
	// Removes the dots, so "1.3.1" becomes "131". This lets callers test the prefix "11" for 1.1
	// VMs, although "1.10" would also match.
	StringTokenizer tok = new StringTokenizer(s, ".");
	s = new String();
	while(tok.hasMoreTokens())
	{
	    s += tok.nextToken();
	}
	return s;
    }


    /**
     * Returns the system OS Name.
     *
     * @return                 the system OS Name
     */
    public static String getOSName()
    {
	if (m_osName == null) {
	  try {
	      m_osName = new String(System.getProperty("os.name"));
	  }
	  catch (Exception ex) {
	      m_osName = "Unknown";
	  }
	}
	return m_osName;
    }

    /**
     * Returns the system OS version.
     *
     * @return                 the system OS version
     */
    public static String getOSVersion()
    {
	if (m_osVersion == null) {
	  try {
	      m_osVersion = new String(System.getProperty("os.version"));
	  }
	  catch (Exception ex) {
	      m_osVersion = "Unknown";
	  }
	}
	return m_osVersion;
    }

    /**
     * Returns the system OS name id.
     *
     * @return                 the system OS id
     */
    public static char getOSID()
    {
       String os = getOSName();
       return getOSID(os);
    }

    public static char getOSID(String osName)
    {
	try {
           String s = osName.toLowerCase();
           if(s.indexOf("windows") != -1)
              return WINDOWS;
           // This check runs after "windows" and before "mac", and "sunos" and "solaris" map to
           // UNIX.
           if((s.indexOf("unix") != -1) || (s.indexOf("solaris") != -1) ||
	      (s.indexOf("sunos") != -1) || (s.indexOf("hp-ux") != -1) ||
	      (s.indexOf("aix") != -1) || (s.indexOf("linux") != -1))
              return UNIX;
           // Any name containing "mac" counts, including "Mac OS X", which is not in the UNIX
           // list.
           if((s.indexOf("mac") != -1))
              return MAC;
        }
	catch (Exception ex) {
        }
        // A null osName throws inside the try, which is swallowed, so it ends up here as UNKNOWN.
        return UNKNOWN;

    }

    /**
     * Checks to see if the OS is a Windows OS
     *
     * @return                 whether or not OS is Windows
     */
    public static boolean isWindows()
    {
        return getOSID() == WINDOWS;
    }

    /**
     * Checks to see if the OS is a Unix based OS
     *
     * @return                 whether or not OS is Unix based
     */
    public static boolean isUnix()
    {
        return getOSID() == UNIX;
    }
    /**
     * Checks to see if the OS is a Mac based OS
     *
     * @return                 whether or not OS is Mac based
     */
    public static boolean isMac()
    {
        return getOSID() == MAC;
    }

    /**
     * Netscape and Microsoft VMs count as browsers outright. Any other vendor counts only if a
     * Java Plug-in version property is present.
     */
    public static boolean isBrowser()
    {
        if(isMicrosoft() || isNetscape())
            return true;
        else
            return isPlugin();
    }

   /**
    * If the underlying OS is Win98.
    **/

   public static boolean isWindows98()
   {
      String s = getOSName();
      try
      {
        // getOSName never returns null, so the catch here only guards against unexpected failures.
        if (s.toLowerCase().indexOf("windows 98") == -1)
           return false;
      }
      catch (Exception ex)
      {
        return false;
      }
      return true;

   }

   /**
    * If the underlying OS is WinNT.
    **/

   public static boolean isWindowsNT()
   {

      String s = getOSName();
      try
      {
        if (s.toLowerCase().indexOf("windows nt") == -1)
           return false;
      }
      catch (Exception ex)
      {
        return false;
      }
      return true;

   }

} // JavaVendor
