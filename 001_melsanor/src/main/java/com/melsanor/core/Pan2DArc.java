package com.melsanor.core;

import java.io.Serializable;

/**
 * This class defines an arc, which may be an ellipsoidal arc.	The
 * normal case is an ellipse with a ratio of 1.0.
 */
public class Pan2DArc implements Pan2DGeometry, Serializable {

    static final long serialVersionUID = -2023829058592649394L;

    private PAN_CtlPoint	m_center;

    private PAN_CtlPoint	m_majorAxis;

    private PAN_CtlPoint	m_minorAxis;

    private double			m_radius;

    private double			m_ratio;

    private boolean			m_isClosed;

    private PAN_CtlPoint	m_start;

    private PAN_CtlPoint	m_end;

    private byte			m_fillMode;

	/**
	 * Layer index of the arc
	 */
	private int m_layerIndex = -1;		// by default, belongs to no layer

    /**
     * Thickness of the arc
     */
    private double m_thickness = -1.0;		// by default, no own thickness

    /**
     * Fill mode: outline only
     */
    public final static byte OPEN = 0;

    /**
     * Fill mode: area between arc and the chord
     */
    public final static byte CHORD = 1;

    /**
     * Fill mode: area between arc and the two radii
     */
    public final static byte PIE = 2;

    /**
     * Construct an unit circle centered at origin.
     */
    public Pan2DArc() {

	// The default arc is closed with CHORD fill and has no start or end point, so its
	// getStartPoint and getEndPoint return null.
	this( new PAN_CtlPoint(), 1.0 );

    } // Pan2DArc

    /**
     * Construct the arc with given center and radius.  The
     * ratio of minor axis length and major axis length is
     * 1.0, major axis is the same as x-axis, minor axis is
     * the same as y-axis.
     * @param center
     * @param radius
     */
    public Pan2DArc( PAN_CtlPoint center, double radius ) {

	// The center is stored as given, not copied, so later changes to the caller's point move this
	// arc. The axes are set to the x and y unit vectors.
	m_center = center;

	m_majorAxis = new PAN_CtlPoint( 1.0, 0.0, 0.0 );

	m_minorAxis = new PAN_CtlPoint( 0.0, 1.0, 0.0 );

	m_radius = radius;

	m_ratio = 1.0;

	m_isClosed = true;

	m_fillMode = CHORD;

    } // Pan2DArc

    /**
     * Construct from an existing arc.
     * @param arc
     */
    public Pan2DArc( Pan2DArc	arc ) {

	// Center and axes are copied into new points so the copy shares no axis or center objects with
	// the source. Layer index and thickness are not copied; they keep their defaults of -1.
	m_center = new PAN_CtlPoint( arc.getCenter() );

	m_majorAxis = new PAN_CtlPoint( arc.getMajorAxis() );

	m_minorAxis = new PAN_CtlPoint( arc.getMinorAxis() );

	m_radius = arc.getRadius();

	m_ratio = arc.getRatio();

	m_isClosed = arc.isClosed();

	// Start and end are read through the getters, which return null for a closed source, so a
	// closed arc's stored start and end are not carried over.
	m_start = ( arc.getStartPoint() == null ? null : new PAN_CtlPoint( arc.getStartPoint() ) );

	m_end = ( arc.getEndPoint() == null ? null : new PAN_CtlPoint( arc.getEndPoint() ) );

	m_fillMode = arc.getFillMode();

    } // Pan2DArc

    /**
     * Return the geometry type.
     * @return int
     */
    public int getGeometryType() {

	return 4;

    } // getGeometryType

    /**
     * Set the center of the arc.
     * @param center
     */
    public void setCenter( PAN_CtlPoint center ) {

	m_center = center;

    } // setCenter

    /**
     * Get the center of the arc.
     * @return PAN_CtlPoint
     */
    public PAN_CtlPoint getCenter() {

	return m_center;

    } // getCenter

    /**
     * Set the radius.
     * @param radius
     */
    public void setRadius( double radius ) {

	m_radius = radius;

    } // setRadius

    /**
     * Get the radius.
     * @return double
     */
    public double getRadius() {

	return m_radius;

    } // getRadius

    /**
     * Set the ratio of minor axis length and major axis length.
     * @param ratio
     */
    public void setRatio( double ratio ) {

	m_ratio = ratio;

    } // setRatio

