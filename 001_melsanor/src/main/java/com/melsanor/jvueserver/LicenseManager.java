package com.melsanor.jvueserver;

import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.event.ServerEvent;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.util.JVueSettings;
import com.melsanor.jvueserver.util.License;
import com.melsanor.jvueserver.util.ServerInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This object manages the licensing for the server:
 * Verifies:
 * Version and expired checks
 * Accounting:
 * Sessions, tokens in use
 * Number of CPU's in the system.
*/
final class LicenseManager {
    private static final JVueLogger m_logger =
           JVueLogger.getJVueLogger(LicenseManager.class);



    /**
     * Tolerance allowed over the licensed number of seats.
     */
    private static final double LICENSE_TOLERANCE = 0.05;

    //
    // Fields
    //
    /**
     * A map of the licenses, where the key is the serial number or the
     * name of a farm server and the object is a license object.
     */
    private final Map m_licenses = new HashMap();

    /** * JVueServer */
    protected final JVueServer m_server;

    /** * License # of processors in the system */
    private int m_numProcessors = 0;

    /** License types in order of precedence */
    public static final int[] LICENSE_SEARCH_PATTERN = {1, 4, 5, 2, 3, 0};

    /**
     * The installed licenses are loaded on construction, so a license manager is never left
     * without reading the native store first.
     */
    LicenseManager(JVueServer aServer) throws VueRemoteException {
       m_server = aServer;
       updateLicense();
    }

    /**
     * Load the licenses installed for this server.
     */
    private void updateLicense() throws VueRemoteException {
       String[] licenses = this.getServerLicenses();
       String[] error = new String[1];

       for (int i = 0; (licenses != null) && (i < licenses.length); i ++) {
          if (!addServerLicense(licenses[i], error, true)) {
             getLogger().error("Failed to Add server license "+ error[0]);
          }
       }
    }

    /**
     * Get the logger for this class
     */
    private static JVueLogger getLogger() {
       return m_logger;
    }

    /**
     * Methods to get various members
     */
    JVueServer getServer() {
       return m_server;
    }

    protected JVueSettings getSettings() {
       return m_server.getSettings();
    }

    protected SessionManager getSessionManager() {
       return m_server.getSessionManager();
    }

    /**
     * Get the IP address of the configured host name
     */
    protected final String getHostIP() {
       return getHostIP(getSettings().getHostName(), false);
    }

    protected final String getHostIP(String arg) {
       return getHostIP(arg, false);
    }

    /**
     * Converts the given hostname to an IP address, optionally keeping the
     * ":port" suffix.
     */
    protected final String getHostIP(String serverName, boolean addLicensePort) {

        int index = serverName.indexOf(':');
        String port = null;
        if (index > 0) {
            port      = serverName.substring(index);
            serverName = serverName.substring(0, index);
        }

        try {
            serverName = InetAddress.getByName(serverName).getHostAddress();
        } catch (UnknownHostException uhe) {
            // keep the unresolved name
        }

        if ((port != null) && addLicensePort) {
            serverName += port;
        }

        return serverName;
    }

    /**
     * This method returns the server license.  If multiple licenses
     * exist, a valid/supported superset will be computed and returned.
     * The license types are searched in the order of LICENSE_SEARCH_PATTERN.
     * @param farm serial number to set on the returned license, may be null
     * @return A newly counted server license
     */
    public License getServerLicense(String farm) {
       return getServerLicense(farm, true);
    }

