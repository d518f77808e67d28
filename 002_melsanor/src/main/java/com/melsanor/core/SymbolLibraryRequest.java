package com.melsanor.core;

import java.io.Serializable;

/**
 * SymbolLibraryRequest.java
 * <P>Symbol library creation, replacement, editing and deletion</P>
 */

public class SymbolLibraryRequest implements Serializable {
    /**
     * Fixed stream identifier for this serialized request.
     */
    static final long serialVersionUID = 8756777531843922614L;
    
    /** Constant, use to request creating a new library */
	public static final int CREATE_LIBRARY = 0;
	/** Constant, use to request editing existing library */
	public static final int EDIT_LIBRARY = 1;
	/** Constant, use to request updating existing library */
	public static final int UPDATE_LIBRARY = 2;
	/** Constant, use to request deleting existing library */
	public static final int DELETE_LIBRARY = 3;
	
	/**
	 * Not set by the constructor; it stays null unless setEditLibrary is called.
	 */
	private String m_editLib;
	private String m_name;
	private String m_description;
	private String m_author;
	private String m_keywords;
	/**
	 * Expected to be one of the values CREATE_LIBRARY to DELETE_LIBRARY (0 to 3); the value is not
	 * checked.
	 */
	private int m_action;
	private String[] m_files;

	/**
	 * Constructs a symbol library request.
	 */
	public SymbolLibraryRequest(String name,
								String description, 
										  String author,
										  String keywords,
										  int action,
										  String[] files) {
		m_name = name;
		m_description = description;
		m_author = author;
		m_keywords = keywords;
		m_action = action;
		// The array is stored as given and is not copied, so later changes by the caller show
		// through.
		m_files = files;
	}
	
	/**
	 * Sets the name of the library to edit, for EDIT action only
	 *
	 * @param name the name of the library to edit
	 */
	public void setEditLibrary(String name) {
		m_editLib = name;
	}

	/**
	 * Gets the name of the library to edit, for EDIT action only
	 *
	 * @return returns the name of the library to edit
	 */
	public String getEditLibrary() {
		return m_editLib;
	}

	/**
	 * Gets the name of the library to create, edit or update.
	 * 
	 * @return returns the name of the library.
	 */
	public String getLibraryName() {
		return m_name;
	}

	/**
	 * Gets the description of the library to create, edit or update.
	 * 
	 * @return returns the description of the library.
	 */
	public String getLibraryDescription() {
		return m_description;
	}

	/**
	 * Gets the author of the library to create, edit or update.
	 * 
	 * @return returns author of the library
	 */
	public String getLibraryAuthor() {
		return m_author;
	}

	/**
	 * Gets the keywords of the library to create, edit or update.
	 * 
	 * @return returns the keywords of the library
	 */
	public String getLibraryKeywords() {
		return m_keywords;
	}


	/**
	 * Returns the action the server should take.
	 */
	public int getAction() {
		return m_action;
	}

	/**
	 * Returns the number of files in the request.
	 */
	public int getNumFiles() {
		// A null file array counts as no files.
		return (m_files==null?0:m_files.length);
	}

	/**
	 * Returns the file path at index i
	 */
	public String getFile(int i) {
		// Throws if the array is null or i is outside 0 to getNumFiles()-1; callers must check the
		// count first.
		return m_files[i];
	}

	
	/**
	 * Returns a descriptive string of the request.
	 */	
	@Override
	public String toString() {
		// The edit library name is not included.
		String s = "";
		s += "Library Name: "+getLibraryName()+"\n";
		s += "Library Description: "+getLibraryDescription()+"\n";
		s += "Library Author: "+getLibraryAuthor()+"\n";
		s += "Library Keywords: "+getLibraryKeywords()+"\n";
		s += "Request Action: "+getAction()+"\n";
		if(m_files != null) {
			for(int i=0; i<m_files.length; i++) {
				s += "File" + i + ": "+m_files[i]+"\n";
			}
		}
		return s;
	}

}
