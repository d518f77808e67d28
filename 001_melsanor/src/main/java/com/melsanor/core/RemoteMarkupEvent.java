package com.melsanor.core;

/**
 * Markup event of an application bean. The id is the markup line (entity) the
 * event applies to: a newer event of the same source and id replaces the older
 * one in a CollapsedRemoteEventList.
 */
public class RemoteMarkupEvent extends RemoteEvent
{

	static final long serialVersionUID = 1L;

	private long m_id;

	public RemoteMarkupEvent(int event, long sourceID, long id)
	{
		// Passes no destinations, so every markup event is public.
		super(event, sourceID);
		m_id = id;
	}

	/**
	 * Returns the id of the markup line the event applies to.
	 */
	public long getID()
	{
		return m_id;
	}
}
