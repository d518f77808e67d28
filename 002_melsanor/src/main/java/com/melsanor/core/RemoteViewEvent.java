/*
 * View events hold an integer event code and source id in the inherited event base, plus a page
 * number and an untyped parameter that plain getters read back. toString turns the code into its
 * constant's name and appends the parameter only for the view-extents and view-changed codes.
 */
package com.melsanor.core;

public class RemoteViewEvent extends RemoteEvent
{
  static final long serialVersionUID = -7521885962112085076L;
  
  /**
   * View codes span 7000 to 7013 with 7009 and 7012 unused, and ONCHILDEVENT stands alone at 8000;
   * none of them overlap the model event codes, which stop at 300.
   */
  public static final int ONREGENERATE              = 7000;
  public static final int ONPAGECHANGED             = 7001;
  public static final int ONVIEWEXTENTS             = 7002;
  public static final int ONVIEWCHANGED             = 7003;
  public static final int ONVIEWVIEWSCHANGED        = 7004;
  public static final int ONLAYERSCHANGED           = 7005;
  public static final int ONXREFSCHANGED            = 7006;
  public static final int ONBLOCKCHANGED            = 7007;
  public static final int ONOPTIONSCHANGED          = 7008;
  public static final int ONIMAGEEXCHANGED          = 7010;
  public static final int ONVIEWMODECHANGED         = 7011;
  public static final int ONOVERLAYMODIFIED         = 7013;
  
  public static final int ONCHILDEVENT = 8000;
  
  
  private Object     m_parameter;
  private int        m_page;

  /**
   * The base class receives the event code and source id; page and parameter are stored exactly as
   * passed, and the parameter may be null.
   */
  public RemoteViewEvent( int event, long sourceID, int page,
      Object parameter)
  {
    super(event, sourceID);
    m_parameter = parameter;
    m_page = page;
  }

  public Object getParameter()
  {
    return m_parameter;
  }

  public int getPage()
  {
    return m_page;
  }
  
  /**
   * Code 7002 with parameter "box" gives "RemoteViewEvent ONVIEWEXTENTS box", and a null parameter
   * there prints as "null". An unlisted code such as 7009 gives "RemoteViewEvent UNKNOWN REMOTE
   * VIEW EVENT 7009".
   */
  public String toString()
  {
    String event = null;
    switch (getEvent())
    {
      case RemoteViewEvent.ONREGENERATE:
        event = "ONREGENERATE";
        break;
      case RemoteViewEvent.ONPAGECHANGED:
        event = "ONPAGECHANGED";
        break;
      case RemoteViewEvent.ONVIEWEXTENTS:
        event = "ONVIEWEXTENTS " + getParameter();
        break;
      case RemoteViewEvent.ONVIEWCHANGED:
        event = "ONVIEWCHANGED " + getParameter();
        break;
      case RemoteViewEvent.ONVIEWVIEWSCHANGED:
        event = "ONVIEWVIEWSCHANGED";
        break;
      case RemoteViewEvent.ONLAYERSCHANGED:
        event = "ONLAYERSCHANGED";
        break;
      case RemoteViewEvent.ONXREFSCHANGED:
        event = "ONXREFSCHANGED";
        break;
      case RemoteViewEvent.ONBLOCKCHANGED:
        event = "ONBLOCKCHANGED";
        break;
      case RemoteViewEvent.ONOPTIONSCHANGED:
        event = "ONOPTIONSCHANGED";
        break;
      case RemoteViewEvent.ONIMAGEEXCHANGED:
        event = "ONIMAGEEXCHANGED";
        break;
      case RemoteViewEvent.ONVIEWMODECHANGED:
        event = "ONVIEWMODECHANGED";
        break;
      case RemoteViewEvent.ONOVERLAYMODIFIED:
        event = "ONOVERLAYMODIFIED";
        break;
      case RemoteViewEvent.ONCHILDEVENT:
        event = "ONCHILDEVENT";
        break;
      default:
        event = "UNKNOWN REMOTE VIEW EVENT " + getEvent();
        break;
    }
    return "RemoteViewEvent " + event;
  }

}
