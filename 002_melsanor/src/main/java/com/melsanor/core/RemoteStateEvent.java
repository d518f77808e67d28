/*
 * State events wrap an integer event code and source id from the inherited event base with one
 * untyped parameter. getEventTypeString maps the code to its constant's name, and toString joins
 * that name, the source id labelled as the user, and the parameter into one line.
 */
package com.melsanor.core;

public class RemoteStateEvent extends RemoteEvent
{
  static final long serialVersionUID = 1584243339858346026L;
 
  /**
   * Codes run 0 to 15 with 6 and 8 left undefined, and GRANT_SET_FILE sits apart at 101; codes 6
   * and 8, like any other unlisted value, map to the unknown text.
   */
  public static final int USER_LOG_ON_SESSION = 0;
  public static final int USER_LOG_OFF_SESSION = 1;
  public static final int INVITE_USER_TO_SESSION = 2;
  public static final int REQUEST_CONTROL = 3;
  public static final int GRANT_CONTROL = 4;
  public static final int CHECKPOINT = 5;
  public static final int SESSION_CLOSED = 7;
  public static final int ASSIGN_HOST = 9;
  public static final int DENY_CONTROL = 10;
  public static final int REQUEST_SET_FILE = 11;
  public static final int DENY_SET_FILE = 12;
  public static final int GRANT_SET_FILE = 101;
  public static final int SET_FILE = 13;
  public static final int INVITE_USERS = 14;
  public static final int MODIFY_USER_DATA = 15;
  
  

  /**
   * Kept by reference exactly as passed, possibly null.
   */
  private Object m_param;

  public RemoteStateEvent(int event, long sourceID, Object param)
  {
    super(event, sourceID);
    m_param = param;
  }

  public Object getParameter()
  {
    return m_param;
  }

  /**
   * Switches on the inherited getEvent() with one case per constant above. The local starts as
   * null, but every path assigns it, so the result is never null; code 6, for example, returns
   * "UnknownEvent 6".
   */
  public String getEventTypeString()
  {
    String event = null;
    switch( getEvent() )
    {
      case RemoteStateEvent.USER_LOG_ON_SESSION:
        event = "USER_LOG_ON_SESSION";
        break;
          
      case RemoteStateEvent.USER_LOG_OFF_SESSION:
        event = "USER_LOG_OFF_SESSION";
        break;
          
      case RemoteStateEvent.INVITE_USER_TO_SESSION:
        event = "INVITE_USER_TO_SESSION";
        break;
          
      case RemoteStateEvent.REQUEST_CONTROL:
        event = "REQUEST_CONTROL";
        break;
          
      case RemoteStateEvent.GRANT_CONTROL:
        event = "GRANT_CONTROL";
        break;
          
      case RemoteStateEvent.CHECKPOINT:
        event = "CHECKPOINT";
        break;
          
      case RemoteStateEvent.SESSION_CLOSED:
        event = "SESSION_CLOSED";
        break;
          
      case RemoteStateEvent.ASSIGN_HOST:
        event = "ASSIGN_HOST";
        break;
          
      case RemoteStateEvent.DENY_CONTROL:
        event = "DENY_CONTROL";
        break;
        
      case RemoteStateEvent.REQUEST_SET_FILE:
        event = "REQUEST_SET_FILE";
        break;
        
      case RemoteStateEvent.DENY_SET_FILE:
        event = "DENY_SET_FILE";
        break;
      case RemoteStateEvent.GRANT_SET_FILE:
        event = "GRANT_SET_FILE";
        break;
      case RemoteStateEvent.SET_FILE:
        event = "SET_FILE";
        break;
      case RemoteStateEvent.INVITE_USERS:
        event = "INVITE_USERS";
        break;
      case RemoteStateEvent.MODIFY_USER_DATA:
        event = "MODIFY_USER_DATA";
        break;

      default:
          event = "UnknownEvent " + getEvent();
    }
    return event;
  }

  
  
  /**
   * String concatenation prints a null parameter as "null", so event 4 from source 17 with no
   * parameter gives "Remote State Event : GRANT_CONTROL user=17 parameters=null"; any other
   * parameter is shown through its own toString.
   */
  public String toString()
  {
    return "Remote State Event : " + getEventTypeString() + " user="
        + getSourceID() + " parameters=" + m_param;
  }
}
