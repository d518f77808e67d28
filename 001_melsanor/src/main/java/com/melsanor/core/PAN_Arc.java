/*
 * Models an elliptical arc of type OPEN, CHORD or PIE, stored as a center, two semi-axes and a
 * start and extent angle in radians, while the public getters and setters speak degrees. The
 * setters fill these fields from numbers, a rectangle, another arc, two end points, or three
 * points on a circle. Bounds, point and rectangle tests scale coordinates to the unit circle and
 * share containsAngleRadians to decide whether a direction falls inside the sweep. toPolygon
 * samples the same parametric curve into polygon points.
 */
package com.melsanor.core;

public class PAN_Arc extends PAN_RectangularShape {
	static final long serialVersionUID = -424695189800114598L;
	public static final int OPEN = 0;
	public static final int CHORD = 1;
	public static final int PIE = 2;

	private static final int MAX_ARC_POINTS = 40;
	private static final int MIN_ARC_POINTS = 8;

	private int m_type = OPEN;


	/**
	 * Center of the ellipse; getX and getY subtract the semi-axes from it to give the frame's
	 * top-left corner.
	 */
	private final PAN_CtlPoint m_center = new PAN_CtlPoint(0.0,0.0);//origin by definition
	/**
	 * Semi-axis along x; getWidth doubles it.
	 */
	private double m_principal = 0.0;
	/**
	 * Semi-axis along y; getHeight doubles it.
	 */
	private double m_secondary = 0.0;
	/**
	 * Start and extent are parametric angles: point t is (cx + a cos t, cy + b sin t), so they
	 * equal geometric directions only when both semi-axes match.
	 */
	private double m_startRadians = 0.0;
	private double m_extentRadians = 0.0;
	private double m_angle = 0.0;

	public static final double DegToRadians = (Math.PI/180.0);
	public static final double RadiansToDeg = (180.0/Math.PI);

	/**
	 * Indices into the four-entry array that updateBounds and getBounds fill with unit-circle
	 * extremes.
	 */
	private static final int XLEFT   = 0;
	private static final int YTOP    = 1;
	private static final int XRIGHT  = 2;
	private static final int YBOT    = 3;

	public static final double toRadians(double deg) {
		return deg * (Math.PI/180.0);
	}

	public static final double toDegrees(double rad) {
		return rad * (180.0/Math.PI);
	}

	/**
	 * Direction of the vector from (x1,y1) to (x2,y2), in (-PI, PI].
	 */
	static private final double getVectorAngle(double x1, double y1, double x2, double y2) {
		return Math.atan2(y2 - y1, x2 - x1);
	}

	public PAN_Arc() {
		m_type = OPEN;
	}

  public int getType(){return 4;}

	public PAN_Arc(PAN_Arc arc) {
		setArc(arc);
	}

  public PAN_Arc(int type) {
    m_type = type;
  }

	/**
	 * The x and y arguments become the center here, not a corner; width and height are halved into
	 * semi-axes.
	 */
	public PAN_Arc(double x, double y, double width, double height, double start, double extent, int type) {
		m_type = type;
		m_center.setPoint(x,y);
		m_principal = 0.5 * width;
		m_secondary = 0.5 * height;
		m_startRadians = toRadians(start);
		m_extentRadians = toRadians(extent);
	}

	public PAN_Arc(PAN_Rectangle rect, double start, double extent, int type) {
		m_type = type;
		m_center.setPoint(rect.getCenter());
		m_principal = 0.5 * rect.getWidth();
		m_secondary = 0.5 * rect.getHeight();
		m_startRadians = toRadians(start);
		m_extentRadians = toRadians(extent);
	}

	public double getX() {
	  return m_center.x - m_principal;
  }

	public double getY() {
	  return m_center.y - m_secondary;
  }

	public double getPrincipal() {
	  return m_principal;
  }

  public void setPrincipal(double principal) {
    m_principal = principal;
  }

	public double getSecondary() {
	  return m_secondary;
  }

  public void setSecondary(double secondary) {
    m_secondary = secondary;
  }

	public PAN_CtlPoint getCenter() {
	  return new PAN_CtlPoint(m_center);
  }

