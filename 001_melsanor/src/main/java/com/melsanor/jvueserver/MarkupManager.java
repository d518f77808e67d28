package com.melsanor.jvueserver;

import com.melsanor.core.DocID;
import com.melsanor.core.Property;
import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.util.JVueSettings;
import com.melsanor.jvueserver.util.SectionPropertiesFile;
import com.melsanor.markupbean.convert.MarkupBaseInfo;
import com.melsanor.markupbean.convert.MarkupFileHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

/** Handles all the markups and redlines for melsanor sessions*/
class MarkupManager {
    private static final String MARKUP_INI_FILE =
        "markups.map";

    private static final String MARKUP_NAME =
        "Markup";
    private static final String MARKUP_SEPARATOR=",";

    private static final String MARKUP_PERM_DENIED=
        "PERM AUTHOR DENIED";

    private static final String PROP_MARKUP_GUI =
        "jvueserver.markup.nativegui.type";

    private static final int MARKUP_GUI_AUTHOR = 0x00000001;
    private static final int MARKUP_GUI_DATE = 0x00000002;
    private static final int MARKUP_GUI_MARKUPINFO = 0x00000004;

    private static final String[] MARKUP_PROPERTY_NAMES =
        new String[] {
            "CSI_DocName",
            "CSI_DocAuthor",
            "CSI_DocDateLastModified"
        };

    private static final String[] MARKUP_INFO_NAMES =
        new String[] {
            "USER",
            "DEPARTEMENT",
            "COMPANY",
            "LOCATION",
            "TELEPHONE"
        };

    /** This is the magic number at the start of a CSI markup file.*/
    private static final int MAGIC = 0x940413AD;

    /**
     * SimpleDateFormat is not thread safe. It is only used inside markupSetFile, which holds this
     * instance's lock, but instances share this formatter.
     */
    private static final SimpleDateFormat formatter =
        new SimpleDateFormat("yyyy/MM/dd");

    static JVueLogger getLogger() {
        return DataSource.getLogger();
    }

    private File m_markupDir = null;

    private SymbolManager m_symbolManager;
    SymbolManager getSymbolManager() {
        return m_symbolManager;
    }

