package com.melsanor.core;

import java.io.Serializable;

/**
 * Entity for manipulation Highliting
 * This allows you to handle highlites of 2D entities
 * 
 * the 2D entities include: collection, part, symbol,
 * markup entity, etc. Name of 2D entity is used by highlite
 * manipulation: setHighlights, getHighlight. Handle is 
 * used internally by drawing function: displayHightlights.
 */

public class Vec2DShowEntity implements Serializable {

    /**
     * Fixed serial version. Changing it makes instances serialized under the current value fail to
     * deserialize.
     */
    static final long serialVersionUID = 8017471200308078572L;

    // Operation for showEntity: 
    public static final byte PAN_SHOWENTITY_SET       = 1;  // set highlights
    public static final byte PAN_SHOWENTITY_ADD       = 2;  // add one highlight
    public static final byte PAN_SHOWENTITY_REMOVE    = 3;  // remove one highlight
    public static final byte PAN_SHOWENTITY_ENABLE    = 4;  // enable (show) all highlights
    public static final byte PAN_SHOWENTITY_DISABLE   = 5;  // disable (hide) all highlights
    public static final byte PAN_SHOWENTITY_REMOVEALL = 6;  // remove all highlights

    // Show modes 
    public static final byte PAN_SHOWMODE_XOR         = 0;  // XOR mode
    public static final byte PAN_SHOWMODE_NORMAL      = 1;  // normal mode
    public static final byte PAN_SHOWMODE_BOLD        = 2;  // bold mode

    // Data member
   
    private int m_handle;       // Handle 
    private String m_type;      // type of entity
    private String m_name;      // name of entity
    /**
     * Declared int although the PAN_SHOWENTITY_XXX codes are bytes. No constructor or setter
     * checks the range, so any int is kept as given.
     */
    private int m_action;       // action to be performed (PAN_SHOWENTITY_XXX)
    private int m_mode;         // show mode (PAN_SHOWMODE_XXX)
    private int m_color;        // color
    private boolean m_enable;   // whether include in drawing

    /***
     * Vec2DShowEntity
     *
     * Entity for manipulation 2D Highliting
     * This allows you to handle highlites of 2D entities
     * 
     * the 2D entities include: collection, part, symbol,
     * markup entity, etc. Name of 2D entity is used by highlite
     * manipulation: setHighlights, getHightlight. Handle is 
     * used internally by drawing function: displayHightlights.
     * 
     * @param type type of entity
     * @param name name of entity    
     * @param action action  PAN_SHOWENTITY_XXX    
     */
    public Vec2DShowEntity (String type, String name, int action) {
        // The short form uses XOR mode and color -1. The handle stays 0 until setHandle is called.
        this (type, name, PAN_SHOWMODE_XOR, -1, action);
    }

    /***
     * Vec2DShowEntity
     * 
     * @param type type of entity
     * @param name name of entity   
     * @param mode show mode PAN_SHOWMODE_XXX
     * @param color color
     * @param action action   PAN_SHOWENTITY_XXX 
     */
    public Vec2DShowEntity (String type, String name, int mode, int color, int action) {
        m_type   = type;
        m_name   = name;
        m_mode   = mode;
        m_color  = color;
        m_action = action;
        // Every new entity starts enabled, so it is included in drawing until setEnabled(false) is
        // called.
        m_enable = true;
    }

    /*-
     * Create a copy of Vec2DShowEntity
     */
    public Vec2DShowEntity (Vec2DShowEntity entity) {
        // Copies every field through the getters, including the handle, so the copy carries the
        // same handle value as the source. The type and name strings are shared, not duplicated.
        m_handle   = entity.getHandle ();
        m_type     = entity.getType ();
        m_name     = entity.getName ();
        m_mode     = entity.getMode ();
        m_color    = entity.getColor ();
        m_action   = entity.getAction ();
        m_enable   = entity.isEnabled ();
    }

    /**
     * Set displayHightlights handle for this Vec2DShowEntity
     * @param handle Handle
     */
    public void setHandle (int handle) {
        // Stored as given with no check. A later setHandle replaces the earlier value.
        m_handle = handle;
    }

    /***
     * Return the displayHightlights handle for this Vec2DShowEntity
     * 
     * @return the displayHightlights handle for this Vec2DShowEntity
     */
    public int getHandle () {
        return (m_handle);
    }   
  
    /***
     * Return the type of the 2D Entity
     * 
     * @return String 2D Entity type
     */
    public String getType () {
            return (m_type);
    }

    /***
     * Retrieve the name of the Vec2DShowEntity (ID)
     * 
     * @return the name of the Vec2DShowEntity (ID)
     */
    public String getName () {
            return (m_name);
    }

    /***
     * Return the action of the 2D Entity
     * 
     * @return int Action PAN_SHOWENTITY_XXX
     */
    public int getAction () {
            return (m_action);
    }

    /***
     * Set the action of the 2D Entity
     * 
     * @param action Action PAN_SHOWENTITY_XXX
     */
    public void setAction (int action) {
            m_action = action;
    }

    /***
     * Return the mode of the 2D Entity
     * 
     * @return int Mode PAN_SHOWMODE_XXX
     */
    public int getMode () {
            return (m_mode);
    }

    /***
     * Set the mode of the 2D Entity
     * 
     * @param mode Mode PAN_SHOWMODE_XXX
     */
    public void setMode (int mode) {
            m_mode = mode;
    }

    /***
     * Return the color of the 2D Entity
     * 
     * @return int Color
     */
    public int getColor () {
            return (m_color);
    }

    /***
     * Set the color of the 2D Entity
     * 
     * @param color Color
     */
    public void setColor (int color) {
            m_color = color;
    }

    /***
     * Return the enable state of the 2D Entity
     * 
     * @return boolean Enable state of the 2D Entity
     */
    public boolean isEnabled () {
            return (m_enable);
    }

    /***
     * Enable or disable the 2D Entity
     * 
     * @param enable Boolean of enable state of the 2D Entity
     */
    public void setEnabled (boolean enable) {
            m_enable = enable;
    }

}
