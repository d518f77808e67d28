package com.melsanor.core;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

/**
 * A <code>File</code> representing an entry of a server-side file system
 * (such as DMS), whose attributes are held in memory rather than read from
 * the local disk.
 */
public class RemoteFile extends File {

    static final long serialVersionUID = -1324105979834381120L;

    /** Separator used in remote paths. */
    public static final char SEPARATOR_CHAR = '/';

    /**
     * The path is kept here as well as in File, because getPath() is overridden to return this
     * field and the '/' separator must survive unchanged whatever the platform separator is.
     */
    private String m_path;
    /**
     * A bit set combining the DIRECTORY, REGULAR, HIDDEN, LOADED, EXISTS, DMS and WWW masks
     * declared below; all of them fit in one byte.
     */
    private byte m_flags;
    private long m_lastModified;
    private long m_length;
    private int m_typeID = -1;
    private int m_iconID = -1;
    private RemoteFile[] m_contents;
    /**
     * The field is transient, so a deserialized tree has no parent links until setupParents() is
     * called on its root.
     */
    private transient RemoteFile m_parentFile = null;
    private String m_displayName = null;

    // Filesystem-compatible "File" attributes
    private static final byte DIRECTORY = 0x01;
    private static final byte REGULAR = 0x02;
    private static final byte HIDDEN = 0x04;
    // Remote file attributes
    private static final byte LOADED = 0x08;
    private static final byte EXISTS = 0x10;
    private static final byte DMS    = 0x20;
    private static final byte WWW    = 0x40;

    /**
     * Constructs a <code>RemoteFile</code> by converting the specified pathname
     * string into a abstract pathname. If the path name is the empty string,
     * then the empty abstract pathname is created. Retains the interface
     * compatibility with <code>java.io.File</code>
     *
     * @param   pathname        value of the pathname
     */
    public RemoteFile(String pathname) {
        super(pathname);
        this.m_path = pathname;
    }

    /**
     * Constructs a <code>RemoteFile</code> with the specified pathname,
     * taking its type from the specified <code>File</code>.
     *
     * @param   pathname        value of the pathname
     * @param   file            the <code>File</code> value
     */
    public RemoteFile(String pathname, File file) {
        this(pathname, file, false);
    }

    /**
     * Constructs a <code>RemoteFile</code> with the specified pathname,
     * taking its type and optionally its attributes from the specified
     * <code>File</code>.
     *
     * @param   pathname        value of the pathname
     * @param   file            the <code>File</code> value
     * @param   getAttrs        if true, call getXXX methods while loading
     */
    public RemoteFile(String pathname, File file, boolean getAttrs) {
        super(pathname);
        this.m_path = pathname;
        this.load(file, getAttrs);
    }

    /**
     * Constructs a DMS <code>RemoteFile</code> with the specified pathname,
     * described by the specified property.
     *
     * @param   pathname        value of the pathname
     * @param   prop            the extended <code>Property</code> object
     */
    public RemoteFile(String pathname, Property prop) {
        super(pathname);
        this.m_path = pathname;
        this.load(prop);
    }

    /**
     * Loads the remote file info.
     *
     * @param   file    the underlying file object
     * @param   getAttrs    if true, call getXXX methods while loading
     */
    public void load(File file, boolean getAttrs) {
        this.m_flags = (LOADED | EXISTS);
        if (file.isDirectory()) {
            this.m_flags |= DIRECTORY;
        } else {
            this.m_flags |= REGULAR;
        }
        // When getAttrs is false, the length and modification time keep their earlier values,
        // which are 0 for a new object.
        if (getAttrs) {
            this.m_lastModified = file.lastModified();
            this.m_length = file.length();
        }
    }

    /**
     * Loads the remote file info.
     *
     * @param   prop    the embedded property
     */
    public void load(Property prop) {
        this.m_flags = (LOADED | EXISTS | DMS);
        // Both lookups throw IllegalArgumentException when the property tree has no such entry
        // anywhere in it. Any item type other than CSI_Folder is treated as a regular file.
        String type = prop.getSinglePropertyValue(Property.CSI_ItemType);
        if (Property.CSI_Folder.equals(type)) {
            this.m_flags |= DIRECTORY;
        } else {
            this.m_flags |= REGULAR;
        }
        this.m_displayName = prop.getSinglePropertyValue(Property.CSI_DocName);
    }

    /**
     * Returns root for virtual server-side file system.
     */
    public static RemoteFile getServerRoot() {
        RemoteFile root = new RemoteFile("server");
        root.m_flags = (LOADED | EXISTS | DIRECTORY);
        root.m_displayName = "Server";
        return root;
    }

    /**
     * Returns root for DMS.
     */
    public static RemoteFile getDMSRoot() {
        RemoteFile root = new RemoteFile("DMS");
        root.m_flags = (LOADED | EXISTS | DMS | DIRECTORY);
        return root;
    }