	public double getCenterX() {
	  return m_center.x;
  }

	public double getCenterY() {
	  return m_center.y;
  }

	public double getWidth() {
	  return (2.0 * m_principal);
  }

	public double getHeight() {
	  return (2.0 * m_secondary);
  }

	public double getAngleStart() {
	  return toDegrees(m_startRadians);
  }

	private double getAngleStartRadians() {
	  return m_startRadians;
  }

	public double getAngleExtent() {
  	return toDegrees(m_extentRadians);
  }

	private double getAngleExtentRadians() {
  	return m_extentRadians;
  }

	public int getArcType() {
	  return m_type;
  }

	/**
	 * Either semi-axis at or below zero makes the arc empty, which getBounds and contains both
	 * check first.
	 */
	public boolean isEmpty() {
	  return ((m_principal <= 0.0) || (m_secondary <= 0.0));
  }

	public void translate(double dx, double dy) {
		m_center.translate(dx,dy);
  }

	public void setArc(double x, double y, double width, double height, double start, double extentDegrees, int type) {
		m_type = type;
		m_center.setPoint(x,y);
		m_principal = 0.5 * width;
		m_secondary = 0.5 * height;
		m_startRadians = toRadians(start);
		m_extentRadians = toRadians(extentDegrees);
	}

	public void setCenter(PAN_CtlPoint p) {
		if (p != null)
			m_center.setPoint(p);
	}

	public void setAngleStart(double degrees) {
		m_startRadians = toRadians(degrees);
	}

	private void setAngleStartRadians(double radians) {
		m_startRadians = radians;
	}

	public void setAngleExtent(double degrees) {
		m_extentRadians = toRadians(degrees);
	}

	private void setAngleExtentRadians(double radians) {
	  // A non-positive sweep gets a full turn added, so -90 degrees becomes 270; zero becomes a
	  // full circle.
	  radians = (radians <= 0.0) ? radians + (2.0*Math.PI) : radians;
		m_extentRadians = radians;
	}

	/**
	 * Evaluates the parametric point at the start angle; getMiddlePoint and getEndPoint do the
	 * same at half and full extent.
	 */
	public PAN_CtlPoint getStartPoint() {
		double rad = getAngleStartRadians();
		double x = getCenterX() + (Math.cos(rad) * getPrincipal());
		double y = getCenterY() + (Math.sin(rad) * getSecondary());
		return new PAN_CtlPoint(x,y);
	}

	public PAN_CtlPoint getMiddlePoint() {
		double rad = getAngleStartRadians() + (0.5 * getAngleExtentRadians());
		double x = getCenterX() + (Math.cos(rad) * getPrincipal());
		double y = getCenterY() + (Math.sin(rad) * getSecondary());
		return new PAN_CtlPoint(x,y);
	}

	public PAN_CtlPoint getEndPoint() {
		double rad = getAngleStartRadians() + getAngleExtentRadians();
		double x = getCenterX() + (Math.cos(rad) * getPrincipal());
		double y = getCenterY() + (Math.sin(rad) * getSecondary());
		return new PAN_CtlPoint(x,y);
	}

  /**
   * The location's coordinates go to setArc as the center, and the size is halved into semi-axes.
   */
  public void setArc(PAN_CtlPoint location,PAN_CtlDimensions size,double start,double extentDegrees,int type) {
    setArc(location.getX(),location.getY(),size.getWidth(),size.getHeight(),start,extentDegrees,type);
  }

  public void setArc(PAN_Rectangle rect,double start,double extentDegrees,int type) {
    setArc(rect.getCenterX(),rect.getCenterY(),
           rect.getWidth(),rect.getHeight(),
           start,extentDegrees,type);
  }

  public void setArc(PAN_Arc a) {
    setArc(a.getCenterX(),a.getCenterY(),a.getWidth(),a.getHeight(),a.getAngleStart(),a.getAngleExtent(),a.getArcType());
	}

	/**
	 * Two points are treated as a diagonal of the frame, three as points on a circle; any other
	 * count leaves the arc unchanged.
	 */
	public void setArc(PAN_CtlPolygon p) {
		if (p != null) {
			switch (p.npoints) {
				case 2:
					setFrameFromDiagonal(p.points[0],p.points[1]);
					break;
				case 3:
					setArc(p.points[0],p.points[1],p.points[2]);
					break;
			}
		}
	}

