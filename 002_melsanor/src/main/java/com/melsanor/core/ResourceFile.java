package com.melsanor.core;

import java.io.Serializable;
import java.util.Date;

/**
 * ResourceFile.java
 * <P>Resource file<P>
 */

public class ResourceFile  implements Serializable {

    /**
     * Fixed stream identifier; keep it unchanged as long as the serialized form stays compatible.
     */
    static final long serialVersionUID = -3261874801321017266L;
    
    private String m_resolvedPath;
    private String m_serverResolvedPath;
    private long   m_lastModified;
    private long   m_size;
	private boolean m_selected;
	private boolean m_excluded = false;
	
	/**
	 * Zero stands in for an unknown modification time and size.
	 */
	public ResourceFile(String resolvedPath)                       {this(resolvedPath, 0, 0);}
	
	public ResourceFile(String resolvedPath, long lastModified, long size) {
		// Not selected by default, and there is no server path.
		this(resolvedPath, lastModified, size, false, null);
	}
	
	public ResourceFile(String     resolvedPath,
	                    long       lastModified,
                        long       size,
                        boolean    selected,
						String     serverResolvedPath) {
		m_resolvedPath = resolvedPath;
	    m_lastModified = lastModified;
	    m_size = size;
	    m_selected = selected;
	    m_serverResolvedPath = serverResolvedPath;
	}

    /**
     * Copy constructor to create a copy of a resource file object
     * @param file, non-null resource file
     */
	public ResourceFile(ResourceFile file) {
		m_resolvedPath = file.m_resolvedPath;
		m_lastModified = file.m_lastModified;
		m_size         = file.m_size;
		m_selected     = file.m_selected;
		m_serverResolvedPath = file.m_serverResolvedPath;
        // The excluded flag is copied here, yet none of the other constructors can set it; it
        // starts as false there.
        m_excluded = file.m_excluded;
	}

	/**
	 * Get the client based path for a resource
	 * @return m_resolvedPath 
	 */
	public String getResolvedPath() {
		return m_resolvedPath;
	}
	
	/**
	 * Set the client based path for a resource
	 * @param resolvedPath, client based resolved path
	 */
	public void setResolvedPath(String resolvedPath) {
		m_resolvedPath = resolvedPath;
	}
	
	/**
	 * Get the server based path for a resource.
	 * @return m_serverResolvedPath 
	 */
	public String getServerResolvedPath() {
		return m_serverResolvedPath;
	}
	
	/**
	 * Set the server based path for a resource
	 * @param serverResolvedPath, server based resolved path
	 */
	public void setServerResolvedPath(String serverResolvedPath) {
		m_serverResolvedPath = serverResolvedPath;
	}
	
	/**
	 * Get date and time of last modification to the resource
	 * @return date of last modification
	 */
	public long lastModified() {
        return (m_lastModified);
	}

	/**
	 * Set the last modified date for a resource
	 * @param m_lastModified long representing the date / time that this file was last modified
	 */
	public void setLastModified(long m_lastModified) {
		this.m_lastModified = m_lastModified;
	}


	public long getSize() {
        return (m_size);
	}

	/**
	 * Specifies the size of the resource
	 * @param m_size
	 */
	public void setSize(long m_size) {
		this.m_size = m_size;
	}
	
	public boolean isSelected() {
		return (m_selected);
	}

	/**
	 * Set whether the resource is selected
	 * @param m_selected
	 */
	public void setSelected(boolean m_selected) {
		this.m_selected = m_selected;
	}
    
    public boolean isResourceExcluded() {
        return m_excluded;
    }
    
    public void setResourceExcluded(boolean isExcluded) {
        this.m_excluded = isExcluded;
    }
	
	/**
	 * Debug only string representing the object
	 */
    @Override
    public String toString() {
        // The modification time is read as milliseconds since the epoch, so the default of 0
        // prints as the epoch date. The excluded flag is not printed.
        return ("ResourceFile resolved path: " + getResolvedPath() +
                ", server resolved path: " + getServerResolvedPath() + 
                ", modified: " + new Date(lastModified()    ) +
                ", size: "     + getSize() + 
				", selected: " + isSelected());
    }

}
