package com.melsanor.core;

import java.io.Serializable;

/**
 * This class defines a geometry of type Arc. An arc is a part of an ellipse
 * going from a start point to an end point. The arc may be closed (full
 * ellipse), and its fill mode is OPEN, CHORD or PIE. Ellipses are a special
 * case of arcs.
 */
public class Pan2DArc implements Pan2DGeometry, Serializable {

	/**
	 * The serial version number must stay fixed to keep previously serialized arcs readable.
	 */
	static final long serialVersionUID = -2023829058592649394L;

	/**
	 * These are the fill modes: OPEN is the curve alone, CHORD closes it with a line between the
	 * end points, and PIE closes it with two radii to the center.
	 */
	public static final byte OPEN = 0;
	public static final byte CHORD = 1;
	public static final byte PIE = 2;

	private PAN_CtlPoint m_center; // center
	private PAN_CtlPoint m_majorAxis; // major axis
	private PAN_CtlPoint m_minorAxis; // minor axis
	private double m_radius; // radius
	private double m_ratio;
	private boolean m_isClosed;
	private PAN_CtlPoint m_start; // start
	private PAN_CtlPoint m_end; // end
	private int m_layerIndex = -1;
	private double m_thickness = -1.0;
	private byte m_fillMode;

	/**
	 * Default constructor.
	 * 
	 */
	public Pan2DArc() {
		// The default arc is a closed unit circle at the origin.
		this( new PAN_CtlPoint(), 1.0 );
	}

	/**
	 * Constructor sets the center and radius; the arc is a closed circle
	 * with CHORD fill mode.
	 * 
	 * @param center
	 * @param radius
	 */
	public Pan2DArc( PAN_CtlPoint center, double radius ) {
		m_center = center;
		m_majorAxis = new PAN_CtlPoint( 1.0, 0.0, 0.0 );
		m_minorAxis = new PAN_CtlPoint( 0.0, 1.0, 0.0 );
		m_radius = radius;
		m_ratio = 1.0;
		m_isClosed = true;
		m_fillMode = CHORD;
	}

	/**
	 * Copy constructor.
	 * 
	 */
	public Pan2DArc( Pan2DArc arc ) {
		m_center = new PAN_CtlPoint( arc.getCenter() );
		m_majorAxis = new PAN_CtlPoint( arc.getMajorAxis() );
		m_minorAxis = new PAN_CtlPoint( arc.getMinorAxis() );
		m_radius = arc.getRadius();
		m_ratio = arc.getRatio();
		m_isClosed = arc.isClosed();
		// getStartPoint and getEndPoint return null for a closed arc, so the stored points are
		// copied directly when present.
		m_start = ( arc.m_start != null ) ? new PAN_CtlPoint( arc.m_start ) : null;
		m_end = ( arc.m_end != null ) ? new PAN_CtlPoint( arc.m_end ) : null;
		m_fillMode = arc.getFillMode();

	}// copy

	/* implements Pan2DGeometry */
	public int getGeometryType( ) {
		return PAN_GEOM_ARC;
	}// getGeometryType

	/**
	 * Sets center of arc
	 */
	public void setCenter( PAN_CtlPoint center ) {
		m_center = center;
	}

	/**
	 * Gets center of arc
	 */
	public PAN_CtlPoint getCenter( ) {
		return m_center;
	}

	/**
	 * Sets radius of arc
	 */
	public void setRadius( double radius ) {
		m_radius = radius;
	}

	/**
	 * Gets radius of arc
	 */
	public double getRadius( ) {
		return m_radius;
	}

	/**
	 * Sets ratio of major and minor axes
	 */
	public void setRatio( double ratio ) {
		m_ratio = ratio;
	}

	/**
	 * Gets ratio of major and minor axes
	 */
	public double getRatio( ) {
		return m_ratio;
	}

	/**
	 * Sets major axis with proper length direction
	 */
	public void setMajorAxis( PAN_CtlPoint majorAxis ) {
		m_majorAxis = majorAxis;
	}