    /**
     * Returns WWW root.
     */
    public static RemoteFile getWWWRoot() {
        RemoteFile root = new RemoteFile("World Wide Web");
        root.m_flags = (LOADED | EXISTS | WWW | DIRECTORY);
        // Starts with empty contents
        RemoteFile[] empty = new RemoteFile[0];
        root.setContents(empty);
        return root;
    }

    /**
     * Returns the separator character used in remote paths ('/').
     */
    public static char getSeparatorChar() {
        return SEPARATOR_CHAR;
    }

    /**
     * Sets the contents of a RemoteFile used to represent files being
     * browsed on a remote server.
     */
    public void setContents(RemoteFile[] contents) {
        m_contents = contents;
    }

    public void setExists(boolean exists) {
        if (exists) {
            m_flags |= EXISTS;
        } else {
            // The cast to byte in the compound assignment keeps the complement within the byte;
            // the other flags are left unchanged.
            m_flags &= ~EXISTS;
        }
    }

    /**
     * Returns the name of the file or directory that this
     * abstract pathname denotes.
     *
     * @return  The display name if set, otherwise the last segment
     *          of the path
     */
    public String getName() {
        String displayName = m_displayName;
        // An empty display name is treated as unset and falls back to the last path segment.
        if (displayName != null && displayName.length() > 0) {
            return displayName;
        }
        String path = getPath();
        int slashIndex = path.lastIndexOf(getSeparatorChar());
        if (slashIndex < 0) {
            return path;
        }
        return path.substring(slashIndex + 1);
    }

    /**
     * Returns the current file's parent pathname string.
     *
     * @return The current file's parent pathname
     *         string, or <code>null</code> if there is not one
     */
    public String getParent() {
        String path = getPath();
        int slashIndex = path.lastIndexOf(getSeparatorChar());
        if (slashIndex < 0) {
            return null;
        }
        return path.substring(0, slashIndex);
    }

    /**
     * Returns the parent of the current file.
     *
     * @return The "RemoteFile" object for the parent of the current file
     *         or <code>null</code> if there is not one.
     */
    public File getParentFile() {
        // Use the assigned parent, otherwise build a directory from the parent path
        RemoteFile parent = m_parentFile;
        if (parent == null) {
            String parentStr = getParent();
            if (parentStr != null) {
                parent = new RemoteFile(parentStr);
                // The synthesized parent has only the DIRECTORY flag, without LOADED or EXISTS, so
                // exists() and canRead() report false for it.
                parent.m_flags = DIRECTORY;
            }
        }
        return parent;
    }

    /**
     * Returns the abstract pathname of the current file.
     *
     * @return  The pathname string denoting this abstract pathname
     */
    public String getPath() {
        return m_path;
    }

    /**
     * Tests whether the current file is absolute, i.e. starts with "server://".
     */
    public boolean isAbsolute() {
        String path = getPath();
        return path.startsWith("server://");
    }

    /**
     * Returns the absolute pathname string of the current file.
     */
    public String getAbsolutePath() {
        return getPath();
    }

    /**
     * Returns the absolute form of the current file
     * the current path is returned.
     */
    public File getAbsoluteFile() {
        return this;
    }

    /**
     * Returns the canonical pathname string of the current file.
     */
    public String getCanonicalPath() throws IOException {
        return getPath();
    }

    /**
     * Returns the canonical form of the current file
     * the current path is returned.
     */
    public File getCanonicalFile() throws IOException {
        return this;
    }

    /**
     * Tests whether the current file is readable.
     */
    public boolean canRead() {
        // Readability simply follows the EXISTS flag, and writability is always false.
        return exists();
    }

    /**
     * Tests whether the current file is writable.
     */
    public boolean canWrite() {
        return false;
    }

    /**
     * Tests whether the current file exists.
     */
    public boolean exists() {
        return (getFlags() & EXISTS) != 0;
    }

    private byte getFlags() {
        return m_flags;
    }

    /**
     * Tests whether the current file is a directory.
     */
    public boolean isDirectory() {
        return (getFlags() & DIRECTORY) != 0;
    }

    /**
     * Tests whether the current file is an ordinary file.
     */
    public boolean isFile() {
        return (getFlags() & REGULAR) != 0;
    }

    /**
     * Tests whether the current file is a hidden file.
     */
    public boolean isHidden() {
        return (getFlags() & HIDDEN) != 0;
    }

    /**
     * Returns the time that the current file was last modified.
     */
    public long lastModified() {
        return m_lastModified;
    }

    /**
     * Returns the length of the current file.
     */
    public long length() {
        return m_length;
    }

    /**
     * Not supported for remote files; always returns false.
     */
    public boolean createNewFile() throws IOException {
        return false;
    }

    /**
     * Not supported for remote files; always returns false.
     */
    public boolean delete() {
        return false;
    }

