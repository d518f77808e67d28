package com.melsanor.core;

import java.io.Serializable;

/**
 * This is the authorization object, holding a cookie and
 * a list of authorization entries.
 */


public class Authorization implements Serializable
{
    static final long serialVersionUID = -3155408776547072577L;
    
    /**
     * Either field may be null depending on the constructor used.
     */
    protected Property [] m_authorization = null;
    protected String m_cookie = null;


    public Authorization()
    {
    }

    public Authorization(Property[] attributes)
    {
        m_cookie = null;
        m_authorization = attributes;
    }
    public Authorization(String cookie)
    {
        m_cookie = cookie;
        m_authorization = null;
    }
    public Authorization(String cookie, Property[] attributes)
    {
        m_cookie = cookie;
        m_authorization = attributes;
    }
    //return the cookie
    public String getCookie()
    {
        return m_cookie;
    }

    //return the returned entry array
    public Property [] getEntries()
    {
        return m_authorization;
    }
    //return one specified entry array
    public Property getEntry(int nEntry)
    {
        // Out-of-range indices and a missing entry array both give null rather than an exception.
        if(m_authorization == null || nEntry < 0 || nEntry >= m_authorization.length)
            return null;
        else
            return m_authorization[nEntry];
    }
    //return the length of returned entry array
    public int getEntryCount()
    {
        if(m_authorization == null)
            return 0;
        else
            return m_authorization.length;
    }
        
    public String toString()
    {
        // Each entry is appended on its own line after the cookie header.
        String s = new String();
        s = "[Authorization : Cookie =" + m_cookie + "]";
        if(m_authorization != null)
        {
            for(int i =0 ; i < m_authorization.length; i++)
            {
                s += "\n" + m_authorization[i];
            }
        }
        return s;
    }
}