	/**
	 * Gets major axis with proper length direction
	 */
	public PAN_CtlPoint getMajorAxis( ) {
		return m_majorAxis;
	}

	/**
	 * Sets the minor axis with proper length direction
	 */
	public void setMinorAxis( PAN_CtlPoint minorAxis ) {
		m_minorAxis = minorAxis;
	}

	/**
	 * Gets the minor axis with proper length direction
	 */
	public PAN_CtlPoint getMinorAxis( ) {
		return m_minorAxis;
	}

	/**
	 * Sets start point of arc
	 */
	public void setStartPoint( PAN_CtlPoint start ) {
		m_start = start;
	}

	/**
	 * Sets end point of arc
	 */
	public void setEndPoint( PAN_CtlPoint end ) {
		m_end = end;
	}

	/**
	 * Gets start point of arc, or null if the arc is closed
	 */
	public PAN_CtlPoint getStartPoint( ) {
		// For a closed arc the stored start and end points are hidden and null is returned.
		return ( !m_isClosed ) ? m_start : null;
	}

	/**
	 * Gets end point of arc, or null if the arc is closed
	 */
	public PAN_CtlPoint getEndPoint( ) {
		return ( !m_isClosed ) ? m_end : null;
	}
	
	/**
	 * Sets whether the arc is closed
	 */
	public void setClosed( boolean closed ) {
		m_isClosed = closed;
	}

	/**
	 * Gets whether the arc is closed
	 */
	public boolean isClosed( ) {
		return m_isClosed;
	}

	/**
	 * Set the fill mode for this arc, one of OPEN, CHORD or PIE
	 * @param fillMode Pan2DArc.OPEN, Pan2DArc.CHORD or Pan2DArc.PIE
	 */
	public void setFillMode(byte fillMode) {
		m_fillMode = fillMode;
	}
	
	/**
	 * Gets the fill mode which can be OPEN, CHORD or PIE.
	 * @return
	 */
	public byte getFillMode( ) {
		return m_fillMode;
	}

	/* implements Pan2DGeometry */
	public boolean isFilled( ) {
		return getFillMode() != OPEN;
	}

