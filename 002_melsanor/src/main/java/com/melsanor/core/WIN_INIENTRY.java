/*
 * Holds one INI-style setting as three strings, a section, a key and a value, with constructors
 * that turn int, boolean and double values into text and a toString that prints them in INI form.
 */
package com.melsanor.core;

import java.io.Serializable;

/**
 * <code>WIN_INIENTRY</code> holds one INI entry: a section, a key and a value.
 */

public class WIN_INIENTRY implements Serializable {

    static final long serialVersionUID = -6472305619505104417L;

    /**
     * Section names offered to callers building entries; the class itself never checks that a
     * section is one of them.
     */
    public static final String SECTN_OPTIONS = "Options";
    public static final String SECTN_COLLABORATION = "Collaboration";
    public static final String SECTN_MARKUP = "Markup Options";
    public static final String SECTN_MRKFONT = "MrkFont";

    private String m_section;
    private String m_key;
    private String m_value;

    /*-
     * WIN_INIENTRY Construct
     */
    public WIN_INIENTRY() {
	this("", "", "");
    }

    public WIN_INIENTRY(final String sect, final String key, final String value) {
	m_section = sect;
	m_key = key;
	m_value = value;
    }

    public WIN_INIENTRY(final String sect, final String key, final int value) {
	this(sect, key, Integer.toString(value));
    }

    public WIN_INIENTRY(final String sect, final String key, final boolean value) {
	// Booleans are stored as "1" or "0", not "true" or "false".
	this(sect, key, Integer.toString(value ? 1 : 0));
    }

    public WIN_INIENTRY(final String sect, final String key, final double value) {
	this(sect, key, Double.toString(value));
    }

    public String getSection () {
	return m_section;
    }

    public void setSection (final String value) {
	m_section = value;
    }

    public void setKey (final String value) {
	m_key = value;
    }

    public String getKey () {
	return m_key;
    }

    public void setValue (final String value) {
	m_value = value;
    } 

    public String getValue () {
	return m_value;
    }

    public String toString () {
	// Section "Options", key "k" and value "1" give "[Options]k=1" on one line.
	return "[" + getSection () + "]" + getKey () + "=" + getValue ();
    }

}
