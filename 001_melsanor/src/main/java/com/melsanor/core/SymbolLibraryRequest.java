/*
 * Carries one request to act on a symbol library: its name, description, author, keywords, an
 * action code and a list of file paths. Every value except the library to edit is fixed at
 * construction. Only the library to edit can be set afterwards, through setEditLibrary.
 */
package com.melsanor.core;

import java.io.Serializable;

public class SymbolLibraryRequest implements Serializable {
    static final long serialVersionUID = 8756777531843922614L;

    /**
     * The four action codes run from 0 to 3; the constructor does not check that an action is one
     * of them.
     */
    public static final int CREATE_LIBRARY = 0;
    public static final int EDIT_LIBRARY = 1;
    public static final int UPDATE_LIBRARY = 2;
    public static final int DELETE_LIBRARY = 3;

    /**
     * Stays null until setEditLibrary is called, since the constructor never sets it.
     */
    private String m_editLib;
    private String m_name;
    private String m_description;
    private String m_author;
    private String m_keywords;
    private int m_action;
    private String[] m_files;

    public SymbolLibraryRequest(String name,
                                String description,
                                String author,
                                String keywords,
                                int action,
                                String[] files)
    {
        m_name = name;
        m_description = description;
        m_author = author;
        m_keywords = keywords;
        m_action = action;
        // The caller's array is kept by reference, so later changes to it show through getFile and
        // getNumFiles.
        m_files = files;
    }

    public void setEditLibrary(String lib)
    {
        m_editLib = lib;
    }

    public String getEditLibrary()
    {
        return m_editLib;
    }

    public String getLibraryName()
    {
        return m_name;
    }

    public String getLibraryDescription()
    {
        return m_description;
    }

    public String getLibraryAuthor()
    {
        return m_author;
    }

    public String getLibraryKeywords()
    {
        return m_keywords;
    }
    
    public int getAction()
    {
        return m_action;
    }

    public int getNumFiles()
    {
        // A null file list counts as zero files, so a loop from 0 to getNumFiles() runs no times
        // instead of failing.
        return (m_files == null) ? 0 : m_files.length;
    }

    public String getFile(int index)
    {
        // Indexes outside 0 to getNumFiles()-1, or a null list, throw instead of returning null.
        return m_files[index];
    }

    public String toString()
    {
        String value = "";
        value += "Library Name: " + getLibraryName() + "\n";
        value += "Library Description: " + getLibraryDescription() + "\n";
        value += "Library Author: " + getLibraryAuthor() + "\n";
        value += "Library Keywords: " + getLibraryKeywords() + "\n";
        // The action prints as its number, for example "Request Action: 2", and the library to
        // edit is not printed.
        value += "Request Action: " + getAction() + "\n";
        if (m_files != null)
            for (int i = 0; i < m_files.length; i++)
                value += "File" + i + ": " + m_files[i] + "\n";

        return value;
    }
}