	/* implements Pan2DGeometry */
	public boolean contains( PAN_CtlPoint p ) {
		PAN_CtlPoint u = m_minorAxis;
		PAN_CtlPoint v = m_majorAxis;
		double x = p.x;
		double y = p.y;
		double xrot = x;
		double yrot = y;
		xrot -= m_center.x;
		yrot -= m_center.y;
		// The point is projected onto the unit major and minor axis directions, which gives its
		// coordinates in the ellipse's own frame.
		double xloc = ( xrot * v.x + yrot * v.y ) / ( v.norm() );
		double yloc = ( xrot * u.x + yrot * u.y ) / ( u.norm() );
		// Scaling by 1/r² normalizes the equation, so eq is 0 on the curve, negative inside and
		// positive outside. For example, with r = 2, ratio 1 and a point at local (2,0), eq =
		// 0.25*4 - 1 = 0.
		double alpha = 1 / ( getRadius() * getRadius() );

		// Ellipse eq = xloc^2+ yloc^2/ratio^2 - radius^2 = 0.0
		double eq = alpha * xloc * xloc + alpha * yloc * yloc / ( getRatio() * getRatio() )
				- 1;
		double eps = 1e-07;
		// Anything outside the ellipse, beyond the 1e-7 tolerance, is rejected before the fill
		// mode is considered.
		if ( eq > eps ) {
			return false;
		}
		if ( isClosed() ) {
			if(getFillMode() != OPEN){
				return true;
			}else{
				// A closed arc with OPEN fill contains only points lying on the curve itself.
				if(Math.abs(eq) < eps){
					return true;
				}
				else{
					return false;
				}
			}
		} else {// open arc
			if ( getFillMode() == OPEN ) {
				// An open arc with OPEN fill also rejects points that lie off the curve.
				if (Math.abs( eq ) > eps) {
					return false;
				}
			}

			// arc is open check if the point is in the angle
			PAN_CtlPoint start = getStartPoint();
			PAN_CtlPoint end = getEndPoint();
			// cross product of the center-to-start and center-to-end vectors
			double rs = ( start.x - m_center.x ) * ( end.y - m_center.y ) - ( start.y - m_center.y ) * ( end.x - m_center.x );

			if ( rs > 0.0 ) {// opposite direction of trigo
				if ( ( getFillMode() == CHORD ) ) {
							double dx = start.x - end.x;
							double dy = start.y - end.y;
							double vect = dx
									* ( p.y - end.y ) - dy * ( p.x - end.x );
							double dx1 = end.x - start.x;
							double dy1 = end.y - start.y;
							// Points on the chord line are accepted through a tolerance scaled by
							// the squared chord length, which keeps the test independent of the
							// drawing's units.
							if (( vect >= 0 )|| (Math.abs(vect) < eps * (dx1 * dx1 + dy1 * dy1))) {
								return true;
							}//

							return false;
				} else {// PAN_CTL_ARC PIE
							double dx = start.x - m_center.x;
							double dy = start.y - m_center.y;
							double vect1 = dx * ( p.y - m_center.y ) - dy * ( p.x - m_center.x );
							dx = p.x - m_center.x;
							dy = p.y - m_center.y;
							double vect2 = dx * ( end.y - m_center.y ) - dy * ( end.x - m_center.x );
							if ( ( vect1 >= 0 )|| ( Math.abs( vect1 ) < eps * ( ( start.x - m_center.x ) * ( start.x - m_center.x ) + ( start.y - m_center.y )
											* ( start.y - m_center.y ) ) )) {
								if ( ( vect2 >= 0 )|| ( Math.abs( vect2 ) < eps * ( ( end.x - m_center.x ) * ( end.x - m_center.x ) + ( end.y - m_center.y )
												* ( end.y - m_center.y ) ) )) {
									if ( getFillMode() == PIE ) {
										return true;
									} else {// arc
										return true;
									}
								}
							}
							return false;
						}
			} else {
				// ligns direction of trig
				if ( ( getFillMode() == CHORD ) ) { // arc line chord
					double dx = end.x - start.x;
					double dy = end.y - start.y;
					double vect = dx * ( p.y - start.y ) - dy * ( p.x - start.x );
					if ( ( vect <= 0.0 )|| ( Math.abs( vect ) < eps * ( dx * dx + dy * dy ) ) ) {
						return true;
					} else {
						return false;
					}
				} else { // arc line pie
					// check if the product vectorial in the good direction
					double vect1 = ( end.x - m_center.x ) * ( p.y - m_center.y )- ( end.y - m_center.y ) * ( p.x - m_center.x );
					double vect2 = ( p.x - m_center.x ) * ( start.y - m_center.y )- ( p.y - m_center.y ) * ( start.x - m_center.x );
					if ( ( vect1 <= 0.0 )|| ( vect2 <= 0.0 )
							|| ( Math.abs( vect1 ) < eps * ( ( end.x - m_center.x ) * ( end.x - m_center.x ) +
									( end.y - m_center.y ) * ( end.y - m_center.y ) ) )
							|| ( Math.abs( vect2 ) < eps * ( ( start.x - m_center.x ) * ( start.x - m_center.x ) +
													( start.y - m_center.y ) * ( start.y - m_center.y ) ) )) {
						if ( getFillMode() == PIE ) {
							return true;
						}
						return true;
					}
					return false;
				}// arc line pie
			}

		} // open arc
	}// contains

	private double crossProduct( PAN_CtlPoint p1, PAN_CtlPoint p2 ) {
		return p1.x * p2.y - p1.y * p2.x;
	}

