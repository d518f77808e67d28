/*
 * Carries a server notification made of a type (the event category), a code within that type, a
 * source string, an arbitrary parameter and a remote flag. A code only has meaning together with
 * its type, because the state and session code tables reuse the same numbers. For that reason
 * getCodeString picks the inner switch by type first. Instances are Serializable, so the parameter
 * must also be serializable whenever an event is written to a stream.
 */
package com.melsanor.jvueserver.event;

import java.io.Serializable;

public class ServerEvent
    implements Serializable
{
    /**
     * Event categories stored in m_type; each one selects which code table below applies.
     */
    public static final int STATEEVENT               = 1;
    public static final int SESSIONEVENT             = 2;
    public static final int DOCUMENTEVENT            = 3;

    /**
     * Codes for STATEEVENT; the value 9 is not assigned.
     */
    public static final int ONLOAD                   = 1;
    public static final int ONTOKEN                  = 2;
    public static final int ONSTATEUPDATE            = 3;
    public static final int ONCONNECT                = 4;
    public static final int ONLICENSEADDED           = 5;
    public static final int ONSERVERDOWN             = 6;
    public static final int ONLICENSEEXPIRED         = 7;
    public static final int ONLICENSECHANGED         = 8;
    public static final int SERVER_DOWN              = 10; 
    public static final int SERVER_STARTING          = 11;
    public static final int SERVER_RUNNING           = 12; 
    public static final int SERVER_NORESP            = 13; 
    public static final int SERVER_DISABLED          = 14;

    /**
     * Codes for SESSIONEVENT; they overlap the state codes numerically (ONSESSIONOPEN equals
     * ONLOAD), so a code must always be read together with its type.
     */
    public static final int ONSESSIONOPEN            = 1;
    public static final int ONSESSIONCLOSE           = 2;

    /**
     * File open and close codes continue the session numbering, and getCodeString resolves them
     * under SESSIONEVENT rather than DOCUMENTEVENT.
     */
    public static final int ONFILEOPEN               = 3;
    public static final int ONFILECLOSE              = 4;

    private int m_type;
    private int m_code;
    private String m_source;
    private Object m_parameter;
    /**
     * Defaults to false; only setRemote or the copy constructor change it.
     */
    private boolean m_remote = false;

    public ServerEvent(int type, int code, String source, Object parameter)
    {
        m_type = type;
        m_code = code;
        m_source = source;
        m_parameter = parameter;
    }

    /**
     * Copies every field, including the remote flag; the parameter reference is shared with the
     * original, not cloned.
     */
    public ServerEvent(ServerEvent event)
    {
        m_type = event.m_type;
        m_code = event.m_code;
        m_source = event.m_source;
        m_parameter = event.m_parameter;
        m_remote = event.m_remote;
    }

    public int getType()
    {
        return m_type;
    }

    public int getCode()
    {
        return m_code;
    }

    public String getSource()
    {
        return m_source;
    }

    public Object getParameter()
    {
        return m_parameter;
    }

    public boolean isRemote()
    {
        return m_remote;
    }

    public void setRemote(boolean remote)
    {
        m_remote = remote;
    }

    /**
     * Maps the code to its constant name using the table for the event's type. Any type other than
     * STATEEVENT or SESSIONEVENT, or a code missing from that table, falls through to UNKNOWN. For
     * example, type 2 with code 3 gives ONFILEOPEN, while type 3 with code 3 gives UNKNOWN.
     */
    private String getCodeString()
    {
        switch(this.getType())
        {
        case STATEEVENT:
            switch(this.getCode())
            {
            case ONLOAD:
                return "ONLOAD";
            case ONTOKEN:
                return "ONTOKEN";
            case ONSTATEUPDATE:
                return "ONSTATEUPDATE";
            case ONCONNECT:
                return "ONCONNECT";
            case ONLICENSEADDED:
                return "ONLICENSEADDED";
            case ONSERVERDOWN:
                return "ONSERVERDOWN";
            case ONLICENSEEXPIRED:
                return "ONLICENSEEXPIRED";
            case SERVER_DOWN:
                return "SERVER_DOWN";
            case SERVER_STARTING:
                return "SERVER_STARTING";
            case SERVER_RUNNING:
                return "SERVER_RUNNING";
            case SERVER_NORESP:
                return "SERVER_NORESP";
            case SERVER_DISABLED:
                return "SERVER_DISABLED";
            }
            break;

        case SESSIONEVENT:
            switch(this.getCode())
            {
            case ONSESSIONOPEN:
                return "ONSESSIONOPEN";
            case ONSESSIONCLOSE:
                return "ONSESSIONCLOSE";
            case ONFILEOPEN:
                return "ONFILEOPEN";
            case ONFILECLOSE:
                return "ONFILECLOSE";
            }
            break;
        }
        return "UNKNOWN";
    }

    /**
     * Used for logging: new ServerEvent(1, 4, "hostA", Boolean.TRUE) prints "Event: ONCONNECT,
     * src: hostA, param: true, remote: false". A null source or parameter prints as null.
     */
    public String toString()
    {
        return new StringBuffer().append("Event: ").append(this.getCodeString()).append(", src: ").
            append(this.getSource()).append(", param: ").append(this.getParameter()).
            append(", remote: ").append(this.isRemote()).toString();
    }
}
