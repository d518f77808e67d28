/*
 * Model events pass an integer event code and a source id up to the inherited event base, and add
 * a page number, an entity id and an untyped parameter. Both constructors fill the same three
 * fields, the shorter one fixing the entity id at 0, and plain getters read them back. A private
 * lookup turns the inherited event code into its constant's name, and toString joins that name
 * with the entity id into one line of text; the page and the parameter never appear in that text.
 */
package com.melsanor.core;

public class RemoteModelEvent extends RemoteEvent
{
  /**
   * Java serialization compares this value when it reads a stored instance, so changing it makes
   * previously serialized events unreadable.
   */
  static final long serialVersionUID = -351805941123087775L;
  /**
   * Codes 1 through 24 run without gaps, then the list jumps to 61–64, 101–102 and 300, so any
   * code in between has no name here and prints as unknown.
   */
  public static final int ONMODELVIEWTRANSFORM          = 1;
  public static final int ONENTITYTRANSFORM             = 2;
  public static final int ONSELECTIONCHANGED            = 3;
  public static final int ONENTITYTRANSPARENCYATTRIBUTE = 4;
  public static final int ONENTITYCOLORATTRIBUTE        = 5;
  public static final int ONENTITYVISIBILITYATTRIBUTE   = 6;
  public static final int ONENTITYRENDERMODEATTRIBUTE   = 7;
  public static final int ONENTITYSECTIONATTRIBUTE      = 8;
  public static final int ONMODELLIGHTATTRIBUTE         = 9;
  public static final int ONMODELDISPLAYMODE            = 10;
  public static final int ONMODELSMOOTHSHADING          = 11;
  public static final int ONMODELBACKFACECULL           = 12;
  public static final int ONMODELSHOWAXES               = 13;
  public static final int ONMEASUREEVENTS               = 14;
  public static final int ONSEARCHENTITY                = 15;
  public static final int ONBILLOFMATERIAL              = 16;
  public static final int ONSHOWNETCONNECTIVITY         = 17;
  public static final int ONZOOMSELECTED                = 18;
  public static final int ONCROSSPROBEFILES             = 19;

  public static final int ONSETLAYERS                   = 20;
  public static final int ONVIEWENTITYPROPERTIES        = 21;
  public static final int ONPCBVIEWS                    = 22;
  public static final int ONDESIGNRULECHECKS            = 23;
  public static final int ONENTITYTYPEFILTERAPPLIED     = 24;
  public static final int ONDESIGNIMPORTED              = 61;
  public static final int ONCOORDINATESYSTEMCHANGED     = 62;
  public static final int ONUSERDEFINEDVIEWS            = 63;
  public static final int ONPMIVISIBILITY               = 64;
  public static final int ONTREECHANGED                 = 101;
  public static final int ONNODECHANGED                 = 102;
  public static final int ONDIALOGSTATE                 = 300;
  
  /**
   * Has the same value, 0, that the four-argument constructor uses as its default entity id.
   */
  public static final int ROOTID = 0;
  
  private int    m_entityID;
  private int    m_page;
  /**
   * Holds the reference exactly as passed, with no type check, so it may be null or any object the
   * creator chose.
   */
  private Object m_parameter;
  
  /**
   * Delegates to the five-argument constructor with entity id 0, so events built this way return 0
   * from getEntityID.
   */
  public RemoteModelEvent(int event, long sourceID, int page,
      Object parameter)
  {
    this(event, sourceID, page, 0 /* Default Entity ID */, parameter);
  }
  
  /**
   * Java requires the base constructor to run first, taking the event code and source id; page,
   * entity id and parameter are then stored unchanged.
   */
  public RemoteModelEvent(int event, long sourceID, int page, int entityID,
      Object parameter)
  {
    super(event,sourceID);
    m_page = page;
    m_entityID = entityID;
    m_parameter = parameter;
  }
  
  public Object getParameter()
  {
    return m_parameter;
  }
  
  public int getEntityID()
  {
    return m_entityID;
  }

  public int getPage()
  {
    return m_page;
  }

