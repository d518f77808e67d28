package com.melsanor.core;

import java.io.Serializable;

/**
 * A Pan2DLine.
 * These can be finite or infinite and are represented internally by
 * a PAN_Line.
 * Depending on its m_infinite setting, its bounding geometry is either
 * a Pan2DPoint or Pan2DLine.
 */
public class Pan2DLine extends PAN_Line implements Pan2DGeometry, Serializable {
    static final long serialVersionUID = -968825458789994283L;

    /**
     * Infinite type: 0 finite at both ends, 1 unbounded at both ends,
     * 2 bounded at the origin only.
     */
    private byte m_infinite;

    /**
     * Layer index to use for this bounding geometry shape.
     */
    private int m_layerIndex = -1;
    /**
     * The thickness for this geometry.
     */
    private double m_thickness = -1.0;

    /**
     * Constructor.
     */
    public Pan2DLine() {
        this(new PAN_CtlPoint(), new PAN_CtlPoint(1.0, 0.0, 0.0), (byte) 0);
    }
    /**
     * Constructor.
     * @param origin        start point
     * @param direction     direction vector
     * @param infinite      infinite type
     */
    public Pan2DLine(PAN_CtlPoint origin, PAN_CtlPoint direction, byte infinite) {
        // p2 is stored as origin + direction, not as the direction itself. getDirection recomputes
        // the direction as p2 - p1.
        super(origin.x, origin.y, origin.x + direction.x, origin.y + direction.y);
        m_infinite = infinite;
    }

    /**
     * Set line.
     * @param origin    origin point
     * @param direction direction vector
     * @param infinite  infinite type
     */
    public void setLine(PAN_CtlPoint origin, PAN_CtlPoint direction, byte infinite) {
        p1.setPoint(origin.x, origin.y);
        p2.setPoint(origin.x + direction.x, origin.y + direction.y);
        m_infinite = infinite;
    }

    /**
     * Infinite type 1 is set when infiniteNeg is true, and 2 when only infinitePos is true. A
     * line unbounded only at the negative end is stored as type 1. When neither flag is true,
     * m_infinite is 0.
     */
    public void setLine(PAN_Line line, boolean infinitePos, boolean infiniteNeg) {
        super.setLine(line);
        if (!infinitePos && !infiniteNeg) {
            m_infinite = 0;
        } else if (infinitePos && !infiniteNeg) {
            m_infinite = 2;
        } else {
            m_infinite = 1;
        }
    }

    /**
     * Get the geometry type.
     * @return 2 (line)
     */
    public int getGeometryType() {
        return 2;
    }

    /**
     * Set the infinite type.
     * @param infinite infinite type
     */
    public void setInfinite(byte infinite) {
        m_infinite = infinite;
    }
    /**
     * Get the infinite type.
     * @return infinite type
     */
    public byte getInfinite() {
        return m_infinite;
    }

    /**
     * Set origin point.
     * @param point origin point
     */
    public void setOrigin(PAN_CtlPoint point) {
        if (p1 == null) {
            p1 = new PAN_CtlPoint();
        }
        p1.setPoint(point);
    }

    /**
     * Get origin point.
     * @return origin point
     */
    public PAN_CtlPoint getOrigin() {
        return getOrigin(null);
    }
    /**
     * Get origin point. Input saved point is returned if input != null.
     * @param input input saved point
     * @return origin point
     */
    public PAN_CtlPoint getOrigin(PAN_CtlPoint input) {
        if (input == null) {
            input = new PAN_CtlPoint();
        }
        input.setPoint(p1);
        return input;
    }
    /**
     * Set direction.
     * @param direction direction point
     */
    public void setDirection(PAN_CtlPoint direction) {
        // The direction is stored relative to the current origin, so setOrigin should be called
        // before setDirection.
        if (p1 == null) {
            throw new NullPointerException("Origin is null");
        }
        if (p2 == null) {
            p2 = new PAN_CtlPoint();
        }
        p2.setPoint(p1.x + direction.x, p1.y + direction.y);
    }

    /**
     * Get direction vector.
     * @return direction vector
     */
    public PAN_CtlPoint getDirection() {
        return getDirection(null);
    }
    /**
     * Get direction vector.
     * @param input saved direction vector
     * @return direction vector
     */
    public PAN_CtlPoint getDirection(PAN_CtlPoint input) {
        if (input == null) {
            input = new PAN_CtlPoint();
        }
        input.setPoint(p2.x - p1.x, p2.y - p1.y);
        return input;
    }

    /**
     * Get start point.
     * @return start point
     */
    public PAN_CtlPoint getStartPoint() {
        return this.getP1();
    }
    /**
     * Get end point.
     * @return end point
     */
    public PAN_CtlPoint getEndPoint() {
        return this.getP2();
    }
    /**
     * Is filled (always false for Pan2DLine).
     * @return false always
     */
    public boolean isFilled() {
        return false;
    }

