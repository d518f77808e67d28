package com.melsanor.core;

import java.io.Serializable;

/**
 * A document shown as an overlay on the current page: the overlay document and the overlay's id
 * (the parameter of RemoteViewEvent 7013, overlay modified).
 */
public class OverlayInfo implements Serializable
{
	static final long serialVersionUID = 1L;

	/**
	 * The constructor sets nothing, so docID stays null and id 0 until the caller fills both
	 * fields.
	 */
	public DocID docID;
	public long id;

	public OverlayInfo()
	{
	}
}