    /**
     * Get the ratio.
     * @return double
     */
    public double getRatio() {

	return m_ratio;

    } // getRatio

    /**
     * Set the major axis of arc.
     * @param majorAxis
     */
    public void setMajorAxis( PAN_CtlPoint majorAxis ) {

	m_majorAxis = majorAxis;

    } // setMajorAxis

    /**
     * Get the major axis.
     * @return PAN_CtlPoint
     */
    public PAN_CtlPoint getMajorAxis() {

	return m_majorAxis;

    } // getMajorAxis

    /**
     * Set the minor axis of arc.
     * @param minorAxis
     */
    public void setMinorAxis( PAN_CtlPoint minorAxis ) {

	m_minorAxis = minorAxis;

    } // setMinorAxis

    /**
     * Get the minor axis.
     * @return PAN_CtlPoint
     */
    public PAN_CtlPoint getMinorAxis() {

	return m_minorAxis;

    } // getMinorAxis

    /**
     * Set the start point of opened arc.
     * @param start
     */
    public void setStartPoint( PAN_CtlPoint start ) {

	m_start = start;

    } // setStartPoint

    /**
     * Set the end point of opened arc.
     * @param end
     */
    public void setEndPoint( PAN_CtlPoint end ) {

	m_end = end;

    } // setEndPoint

    /**
     * Return the start point, or null if the arc is closed.
     */
    public PAN_CtlPoint getStartPoint() {

	// The stored start point is kept while the arc is closed; it is only hidden, and reappears
	// after setClosed(false).
	return ( m_isClosed ? null : m_start );

    } // getStartPoint

    /**
     * Return the end point, or null if the arc is closed.
     */
    public PAN_CtlPoint getEndPoint() {

	return ( m_isClosed ? null : m_end );

    } // getEndPoint

    /**
     * Set the flag to indicate whether the arc is open or not.
     * @param isClosed
     */
    public void setClosed( boolean isClosed ) {

	m_isClosed = isClosed;

    } // setClosed

    /**
     * Return the flag.
     */
    public boolean isClosed() {

	return m_isClosed;

    } // isClosed

    /**
     * Set the fill mode of the arc.
     * @param fillMode
     */
    public void setFillMode( byte	fillMode ) {

	m_fillMode = fillMode;

    } // setFillMode

    /**
     * Return the fill mode of the arc.
     */
    public byte getFillMode() {

	return m_fillMode;

    } // getFillMode

    /**
     * Return whether this arc is to be filled.
     */
    public boolean isFilled() {

	return ( getFillMode() == OPEN ? false : true );

    } // isFilled

