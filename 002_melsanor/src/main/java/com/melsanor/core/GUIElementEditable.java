/*
 * Adds an id and a default value to the label handled by the superclass. It reports itself as
 * editable, which subclasses may override.
 */
package com.melsanor.core;

/**
 * Represents an editable entity
 */
public abstract class GUIElementEditable extends GUIElementStatic
{
	static final long serialVersionUID = 8614654866329811778L;

	private String id = null;
    
    private String defaultValue = null;
    
    public GUIElementEditable(String id, String label, String defaultValue)
    {
        super(label);
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public GUIElementEditable(GUIElementEditable other)
    {
        super(other);
        this.id = other.getID();
        // Values are read through getters, so a subclass override decides what gets copied.
        this.defaultValue = other.getDefaultValue();
    }
    
    public String getID()
    {
        return id;
    }
    
    public boolean isEditable()
    {
        // This overrides the false returned by GUIElement.
        return true;
    }
    
    public String getDefaultValue()
    {
        return defaultValue;
    }
}