	/* implements Pan2DGeometry */
	public int getNumBoundingGeometries( ) {
		// An open unfilled arc is bounded by its two end points, a chord arc by the curve plus one
		// line, and a pie arc by the curve plus two radii. A closed arc counts as a single
		// bounding geometry.
		if ( !isClosed() && !isFilled() ) { // open arc
			return 2;
		}
		else if ( !isClosed() && getFillMode() == CHORD ) {
			return 2;
		}// arc with line
		else if ( !isClosed() && getFillMode() == PIE ) {
			return 3;
		}// arc with: line,line
		return 1;
	}// getNumBoundingGeometries

	/* implements Pan2DGeometry */
	public Pan2DGeometry getBoundingGeometry( int i, Pan2DGeometryPool pool ) {
		// The returned object belongs to the pool and is reused on the next call, so callers must
		// copy what they need before asking again.
		if ( !isClosed() && !isFilled() ) { // open
			Pan2DPoint pnt = pool.getPoint();
			if ( i == 0 ) {
				pnt.setPoint( m_start );
			} else {
				pnt.setPoint( m_end );
			}
			return pnt;
		}// open
		else if ( i == 0 ) {
			// return the arc
			Pan2DArc arc = pool.getArc();
			arc.m_center.setPoint( m_center );
			arc.m_majorAxis.setPoint(m_majorAxis);
			arc.m_minorAxis.setPoint(m_minorAxis);
			arc.m_radius = m_radius;
			arc.m_ratio = m_ratio;
			arc.m_isClosed = m_isClosed;
			// The pooled arc gets fresh start and end points, if any, because a newly built pool
			// arc has none to copy into.
			arc.m_start = ( m_start != null ) ? new PAN_CtlPoint( m_start ) : null;
			arc.m_end = ( m_end != null ) ? new PAN_CtlPoint( m_end ) : null;
			// Only the curve part is returned here; its fill mode is forced to OPEN because the
			// chord or radii come back as separate lines.
			arc.m_fillMode = OPEN;
			return arc;
		} else if ( !isClosed() && getFillMode() == CHORD ) { // arc with line
			// return the line
			Pan2DLine l = pool.getLine();
			l.p1.setPoint( m_start );
			l.p2.setPoint( m_end );
			l.setInfinite((byte) 0);
			return l;
		} else if ( !isClosed() && getFillMode()== PIE ) { // arc with: line,line
			Pan2DLine l = pool.getLine();
			if ( i == 1 ) {
				l.p1.setPoint( m_start );
				l.p2.setPoint( m_center );
			} else {
				// Index 1 is the radius from the start point; any other index gives the radius
				// from the end point.
				l.p1.setPoint( m_end );
				l.p2.setPoint( m_center );
			}
			l.setInfinite((byte) 0);
			return l;
		}
		return null;
	}// getBoundingGeometry

	/* implements Pan2DGeometry */
	public void accept( Pan2DGeometryVisitor visitor ) {
		visitor.visitArc( this );
	}// accept

	public void setLayerIndex( int index ) {
		m_layerIndex = index;
	}

	public int getLayerIndex() {
		return m_layerIndex;
	}

	/**
	 * Sets the scaled thickness for this object.
	 */
	public void setThickness( double thickness ) {
		m_thickness = thickness;
	}

	/**
	 * Gets the scaled thickness for this object. If ineffective, the thickness
	 * value will be -1.0.
	 */
	public double getThickness() {
		return m_thickness;
	}

	public String toString() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(
				"center = " ).append( m_center ).append(
				"major = " ).append( m_majorAxis ).append(
				"minor = " ).append( m_minorAxis ).append(
				"radius = " ).append( m_radius ).append(
				"start = " ).append( m_start ).append(
				"end = " ).append( m_end ).append(
				"ratio = " ).append( m_ratio ).append(
				"closed ? " ).append( m_isClosed ).append(
				"fill mode = " ).append( m_fillMode );
		return sbuf.toString();
	}// toString

}// Pan2DArc
