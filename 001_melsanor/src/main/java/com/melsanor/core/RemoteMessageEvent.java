package com.melsanor.core;

/**
 * Session event that carries a text message from one user of a collaboration
 * session to the others.
 */
public class RemoteMessageEvent extends RemoteEvent
{

	static final long serialVersionUID = 1L;

	private String m_message;

	public RemoteMessageEvent(int event, long sourceID, String message)
	{
		// Passes no destinations, so the message event is always public.
		super(event, sourceID);
		m_message = message;
	}

	public String getMessage()
	{
		return m_message;
	}
}
