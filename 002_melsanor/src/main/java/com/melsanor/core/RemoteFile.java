package com.melsanor.core;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class represents a file stored on a remote server.
 */
public class RemoteFile extends File {

    static final long serialVersionUID = -1324105979834381120L;

    public static final char SEPARATOR_CHAR = '/';
    
    private String  m_path;
    private DocID   m_docID;
    private int     m_flags;
    private long    m_lastModified;
    private long    m_length;
    private int     m_typeID = -1;
    private int     m_iconID = -1;
    private RemoteFile[]    m_contents;
    private transient RemoteFile    parentFile = null;
    private String  m_displayName = null;
    private Object  m_userObject  = null;

    
    // flags bits
    private static final int    DIRECTORY_FLAG  = (1 << 0);
    private static final int    FILE_FLAG       = (1 << 1);
    private static final int    HIDDEN_FLAG     = (1 << 2);
    private static final int    LOADED_FLAG     = (1 << 3);
    private static final int    EXISTS_FLAG     = (1 << 4);
    private static final int    DMS_FLAG        = (1 << 5);
    private static final int    OFFLINE_FLAG    = (1 << 6);
    private static final int    WWW_FLAG        = (1 << 7);
 
    
    /**
     * Creates a new instance of RemoteFile with the specified path.
     * 
     * @param path the path of the file
     */
    public RemoteFile( String path ) {
        
        // Only the path is recorded; all flags stay zero, so exists(), isDirectory() and isFile()
        // return false and getContents-style calls return null until load() or a root factory sets
        // flags.
        super(path);
        
        m_path = path;
    }
    
    
    /**
     * Creates a new RemoteFile object with the given path.
     * 
     * @param path Path to the file to create.
     * @param file java.io.File object to create.
     */
    public RemoteFile( String path, File file ) {
        this(path, file, false);
    }
    
    
    /**
     * Creates a new RemoteFile object with the given path.
     * 
     * @param path Path to the file to create.
     * @param file File object to create.
     * @param loadAttributes Whether to load the modification time and length from the file.
     */
    public RemoteFile( String path, File file, boolean loadAttributes ) {
        
        super(path);
        
        m_path = path;
        
        // load() overwrites m_flags completely, so any flags set before this call are lost; with
        // loadAttributes false, length and modification time stay 0.
        load(file, loadAttributes);
    }
    
    
    /**
     * Class constructor.
     * 
     * @param path Path to the file to create.
     * @param property Property object of the file.
     * @param dmsInfo DMSInfo object.
     */
    public RemoteFile( String path, Property property, DMSInfo dmsInfo ) {
        
        super(path);
        
        m_path = path;
        
        // property must be non-null; load() reads its children and value without a null check.
        load(property, dmsInfo);
    }
	