	/**
	 * Example: p1=(1,0), p2=(0,1), p3=(-1,0) gives det=-8, center (0,0), radius 1, start 0 and
	 * extent 180 degrees.
	 */
	public void setArc(PAN_CtlPoint p1,PAN_CtlPoint p2,PAN_CtlPoint p3) {

		// The center is the intersection of the perpendicular bisectors
		// of p1-p2 and p2-p3, found by solving the 2x2 linear system
		//	cu_11 * x + cu_12 * y = bu_1
		//	cv_11 * x + cv_12 * y = bv_1

		double cu_11 = 2.0 * (p2.x - p1.x);
		double cu_12 = 2.0 * (p2.y - p1.y);
		// Each equation comes from expanding |c-p1|^2 = |c-p2|^2 (and likewise for p3), which
		// cancels the squared center terms and leaves a linear system.
		double bu_1  = (p2.x*p2.x    - p1.x*p1.x       + p2.y*p2.y        - p1.y*p1.y);

		double cv_11 = 2.0 * (p2.x - p3.x);
		double cv_12 = 2.0 * (p2.y - p3.y);
		double bv_1  = (p2.x*p2.x - p3.x*p3.x + p2.y*p2.y - p3.y*p3.y);

		// det is four times the cross product of p2-p1 and p2-p3, so it is zero whenever the three
		// points are collinear.
		double det = (cu_11 * cv_12) - (cu_12 * cv_11);//0.0 for all equal y points

		double nu_11 = 0.0;
		double nu_12 = 0.0;
		double nv_11 = 0.0;
		double nv_12 = 0.0;

		// With det zero the inverse entries stay at 0.0, so the center comes out as (0,0).
		if (det != 0.0) {
			double id = (1.0/det);
			nu_11 = id*cv_12;
			nu_12 = -id*cu_12;
			nv_11 = -id*cv_11;
			nv_12 = id*cu_11;
		}

		double kx = (nu_11 * bu_1) + (nu_12 * bv_1);
		double ky = (nv_11 * bu_1) + (nv_12 * bv_1);

		double dx1 = p1.x - kx;
		double dy1 = p1.y - ky;
		double r = Math.sqrt(dx1*dx1 + dy1*dy1);

		double a1 = Math.atan2(p1.y - ky, p1.x - kx);
		double a2 = Math.atan2(p2.y - ky, p2.x - kx);
		double a3 = Math.atan2(p3.y - ky, p3.x - kx);

		double deg1 = toDegrees(a1); double deg2 = toDegrees(a2); double deg3 = toDegrees(a3);

		double d1 = deg2 - deg1;
		double d2 = deg3 - deg2;
		double dd = deg3 - deg1;

		// Each atan2 result lies in (-180,180], so when the sweep dd does not pass p2, |d1|+|d2|
		// exceeds |dd|. Example: deg1=170, deg2=-170, deg3=-150 gives d1=-340,
		// d2=20, dd=-320, so the test is 40 and dd becomes 40. With deg1=10, deg2=170, deg3=-170 the
		// test is 320 and dd becomes 180, adjusted by 360 so the sweep passes through p2.
		double test = Math.abs((Math.abs(d1) + Math.abs(d2)) - Math.abs(dd));
		// The one-degree tolerance absorbs rounding; a larger gap means the short way from p1 to
		// p3 skips p2, so the sweep is taken the long way round.
		if (test > 1.0) {
			dd = (dd > 0.0) ? dd - 360.0 : dd + 360.0;
		}

		// difference between the partial sweeps and the total sweep
		double check = (Math.abs(d1)+Math.abs(d2)) - Math.abs(dd);
		if (Math.abs(Math.abs(dd) - 360.0) <1.0) {
		}

		// The result is always a circle: both semi-axes get r and the start angle points at p1.
		m_center.setPoint(kx,ky);
		m_secondary = r;
		m_principal = r; m_angle = 0.0;

		m_startRadians = a1;
		m_extentRadians = toRadians(dd);
	}