    private VCETConnection m_connection = null;
    /** This constructor cretaes a instance of the markup manager. Typicall there should be one per VCETConnection
     * @param connection is the corresponding vceconnection.
     * @param settings is the settings to use.
     * @throws VueRemoteException if something goes wrong.
     */
    MarkupManager(VCETConnection connection, JVueSettings settings) throws VueRemoteException {

        if (connection == null) {
            throw new IllegalArgumentException("Null connection!!");
        }

        m_connection = connection;

        String markupsDirName = settings.getMarkupsDir();
        if (markupsDirName == null || markupsDirName.trim().length() < 1) {
            throw new IllegalArgumentException("Empty or null markup directory specified" + markupsDirName + ".");
        }

        File dir = new File(markupsDirName);
        // The markup directory is created when missing, but an existing plain file at that path is
        // rejected.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new IllegalArgumentException("Unable to create markup directory.");
            }
        } else if(!dir.isDirectory()) {
            throw new IllegalArgumentException("markup directory points to a file.");
        }

        m_markupDir = dir;
        m_symbolManager = new SymbolManager(settings.getSymbolDir());
    }

    /** Gets the markup root directory*/
    private final File getMarkupDir() {
        return m_markupDir;
    }

    /** Get the absolute file name of the markup dir*/
    private final String getMarkupDirName() {
        return getMarkupDir().getAbsolutePath();
    }

    final private int getGUIType() {
        return m_connection.getSettings().getIntegerProperty(
            PROP_MARKUP_GUI, 0);
    }

    /** Weather to use the user name in the markup list*/
    final private boolean isUserNameInDisplayGUI() {
        // The GUI type setting is a bit mask, where 1 means author, 2 means date and 4 means
        // markup info; for example 3 shows author and date. The setting is read again on every
        // call.
        return (getGUIType() & MARKUP_GUI_AUTHOR) != 0;
    }

    /** Weather one should display the date in the markup list*/
    final private boolean isDateInDisplayGUI() {
        return (getGUIType() & MARKUP_GUI_DATE) != 0;
    }

    /** Weather one should read the markup file for extra information to display*/
    final private boolean isMarkupInfoInDisplayGUI() {
        return (getGUIType() & MARKUP_GUI_MARKUPINFO) != 0;
    }

    /** Get the file that holds the markup database, creating it if missing.
     * @returns the markup database file.
     */
    final private File getMarkupDatabaseFile() {
        File file = new File(getMarkupDir(), MARKUP_INI_FILE);
        // The database file is created empty on first use so that loading never fails just because
        // the file is missing. If creating it fails, the error is logged and the file is still
        // returned.
        if (!file.exists()) {
            try {
                // touch file
                FileOutputStream out = new FileOutputStream(file);
                out.close();
            } catch (IOException ioex) {
                getLogger().error(
                    "MarkupManager: IOException while creating markup database file", ioex);
            }
        } else if(!file.isFile()) {
            throw new IllegalArgumentException("Markup database file is not a file");
        }

        return file;
    }

    /**
     * Returns null when reading fails. Callers then treat the document as having no markups.
     */
    final private SectionPropertiesFile getDatabase() {
        try {
            SectionPropertiesFile properties =
                new SectionPropertiesFile(true);
            File databaseFile = getMarkupDatabaseFile();
            FileInputStream fin = new FileInputStream(databaseFile);
            InputStreamReader reader = new InputStreamReader(fin, "UTF8");

            properties.load(reader);
            reader.close();
            return properties;
        } catch (Throwable ex) {
            getLogger().error("MarkupManager: Failed to read cache database", ex);
            return null;
        }
    }

    /**
     * The whole database is rewritten in UTF-8, the same encoding getDatabase reads.
     */
    final private boolean saveDatabase(SectionPropertiesFile properties) {
        try {
            File database = getMarkupDatabaseFile();
            FileOutputStream fout = new FileOutputStream(database);
            OutputStreamWriter writer = new OutputStreamWriter(fout, "UTF8");

            properties.save(writer, null);

            writer.close();
            return true;
        } catch (Throwable ex) {
            getLogger().error("MarkupManager: Failed to read cache database", ex);
            return false;
        }
    }

    /** @returns The session manager.*/
    final private SessionManager getSessionManager() {
        return m_connection.getSessionManager();
    }

    /** @returns the permissions for markups.*/
    final private String getPermissions() throws VueRemoteException {
        return m_connection.getSettings().getMarkupsPermissions();
    }

    /** Get the property element that represents the display options property*/
    private Property getMarkupDisplayOptionsGUI() {
        Property allowNew = new Property(
            "AllowNew",
            "true");

        Property markupDisplayOptions[] = new Property[1];
        markupDisplayOptions[0] = allowNew;

        Property displayOptions = new Property(
            "DisplayOptions",
            markupDisplayOptions);

        return displayOptions;
    }

    /** Get the markup gui*/
    private Property getMarkupLoadGUI() {
        Vector properties = new Vector();

        // The document name column is always shown. The GUI type bits add the author, the date and
        // the five info columns, in that order.
        properties.addElement(
            new Property(MARKUP_PROPERTY_NAMES[0], "12")); // size;

        if (isUserNameInDisplayGUI()) {
            properties.addElement(
                new Property(MARKUP_PROPERTY_NAMES[1], "10")); // size;
        }

        if (isDateInDisplayGUI()) {
            properties.addElement(new Property(
                MARKUP_PROPERTY_NAMES[2], "12")); // size;
        }

        if (isMarkupInfoInDisplayGUI()) {
            properties.addElement(new Property(
                MARKUP_INFO_NAMES[0], "10")); // size;
            properties.addElement(new Property(
                MARKUP_INFO_NAMES[1], "10")); // size;
            properties.addElement(new Property(
                MARKUP_INFO_NAMES[2], "10")); // size;
            properties.addElement(new Property(
                MARKUP_INFO_NAMES[3], "10")); // size;
            properties.addElement(new Property(
                MARKUP_INFO_NAMES[4], "10")); // size;
        }
        // The column list is built in the same order getMarkupProperty adds its properties, so
        // columns and values line up.
        Property [] display = new Property[properties.size()];
        properties.copyInto(display);
        return new Property(
            "Display", display);
    }

    /** Get the markup gui*/
    private Property getMarkupSaveGUI() {
        Property markupEditGUI[] = null;

        return new Property(
            "Edit", markupEditGUI);
    }

    private Property getMarkupGUI() {
        Property markupGUI[] = new Property[2];
        markupGUI[0] = getMarkupLoadGUI();
        markupGUI[1] = getMarkupSaveGUI();

        return new Property(
            "GUI", markupGUI);
    }

    /** This is a simple string string handler for appropriate string arrays.
     * @param list is the string to parse; it is set to the remaining, unparsed part.
     * @returns the trimmed string part, if NULL that indicates that the last part was reached.
     */
    public static final String nextPart(StringBuffer list) {
        if (list == null) {
            return null;
        }

        // get full string and a parse.
        String full = new String(list);
        String part = null;

        // Only the first separator splits the string, so a field value must not contain a comma or
        // every later field shifts by one.
        int indexOfSeparator = full.indexOf(MARKUP_SEPARATOR);
        String rest;
        if (indexOfSeparator < 0) {
            part = full.trim();
            rest = ""; // remove string and exit
        } else {
            part = full.substring(0, indexOfSeparator).trim();
            rest = full.substring(indexOfSeparator+1);
        }

        // An empty field such as the middle of "a,,b" comes back as null, the same value that
        // marks the end, so callers cannot tell a blank field from a missing one.
        if (part!= null && part.length() == 0) {
            part = null;
        }

        // Replacing the buffer contents with the remainder lets callers keep calling nextPart on
        // one buffer to walk the fields in order. "a.txt, Name ,bob" gives "a.txt", then "Name",
        // then "bob", then null.
        list.insert(0, rest);
        list.setLength(rest.length()); // trim to new size.

        return part;
    }


    private Property getMarkupProperty(StringBuffer list, String markupFileName) {
        Property markupProps[] = null;
        if (list != null) {
            Vector markupVector = new Vector();

            // Fields are matched to MARKUP_PROPERTY_NAMES by position, and at most three are read.
            // A blank field is skipped, but its name slot is still used up, so later fields keep
            // their names.
            for(int i = 0; list.length() > 0 && i < MARKUP_PROPERTY_NAMES.length; ++i) {
                String markupProperty = nextPart(list);
                if (markupProperty != null) {
                    markupVector.addElement(
                        new Property(
                            MARKUP_PROPERTY_NAMES[i],
                            markupProperty));

                }
            }

            // The markup file itself is opened only when the GUI type asks for markup info. Read
            // failures are logged, and the listing goes on without those fields.
            if (isMarkupInfoInDisplayGUI()) {
                FileInputStream fin = null;
                try {
                    fin = new FileInputStream(markupFileName);
                    ConvertedInputStream cin = new ConvertedInputStream(fin);

                    String info[] = readMarkupFileDescription(cin);
                    for(int i = 0; info != null && i < info.length
                    && i < MARKUP_INFO_NAMES.length; ++i) {
                        if (info[i] != null) {
                            markupVector.addElement(
                                new Property(
                                    MARKUP_INFO_NAMES[i],
                                    info[i]));

                        }
                    }
                } catch (Throwable ex) {
                    getLogger().error("Error while reading markup file properties", ex);
                } finally {
                    if (fin != null) {
                        try { fin.close(); } catch (IOException ioex) { }
                    }
                }
            }

            markupProps = new Property[markupVector.size()];
            markupVector.copyInto(markupProps);
        }

        return new Property("Markup", markupProps);
    }

    private String[] readMarkupFileDescription(ConvertedInputStream cin) throws IOException {
        // this opens up the markup file, reads the magic number, a description
        // on how to read other fields.
        MarkupFileHeader mfh = new MarkupFileHeader();
        MarkupBaseInfo mbi = new MarkupBaseInfo();
        mfh.readFrom(cin);

        // The header gives an absolute offset for the base info. A negative skip would mean that
        // offset lies inside data already read, so the file is rejected.
        long skip = mfh.getInfoOffset() - cin.getFilePointer();
        if (skip < 0) {
            throw new IOException("Markup : Error in base info offset");
        }

        cin.skip(skip);
        mbi.readFrom(cin, mfh);
        return mbi.getDescription();
    }

    /** get file name.*/
    private final String getFileName(SessionID sessionid, DocID docID) {
        SessionManager mgr = getSessionManager();
        Document doc = mgr.getDocument(sessionid, docID);
        if (doc != null) {
            return doc.getDocID().getOriginalUrl();
        }
        return null;
    }

    /** Returns the list of markups for the document */
    public synchronized Property markupGetList(SessionID sessionID,
        DocID docID) {
        String originalURL = getFileName(sessionID, docID);
        Vector markups = new Vector();

        if (originalURL != null) {
            SectionPropertiesFile properties = getDatabase();
            if (properties != null) {
                Enumeration keys = properties.getKeys(originalURL);
                StringBuffer markupInfo = new StringBuffer();
                for(; keys != null && keys.hasMoreElements(); ) {
                    Object key = keys.nextElement();
                    String value = properties.getValue(originalURL, key.toString());
                    if (value != null && value.trim().length() > 0) {
                        markupInfo.setLength(0);
                        markupInfo.append(value);
                        // Entries with a blank value or a blank first field are left out of the
                        // list.
                        String markupFileName = nextPart(markupInfo);
                        if (markupFileName != null) {
                            markups.addElement(
                                getMarkupProperty(markupInfo, markupFileName));
                        }
                    }
                }
            }
        }
        int size = markups.size();
        getLogger().debug("There are " + size + " markups");

        // Get GUI. Add last
        Property markupList[] = new Property[size+1];
        markups.copyInto(markupList);

        // Clients expect the GUI property after all markup entries.
        markupList[size] = getMarkupGUI();
        Property retval =  new Property("CSI_Markups", markupList);
        getLogger().debug("  "+retval);
        return retval;
    }

    /** gets the file for the markup
     * @param sessionID is the session
     * @param docID is the document id
     * @param markupName is the name of the markup
     * @returns the filename that corresponds with the markup.
     * @throws VueRemoteException if the session has no user name.
     */
    public synchronized String markupGetFile(
        SessionID sessionID,
        DocID docID,
        String markupName) throws VueRemoteException {
        String returnFileName = null;
        String originalURL = getFileName(sessionID, docID);

        if (originalURL != null) {
            SectionPropertiesFile properties = getDatabase();

            if (properties != null) {
                Enumeration keys = properties.getKeys(originalURL);
                String userName = getSessionManager().getSession(sessionID).getUserName();
                // A session with no user name may not look up markup files. permissionError
                // records the error on the session and then throws.
                if (userName == null || userName.trim().length() < 1) {
                    permissionError(sessionID);
                }

                if (keys != null) {
                    StringBuffer markupInfo = new StringBuffer();
                    for(; keys.hasMoreElements(); ) {
                        Object key = keys.nextElement();
                        String value = properties.getValue(originalURL, key.toString());
                        if (value != null && value.trim().length() > 0) {
                            markupInfo.setLength(0);
                            markupInfo.append(value);
                            String fileName = nextPart(markupInfo);
                            String markupName2 = nextPart(markupInfo);
                            // The first entry whose second field equals the requested name wins.
                            // Names are compared exactly, so a null markupName never matches.
                            if (markupName2 != null && markupName2.equals(markupName)) {
                                returnFileName = fileName;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return returnFileName;
    }

    private final void permissionError(SessionID id)
        throws VueRemoteException
    {
        getSessionManager().setSessionLastError(
            id, MARKUP_PERM_DENIED);

         throw new VueRemoteException(MARKUP_PERM_DENIED);
    }

    /**
     * Provided to set the selected markup filename for an original doc.
     * If a markup with the given name exists, its file is returned when the
     * user is its author or the markup permissions are "0"; otherwise a
     * permission error is raised. If no such markup exists, a new file name
     * is created and recorded for the document.
     *
     * @param sessionID is the session id.
     * @param docID is the document id.
     * @param markupName is the markup to set for the document.
     * @returns the markup file name, or null if none could be determined.
     * @throws VueRemoteException if the user is not allowed to write the markup.
     */
    public synchronized String markupSetFile(
        SessionID sessionID, DocID docID, String markupName)
        throws VueRemoteException
    {
        String returnFileName = null;
        String originalURL = getFileName(sessionID, docID);

        if (originalURL != null) {
            SectionPropertiesFile properties =
                getDatabase();

            if (properties != null) {
                Enumeration keys = properties.getKeys(originalURL);
                String userName =
                    getSessionManager().getSession(sessionID).getUserName();

                // permissionError always throws, so the code after this check never runs with a
                // null or blank user name.
                if (userName == null || userName.trim().length() < 1) {
                   permissionError(sessionID);
                }

                // fields are stored comma separated, so they may not contain the separator
                if (userName.indexOf(MARKUP_SEPARATOR) >= 0
                    || (markupName != null && markupName.indexOf(MARKUP_SEPARATOR) >= 0)) {
                   permissionError(sessionID);
                }

                // Zero means no numbered markup key has been seen, so the first new entry is
                // stored as "Markup1".
                int firstMarkupKey = 0; // set to something invalid.
                if (keys != null) {
                    StringBuffer markupInfo = new StringBuffer();
                    for(; keys.hasMoreElements(); ) {
                        String key = keys.nextElement().toString();
                        // track the highest markup key number
                        if (key != null && key.startsWith(MARKUP_NAME)) {
                            try {
                                // Keys whose suffix is not a number, such as "MarkupX", are
                                // skipped for numbering, but their values are still checked for a
                                // matching name below.
                                int keyNumber = Integer.parseInt(key.substring(MARKUP_NAME.length()));
                                if (keyNumber > firstMarkupKey) {
                                    firstMarkupKey = keyNumber;
                                }
                            } catch (Exception ex) {
                            }

                            String value = properties.getValue(originalURL, key);
                            if (value != null && value.trim().length() > 0) {
                                markupInfo.setLength(0);
                                markupInfo.append(value);
                                String fileName = nextPart(markupInfo);
                                String markupName2 = nextPart(markupInfo);
                                if (markupName2 != null && markupName2.equals(markupName)) {

                                    String author = nextPart(markupInfo);
                                    String perms = getPermissions();

                                    // Write access needs an author on the entry; then either the
                                    // permissions setting is exactly "0" or the author equals the
                                    // session user. An entry with no author field is always
                                    // denied.
                                    if (author == null || (!"0".equals(perms) && !author.equals(userName))) {
                                        permissionError(sessionID);
                                    }

                                    returnFileName = fileName;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (returnFileName == null) {
                    File baseDir = getMarkupDir();
                    // The generator is seeded from the loaded database, so the same database
                    // contents give the same sequence of candidate names. Only the existence check
                    // on disk keeps a name from being reused.
                    int mySeed = properties.hashCode();
                    Random rand = new Random(mySeed);

                    // If five candidates in a row already exist, no file name is returned and
                    // nothing is recorded.
                    for(int i = 0; i < 5; ++i) {
                        int myNumber = rand.nextInt();
                        File newFileName = new File(
                            baseDir, "tmp" +
                            Integer.toHexString(myNumber));
                        if (!newFileName.exists()) {
                            returnFileName = newFileName.getAbsolutePath();
                            break;
                        }
                    }

                    if (returnFileName != null) {
                        Date date = new Date();
                        // The stored value is "file,name,author,yyyy/MM/dd". Readers depend on
                        // this field order: markupGetFile and markupSetFile read the first two
                        // fields, markupSetFile reads the third as author, and getMarkupProperty
                        // maps the fields after the file to the CSI_DocName, CSI_DocAuthor and
                        // CSI_DocDateLastModified properties.
                        String value =
                            returnFileName + MARKUP_SEPARATOR +
                            markupName + MARKUP_SEPARATOR +
                            userName + MARKUP_SEPARATOR +
                            formatter.format(date);

                        // With keys Markup1 and Markup4 present, the new entry goes under Markup5.
                        int nextKeyNumber = firstMarkupKey + 1;

                        // Store the entry under the key after the highest existing one, if free.
                        for(int i = 0; i < 5; ++i) {
                            String markupKey = MARKUP_NAME + nextKeyNumber;
                            // An existing key is never overwritten; the entry is stored only when
                            // that key is free.
                            if (properties.getValue(originalURL,markupKey) == null) {
                                properties.putValue(originalURL, markupKey, value);
                                saveDatabase(properties);
                            }
                        }
                    }
                }
            }
        }

        return returnFileName;
    }

    /**
     * Determines weather a file is CSI markup or not by looking at the
     * magic header.
     *
     * @param fileName is the file.
     * @return true iff it has the magic number.
     */
    static boolean isCSIMarkup(String fileName) {
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(fileName);
            ConvertedInputStream in = new ConvertedInputStream(fin);

            // Only the first four bytes are compared with MAGIC. A missing or too-short file
            // counts as not CSI markup.
            int magic = in.readInt();
            return (magic == MAGIC);
        } catch (Exception ex) {
        } finally {
            if (fin != null) {
                try { fin.close(); } catch (IOException ioex) { }
            }
        }

        return false;
    }
}
