package com.melsanor.core;

/**
 * A 2D shape that can be hit-tested and moved. Implemented by PAN_CtlPolygon and
 * PAN_RectangularShape (PAN_Rectangle, PAN_Arc, ...); Pan2DPath wraps one.
 */
public interface PAN_Shape
{
	/**
	 * A point on the boundary may count as inside or outside, depending on the implementing class.
	 */
	public boolean contains( PAN_CtlPoint pt );

	public boolean contains( double x, double y );

	/**
	 * True when the whole rectangle (x, y, w, h) lies inside the shape.
	 */
	public boolean contains( double x, double y, double w, double h );

	/**
	 * True when the shape and the rectangle (x, y, w, h) have some area in common.
	 */
	public boolean intersects( double x, double y, double w, double h );

	/**
	 * Moves the shape itself; nothing is returned, so every holder of the shape sees the move.
	 */
	public void translate( double dx, double dy );
}
