package com.melsanor.core;

import java.io.Serializable;

/**
 * Identifies an object that the server keeps for a client (see RemoteObjectList).
 * The id travels to the client and comes back with each call, so two ObjectIDs
 * are equal when their long values are equal.
 */
public class ObjectID implements Serializable
{

	/**
	 * Kept fixed so that ids serialized by one side still deserialize on the other after
	 * compatible changes to the class.
	 */
	static final long serialVersionUID = 1L;

	/**
	 * The identification value.
	 */
	private long m_id;

	/**
	 * Creates an object ID with the given value.
	 * @param id                The id associated with this object.
	 */
	public ObjectID(long id)
	{
		m_id = id;
	}

	/**
	 * Gets the identification long associated with this object.
	 */
	public long getID()
	{
		return m_id;
	}

	@Override
	public boolean equals(Object object)
	{
		// instanceof is false for null, so equals(null) returns false.
		if (!(object instanceof ObjectID)) {
			return false;
		}
		// Two IDs are equal exactly when their long values are equal.
		return getID() == ((ObjectID) object).getID();
	}

	@Override
	public int hashCode()
	{
		// Same hash as the Long wrapper, so equal IDs hash alike.
		return Long.valueOf(getID()).hashCode();
	}

	@Override
	public String toString()
	{
		return "ObjectID: " + getID();
	}
}
