package com.melsanor.core;

import java.io.Serializable;

/**
 * UserID is a 64 bit long for identification of a user.
 * 
 * @see User
 */
public class UserID implements Serializable {


	static final long serialVersionUID = -1070475818569436940L;


	/**
	 * The identification value.
	 */
	private long m_id;


	/**
	 * Creates an object with the given ID.
	 * @param id                The Id associated with this object.
	 */
	public UserID(long id) {
		m_id = id;
	}
	
	/**
	 * Gets the Identification long associated with this object.
	 */
	public long getID() {
		return m_id;
	}

	/**
	 * Gets the Identification hashcode.
	 */
	@Override
	public int hashCode() {
		// Same hash as the Long wrapper, so equal IDs hash alike.
		return new Long(getID()).hashCode();
	}
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof UserID)) {
			return false;
		}
		UserID id = (UserID) object;
		// Two IDs are equal exactly when their long values are equal.
		if (getID() == id.getID()) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return "" + getID();
	}

}
