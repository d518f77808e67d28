package com.melsanor.core;

/**
 * Edit field whose hidden and encrypted states are set per instance instead of taking the base
 * defaults.
 */
public class GUIElementEdit extends GUIElementEditable
{
    // This must be changed ONLY if the contents or structure of the GUIELementEdit changes,
    // so that older serialized objects would not be converted properly.
    static final long serialVersionUID = -5272056147498503246L;

    private boolean hidden;
    /**
     * Defaults to false and has no constructor argument; setEncrypted changes it and the copy
     * constructor carries it over.
     */
    private boolean encrypted;
    /**
      * Constructor
      * @param id ID of this element
      * @param label label of this element
      * @param value default value of this element
      * @param hidden whether this element will show on GUI
      */
    public GUIElementEdit(String id, String label, String value, boolean hidden)
    {
        super(id, label, value);
        this.hidden = hidden;
    }

    public GUIElementEdit(GUIElementEdit e)
    {
        super(e);
        // The encrypted state is copied, so a copy made here, or through copy(), keeps the
        // original's encrypted state.
        this.hidden = e.isHidden();
        this.encrypted = e.isEncrypted();
    }

    public Property copy() { return new GUIElementEdit(this); }

    public boolean isHidden() { return hidden; }

    /**
      * Set whether the value should be encrypted or not.
      * 
      * @param encrypted	if true, then the value must be encrypted
      */
    public void setEncrypted(boolean encrypted)
    {
        this.encrypted = encrypted;
    }
    
    /**
      * Returns whether this element's value should be hidden or not.
      * @return true - yes, false - no
      */
    public boolean isEncrypted()
    {
        return this.encrypted;
    }

}
