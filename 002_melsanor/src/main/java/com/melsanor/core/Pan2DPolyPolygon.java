package com.melsanor.core;

import java.io.Serializable;

/**
 * An array of Pan2DPoly representing a polygon.
 */

public class Pan2DPolyPolygon implements Pan2DGeometry, Serializable {
    static final long serialVersionUID = 413423706312589137L;

    /**
     * Number of Pan2DPoly in array.
     */
    private int size = 0;
    /**
     * Array of Pan2DPoly.
     */
    private Pan2DPoly[] polys = null;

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
     * @return 16 (poly polygon)
     */
    public int getGeometryType() {
        return 16;
    }

    /**
     * Add a Pan2DPoly to the array.
     * @param poly  Pan2DPoly
     */
    public void addPoly(Pan2DPoly poly) {
        // The array grows by at least double, so a series of adds costs amortized constant time.
        ensureCapacity(size + 1);
        polys[size++] = poly;
    }

    /**
     * Get the number of Pan2DPoly.
     * @return the number of Pan2DPoly
     */
    public int getNumPoly() {
        return size;
    }
    /**
     * Get the Pan2DPoly at given ordinal.
     * @return the Pan2DPoly at given ordinal, or null if out of range.
     */
    public Pan2DPoly getPoly(int ord) {
        if (0 <= ord && ord < size) {
            return polys[ord];
        } else {
            return null;
        }
    }
    /**
     * Ensures that the array is the given size.
     * @param capacity size.
     */
    public void ensureCapacity(int capacity) {
        if (this.polys == null) {
            this.polys = new Pan2DPoly[capacity];
        } else if (capacity > this.polys.length) {
            // For example, with length 4 and capacity 5 the new length is 8. The old entries are
            // copied and size is unchanged.
            Pan2DPoly[] array = new Pan2DPoly[Math.max(capacity, 2 * this.polys.length)];
            if (this.polys.length > 0) {
                System.arraycopy(this.polys, 0, array, 0, this.polys.length);
            }
            this.polys = array;
        }
    }

    /**
     * Is filled?
     * @return false (always)
     */
    public boolean isFilled() {
        return false;
    }

    /**
     * Contains the point?
     * @param p Candidate point
     * @return true if contains the point, false otherwise
     */
    public boolean contains(PAN_CtlPoint p) {
        // A hit counts only on an edge of a member poly. Fill and the member polys' own contains
        // are not used. A new pool is made on every call.
        int numBBoxes = getNumBoundingGeometries();
        Pan2DGeometryPool pool = new Pan2DGeometryPool();
        for (int i = 0; i < numBBoxes; i++) {
            Pan2DGeometry bbox = getBoundingGeometry(i, pool);
            if (bbox.contains(p)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Gets the number of bounding geometry elements.
     * @return sum of all poly's number of bounding geometry.
     */
    public int getNumBoundingGeometries() {
        int numTotal = 0;
        for (int ord = 0; ord < size; ord++) {
            // Every slot below size must hold a poly that is not null; addPoly(null) would make
            // this throw.
            numTotal += polys[ord].getNumBoundingGeometries();
        }
        return numTotal;
    }
    /**
     * Gets the bounding geometry shape at the given index.
     */
    public Pan2DGeometry getBoundingGeometry(int ord,
            Pan2DGeometryPool pool) {
        // The global index is turned into (poly, local edge). For example, with polys having 3 and
        // 2 edges, ord 4 maps to poly 1, edge 1.
        int nPoly = 0;
        int nBBox = ord;
        for (; nPoly < size; nPoly++) {
            int n = polys[nPoly].getNumBoundingGeometries();
            if (nBBox < n) {
                break;
            }
            nBBox -= n;
        }
        // If ord is not less than the total count, nPoly equals size and this indexes past the
        // stored polys.
        return polys[nPoly].getBoundingGeometry(nBBox, pool);
    }
    /**
     * Applies a visitor.
     * @see Pan2DGeometry#accept(Pan2DGeometryVisitor)
     */
    public void accept(Pan2DGeometryVisitor visitor) {
        visitor.visitPolyPolygon(this);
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
     * Set the thickness of this geometry.
     * @see Pan2DGeometry#setThickness(double)
     */
    public void setThickness(double thickness) {
        m_thickness = thickness;
    }

    /**
     * Get the thickness of this geometry.
     * @see Pan2DGeometry#getThickness()
     */
    public double getThickness() {
        return m_thickness;
    }

    /**
     * Reset to defaults.
     */
    public void reset() {
        size = 0;
        // The array is dropped and not just cleared, so the next addPoly allocates a new one of
        // size 1.
        polys = null;
        m_layerIndex = -1;
        m_thickness = -1.0;
    }
}