    /**
     * Indicates whether some other object is "equal to" this one.
     * 
     * @param obj Object reference with which to compare.
     * @return True if this object is the same as the obj argument; false otherwise.
     */
    public boolean equals ( Object obj ) {
       boolean       bIsEqual;
       RemoteFile  remoteFileObj;
       
       bIsEqual = false;
       
       // super.equals compares the path held by java.io.File, so two RemoteFiles are equal only
       // when both the File path and the DocID remote names match.
       if ( super.equals(obj) &&
    	    (obj instanceof RemoteFile) ) {
    	  
          remoteFileObj = (RemoteFile)obj;
          
          // A null DocID on one side and a non-null DocID on the other leaves bIsEqual false.
          if ( (m_docID == null) &&
        	   (remoteFileObj.getDocID() == null) ) {
        	  
             bIsEqual = true;
          }
          else if ( (m_docID != null) &&
        		    (remoteFileObj.getDocID() != null) ) {
        	  
        	 if ( (m_docID.getRemoteName() == null) &&
        		  (remoteFileObj.getDocID().getRemoteName() == null) ) {
        		 
        		bIsEqual = true;
        	 }
        	 else if ( (m_docID.getRemoteName() != null) &&
        			   (remoteFileObj.getDocID().getRemoteName() != null) ) {
        		 
        		// Remote names are compared ignoring case, so "ABC" and "abc" are equal here while
        		// the path check above is not case-relaxed in the same way.
        		if ( m_docID.getRemoteName().equalsIgnoreCase(remoteFileObj.getDocID().getRemoteName()) ) {
        		   bIsEqual = true;
        		}
        	 }
          }
       }
       
       return bIsEqual;
    }
    
    
    /**
     * Populates the fields of this <B>RemoteFile</B> from a file or directory.
     * 
     * @param file
     */
    public void load( File file, boolean loadAttributes ) {
        
        // Assignment, not OR, so earlier flags such as HIDDEN, DMS, OFFLINE or WWW are cleared on
        // every load.
        m_flags = EXISTS_FLAG | LOADED_FLAG;
        
        // A path that does not exist on disk is still marked EXISTS and gets FILE_FLAG, because
        // isDirectory() is false for it.
        if ( file.isDirectory() ) {
            m_flags |= DIRECTORY_FLAG;
        }
        else {
            m_flags |= FILE_FLAG;
        }
        
        if ( loadAttributes) {
            m_lastModified = file.lastModified();
            m_length       = file.length();
        }
    }
    
    
    /**
     * Populates the specific fields of this <B>RemoteFile</B> from a property.
     * 
     * @param property
     */
    public void load( Property property, DMSInfo dmsInfo ) {
        
        // Flags are replaced as in the File variant; any other item type than "CSI_Folder",
        // including a missing one, is treated as a file.
        m_flags = EXISTS_FLAG | LOADED_FLAG | DMS_FLAG;
        
        if ( "CSI_Folder".equals(property.getSinglePropertyValue("CSI_ItemType")) ) {
            m_flags |= DIRECTORY_FLAG;
        }
        else {
            m_flags |= FILE_FLAG;
        }
        
        Property childPropertyObject = property.getFirstChildWithName("CSI_DocSize");
        
        if (childPropertyObject != null) {
            
            try {
                // A size that is not a valid long, such as "12KB", falls back to 0 instead of
                // failing the whole load.
                m_length = Long.parseLong(childPropertyObject.getValue());
            }
            catch (Exception ex) {
                m_length = 0;
            }
        }
          
        // When a child is absent the previous m_length or m_lastModified is kept, not reset.
        childPropertyObject = property.getFirstChildWithName("CSI_DocDateLastModified");
        
        if (childPropertyObject != null) {
            
            try {
                // The deprecated Date(String) parser is used; any text it rejects leaves the time
                // as 0, which toString() shows as the epoch.
                m_lastModified = (new Date(childPropertyObject.getValue())).getTime();
            }
            catch (Exception ex) {
                m_lastModified = 0;
            }
        }
        
        // The property's own value is used as the document identifier for the DocID.
        m_docID = new DocID(null, dmsInfo, property.getValue());
        
        childPropertyObject = property.getFirstChildWithName("CSI_DocName");

        if (childPropertyObject != null) {
            m_displayName = childPropertyObject.getValue();
        }
    }
    
    
    /**
     * Gets a <B>RemoteFile</B> representing the root of the "Server" hierarchy.
     * 
     * @return 
     */
    public static RemoteFile getServerRoot() {
        
        RemoteFile  root;
        
        root = new RemoteFile("server");
        // Root entries are created already loaded and existing, so callers do not call load() on
        // them.
        root.m_flags = DIRECTORY_FLAG | LOADED_FLAG | EXISTS_FLAG;
        root.m_displayName = "Server";
        
        return root;
    }
    
    /**
     * Gets a <B>RemoteFile</B> representing the root of a DMS hierarchy.
     * 
     * @return 
     */
    public static RemoteFile getDMSRoot( DMSInfo dmsInfo, String dmsName) {
        
        RemoteFile  root;
        
        root = new RemoteFile("DMS:" + dmsName + "//" + dmsInfo.getUrl());
        root.m_flags = DIRECTORY_FLAG | LOADED_FLAG | DMS_FLAG | EXISTS_FLAG;
        // The DocID has no remote name, so equals() between two such roots relies on the path
        // comparison alone.
        root.m_docID = new DocID(null, dmsInfo, null);
        
        return root;
    }
    
    
    /**
     * Gets a <B>RemoteFile</B> representing the root of the "Offline" hierarchy.
     * 
     * @return 
     */
    public static RemoteFile getOfflineRoot() {
        
        RemoteFile  root;
        
        root = new RemoteFile("Offline");
        root.m_flags = DIRECTORY_FLAG | LOADED_FLAG | EXISTS_FLAG | OFFLINE_FLAG;
        
        return root;
    }
    
    
    /**
     * Gets a <B>RemoteFile</B> representing the root of the "Web URL" hierarchy.
     * 
     * @return 
     */
    public static RemoteFile getWWWRoot() {
        
        RemoteFile  root;
        
        root = new RemoteFile("Web URL");
        root.m_flags = DIRECTORY_FLAG | LOADED_FLAG | EXISTS_FLAG | WWW_FLAG;
        // An empty array, not null, so list() and listFiles() return zero entries instead of null
        // for this root.
        root.setContents(new RemoteFile[0]);
        
        return root;
    }

