package com.melsanor.core;

import java.io.Serializable;

/**
 * Base class of the events that are exchanged between the clients of a
 * collaboration session and between servers. An event has a code (its meaning
 * depends on the subclass), the id of its source (a user id) and optionally the
 * ids of its destinations; an event without destinations is public.
 */
public class RemoteEvent implements Serializable
{

	static final long serialVersionUID = 1L;

	private int m_event;
	private long m_sourceID;
	/** null for a public event */
	private long[] m_destinationIDs;
	/** the application bean the event belongs to */
	private ClbBeanID m_clbBeanID = ClbBeanID.TOP_LEVEL_ID;

	/**
	 * Creates a public event.
	 * @param event             The event code.
	 * @param sourceID          The id of the event source.
	 */
	public RemoteEvent(int event, long sourceID)
	{
		// Passes null, so getDestinationIDs returns null for this event.
		this(event, sourceID, null);
	}

	/**
	 * Creates an event for the given destinations.
	 * @param event             The event code.
	 * @param sourceID          The id of the event source.
	 * @param destinationIDs    The ids of the destinations, or null for a public event.
	 */
	public RemoteEvent(int event, long sourceID, long[] destinationIDs)
	{
		m_event = event;
		m_sourceID = sourceID;
		// The array is kept, not copied, so changing it afterwards changes the destinations of
		// this event.
		m_destinationIDs = destinationIDs;
	}

	/**
	 * Returns the event code.
	 */
	public int getEvent()
	{
		return m_event;
	}

	/**
	 * Returns the id of the event source.
	 */
	public long getSourceID()
	{
		return m_sourceID;
	}

	/**
	 * Returns the ids of the destinations, or null for a public event.
	 */
	public long[] getDestinationIDs()
	{
		return m_destinationIDs;
	}

	/**
	 * An event without destinations is public.
	 */
	public boolean isPublicEvent()
	{
		// An empty array also counts as public, but getDestinationIDs then returns that empty
		// array, not null. Callers must test isPublicEvent rather than test for null.
		return m_destinationIDs == null || m_destinationIDs.length == 0;
	}

	/**
	 * Returns the id of the application bean the event belongs to.
	 */
	public ClbBeanID getClbBeanID()
	{
		return m_clbBeanID;
	}
}