    /**
     * This method returns the server license.  If multiple licenses
     * exist, a valid/supported superset will be computed and returned.
     * @param farm serial number to set on the returned license, may be null
     * @param proper if false, the last license found is returned even when
     *        it is not valid
     * @return A newly counted server license
     */
    License getServerLicense(String farm, boolean proper) {
       License[] licenses = getLicenses();
       License aNewLicense = null;
       License lastFound = null;
       // The loop stops at the first type in LICENSE_SEARCH_PATTERN that yields a usable license,
       // so an earlier type always wins over a later one even if the later one has more seats.
       for (int i = 0; (aNewLicense == null) &&
                       (i < LICENSE_SEARCH_PATTERN.length); i ++) {
          aNewLicense = getLicenseForType(licenses,
                                          LICENSE_SEARCH_PATTERN[i],
                                          farm); // might be good
          if (aNewLicense != null) {
             // lastFound keeps the most recent license found even if it is then rejected, so the
             // proper == false path can still return something to show.
             lastFound = aNewLicense;
             try {
                if (!validateLicense(aNewLicense)) {
                   getLogger().debug("Invalid license" + aNewLicense);
                   aNewLicense = null;
                }
             } catch (VueRemoteException vre) {
                // If setup throws, aNewLicense stays non-null and is still used unless the seat
                // check below clears it.
                getLogger().debug("failed to setup the license", vre);
             }

             // A license without seats can not be used for these types
             if ((aNewLicense != null) &&
                 (aNewLicense.getNumberOfSeats() == 0) &&
                 ((aNewLicense.getType() == 3) ||
                  (aNewLicense.getType() == 0) ||
                  aNewLicense.isEval())) {
                aNewLicense = null;
             }
          }
       }
       if (proper == false) {
          if (aNewLicense == null) {
             // With proper == false, an invalid license of the last type tried is returned rather
             // than null; the result is null only when no type matched at all.
             aNewLicense = lastFound; // is null if failure
          }
       }

       return aNewLicense;
    }

    boolean setupLicense(License aNewLicense) throws VueRemoteException {
        return setupLicense(aNewLicense, null);
    }

    /**
     * Check the license version and perform accounting.
     * @param error is non-null and has a non-zero length, then it is set with
     *         the error string when the license is invalid.
     * @return true if the license is valid.
     */
    private boolean setupLicense(License aNewLicense, String[] error) throws VueRemoteException {
       String licenseVersion = aNewLicense.getVersion();
       String version = getSettings().getMajorJVueVersion();
       // Only evaluation licenses and type 0 licenses are time limited, so only they are marked
       // expired when the clock is found set back.
       if (aNewLicense.isEval() || (aNewLicense.getType() == 0)) {
          // Time limited licenses expire when the clock was set back
          if (dateTimeRolledBack())  {
             aNewLicense.setExpired(true);
          }
       }
       if ((licenseVersion == null) || (version == null) ||
           (!version.equals(licenseVersion))) {
          // Zeroing the seats on a version mismatch makes later checks of getNumberOfSeats() < 1
          // reject this license as well.
          aNewLicense.setNumberOfSeats(0); // update license
          aNewLicense.setTotalSeats(0);
          String errorMessage = "Invalid license version " + licenseVersion + ", " + version;
          getLogger().error(errorMessage);
          if ((error != null) && (error.length > 0)) {
             error[0] = errorMessage;
          }
          return false;
       }
       // Each type counts its usage against a different total: sessions for types 0, 2 and 5,
       // native tokens for type 3, processors for type 4.
       switch (aNewLicense.getType()) {
       case 0:
       case 2:
          aNewLicense.setTotalSeats(getTotalNumSessions());
          break;
       case 3:
          aNewLicense.setTotalSeats(getTotalTokenCount());
          break;
       case 4:
          aNewLicense.setTotalSeats(getTotalNumProcessors());
          break;
       case 1:
          // Type 1 takes its seat count from the configured maximum load instead of the license,
          // which is why validateLicense skips the seat check for it.
          aNewLicense.setNumberOfSeats(getSettings().getMaximumLoad());
          aNewLicense.setTotalSeats(getTotalNumSessions());
          break;
       case 5:
          aNewLicense.setTotalSeats(getTotalNumSessions());
          break;
       default:
          // do nothing
          break;
       }
       return true;
    }

    /**
     * Setup must run first because the type-specific seat totals are filled in there before they
     * are compared.
     */
    private boolean validateLicense(License aLicense) throws VueRemoteException {
       // setup the license so that the seats counts are correct
       boolean validate = setupLicense(aLicense);
       // Only check seat for non-simple licenses
       if (validate && aLicense.getType() != 1) {
          // Seats allowed are the licensed count plus five percent, rounded to the nearest whole
          // seat: 20 seats allow 21 (20 * 1.05 + 0.5 = 21.5, truncated to 21), and 10 seats allow
          // 11 (10.5 + 0.5 = 11.0).
          int seats = (int) ((1 + LICENSE_TOLERANCE) *
                             aLicense.getNumberOfSeats() + 0.5);
          if (aLicense.getTotalSeats() > seats) {
             validate = false;
          }
       }
       return validate;
    }

    /**
     * Notify the JNI license manager of a license token for the given
     * productCode and notify all listeners
    */
    public int notifyToken(byte productCode)
        throws VueRemoteException {
        return notifyToken(productCode, true);
    }

