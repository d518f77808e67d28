package com.melsanor.core;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * 3D Range class.
 */
public class PAN_CtlRange implements Serializable
{
    static final long serialVersionUID = 2163743506236895295L;
    public static final PAN_CtlRange HUNDRED = new PAN_CtlRange(0.0, 0.0, 100.0, 100.0);
	public PAN_CtlPoint min = null, 
		   max = null;
		   
	/**
	 * Construct a range as a copy of another range.
	 */
	public PAN_CtlRange(PAN_CtlRange range)
	{
	    this(range.min,range.max);
	}
	
	/**
	 * Construct a range from a dimension - min will be 0.0,0.0,0.0 and max will be dimension.width, dimension.height, 0.0 .  Depth = 0 .
	 */
	public PAN_CtlRange(Dimension dimension)
	{
	    this(0.0, 0.0, dimension.width, dimension.height);
	}
	
	/**
	 * Construct a range from a rectangle.
	 */
	public PAN_CtlRange(Rectangle rect)
	{
        this(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
	}
	
	/**
	 * Construct a range from a PAN_Rectangle.
	 */
	public PAN_CtlRange(PAN_Rectangle rect)
	{
        this(rect.getMinX(), rect.getMinY(), rect.getMaxX(), rect.getMaxY());
	}

	/**
	 * Construct a range given two three-dimensional points.
	 */
	public PAN_CtlRange(PAN_CtlPoint pt1, PAN_CtlPoint pt2)
	{
		min = new PAN_CtlPoint(pt1);
		max = new PAN_CtlPoint(pt2);
	}
	/**
	 * Construct a range given two points.
	 */
	public PAN_CtlRange(Point pt1, Point pt2)
	{
		min = new PAN_CtlPoint(pt1);
		max = new PAN_CtlPoint(pt2);
	}
	/**
	 * Construct a range given a 3D point and dimension information.
	 */
	public PAN_CtlRange(PAN_CtlPoint pt1, PAN_CtlDimensions dim)
	{
		min = new PAN_CtlPoint(pt1);
		max = new PAN_CtlPoint(pt1.x + dim.getWidth(), pt1.y + dim.getHeight(), pt1.z + dim.getDepth());
	}
	/**
	 * Construct a range given six flat doubles.
	 */
	public PAN_CtlRange(double xmin, double ymin, double zmin, double xmax, double ymax, double zmax)
	{
		min = new PAN_CtlPoint(xmin, ymin, zmin);
		max = new PAN_CtlPoint(xmax, ymax, zmax);
	}

	/**
	 * Construct a range given xmin, ymin, xmax, and ymax.  Depth = 0 .
	 */
	public PAN_CtlRange( double xmin, double ymin, double xmax, double ymax)
	{
	    this(xmin,ymin,0.0,xmax,ymax,0.0);
	}
		   
	/**
	 * Construct a range with default min and max points.
	 */
	public PAN_CtlRange()
	{
		min = new PAN_CtlPoint();
		max = new PAN_CtlPoint();
	}
	
	/**
	 * Create a range that when expanded, will contain all points added to it, by setting it's points to extreme highs and lows.
	 */
	public static PAN_CtlRange createEmptyRange()
	{
	    // Each min starts at +MAX_VALUE and each max at -MAX_VALUE, so the first add() replaces
	    // both with the added point. Until something is added, width() is negative and
	    // toRectangle() overflows its int cast.
	    return new PAN_CtlRange(Double.MAX_VALUE,Double.MAX_VALUE,Double.MAX_VALUE,-Double.MAX_VALUE,-Double.MAX_VALUE,-Double.MAX_VALUE);
	}
	
	public void copyFrom(PAN_CtlRange range)
	{
	    setRange(range);
	}
	
	/**
	 * Return true if the range has been initialized by checking min/max point references.  You cannot tell if the min/max points are initialized directly.
	 */
	public boolean isInited()
	{
	    return (min != null && max != null);
	}
	
	public java.awt.Rectangle toRectangle()
	{
        return toRectangle(null);
	}
	
	public java.awt.Rectangle toRectangle(java.awt.Rectangle out_rect)
	{
	    if (out_rect == null)
	        out_rect = new java.awt.Rectangle(0,0,0,0);
	        
        // min.x and min.y are used without sorting, and the size is signed, so an inverted range
        // gives a negative width or height.
        out_rect.x = (int)Math.round(min.x);
        out_rect.y = (int)Math.round(min.y);
        out_rect.width = (int)Math.round(width());
        out_rect.height = (int)Math.round(height());
        return out_rect;
	}
	
    public java.awt.Dimension toDimension()
    {
        return new java.awt.Dimension((int)Math.round(width()),(int)Math.round(height()));
    }

	/**
	 * Get the width of the range.
	 */
	public double width()
	{
		return max.x - min.x;
	}
	/**
	 * Get the height of the range.
	 */
	public double height()
	{
		return max.y - min.y;
	}

    /**
     * Get the depth of the range.
     */
    public double depth()
    {
        return max.z - min.z;
    }

	/**
	 * Indicates if the range is "empty" - has no width or height, optionally depth.
	 */
	public boolean isEmpty(boolean includeDepth)
	{
	    // Empty only when both width and height are non-positive, so a 0x10 range is not empty
	    // here. The no-argument isEmpty() instead uses absolute values with a 1e-06 threshold.
	    boolean isEmpty = (width() <= 0.0 && height() <= 0.0);
	    return includeDepth ? (isEmpty && depth() <= 0.0) : isEmpty;
	}
	
	/**
	 * Ensure that the min point has actual min values, max point has actual max values for each dimension.
	 */
	public void sortpoints()
	{
	    // Only x and y are sorted here; normalize() also sorts z.
	    if (min.x > max.x)
	    {
	        double temp = min.x;
	        min.x = max.x;
	        max.x = temp;
	    }
	    
        if (min.y > max.y)
        {
            double temp = min.y;
            min.y = max.y;
            max.y = temp;
        }
	}

    /**
     * Ensure that the min point has actual min values, max point has actual max values for each dimension.
     * 
     * @return true if the range is big enough to be considered valid.
     */
    public boolean normalize()
    {
        sortpoints();
        
        if (min.z > max.z)
        {
            double temp = min.z;
            min.z = max.z;
            max.z = temp;
        }
        // Returns false when width or height is at most 1e-12, even though the points were still
        // sorted.
        return width() > 1e-12 && height() > 1e-12;
    }

	public double getMinX()
	{
	    return Math.min(min.x,max.x);
	}
    public double getMinY()
    {
        return Math.min(min.y,max.y);
    }
    public double getMinZ()
    {
        return Math.min(min.z,max.z);
    }

    public double getMaxX()
    {
        return Math.max(min.x,max.x);
    }
    public double getMaxY()
    {
        return Math.max(min.y,max.y);
    }
    public double getMaxZ()
    {
        return Math.max(min.z,max.z);
    }

    public double getWidth()
    {
        return Math.abs(width());
    }
    public double getHeight()
    {
        return Math.abs(height());
    }
    /**
     * Get the absolute depth from min/max.
     * @see depth
     */
    public double getDepth()
    {
        return Math.abs(depth());
    }

	/**
	 * Find and return center x point.
	 */
	public double getCenterX()
	{
		return 0.5 * (min.x + max.x);
	}
	
	/**
	 * Find and return center y point.
	 */
	public double getCenterY()
	{
		return 0.5 * (min.y + max.y);
	}
	
    /**
     * Find and return center z point.
     */
    public double getCenterZ()
    {
        return 0.5 * (min.z + max.z);
    }
	/**
	 * Return the center point in the supplied CtlPoint 
	 */
	public PAN_CtlPoint center(PAN_CtlPoint ptOut)
	{
	    // Returns null only for an uninitialized range. The result is (max + min) * 0.5, computed
	    // in place on ptOut.
	    if (!isInited())
	        return null;
	        
	    if (ptOut == null)
	        ptOut = new PAN_CtlPoint(max);
        else
            ptOut.setPoint(max);
            
        return ptOut.translate(min).scale(0.5);
	}

    /**
     * Return the center point 
     */
    public PAN_CtlPoint center()
    {
        return center(null);
    }

	public void setRange(PAN_CtlRange range)
	{
	    if (range != null)
	        setRange(range.min,range.max);
	}
	
	public void setRange(PAN_Rectangle rect)
	{
	    double mx = rect.getX();
	    double my = rect.getY();
	    
	    if (min == null)
	        min = new PAN_CtlPoint(mx,my);
	    else
	        min.setPoint(mx,my);
	        
	    mx += rect.getWidth();
	    my += rect.getHeight();
	    
        if (max == null)
            max = new PAN_CtlPoint(mx,my);
        else
            max.setPoint(mx,my);
	}

	public void setRange(PAN_CtlPoint pt1, PAN_CtlPoint pt2)
	{
	    if (min == null)
	        min = new PAN_CtlPoint(pt1);
        else
            min.setPoint(pt1);

        if (max == null)
            max = new PAN_CtlPoint(pt2);
        else
            max.setPoint(pt2);
	}
	public void setRange(double min_x, double min_y, double max_x, double max_y)
	{
	    if (min == null)
            min = new PAN_CtlPoint(min_x,min_y);
        else
            min.setPoint(min_x,min_y);

        if (max == null)
            max = new PAN_CtlPoint(max_x,max_y);
        else
            max.setPoint(max_x,max_y);
	}
	

	public boolean isEmpty()
	{
		// Absolute values are used, so an inverted range of similar size counts as non-empty.
		if ((Math.abs(width()) < 1e-06) &&
			(Math.abs(height()) < 1e-06))
			return true;
		else
			return false;
	}

    /**
     * Compare the two ranges.  The tolerance used is 1e-06
     */
	public boolean equals(PAN_CtlRange comp)
	{
	    return equals(comp, -1.0);
	}
    /**
     * Compare the two ranges with a percent tolerance.
     * 
     * @param comp the range to match against.
     * @param tolerance the tolerance to use for comparison as a percentage of the maximum extent... default tolerance of using -1.0.
     * @return true if the supplied range has equivalent min/max points.
     */
	public boolean equals(PAN_CtlRange comp, double tolerance)
	{
	    // A negative tolerance selects a fixed absolute tolerance of 1e-06. Otherwise the
	    // tolerance is relative: a 200x50 range with tolerance 0.01 allows 2.0. A zero-size range
	    // with a non-negative tolerance gives tol 0, and then no range compares equal because the
	    // test uses strict less-than.
	    double tol = tolerance < 0.0 ? 1e-06 : Math.max(getWidth(),getHeight())*tolerance;
	    
	    if (comp == null)
	        return false;
	    
		// Points are compared as stored, without sorting, so two ranges covering the same area but
		// with min and max swapped on some axis are not equal.
		if (Math.abs(comp.min.x - min.x) < tol &&
			Math.abs(comp.min.y - min.y) < tol &&
			Math.abs(comp.min.z - min.z) < tol &&
			Math.abs(comp.max.x - max.x) < tol &&
			Math.abs(comp.max.y - max.y) < tol &&
			Math.abs(comp.max.z - max.z) < tol	)
			return true;
		else
			return false;
	}
	
	public boolean contains(PAN_CtlPoint pt)
	{
	    // This sorts this range's points in place, so contains() changes the stored min and max as
	    // a side effect.
	    normalize();
		return pt.x >= min.x && pt.x <= max.x &&
			pt.y >= min.y && pt.y <= max.y &&
			pt.z >= min.z && pt.z <= max.z;
	}
	
    /**
     * Return the intersection of this range with a passed range.
     * 
     * @return null if no intersection occurs, otherwise a new range representing the intersection.
     */
	public PAN_CtlRange intersection(PAN_CtlRange r)
	{
	    return intersection(r,null);
	}
	
    /**
     * Return the intersection of this range with a passed range.
     * 
     * @param outrange the optional range to fill with data and return instead of a new range.
     * @return null if no intersection occurs, otherwise a filled range representing the intersection.
     */
    public PAN_CtlRange intersection(PAN_CtlRange r, PAN_CtlRange outrange)
	{
	    // Each side is sorted locally, so inverted ranges work and neither range is changed. Only
	    // x and y take part.
	    double mx,MX,my,MY,rmx,rMX,rmy,rMY;
	    mx = Math.min(min.x,max.x);
	    MX = Math.max(min.x,max.x);
	    my = Math.min(min.y,max.y);
	    MY = Math.max(min.y,max.y);
        rmx = Math.min(r.min.x,r.max.x);
        rMX = Math.max(r.min.x,r.max.x);
        rmy = Math.min(r.min.y,r.max.y);
        rMY = Math.max(r.min.y,r.max.y);
        
    	mx = Math.max(mx,rmx);
        MX = Math.min(MX,rMX);
        my = Math.max(my,rmy);
        MY = Math.min(MY,rMY);
        
        // If there is NO intersection.
        if (MX < mx || MY < my)
            return null;
        
        if (outrange == null)
            outrange = new PAN_CtlRange();
        
        // The result is 2D: setRange(double...) sets only x and y on reused points, and new points
        // keep their default z.
        outrange.setRange(mx,my,MX,MY);
            
        return outrange;
	}

    /**
     * Return true if this range intersects the passed range.
     * Uses the same logic as PAN_CtlRange.intersection, but does not construct a range.
     */
    public boolean intersects(PAN_CtlRange r)
    {
        double mx,MX,my,MY,rmx,rMX,rmy,rMY;
        mx = Math.min(min.x,max.x);
        MX = Math.max(min.x,max.x);
        my = Math.min(min.y,max.y);
        MY = Math.max(min.y,max.y);
        rmx = Math.min(r.min.x,r.max.x);
        rMX = Math.max(r.min.x,r.max.x);
        rmy = Math.min(r.min.y,r.max.y);
        rMY = Math.max(r.min.y,r.max.y);
        
        mx = Math.max(mx,rmx);
        MX = Math.min(MX,rMX);
        my = Math.max(my,rmy);
        MY = Math.min(MY,rMY);
        
        // Intersects unless the overlap is negative on either axis
        return !(MX < mx || MY < my);
    }
	
	public String toString()
	{
		return new String("[" + min + "; " + max + "]");
	}

	/**
	 * Scale the range to be bigger or smaller than original, revolved around the 
	 * original center.
	 * @param factor scale factor to use for min/max points. 
	 */
	public void scale(double factor)
	{
		// The center is taken from the signed size, so an inverted range stays inverted. A
		// negative factor flips the orientation.
		double wc = width(), hc = height(), dc = depth();
		double cx = min.x + wc * 0.5;
		double cy = min.y + hc * 0.5;
		double cz = min.z + dc * 0.5;

		// scale by factor
		wc *= factor;
		hc *= factor;
		dc *= factor;
		
		// translate back to starting point
		min.x = cx - wc * 0.5;
		max.x = cx + wc * 0.5;

		min.y = cy - hc * 0.5;
		max.y = cy + hc * 0.5;
		
        min.z = cz - dc * 0.5;
        max.z = cz + dc * 0.5;
	}

	/**
	 * Rotate the range around a point.
     * @param pt point to set the range around, the center of the rotation.
     * @param angle_degrees the angle of rotation in degrees.
	 */
	public void rotate(PAN_CtlPoint pt, int angle_degrees)
	{
		// Only the two stored corners are rotated. The result may not bound the original box for
		// angles other than multiples of 90 degrees.
		min.rotate(pt, angle_degrees);
		max.rotate(pt, angle_degrees);

		// Let the sortpoints() method handle the re-alignment of the points.
		sortpoints();
	}

	// Snap this range into containment of the supplied range if within
	// tolerance.
	public void snapToSides(PAN_CtlRange range, double tolerance)
	{
		// Each side snaps on its own. The z sides are never snapped.
		if(Math.abs(min.y - range.min.y) < tolerance)
			min.y = range.min.y;
		if(Math.abs(min.x - range.min.x) < tolerance)
			min.x = range.min.x;
		if(Math.abs(max.y - range.max.y) < tolerance)
			max.y = range.max.y;
		if(Math.abs(max.x - range.max.x) < tolerance)
			max.x = range.max.x;
	}
	
    /**
     * Union this range with a supplied range and return the result.
     * @param other range to union with.
     * @return new range with the union result.
     */
    public PAN_CtlRange union(PAN_CtlRange other)
	{
	    return union(other,null);
	}
    /**
     * @see union
     * 
     * @param other range to union with.
     * @param out_range optional destination range to fill in instead of creating a new range.
     * @return filled out_range passed in, or new range if out_range is null.
     */
    public PAN_CtlRange union(PAN_CtlRange other, PAN_CtlRange out_range)
    {
        double umax,umay,umaz,umix,umiy,umiz;
        if (isUnset(other) || isUnset(this))
        {
            PAN_CtlRange src = isUnset(other) ? this : other;
            if (out_range == null)
                return new PAN_CtlRange(src);
            out_range.setRange(src);
            return out_range;
        }
        // The getMin/getMax accessors sort each axis, so the union is correct even for inverted
        // inputs. Passing an empty range from createEmptyRange() leaves the other range unchanged.
        umix = Math.min(getMinX(),other.getMinX());
        umiy = Math.min(getMinY(),other.getMinY());
        umiz = Math.min(getMinZ(),other.getMinZ());
        umax = Math.max(getMaxX(),other.getMaxX());
        umay = Math.max(getMaxY(),other.getMaxY());
        umaz = Math.max(getMaxZ(),other.getMaxZ());

        if (out_range == null)
            out_range = new PAN_CtlRange(umix,umiy,umiz,umax,umay,umaz);
        else
        {
            // A reused out_range must already have non-null min and max.
            out_range.min.setPoint(umix,umiy,umiz);
            out_range.max.setPoint(umax,umay,umaz);
        }
        
        return out_range;
    }

    private static boolean isUnset(PAN_CtlRange r)
    {
        return r.min.x == Double.MAX_VALUE && r.max.x == -Double.MAX_VALUE;
    }

	/**
	 * Swap the values of the X coordinates for our min/max points.
	 */
	public void swapX()
	{
		double temp = min.x;
		min.x = max.x;
		max.x = temp;
	}

    /**
     * Swap the values of the Y coordinates for our min/max points.
     */
	public void swapY()
	{
		double temp = min.y;
		min.y = max.y;
		max.y = temp;
	}

	public void translate(double x, double y)
	{
		// translate both points by supplied offset.
		min.translate(x, y);
		max.translate(x, y);
	}
	public void translate(double x, double y, double z)
	{
		// translate both points by supplied offset.
		min.translate(x, y, z);
		max.translate(x, y, z);
	}
	
	public void translate(PAN_CtlPoint pt)
	{
		// translate both points by supplied point values.
		min.translate(pt);
		max.translate(pt);
	}
    /**
     * Return a new range offset from this range by the supplied amount.
     * 
     * @param pt x, y, z are translated by the given value.
     * @return offset range... this is always a new range.
     */
	public PAN_CtlRange offset(PAN_CtlPoint pt)
	{
		// Returns a new range and leaves this one unchanged.
		return (min == null || max == null) ? null : new PAN_CtlRange(min.offset(pt), max.offset(pt));
	}
	
	public void scale(PAN_CtlPoint pt)
	{
		// Scale each min and max point.
		min.scale(pt);
		max.scale(pt);
	}
	
	public void scaleAndTranslate(PAN_CtlPoint sPt, PAN_CtlPoint tPt)
	{
	    // Order matters: here points are scaled first and then translated. translateAndScale also
	    // scales the offset.
	    scale(sPt);
	    translate(tPt);
	}

    public void translateAndScale(PAN_CtlPoint tPt, PAN_CtlPoint sPt)
    {
        translate(tPt);
        scale(sPt);
    }

	/**
	 * Do an Math.min/max on the point supplied.  This handles and addition to our range and enlarges our range.
	 */
	public void add(double x, double y)
	{
	    min.x = Math.min(min.x,x);
	    min.y = Math.min(min.y,y);
	    max.x = Math.max(max.x,x);
	    max.y = Math.max(max.y,y);
	}
	public void add(double x, double y, double z)
	{
        min.x = Math.min(min.x,x);
        min.y = Math.min(min.y,y);
        min.z = Math.min(min.z,z);
        max.x = Math.max(max.x,x);
        max.y = Math.max(max.y,y);
        max.z = Math.max(max.z,z);
	}
	public void add(PAN_CtlPoint that)
	{
	    min.x = Math.min(min.x,that.x);
	    min.y = Math.min(min.y,that.y);
	    min.z = Math.min(min.z,that.z);
	    max.x = Math.max(max.x,that.x);
	    max.y = Math.max(max.y,that.y);
	    max.z = Math.max(max.z,that.z);
	}
	/**
	 * Uses the other range's points as stored, so it assumes both ranges are already sorted.
	 */
	public void add(PAN_CtlRange that)
	{
        min.x = Math.min(min.x,that.min.x);
        min.y = Math.min(min.y,that.min.y);
        min.z = Math.min(min.z,that.min.z);
        max.x = Math.max(max.x,that.max.x);
        max.y = Math.max(max.y,that.max.y);
        max.z = Math.max(max.z,that.max.z);
	}
	
	/**
	 * Enforces the ratio by enlarging the width or the height around the middle.
	 * @param ratio
	 */
	public void setRatio(double ratio)
	{
		// The ratio is width/height taken in absolute value. A zero height gives an infinite
		// ratio. For example, 100x50 with ratio 4 keeps the x center and widens the range to 200.
		double ratio_ini = Math.abs(width()/height());
		if(ratio > ratio_ini)
		{
			double middle = (min.x + max.x)/2.0;
			double hwidth = width()*(ratio/ratio_ini)/2.0;
			min.x = middle - hwidth;
			max.x = middle + hwidth;			
		}
		else if(ratio < ratio_ini)
		{
			double middle = (min.y + max.y)/2.0;
			// Here the height grows by ratio_ini/ratio: 100x50 with ratio 1 gives a height of 100.
			double hheight = height()*(ratio_ini/ratio)/2.0;
			min.y = middle - hheight;
			max.y = middle + hheight;			
		}
	}

	public void offsetX(double dx)
	{
	    min.x += dx;
	    max.x += dx;
	}
	
    public void offsetY(double dy)
    {
        min.y += dy;
        max.y += dy;
    }
    
    
    /**
     * Get the range vertices using the supplied dimensions.
     * 
     * @param dimensions the number of dimensions to support... either 2 or 3.
     */
    public PAN_CtlPoint[] getVertices(int dimensions)
    {
        return getVertices(dimensions,null);
    }

    /**
     * Get the range vertices using the supplied dimensions.
     * 
     * @param dimensions the number of dimensions to support... either 2 or 3.
     * @param out_points the optional array to fill and return instead of making a new one.
     * @return array of 4 or 8 points depending on dimensions requested.
     */
    public PAN_CtlPoint[] getVertices(int dimensions, PAN_CtlPoint out_points[])
    {
        if (dimensions < 2 || dimensions > 3)
            throw new IllegalArgumentException("Unable to get vertices: Bad dimension");
            
        if (!isInited())
            throw new IllegalStateException("Unable to get vertices: Range not initialized properly");
                        
        // Make 8 points if dimensions == 3
        if (out_points == null)
            out_points = new PAN_CtlPoint[dimensions < 3 ? 4 : 8];
            
        // Only slot 0 is checked for reuse. If a passed array has slot 0 set but a later slot
        // null, the else branch throws a NullPointerException. A 4-slot array passed with
        // dimensions 3 throws an ArrayIndexOutOfBoundsException.
        if (out_points[0] == null)
        {
            out_points[0] = new PAN_CtlPoint(min);
            out_points[1] = new PAN_CtlPoint(max);
            out_points[2] = new PAN_CtlPoint(min.x,max.y,min.z);
            out_points[3] = new PAN_CtlPoint(max.x,min.y,min.z);
            
            if (dimensions > 2)
            {
                out_points[4] = new PAN_CtlPoint(min.x,min.y,max.z);
                out_points[5] = new PAN_CtlPoint(max.x,max.y,min.z);
                out_points[6] = new PAN_CtlPoint(min.x,max.y,max.z);
                out_points[7] = new PAN_CtlPoint(max.x,min.y,max.z);
            }
         }
        else
        {
            out_points[0].setPoint(min);
            out_points[1].setPoint(max);
            out_points[2].setPoint(min.x,max.y,min.z);
            out_points[3].setPoint(max.x,min.y,min.z);
            
            if (dimensions > 2)
            {
                out_points[4].setPoint(min.x,min.y,max.z);
                out_points[5].setPoint(max.x,max.y,min.z);
                out_points[6].setPoint(min.x,max.y,max.z);
                out_points[7].setPoint(max.x,min.y,max.z);
            }
        }
            
        return out_points;
    }

    /**
     * Get an enumeration of the range vertices using the supplied dimensions (2 or 3).
     * If supplied, the point is reused and filled with each vertex in turn.
     */
    public Enumeration enumVertices(final int dimension, PAN_CtlPoint out_pt)
   {
       if (dimension < 2 || dimension > 3)
           throw new IllegalArgumentException("Unable to get vertices: Bad dimension");
           
       if (!isInited())
           throw new IllegalStateException("Unable to get vertices: Range not initialized properly");

       if (out_pt == null)
           out_pt = new PAN_CtlPoint();
       
       // The enumeration hands back this same point object on every call, so a caller must copy
       // each vertex before asking for the next one.
       final PAN_CtlPoint vertex = out_pt;
       
       Enumeration vertexEnum = new Enumeration() {
           private int index = 0;
           public boolean hasMoreElements()
           {
               // Indexes 0 to 3 cover the four 2D corners and 0 to 7 cover the eight 3D corners.
               return (index < 8 && (dimension == 3 ? true : index < 4));
           }

           public Object nextElement()
           {
               if (!hasMoreElements())
                   throw new NoSuchElementException("Out of enumeration scoop");

               int n = 0;
               while (n < dimension)
               {
                   // Bit n of the index chooses min or max for axis n. With dimension 3, index 5
                   // (binary 101) gives max.x, min.y, max.z. With dimension 2 the z coordinate of
                   // the point is left as it was.
                   vertex.set(n,((index & (1 << n)) == 0) ? min.coord(n) : max.coord(n));
                   n++;
               }
               
               index++;    // Prepare for next iteration.
               return vertex;
           }
           
       };
       
       return vertexEnum;
   }

    /**
     * Get the radius of this range ... determined by dividing the maximum extents (2D or 3D depending on ranges ) by 2 .
     */
    public double getRadius()
    {
        // Half the diagonal: a 6x8x0 range has radius 5.
        double width = getWidth();
        double height = getHeight();
        double depth = getDepth();
        return 0.5*Math.sqrt(width * width + height * height + depth * depth);
    }

    /**
     * Get a range centered on this range's center that extends by the radius on every side.
     */
    public PAN_CtlRange getMaxExtents()
    {
        return getMaxExtents(null);
    }

    /**
     * Get a range centered on this range's center that extends by the radius on every side.
     */
    public PAN_CtlRange getMaxExtents(PAN_CtlRange out_range)
    {
        // A reused out_range must have non-null min and max.
        if (out_range == null)
            out_range = new PAN_CtlRange();
            
        double radius = getRadius();
        double cx = getCenterX(), cy = getCenterY(), cz = getCenterZ();
        out_range.min.x = cx - radius;
        out_range.min.y = cy - radius;
        out_range.min.z = cz - radius;
        
        out_range.max.x = cx + radius;
        out_range.max.y = cy + radius;
        out_range.max.z = cz + radius;
        return out_range;
    }
    
    /**
     * Wrap the list of points with a range, given that the range has the proper number of dimensions to handle the points.
     * 
     * @param out_range if not null, we set it's values to be the wrapped values - it should be initialized prior to calling this.
     */
    public static PAN_CtlRange wrap(PAN_CtlPoint pts[], PAN_CtlRange out_range)
    {
        if (pts == null || pts.length == 0)
            return null;
            
        // A null entry in pts throws an exception. A reused range gets its bounds reset from
        // pts[0] first.
        if (out_range == null)
            out_range = new PAN_CtlRange(pts[0],pts[0]);
        else
            out_range.setRange(pts[0],pts[0]);
            
        for (int n = 1; n < pts.length; n++)
            out_range.add(pts[n]);
            
        return out_range;
    }
    public static PAN_CtlRange wrap(PAN_CtlPoint pts[])
    {
        return wrap(pts,null);
    }

	/**
	 * Return a new range moved relative to the supplied point, or null if the point is null.
	 */
	public PAN_CtlRange moveTo(PAN_CtlPoint pt)
	{
		if(pt == null)
			return null;
		// Offsets by center().offset(pt). Its meaning depends on PAN_CtlPoint.offset, so the moved
		// range is not necessarily centered on pt.
		return offset(center().offset(pt));
	}

	/**
	 * Expand this range by the supplied amount on every side.
	 * @return success if range exists
	 */
	public boolean expandAdd(double value)
	{
        if(min == null || max == null)
            return false;
        
        // offset the ranges.
        min.x -= value;
        max.x += value;
        min.y -= value;
        max.y += value;
        min.z -= value;
        max.z += value;
        
        return true;
	}

    /**
     * Very simple checks for valid range settings
     * 
     * @return true if numbers are Double and not NaN 
     */
    public boolean isValidRange()
    {
        if (min == null || max == null)
            return false;

        // Only x and y are checked for NaN; z is ignored and infinities pass.
        if (Double.isNaN(min.x) || Double.isNaN(min.y) ||
            Double.isNaN(max.x) || Double.isNaN(max.y))
            return false;
            
        return true;
    }
    
    public double getVolume()
    {
        // The volume is signed, and it is zero for any flat range.
        return width() * height() * depth();
    }
    
    /**
     * Create a 2D polygon from the corners of this range.
     * 
     * @param out_polygon an optional polygon to fill and return, otherwise a new one will be created and returned.
     */
    public PAN_CtlPolygon to2DPolygon(PAN_CtlPolygon out_polygon)
    {
        return fillPolygon(out_polygon,false);
    }

    /**
     * Create a 3D polygon from the corners of this range.
     * 
     * @param out_polygon an optional polygon to fill and return, otherwise a new one will be created and returned.
     */
    public PAN_CtlPolygon to3DPolygon(PAN_CtlPolygon out_polygon)
    {
        return fillPolygon(out_polygon,true);
    }

    private PAN_CtlPolygon fillPolygon(PAN_CtlPolygon p, boolean is_3d)
    {
        int capacity = is_3d ? 8 : 4;
        if (p == null)
            p = new PAN_CtlPolygon(capacity);
        else
        {
            p.ensureCapacity(capacity);
            // Resets a reused polygon before refilling it. The corners go round counter-clockwise
            // in the min.z plane, then the max.z plane follows in the same order.
            p.npoints = 0;
            p.bounds = null;
        }
        
        p.addPoint(min.x,min.y,min.z);
        p.addPoint(max.x,min.y,min.z);
        p.addPoint(max.x,max.y,min.z);
        p.addPoint(min.x,max.y,min.z);

        if (is_3d)
        {
            p.addPoint(min.x,min.y,max.z);
            p.addPoint(max.x,min.y,max.z);
            p.addPoint(max.x,max.y,max.z);
            p.addPoint(min.x,max.y,max.z);
        }
        
        return p;
    }
}
