package com.melsanor.core;

import java.io.Serializable;

/**
 * Width, height and depth of a page, file or shape (a range's max is min plus these).
 */
public class PAN_CtlDimensions implements Serializable
{
	static final long serialVersionUID = 1L;

	private double width;
	private double height;
	private double depth;

	public PAN_CtlDimensions()
	{
	}

	/**
	 * A copy of dim; a null dim gives all zeros (callers copy fields that may be unset).
	 */
	public PAN_CtlDimensions( PAN_CtlDimensions dim )
	{
		setDimensions( dim );
	}

	/**
	 * The depth stays 0, so this gives a flat 2D size.
	 */
	public PAN_CtlDimensions( double width, double height )
	{
		this.width = width;
		this.height = height;
	}

	public double getWidth()
	{
		return width;
	}

	public double getHeight()
	{
		return height;
	}

	public double getDepth()
	{
		return depth;
	}

	/**
	 * Copies all three values; null leaves this unchanged, as PAN_CtlPoint.setPoint does.
	 */
	public void setDimensions( PAN_CtlDimensions dim )
	{
		if ( dim == null )
		{
			return;
		}
		width = dim.width;
		height = dim.height;
		depth = dim.depth;
	}

	public String toString()
	{
		// Prints all three values, e.g. [2.0, 3.0, 0.0] for new PAN_CtlDimensions(2, 3).
		return "[" + width + ", " + height + ", " + depth + "]";
	}
}