    /**
     * Test whether this arc contains the query point.	An unfilled arc
     * contains only points on its outline; a filled arc also contains
     * the points of its filled area.
     * @return boolean
     * @param point
     */
    public boolean contains( PAN_CtlPoint point ) {

	// obtain the basis for local coordinate system
	PAN_CtlPoint i = m_majorAxis;
	PAN_CtlPoint j = m_minorAxis;

	double px = point.x;
	double py = point.y;
	double qx = point.x;
	double qy = point.y;

	// move the origin of local coordinate system
	px -= m_center.x;
	py -= m_center.y;

	// Compute p' in local coordinate system
	double px_ = ( i.x * px + i.y * py )/i.norm();
	// Each coordinate is the projection onto an axis divided by that axis's length, so the axes
	// need not be unit vectors but must not be zero length.
	double py_ = ( j.x * px + j.y * py )/j.norm();

	// check the query point against the ellipse equation
	//  1/r^2[(px_)^2 + (py_)^2/ratio^2] - 1 = 0
	double tm = 1.0 / (getRadius() * getRadius() );
	// Use a small epsilon to account for rounding errors.
	double expOnEllipse = px_ * px_ * tm + py_ * py_ / (getRatio() * getRatio()) * tm - 1.0;
	// The ellipse expression is dimensionless, so this tolerance does not depend on the drawing's
	// units. For example, with center (0,0), radius 2 and ratio 0.5, the point (2,0) gives 4*0.25
	// - 1 = 0, and (0,1) gives 1/0.25*0.25 - 1 = 0; both lie on the outline.
	final double delta = 1e-7;
	// A point outside the full ellipse is rejected for every fill mode and for both open and
	// closed arcs.
	if ( expOnEllipse > delta )  // point is outside ellipse, don't compute anything else
		return false;

	// check the closed designation first
	if ( isClosed() ) {

		// a filled closed arc contains everything inside the ellipse
		if ( getFillMode() != Pan2DArc.OPEN )
			return( true );

		// A closed, unfilled arc holds only the points within tolerance of its outline.
		if ( Math.abs( expOnEllipse ) < delta ) {
			 // the query is on the outline
			return true;
		 }

		// query is inside the outline only
 		return false;

	} // if isClosed

	// this arc is not closed.	Check the intersection correspondingly
	if ( getFillMode() == Pan2DArc.OPEN && Math.abs( expOnEllipse ) > delta )
		return( false );

	// Each side test is a 2D cross product. Its sign tells on which side of a directed segment the
	// query lies.
	double x, y;	// determinants used for the side tests

	// obtain the start and end points
	PAN_CtlPoint start = getStartPoint();
	PAN_CtlPoint end = getEndPoint();

	// orientation of the arc from start to end around the center
	double axb = (start.x - m_center.x) * (end.y - m_center.y) - (start.y - m_center.y) * (end.x - m_center.x);

	// A positive cross product of the two radius vectors means the turn from start to end is less
	// than half a turn in the positive direction. The other branch covers half a turn or more.
	if ( axb > 0.0 ) {

		if ( getFillMode() == CHORD ) {
			// the query must be on the arc side of the chord
			x = (start.x - end.x) * (point.y - end.y) - (start.y - end.y) * (point.x - end.x);
			// The cross product grows with the chord length, so the tolerance is scaled by the
			// squared chord length to keep the test independent of size.
			if ( x >= 0.0 || Math.abs(x) < delta*((end.x-start.x)*(end.x-start.x)+(end.y-start.y)*(end.y-start.y)) )
				return true;
			else
				return false;
		}

		// the query must lie between the radius to start and the radius to end
		x = (start.x - m_center.x) * (point.y - m_center.y) - (start.y - m_center.y) * (point.x - m_center.x);
		y = (point.x - m_center.x) * (end.y - m_center.y) - (point.y - m_center.y) * (end.x - m_center.x);
		// In the short-arc case, the query must lie on the inner side of both radii, which is the
		// intersection of two half-planes. Each tolerance is scaled by the squared length of its
		// radius vector.
		if ( (x >= 0.0 || Math.abs(x) < delta*((start.x-m_center.x)*(start.x-m_center.x)+(start.y-m_center.y)*(start.y-m_center.y)))
		  && (y >= 0.0 || Math.abs(y) < delta*((end.x-m_center.x)*(end.x-m_center.x)+(end.y-m_center.y)*(end.y-m_center.y))) ) {

			if ( getFillMode() == PIE )
				return true;  // query is contained inside pie

			return true;  // open arc contains the query point

		}

	}
	else {

		if ( getFillMode() == CHORD ) {
			// the query must be on the arc side of the chord
			x = (end.x - start.x) * (point.y - start.y) - (end.y - start.y) * (point.x - start.x);
			if ( x <= 0.0 || Math.abs(x) < delta*((end.x-start.x)*(end.x-start.x)+(end.y-start.y)*(end.y-start.y)) )
				return true;
			else
				return false;
		}

		// the arc spans more than half a turn; the query only has to be on one side of either radius
		x = (end.x - m_center.x) * (point.y - m_center.y) - (end.y - m_center.y) * (point.x - m_center.x);
		y = (point.x - m_center.x) * (start.y - m_center.y) - (point.y - m_center.y) * (start.x - m_center.x);
		// In the long-arc case, the wedge is the union of two half-planes, so one passing side
		// test is enough.
		if ( x <= 0.0 || y <= 0.0
		  || Math.abs(x) < delta*((end.x-m_center.x)*(end.x-m_center.x)+(end.y-m_center.y)*(end.y-m_center.y))
		  || Math.abs(y) < delta*((start.x-m_center.x)*(start.x-m_center.x)+(start.y-m_center.y)*(start.y-m_center.y)) ) {

			if ( getFillMode() == PIE )
				return true;  // query is contained inside pie

			return true;  // open arc contains the query point

		}

	} // else

	// Reached only by an open arc whose side tests all fail.
	return false;

    } // contains