    /**
     * Notify the JNI license manager of a license token for the given
     * productCode and, if io is set, notify all listeners
     */
    public int notifyToken(byte productCode, boolean io) throws VueRemoteException {
        // A count of -1 from the native call means no event is sent; the count is still returned
        // to the caller.
        int count = CJNILicenseManager.tokenNotify(productCode);
        if (io && (count != -1)) {
            ServerEvent event =
            new ServerEvent(1,
                            2,
                            this.getSettings().getServerName(),
                            new Byte(productCode));
            getServer().getEventBroadcaster().notifyListeners(event);
        }
        return count;
    }

    /**
     * Get the best representative license for a given type
     * @param licenses list of server licenses
     * @param aType a license type
     * @param farm the serial number to set, may be null
     */
    private License getLicenseForType(License[] licenses, int aType, String farm) {
       License aLicense = null;

       for (int i = 0; ((licenses != null) && (i < licenses.length)); i ++) {
          if (licenses[i] != null) {
             if (!licenses[i].expired()) {
                if (licenses[i].getType() == aType) {
                   // The first match is copied, so merging later matches into it with update()
                   // leaves the stored licenses unchanged.
                   if (aLicense == null) {
                      aLicense = new License(licenses[i]);
                   } else {
                      aLicense.update(licenses[i]);
                   }
                   // When a farm is given, the merged result carries the farm's serial number
                   // instead of the installed one.
                   if ((farm != null) &&
                       (!farm.equals(licenses[i].getSerialNumber()))) {
                      aLicense.setSerialNumber(farm);
                   }
                }
             }
          }
       }
       return aLicense;
    }

    /**
     * Return the license objects, or null if there are none
     */
    private License[] getLicenses() {
       // All reads of m_licenses take this lock, because addLicense and removeLicense change the
       // map from other threads.
       synchronized (m_licenses) {
       License[] licenses = null;
       int nLicenses = m_licenses.size();

       // An empty map gives null rather than an empty array; callers must check for null.
       if (nLicenses > 0) {
          licenses = new License[nLicenses];
          int i = 0;
          for (Iterator iterator = m_licenses.values().iterator();
               iterator.hasNext() && (i < licenses.length); i ++) {
             licenses[i] = (License) iterator.next();
          }
       }
       return licenses;
       }
    }

    /**
     * Get the priority of a license
     * @return a higher value for types earlier in LICENSE_SEARCH_PATTERN,
     * 0 if the type is not in it
     */
    private final int getLicensePrio(License aLicense) {
       int prio = 0;
       if (aLicense != null) {
          final int[] searchPattern = LICENSE_SEARCH_PATTERN;
          final int   type = aLicense.getType();
          for (int i = 0; i < searchPattern.length; i ++) {
             if (type == searchPattern[i]) {
                // The first entry in the pattern gets the highest value (6 for type 1), the last
                // gets 1 (type 0), and unknown types get 0.
                prio = searchPattern.length - i;
                break;
             }
          }
       }
       return prio;
    }


    /**
     * Add this to the server license manager
     */
    public boolean addLicense(String license) {
       return addLicense(license, null);
    }

