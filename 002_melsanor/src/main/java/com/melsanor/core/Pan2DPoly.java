package com.melsanor.core;

import java.io.Serializable;

/**
 * A Pan2DPoly is a generic polygon, which
 * can have any number of points.
 * The polygon is closed if isClosed
 * is true.
 * The bounding geometry for a Pan2DPoly consists of
 * a vector of edges each represented by a Pan2DLine.
 */

public class Pan2DPoly extends PAN_CtlPolygon implements Pan2DGeometry, Serializable {
    static final long serialVersionUID = -5131478950222897713L;

    private boolean isClosed = false;
    private byte fillMode = 0;

    /**
     * Layer index to use for this bounding geometry shape.
     */
    private int m_layerIndex = -1;

    /**
     * The thickness for this geometry.
     */
    private double m_thickness = -1.0;

    /**
     * Get the geometry type.
     * @return 8 (poly)
     */
    public int getGeometryType() {
        return 8;
    }

    /**
     * Is this polygon closed?
     * @return is closed?
     */
    public boolean isClosed() {
        return isClosed;
    }
    /**
     * Set the closed property.
     * @param closed    isClosed property
     */
    public void setClosed(boolean closed) {
        isClosed = closed;
    }
    /**
     * Sets fill mode.
     * @param fmode     fill mode
     */
    public void setFillMode(byte fmode) {
        this.fillMode = fmode;
    }
    /**
     * Get fill mode.
     * @return fill mode
     */
    public byte getFillMode() {
        return fillMode;
    }

    /**
     * Is filled?
     * @return false (always)
     */
    public boolean isFilled() {
        return false;
    }

    /**
     * Does this polygon contain(hit) the given point?
     * @param testPoint test point
     * @return true if contains the point; else false
     */
    @Override
    public boolean contains(PAN_CtlPoint testPoint) {
        double num;
        double denom;
        // Interior hits count only when the poly is closed and has a nonzero fill mode. Otherwise
        // only points on an edge return true.
        boolean fillPolygon = getFillMode() != 0 && isClosed();
        int numPoints = getNumPoints();

        int count = 0;
        // Only consecutive points are tested. A closed poly is not joined from the last point back
        // to the first here, so the closing edge must already appear as a repeated point in the
        // list.
        for (int n = 0; n < numPoints - 1; n++) {
            PAN_CtlPoint p1 = points[n];
            PAN_CtlPoint p2 = points[n + 1];
            // Each edge is put in order so that p1 has the lower y. This keeps the sign of num the
            // same for the crossing count.
            if (p2.y < p1.y) {
                PAN_CtlPoint temp = p1;
                p1 = p2;
                p2 = temp;
            }
            num = (testPoint.x - p1.x) * (p2.y - p1.y) - (p2.x - p1.x) * (testPoint.y - p1.y);
            // An edge with zero length makes denom 0. num is then 0 as well and proj becomes NaN,
            // so that edge is neither counted as a hit nor crossed.
            denom = (p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y);
            if (Math.abs(num) <= 1e-07 * denom) {
                // Test for points on a segment
                double proj = ((testPoint.x - p1.x) * (p2.x - p1.x) + (testPoint.y - p1.y) * (p2.y - p1.y)) / denom;
                if (proj >= -1e-07 && proj <= 1.0000001) {
                    return true;
                }
            }

            if (fillPolygon) {
                // This is a ray-casting crossing count using a half-open span in y, so a vertex
                // shared by two edges is counted only once.
                if (num < 0.0 && testPoint.y < p2.y && testPoint.y >= p1.y) {
                    count++;
                }
            }
        }

        return count % 2 != 0;
    }

    /**
     * Get the number of bounding geometry elements.
     */
    public int getNumBoundingGeometries() {
        // There is one edge per pair of consecutive points. With fewer than two points this gives
        // 0 or -1.
        return getNumPoints() - 1;
    }

    /**
     * Get the bounding geometry shape at the given index.
     */
    public Pan2DGeometry getBoundingGeometry(int ord,
            Pan2DGeometryPool pool) {
        Pan2DLine line = pool.getLine();
        // ord must be in [0, getNumPoints()-2]; there is no range check.
        line.p1.setPoint(points[ord]);
        line.p2.setPoint(points[ord + 1]);
        line.setInfinite((byte) 0);
        return line;
    }

    /**
     * Apply a visitor.
     * @see Pan2DGeometry#accept(Pan2DGeometryVisitor)
     */
    public void accept(Pan2DGeometryVisitor visitor) {
        visitor.visitPoly(this);
    }

    /**
     * Set layer index.
     * @see Pan2DGeometry#setLayerIndex(int)
     */
    public void setLayerIndex(int layerIndex) {
        m_layerIndex = layerIndex;
    }

    /**
     * Get layer index.
     * @see Pan2DGeometry#getLayerIndex()
     */
    public int getLayerIndex() {
        return m_layerIndex;
    }

    /**
     * Set thickness.
     * @see Pan2DGeometry#setThickness(double)
     */
    public void setThickness(double thickness) {
        m_thickness = thickness;
    }

    /**
     * Get thickness.
     * @see Pan2DGeometry#getThickness()
     */
    public double getThickness() {
        return m_thickness;
    }

    public String toString() {
        return "Pan2DPoly, closed = " + this.isClosed()
        + " fill = " + this.getFillMode()
        + " polygon = " + super.toString();
    }
}
