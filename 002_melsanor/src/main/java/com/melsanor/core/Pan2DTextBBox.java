package com.melsanor.core;

import java.io.Serializable;

/**
 * A Pan2DTextBBox is a non-rotating or rotating rectangle.
 */
public class Pan2DTextBBox extends Pan2DRectangle implements Pan2DGeometry, Serializable {
    static final long serialVersionUID = -8983955812248186365L;

    /**
     * Layer index to use for this bbox.
     */
    private int m_layerIndex = -1;

    /**
     * Type 64 identifies text boxes. Hit tests ignore them, since contains is false and there are
     * no bounding elements.
     */
    public int getGeometryType() {
        return 64;
    }

    /**
     * Is filled?
     * @return false always
     */
    public boolean isFilled() {
        return false;
    }

    /**
     * Does this polygon contain(hit) the given point?
     * @param testPoint point to check.
     * @return false always
     */
    @Override
    public boolean contains(PAN_CtlPoint testPoint) {
        return false;
    }

    /**
     * Get the number of bounding geometry elements for this Pan2DTextBBox.
     * should have no bounding geometry elements
     */
    @Override
    public int getNumBoundingGeometries() {
        return 0;
    }

    /**
     * Get the bounding geometry element; a Pan2DTextBBox has none.
     * @return null always
     */
    @Override
    public Pan2DGeometry getBoundingGeometry(int ord,
            Pan2DGeometryPool pool) {
        return null;
    }

    /**
     * Applies a visitor to this Pan2DTextBBox.
     * @param visitor the visitor to apply
     * @see Pan2DGeometryVisitor
     */
    public void accept(Pan2DGeometryVisitor visitor) {
        visitor.visitTextBBox(this);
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
}
