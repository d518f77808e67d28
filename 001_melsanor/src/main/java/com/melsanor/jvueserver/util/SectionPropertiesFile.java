package com.melsanor.jvueserver.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/***********************************************************************
 * Class that manages a generic section.properties file - a section.properties file
 * is a stripped down INI file, where every key belongs to at least a section.
 * Methods include functionality for maintaining the file as a permanent
 * storage utility.
 ************************************************************************/
public class SectionPropertiesFile implements Serializable
{
    static final long serialVersionUID = -2888274518293481951L;
    private static char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * Maps each section key to a Hashtable of key/value pairs. The keys are CaselessString objects
     * unless the file is case-sensitive.
     */
    private final Hashtable m_hashtable = new Hashtable();
    /**
     * This is fixed at construction. Every lookup must wrap names the same way they were stored,
     * or the entries will not be found.
     */
    final boolean m_caseSensistive;

    /***********************************************************************
     * Parameterized constructor.
     * @param isCaseSensitive if sections and keys names are case sensitive
     ***********************************************************************/
    public SectionPropertiesFile(boolean isCaseSensitive)
    {
        m_caseSensistive = isCaseSensitive;
    }

    /***********************************************************************
     * Default constructor that creates a case insensitive file.
     ***********************************************************************/
    public SectionPropertiesFile()
    {
        this(false);
    }

    /***********************************************************************
     * Load configuration data form an Input Stream.
     * @param in InputStream.
     * @exception java.io.IOException if there is a problem reading the input stream.
     ***********************************************************************/
    public void load(InputStream in)
        throws IOException
    {
        // Uses the platform default charset.
        load(new InputStreamReader(in));
    }

    /***********************************************************************
     * Load configuration data from an Input Stream Reader.
     * @param reader InputStreamReader.
     * @exception java.io.IOException if there is a problem reading the input stream.
     ***********************************************************************/
    public synchronized void load(InputStreamReader reader)
        throws IOException
    {
        BufferedReader br = new BufferedReader(reader);
        String line = null;
        String currSection = null;
        String trimmedLine = null;
        int intLoc = 0;
        int row = 0;

        while ((line = br.readLine()) != null)
        {
            row++;
            trimmedLine = line.trim();

            if (trimmedLine.length() > 0)
            {
                char firstCh = trimmedLine.charAt(0);
                switch (firstCh)
                {
                    //skip comments
                    case '!':
                    case ';':
                    case '#':
                        continue;
                        //read section name
                    case '[':
                        // A missing ']' takes the rest of the line as the section name. For
                        // example, "[Main" gives "Main".
                        intLoc = trimmedLine.lastIndexOf(']');
                        intLoc = (intLoc < 0) ? trimmedLine.length() : intLoc;
                        currSection = trimmedLine.substring(1, intLoc).trim();
                        continue;
                }

                // Lines before the first section header are dropped. So are lines with no '=' and
                // lines starting with '='. The value may be empty.
                intLoc = trimmedLine.indexOf('=');
                //read key name and set key value
                if (currSection != null && intLoc > 0 && intLoc < trimmedLine.length())
                    putValue(currSection, trimmedLine.substring(0, intLoc).trim(), trimmedLine.substring(intLoc + 1).trim().replace("%r", "\n"));
            }
        }
    }

    /***********************************************************************
     * Save configuration data to an Output Stream.
     * @param out OutputStream.
     * @param comment String containing file comment.
     ***********************************************************************/
    public synchronized void save(OutputStream out, String comment)
    {
        // Uses the platform default charset, like load.
        save(new OutputStreamWriter(out), comment);
    }

    /***********************************************************************
     * Save configuration data to an Output Stream Writer.
     * @param writer OutputStreamWriter.
     * @param comment String containing file comment.
     ***********************************************************************/
    public synchronized void save(OutputStreamWriter writer, String comment)
    {
        PrintWriter pw = new PrintWriter(writer);

        if (comment != null)
        {
            // The comment is written with '#' so that load skips it as a comment.
            pw.write('#');
            pw.println(comment);
        }

        // Sections and keys come out in Hashtable order, not in the order they were loaded.
        Enumeration sectionEnum = getSections();
        String sectionName = null;

        // write data, ignoring sections "JAVA", "Runtime", "OS", "HELP" and "OEM"
        while (sectionEnum != null && sectionEnum.hasMoreElements())
        {
        	sectionName = sectionEnum.nextElement().toString();

	        // Sections with these names are left out when saving, so they do not survive a save
	        // and reload.
	        if (!sectionName.equalsIgnoreCase("JAVA") && !sectionName.equalsIgnoreCase("Runtime") &&
	        	!sectionName.equalsIgnoreCase("OS") && !sectionName.equalsIgnoreCase("HELP") &&
	        	!sectionName.equalsIgnoreCase("OEM"))
	        {

	           pw.println("[" + sectionName + "]");

	           saveKeyValue(sectionName, pw);
	        }
        }

        pw.flush();
    }

