/*
 * Bundles a search command code with a set of extra objects keyed by int info IDs such as
 * ATTR_COMBO_INFO. The CMD_ codes and the info IDs are separate number spaces, so 0x01 means
 * different things in each.
 */
package com.melsanor.core;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * <p>
 * This class encapsulates the parameters required to do entity search. 
 * This can be used for setting filter/filterApply information into CMT_Vector
 * </p>
 */
public class EntitySearchInfo implements Serializable
{
	static final long serialVersionUID = 2258581131014861196L;

	
    public static final int CMD_OPEN = 0x01;
    
    public static final int CMD_CLOSE = 0x02;
    
    public static final int CMD_SEARCH = 0x03;
    
    public static final int ATTR_COMBO_INFO = 0x01;
    
    public static final int TYPE_COMBO_INFO = 0x02;
    
    public static final int ATTR_FILTER_APPLY_INFO = 0x03;
    
    public static final int TYPE_FILTER_APPLY_INFO = 0x04;
    
    public static final int TAB_SELECTION_INFO = 0x05;
    
    private int m_cmd  = -1;
    
    /**
     * Each ID holds at most one object, and adding an existing ID replaces the earlier one.
     * Hashtable rejects null values, so a null info throws NullPointerException.
     */
    private Hashtable m_infos = new Hashtable();
    
    public EntitySearchInfo(int cmd)
    {
        m_cmd = cmd; 
    }
    
    public int getCommand()
    {
        return m_cmd;
    }
    
    public void addInfo(int infoID, Object info)
    {
        m_infos.put(new Integer(infoID), info);
    }

    public void removeInfo(int infoID)
    {
        m_infos.remove(new Integer(infoID));
    }
    
    public Object getInfo(int infoID)
    {
        // Returns null for an ID that was never added or was removed.
        return m_infos.get(new Integer(infoID));
    }
}