    /**
     * Calculate the determinant of two PAN_CtlPoint
     * arguments.
     * @param u
     * @param v
     */
    private double det( PAN_CtlPoint u, PAN_CtlPoint v ) {

	return ( u.x * v.y - u.y * v.x );

    } // det

    /**
     * Return the number of geometries bounding this arc.
     * @return int
     */
    public int getNumBoundingGeometries() {

	// An open unfilled arc has two end points. An open chord arc has its outline plus the chord.
	// An open pie arc has its outline plus two radii. A closed arc has only its outline.
	if ((!this.isClosed() && !this.isFilled()) || (!this.isClosed() && this.getFillMode() == Pan2DArc.CHORD))
		 return 2;

	 if (!this.isClosed() && this.getFillMode() == Pan2DArc.PIE)
		return 3;


	return 1;

    } // getNumBoundingGeometries

    /**
     * Return the bounding geometry at the given index, taken from the pool.
     * Unfilled open arcs are bounded by their end points; otherwise index 0
     * is the unfilled outline, followed by the chord or the two radii.
     * @return Pan2DGeometry
     * @param indx
     * @param gpool
     */
    public Pan2DGeometry getBoundingGeometry( int indx, Pan2DGeometryPool gpool ) {

	// Results come from the pool, which hands back the same instance on every call, so a caller
	// must use each result before requesting the next.
	if (!this.isClosed() && !this.isFilled()) {
		Pan2DPoint p = gpool.getPoint();
		if ( indx == 0 )
			p.setPoint(m_start);
		else
			p.setPoint(m_end);

		 return p;
	}

	if (indx == 0) {
		Pan2DArc a = gpool.getArc();
		// Values are copied into the pooled arc's existing points, so the pooled arc never shares
		// center or axes with this one.
		a.m_center.setPoint(m_center);
		a.m_majorAxis.setPoint(m_majorAxis);
		a.m_minorAxis.setPoint(m_minorAxis);
		a.m_radius = m_radius;
		a.m_ratio = m_ratio;
		a.m_isClosed = m_isClosed;
		a.m_start = ( m_start == null ? null : new PAN_CtlPoint(m_start) );
		a.m_end = ( m_end == null ? null : new PAN_CtlPoint(m_end) );
		// The outline is forced to OPEN so that containment tests on it match only the curve, not
		// the filled area.
		a.m_fillMode = Pan2DArc.OPEN;

		return a;
	}

	if (!this.isClosed() && this.getFillMode() == Pan2DArc.CHORD) {
		Pan2DLine l = gpool.getLine();
		l.p1.setPoint(m_start);
		l.p2.setPoint(m_end);
		l.setInfinite((byte) 0);

		return l;
	}

	 if (!this.isClosed() && this.getFillMode() == Pan2DArc.PIE) {
		Pan2DLine l = gpool.getLine();
		// Index 1 is the radius to the start point; any other index gives the radius to the end
		// point.
		if (indx == 1) {
			l.p1.setPoint(m_start);
			l.p2.setPoint(m_center);
			l.setInfinite((byte) 0);
		}
		else {
			l.p1.setPoint(m_end);
			l.p2.setPoint(m_center);
			l.setInfinite((byte) 0);
		}

		return l;
	}


	 // Reached for a closed arc with any index other than 0.
	 return null;

    } // getBoundingGeometry

    /**
     * Let the visitor visit this arc.
     */
    public void accept( Pan2DGeometryVisitor v ) {
        v.visitArc( this );
    } // accept

	public void setLayerIndex(int index) {
		this.m_layerIndex = index;
	}

	public int getLayerIndex() {
		return this.m_layerIndex;
	}

    public void setThickness(double thick) {
        this.m_thickness = thick;
    }

    public double getThickness() {
        return this.m_thickness;
    }

   // convert to string object
    public String toString() {

	return ( new StringBuffer()
		.append( "center = " )
		.append( m_center )
		.append( "major = " )
		.append( m_majorAxis )
		.append( "minor = " )
		.append( m_minorAxis )
		.append( "radius = " )
		.append( m_radius )
		.append( "start = " )
		.append( m_start )
		.append( "end = " )
		.append( m_end )
		.append( "ratio = " )
		.append( m_ratio )
		.append( "closed ? " )
		.append( m_isClosed )
		.append( "fill mode = " )
		.append( m_fillMode )
		.toString() );

    } // toString

} // Pan2DArc
