/*
 * Starts a standalone RMI service process whose settings all come from system properties, read
 * again on every getter call. main builds the server, and start loads a native library, creates or
 * reuses an RMI registry on a port offset by the process index, and binds a JVcetControlImpl as
 * "//host:port/JVcetControl". The control reports load changes back through onLoad. At zero load,
 * onLoad arms a Swing reboot timer, and any other load disarms it. If the timer fires while load
 * is still zero, the process unbinds, sends a status event and exits with EXIT_CODE_REBOOT; status
 * events go to an optional remote listener.
 */
package com.melsanor.jvueserver.docserver;

import com.melsanor.jvueserver.VueRMISocketFactory;
import com.melsanor.jvueserver.event.ServerEvent;
import com.melsanor.jvueserver.event.ServerEventBroadcaster;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.logger.JVuePatternParser;
import com.melsanor.jvueserver.util.Preloader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMISocketFactory;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * DocServer
 *
 * The main DocServer service.
 */
public class DocServer implements ControlListener {
    /**
     * Exit status used by main when any startup step throws.
     */
    public static final int  EXIT_CODE_FAIL = 2001;

    /**
     * Exit status used by the reboot timer once the process has stayed idle.
     */
    public static final int  EXIT_CODE_REBOOT = 2002;

    private static final JVueLogger logger = JVueLogger.getJVueLogger(DocServer.class);

    /**
     * Stays null until createRebootTimer runs near the end of start; the start and stop helpers
     * check for null, so load callbacks arriving earlier leave the timer alone.
     */
    private Timer                 m_rebootTimer = null;
    /**
     * Set in initVCETControl; the reboot timer also locks on this object while it rechecks the
     * load.
     */
    private JVcetControlImpl      m_vcetControl;

    private DocServer() {
        // Logging settings take the process index before any startup step writes a log line.
        JVuePatternParser.setSettings(getProcessIndex());
    }

    /**
     * Start DocServer
     */
    private void start() throws RemoteException {
        // Order matters: the native library is initialized before the control is constructed, and
        // a registry must exist before Naming.rebind binds the control. Event 12 is sent only
        // after every step has succeeded.
        initPreloader();
        initLibrary(getIniFile());
        initRegistry();
        initVCETControl();
        createRebootTimer();
        cleanupTempProfiles();
        notifyRemoteEventListener(12, null);
    }

    public void initLibrary(String iniFile) throws RemoteException {
        getLogger().info("Loading VueServer library");
        // Tries "VueServer" and then "vueserver", so either spelling of the platform library file
        // is accepted; catching Throwable also catches UnsatisfiedLinkError. Only a failure of
        // both attempts aborts.
        try {
            System.loadLibrary("VueServer");
        }
        catch (Throwable t) {
            try {
                System.loadLibrary("vueserver");
            }
            catch (Throwable t2) {
                getLogger().fatal("Failed to load VueServer library. Aborting.", t2);
                // Propagates through start to main, which logs it and exits with EXIT_CODE_FAIL.
                throw new RemoteException("Unable to load native library");
            }
        }

        getLogger().info("VueServer library loaded");

        // The environment array is null when docserver.env is unset.
        JVcetControlImpl.initializeLibrary(iniFile, getEnvVariables());
    }