	public void setAngleStart(PAN_CtlPoint p) {
		// Uses the geometric direction from the center to p, which matches the parametric start
		// only on a circle.
		double radians = Math.atan2(p.getY() - getCenterY(),p.getX() - getCenterX());
		setAngleStartRadians(radians);
	}

	public void setAngles(double x1,double y1,double x2,double y2) {
		double start = getVectorAngle(getCenterX(),getCenterY(),x1,y1);
		setAngleStartRadians(start);
		double end = getVectorAngle(getCenterX(),getCenterY(),x2,y2);
		// Because setAngleExtentRadians wraps non-positive values, the sweep always runs toward
		// increasing angle: start at 90 and end at 0 degrees give an extent of 270.
		setAngleExtentRadians(end - start);
	}

	public void setAngles(PAN_CtlPoint p1, PAN_CtlPoint p2) {
		setAngles(p1.getX(),p1.getY(),p2.getX(),p2.getY());
	}

	public void setEndPoints(PAN_CtlPoint start, PAN_CtlPoint end) {
		setAngles(start,end);

		// After the angles are set, each semi-axis is solved from x - cx = a cos t and y - cy = b
		// sin t, using the start point unless its cosine or sine is exactly zero, then the end
		// point.
		double start_rad = getAngleStartRadians();
		double end_rad= getAngleStartRadians() + getAngleExtentRadians();
		double cs = Math.cos(start_rad);
		if (cs != 0.0)
			m_principal = (start.x - getCenterX())/cs;
		else {
			cs = Math.cos(end_rad);
			if (cs != 0.0)
				m_principal = (end.x - getCenterX())/cs;
		}
		double sn = Math.sin(start_rad);
		// If both sines are zero the secondary axis keeps its old value; the principal axis
		// follows the same rule with cosines.
		if (sn != 0.0)
			m_secondary = (start.y - getCenterY())/sn;
		else {
			sn = Math.sin(end_rad);
			if (sn != 0.0)
				m_secondary = (end.y - getCenterY())/sn;
		}
	}

	/**
	 * Only this setter rejects values other than OPEN, CHORD and PIE; the constructors and setArc
	 * store the type as given.
	 */
	public void setArcType(int type) {
		switch (type) {
			case OPEN:
			case CHORD:
			case PIE:
				m_type = type;
				break;
			default:
				throw new IllegalArgumentException("invalid arc type:  " + type);
		}
	}

  public String toString() {
	  return new String("Arc = [" + m_center + ", " + m_principal + ", " + m_secondary + ", " + toDegrees(m_startRadians) + ", " + toDegrees(m_extentRadians) + "]");
  }

	//
	// RectangularShape Methods
	//

	public void setFrame(double x,double y,double w,double h) {
		// NaN inputs become 0 so the rebuilt rectangle has usable numbers; angles and type carry
		// over unchanged.
		if (Double.isNaN(x))
			x = 0.0;
		if (Double.isNaN(y))
			y = 0.0;
		if (Double.isNaN(w))
			w = 0.0;
		if (Double.isNaN(h))
			h = 0.0;
		setArc(new PAN_Rectangle(x,y,w,h),getAngleStart(),getAngleExtent(),getArcType());
	}

	/**
	 * Bounds rectangles are created only through this method, so a subclass can return its own
	 * rectangle type.
	 */
	protected PAN_Rectangle makeBounds(double x,double y,double w,double h) {
		return new PAN_Rectangle(x,y,w,h);
	}

	/**
	 * Widens the unit-circle extremes to include the point at angle rad.
	 */
	private static void updateBounds(double rad, double[] bounds) {
		double x = Math.cos(rad);
		double y = Math.sin(rad);
		bounds[XLEFT] =  Math.min(bounds[XLEFT],x);
 	  bounds[YTOP]  =  Math.min(bounds[YTOP],y);
 	  bounds[XRIGHT]= 	Math.max(bounds[XRIGHT],x);
 	  bounds[YBOT] = 	 Math.max(bounds[YBOT],y);
	}

