/*
 * Exposes server administration over RMI: start binds this object in the registry at the
 * configured host and port, and remote callers then reach the public methods, which mostly
 * delegate to the ServerAdministrator given to the constructor and to its settings, license
 * manager and session manager. Most operations first run checkAuthorization, which accepts a
 * caller only when its address equals the license manager's host IP or any address on a local
 * network interface. Customer registration data lives in csireg.ini under the settings' base
 * directory; loadRegIni reads it and saveRegIni writes it back. Failures from delegated calls are
 * either logged or rethrown as RemoteException, depending on the method.
 */
package com.melsanor.jvueserver;

import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.util.JVueSettings;
import com.melsanor.jvueserver.util.License;
import com.melsanor.jvueserver.util.SectionPropertiesFile;
import com.melsanor.jvueserver.util.SessionInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;

/** RMI based implementation of AdminManager.
  */
class RMIAdminManager extends UnicastRemoteObject implements AdminManager
{
    /** Name under which this manager will be bound in the RMI registry.
      */
    static final String ADMIN_NAME = "/JVueServerAdmin";

    private ServerAdministrator m_administrator;

    /**
     * Static initializers run in textual order, so adminManagerClass is still null when this runs;
     * the expression loads the AdminManager class through classForName, stores it in that field,
     * and names the logger after that class rather than after this one.
     */
    private final static JVueLogger m_logger = 
        JVueLogger.getJVueLogger(RMIAdminManager.adminManagerClass != null ?
                                   RMIAdminManager.adminManagerClass :
                                   (adminManagerClass = classForName(
                        "com.melsanor.jvueserver.AdminManager")));

    static Class adminManagerClass;

    /**
     * The UnicastRemoteObject constructor exports the object, so it can accept calls once this
     * returns; a null administrator is rejected because most operations dereference it.
     */
    RMIAdminManager(ServerAdministrator administrator) throws RemoteException
    {
        super();
        if (administrator == null)
            throw new IllegalArgumentException("Null administrator");
        m_administrator = administrator;
    }

    void start() throws VueRemoteException
    {
        JVueSettings sets = m_administrator.getSettings();
        String hostName = sets.getHostName();
        int rmiPort = sets.getRMIPort();
        // Gives for example "myhost:1099", so the bound URL is "//myhost:1099/JVueServerAdmin";
        // rebind replaces any object already bound under that name, and any failure is logged and
        // then rethrown as VueRemoteException so startup can abort.
        String registryURL = hostName + ":" + rmiPort;
        getLogger().debug("Trying to bind to //" + registryURL + ADMIN_NAME);
        try { Naming.rebind("//" + registryURL + ADMIN_NAME, this); }
        catch (Exception e) 
        { 
            getLogger().error("Unable to bind the administration manager. " +
                               "Aborting.", e);
            throw new VueRemoteException("Unable to bind the " +
                                            "administration manager. " +
                                            "Aborting.", e);
        }
        getLogger().debug("Administration manager bound in registry.");
    }

    static JVueLogger getLogger()
    {
        return m_logger;
    }

