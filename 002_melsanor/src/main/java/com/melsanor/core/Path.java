package com.melsanor.core;

import java.io.Serializable;

/**
 * Represents a path as a list of points and tags.
 */
public class Path implements Serializable {
    static final long serialVersionUID = 2115369879774109279L;

    private byte m_fillMode = 0;
    private int m_nTags = 0;
    private byte[] m_tags = null;
    private int m_nPoints = 0;
    private PAN_CtlPoint[] m_points = null;

    /**
     * Get fill mode.
     * @return fill mode
     */
    public byte getFillMode() {
        return m_fillMode;
    }
    /**
     * Set fill mode.
     * @param mode fill mode
     */
    public void setFillMode(byte mode) {
        m_fillMode = mode;
    }

    /**
     * Get tag array.
     * @return tag array
     */
    public byte[] getTags() {
        // The arrays may be longer than the counts. Only the first getTagCount() tags and the
        // first m_nPoints points are valid.
        return m_tags;
    }
    /**
     * Get total number of tags.
     * @return total number of tags.
     */
    public int getTagCount() {
        return m_nTags;
    }

    /**
     * Get point array.
     * @return point array.
     */
    public PAN_CtlPoint[] getPoints() {
        return m_points;
    }

    /**
     * Ensure capacity of point container.
     * @param capacity ensure capacity
     */
    private void ensurePointCapacity(int capacity) {
        if (m_points == null) {
            m_points = new PAN_CtlPoint[capacity];
        } else if (capacity > m_points.length) {
            PAN_CtlPoint[] array = new PAN_CtlPoint[Math.max(capacity, 2 * m_points.length)];
            if (m_points.length > 0) {
                System.arraycopy(m_points, 0, array, 0, m_points.length);
            }
            m_points = array;
        }
    }
    /**
     * Ensure capacity of tag container.
     * @param capacity ensure capacity
     */
    private void ensureTagCapacity(int capacity) {
        if (m_tags == null) {
            m_tags = new byte[capacity];
        } else if (capacity > m_tags.length) {
            byte[] array = new byte[Math.max(capacity, 2 * m_tags.length)];
            if (m_tags.length > 0) {
                System.arraycopy(m_tags, 0, array, 0, m_tags.length);
            }
            m_tags = array;
        }
    }

    /**
     * Add point.
     * @param pt control point
     */
    public void addPoint(PAN_CtlPoint pt) {
        ensurePointCapacity(m_nPoints + 1);
        // Slots are reused. A point object already left in the array is overwritten in place, and
        // the caller's point is never stored.
        PAN_CtlPoint pt1 = m_points[m_nPoints];
        if (pt1 == null) {
            pt1 = new PAN_CtlPoint(pt);
        } else {
            pt1.x = pt.x;
            pt1.y = pt.y;
            pt1.z = pt.z;
        }
        m_points[m_nPoints] = pt1;
        m_nPoints++;
    }
    /**
     * Add tag.
     * @param tag path tag
     */
    public void addTag(byte tag) {
        ensureTagCapacity(m_nTags + 1);
        m_tags[m_nTags] = tag;
        m_nTags++;
    }

    /**
     * Get bounding box of this path instance.
     * @param range saves the returned computed bounds
     * @return bounding box
     */
    public PAN_CtlRange getBounds(PAN_CtlRange range) {
        // A reused range is emptied first, as createEmptyRange() makes it: each min at +MAX_VALUE
        // and each max at -MAX_VALUE.
        if (range == null) {
            range = PAN_CtlRange.createEmptyRange();
        } else {
            range.setRange(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
        }
        for (int i = 0; i < m_nPoints; i++) {
            range.add(m_points[i]);
        }
        return range;
    }
}