	public PAN_Rectangle getBounds() {
		if (isEmpty())
			return makeBounds(getX(),getY(),getWidth(),getHeight());

		double[] bounds = new double[4];
		bounds[0] = bounds[1] = bounds[2] = bounds[3] = 0.0;
		// A PIE starts its extremes at the origin so the center is included; other types start
		// inverted (left/top 1, right/bottom -1) so the first update replaces them.
		if (getArcType() != PIE) {
			bounds[0] = bounds[1] = 1.0;
			bounds[2] = bounds[3] = -1.0;
		}
		// Each axis direction inside the sweep adds its extreme; the two end points are added
		// afterward regardless of the half-open angle test.
		if (containsAngleRadians(0.5*Math.PI)) {
			updateBounds( 0.5*Math.PI, bounds);
		}

		if (containsAngleRadians(Math.PI)) { updateBounds( Math.PI, bounds);}
		if (containsAngleRadians(1.5*Math.PI)) { updateBounds( 1.5*Math.PI, bounds);}
		if (containsAngleRadians(2*Math.PI)) { updateBounds( 2*Math.PI, bounds);}

		double angleStart = getAngleStartRadians();
		updateBounds(angleStart,bounds);
		double angleEnd = angleStart + getAngleExtentRadians();
		updateBounds(angleEnd,bounds);

		double width = getWidth();
		double height = getHeight();
		// Converts unit extremes to frame units: left becomes cx + l*a and width (r - l)*a.
		// Example: center (0,0), radius 10, start 0, extent 90 gives l=0, r=1, so x=0 and
		// width=10.
		bounds[XRIGHT] = ((bounds[XRIGHT] - bounds[XLEFT]) * 0.5 * width);
		bounds[YBOT]   = ((bounds[YBOT] - bounds[YTOP]) * 0.5 * height);
		bounds[XLEFT]  = getX() + ((bounds[XLEFT] * 0.5 + 0.5) * width);
		bounds[YTOP]   = getY() + ((bounds[YTOP] * 0.5 + 0.5) * height);

		return makeBounds(bounds[XLEFT], bounds[YTOP],bounds[XRIGHT],bounds[YBOT]);
	}

	/**
	 * Maps degrees into (-180, 180] through concaveRadians.
	 */
	static double normalizeDegrees(double degrees) {
		return toDegrees(concaveRadians(toRadians(degrees)));
	}

	// maps an angle into the range (-PI, PI]
	private static double concaveRadians(double rads) {
		// atan2 of sin and cos wraps any angle; values already in range skip it and stay exact.
		if (rads > Math.PI || rads <= -Math.PI) {
			double sp = Math.sin(rads);
			double cs = Math.cos(rads);
			rads = Math.atan2(sp,cs);
		}
		return rads;
	}

	public boolean containsAngle(double degrees) {
		return containsAngleRadians(toRadians(degrees));
	}

	/**
	 * Membership is half-open, [start, start + extent). Example: start 170, extent 40, angle -170
	 * gives diff -340, then 20 after adding a full turn, which is below 40, so it is inside.
	 */
	private boolean containsAngleRadians(double rad) {
		double angleExtent = getAngleExtentRadians();
		if (angleExtent >= (2* Math.PI) || angleExtent <= -(2*Math.PI)) {
			return true;
		}
		double angle = concaveRadians(rad);
		double angleStartAbs = concaveRadians(getAngleStartRadians());
		double angleDiff = angle - angleStartAbs;
		// A negative sweep is mirrored so the comparison below works for either direction.
		if (angleExtent < 0.0) {
			angleDiff = -angleDiff;
			angleExtent = -angleExtent;
		}
		if (angleDiff < 0.0) {
			angleDiff += (2*Math.PI);
		}

		return (angleDiff >= 0.0 && angleDiff < angleExtent);
	}

