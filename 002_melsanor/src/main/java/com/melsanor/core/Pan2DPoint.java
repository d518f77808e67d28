package com.melsanor.core;

import java.io.Serializable;

/**
 * A Pan2DPoint is a point.
 */
public class Pan2DPoint extends PAN_CtlPoint implements Pan2DGeometry, Serializable {

    static final long serialVersionUID = 4501033877037234770L;

    /**
     * Layer index to use for this bounding geometry .
     */
    private int m_layerIndex = -1;

    /**
     * Get geometry type.
     * @return 1 (point)
     */
    public int getGeometryType() {
        return 1;
    }

    /**
     * Is filled?
     * @return false always
     */
    public boolean isFilled() {
        return false;
    }

    /**
     * Does this point contain(hit) the given point.
     * @return true if contains the point; else false.
     */
    public boolean contains(PAN_CtlPoint testPoint) {
        // The match is exact, with no tolerance, unlike the checks in Pan2DLine and Pan2DPoly.
        return (this.x == testPoint.x && this.y == testPoint.y);
    }

    /**
     * Get the number of bounding geometries for this Pan2DPoint.
     * @return always 1
     */
    public int getNumBoundingGeometries() {
        return 1;
    }

    /**
     * Get the i'th bounding geometry.
     * @param ord   ordinal
     * @param pool  pool of Pan2DGeometry
     * @return a copy of this point.
     */
    public Pan2DGeometry getBoundingGeometry(int ord,
            Pan2DGeometryPool pool) {
        // This returns a pooled copy, not this object, so callers may change the result without
        // moving this point. ord is ignored because there is only one element.
        Pan2DPoint pt = pool.getPoint();
        pt.setPoint(this.x, this.y);
        return pt;
    }

    /**
     * Apply a visitor.
     * @see Pan2DGeometry#accept(Pan2DGeometryVisitor)
     */
    public void accept(Pan2DGeometryVisitor visitor) {
        visitor.visitPoint(this);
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
        // not supported for point; ignore
    }

    /**
     * Get thickness.
     * @see Pan2DGeometry#getThickness()
     */
    public double getThickness() {
        // Thickness is fixed at -1.0, the same "unset" value the other geometries use by default,
        // because setThickness ignores its input.
        return -1.0;
    }
}