    /**
     * Returns the path-separator character used by remote files.
     */
    public static char getSeparatorChar() {
        return SEPARATOR_CHAR;
    }
    
    
    /**
     * Sets the children for this file (if it is a directory).
     * 
     * @param contents
     */
    public void setContents( RemoteFile[] contents ) {
        m_contents = contents;
    }
    
    
    /**
     * Sets the exist state of a <B>RemoteFile</B>.
     * 
     * @param exists
     */
    public void setExists( boolean exists ) {
        
        if ( exists ) {
            m_flags |= EXISTS_FLAG;
        }
        else {
            m_flags &= ~EXISTS_FLAG;
        }
    }

    
    /**
     * Returns the name of the file (without dir names) as a String.
     * 
     * If display name is set, returns it instead of the name.
     */
    public String getName() {
        
        String  name;
        String  path;
        int     sep;
        
        name = getPath();
        
        if ( (m_displayName != null) && (m_displayName.length() > 0) ) {
            name = m_displayName;
        }
        else {
            path = name;
            // Both '\\' and '/' are treated as separators here, unlike getParent(), which splits
            // only on '/'. Example: "a\\b/c" gives "c".
            sep  = Math.max(path.lastIndexOf("\\"), path.lastIndexOf("/"));
        
            if ( sep >= 0 ) {
                name = path.substring(sep + 1);
            }
        }
        return name;
    }

    
    /**
     * Returns the path of the parent directory as a String, or null if there is none.
     */
    public String getParent() {
        
        String  parent;
        String  path;
        int     sep;
        
        parent = null;
        path = getPath();
        sep = path.lastIndexOf(getSeparatorChar());
        
        if ( sep >= 0 ) {
            parent = path.substring(0, sep);
        }
        
        return parent;
    }

    
    /**
     * Returns the parent directory as a File object, or null if there is none.
     */
    public File getParentFile() {
        
        RemoteFile  parentFile;
        
        // A parent set through setParentFile() or setupParents() takes priority; it is transient,
        // so after deserialization the path-derived fallback is used.
        parentFile = this.parentFile;
        
        if ( parentFile == null ) {
            
            String  parent;
            
            parent = getParent();
            
            if ( parent != null ) {
                
                parentFile = new RemoteFile(parent);
                // The fallback parent has only DIRECTORY_FLAG: it reports exists() and isLoaded()
                // as false and is created anew on every call.
                parentFile.m_flags = DIRECTORY_FLAG;
            }
        }
        
        return parentFile;
    }

    
    /**
     * Returns the path of the file as a String.
     */
    public String getPath() {
        return m_path;
    }
    
    /**
     * Gets the DocID of this file (only if it's a DMS file).
     * 
     * @return 
     */
    public DocID getDocID() {
        return m_docID;
    }
    
    /**
     * Sets the Docid of this file.
     * 
     * @param docID
     */
    public void setDocID( DocID docID ) {
        m_docID = docID;
    }

    
    /**
     * Returns true if the file is an absolute path.
     */
    public boolean isAbsolute() {
        
        boolean absolute;
        String  path;
        
        absolute = false;
        path = getPath();
        
        if ( path.startsWith("server://") ) {
            absolute = true;
        }
        
        return absolute;
    }

    
    /**
     * Returns the file path as a String.
     */
    public String getAbsolutePath() {
        return getPath();
    }

    
    /**
     * Returns the file object.
     */
    public File getAbsoluteFile() {
        return this;
    }

    
    /**
     * Returns the file path as a String.
     */
    public String getCanonicalPath() throws IOException {
        return getPath();
    }

    
    /**
     * Returns the file object.
     */
    public File getCanonicalFile() throws IOException {
        return this;
    }

    
    /**
     * Returns true if the file is readable.
     */
    public boolean canRead() {
        // Readability follows only the EXISTS flag; no server access is made.
        return exists();
    }

    
    /**
     * Returns true if the file is writable.
     * 
     * This implementation always returns false.
     */
    public boolean canWrite() {
        return false;
    }

    
    /**
     * Returns true if the file exists.
     */
    public boolean exists() {
        return (getFlags() & EXISTS_FLAG) != 0;
    }

    
    /**
     * Returns the file flags.
     * 
     * @return 
     */
    private int getFlags() {
        return m_flags;
    }
    
    
    /**
     * Returns true if it is a directory.
     */
    public boolean isDirectory() {
        return (getFlags() & DIRECTORY_FLAG) != 0;
    }

    
    /**
     * Returns true if it is a file.
     */
    public boolean isFile() {
        return (getFlags() & FILE_FLAG) != 0;
    }

    
    /**
     * Returns true if the file is hidden.
     */
    public boolean isHidden() {
        return (getFlags() & HIDDEN_FLAG) != 0;
    }

    
    /**
     * Returns the last modification time for the file.
     */
    public long lastModified() {
        return m_lastModified;
    }

    
    /**
     * The file's length.
     */
    public long length() {
        return m_length;
    }

