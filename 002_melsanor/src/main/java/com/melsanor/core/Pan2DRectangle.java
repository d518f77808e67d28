package com.melsanor.core;

import java.io.Serializable;

/**
 * A Pan2DRectangle. Sets closed property to true.
 */
public class Pan2DRectangle extends Pan2DPoly implements Pan2DGeometry, Serializable {
    static final long serialVersionUID = 7952631736314002565L;

    /**
     * Get the geometry type.
     * @return 32 (rectangle)
     */
    @Override
    public int getGeometryType() {
        return 32;
    }

    /**
     * @see Pan2DPoly#isClosed()
     */
    @Override
    public boolean isClosed() {
        // Always closed, whatever setClosed was given, so Pan2DPoly.contains can count fill
        // crossings for a nonzero fill mode.
        return true;
    }

    /**
     * @see Pan2DGeometry#isFilled()
     */
    @Override
    public boolean isFilled() {
        return false;
    }
    /**
     * Get the number of bounding geometry elements for this Pan2DRectangle,
     * one per edge.
     * @return number of elements comprising this bounding geometry
     */
    @Override
    public int getNumBoundingGeometries() {
        // Edges come from consecutive points only, so four points give three edges unless the
        // first point is repeated at the end.
        return super.getNumBoundingGeometries();
    }

    /**
     * @see Pan2DGeometry#getBoundingGeometry(int, Pan2DGeometryPool).
     * Gets the i'th bounding geometry element.
     */
    @Override
    public Pan2DGeometry getBoundingGeometry(int ord,
            Pan2DGeometryPool pool) {
        return super.getBoundingGeometry(ord, pool);
    }

    /**
     * @see Pan2DGeometry#accept(Pan2DGeometryVisitor).
     * Applies a visitor.
     */
    @Override
    public void accept(Pan2DGeometryVisitor visitor) {
        visitor.visitRectangle(this);
    }
}
