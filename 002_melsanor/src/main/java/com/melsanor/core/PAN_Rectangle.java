/*
 * Holds an axis-aligned rectangle as a double-precision corner (x, y) plus a width and a height,
 * and builds geometry on it: containment and overlap tests, region codes, line clipping,
 * intersection, union, growth, scaling, and conversion to an AWT Rectangle or a four-point
 * polygon. Most setters go through setRectangle, which flips a negative width or height so that
 * the stored corner is the minimum corner. translate, scale and expand write the fields directly
 * and skip that step. getMaxX, getCenterX and the other derived values come from the base class
 * and read the four fields through the getters, so outcode, clipLine, intersect and union all see
 * the same edges.
 */
package com.melsanor.core;

import java.awt.Rectangle;

public class PAN_Rectangle extends PAN_RectangularShape
{
	static final long serialVersionUID = -824778803053868685L;
	/**
	 * Bit flags returned by outcode and combined with OR. OUT_TOP marks a y smaller than the
	 * rectangle's y, and OUT_BOTTOM marks a y beyond y + height.
	 */
	public static final int OUT_LEFT = 1;
	public static final int OUT_TOP = 2;
	public static final int OUT_RIGHT = 4;
	public static final int OUT_BOTTOM = 8;
	/**
	 * Minimum corner and size. After setRectangle the width and height are never negative, but
	 * translate, scale and expand can change them without that check.
	 */
	protected double x;
	protected double y;
	protected double width;
	protected double height;

	public PAN_Rectangle()
	{
	}

	public PAN_Rectangle(
		double x,
		double y,
		double w,
		double h)
	{
		setRectangle( x, y, w, h );
	}

	public PAN_Rectangle( PAN_Rectangle rect )
	{
		setRectangle( rect );
	}

	public PAN_Rectangle(
		PAN_CtlPoint location,
		PAN_CtlDimensions dim )
	{
		setRectangle( location.x, location.y, dim.getWidth(), dim.getHeight() );
	}

	public PAN_Rectangle(PAN_CtlRange range)
	{
		setFrameFromDiagonal( range.min, range.max );
	}

	public PAN_Rectangle( Rectangle rectangle )
	{
		setRectangle( rectangle );
	}

	public final int getType()
	{
		return 2;
	}

	public final double getX()
	{
		return this.x;
	}

	public final void setX( double val )
	{
		this.x = val;
	}

	public final double getY()
	{
		return this.y;
	}

	public final void setY( double val )
	{
		this.y = val;
	}

	public final double getWidth()
	{
		return this.width;
	}

	public final void setWidth( double val )
	{
		this.width = val;
	}

	public final double getHeight()
	{
		return this.height;
	}

	public final void setHeight( double height )
	{
		this.height = height;
	}

	public PAN_CtlPoint getLocation()
	{
		return new PAN_CtlPoint(this.x, this.y);
	}

	public PAN_CtlDimensions getSize()
	{
		return new PAN_CtlDimensions(this.width, this.height);
	}

	public boolean isEmpty()
	{
		// A zero or negative size on either axis counts as empty, so a rectangle of width 0 is
		// empty however tall it is.
		return (this.width <= (double) 0) || (this.height <= (double) 0);
	}

	public void setRectangle(
		double x,
		double y,
		double width,
		double height )
	{
		// A negative width means x was given as the right edge. For x = 10 and width = -4 this
		// stores width 4 and x 6, which keeps the same span with x as its left edge.
		if (width < 0.0) 
		{
			width = -width;
			x -= width;
		}
		if (height < 0.0)
		{
			height = -height;
			y -= height;
		}
		this.width = width;
		this.height = height;
		
		this.x = x;
		this.y = y;
	}

	public void setRectangle( PAN_Rectangle rect )
	{
		setRectangle( rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight() );
	}

	public void setRectangle( Rectangle rect )
	{
		setRectangle( rect.x, rect.y, rect.width, rect.height );
	}

	/**
	 * Classifies a point against the closed rectangle, so a point on any edge gets no bits. For
	 * the rectangle (0, 0, 10, 5), the point (-1, 7) gets OUT_LEFT | OUT_BOTTOM = 9. When an axis
	 * has no positive size, both bits of that axis are set for every point, which makes clipLine
	 * reject any line at once.
	 */
	public int outcode(
		double pointX,
		double pointY )
	{
		int outcode = 0;
		if ( this.width <= (double) 0 )
		{
			outcode |= OUT_LEFT | OUT_RIGHT;
		}
		else if ( pointX < this.x )
		{
			outcode |= OUT_LEFT;
		}
		else if ( pointX > this.x + this.width )
		{
			outcode |= OUT_RIGHT;
		}
		if ( this.height <= (double) 0 )
		{
			outcode |= OUT_TOP | OUT_BOTTOM;
		}
		else if ( pointY < this.y )
		{
			outcode |= OUT_TOP;
		}
		else if ( pointY > this.y + this.height )
		{
			outcode |= OUT_BOTTOM;
		}
		return outcode;
	}