    /** Verifies if caller is on the same host as we are.
      */
    private final boolean isValidHost()
    {
        // This is a bit more involved. There are several reasons why 
        // the IP address and host name can be different than what getHost()
        // returns, such a virtual IP or host name aliasing.

        // This is a valid IP on the local machine.
        String serverHost = m_administrator.getLicenseManager().getHostIP();
        // getClientHost only works while an RMI call is being served; outside one it throws, which
        // lands in the catch below and makes the check fail.
        try
        {
            // This is the IP of the admin connection.
            InetAddress clientAddress = 
                InetAddress.getByName(getClientHost());

            // This is the IP the client connected from.
            InetAddress[] clientAddressList = 
                new InetAddress[] { clientAddress };

            InetAddress serverAddress = InetAddress.getByName(serverHost);
            // The list holds only the client address, so this loop is a single comparison against
            // the license manager's host IP.
            for (int i=0; clientAddressList!=null && i<clientAddressList.length; 
                                                                        i++)
                if (serverAddress.equals(clientAddressList[i])) return true;

            // The server may be multi-homed, so the client address can
            // differ from the server IP. Try to find it on any of the network
            // interfaces.
            Enumeration netInterfaces = NetworkInterface.getNetworkInterfaces();
            while (netInterfaces.hasMoreElements())
            {
                NetworkInterface networkInterface = 
                    (NetworkInterface)netInterfaces.nextElement();
                Enumeration inetAddresses = 
                    networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) 
                {
                    InetAddress inetAddress = 
                        (InetAddress)inetAddresses.nextElement();
                    if ( clientAddress.equals(inetAddress) ) return true;
                }
            }
        }
        catch (Exception e) 
        { 
            // Any failure here, including a host name that cannot be resolved, leaves the caller
            // treated as not authorized.
            getLogger().error("Inactive service called admin !!", e);
        }
        return false;
    }

    /** Checks that caller is authorized to use the admin manager.
      * @exception RemoteException If caller is not authorized.
      */
    private final void checkAuthorization() throws RemoteException
    {
        // Guarded methods call this before doing anything, so a rejected caller causes no reads or
        // changes.
        if (!isValidHost())
            throw new RemoteException("Method not allowed");
    }

    public String getBuildInfo() throws RemoteException
    {
        checkAuthorization();
        return m_administrator.getSettings().getBuildInfo();
    }
    /**
     * Converts the checked ClassNotFoundException into an error so the method can be used in the
     * static field initializer above, where checked exceptions are not allowed.
     */
    static Class classForName(String className)
    {
        Class out = null;
        try { out = Class.forName(className); }
        catch (ClassNotFoundException e)
        { throw new NoClassDefFoundError(e.getMessage()); }
        return out;
    }

    public final int[] getProcessState() throws RemoteException
    {
        checkAuthorization();
        if (m_administrator != null)
            return m_administrator.getProcessState();
        else
            return null;
    }

    public String getLoadInfo() throws RemoteException
    {
        checkAuthorization();
        try
        {
            // The license manager's checked VueRemoteException is wrapped so it crosses RMI as a
            // RemoteException with the cause attached.
            return m_administrator.getLicenseManager().displayServerLoad();
        }
        catch (VueRemoteException e)
        { throw new RemoteException("Exception querying load", e); }
    }

    public SessionInfo[] getSessionInfo() throws RemoteException
    {
        checkAuthorization();
        return m_administrator.getAllSessionState();
    }

    public void closeSession(SessionID session) throws RemoteException
    {
        checkAuthorization();
        try { m_administrator.getSessionManager().closeSession(session); }
        catch (VueRemoteException e)
        { throw new RemoteException("Failed to close session.", e); }
    }

    public License getBaseLicense() throws RemoteException
    {
        checkAuthorization();
        // First asks for the server license with null and false; only when that yields null is the
        // base license fetched, and only that second call can fail with VueRemoteException.
        License out = m_administrator.getLicenseManager().
                                        getServerLicense(null, false);
        if (out == null)
        {
            try { out = m_administrator.getLicenseManager().getBaseLicense(); }
            catch (VueRemoteException e)
            { throw new RemoteException("unable to get base license ", e); }
        }
        return out;
    }

    public String[] getServerLicenses() throws RemoteException
    {
        checkAuthorization();
        // On failure the error is logged and the caller receives null instead of an exception.
        String[] out = null;
        try { out = m_administrator.getLicenseManager().getServerLicenses(); }
        catch (VueRemoteException e)
        { 
            getLogger().error("Error getting server licences", e);
            out = null;
        }
        return out;
    }

    public boolean addServerLicense(String serialNumber) throws RemoteException
    {
        checkAuthorization();
        boolean out = false;
        try
        {
            getLogger().info("addServerLicense(" + 
                                             serialNumber + ")");
            // One-element array used as an out parameter: the license manager may store the
            // failure reason in slot 0.
            String[] resRef = { null };
            out = m_administrator.getLicenseManager().
                        addServerLicense(serialNumber, resRef);
            if (!out)
            {
                String reason = resRef[0];
                if (reason == null)
                    reason = "Failed to add license.  Reason unknown, " +
                                "check server logs.";
                getLogger().error("addServerLicense(" + serialNumber +
                     ") failed.  " + reason);
                // This RemoteException is not a VueRemoteException, so the handler below does not
                // catch it and a refused license reaches the caller as an exception; a
                // VueRemoteException is only logged and false is returned.
                throw new RemoteException(reason);
            }
        }
        catch (VueRemoteException e)
        { 
            getLogger().error("addServerLicense(" + serialNumber +
                         ") failed.", e);
        }
        
        return out;
    }

    public boolean verifyLicense(String serialNumber) throws RemoteException
    {
        boolean out = false;
        // Calls the static verifier directly; a VueRemoteException is logged and reported as
        // false.
        try { out = CJNILicenseManager.verifyLicense(serialNumber); }
        catch (VueRemoteException e)
        { getLogger().error("Failed to verify serial number", e); }
        return out;
    }

    public void shutDownServer(int arg) throws RemoteException
    {
        checkAuthorization();
        getLogger().info("Calling shutdown(" + arg + ")");
        // If arg is equal to 0, then web server is stoped
        // If arg is equal to -1, then whole server is stoped
        // else arg is considered to be the process to stop

        if (arg == -1) {
            // The exit runs on a separate thread with status 2002, so this method does not wait
            // for it before returning to the caller.
            new Thread()
                {
                    public void run()
                    {
                        // Ultimate shutdown
                        System.exit(2002);
                    }
                }.start();
        }
        else if (arg == 0)
        {
            // 0 stops only the servlet process; any other value, positive or below -1, is passed
            // to the session manager as the process to stop.
            m_administrator.shutdownServletProcess();
        }
        else
            m_administrator.getSessionManager().shutdownProcess(arg);
    }

    public boolean setCustomerInformation(String[] arg) throws RemoteException
    {
        // Expects exactly three entries in the order user, company, serial number; anything else
        // raises IllegalArgumentException rather than returning false.
        if (arg == null || arg.length != 3)
            throw new IllegalArgumentException("Wrong customer info format");
        SectionPropertiesFile regIni = loadRegIni();
        if (regIni == null) return false;
        String user = arg[0];
        String company = arg[1];
        String serialNumber = arg[2];
        boolean out = false;
        // Nothing is written unless the serial number verifies; a verifier exception is logged and
        // counts as a failed check.
        try { out = CJNILicenseManager.verifySerialNumber(serialNumber); }
        catch (VueRemoteException e)
        { getLogger().error("Failed to verify serial number", e); }
        if (!out) return out;
        regIni.putValue("Registration", 
                        "User", user);
        regIni.putValue("Registration", 
                       "Company", company);
        regIni.putValue("Registration", 
                           "Serial Number", serialNumber);
        // A save failure is only logged, so true can be returned even when the file was not
        // updated.
        saveRegIni(regIni);
        return out;
    }

    public String[] getCustomerInformation() throws RemoteException
    {
        String[] out = null;
        SectionPropertiesFile regIni = loadRegIni();
        if (regIni == null) return null;
        // Each value is read with an empty-string default for a missing key.
        String user = regIni.getValue("Registration", 
                                  "User", "");
        String company = regIni.
                    getValue("Registration", 
                               "Company", "");
        String serialNumber = regIni.getValue(
                     "Registration", "Serial Number", "");
        boolean serialOk = false;
        try { serialOk = CJNILicenseManager.verifySerialNumber(serialNumber); }
        catch (VueRemoteException e)
        { getLogger().error("Failed to verify serial number", e); }
        // A serial number that fails verification, or whose check throws, is blanked, so callers
        // never receive an unverified one.
        if (!serialOk) serialNumber = "";
        out = new String[] {user, company, serialNumber};
        return out;
    }

    private SectionPropertiesFile loadRegIni()
    {
        JVueSettings sets = m_administrator.getSettings();
        // On an IOException the error is logged and this empty object is returned, so readers get
        // the defaults they pass to getValue.
        SectionPropertiesFile out = new SectionPropertiesFile();
        try
        {
            File file = new File(sets.getBaseDir());
            file = new File(file, "csireg.ini");
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            out.load(in);
            in.close();
        }
        catch (IOException e)
        { getLogger().error("Failed to load customer information", e); }
        return out;
    }

    private void saveRegIni(SectionPropertiesFile regIni)
    {
        JVueSettings sets = m_administrator.getSettings();
        try
        {
            File file = new File(sets.getBaseDir());
            file = new File(file, "csireg.ini");
            OutputStream out = new BufferedOutputStream(
                                                new FileOutputStream(file));
            // Writes the file again from regIni, passing " Setup File" as the header text.
            regIni.save(out, " Setup File");
            out.close();
        }
        catch (IOException e)
        { getLogger().error("Failed to save customer information", e); }
        return;
    }

}
