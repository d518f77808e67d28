/*
 * Keeps sectioned key/value settings in one SectionPropertiesFile and moves them in and out as
 * WIN_INIENTRY arrays or UTF-8 files. Callers change or query settings through update, putValue,
 * removeValue, getValue and getEntries, and persist them with read and write. The two profile File
 * fields start null, so setProfiles must run before getCommonProfileFile,
 * getSessionSpecificProfile and the two save methods, which dereference them; deleteSessionProfile
 * instead returns false when no session file is set or it does not exist.
 */
package com.melsanor.jvueserver.util;

import com.melsanor.core.WIN_INIENTRY;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A general purpose profile class.
 */
public class UserProfile implements Serializable
{
	static final long serialVersionUID = 7172271205752848153L;

	public UserProfile()
	{
        m_props = new SectionPropertiesFile();
        m_sessionIni = null;
        m_commonIni = null;
	}

	
	public void update(WIN_INIENTRY[] entries)
	{
		SectionPropertiesFile props = m_props;
		// Null slots in the array are skipped; each entry is stored under its own section and key.
		for (int i = 0; i < entries.length; i++)
		{
			WIN_INIENTRY entry = entries[i];
			if (entry != null )
				props.putValue(entry.getSection(), entry.getKey(), entry.getValue());
		}
	}
	
    public void putValue(String section, String key, String value)
    {
        m_props.putValue(section, key, value);
    }
    

	public void removeValue(String section, String value)
	{
		m_props.removeValue(section, value);
	}


    public String getValue(String section, String key)
    {
        return m_props.getValue(section, key);
    }


    /**
     * Sets the user profile files that represent the common and
     * session specific profiles.
     */
    public void setProfiles(File common, File session)
    {
        m_commonIni = common;		
        m_sessionIni = session;
    }


    /**
     * Returns the name of the file that maintains the common JVue settings.
     * This might not exist.
     */
    public String getCommonProfileFile()
    {
        return m_commonIni.getPath();
    }


    /**
     * Writes the user profile to disk representing the common entries.
     */
    public boolean saveCommonProfile() throws IOException
    {
        return write(m_commonIni);
    }


    /**
     * Writes the user profile to disk representing the session specific entries.
     */
    public boolean saveSessionProfile() throws IOException
    {
        return write(m_sessionIni);
    }


    /**
     * Deletes the session specific profile file.
     */
    public boolean deleteSessionProfile()
    {
        boolean retVal = false;
        if ((m_sessionIni != null) && (m_sessionIni.exists()))
        {
            retVal = m_sessionIni.delete();
        }
        return retVal;
    }


    /**
     * Returns the name of the file that maintains session specific stuff.
     */
    public final String getSessionSpecificProfile()
    {
        return m_sessionIni.getAbsolutePath();
    }

	
    public WIN_INIENTRY[] getEntries(WIN_INIENTRY[] keys)
    {
		WIN_INIENTRY[] all = null;
        
        SectionPropertiesFile props = m_props;
		// Two modes: with a key array, each non-null entry gets its value filled in place and the
		// same array is returned; without one, every stored section/key pair is copied into new
		// entries.
		if (keys != null)
		{
			for (int i = 0; i < keys.length; i++)
			{
				WIN_INIENTRY initentry = keys[i];
				if (initentry != null)
				{
					String value = props.getValue(initentry.getSection(), initentry.getKey());
					if (value == null)
                        value = "";
					initentry.setValue(value);
				}
			}
			all = keys;
		}
		else
		{
			Vector entries = new Vector();
			Enumeration sections = props.getSections();
            while ((sections != null) && (sections.hasMoreElements()))
			{
				String sect = sections.nextElement().toString();
				Enumeration cmpKeys = props.getKeys(sect);
                while ((cmpKeys != null) && (cmpKeys.hasMoreElements()))
				{
					String key = cmpKeys.nextElement().toString();
					String value = props.getValue(sect, key);

					entries.addElement(new WIN_INIENTRY(sect, key, value));

				}
			}
			// No stored settings gives null rather than an empty array; e.g. one section holding
			// keys x and y gives a two-element array.
			if (entries.size() > 0)
			{
				all = new WIN_INIENTRY[entries.size()];
				entries.copyInto(all);
			}
		}

		return all;
	}


    public boolean write(File destination) throws IOException
    {
        boolean retVal = false;
        // Any existing file is deleted first so createNewFile can succeed; if creation still fails
        // the method returns false without writing.
        if (destination.exists())
            destination.delete();
            
        if (destination.createNewFile())
        {
            write(new FileOutputStream(destination));
            retVal = true;
        }
        return retVal;
    }

    
    public void write(OutputStream out) throws IOException
    {
        // Output is UTF-8 to match the encoding read expects; closing the writer also closes the
        // given stream.
        OutputStreamWriter osw = new OutputStreamWriter(out, "UTF8");
        m_props.save(osw, null);
        osw.close();
    }

    
    public boolean read(File source, boolean clear) throws IOException
    {
        boolean retVal = false;
        // A null, missing or unreadable file returns false before any clearing, so the current
        // settings survive.
        if ((source != null) && (source.exists()) && (source.canRead()))
        {
            FileInputStream fis = new FileInputStream(source);
            InputStreamReader isr = new InputStreamReader(fis, "UTF8");
            if (clear)
                m_props.clear();
            m_props.load(isr);
            isr.close();
            retVal = true;
        }
        return retVal;
    }

    
    private final SectionPropertiesFile m_props;	
    private File m_sessionIni;
    private File m_commonIni;
}