	public boolean contains(double x, double y) {
		//  Normalize the coordinates compared to the ellipse
		double principal = getPrincipal();
		if (principal <= 0.0 ) return false;
		// Scaling by the semi-axes turns the ellipse into the unit circle, so the inside test is a
		// squared radius at most 1.
		double normx = (x - getCenterX())/principal;
		double secondary = getSecondary();
		if (secondary <= 0.0) return false;
		double normy = (y - getCenterY())/secondary;
		if (((normx * normx + normy*normy) > 1.0))
			return false;
		// point is in basic ellipse
		double angleExtentAbs = Math.abs(getAngleExtentRadians());
		if (angleExtentAbs >= (2*Math.PI)) {
			return true;
		}
		double normangle = Math.atan2(normy, normx);
		boolean angleInside = containsAngle(toDegrees(normangle));
		// A PIE is exactly the wedge, so the angle decides alone.
		if (m_type == PIE) {
			return angleInside;
		}
		// For OPEN and CHORD the region is bounded by the chord: under a half turn it is the part
		// of the wedge beyond the chord, over a half turn it also takes in the center's side
		// outside the wedge.
		if (angleInside) {
			if (angleExtentAbs >= Math.PI) {
				return true;
			}
			// otherwise, must be outside line
		} else {
			if (angleExtentAbs <= Math.PI) {
				return false;
			}
			// otherwise, must be inside line
		}
		// Side of the chord line for chord and open
		double angleStart = getAngleStartRadians();
		double xp1 = Math.cos(angleStart); double yp1 = Math.sin(angleStart);
		double angleFinal= angleStart + getAngleExtentRadians();
		double xp2 = Math.cos(angleFinal); double yp2 = Math.sin(angleFinal);

		// linein holds when the point and the center get results of equal sign, or either is zero.
		boolean linein = (PAN_Line.relativeCCW(xp1,yp1,xp2,yp2,normx,normy)
	                  * PAN_Line.relativeCCW(xp1,yp1,xp2,yp2, 0.0, 0.0) >= 0);
		return (angleExtentAbs < Math.PI) ? !linein : linein;
	}
  public boolean intersects(PAN_Rectangle other) { return intersects(other.getX(),other.getY(),other.getWidth(),other.getHeight());}
  public boolean intersects(PAN_CtlPoint location, PAN_CtlDimensions size) { return intersects(location.getX(),location.getY(),size.getWidth(),size.getHeight());}
	public boolean intersects(double x, double y, double w, double h) {

		PAN_Rectangle bounds = getBounds();
		// The bounding box is a cheap early reject before any curve test.
		if (!bounds.intersects(x, y, w, h))
			return false;
		PAN_Rectangle rect = new PAN_Rectangle(x,y,w,h);
		if (rect.contains(bounds)) return true;
		// Test the corners of the common area
		PAN_Rectangle.intersect(bounds,rect,rect);
		if (contains(rect.getMin()) ||
				contains(rect.getMax()) ||
				contains(rect.getMinX(), rect.getMaxY()) ||
				contains(rect.getMaxX(), rect.getMinY())) {
			return true;
		}
		// Test for intersections with line
		PAN_CtlPoint pstart = getStartPoint();
		PAN_CtlPoint pend = getEndPoint();
		if (getArcType() == PIE) {
			PAN_CtlPoint pc = getCenter();
			if (rect.intersectsLine(pstart.x, pstart.y, pc.x, pc.y) ||
					rect.intersectsLine(pend.x, pend.y, pc.x, pc.y)) {
				return true;
			}
		} else if (getArcType() == CHORD) {
			if (rect.intersectsLine(pstart.x, pstart.y, pend.x, pend.y)) {
				return true;
			}
		}

		// Last, the curved part is tested against each side of the clipped rectangle.
		if (intersectsX(rect.getMinX(), rect.getMinY(), rect.getMaxY())
				|| intersectsX(rect.getMaxX(), rect.getMinY(), rect.getMaxY()) ||
				intersectsY(rect.getMinY(), rect.getMinX(), rect.getMaxX()) ||
				intersectsY(rect.getMaxY(), rect.getMinX(), rect.getMaxX())) {

			return true;
		}
		return false;
	}

	private boolean intersectsX(double x, double ylt, double ygt) {
		// Intersection of the arc with the vertical segment at x
		// between ylt and ygt

		double cx = (x - getCenterX())/getPrincipal();

		if (Math.abs(cx) > 1.0) return false;

		// acos gives the upper-half angle. Its mirror -ang is checked at the y value cy2
		// reflected about the center.
		double ang = Math.acos(cx);
		double cy = getCenterY() + (getSecondary() * Math.sin(ang));
		double cy2 = getCenterY() - (getSecondary() * Math.sin(ang));

		// The y range may arrive in either order; sorting it keeps the range test simple.
		if (ylt > ygt) {
			double tmp = ylt;
			ylt = ygt;
			ygt = tmp;
		}
		if ((containsAngleRadians(ang) && (ylt <= cy && cy <= ygt))     ||
				(containsAngleRadians(-ang) && (ylt <= cy2 && cy2 <= ygt))) {
			return true;
		}

		return false;
	}