    /***********************************************************************
     * Helper method, that saves all key names, and values into an output stream.
     * @param sectionName String containing section name.
     * @param pw a PrintWriter.
     ***********************************************************************/
    private void saveKeyValue(String sectionName, PrintWriter pw)
    {
        String key = null;
        String value = null;

        Enumeration keysEnum = getKeys(sectionName);

        while (keysEnum != null && keysEnum.hasMoreElements())
        {
        	key = keysEnum.nextElement().toString();

        	//skip over Options CMFLimit, MinResLevel, MaxResLevel, DeltaResLevel
        	if (sectionName.equalsIgnoreCase("OPTIONS")
        		&& (key.equalsIgnoreCase("CMFLIMIT")
        			|| key.equalsIgnoreCase("MINRESLEVEL")
        			|| key.equalsIgnoreCase("MAXRESLEVEL")
        			|| key.equalsIgnoreCase("DELTARESLEVEL")))
        		continue;

        	value = getValue(sectionName, key);

            // Newlines are written as "%r", so each value stays on a single line.
            String escValue = new String(translateNewLinesToEsc(value, null));

            pw.println(key + "=" + escValue);
        }
    }

    /***********************************************************************
     * Clear all sections and keys, from the file.
     ***********************************************************************/
    public void clear()
    {
        m_hashtable.clear();
    }

    /***********************************************************************
     * Get key's value.
     * @param section String section name.
     * @param key String key name.
     * @return String key's value.  null is not found.
     ***********************************************************************/
    public String getValue(String section, String key)
    {
        return getValue(section, key, null);
    }

    /***********************************************************************
     * Get key's value.
     * @param section String section name.
     * @param key String key name.
     * @param defaultVal String value of key not found.
     * @return String key's value.
     ***********************************************************************/
    public String getValue(String section, String key, String defaultVal)
    {
        Object section_ = section;
        Object key_ = key;

        // For a case-insensitive file, the names are wrapped so that the Hashtable compares them
        // without regard to case.
        if (!m_caseSensistive)
        {
            section_ = new CaselessString(section);
            key_ = new CaselessString(key);
        }

        return getValue(section_, key_, defaultVal);
    }

    /***********************************************************************
     * Get key's value.
     * @param section String section name.
     * @param key String key name.
     * @param defaultVal String value of key not found.
     * @return String key's value.
     ***********************************************************************/
    private String getValue(Object section, Object key, String defaultVal)
    {
        synchronized (m_hashtable)
        {
            Hashtable sectionMap = (Hashtable) m_hashtable.get(section);
            if (sectionMap != null)
            {
                Object value = sectionMap.get(key);
                // Returns the default when the section or key is missing.
                if (value instanceof String)
                    return (String) value;
            }
        }
        return defaultVal;
    }

    /***********************************************************************
     * Get all keys in section.
     * @param section String section name.
     * @return Enumeration containing all keys, null if nothing was found.
     ***********************************************************************/
    public Enumeration getKeys(String section)
    {
        Object section_ = section;
        if (!m_caseSensistive)
            section_ = new CaselessString(section);

        return getKeys(section_);
    }

    /***********************************************************************
     * Get all keys in section.
     * @param section String section name.
     * @return Enumeration containing all keys, null if nothing was found.
     ***********************************************************************/
    private Enumeration getKeys(Object section)
    {
        synchronized (m_hashtable)
        {
            Hashtable sectionMap = (Hashtable) m_hashtable.get(section);
            // Returns null, not an empty enumeration, when the section does not exist.
            if (sectionMap != null)
                return sectionMap.keys();
            return null;
        }
    }

    /***********************************************************************
     * Get all sections in file.
     * @return Enumeration of all sections.
     ***********************************************************************/
    public Enumeration getSections()
    {
        // An enumeration over the live table. It is not taken under the lock.
        return m_hashtable.keys();
    }

    /***********************************************************************
     * Get the hashtable of all sections and keys inside the file.
     * @return Hashtable of all sections and keys inside the file.
     ***********************************************************************/
    public Hashtable getAllProperties()
    {
        // Returns the internal table itself. Changes made through it affect this file directly.
        return m_hashtable;
    }

    /***********************************************************************
     * Get number of key/value pairs defined in the section.properties file.
     *
     * @return number of key/value pairs
     ***********************************************************************/
    public int getSize()
    {
        int size = 0;

        // The lock is held so that sections cannot be added or removed while they are being
        // counted.
        synchronized (m_hashtable)
        {
            Enumeration e = getSections();

            while (e.hasMoreElements())
            {
                Object section = e.nextElement();

                Hashtable sectionMap = (Hashtable) m_hashtable.get(section);

                if (sectionMap != null)
                    size += sectionMap.size();
            }
        }

        return size;
    }