	public final PAN_Rectangle getBounds()
	{
		return new PAN_Rectangle( this.x, this.y, this.width, this.height );
	}

	public final PAN_Rectangle createIntersection( PAN_Rectangle r )
	{
		// a null dest makes intersect allocate a new rectangle
		return intersect( r, (PAN_Rectangle) null );
	}

	public final PAN_Rectangle createUnion( PAN_Rectangle src2 )
	{
		PAN_Rectangle dst = new PAN_Rectangle();
		// the static union method writes the result into dst
		union( this, src2, dst );
		return dst;
	}

	public final String toString()
	{
		return ("PAN_Rectangle[x=" + this.x + ",y=" + this.y + ",w="
			+ this.width + ",h=" + this.height + "]");
	}

	public final PAN_Line clipLine(
		double lineX1,
		double lineY1,
		double lineX2,
		double lineY2 )
	{
		PAN_Line lineOut = new PAN_Line();
		// Returns null when the line misses the rectangle; otherwise returns a new line holding
		// the clipped end points.
		return clipLine( lineX1, lineY1, lineX2, lineY2, lineOut ) ? lineOut
			: null;
	}

	/**
	 * Cohen–Sutherland clipping. Each pass moves an outside end point onto the edge its outcode
	 * names and recomputes that point's code. The loop ends when both codes are 0, in which case
	 * the segment is stored in lineOut if lineOut is not null and true is returned. It also ends
	 * when both codes share a bit, meaning both ends lie beyond the same edge, and then false is
	 * returned. The end points may come back swapped, so lineOut can run in the opposite direction
	 * from the input.
	 */
	public boolean clipLine(
		double lineX1,
		double lineY1,
		double lineX2,
		double lineY2,
		PAN_Line lineOut )
	{
		int out1 = outcode( lineX1, lineY1 );
		int out2 = outcode( lineX2, lineY2 );
		double x1 = lineX1;
		double y1 = lineY1;
		double x2 = lineX2;
		double y2 = lineY2;

		while ( (out1 & out2) == 0 )
		{
			if ( out1 == 0 )
			{
				if ( out2 == 0 )
				{
					// both end points are inside
					if ( lineOut != null )
					{
						lineOut.setLine( x1, y1, x2, y2 );
					}
					return true;
				}
				// swap the end points so that the first one lies outside
				double tempX = x1;
				x1 = x2;
				x2 = tempX;
				double tempY = y1;
				y1 = y2;
				y2 = tempY;
				int temp = out1;
				out1 = out2;
				out2 = temp;
			}

			// Left and right edges are handled before top and bottom. x2 - x1 is nonzero here
			// because out2 lacks this bit, so the other end lies on the far side of that edge's
			// line.
			if ( (out1 & (OUT_LEFT | OUT_RIGHT)) != 0 )
			{
				double nx = getX();
				if ( (out1 & OUT_RIGHT) != 0 )
				{
					nx += getWidth();
				}
				// Slides along the line to x = nx. For the line (-2, 0)-(2, 4) and the left edge x
				// = 0, y1 becomes 0 + 2 * 4 / 4 = 2.
				y1 = y1 + (nx - x1) * (y2 - y1) / (x2 - x1);
				x1 = nx;
			}
			else if ( (out1 & (OUT_TOP | OUT_BOTTOM)) != 0 )
			{
				double ny = getY();
				if ( (out1 & OUT_BOTTOM) != 0 )
				{
					ny += this.getHeight();
				}
				x1 = x1 + (ny - y1) * (x2 - x1) / (y2 - y1);
				y1 = ny;
			}
			// The moved point may still be outside on the other axis, so the loop runs again with
			// its new code.
			out1 = outcode( x1, y1 );
		}

		return false;
	}

	public final boolean intersectsLine(
		double lineX1,
		double lineY1,
		double lineX2,
		double lineY2 )
	{
		// A null output makes clipLine only test for a hit, without storing a segment.
		return clipLine( lineX1, lineY1, lineX2, lineY2, null );
	}

	public final boolean intersectsLine( PAN_Line l )
	{
		return intersectsLine( l.getX1(), l.getY1(), l.getX2(), l.getY2() );
	}

	public int outcode( PAN_CtlPoint pt )
	{
		return outcode( pt.getX(), pt.getY() );
	}

