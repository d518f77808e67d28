/*
 * Hands out one reusable geometry object per type, creating each lazily on first request and
 * returning that same instance on every later call to this pool. Pan2DArc.getBoundingGeometry
 * fills these shared objects in place, so a result stays valid only until the next request of the
 * same type.
 */
package com.melsanor.core;

/**
 * This class implements the pool of Pan2DGeometry
 */
public class Pan2DGeometryPool {

    /**
     * Each field stays null until its getter first runs.
     */
    private Pan2DPoint m_point = null;

    private Pan2DLine m_line = null;

    private Pan2DPoly m_poly = null;

    private Pan2DRectangle m_rect = null;

    private Pan2DArc m_arc = null;

    private Pan2DPolyPolygon m_polyPolygon = null;

    private Pan2DTextBBox m_textBBox = null;

    public Pan2DGeometryPool() {
    }

    public Pan2DPoint getPoint() {

		if (m_point == null)
			m_point = new Pan2DPoint();

		return m_point;

    }

    public Pan2DLine getLine() {

		if (m_line == null)
			m_line = new Pan2DLine();

		return m_line;

    }

    public Pan2DPoly getPoly() {

		if (m_poly == null)
			m_poly = new Pan2DPoly();

		return m_poly;
    }

    public Pan2DRectangle getRectangle() {

		if (m_rect == null)
			m_rect = new Pan2DRectangle();

		return m_rect;

    }

    /**
     * The first call builds a unit circle through the Pan2DArc default constructor; later calls
     * return that arc with whatever values its last user wrote.
     */
    public Pan2DArc getArc() {

		if (m_arc == null)
			m_arc = new Pan2DArc();

		return m_arc;

    }

    public Pan2DPolyPolygon getPolyPolygon() {

		if (m_polyPolygon == null)
			m_polyPolygon = new Pan2DPolyPolygon();

		return m_polyPolygon;

    }

    public Pan2DTextBBox getTextBBox() {

		if (m_textBBox == null)
			m_textBBox = new Pan2DTextBBox();

		return m_textBBox;

    }

} // Pan2DGeometryPool