    /**
     * Create or start RMI registry
     */
    private void initRegistry() {
        // An existing security manager is kept; one is installed only if none is set.
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new RMISecurityManager());
        }

        //set up the rmi socket factory if we have a port range
        String ports = System.getProperty("jvueserver.rmi.objectPorts", null);
        int startPort = 0;
        int endPort = 0;
        // Expected form is "start-end", e.g. "5000-5010" gives 5000 and 5010. A missing second
        // token or a non-numeric part throws, and both ports fall back to 0.
        if ((ports != null) && (ports.trim().length() > 0)) {
            StringTokenizer portTokenizer = new StringTokenizer(ports, "-");

            //save and reset the ports
            try {
              startPort = new Integer(portTokenizer.nextToken()).intValue();
              endPort = new Integer(portTokenizer.nextToken()).intValue();
            }
            catch (Exception e) {
              startPort = 0;
              endPort = 0;
            }
        }
        // The custom factory is used only when both ports are nonzero, e.g. "0-5010" keeps the
        // default factory. A factory error is logged and startup continues.
        if ((startPort != 0) && (endPort != 0)){
          try {
            getLogger().info("Setting RMI remote ports to [" + startPort +
                             ", " + endPort + "]");

            RMISocketFactory.setSocketFactory(new VueRMISocketFactory(
                startPort, endPort));
          } catch (IOException e1) {
            getLogger().error("Error in setSocketFactory", e1);
          }
        }



        // E.g. rmiport 10100 and processIndex 3 give 10103, so each pooled process has its own
        // registry; getServerName uses the same sum.
        int rmiPort = getRMIPort() + getProcessIndex();

        try {
            LocateRegistry.createRegistry(rmiPort);
            getLogger().info("Started RMI Registry on port: " + rmiPort);
        }
        catch (Exception e) {
            // Failure here, e.g. a port already in use, is only logged; the later rebind then
            // relies on whatever registry answers on that port.
            getLogger().warn("Unable to create registry on port " + rmiPort + "\n" +
                "Is rmiregistry already running? Continuing anyway...\n", e);
        }
    }

    /**
     * Create and bind the JVcetControl
     */
    private void initVCETControl() throws RemoteException {
        // Passing this as the ControlListener routes the control's load changes to onLoad.
        m_vcetControl = new JVcetControlImpl(this, getUserDir());
        String bindName = getBindName(getServerName());
        getLogger().debug("Trying to bind to " + bindName);
        try {
            // rebind replaces any binding already held under the same name instead of failing.
            Naming.rebind(bindName, m_vcetControl);
        }
        catch (Exception e) {
            throw new RemoteException("Unable to bind the JVcetControl", e);
        }
        getLogger().debug("JVcetControl bound in registry.");
    }

    /**
     * ControlListener method
     * Starts the reboot timer when load reaches 0, stops it otherwise.
     *
     * @param load  New load
     */
    public void onLoad(int load) {
        // Zero load starts the countdown and any other load cancels it, so the timer fires only
        // after a full delay with no work. Repeated zero loads do not restart a countdown that is
        // already running.
        if (load == 0) {
            startRebootTimer();
        }
        else {
            stopRebootTimer();
        }
        notifyRemoteEventListener(1, new Integer(load));
    }

    /**
     * Lookup the JVcetControl from the RMI registry
     *
     * @param serverName  The registry host, eg "localhost:10103"
     * @return  JVcetControl instance, null if an exception occurs
     */
    public static JVcetControl lookup(String serverName) {
        // Static client-side helper: a null result means the lookup or the cast failed, and
        // callers must check for it.
        try {
            return (JVcetControl)Naming.lookup(getBindName(serverName));
        }
        catch (Exception e) {
            getLogger().error("JVcetControl lookup failed", e);
        }
        return null;
    }

    /**
     * Creates the reboot timer.
     *
     * The timer, after a delay, checks if load == 0. If so, exits the process
     * with EXIT_CODE_REBOOT.
     */
    private void createRebootTimer() {
        ActionListener taskPerformer = new ActionListener() {
            // javax.swing.Timer runs this on the Swing event thread and repeats by default. When
            // load is nonzero at firing time, nothing happens until the next tick.
            public void actionPerformed(ActionEvent evt) {
                synchronized (m_vcetControl) {
                    //recheck the load, make sure it hasn't changed
                    if (m_vcetControl.getLoad() == 0) {
                        getLogger().info("Shutting down doc server. Will be rebooted by the server.");
                        // unbind from the registry before exiting
                        try {
                           Naming.unbind(getBindName(getServerName()));
                        }
                        catch (Exception e) {
                            getLogger().error("Failed to unbind JVcetControl", e);
                        }
                        // Event 10 is sent before the exit is queued, while the process can still
                        // reach the listener.
                        notifyRemoteEventListener(10, null);
                        // The exit runs as a later task on the same event thread, after this
                        // handler has returned and released the lock.
                        SwingUtilities.invokeLater(
                            new Runnable() {
                                public void run() {
                                    System.exit(DocServer.EXIT_CODE_REBOOT);
                                }
                            }
                        );
                    }
                }
            }
        };

        // delay in milliseconds
        int delay = getRebootDelay();
        // getRebootDelay defaults to 0 when docserver.reboot.delay is unset, so a started timer
        // fires with no wait.
        m_rebootTimer = new Timer(delay, taskPerformer);
    }

    private void startRebootTimer() {
        if ((m_rebootTimer != null) && (!m_rebootTimer.isRunning())) {
            m_rebootTimer.start();
        }
    }

    private void stopRebootTimer() {
        if ((m_rebootTimer != null) && m_rebootTimer.isRunning()) {
            m_rebootTimer.stop();
        }
    }

    /**
     * Deletes any standard docserver temporary profiles
     */
    private void cleanupTempProfiles() {
        File f = new File(getUserDir());
        if (f.exists()) {
            // E.g. processIndex 2 matches "a.2.tmp" but not "a.12.tmp", so only this process's
            // temporary profiles are removed.
            final String ext = "." + getProcessIndex() + ".tmp";
            File files[] = f.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(ext);
                }
            });

            // listFiles returns null on an I/O error, which the loop guards against; results of
            // delete are ignored.
            for (int i = 0; (files != null) && (i < files.length); i++) {
                files[i].delete();
            }
        }
    }

    static JVueLogger getLogger() {
        return logger;
    }

    /**
     * Any exception from construction or start ends the process with EXIT_CODE_FAIL.
     */
    public static void main(String argv[]) {
        try {
            DocServer server = new DocServer();
            server.start();
        }
        catch (Exception e) {
            getLogger().fatal("Failed to start DocServer", e);
            System.exit(EXIT_CODE_FAIL);
        }
    }

    /**
     * Notify any RemoteEventListeners with message. A ServerEvent is created
     * from the params.
     */
    private void notifyRemoteEventListener(int what, Object message) {
        String listener = getStatusListener();
        // Without jvueserver.status.listener, no event is sent; send failures are logged and never
        // reach the caller.
        if (listener != null) {
            try {
                ServerEventBroadcaster.notifyRemoteEventListener(new ServerEvent(1, what, getServerName(), message), listener);
            }
            catch (Exception e) {
                getLogger().error("Failed to notify remote status listener", e);
            }
        }
    }

    /**
     * Create a JVcetControl instance
     *
     * @param listener  Listener notified of load changes
     * @param userDir   User directory to store profiles
     */
    public static JVcetControl createVcetControl(ControlListener listener, String userDir) throws RemoteException {
        // Returns a new control that is not bound in any registry.
        return new JVcetControlImpl(listener, userDir);
    }

    /**
     * Get the registry name of JVcetControl on the host machine
     */
    private static String getBindName(String server) {
        // E.g. "localhost:10103" becomes "//localhost:10103/JVcetControl".
        return "//"+server+"/JVcetControl";
    }

    private int getProcessIndex() {
        // A non-numeric property value makes parseInt throw NumberFormatException; the numeric
        // getters below behave the same way.
        return Integer.parseInt(System.getProperty("jvueserver.processIndex", "0"));
    }

    private int getProcessPoolSize() {
        return Integer.parseInt(System.getProperty("jvueserver.processPoolSize", "0"));
    }

    private int getRMIPort() {
        return Integer.parseInt(System.getProperty("jvueserver.rmiport", "0"));
    }

    private String getServerName() {
        // The host comes from jvueserver.hostname and the port matches the one initRegistry used.
        return getHostName() + ":" + (getRMIPort() + getProcessIndex());
    }

    private String getStatusListener() {
        return System.getProperty("jvueserver.status.listener");
    }

    private String getHostName() {
        return System.getProperty("jvueserver.hostname");
    }

    private String getIniFile() {
        return System.getProperty("jvueserver.inifile");
    }

    private String getUserDir() {
        return System.getProperty("jvueserver.user.dir");
    }

    private int getRebootDelay() {
        return Integer.parseInt(System.getProperty("docserver.reboot.delay", "0"));
    }

    private String[] getEnvVariables() {
        String envString = System.getProperty("docserver.env",null);
        if (envString ==null) {
            return null;
        }
        // Splits on ';', e.g. "A=1;B=2" gives {"A=1","B=2"}; StringTokenizer skips empty fields,
        // so ";;" gives an empty array.
        StringTokenizer tokenizer = new StringTokenizer(envString,";");
        String[] envArray = new String[tokenizer.countTokens()];
        for (int nInd = 0; nInd < envArray.length ; nInd++) {
            if (tokenizer.hasMoreTokens()) {
                envArray[nInd] = tokenizer.nextToken();
            }
        }
        return envArray;
    }

    private String getPreloader() {
        return System.getProperty("jvueserver.preloader");
    }

    /**
     * The class is built with its no-arg constructor and loaded with a null argument. A wrong type
     * or any Throwable is only logged, and startup continues.
     */
    private void initPreloader() {
        String preloader = getPreloader();
        if (preloader != null && preloader.trim().length() > 0) {
            getLogger().info("Preload class: " + preloader);
            try {
                Object obj = Class.forName(preloader.trim()).newInstance();
                if (obj instanceof Preloader) {
                    ((Preloader)obj).load(null);
                    getLogger().info("Preload done.");
                }
                else {
                    getLogger().error("Invalid preloader class");
                }
            }
            catch (Throwable t) {
                getLogger().error("Failed to initialize preloader class", t);
            }
        }
    }
}