    /**
     * Not supported for remote files; does nothing.
     */
    public void deleteOnExit() {
    }

    /**
     * Returns the paths of the files and directories in the
     * remote directory denoted by the current abstract pathname.
     */
    public String[] list() {
        RemoteFile[] contents = m_contents;
        if (contents == null) {
            return null;
        }
        String[] list = new String[contents.length];
        for (int i = 0; i < contents.length; i++) {
            // A null entry in the contents throws NullPointerException here.
            list[i] = contents[i].getPath();
        }
        return list;
    }

    /**
     * Returns an array of abstract pathnames denoting the files and
     * directories in the remote directory denoted by the current file.
     */
    public File[] listFiles() {
        // The internal array is returned directly, so callers that change it also change this
        // file's contents.
        return m_contents;
    }

    /**
     * Filtered listing is not supported; always returns <code>null</code>.
     */
    public File[] listFiles(FilenameFilter filter) {
        return null;
    }

    /**
     * Not supported for remote files; always returns false.
     */
    public boolean mkdir() {
        return false;
    }

    /**
     * Not supported for remote files; always returns false.
     */
    public boolean mkdirs() {
        return false;
    }

    /**
     * Not supported for remote files; always returns false.
     */
    public boolean renameTo(File dest) {
        return false;
    }

    /**
     * Not supported for remote files; always returns false.
     */
    public boolean setLastModified(long time) {
        return false;
    }

    /**
     * Does nothing; always returns true.
     */
    public boolean setReadOnly() {
        return true;
    }

    /**
     * Writes the <code>RemoteFile</code> attributes to the stream.
     */
    private synchronized void writeObject(ObjectOutputStream s) throws IOException {
        // Uses default serialization; m_parentFile is transient and is not written.
        s.defaultWriteObject();
    }

    /**
     * Reads the <code>RemoteFile</code> attributes from the stream.
     */
    private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
    }

    /**
     * Returns General Info string used to identify remote file during development.
     */
    public String toString() {
        // lastModified is 0 when attributes were not loaded, so the date shown is then the epoch.
        return "RemoteFile: " + getPath() + ", dir: " + isDirectory() + ", modif: " + new Date(lastModified()) + ", size: " + length() + ", contents: " + (m_contents != null ? m_contents.length : 0);
    }

    /**
     * Returns General Contents dump string used to identify contents during development.
     */
    public String dumpContents() {
        StringBuffer sb = new StringBuffer();
        RemoteFile[] contents = m_contents;
        if (contents != null) {
            for (int i = 0; i < contents.length; i++) {
                sb.append("[" + i + "]=" + contents[i] + "\n");
            }
        }
        return sb.toString();
    }

    /**
     * Sets the parent for this remote file.
     */
    public void setParentFile(RemoteFile parent) {
        m_parentFile = parent;
    }

    /**
     * Sets the name to show up in GUI and printouts.
     */
    public void setDisplayName(String name) {
        m_displayName = name;
    }

    public String getDisplayName() {
        String displayName = m_displayName;
        if (displayName != null && displayName.length() > 0) {
            return displayName;
        }
        return getName();
    }

    /**
     * Returns RemoteFile type ID.  -1 = undefined
     */
    public int getTypeID() {
        return m_typeID;
    }

    public void setTypeID(int typeID) {
        m_typeID = typeID;
    }

    /**
     * Returns RemoteFile icon ID. -1 = undefined
     */
    public int getIconID() {
        return m_iconID;
    }

    public void setIconID(int iconID) {
        m_iconID = iconID;
    }

    public boolean isLoaded() {
        return (getFlags() & LOADED) != 0;
    }

    public boolean isDMS() {
        return (getFlags() & DMS) != 0;
    }

    public boolean isWWW() {
        return (getFlags() & WWW) != 0;
    }

    /**
     * Returns the child RemoteFile with the given path, or <code>null</code>.
     */
    public RemoteFile getChild(String path) {
        RemoteFile[] contents = m_contents;
        int i = 0;
        while (contents != null && i < contents.length) {
            // The match is on the full path string, not the name, so callers must pass the
            // complete child path.
            if (path.equals(contents[i].getPath())) {
                return contents[i];
            }
            i++;
        }
        return null;
    }

    /**
     * Recursive over the whole subtree; call this after deserializing or after setContents to
     * restore parent links.
     */
    public void setupParents() {
        if (m_contents != null) {
            for (int i = 0; i < m_contents.length; i++) {
                m_contents[i].setParentFile(this);
                m_contents[i].setupParents();
            }
        }
    }

    /**
     * Copies attribute data from other file object.
     */
    public void copyAttributes(RemoteFile other) {
        // Only the time, length and type ID are copied; flags, icon ID and display name stay
        // unchanged.
        this.m_lastModified = other.lastModified();
        this.m_length = other.length();
        this.m_typeID = other.getTypeID();
    }
}