	private boolean intersectsY(double y, double xlt, double xgt) {
		//coordinates resulting in intersections
		//	(x - xc)^2 / a^2 + (y - yc)^2 / b^2 = 1
		//	(x - xc)^2 / a^2 =  1 - (y - yc)^2 / b^2
		//	(x - xc)^2 =  a^2 - (y - yc)^2 * a^2 / b^2
		//	(x - xc) = +- SQRT[ a^2 - (y - yc)^2 * a^2 / b^2]
	double cy = (y - getCenterY())/getSecondary();
		if (Math.abs(cy)>1.0) return false;

		// asin gives the right-side angle in [-PI/2, PI/2]. The left-side point lies at PI-ang,
		// with x reflected around the center.
		double ang = Math.asin(cy);
		double cx1 = getCenterX() + (getPrincipal() * Math.cos(ang));
		// cos(ang + PI) equals -cos(ang), which places the second crossing at angle PI - ang.
		double cx2 = getCenterX() + (getPrincipal() * Math.cos(ang + Math.PI));

		if (xlt > xgt) {
			double tmp = xlt;
			xlt = xgt;
			xgt = tmp;
		}

		if ((containsAngleRadians(ang) && (xlt <= cx1 && cx1 <= xgt)) ||
				(containsAngleRadians(Math.PI - ang) && (xlt <= cx2 && cx2 <= xgt))) {
			return true;
		}
		return false;
	}

	/**
	 * True when the rectangle meets the arc's wedge yet is not wholly inside the full ellipse, so
	 * some of it lies past the curve.
	 */
	public boolean intersectsBorder(PAN_Rectangle r) {
		PAN_Arc pie = new PAN_Arc(this);
		pie.setArcType(PIE);
		boolean fillIntersects = pie.intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
		pie.setAngleExtent(360.0);//extent
		// The extent is set to a full turn so the containment test covers the whole ellipse.
		boolean fillContains = pie.contains(r.getX(), r.getY(),r.getWidth(), r.getHeight());

		return (fillIntersects && ! fillContains);

	}
  public boolean contains(double x,double y,double w,double h) {return contains(x,y,w,h,null);}
  public boolean contains(PAN_Rectangle r) { return contains(r.getX(),r.getY(),r.getWidth(),r.getHeight(),r);}
  public boolean contains(PAN_CtlPoint location, PAN_CtlDimensions size) { return contains(new PAN_Rectangle(location,size));}
	private boolean contains(double x, double y, double w, double h, PAN_Rectangle r) {
		// Corner tests are not enough for a PIE over a half turn, because its notch between the
		// two radii can cut the rectangle while all corners stay inside.
		if (contains(x, y) && contains(x+w,y) && contains(x,y+h) && contains(x+w, y+h)) {
			if (Math.abs(getAngleExtent()) >= 360.0)
				return true;
			// Only a PIE wider than a half circle needs its two radii
			// checked against the rectangle.
			if (m_type != PIE || Math.abs(getAngleExtentRadians()) <= Math.PI)
				return true;

			// Solve for intersection between rectangle and line segments
			if (r == null) {
				r = new PAN_Rectangle(x,y,w,h);
			}
			double rad = getPrincipal();
			double rsec = getSecondary();
			double cx = getCenterX();
			double cy = getCenterY();
			double rmin = getAngleStartRadians();
			// Each radius runs from the center to the parametric point at the start and end
			// angles; a crossing means the notch enters the rectangle.
			if (r.intersectsLine(cx, cy,
					cx + (rad * Math.cos(rmin)),
					cy + (rsec * Math.sin(rmin)))) {
				return false;
			}
			rmin += getAngleExtentRadians();
			if (r.intersectsLine(cx, cy,
					cx + (rad * Math.cos(rmin)),
					cy + (rsec * Math.sin(rmin)))) {
				return false;
			}
			return true;
		}
		return false;
	}