    /**
     * Add this to the server license manager
     * @param error is non-null and has a non-zero length, then it is set with
     *         the error string when the license is invalid.
     */
    public boolean addLicense(String license, String[] error) {
       if (license == null) {
          return false;
       }
       License aLicense = new License(license);

       try {
           if (!setupLicense(aLicense, error)) {
              return false;
           }
       } catch (VueRemoteException re) {
           getLogger().debug("Unable to update license", re);
           return false;
       }


       // Here seats below one means an expired or version-mismatched license, since setupLicense
       // zeroes both cases.
       if (aLicense.getNumberOfSeats() < 1) {
          if ((error != null) && (error.length > 0)) {
             error[0] = "Trying to add and invalid/expired license";
          }
          getLogger().debug("Trying to add and invalid/expired license");
          return false;
       }

       // The lookup, replace and eviction below must run under one lock so another add cannot slip
       // in between.
       synchronized (m_licenses) {
          String serialNumber = aLicense.getSerialNumber();
          License oldLicense = (License)m_licenses.get(serialNumber);

          // An expired license already in place never blocks a new one.
          if ((oldLicense != null) && oldLicense.expired()) {
             oldLicense = null;
          }

          //
          // Keep an installed license that already has at least as many seats.
          //
          if (oldLicense != null) {
             // An old license is kept only if it matches type and product and has at least as many
             // seats; a non-eval old license also beats a new evaluation license.
             if ((oldLicense.getNumberOfSeats() >=
                  aLicense.getNumberOfSeats()) &&
                 (oldLicense.getType()        ==
                  aLicense.getType()) &&
                 (oldLicense.getProductType() ==
                  aLicense.getProductType()) ) {
                if (oldLicense.isEval() == aLicense.isEval()) {
                   if ((error != null) && (error.length > 0)) {
                      error[0] = "WARNING: Old license kept: new license has fewer seats.";
                   }
                   return false;
                } else if ((!oldLicense.isEval()) && aLicense.isEval()) {
                   if ((error != null) && (error.length > 0)) {
                      error[0] = "Old license kept: new license is evaluation.";
                   }
                   return false;
                }
             }
          }

          if (oldLicense != null) {
             if (oldLicense.getType() != aLicense.getType()) {
                // A new license of a different type is accepted only if its type does not rank
                // below the old type in LICENSE_SEARCH_PATTERN.
                if (getLicensePrio(oldLicense) > getLicensePrio(aLicense)) {
                   if ((error != null) && (error.length > 0)) {
                      error[0] = "WARNING: New license does not have precedence allready installed one.";
                   }
                   getLogger().debug("WARNING: New license does not have precedence allready installed one.");
                   return false;
                }
                getLogger().debug
                   ("WARNING: add license replaces license " +
                    " TYPE from " +
                    oldLicense.getTypeString() + " to " +
                    aLicense.getTypeString());
             }
          }

          m_licenses.put(serialNumber, aLicense);

          if (hasValidLicense()) {
                // drop evaluation and trial licenses once a full one exists
                Iterator iterator = m_licenses.keySet().iterator();
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // keys are walked. This may remove the license just added if it is itself an
                // evaluation or type 0 license.
                while (iterator.hasNext()) {
                   String key = (String) iterator.next();
                   License oldValue = (License) m_licenses.get(key);
                   if ((oldValue != null) &&
                       (oldValue.isEval() ||
                        (oldValue.getType() == 0))) {
                      getLogger().debug
                         ("removing " + key + " eval = " +
                          oldValue.isEval() + " " + oldValue.getTypeString() +
                          " license");
                      iterator.remove();
                   }
                }
          }
       }

       //
       // send out notification to all listeners that the license was changed
       //
       ServerEvent event = new ServerEvent(1,
                                           5,
                                           getSettings().getServerName(),
                                           license);
       getServer().getEventBroadcaster().notifyListeners(event);

       return true;
    }


    private boolean hasValidLicense() {
       // Callers must hold the m_licenses lock, since this walks the map directly.
       Iterator iterator = m_licenses.values().iterator();
       boolean foundValid = false;
       while (!foundValid && iterator.hasNext()) {
          License aLicense = (License) iterator.next();
          foundValid = ((!aLicense.isEval()) &&
                        (aLicense.getType() != 0));
       }
       return foundValid;
    }


    /**
     * Get the totalNumProcessors
    */
    public int getTotalNumProcessors() {
       int count = 0;

       ServerAdministrator admin = getServer().getServerAdministrator();

       // A standalone server counts only its own processors, while a farm sums the processors
       // reported by all servers.
       if (admin == null) {
          //
          // Get the numProcessors of the local server
          //
          count = getNumProcessors();
       } else {
          //
          // Get the numProcessors of all the servers
          //
          ServerInfo[] info = admin.getServerInfo();
          if (info != null) {
             for (int i = 0; i < info.length; i ++) {
                count += info[i].getNumProcessors();
             }
          }
       }
       return count;
    }

    /**
     * Get the total number of sessions on all the hosts
    */
    public int getTotalNumSessions() {
       int count = 0;

       ServerAdministrator admin = getServer().getServerAdministrator();
       if (admin != null) {
           //
           // Get the numSessions of all the servers
           //
           ServerInfo[] info = admin.getServerInfo();
           if (info != null) {
               for (int i = 0; i < info.length; i ++) {
                   count += info[i].getNumSessions();
               }
           }
       }
       return count;
    }