  /**
   * Switches on the inherited getEvent() with one case for each of the 31 event-code constants
   * above; the cases follow a different order than the declarations, but every constant is
   * covered.
   */
  private String getEventName()
  {
    String theName;
    switch (getEvent())
    {
      case ONMODELVIEWTRANSFORM:
          theName = "ONMODELVIEWTRANSFORM";
          break;
        
        case ONENTITYTRANSFORM:
          theName = "ONENTITYTRANSFORM";
          break;
        
        case ONSELECTIONCHANGED:
          theName = "ONSELECTIONCHANGED";
          break;
        
        case ONENTITYTRANSPARENCYATTRIBUTE:
          theName = "ONENTITYTRANSPARENCYATTRIBUTE";
          break;
        
        case ONENTITYCOLORATTRIBUTE:
          theName = "ONENTITYCOLORATTRIBUTE";
          break;
        
        case ONENTITYVISIBILITYATTRIBUTE:
          theName = "ONENTITYVISIBILITYATTRIBUTE";
          break;
        
        case ONENTITYRENDERMODEATTRIBUTE:
          theName = "ONENTITYRENDERMODEATTRIBUTE";
          break;
        
        case ONENTITYSECTIONATTRIBUTE:
          theName = "ONENTITYSECTIONATTRIBUTE";
          break;
        
        case ONMODELLIGHTATTRIBUTE:
          theName = "ONMODELLIGHTATTRIBUTE";
          break;
        
        case ONMODELDISPLAYMODE:
          theName = "ONMODELDISPLAYMODE";
          break;
        
        case ONMODELSMOOTHSHADING:
          theName = "ONMODELSMOOTHSHADING";
          break;
        
        case ONMODELBACKFACECULL:
          theName = "ONMODELBACKFACECULL";
          break;
        
        case ONMODELSHOWAXES:
          theName = "ONMODELSHOWAXES";
          break;
        
        case ONMEASUREEVENTS:
          theName = "ONMEASUREEVENTS";
          break;
        
        case ONSEARCHENTITY:
          theName = "ONSEARCHENTITY";
          break;
          
        case ONBILLOFMATERIAL:
          theName = "ONBILLOFMATERIAL";
          break;
          
        case ONSHOWNETCONNECTIVITY:
          theName = "ONSHOWNETCONNECTIVITY";
          break;
          
        case ONZOOMSELECTED:
          theName = "ONZOOMSELECTED";
          break;
          
        case ONCROSSPROBEFILES:
          theName = "ONCROSSPROBEFILES";
          break;
          
        case ONVIEWENTITYPROPERTIES:
          theName = "ONVIEWENTITYPROPERTIES";
          break;
          
        case ONPCBVIEWS:
          theName = "ONPCBVIEWS";
          break;
          
        case ONDESIGNRULECHECKS:
          theName = "ONDESIGNRULECHECKS";
          break;
          
        case ONENTITYTYPEFILTERAPPLIED:
          theName = "ONENTITYTYPEFILTERAPPLIED";
          break;
          
        case ONSETLAYERS:
          theName = "ONSETLAYERS";
          break;
          
        case ONUSERDEFINEDVIEWS:
          theName = "ONUSERDEFINEDVIEWS";
          break;
          
        case ONPMIVISIBILITY:
          theName = "ONPMIVISIBILITY";
          break;
          
        case ONDESIGNIMPORTED:
          theName = "ONDESIGNIMPORTED";
          break;
          
        case ONCOORDINATESYSTEMCHANGED:
          theName = "ONCOORDINATESYSTEMCHANGED";
          break;
          
        case ONTREECHANGED:
          theName = "ONTREECHANGED";
          break;
          
        case ONNODECHANGED:
          theName = "ONNODECHANGED";
          break;
          
        case ONDIALOGSTATE:
          theName = "ONDIALOGSTATE";
          break;
          
        

        // Appending the raw code keeps undefined values apart from each other, so code 25 yields
        // "UNKNOWN 25" rather than a single shared label.
        default:
          theName = "UNKNOWN " + getEvent();
          break;
    }
    return theName;
  }
  /**
   * For example, event code 3 with entity id 42 gives "=== RemoteModelEvent: ONSELECTIONCHANGED -
   * Entity id:42".
   */
  public String toString()
  {
    StringBuffer toString = new StringBuffer("=== RemoteModelEvent: ");
    String eventName = getEventName();
    toString.append( eventName );
    toString.append( " - Entity id:");
    int entityID = getEntityID();
    toString.append( entityID );
    return toString.toString();
  }
}
