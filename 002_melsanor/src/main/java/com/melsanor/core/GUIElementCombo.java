package com.melsanor.core;

/**
 * Represent a multi-valued, sinlge selection property. It contains a default
 * value and an array of values. <br>
 * Logically, the values contain the default value (in other words, it it not
 * specified explicitly)
 * 
 * 
 */
public class GUIElementCombo extends GUIElementEditable
{
	/**
	 * Fixed serialization version; changing it breaks reading of previously serialized objects.
	 */
	static final long serialVersionUID = 6861608800663985730L;

	private String[] values= null;

	private boolean readOnly = true;

	/**
	 * Builds an object
	 * @param id
	 *            the id of the combo option
	 * @param label
	 *            the label to present it as in the combo
	 * @param defaultValue
	 *            the default value
	 * @param values
	 *            the list of values
	 * @param readOnly
	 *            true if this is a read only combo.
	 */
	public GUIElementCombo(String id, String label, String defaultValue,
			String[] values, boolean readOnly)
	{
		super(id, label, defaultValue);
		this.values = values;
		this.readOnly = readOnly;
	}

	public GUIElementCombo(GUIElementCombo other)
	{
		super(other);
		// The values array is shared with the source combo, not cloned.
		this.values = other.getValues();
		// Read-only state is taken from isEditable, so an override of it in a subclass decides
		// what is copied.
		this.readOnly = !other.isEditable();
	}

	/**
	 * See {@link Property#copy}
	 */
	public Property copy()
	{
		return new GUIElementCombo(this);
	}

	/**
	 * Returns true if the combo is editable
	 */
	public boolean isEditable()
	{
		return !readOnly;
	}

	/**
	 * Returns an array of allowed/possible values
	 */
	public String[] getValues()
	{
		return values;
	}

	/**
	 * Returns true (this is a multi value combo)
	 */
	public boolean isMultiValued()
	{
		// Always true for a combo, even with a null or one-entry value list.
		return true;
	}
}
