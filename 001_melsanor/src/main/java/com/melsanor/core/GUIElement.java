package com.melsanor.core;

/**
  * GUIElement represents property's GUI (dialog elements).
  */
public abstract class GUIElement extends Property
{
    // This must be changed ONLY if the contents or structure of the Element changes,
    // so that older serialized objects would not be converted properly.
    static final long serialVersionUID = 73425443679774829L;

    /**
      *  Class constructor
      */
    GUIElement()
    {
        // The fixed property name "GUIElement" is given to every element built with this
        // constructor.
        super("GUIElement");
    }

    /**
      *  Class constructor
      * @param e an other GUIElement to create this element by its copy
      */
    GUIElement(GUIElement e)
    {
        super(e);
    }

    /**
      *  Returns if this GUI element is editable
      * (e.g. used on dialogs together with user input elements)
      * (overridden by actual data type)
      *
      * @return  <b>true</b> - editable
      *  <b>false</b> - not editable
      */
    public boolean isEditable() { return false; }

    /**
      *  Returns whether this element will be shown in GUI. 
      * (overridden by actual data type)
      *
      * @return  <b>true</b> - element is not shown
      *  <b>false</b> - element is shown in GUI
      */
    public boolean isHidden() { return false; }

    /**
      * Returns whether this element's value should be hidden or not.
      * (overridden by actual data type)
      * @return true - yes, false - no
      */

    public boolean isEncrypted() { return false; }

    /**
      * Returns whether this element is multi-valued, which means it should be
      * displayed as a list in GUI.
      * (overridden by actual data type)
      * @return true - yes, false - no
      */

    public boolean isMultiValued()  { return false; }

    /**
      * Returns the label of this element, which can be used, for example,
      * for GUI purposes.
      * (overridden by actual data type)
      * @return String - label of this element.
      */

    public String getLabel() { return null; }

    /**
      * Returns a default value for this element, as a validated String.
      * If the value is null, then none default value is defined.
      * (overridden by actual data type)
      * @return String - default value of this element
      */
    public String getDefaultValue() { return null; }

    /**
      * Returns a list of possible values as array of Strings, or null
      * if not applicable
      * (overridden by actual data type)
      *
      * @return String[] - values
      */
    public String[] getValues() { return null; }

    /**
      * Returns the ID property of this element.
      * This is the string we will display together
      * with this property's value.
      * (overridden by actual data type)
      * @return String - ID of this property
      */
    public String getID() { return null; };
}