	public void setFrame(
		double x,
		double y,
		double width,
		double height )
	{
		setRectangle( x, y, width, height );
	}

	public final boolean contains(
		double x,
		double y )
	{
		double x0 = getX();
		double y0 = getY();
		// Half-open test: points on the left and top edges are inside, but points on the right and
		// bottom edges are not. outcode differs here, because it counts all four edges as inside.
		return (x >= x0 && y >= y0 && x < x0 + getWidth() && y < y0 + getHeight());
	}

	public final boolean contains(PAN_CtlPoint pt)
	{
		return contains( pt.x, pt.y );
	}

	public final boolean intersects( PAN_Rectangle r )
	{
		return intersects( r.getX(), r.getY(), r.getWidth(), r.getHeight() );
	}

	public final boolean intersects(
		double x,
		double y,
		double w,
		double h )
	{
		double x0 = this.getX();
		double y0 = this.getY();
		// The comparisons are strict, so two rectangles that only share an edge do not intersect.
		return (x + w > x0 &&
			y + h > y0 &&
			x < x0 + getWidth() &&
			y < y0 + getHeight());
	}

	public boolean intersects( PAN_CtlPoint pt, PAN_CtlDimensions dim )
	{
		return intersects( pt.x, pt.y, dim.getWidth(), dim.getHeight());
	}

	/**
	 * Builds the four edges as lines running round the rectangle. Returns true as soon as one of
	 * them reports an intersection with r.
	 */
	public final boolean intersectsBorder( PAN_Rectangle r )
	{
		double x = getX();
		double y = getY();
		double w = getWidth();
		double h = getHeight();


		PAN_Line left = new PAN_Line( x, y, x, y + h );
		PAN_Line top = new PAN_Line( x, y + h, x + w, y + h );
		PAN_Line right = new PAN_Line( x + w, y + h, x + w, y );
		PAN_Line bottom = new PAN_Line( x + w, y, x, y );

		return (left.intersects( r ) || top.intersects( r ) ||
			right.intersects( r ) || bottom.intersects( r ));
	}

	public boolean contains(
		double x,
		double y,
		double w,
		double h )
	{
		double x0 = this.getX();
		double y0 = this.getY();
		// Closed test: the given area may touch or share this rectangle's edges and still be
		// contained.
		return (x >= x0 &&
			y >= y0 &&
			x + w <= x0 + this.getWidth() &&
			y + h <= y0 + this.getHeight());
	}
	
	public boolean contains( PAN_CtlPoint pt, PAN_CtlDimensions dim )
	{
		return contains( pt.x, pt.y, dim.getWidth(), dim.getHeight());
	}

	/**
	 * 
	 * @param src1
	 * @param src2
	 * @param dest if null, then create a dest and return it, if dest is not null, then put the 
	 * intersection between src1 and src2 into dest
	 * @return dest
	 * if dest was null then, a new instance was created and dest is returned
	 */
	public static PAN_Rectangle intersect(
		PAN_Rectangle src1,
		PAN_Rectangle src2,
		PAN_Rectangle dest )
	{
		if ( dest == null )
		{
			dest = new PAN_Rectangle();
		}
		// The Math.max calls on the size below turn a disjoint pair into a zero-size rectangle.
		// For example, (0, 0, 1, 1) and (3, 3, 1, 1) give x0 = 3 and x1 = 1, and so (3, 3, 0, 0).
		// (0, 0, 4, 4) and (2, 2, 4, 4) give (2, 2, 2, 2).
		double x0 = Math.max( src1.getMinX(), src2.getMinX() );
		double y0 = Math.max( src1.getMinY(), src2.getMinY() );
		double x1 = Math.min( src1.getMaxX(), src2.getMaxX() );
		double y1 = Math.min( src1.getMaxY(), src2.getMaxY() );

		// All four bounds are read before dest is written, so dest may be one of the sources.
		dest.setRectangle( x0, y0, Math.max( x1 - x0, 0 ), Math.max( y1 - y0, 0 ) );
		return dest;
	}

	public final PAN_Rectangle intersect(
		PAN_Rectangle src2,
		PAN_Rectangle dest )
	{
		return intersect( this, src2, dest );
	}

	public static void union(
		PAN_Rectangle src1,
		PAN_Rectangle src2,
		PAN_Rectangle dest )
	{
		// All four extremes are read before dest is written, so dest may be one of the sources.
		// setFrameFromDiagonal then stores the minimum corner and the size. A null dest throws a
		// NullPointerException here, because union never allocates one.
		double x1 = Math.max( src1.getMaxX(), src2.getMaxX() );
		double y1 = Math.max( src1.getMaxY(), src2.getMaxY() );
		double x0 = Math.min( src1.getMinX(), src2.getMinX() );
		double y0 = Math.min( src1.getMinY(), src2.getMinY() );
		dest.setFrameFromDiagonal( x0, y0, x1, y1 );
	}

