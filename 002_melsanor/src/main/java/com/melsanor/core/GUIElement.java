package com.melsanor.core;

/**
 * <p>
 * The superclass for other GUIElements. The class is required for backward compatible DB approach of
 * storing subscription data and associated concepts (i.e. values) (Aka the Foundation Classes)
 * Note not all methods are employed by subclasses
 * </p>
 * 
 */
public abstract class GUIElement extends Property
{
	/**
	 * Fixed serialization version; changing it breaks reading of stored subscription data.
	 */
	static final long serialVersionUID = 73425443679774829L;

	/**
	 * Package-private constructors mean only classes in this package can extend GUIElement.
	 */
	GUIElement()
	{
        super("GUIElement");
	}
	
	GUIElement(GUIElement d)
	{
        super(d);
	}

	/**
	 * The superclass method - not implemented here. Note for the supported
	 * subclasses this method always return <code>false</code>
	 * 
	 * @return <code>true</code> for subclasses that can be edited
	 */
	public boolean isEditable()
	{
		return false;
	}

	/**
	 * The superclass method - not implemented here. Note for the supported
	 * subclasses this method always return <code>false</code>
	 * 
	 * @return <code>true</code> for subclasses that are hidden
	 */
	public boolean isHidden()
	{
		return false;
	}

	/**
	 * The superclass method - not implemented here.
	 * 
	 * @return <code>true</code> for subclasses that hold encrypted data
	 */
	public boolean isEncrypted()
	{
		return false;
	}

	/**
	 * The superclass method - not implemented here. Note for the supported
	 * subclasses this method always return <code>false</code>
	 * 
	 * @return <code>true</code> for subclasses that take multiple values
	 */
	public boolean isMultiValued()
	{
		return false;
	}

	/**
	 * The superclass method - not implemented here. Note for the supported
	 * subclasses this method always return <code>null</code>
	 * 
	 * @return the label associated with the property for those subclases that
	 *         support it
	 */
	public String getLabel()
	{
		return null;
	}

	/**
	 * The superclass method - not implemented here. Note for the supported
	 * subclasses this method always return <code>null</code>
	 * 
	 * @return Returns the default value
	 */
	public String getDefaultValue()
	{
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.melsanor.core.Property#getValues()
	 */
	public String[] getValues()
	{
		// Returns null, not an empty array; callers must check before iterating.
		return null;
	}
	
	/**
	 * The superclass method - not implemented here. Note for the supported
	 * subclasses this method always return <code>null</code>
	 * 
	 * @return the id (not the property value) associated with the property
	 */
	public String getID()
	{
		return null;
	}
	
	/**
	 * The superclass method - not implemented here. Note for the supported
	 * subclasses this method always return <code>null</code>
	 * 
	 * @return internal data used by the property (aka for encrypted data)
	 */
	public String getInternalData()
	{
		return null;
	}
	
}
