package com.melsanor.core;

import java.io.Serializable;

/**
 * Entity for manipulation 3D Highlighting
 * This allows you to handle highlights for a 3D geometry selection entity.
 */

public class Vue3DShowEntity implements Serializable {

    static final long serialVersionUID = 4257591277335021532L;

    // selection actions:
    public static final byte PAN_SEACTION_SET         = (byte)0x00; // set hihglight 
    /**
     * These action codes start at SET = 0, whereas Vec2DShowEntity starts its set action at 1. The
     * two code sets do not share values.
     */
    public static final byte PAN_SEACTION_ADD         = (byte)0x01; // add hihglight 
    public static final byte PAN_SEACTION_DEL         = (byte)0x02; // delete hihglight 
    public static final byte PAN_SEACTION_DELALL      = (byte)0x03; // delete all hihglights 
    public static final byte PAN_SEACTION_ENABLE      = (byte)0x04; // enable display of higlight data
    public static final byte PAN_SEACTION_DISABLE     = (byte)0x05; // disable display of highlight data
    public static final byte PAN_SEACTION_DELETEENTITY     = (byte)0x06; // deleteEntity 
    
    

    /**
     * All fields are plain ints with no range checks. Each setter stores what it is given.
     */
    private int m_page;
    private int m_id;
    private int m_action;
    private int m_opts;
    private int m_top;
    private int m_geom;
    private int m_color;

    /*-
     * Construct Vue3DShowEntity with default option values
     * all options except action use default values of -1
     * if needed call other constructor
     * @param page  3D page index of highlight
     * @param id    ID of highlight
     * @param action selection action for highlight
     */
    public Vue3DShowEntity(int page, int id, int action) {
        // Options, topology, geometry and color index default to -1. Use the full constructor when
        // any of them is needed.
        this(page, id, action, -1,-1,-1,-1);
    }
    
    
    /**
     * Complete constructor for Vue3DShowEntity
     */
    public Vue3DShowEntity(int page, int id, int action, 
                           int opts, int top, 
                           int geom, int color) {
        m_page   = page;
        m_id     = id;
        m_action = action;
        m_opts   = opts;
        m_top    = top;
        m_geom   = geom;
        m_color  = color;
    }

    public void setPage(int page) { m_page = page; }

    public int getPage() { return(m_page); }

    public void setID(int id) { m_id = id; }

    public int getID() { return(m_id); }

    public int getAction() { return(m_action); }

    public void setAction(int a) { m_action = a; }

    public int getOptions() { return(m_opts); }

    public void setOptions(int o) { m_opts = o; }

    public int getTopology() { return(m_top); }

    public void setTopology(int t) { m_top = t;}

    public int getGeometry() { return( m_geom ); }

    public void setGeometry(int g) { m_geom = g; }

    public int getColorIndex() { return(m_color); }

    public void setColorIndex(int c) { m_color = c; };

}
