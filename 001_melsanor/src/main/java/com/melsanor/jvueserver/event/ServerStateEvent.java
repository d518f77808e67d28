/*
 * State change notification built on RemoteEvent. The event code and the numeric source are passed
 * to the superclass, and an arbitrary parameter is kept here. The constants are the event codes,
 * and toString renders each code by name for logging.
 */
package com.melsanor.jvueserver.event;

import com.melsanor.core.RemoteEvent;

public class ServerStateEvent extends RemoteEvent
{

    /**
     * Fixed so that serialized instances stay compatible when the class is recompiled. Changing it
     * makes streams written with the old value fail to deserialize.
     */
    static final long serialVersionUID = 7862882134866114094L;
    /**
     * Event codes passed as the first constructor argument; the values 10, 11 and 14 are
     * unassigned.
     */
    public static final int USER_ONLINE = 1;
    public static final int USER_DND = 2;
    public static final int USER_OFFLINE = 3;
    public static final int CREATE_SESSION = 4;
    public static final int REMOVE_SESSION = 5;
    public static final int REQUEST_SYNC = 6;
    public static final int ACCEPT_SYNC_REQUEST = 7;
    public static final int SEND_SYNC_ACK = 8;
    public static final int SYNC_DONE = 9;
    public static final int UPDATE_CHECKPOINT = 12;
    public static final int USER_TEMP_AWAY = 13;
    public static final int REQUEST_EVENT = 15;
    public static final int REQUEST_EVENT_DENIED = 16;
    public static final int RECOVER_SESSION = 17;
    public static final int RESOURCES_CHANGED = 18;
    /**
     * Extra data for the event, which getParameter returns as-is.
     */
    private Object m_param;


    public ServerStateEvent(int event, long source, Object param)
    {
        super(event, source);
        m_param = param;
    }

    public Object getParameter()
    {
        return m_param;
    }

    /**
     * Any code without a case, RESOURCES_CHANGED included, is shown as UNKNOWN_EVENT followed by
     * its number; a getEvent() of 18 gives "UNKNOWN_EVENT (18)". The user part is whatever
     * getSourceID returns.
     */
    public String toString()
    {
        String event = null;
        switch(getEvent())
        {
        case USER_ONLINE:
            event = "USER_ONLINE ";
            break;

        case USER_DND:
            event = "USER_DND";
            break;

        case USER_OFFLINE:
            event = "USER_OFFLINE";
            break;

        case REQUEST_SYNC:
            event = "REQUEST_SYNC";
            break;

        case ACCEPT_SYNC_REQUEST:
            event = "ACCEPT_SYNC_REQUEST";
            break;

        case SEND_SYNC_ACK:
            event = "SEND_SYNC_ACK";
            break;

        case SYNC_DONE:
            event = "SYNC_DONE";
            break;

        case RECOVER_SESSION:
            event = "RECOVER_SESSION";
            break;

        case CREATE_SESSION:
            event = "CREATE_SESSION";
            break;
        case REMOVE_SESSION:
            event = "REMOVE_SESSION";
            break;

        case UPDATE_CHECKPOINT:
            event = "UPDATE_CHECKPOINT";
            break;

        case USER_TEMP_AWAY:
            event = "USER_TEMP_AWAY";
            break;

        case REQUEST_EVENT:
            event = "REQUEST_EVENT";
            break;
        case REQUEST_EVENT_DENIED:
            event = "REQUEST_EVENT_DENIED";
            break;
        default:
            event = (new StringBuffer()).append("UNKNOWN_EVENT (").append(getEvent()).append(")").toString();
            break;
        }
        return (new StringBuffer()).append("Server State Event : ").append(event).append(" user=").append(getSourceID()).append(" parameters=").append(m_param).toString();
    }
}
