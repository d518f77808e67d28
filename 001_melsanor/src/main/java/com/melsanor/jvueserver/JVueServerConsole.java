/*
 * Runs a Swing administration console for a server reached over RMI. The constructor loads a
 * properties file and, when an object-port range is set, installs a custom RMI socket factory.
 * start opens the frame, and a background thread polls the registry every five seconds until an
 * AdminManager is found; attachFrame then wires the frame's buttons, process popups, license timer
 * and remote event listeners to that manager. Refresh repeats attachFrame against a fresh lookup,
 * and host and port are re-read from the properties on every lookup and listener call.
 */
package com.melsanor.jvueserver;

import com.melsanor.jvueserver.console.CustomerInformationDialog;
import com.melsanor.jvueserver.console.JVueServerFrame;
import com.melsanor.jvueserver.console.LicenseDialog;
import com.melsanor.jvueserver.event.ServerEvent;
import com.melsanor.jvueserver.event.ServerEventBroadcaster;
import com.melsanor.jvueserver.event.ServerEventListener;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.util.License;
import com.melsanor.jvueserver.util.SessionInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.RMISocketFactory;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * Holds the loaded settings and drives one console frame; the static helpers act only on the frame
 * and manager passed to them.
 */
class JVueServerConsole {
    
    /**
     * Filled by loadProperties in the constructor; every typed getter below reads from it.
     */
    private final Properties m_properties = new Properties();
    
    /**
     * Registry binding name, appended to "//host:port" in getManager.
     */
    private static final String ADMIN_NAME = "/JVueServerAdmin";
    
    /**
     * Created at most once per console by attachFrame, then unregistered when the frame window
     * closes.
     */
    ServerEventListener m_serverEventListener = null;
    
    /**
     * The class object is resolved through classForName on first use and cached in
     * jvueServerConsoleClass.
     */
    private static final JVueLogger m_logger
    = JVueLogger
    .getJVueLogger(JVueServerConsole.jvueServerConsoleClass == null ? (JVueServerConsole.jvueServerConsoleClass = classForName("com.melsanor.jvueserver.JVueServerConsole"))
    : JVueServerConsole.jvueServerConsoleClass);
    
    private static JFrame m_chartFrame = null;
    
    public JVueServerConsole(String filePath)throws InstantiationException,
    IOException {
        // Properties must be loaded first, because initialize reads the object-port range from
        // them.
        loadProperties(filePath);
        initialize();
    }

    static JVueLogger getLogger() {
        return m_logger;
    }

    private final void loadProperties(final String filePath) {
        // A failed load leaves the store empty, so every getter then falls back to its default.
        m_properties.clear();
        final File file = new File(filePath);
        getLogger().info("JVueServerConsole: Loading properties from "
        + filePath);
        try {
            final FileInputStream fis = new FileInputStream(file);
            m_properties.load(new BufferedInputStream(fis));
            fis.close();
            
        }catch (Exception e) {
            getLogger().error("JVueServer: Failed to load property file: " , e);
        }
    }

    private final void initialize() {
        // Both bounds start at zero; zero means "not configured" to the check below.
        int lowobject = 0;
        int highobject = 0;
        String propObjectPorts = getStringProperty(
        "jvueserver.rmi.objectPorts", null);
        if (propObjectPorts != null) {
            // Expects "low-high", e.g. "2000-2010" gives 2000 and 2010; a missing second token or
            // a non-numeric part throws and is swallowed, leaving one or both bounds at zero.
            StringTokenizer stoken = new StringTokenizer(propObjectPorts, "-");
            try {
                lowobject = new Integer(stoken.nextToken()).intValue();
                highobject = new Integer(stoken.nextToken()).intValue();
            } catch (Exception e) {
            }
            
        }
        // The factory is installed only when both bounds parsed to non-zero values.
        if (lowobject != 0 && highobject != 0) {
            try {
                getLogger().info("JVueServer: Setting RMI remote ports to ["
                + lowobject + ", " + highobject + "]");
                // RMISocketFactory.setSocketFactory can be set only once per JVM; a second attempt
                // throws a SocketException, which this IOException catch logs.
                RMISocketFactory.setSocketFactory(new VueRMISocketFactory(
                lowobject, highobject));
            } catch (IOException e) {
                getLogger().error("JVueServer: Error in setSocketFactory", e);
            }
        }
    }

