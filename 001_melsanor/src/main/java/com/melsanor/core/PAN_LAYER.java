package com.melsanor.core;

import java.io.Serializable;

/**
 * State of one drawing layer, filled by the native control (fileGetLayersState) and sent back
 * to it (fileSetLayersState). Collaboration uses one per user to carry the user's color.
 */
public class PAN_LAYER implements Serializable
{
	static final long serialVersionUID = 1L;

	private long id;
	private String name;
	/** -1 while no color is assigned. */
	private long color = -1;
	/** 0 off, 1 on; in a partial LayerSet 2 means toggle. */
	private int state;
	/** Fifth constructor argument; only the native side reads it. */
	private int flags;
	private boolean printable;

	public PAN_LAYER()
	{
	}

	public PAN_LAYER( long id, String name, long color, int state, int flags )
	{
		this.id = id;
		this.name = name;
		this.color = color;
		this.state = state;
		this.flags = flags;
	}

	/**
	 * Copies printable as well, which the five-argument constructor leaves false. A null layer
	 * throws NullPointerException.
	 */
	public PAN_LAYER( PAN_LAYER layer )
	{
		id = layer.id;
		name = layer.name;
		color = layer.color;
		state = layer.state;
		flags = layer.flags;
		printable = layer.printable;
	}

	public String getName()
	{
		return name;
	}

	public long getColor()
	{
		return color;
	}

	public void setColor( long color )
	{
		this.color = color;
	}

	public int getState()
	{
		return state;
	}

	public void setState( int state )
	{
		this.state = state;
	}

	public boolean isPrintable()
	{
		return printable;
	}

	public void setPrintable( boolean printable )
	{
		this.printable = printable;
	}

	/**
	 * Layers are equal when they have the same name and settings (LayerSet.hasSameSettings).
	 */
	public boolean equals( Object obj )
	{
		if ( !(obj instanceof PAN_LAYER) )
		{
			return false;
		}
		PAN_LAYER other = (PAN_LAYER) obj;
		// id and flags are not compared, so layers with different ids but the same name and
		// settings are equal.
		return (name == null ? other.name == null : name.equals( other.name ))
			&& state == other.state && color == other.color && printable == other.printable;
	}

	public int hashCode()
	{
		// Uses only fields that equals compares, so equal layers hash alike. (int) color keeps the
		// low 32 bits.
		return (name == null ? 0 : name.hashCode()) ^ state ^ (int) color;
	}
}
