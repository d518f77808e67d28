package com.melsanor.core;

import java.io.Serializable;

/**
 * A resource a document needs (font, xref, ...), as reported by the native control and resolved
 * by the data sources: the name asked for, where it was found and the local copy the server uses.
 */
public class PAN_RESOURCEINFO implements Serializable
{
	static final long serialVersionUID = 1L;

	/** 0 font, 3 xref; other values are passed through. */
	private int type;
	private String name;
	private String searchPaths;
	private boolean missing;
	private String resolvedPath;
	private String serverResolvedPath;
	/**
	 * setResolvedFiles keeps the caller's array, not a copy, so later changes to that array show
	 * here.
	 */
	private ResourceFile[] resolvedFiles;
	private int state;

	public PAN_RESOURCEINFO()
	{
	}

	/**
	 * Both resolved paths start null and are only set later through their setters.
	 */
	public PAN_RESOURCEINFO( int type, String name, String searchPaths, boolean missing )
	{
		this.type = type;
		this.name = name;
		this.searchPaths = searchPaths;
		this.missing = missing;
	}

	public String getName()
	{
		return name;
	}

	public int getType()
	{
		return type;
	}

	/**
	 * The original (remote) location of the resource.
	 */
	public String getResolvedPath()
	{
		return resolvedPath;
	}

	public void setResolvedPath( String resolvedPath )
	{
		this.resolvedPath = resolvedPath;
	}

	/**
	 * The local file on the server that holds the resource.
	 */
	public String getServerResolvedPath()
	{
		return serverResolvedPath;
	}

	public void setServerResolvedPath( String serverResolvedPath )
	{
		this.serverResolvedPath = serverResolvedPath;
	}

	public String getSearchPaths()
	{
		return searchPaths;
	}

	public void setSearchPaths( String searchPaths )
	{
		this.searchPaths = searchPaths;
	}

	public boolean isMissing()
	{
		return missing;
	}

	public void setMissing( boolean missing )
	{
		this.missing = missing;
	}

	public void setResolvedFiles( ResourceFile[] resolvedFiles )
	{
		this.resolvedFiles = resolvedFiles;
	}

	public void setState( int state )
	{
		this.state = state;
	}

	public String toString()
	{
		// searchPaths, resolvedFiles and state are left out. Unset paths print as "null".
		return "PAN_RESOURCEINFO[" + type + ", " + name + ", missing: " + missing + ", " + resolvedPath
			+ ", " + serverResolvedPath + "]";
	}
}