    /**
     * Fetch the value of specified property from the property store(in-memory).
     * If such property is not found, use the specified default value.
     * @param name
     * The name of the property.
     * @param dflt
     * The default value to use when the property is not found.
     * @return
     * The value of specified property, or the default value if property
     * is not found.
     */
    public final String getStringProperty(final String name, final String dflt) {
        if (m_properties == null) {
            return dflt;
        }
        return m_properties.getProperty(name, dflt);
    }
    
    /**
     * Fetch the value of specified property from the property store(in-memory).
     * If such property is not found, use the specified default value.
     * @param name
     * The name of the property.
     * @param dflt
     * The default value to use when the property is not found.
     * @return
     * The value of specified property, or the default value if property
     * is not found.
     */
    public final int getIntegerProperty(final String name, final int dflt) {
        // The default is passed as a string so a missing key parses back to dflt; a present but
        // non-numeric value such as "abc" lands in the catch and also yields dflt.
        final String value = getStringProperty(name, dflt+"");
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            getLogger().debug("Error while parsing integer property" + name, e);
            return dflt;
        }
    }

    /**
     * Fetch the value of specified property from the property store(in-memory).
     * If such property is not found, use the specified default value.
     * @param name
     * The name of the property.
     * @param dflt
     * The default value to use when the property is not found.
     * @return
     * The value of specified property, or the default value if property
     * is not found.
     */
    public final boolean getBooleanProperty(final String name, final boolean dflt) {
        final String value = getStringProperty(name, dflt?"true":"false");
        // Boolean(String) is true only for "true" in any case, so a value like "yes" gives false
        // even when dflt is true.
        return new Boolean(value).booleanValue();
    }

    final String getHostName() {
        String hostname = getStringProperty("jvueserver.hostname", "localhost");
        // Any case of "localhost" is replaced by this machine's IP address; if that lookup fails
        // the literal "localhost" is kept.
        if ("localhost".equalsIgnoreCase(hostname)) {
            try {
                hostname = InetAddress.getLocalHost().getHostAddress();
            } catch (Exception e) {
                getLogger().debug("JVueServer: Warning localhost is being used, wait for notification ", e);
            }
        }
        return hostname;
    }
    
    public int getRMIPort() {
        // 1099 is the standard RMI registry port.
        return getIntegerProperty("jvueserver.rmi.port", 1099);
    }
    
    public boolean isMetafileProcessEnabled() {
        // Both flags default to true and both must be true for the metafile entry to be counted.
        return getBooleanProperty("jvueserver.metacache.process", true)
        && getBooleanProperty("jvueserver.metacache.enable", true);
    }
    
    public void start() {
        displayConsole();
    }
    
    public void shutdown() throws RemoteException {
        // -1 asks the server to shut down all of its processes, as the static shutdown helper also
        // does.
        getManager().shutDownServer(-1);
    }
    
    final AdminManager getManager() {
        final String hostname = getHostName();
        int rmiport = getRMIPort();
        final String server = hostname + ":" + rmiport;
        AdminManager mgr = null;
        try {
            mgr = (AdminManager)Naming.lookup("//"+ server + ADMIN_NAME);
        } catch (Exception e) {
            getLogger().error("Unable to get server : " + server, e);
        }
        return mgr;
    }
    private void displayConsole() {
        // The frame is shown before any server is found; the connection is made later by the
        // thread below.
        final JVueServerFrame frame = new JVueServerFrame();
        frame.setSize(480, 450);
        frame.setVisible(true);
        
        frame.setHostName(getHostName() + ":" + getRMIPort());
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Unregisters with the same "host:port" key used when registering, so both
                // listeners stop receiving events once the window closes.
                ServerEventBroadcaster.removeRemoteEventListener(frame, getHostName() + ":" + getRMIPort());
                if (m_serverEventListener != null) {
                    ServerEventBroadcaster.removeRemoteEventListener(m_serverEventListener, getHostName() + ":" + getRMIPort());
                }
            }
        });
        // Polling runs off the Swing event thread so the window stays responsive while the server
        // is unreachable.
        new Thread() {
            public void run() {
                AdminManager man = getManager();
                if (man == null) {
                    frame.log("Server starting up, please wait...");
                    // Retries every five seconds with no limit until a lookup succeeds; interrupts
                    // are ignored.
                    while (man == null) {
                        try {
                            sleep(5000);
                        } catch (InterruptedException ignored) {
                        }
                        man = getManager();
                    }
                }
                // Called from this background thread, not from the Swing event thread.
                attachFrame(frame, man);
            }
        }.start();
    }
    
    /**
     * Returns -1 for a null license, so a null and a non-null license always compare as different
     * types.
     */
    private static final int getLicType(License l) {
        if (l != null) {
            return l.getType();
        } else {
            return -1;
        }
    }
    
    final void attachFrame(final JVueServerFrame frame, final AdminManager man) {
        // Clears every button listener first, so repeated attaches through Refresh do not stack
        // handlers; Refresh itself is re-added at the end on every path.
        removeActions(frame, true);
        if (man != null) {
            try {
                frame.setAdminManager(man);
                // Session closing stays disabled unless the property is explicitly set to true.
                frame.setSessionCloseAllowed(
                getBooleanProperty("console.session.close.allowed", false)
                );
                final String version = man.getBuildInfo();
                frame.log("Build " + version);
                // force is false, so the license timer starts only when loadLicense reports a
                // license worth polling.
                attachLicense(frame, man, false);
                
                // The frame is registered again on every attach; the Refresh handler removes it
                // first to avoid duplicates.
                ServerEventBroadcaster.addRemoteEventListener(frame, getHostName() + ":" + getRMIPort());
                if (m_serverEventListener == null) {
                    
                    // This listener captures the frame and the manager from the first successful
                    // attach, and the null check keeps it from being created or registered again
                    // on later refreshes.
                    m_serverEventListener = new ServerEventListener() {
                        public void onServerEvent(final ServerEvent event) {
                            switch (event.getType()) {
                                // License event codes 2, 3, 5, 6, 7 and 8 reload the license shown
                                // in the frame; other codes are ignored.
                                case 1: // license events
                                switch (event.getCode()) {
                                    case 2:
                                    case 3:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    attachLicense(frame, man, false);
                                    
                                    default:
                                }
                                break;
                                
                                case 2: // session events
                                // The parameter is cast for every session event before its code is
                                // checked.
                                final SessionInfo info = (SessionInfo)event.getParameter();
                                switch (event.getCode()) {
                                    case 1:
                                    case 2:
                                    License lic = frame.getLicense();
                                    License lic2 = info.getLicense();
                                    // Reloads only when the session's license type differs from
                                    // the displayed one, e.g. frame type 2 against session type 0.
                                    if (getLicType(lic) != getLicType(lic2)) {
                                        attachLicense(frame, man, false);
                                    }
                                }
                                
                                default:
                            }
                        }
                    };
                    ServerEventBroadcaster.addRemoteEventListener(m_serverEventListener, getHostName() + ":" + getRMIPort());
                }
                final int[] states = man.getProcessState();
                final boolean metacache = isMetafileProcessEnabled();
                // One slot per process plus a leading null, plus one for the metafile entry; e.g.
                // 2 states with metacache on gives 4 slots, and null states give 0 or 1 slots, so
                // no popups are built.
                int length = states != null ? states.length + 1 : 0;
                length += metacache ? 1 : 0;
                ActionListener[] popups = null;
                if (length > 1) {
                    popups = new ActionListener[length];
                    popups[0] = null;
                    for (int i = 1; i < length; i++) {
                        // Slot i opens a menu for index i-1, so slot 1 targets process 0; the copy
                        // to a final local lets the anonymous listener capture it.
                        final int index = i - 1;
                        popups[i] = new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                showPopupMenu((Component)e.getSource(), index);
                            }
                        };
                    }
                }
                frame.setProcessState(states, metacache, popups);
                frame.setPrimaryActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The primary action opens the server's load report in a modal dialog.
                        displayLoadInfo(frame, man);
                    }
                });
                frame.log("Looking for session status");
                //
                // Check for current sessions
                //
                frame.setSessions(man.getSessionInfo());
                frame.log("done");
                // "Ready." is logged here only when the server reports no process states.
                if(states == null || states.length < 1) {
                    frame.log("Ready.");
                }
                frame.setProcessUpdater(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The updater passes force=true, so the license timer is installed even
                        // when loadLicense returns false.
                        attachLicense(frame, man, true);
                    }
                }, 0);
                frame.setButtonListener("Shutdown", new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        shutdown(frame, man);
                    }
                });
                frame.setButtonListener("License", new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        showLicenseDialog(frame, man);
                    }
                });
            } catch (RemoteException e) {
                // Remote failures during setup go through serverError, which strips button actions
                // when the server cannot be reached.
                getLogger().error("Unable to addStatusListener", e);
                serverError(frame, e);
            }
        } else {
            // No manager: the frame's license is cleared and the primary state is set to 10, and
            // only Refresh is wired below.
            frame.log("No server attached");
            frame.setLicense(null);
            frame.setPrimaryState(10);
        }
        frame.setButtonListener("Refresh", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only the frame listener is removed; m_serverEventListener stays registered and
                // is not recreated.
                ServerEventBroadcaster.removeRemoteEventListener(frame, getHostName() + ":" + getRMIPort());
                // Uses a fresh registry lookup, so a restarted server is picked up; a null result
                // takes the "No server attached" branch.
                attachFrame(frame, getManager());
            }
        });
    }
    
    private void showPopupMenu(Component invoker, final int index) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem("Restart");
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Looks the manager up again at click time and asks it to shut down only the
                    // process at this index.
                    getManager().shutDownServer(index);
                } catch (RemoteException ex) {
                    getLogger().error("Failed to shutdown process: " + index, ex);
                }
            }
        });
        menu.add(menuItem);
        // The menu opens 10 pixels right and down from the clicked component.
        menu.show(invoker, 10, 10);
    }
    
    private static final void displayLoadInfo(JVueServerFrame frame, AdminManager man) {
        try {
            // The server's load report is treated as HTML and shown read-only.
            String loadInfo = man.getLoadInfo();
            JDialog loadDialog = new JDialog();
            JEditorPane editorPane = new JEditorPane();
            editorPane.setContentType("text/html");
            editorPane.setEditable(false);
            editorPane.setText(loadInfo);
            loadDialog.getContentPane().add(new JScrollPane(editorPane));
            // Modal, so the call to show below blocks until the user closes the dialog.
            loadDialog.setModal(true);
            loadDialog.setSize(new Dimension(400, 200));
            loadDialog.setLocationRelativeTo(frame);
            loadDialog.show();
        } catch (RemoteException e) {
            serverError(frame, e);
        }
    }
    
    private static final void attachLicense(final JVueServerFrame frame, final AdminManager man, final boolean force) {
        // The timer action is set only when the license needs polling or force is true.
        if (loadLicense(frame, man) || force) {
            frame.setLicenseTimerAction(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // returns false if the license failed to load or is non-concurrent
                    if (!loadLicense(frame, man)) {
                        // Clearing the action stops polling once a reload reports false.
                        frame.setLicenseTimerAction(null);
                    }
                }
            });
        }
    }
    
    private static final boolean loadLicense(JVueServerFrame frame, AdminManager man) {
        try {
            License license = man.getBaseLicense();
            // The frame always receives the fetched license, even null, before the return value is
            // decided.
            frame.setLicense(license);
            // True only for a non-null license of type 3, type 0 or an evaluation; e.g. a
            // non-evaluation type 2 license returns false.
            if (license == null || (license.getType() != 3
            && license.getType() != 0 && !(license.isEval()))) {
                return false;
            }
            return true;
        } catch (RemoteException ex) {
            // On a remote failure the error is written to the frame log and false stops any
            // polling.
            frame.log("Exception in load license", ex);
        }
        return false;
    }
    
    private static final void shutdown(JVueServerFrame frame, AdminManager man) {
        frame.log("Shutting down server ...");
        try {
            // shutdown all processes
            man.shutDownServer(-1);
            // Primary state 10 is set only after the shutdown call returns without a remote error.
            frame.setPrimaryState(10);
            frame.log("... done");
        } catch (RemoteException ex) {
            frame.log("Exception in shutdown", ex);
        }
        // Runs even when shutdown failed, so every button is unwired until Refresh or a new
        // attach.
        removeActions(frame, true);
    }
    
    private static final void removeActions(JVueServerFrame frame, boolean removeLastAction) {
        int length = JVueServerFrame.BUTTON_LIST.length;
        // With removeLastAction false the final entry of BUTTON_LIST keeps its listener.
        if (!removeLastAction) {
            length = JVueServerFrame.BUTTON_LIST.length - 1;
        }
        for (int i = 0; i < length; i++) {
            frame.setButtonListener(JVueServerFrame.BUTTON_LIST[i], null);
        }
    }
    
    private static final void serverError(JVueServerFrame frame, Exception e) {
        // A ConnectException strips all buttons except the last entry and asks the user to
        // refresh; any other remote error is only logged to the frame.
        if (e instanceof ConnectException) {
            removeActions(frame, false);
            frame.setPrimaryState(10);
            frame.log("Server not reachable, please refresh to try to reconnect");
        } else {
            frame.log("Error on server method", e);
        }
    }
    
    private static boolean checkSerialNumber( JVueServerFrame frame, AdminManager man ) {
        try {
            String[] info = man.getCustomerInformation();
            if( info != null )
            {
                // check if the serial number is already set
                final String sn = info[2];
                if( sn != null && sn.trim().length() > 0 )
                    return true;
            }
            
            boolean valid = false;
            // Repeats until the server accepts the entered data; each pass opens a new dialog
            // prefilled with the last entries.
            do {
                // serial number is not set; empty dialog
                CustomerInformationDialog dialog = new CustomerInformationDialog( frame );
                if( info != null )  // prepopulate fields with the info from the server
                    dialog.setCustomerInformation( info );
                dialog.show();
                info = dialog.getCustomerInformation();
                // A cancelled dialog returns null, and valid is still false here, so the license
                // dialog is skipped.
                if( info == null )  // user cancelled
                    return valid;
                
                // The server decides validity; a rejected entry shows a warning and the loop asks
                // again.
                if( (valid = man.setCustomerInformation(info)) == false )
                {
                    JOptionPane.showMessageDialog
                        (frame, "The serial number is invalid! Please enter the correct serial number.",
                            "Customer Information", JOptionPane.WARNING_MESSAGE );
                }
                
            } while( !valid );
            
            return valid;
            
        } catch(RemoteException ex) {
            // Remote errors are logged and reported as false, so the license dialog does not open.
            getLogger().error( "Failed to get/set customer information", ex );
        }
        return false;
    }
    
    private static final void showLicenseDialog(JVueServerFrame frame, AdminManager man) {
        try {
            // check if user has specified a valid serial number
            boolean ok = checkSerialNumber( frame, man );
            // Stops here unless a serial number is set or was just accepted.
            if( !ok )
                return;
                
            String[] existingLicenses = man.getServerLicenses();
            License existingLicense = null;
            String licStr = null;
            // Only the first server license is shown in the dialog and compared against the new
            // key.
            if (existingLicenses != null && existingLicenses.length > 0) {
                existingLicense = new License(existingLicenses[0]);
                licStr = existingLicenses[0];
            }
            
            LicenseDialog dialog = new LicenseDialog(frame, licStr);
            dialog.show();
            String val = dialog.getNewLicenseKey();
            if(val != null && val.length() > 0) {
                String message = null;
                try {
                    // Defaults to true, so a key is still sent to the server when there is no
                    // existing license or verifyLicense rejects it.
                    boolean addLicense = true;
                    
                    if (existingLicense != null && man.verifyLicense(val)) {
                        License newLicense = new License(val);
                        // The replacement prompt appears only when needsConfirmation finds a
                        // downgrade or a change of type or product.
                        if (needsConfirmation(existingLicense, newLicense)) {
                            StringBuffer msg = new StringBuffer();
                            msg.append("Do you want to replace license?").append("\n\n");
                            msg.append("Old license:").append("\n");
                            msg.append(getLicenseDecsription(existingLicense)).append("\n\n");
                            msg.append("New license:").append("\n");
                            msg.append(getLicenseDecsription(newLicense)).append("\n\n");
                            int confirm = JOptionPane.showConfirmDialog(
                            frame,
                            msg.toString(),
                            "License",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE );
                            // 0 is JOptionPane.YES_OPTION; answering No skips the add and shows no
                            // message.
                            addLicense = confirm == 0;
                        }
                    }
                    boolean sucess = false;
                    if (addLicense) {
                        sucess = man.addServerLicense(val);
                        // A false result from the server produces the "Invalid license" message
                        // shown below.
                        if (sucess == false) {
                            message = "Invalid license";
                            frame.log( message );
                        }
                    }
                } catch (Exception e) {
                    Exception exc = e;
                    if (exc instanceof RemoteException) {
                        // A RemoteException wrapping another exception is unwrapped so the dialog
                        // shows the server's own message.
                        final Throwable cause = ((RemoteException)exc).getCause();
                        if (cause instanceof Exception) {
                            exc = (Exception)cause;
                        }
                    }
                    // If the exception carries no message, message stays null and no dialog is
                    // shown.
                    message = exc.getMessage();
                }
                if (message != null) {
                    String title = "Error";
                    int msgType = JOptionPane.ERROR_MESSAGE;
                    String fragment = "WARNING:";
                    // A "WARNING:" prefix switches to a warning dialog and is stripped, e.g.
                    // "WARNING:Seats reduced" is shown as "Seats reduced" titled "Warning".
                    if (message.startsWith(fragment)) {
                        title = "Warning";
                        msgType = JOptionPane.WARNING_MESSAGE;
                        message = message.substring(fragment.length(), message.length());
                    }
                    JOptionPane.showMessageDialog(frame, message, title, msgType);
                }
            }
        }catch(RemoteException e) {
            frame.log("Unable to connect to server", e);
            serverError(frame, e);
        }
    }
    
    private static boolean needsConfirmation(License existing, License newLicense) {
        // Replacing nothing, a type 0 license or an evaluation never needs confirmation.
        if (existing == null || existing.getType() == 0
        || existing.isEval()) {
            return false;
        }
        if (newLicense.getType() != existing.getType()) {
            return true;
        }
        if (newLicense.getProductType() != existing.getProductType()) {
            return true;
        }
        // Fewer seats or an earlier expiration counts as a downgrade, e.g. 10 existing seats
        // against 5 new ones returns true.
        if (newLicense.getNumberOfSeats() < existing.getNumberOfSeats()) {
            return true;
        }
        if (newLicense.getExpirationDate() < existing.getExpirationDate()) {
            return true;
        }
        return false;
    }
    
    private static String getLicenseTypeString(License license) {
        switch (license.getType()) {
            case 0:
            return "Demo";
            case 2:
            // The timeout in milliseconds divided by 60000 gives minutes; 1200 minutes (20 hours),
            // e.g. 72,000,000 ms, marks the license as "Named", any other timeout as "Concurrent".
            if (license.getTimeOut()/(1000 * 60) == (int)(20 * 60)) {
            return "Named";
            }
            return "Concurrent";
            case 4:
            return "CPU";
            case 5:
            return "Server";
            case 1:
            return "OEM";
            default:
            break;
        }
        return "Unknown";
    }
    
    private static String getProductName(License license) {
        // Codes 0 to 11 map to display names; any other code gives "Unknown".
        switch (license.getProductType()) {
            case 0:
            return "AutoVue Office";
            case 1:
            return "AutoVue Lite";
            case 2:
            return "AutoVue Lite Professional";
            case 3:
            return "AutoVue 2D";
            case 4:
            return "AutoVue 2D Professional";
            case 5:
            return "AutoVue SolidModel";
            case 6:
            return "AutoVue SolidModel Professional";
            case 7:
            return "AutoVue EDA Professional";
            case 8:
            return "AutoVue 3D Professional - SME";
            case 9:
            return "AutoVue 3D Advanced";
            case 10:
            return "AutoVue 3D Professional Advanced";
            case 11:
            return "AutoVue Electro-Mechanical Professional";
            default:
            break;
        }
        return "Unknown";
    }
    
    private static String getLicenseDecsription(License lic) {
        final StringBuffer msg = new StringBuffer();
        msg.append("Product Name: ").append(getProductName(lic));
        msg.append("\nLicense Type: ").append(getLicenseTypeString(lic));
        // Types 2, 5 and 0 report a seat count and type 4 a CPU count; other types get no count.
        if (lic.getType() == 2
        || lic.getType() == 5
        || lic.getType() == 0) {
            msg.append(" - ").append(lic.getNumberOfSeats()).append(" seats");
        } else if (lic.getType() == 4) {
            msg.append(" - for ").append(lic.getNumberOfSeats()).append(" CPUs");
        }
        if (lic.isEval()) {
            msg.append(" (Evaluation)");
        }
        // Expiration is shown only for type 0 or evaluation licenses, as epoch milliseconds
        // formatted yyyy/MM/dd in the default time zone.
        if (lic.getType() == 0 || lic.isEval()) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lic.getExpirationDate());
            SimpleDateFormat simple = new SimpleDateFormat("yyyy/MM/dd");
            msg.append("\nExpires: ").append(simple.format(cal.getTime()));
        }
        // Server types 1 and 2 add a line; any other value adds nothing.
        switch (lic.getServerType()) {
            case 1:
            msg.append("\nServer Type: Load Balancing");
            break;
            case 2:
            msg.append("\nServer Type: Fail Over");
            break;
            default:
            break;
        }
        
        String[] vuelinks = lic.getVueLinks();
        // Links are joined with ", ", e.g. two links give "VueLink(s): a, b".
        if (vuelinks != null && vuelinks.length > 0) {
            msg.append("\nVueLink(s): ").append(vuelinks[0]);
            for (int i = 1; i < vuelinks.length; i++) {
                msg.append(", ").append(vuelinks[i]);
            }
        }
        return msg.toString();
    }
    
    /**
     * Used to get the Class object associated with the class or interface
     * with the given string name.
     * @param clzName
     * The name of the class to search for.
     * @return
     * The class object.
     */
    static Class classForName( String clzName ) {
        try {
            return Class.forName( clzName );
        } catch (ClassNotFoundException x) {
            // The checked ClassNotFoundException is turned into an error so the method can be used
            // in the static logger initializer.
            throw new NoClassDefFoundError( x.getMessage() );
        }
    }

    /**
     * Cache for the class object, filled on first use by the logger initializer.
     */
    static Class jvueServerConsoleClass;
}