  public PAN_CtlPolygon toPolygon(double xfactor, double tfactor, PAN_CtlPolygon result) {
    double eax = getPrincipal();
    double eay = getSecondary();
    double rad = getAngleStartRadians();
    double angExt = getAngleExtentRadians();
    double xmin = 1;
    double xmax = 0;
    double ymin = 0;
    double ymax = 0;
    // r is the semi-axis diagonal and rScaled its size after scaling by xfactor; tiny arcs keep
    // MIN_ARC_POINTS.
    double r = Math.sqrt(eax * eax + eay * eay);
    int numPoints = MIN_ARC_POINTS;
    double rScaled = r * xfactor;

    if (rScaled > 2) {
      if (Math.abs(getAngleExtent()) > 180) {
        // Sweeps over a half turn use about two points per scaled unit of r.
        numPoints = 2 + 2 * (int) Math.rint(rScaled);
      } else {
        double rHalf = 0.5 * angExt;
        double arcHalf = rad + rHalf;
        double xm = Math.cos(arcHalf);
        double ym = Math.sin(arcHalf);
        xm = eax * xm;
        ym = eay * ym;
        // Here r becomes the distance from the center to the middle of the arc.
        r = Math.sqrt(xm * xm + ym * ym);
        //sin of complement of rHalf
        double theta = (1 - Math.sin((Math.PI/2) - Math.abs(rHalf)));
        // theta is 1 - cos(half sweep). Example: radius 100, extent 90, xfactor 1 gives 100*0.293
        // rounded to 29, so 60 points, clamped below to 40.
        numPoints = 2 + 2 * (int) Math.rint(r * theta * xfactor);
      }

    }

    if (numPoints < MIN_ARC_POINTS) {
      numPoints = MIN_ARC_POINTS;
    }
    if (numPoints > MAX_ARC_POINTS) {
      numPoints = MAX_ARC_POINTS;
    }

    // increase the number of points when a step is shorter than tfactor
    double tstep = (angExt / (numPoints - 1));

    if ((tfactor > 0)&& (Math.abs(tstep * r * xfactor) < tfactor)) {
      // A step shorter than tfactor shrinks the count to about sweep*r*xfactor/tfactor. Example:
      // 40 points over 90 degrees at r=100 step about 4.03; with tfactor 10 this gives 15 points,
      // raised only to MIN_ARC_POINTS.
      int newn = (int) Math.abs(angExt * r * xfactor / tfactor);
      if (newn < MIN_ARC_POINTS) {
        newn = MIN_ARC_POINTS;
      }
      tstep = angExt / (newn - 1);
      numPoints = newn;
    }

    if (result == null) {
      result = new PAN_CtlPolygon(numPoints);
    } else {
      // Existing points in result are kept; the new points are appended after them.
      result.ensureCapacity(result.npoints + numPoints);
    }

    double sinRad0 = Math.sin(rad);
    double cosRad0 = Math.cos(rad);
    //base points
    double xp = eax * cosRad0;
    double yp = eay * sinRad0;
    //tangent values
    double xpr = -eax * sinRad0;
    double ypr = eay * cosRad0;

    //steping angle (tstep) rotation constants
    double cosRadStep = Math.cos(tstep);
    double sinRadStep = Math.sin(tstep);

    PAN_CtlPoint center = getCenter();

    // With step angExt/(n-1), n points cover start through start+extent inclusive.
    for (int i = 0; i < numPoints; i++) {
      result.addPoint(xp + center.x, yp + center.y);
      //rotated points representing angle direction
      double xpn = xp * cosRadStep + xpr * sinRadStep;
      double ypn = yp * cosRadStep + ypr * sinRadStep;
      // The derivative rotates too, as (x' cos s - x sin s), keeping the pair consistent for the
      // next step.
      xpr = xpr * cosRadStep - xp * sinRadStep;
      ypr = ypr * cosRadStep - yp * sinRadStep;
      xp = xpn;
      yp = ypn;
    }

    return result;
  }
}
