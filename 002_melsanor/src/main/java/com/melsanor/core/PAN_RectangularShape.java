/*
 * Supplies the shared behavior of rectangle-like shapes on top of four abstract accessors and an
 * abstract setFrame(x, y, w, h). Minimum, maximum and center values are derived from the
 * accessors. Every other frame setter, including the diagonal, center, range, erode and dilate
 * forms, reduces its input to a corner and a size and calls that one abstract setFrame. Subclasses
 * therefore decide how a negative size is stored.
 */
package com.melsanor.core;

public abstract class PAN_RectangularShape implements PAN_Shape, Cloneable
{
	static final long serialVersionUID = -1842779009024732873L;
	protected PAN_RectangularShape( ) 
	{
	}
	
	public abstract double getX();
	public abstract double getY();
	public abstract double getWidth();
	public abstract double getHeight();
	
	public double getMinX()
	{
		// default implementation is based on underlying
		// storage in x used by classes which subclass
		// this base class
		return getX();
	}
	
	public double getMinY()
	{
		// default implementation is based on underlying
		// storage in y used by classes which subclass
		// this base class
		return getY();
	}

	public PAN_CtlPoint getMin()
	{
		return new PAN_CtlPoint( getMinX(), getMinY() );
	}

	public double getMaxX()
	{
		// Assumes a non-negative width. With a negative width this result is less than getMinX.
		return getX() + getWidth();
	}
	
	public double getMaxY()
	{
		return getY() + getHeight();
	}

	public PAN_CtlPoint getMax()
	{
		return new PAN_CtlPoint( getMaxX(), getMaxY() );
	}

	public double getCenterX()
	{
		return getX() + 0.5 * getWidth();
	}
	
	public double getCenterY()
	{
		return getY() + 0.5 * getHeight();
	}

	public PAN_CtlPoint getCenter()
	{
		return new PAN_CtlPoint( getCenterX(), getCenterY() );
	}
	
	public PAN_Rectangle getFrame()
	{
		return new PAN_Rectangle(getX(), getY(), getWidth(), getHeight());
	}

	public abstract boolean isEmpty();
	
	public abstract void setFrame( double x, double y, double w, double h );
	
	public void setFrame( PAN_CtlPoint min, PAN_CtlDimensions dim )
	{
		setFrame( min.getX(), min.getY(), dim.getWidth(), dim.getHeight() );
	}
	
	public void setFrame( PAN_Rectangle rect )
	{
		setFrame( rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight() );
	}
	
	public void setFrame( PAN_CtlRange range )
	{
		setFrameFromDiagonal( range.min, range.max );
	}

	public void setFrameFromDiagonal( double x1, double y1, double x2, double y2 )
	{
		// The corner order does not matter: for corners (5, 1) and (2, 4) the frame is (2, 1, 3,
		// 3).
		setFrame( Math.min( x1, x2 ), Math.min( y1, y2 ), Math.abs( x1 - x2 ), Math.abs( y1 - y2 ) );
	}
	
	public void setFrameFromDiagonal( PAN_CtlPoint min, PAN_CtlPoint max )
	{
		setFrameFromDiagonal( min.getX(), min.getY(), max.getX(), max.getY() );
	}

	/**
	 * (x1, y1) is the center and (x2, y2) is any corner. A center of (5, 5) with corner (8, 7)
	 * gives half sizes 3 and 2 and the frame (2, 3, 6, 4).
	 */
	public void setFrameFromCenter( double x1, double y1, double x2, double y2 )
	{
		double height = Math.abs( y2 - y1 );
		double width = Math.abs( x2 - x1 );
		double minX = x1 - width;
		double minY = y1 - height;

		setFrame( minX, minY, width * 2.0, height * 2.0);
	}
	
	public void setFrameFromCenter( PAN_CtlPoint center, PAN_CtlPoint corner )
	{
		setFrameFromCenter( center.getX(), center.getY(), corner.getX(), corner.getY() );
	}
	
	/**
	 * Shrinks each axis by dim in total, half from each side. erode(2) on (0, 0, 10, 6) gives (1,
	 * 1, 8, 4), and dilate does the reverse.
	 */
	public void erode( double dim )
	{
		double half = .5 * dim;
		setFrame( getX() + half, getY() + half, getWidth() - dim, getHeight() - dim );
	}
	
	public void dilate( double dim )
	{
		double half = .5 * dim;
		setFrame( getX() - half, getY() - half, getWidth() + dim, getHeight() + dim );
	}
	
	public void translate( PAN_CtlPoint pt ) 
	{
		this.translate( pt.x, pt.y );
	}

	public boolean contains( PAN_CtlPoint pt )
	{
		return contains( pt.getX(), pt.getY() );
	}

	public boolean intersects( PAN_Rectangle rect )
	{
		return intersects( rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight() );
	}

	public boolean contains( PAN_Rectangle rect )
	{
		return contains( rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight() );
	}

	
	/**
	 * Object.clone makes a field-by-field copy of the same runtime class. Because this class is
	 * Cloneable, the checked exception cannot occur, so it is wrapped as an InternalError.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError();
		}
	}
}