	public final void add(
		double x,
		double y )
	{
		// Grows the rectangle just enough to include the point. A point already inside leaves it
		// unchanged.
		double x1 = Math.min( getMinX(), x );
		double x2 = Math.max( getMaxX(), x );
		double y1 = Math.min( getMinY(), y );
		double y2 = Math.max( getMaxY(), y );
		setRectangle( x1, y1, x2 - x1, y2 - y1 );
	}

	public final void add( PAN_CtlPoint pt )
	{
		add( pt.getX(), pt.getY() );
	}

	public final void add( PAN_Rectangle r )
	{
		double x1 = Math.min( getMinX(), r.getMinX() );
		double x2 = Math.max( getMaxX(), r.getMaxX() );
		double y1 = Math.min( getMinY(), r.getMinY() );
		double y2 = Math.max( getMaxY(), r.getMaxY() );
		setRectangle( x1, y1, x2 - x1, y2 - y1 );
	}

	public final boolean equals( Object object )
	{
		if ( object == this )
		{
			return true;
		}

		if ( object instanceof PAN_Rectangle )
		{
			PAN_Rectangle r = (PAN_Rectangle) object;
			// Compares all four fields with exact double equality.
			return this.getX() == r.getX() &&
				this.getY() == r.getY() &&
				this.getWidth() == r.getWidth() &&
				this.getHeight() == r.getHeight();
		}

		return false;
	}

	public final void translate(
		double x,
		double y )
	{
		this.x += x;
		this.y += y;
	}

	public final void scale( double s )
	{
		// Scales about the origin rather than the center, so the corner moves too. A negative
		// factor leaves a negative size, because the fields are written directly.
		this.x *= s;
		this.y *= s;
		this.width *= s;
		this.height *= s;
	}

	public final void scale( double sx, double sy )
	{
		this.x *= sx;
		this.y *= sy;
		this.width *= sx;
		this.height *= sy;
	}

	public final void scale( PAN_CtlPoint pt )
	{
		this.x *= pt.x;
		this.y *= pt.y;
		this.width *= pt.x;
		this.height *= pt.y;
	}

	public final void scaleCentered( double sx, double sy )
	{

		// The center is read before the size changes, so the rectangle stays centered on it. For
		// example, (0, 0, 4, 2) with sx = 2 and sy = 1 keeps the center (2, 1) and becomes (-2, 0,
		// 8, 2).
		double centerX = this.getCenterX();
		double centerY = this.getCenterY();
		this.width *= sx;
		this.height *= sy;

		this.x = centerX - (0.5 * this.width);
		this.y = centerY - (0.5 * this.height);
	}

	public final Rectangle getRectangle()
	{
		// Each value is rounded on its own with Math.rint, which rounds halves to the even
		// integer, so x = 0.5 becomes 0 and a width of 1.5 becomes 2.
		return new Rectangle(
			(int) Math.rint(this.getX()),
			(int) Math.rint(this.getY()),
			(int) Math.rint(this.getWidth()),
			(int) Math.rint(this.getHeight()));
	}

	public final PAN_CtlPolygon to2DPolygon( PAN_CtlPolygon poly )
	{
		// A polygon that is passed in is reused: its point count and cached bounds are cleared
		// first. The four corners are then added in the order (minX, minY), (maxX, minY), (maxX,
		// maxY), (minX, maxY).
		if ( poly == null )
		{
			poly = new PAN_CtlPolygon( 4 );
		}
		else
		{
			poly.ensureCapacity( 4 );
			poly.npoints = 0;
			poly.bounds = null;
		}
		poly.addPoint( getX(), getY() );
		poly.addPoint( getMaxX(), getY() );
		poly.addPoint( getMaxX(), getMaxY() );
		poly.addPoint( getX(), getMaxY() );
		return poly;
	}

	public final void expand( double amount )
	{

		this.expand( amount, amount );
	}

	public final void expand(
		double amntX,
		double amntY )
	{
		// Moves each edge outward by its amount, so the size grows by twice that amount. A
		// negative amount shrinks the rectangle and can leave a negative size.
		x -= amntX;
		y -= amntY;
		width += 2.0 * amntX;
		height += 2.0 * amntY;
	}

    public boolean isValid() 
    {
        // Only NaN fails this check; infinite values pass.
        if (Double.isNaN(x) ||
            Double.isNaN(y) ||
            Double.isNaN(width) ||
            Double.isNaN(height)) 
        {
            return false;
        }
        
        return true;
    }

}