    public boolean contains(PAN_CtlPoint testPoint) {
        // A line with zero length, where both deltas are under 1e-07, is treated as a point and
        // needs an exact coordinate match. Without this check, denom near zero would make the
        // projection below divide by almost nothing.
        if ((Math.abs(p2.x - p1.x) < 1e-07)
            && (Math.abs(p2.y - p1.y) < 1e-07)) {
            return (testPoint.x == p1.x && testPoint.y == p1.y);
        }
        // num is the cross product of the direction and (test - origin). Comparing it with 1e-07 *
        // denom scales the tolerance by the squared length, so the test does not depend on the
        // size of the line.
        double num = (p2.x - p1.x) * (testPoint.y - p1.y) - (p2.y - p1.y) * (testPoint.x - p1.x);
        double denom = (p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y);
        if (Math.abs(num) > 1e-07 * denom) {
            // Test for points on the line
            return false;
        }
        if (m_infinite == 1) {
            return true;
        }
        // proj is the position along p1 to p2, with 0 at the origin and 1 at the end point. For
        // example, p1=(0,0), p2=(2,0) and test=(1,0) give proj=0.5.
        double proj = ((testPoint.x - p1.x) * (p2.x - p1.x) + (testPoint.y - p1.y) * (p2.y - p1.y)) / denom;
        // Finite lines accept proj only within [0,1] plus a 1e-07 slack at each end. Type 2
        // rejects only points behind the origin.
        if (m_infinite == 0 && (proj < -1e-07 || proj > 1.0000001)) {
            return false;
        } else if (m_infinite == 2 && (proj < -1e-07)) {
            return false;
        }

        return true;
    }

    /**
     * Get the number of bounding geometry elements.
     * @see Pan2DGeometry#getNumBoundingGeometries()
     */
    public int getNumBoundingGeometries() {
        if (m_infinite == 0) {
            return 2;
        }

        // Infinite
        return 1;
    }

    /**
     * Get the bounding geometry shape at the given index.
     * @see Pan2DGeometry#getBoundingGeometry(int, Pan2DGeometryPool)
     */
    public Pan2DGeometry getBoundingGeometry(int ord,
            Pan2DGeometryPool pool) {
        // Bounding geometry here depends on the type. Type 0 gives two end points chosen by ord (0
        // for p1, anything else for p2). Type 2 gives its single origin point. Any other value
        // gives a copy of the line that keeps the same infinite type.
        if (m_infinite == 0) {
            Pan2DPoint pt = pool.getPoint();
            if (ord == 0) {
                pt.setPoint(p1);
            } else {
                pt.setPoint(p2);
            }
            return pt;
        } else if (m_infinite == 2) {
            Pan2DPoint pt = pool.getPoint();
            pt.setPoint(p1);
            return pt;
        } else {
            // The pooled line's p1 and p2 are written in place, so the pool is expected to return
            // lines whose points are not null.
            Pan2DLine line = pool.getLine();
            line.p1.setPoint(p1);
            line.p2.setPoint(p2);
            line.m_infinite = m_infinite;
            return line;
        }
    }

    /**
     * Apply a visitor.
     * @see Pan2DGeometry#accept(Pan2DGeometryVisitor)
     */
    public void accept(Pan2DGeometryVisitor visitor) {
        visitor.visitLine(this);
    }

    /* is-equal */
    public boolean equals(Object obj) {
        // Equality compares only the infinite type, origin and direction. Layer index and
        // thickness are ignored. hashCode is not overridden here.
        if (obj instanceof Pan2DLine) {
            Pan2DLine other = (Pan2DLine) obj;
            return (getInfinite() == other.getInfinite() &&
                    this.getOrigin().equals(other.getOrigin()) &&
                    this.getDirection().equals(other.getDirection()));
        }
        return false;
    }

    /**
     * Set layer index.
     * @param layerIndex   layer index
     */
    public void setLayerIndex(int layerIndex) {
        m_layerIndex = layerIndex;
    }
    /**
     * Get layer index.
     * @return   layer index
     */
    public int getLayerIndex() {
        return m_layerIndex;
    }

    /**
     * Set thickness.
     * @param   thickness thickness
     */
    public void setThickness(double thickness) {
        m_thickness = thickness;
    }

    /**
     * Get thickness.
     * @return thickness thickness.
     */
    public double getThickness() {
        return m_thickness;
    }

    public String toString() {
        return "Pan2DLine : infinite: " + getInfinite() + ", origin:" + getOrigin()
        + ", direction = " + getDirection() + ", endpoint:" + getEndPoint();
    }
}