    /**
     * This method does not apply to a RemoteFile.  Always returns false.
     */
    public boolean createNewFile() throws IOException {
        return false;
    }

    
    /**
     * This method does not apply to a RemoteFile.  Always returns false.
     */
    public boolean delete() {
        return false;
    }

    
    /**
     * Not implemented.
     */
    public void deleteOnExit() {
    }

    
    /**
     * Returns an array of paths representing the content of a directory.
     */
    public String[] list() {

        String[]    list;
          
        // Check for directory
        if ( m_contents == null) {
            // A null array marks "not a directory or not yet listed"; an empty array means listed
            // with no children.
            return null;
        }
        
        list = new String[m_contents.length];
        
        for (int i = 0; i < m_contents.length; i++) {
            list[i] = m_contents[i].getPath();
        }
         
       return list;
    }

    
    /**
     * Returns an array of RemoteFiles, including dir names.
     */
    public File[] listFiles(){
        
        // The internal array itself is returned, so changes to its elements are visible in this
        // object.
        return m_contents;
    }
    
    
    /**
     * Not implemented.  Always returns null.
     */
    public File[] listFiles(FilenameFilter filter) {
        return null;
    }
    
    
    /**
     * Returns an array of files that results from applying a file filter to an array of pathnames.
     */
    public File[] listFiles(FileFilter filter) {
        
        File[]  children;
        File[]  list;
        
        children = listFiles();
        
        if ( children != null ) {
            
            ArrayList<File>   files;
            File              file;
    
            files = new ArrayList<File>();
            
            for ( int i = 0; i < children.length; i++ ) {
                
                file = children[i];
                
                // A null filter accepts every child, as with java.io.File.
                if ( (filter == null) || filter.accept(file) ) {
                    files.add(file);
                }
            }
            
            list = (File[])files.toArray(new File[files.size()]);
        }
        else {
            list = null;
        }
        
        return list;
    }

    
    /**
     * This method does not apply to a RemoteFile.  Always returns false.
     */
    public boolean mkdir() {
        return false;
    }

    
    /**
     * This method does not apply to a RemoteFile.  Always returns false.
     */
    public boolean mkdirs() {
        return false;
    }

    
    /**
     * This method does not apply to a RemoteFile.  Always returns false.
     */
    public boolean renameTo(File dest) {
        return false;
    }

    
    /**
     * This method does not apply to a RemoteFile.  Always returns false.
     */
    public boolean setLastModified(long time) {
        return false;
    }

    
    /**
     * This method does not apply to a RemoteFile.  Always returns true.
     */
    public boolean setReadOnly() {
        return true;
    }

    
    /**
     * Writes this object with default serialization.
     * 
     * @param out ObjectOutputStream object.
     * @throws IOException IOException
     */
    private void writeObject( ObjectOutputStream out ) throws IOException {
        out.defaultWriteObject();
    }
    
    
    /**
     * Reads this object with default serialization.
     * 
     * @param in ObjectInputStream object.
     * @throws IOException IOException
     * @throws ClassNotFoundException ClassNotFoundException
     */
    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    
    /**
     * Returns a String representation of the Remote File object.
     */
    public String toString() {
        return "RemoteFile: " + getPath() + ", dir: " + isDirectory() + ", modif: " +
               (new Date(lastModified())) + ", size: " + length() + ", contents: " +
               ((m_contents != null) ? m_contents.length : 0);
    }

    
    /**
     * Returns a String representation of the Remote File contents.
     */
    public String dumpContents() {
        
        StringBuffer    buff;
        
        buff = new StringBuffer();
        
        if ( m_contents != null ) {
            
            for ( int i = 0; i < m_contents.length; i++ ) {
                buff.append("[" + i + "]=" + m_contents[i] + "\n");
            }
        }
        
        return buff.toString();
    }
    
    
    /**
     *    Sets the RemoteFile parent.
     * @param parentFile
     */
    public void setParentFile( RemoteFile parentFile ) {
        this.parentFile = parentFile;
    }
    
    
    /**
     * Sets the display name of the object.
     * 
     * @param name
     */
    public void setDisplayName( String name ) {
        m_displayName = name;
    }
    
    
    /**
     * Gets the display name of the object.
     * If no display name is set, it returns the normal name. See also the setDisplayName method.
     * 
     * @return 
     */
    public String getDisplayName() {

        String  displayName;
        
        if ( (m_displayName != null) && (m_displayName.length() > 0) ) {
            displayName = m_displayName;
        }
        else {
            displayName = getName();
        }
        
        return displayName;
    }

    
    /**
     * Returns the remote file type ID.
     * 
     * @return 
     */
    public int getTypeID() {
        return m_typeID;
    }
    
    
    /**
     * Sets the remote file type ID.
     *
     * @param docTypeID
     */
    public void setTypeID( int docTypeID ) {
        m_typeID = docTypeID;
    }
    
    
    /**
     * Returns the icon ID of the remote file.
     * 
     * @return 
     */
    public int getIconID() {
        return m_iconID;
    }
    
    
    /**
     * Sets the remote file icon ID.
     *
     * @param iconID
     */
    public void setIconID( int iconID ) {
        m_iconID = iconID;
    }
    
    
    /**
     * Returns the user object.
     * 
     * @return 
     */
    public Object getUserObject() {
        return m_userObject;
    }
    
    
    /**
     * Sets the user object.
     *
     * @param obj
     */
    public void setUserObject( Object obj ) {
        m_userObject = obj;
    }
   
    
    /**
     * Returns true if the remote file is loaded.
     * 
     * @return 
     */
    public boolean isLoaded() {
        return (getFlags() & LOADED_FLAG) != 0;
    }
    
    
    /**
     * Returns true if it is a DMS entry.
     * 
     * @return 
     */
    public boolean isDMS() {
        return (getFlags() & DMS_FLAG) != 0;
    }

    
    /**
     * Returns true if it is an offline entry.
     * 
     * @return 
     */
    public boolean isOffline() {
        return (getFlags() & OFFLINE_FLAG) != 0;
    }

    
    /**
     * Returns true if it is a WWW entry.
     * 
     * @return 
     */
    public boolean isWWW() {
        return (getFlags() & WWW_FLAG) != 0;
    }

    
    /**
     * Get a child remote file.
     * The child name needs to be either the full path name, or a path whose last part is the simple name.
     * 
     * @param childName
     * @return 
     */
    public RemoteFile getChild( String childName ) {
        
        int         sep;
        RemoteFile  result;
        String      testName;
        
        result = null;
        
        // First, check for children with same full path.
        for ( int i = 0; (m_contents != null) && (i < m_contents.length); i++ ) {
            
            testName = m_contents[i].getPath();
            
            if ( childName.equals(testName) ) {
                result = m_contents[i];
                break;
            }
        }
        
        if ( result == null ) {
            
            // If the name has no '/', only the full-path pass above is tried.
            sep = childName.lastIndexOf(getSeparatorChar());
        
            if ( sep >= 0 ) {
                
                // Check for child with same simple name (no path).
                childName = childName.substring(sep + 1);
                
                for ( int i = 0; (m_contents != null) && (i < m_contents.length); i++ ) {
                    
                    testName = m_contents[i].getName();
                    
                    if ( childName.equals(testName) ) {
                        result = m_contents[i];
                        break;
                    }
                }
            }
        }
        
        return result;
    }
    
    
    /**
     * Build parent references recursively for all children.
     */
    public void setupParents() {
        
        RemoteFile[]    contents;
        
        contents = m_contents;
        
        if ( contents != null ) {
            
            for ( int i = 0; i < contents.length; i++ ) {
                
                contents[i].setParentFile(this);
                // Recursion goes as deep as the tree; a child array that contains an ancestor
                // would recurse without end.
                contents[i].setupParents();
            }
        }
    }
    
    
    /**
     * Copies the modification time, length and type ID of the given RemoteFile.
     * 
     * @param src
     */
    public void copyAttributes( RemoteFile src ) {
        // Flags, DocID, display name and contents are not copied.
        m_lastModified = src.lastModified();
        m_length = src.length();
        m_typeID = src.getTypeID();
    }
}
