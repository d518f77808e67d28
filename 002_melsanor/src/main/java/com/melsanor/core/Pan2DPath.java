package com.melsanor.core;

import java.io.Serializable;

/**
 * A Pan2DPath implements Pan2DGeometry around a PAN_Shape.
 */
public class Pan2DPath implements Pan2DGeometry, Serializable {

    private PAN_Shape m_path = null;

    /**
     * The thickness for this geometry.
     */
    private double m_thickness = -1.0;

    /**
     * Layer index to use for this geometry.
     */
    private int m_layerIndex = -1;

    /**
     * Constructor.
     */
    public Pan2DPath() {
    }
    /**
     * Constructor.
     * @param path      internal path
     */
    public Pan2DPath(PAN_Shape path) {
        // The shape is stored by reference, so callers that change it later will also change this
        // geometry.
        m_path = path;
    }
    /**
     * Get the internal contained path.
     * @return the internal contained path
     */
    public PAN_Shape GetInternalShape() {
        return m_path;
    }

    /**
     * Get the geometry type.
     * @return 128 (path)
     */
    public int getGeometryType() {
        return 128;
    }
    /**
     * Is filled?
     * @return false always
     */
    public boolean isFilled() {
        return false;
    }
    /**
     * Does this shape contain(hit) the given point?
     * @param point hit point
     * @return true if contains the point; else false.
     * @see PAN_Shape#contains(PAN_CtlPoint)
     */
    public boolean contains(PAN_CtlPoint point) {
        // A Pan2DPath built with no shape never reports a hit.
        if (m_path == null) {
            return false;
        }

        return m_path.contains(point);
    }
    /**
     * Get the number of bounding geometries for this Pan2DPath.
     * @return zero
     */
    public int getNumBoundingGeometries() {
        // no bounding geometry is calculated for hit testing of a path
        return 0;
    }
    /**
     * Get the i'th bounding geometry.
     * @param ord   ordinal
     * @param pool  pool of Pan2DGeometry
     * @return null
     */
    public Pan2DGeometry getBoundingGeometry(int ord,
            Pan2DGeometryPool pool) {
        return null;
    }

    /**
     * Apply a visitor.
     * @see Pan2DGeometry#accept(Pan2DGeometryVisitor)
     */
    public void accept(Pan2DGeometryVisitor visitor) {
        visitor.visitPath(this);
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

}
