package com.melsanor.core;

/**
 * Represent an edit property, e.g., a password, with optional child properties.
 */
public class GUIElementEdit extends GUIElementEditable
{
	/**
	 * Fixed serialization version; changing it breaks reading of previously serialized objects.
	 */
	static final long serialVersionUID = -5272056147498503246L;

	private String m_internalData = null;

	private Property[] m_children = null;

	private boolean hidden;

	private boolean encrypted;

	/**
	 * Builds an Static property
	 * 
	 * @param id
	 *            the id of the property option
	 * @param label
	 *            The label to present it with
	 * @param defaultValue
	 *            The default value
	 * @param hidden
	 *            Indicate if hidden
	 */
	public GUIElementEdit(String id, String label, String defaultValue,
			boolean hidden)
	{
		super(id, label, defaultValue);
		this.hidden = hidden;
	}

	/**
	 * Builds a full object with children
	 * 
	 * @param id
	 *            The id of the property option
	 * @param label
	 *            The label to present it with in the combo
	 * @param defaultValue
	 *            The default value
	 * @param hidden
	 *            Indicate if hidden
	 * @param m_children
	 *            Properties that are the result of parsing the encoded value
	 */
	public GUIElementEdit(String id, String label, String defaultValue,
			boolean hidden, Property[] m_children)
	{
		this(id, label, defaultValue, hidden);
		this.m_children = m_children;
	}

	public GUIElementEdit(GUIElementEdit other)
	{
		// The copy keeps hidden, encrypted, internal data and children.
		super(other);
		this.hidden = other.isHidden();
		this.encrypted = other.isEncrypted();
		this.m_internalData = other.getInternalData();
		// The children array is shared with the source, not copied.
		this.m_children = other.getChildren();
	}

	/**
	 * See {@link Property#copy}
	 */
	public Property copy()
	{
		return new GUIElementEdit(this);
	}

	/**
	 * Returns true if this is a hidden property
	 */
	public boolean isHidden()
	{
		return hidden;
	}

	/**
	 * sets the value of isEncrypted
	 * 
	 * @param isEncrypted
	 *            <code>true</code> if this a encrypted field
	 */
	public void setEncrypted(boolean isEncrypted)
	{
		this.encrypted = isEncrypted;
	}
	
	/**
	 * Returns the value of isEncrypted
	 * 
	 * @return <code>true</code> if this a encrypted field
	 */
	public boolean isEncrypted()
	{
		return encrypted;
	}

	/**
	 * Sets the level above - particularly the encrypted value record by called
	 * service objects. This datas stays in the service objects, the client
	 * never gets the information.
	 * 
	 * @param internalData
	 *            the encrypted portion of the value.
	 */
	public void setInternalData(String internalData)
	{
		m_internalData = internalData;
	}

	/**
	 * Returns only set by server side calls (encrypted data)
	 */
	public String getInternalData()
	{
		return m_internalData;
	}

	/**
	 * Returns only supported in server side manipulations (property resolution)
	 * Note the for ENCRYPT type, the children will always be present in server
	 * side calls if m_value was set
	 */
	public Property[] getChildren()
	{
		return m_children;
	}
}