    /**
     * Get the number of processors in the system
     * This value is cached locally because it will not change during the
     * servers lifetime.
    */
    public int getNumProcessors() {
       // A zero value means not yet fetched; failures and non-positive results fall back to 1, so
       // the native call runs at most once after a success.
       if (m_numProcessors == 0) {
          try {
             m_numProcessors = CJNILicenseManager.getNumProcessors();
          } catch (VueRemoteException error) {
             getLogger().error("Unable to get number of processors",
                               error);
          }
          if (m_numProcessors < 1) {
             m_numProcessors = 1;
          }
       }
       return m_numProcessors;
    }

    /**
     * Return a string with information about the current
     * server load and licenses.
     */
    public String displayServerLoad() throws VueRemoteException {
        StringBuffer stringBuf = new StringBuffer();
        JVueSettings settings = getSettings();

        //
        // Print licensing information
        //
        stringBuf.append("<b> Build: " + settings.getBuildNumber() +
                         " (" + settings.getBuildDate() + ") </b><br>\n");
        License[] licenses = this.getLicenses();
        if ((licenses != null) && (licenses.length > 0)){
            stringBuf.append("<u><b>License Info:</b></u><br>\n");
            for (int i = 0; i < licenses.length; i ++) {
                License aLicense = licenses[i];
                if (aLicense == null) {
                    stringBuf.append("NULL license\n");
                } else {
                    stringBuf.append("License Type : <b>");
                    stringBuf.append(aLicense.getTypeString());
                    stringBuf.append("</b> Number of Seats : <b>");
                    stringBuf.append(aLicense.getNumberOfSeats());
                    stringBuf.append("</b> Serial Number : <b>"+
                                 aLicense.getSerialNumber());
                    stringBuf.append("</b><br>\n");
                }
            }
        }

        //
        // Print DMS information
        //
        String[] dmsEntries = settings.getDMSEntries();
        if ((dmsEntries != null) && (dmsEntries.length > 0)){
            stringBuf.append("<u><b>DMS Info:</b></u><br>\n");
            for (int i = 0; i < dmsEntries.length; i ++) {
                if (dmsEntries[i] == null) {
                    stringBuf.append("NULL DMS entry");
                } else {
                    stringBuf.append("DMS : <b>"+dmsEntries[i]+"</b><br>\n");
                }
            }
        }

        //
        // Print license servers information
        //
        String licenseservers = "";
        // This assumes a server administrator exists, unlike the totals methods, which check for
        // null.
        ServerInfo[] infoAll =
                             getServer().getServerAdministrator().getServerInfo();
        for (int i = 0; i < infoAll.length; i ++) {
            ServerInfo info = infoAll[i];
            licenseservers += "Server: <b>"+info.getAddress()+"</b> (" +
                    info.getSocketAddress() + ")" +
                              " numProcessors: <b>"+info.getNumProcessors()+"</b>" +
                              "<br>\n";
        }

 	if (licenseservers != "") {
            stringBuf.append("<u><b>Server Load:</b></u><br>\n");
            stringBuf.append(licenseservers);
        }

        return (stringBuf.toString());
    }

    /**
     * Get the base license
     */
    License getBaseLicense() throws VueRemoteException {
       String licenseStr = CJNILicenseManager.getLicense();
       License baseLicense = null;

       if (licenseStr != null) {
          String error[] = {null};
          baseLicense = new License(licenseStr);
          // The base license is returned even when setup reports it as invalid; callers must check
          // its seats and expiry themselves.
          boolean isValid = setupLicense(baseLicense);
          if (isValid) {
             if (error[0] == null) {
                error[0] = " expired or is invalid" + baseLicense;
             }
             getLogger().debug("Base license : " + error[0]);
          }
       }
       return baseLicense;
    }

    /**
     * Validate the host address
     * @param license is the license string to validate
     * @return true if the host for the license is correct
     */
    boolean validateIP(String license) {
       License aLicense = new License(license);
       String host = aLicense.getHost();

       // Loopback or empty hosts in a license are mapped to this machine's address, so they match
       // when the server's host name resolves locally.
       if (host.equals("127.0.0.1") || host.equalsIgnoreCase("localhost") ||
           host.equals("")) {
          try {
             host = InetAddress.getLocalHost().getHostAddress();
          } catch (UnknownHostException ioexception) {
             // do nothing
          }
       }

       String ipAddress = getHostIP();

       // Both sides are resolved to IP form without the port, so a name and its address compare as
       // equal.
       String checkAddress = getHostIP(host);

       if (ipAddress.equals(checkAddress)) {
          return true;
       }

       return false;
    }

