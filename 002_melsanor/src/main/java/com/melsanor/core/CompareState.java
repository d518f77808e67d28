package com.melsanor.core;

import java.io.Serializable;

/**
 * State of an entity comparison. An entity in drawing 1 can be added, modified, removed,
 * etc.
 */
public class CompareState implements Serializable
{
	/**
	 * Fixed stream identifier; changing it makes previously serialized CompareState objects fail
	 * to deserialize.
	 */
	static final long serialVersionUID = 1143788418653984438L;

	/** Entity unchanged. */
	public static final int ENTITY_UNCHANGED = 1;
	
	/** Entity moved. */
	public static final int ENTITY_MOVED = 2;
	
	/** Entity modified. */
	public static final int ENTITY_MODIFIED = 4;
	
	/** Entity added. */
	public static final int ENTITY_ADDED = 8;
	
	/** Entity removed. */
	public static final int ENTITY_REMOVED = 16;
	
	/**
	 * Marker for a missing entity, for example the second ID of an entity that only exists in one
	 * drawing.
	 */
	public static final int ENTITY_ID_UNDEFINED = -1;
	
	// entity ID of the first entity
	private final int m_entID1;
	
	// entity ID of the second entity
	private final int m_entID2;
	
	/** State of the two entities. */
	private int m_state;
	
	/**
	 * The state is stored as given and not validated against the ENTITY_ constants.
	 */
	public CompareState(int entID1, int entID2, int state)
	{
		m_entID1 = entID1;
		m_entID2 = entID2;
		m_state = state;
	}
	
	public int getFirstEntityID()
	{
		return m_entID1;
	}
	
	public int getSecondEntityID()
	{
		return m_entID2;
	}
	
	public int getState()
	{
		return m_state;
	}
	
	/** Exchanges the added and removed states. */
	public void swap()
	{
		// Only exact ADDED or REMOVED values are exchanged; any other state, including a combined
		// bit value, is left unchanged, so calling swap twice restores the original.
		if (m_state == ENTITY_ADDED)
			m_state = ENTITY_REMOVED;
		else if (m_state == ENTITY_REMOVED)
			m_state = ENTITY_ADDED;
	}
	
	@Override
	public String toString()
	{
		// Prints the raw numeric state, for example "[3, -1, 8]" for an added entity.
		return "[" + m_entID1 + ", " + m_entID2 + ", " + m_state + "]";
	}
}
