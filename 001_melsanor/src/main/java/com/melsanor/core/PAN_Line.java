package com.melsanor.core;

import java.io.Serializable;

/**
 * A line segment from p1 to p2 in the x/y plane; z is carried along but not used.
 * Subclasses (Pan2DLine) keep their state in p1 and p2, which are never null.
 */
public class PAN_Line implements Serializable
{
	static final long serialVersionUID = 1L;

	protected PAN_CtlPoint p1;
	protected PAN_CtlPoint p2;

	/**
	 * A zero-length line at the origin.
	 */
	public PAN_Line()
	{
		this( 0.0, 0.0, 0.0, 0.0 );
	}

	public PAN_Line( double x1, double y1, double x2, double y2 )
	{
		p1 = new PAN_CtlPoint( x1, y1 );
		p2 = new PAN_CtlPoint( x2, y2 );
	}

	/**
	 * The end points are copied, so moving this line never moves the points passed in.
	 */
	public PAN_Line( PAN_CtlPoint pt1, PAN_CtlPoint pt2 )
	{
		p1 = new PAN_CtlPoint( pt1 );
		p2 = new PAN_CtlPoint( pt2 );
	}

	/**
	 * Returns a copy of the start point.
	 */
	public PAN_CtlPoint getP1()
	{
		return new PAN_CtlPoint( p1 );
	}

	/**
	 * Returns a copy of the end point.
	 */
	public PAN_CtlPoint getP2()
	{
		return new PAN_CtlPoint( p2 );
	}

	public double getX1()
	{
		return p1.x;
	}

	public double getY1()
	{
		return p1.y;
	}

	public double getX2()
	{
		return p2.x;
	}

	public double getY2()
	{
		return p2.y;
	}

	public void setLine( double x1, double y1, double x2, double y2 )
	{
		// Moves the existing points in place, so p1 and p2 stay non-null and copies returned by
		// getP1 and getP2 do not change.
		p1.setPoint( x1, y1 );
		p2.setPoint( x2, y2 );
	}

	public void setLine( PAN_Line line )
	{
		// Reads through the other line's getters, so a null line throws NullPointerException.
		setLine( line.getX1(), line.getY1(), line.getX2(), line.getY2() );
	}

	/**
	 * True when some part of the segment lies in the rectangle, by the rectangle's own clipping.
	 */
	public boolean intersects( PAN_Rectangle r )
	{
		return r.intersectsLine( getX1(), getY1(), getX2(), getY2() );
	}

	/**
	 * Tells on which side of the segment (x1,y1)-(x2,y2) the point (px,py) lies, as the turn the
	 * segment must make about (x1,y1) to point at it: 1 when the turn goes from +x towards -y
	 * (counter-clockwise with y pointing down), -1 when it goes from +x towards +y. A point on the
	 * infinite line gives -1 behind (x1,y1), 1 beyond (x2,y2) and 0 on the segment itself.
	 */
	public static int relativeCCW( double x1, double y1, double x2, double y2, double px, double py )
	{
		// Example for segment (0,0)-(2,0). Point (1,1) gives cross 2, so -1. Point (3,0) gives
		// along 6, which is more than 4, so 1. Point (-1,0) gives along -2, so -1.
		double dx = x2 - x1;
		double dy = y2 - y1;
		double qx = px - x1;
		double qy = py - y1;
		// cross > 0 means the point lies towards +y of the direction, i.e. a turn from +x to +y.
		double cross = dx * qy - dy * qx;
		if ( cross > 0.0 )
		{
			return -1;
		}
		if ( cross < 0.0 )
		{
			return 1;
		}
		// On the line: place the point along it.
		double along = qx * dx + qy * dy;
		if ( along < 0.0 )
		{
			return -1;
		}
		// along is compared with the squared length, which avoids a square root. A zero-length
		// segment gives 0 for every point.
		if ( along > dx * dx + dy * dy )
		{
			return 1;
		}
		return 0;
	}
}