    /***********************************************************************
     * Put a value of a key.
     * @param section String section name.
     * @param key String key name.
     * @param value String value of key.
     * @return true - if saved.
     ***********************************************************************/
    public boolean putValue(String section, String key, String value)
    {
        // Null names or values are refused and nothing is stored.
        if ((section == null) || (key == null) || (value == null))
            return false;

        Object section_ = section;
        Object key_ = key;

        if (!m_caseSensistive)
        {
            section_ = new CaselessString(section);
            key_ = new CaselessString(key);
        }

        return putValue(section_, key_, value);
    }

    /***********************************************************************
     * Put a value of a key.
     * @param section String section name.
     * @param key String key name.
     * @param value String value of key.
     * @return true - if saved.
     ***********************************************************************/
    private boolean putValue(Object section, Object key, String value)
    {
        if ((section == null) || (key == null) || (value == null))
            return false;

        synchronized (m_hashtable)
        {
            Hashtable sectionMap = (Hashtable) m_hashtable.get(section);

            // A section is created on the first key written to it. An empty section is never
            // stored.
            if (sectionMap == null)
            {
                sectionMap = new Hashtable();
                m_hashtable.put(section, sectionMap);
            }

            sectionMap.put(key, value);
        }
        return true;
    }

    /***********************************************************************
     * Remove key and its value.
     * @param section String section name.
     * @param key String key name.
     * @return true if deleted.
     ***********************************************************************/
    public boolean removeValue(String section, String key)
    {
        Object section_ = section;
        Object key_ = key;

        if (!m_caseSensistive)
        {
            section_ = new CaselessString(section);
            key_ = new CaselessString(key);
        }

        return removeValue(section_, key_);
    }

    /***********************************************************************
     * Remove key and its value.
     * @param section String section name.
     * @param key String key name.
     * @return true if deleted.
     ***********************************************************************/
    private boolean removeValue(Object section, Object key)
    {
        // A missing section or key is not an error. The call returns true either way.
        synchronized (m_hashtable)
        {
            Hashtable sectionMap = (Hashtable) m_hashtable.get(section);

            if (sectionMap != null)
            {
                sectionMap.remove(key);
            }
        }

        return true;
    }

    /***********************************************************************
     * Returns true if the specified section exists in the file.
     * @param section String section name.
     * @return true if found.
     ***********************************************************************/
    public synchronized boolean containsSection(String section)
    {
        Object section_ = section;
        if (!m_caseSensistive)
            section_ = new CaselessString(section);

        return m_hashtable.containsKey(section_);
    }

    /***********************************************************************
     * Returns the hex digit for the lowest four bits of an integer.
     * @param idx integer to convert to a hex digit.
     ***********************************************************************/
    private static char toHex(int idx)
    {
        // Only the low four bits are used. For example, 0x1A gives 'A'.
        return hexDigit[idx & 0xF];
    }

    /***********************************************************************
     * This method goes through a string and translates "\n"
     * into %r escaped characters.  This is used so a string can only be
     * one line in properties file, but still retain its newlines when
     * parsed back in.
     **********************************************************************/

    private StringBuffer translateNewLinesToEsc(String input, StringBuffer buffer)
    {
        // A null value gives null. The caller then wraps it in a String, and that throws
        // NullPointerException.
        if (input == null)
            return null;

        if (buffer == null)
            buffer = new StringBuffer();

        int index = 0;

        while (index < input.length())
        {
            char c = input.charAt(index++);

            // Only '\n' is escaped. A '\r' is copied as it is.
            if (c == '\n')
                buffer.append("%r");
            else
                buffer.append(c);
        }

        return buffer;
    }

    /***********************************************************************
     * Returns all the values of entries starting with a specified prefix in a
     * specified section.  Useful for appearance file segments, and storing
     * configuration values where need an Enumeration-like method of accessing.
     **********************************************************************/

    public final synchronized String[] getEntries(String section, String prefix)
    {
        Enumeration vals = null;

        // Returns null when the section is missing or when no entry matches.
        if ((vals = getKeys(section)) != null)
        {
            Vector temp = new Vector();
            String key = null;

            // loop over all the entries in the section, searching for
            // the items we want
            while (vals.hasMoreElements())
            {
                key = vals.nextElement().toString();
                if (key == null)
                    continue;

                // we found an entry starting with the key, the corresponding
                // line entry is our item
                if (key.toUpperCase().startsWith(prefix.toUpperCase()))
                {
                    String line = getValue(section, key, null);
                    if (line == null)
                        continue;

                    line = line.trim();
                    // Values that are blank after trimming are left out.
                    if (line.length() > 0)
                        temp.addElement(line.trim());
                }
            }

            if (temp.size() > 0)
            {
                String[] s = new String[temp.size()];
                temp.copyInto(s);
                return s;
            }
        }

        return null;
    }
}