    /**
     * Add this server license to the server
     * @param error is non-null and has a non-zero length, then it is set with
     *         the error string when the license is invalid.
     */
    public boolean addServerLicense(String lic, String[] error) throws VueRemoteException {
       return addServerLicense(lic, error, false);
    }

    /**
     * Add this server license to the server
     * @param lic license string to add
     * @param error is non-null and has a non-zero length, then it is set with
     *         the error string when the license is invalid.
     * @param override if true, the license is not registered with the
     *                 native license manager.
     */
    private boolean addServerLicense(String lic, String[] error,
                                     boolean override)
                                              throws VueRemoteException {
       if (lic == null) {
          if ((error != null) && (error.length > 0)) {
             error[0] = "Null license";
          }
          return false;
       }
       // The license must be for this host
       if (!validateIP(lic)) {
          if ((error != null) && (error.length > 0)) {
             error[0] = "Invalid host address.";
          }
          return false;
       }


       // At startup the licenses come from the native store, so they are not registered with it
       // again.
       if (override ||
           CJNILicenseManager.addServerLicense(lic,
                                               getSettings().getMajorJVueVersion(),
                                               error)) {
          License aLicense = new License(lic);
          setupLicense(aLicense);
          addLicense(aLicense, getSettings().getServerName());
          return true;
       }
       return false;
    }

    /**
     * Get the server licenses
     * @return the license strings installed for this server
     */
    public String[] getServerLicenses() throws VueRemoteException {
       return CJNILicenseManager.getServerLicenses();
    }

   /**
    * Get the server token count
    */
    public int getTotalTokenCount() throws VueRemoteException {
       return CJNILicenseManager.getTotalTokenCount();
    }

    public boolean dateTimeRolledBack() throws VueRemoteException {
       return CJNILicenseManager.dateTimeRolledBack();
    }

    /**
     * Add a farm server version of a license
     * @return true if the license matches the server license
     */
    public boolean addFarmLicense(License aLicense, String server) {
      // Farm licenses are compared with the local best license even if it is invalid, using proper
      // == false.
      License serverLicense = getServerLicense(null, false);

      if ((serverLicense != null) && (aLicense != null)) {
         if ((serverLicense.getProductType() == aLicense.getProductType()) &&
             (serverLicense.getType() == aLicense.getType()) &&
             (serverLicense.getSerialNumber().equals(aLicense.getSerialNumber())) &&
             (serverLicense.isEval() == aLicense.isEval())) {
            addLicense(aLicense, server);
            return true;
         }

         // A farm license that does not match causes that server's earlier entry to be dropped.
         removeLicense(server);
      }
      return false;
    }

    private void addLicense(License aLicense, String serverName) {
       boolean added = false;
       synchronized(m_licenses) {
          License oldLicense = (License) m_licenses.get(serverName);

          // An equal license already stored causes no put and no event, which prevents repeated
          // notifications.
          if (oldLicense == null || !oldLicense.equals(aLicense)) {
             m_licenses.put(serverName, aLicense);
             added = true;
             if (oldLicense != null) {
                getLogger().debug("Replaced license: " + oldLicense +
                                " with new one: " + aLicense);
             }
          }
       }
       if (added) {
          // Event type 5 reports a change to this server's own license, and 8 a change to a farm
          // server's license.
          int eventType = (serverName.equals(getSettings().getServerName())) ?
                                          5 : 8;
          ServerEvent event = new ServerEvent(1,
                                              eventType,
                                              getSettings().getServerName(),
                                              aLicense);
          getServer().getEventBroadcaster().notifyListeners(event);
       }
    }

    private void removeLicense(String server) {
       boolean removed = false;
       synchronized (m_licenses) {
          License oldLicense = (License) m_licenses.remove(server);
          if (oldLicense != null) {
             removed = true;
             getLogger().debug("Removed license: " + oldLicense);
          }
       }
       if (removed) {
          int eventType = (server.equals(getSettings().getServerName())) ?
                           5 : 8;
          // After a removal the event carries the recomputed best license, which may be null.
          ServerEvent event = new ServerEvent(1,
                                              eventType,
                                              getSettings().getServerName(),
                                              getServerLicense(null, false));
          getServer().getEventBroadcaster().notifyListeners(event);
       }
    }


}
