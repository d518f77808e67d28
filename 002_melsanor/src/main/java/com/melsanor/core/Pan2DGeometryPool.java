package com.melsanor.core;

/**
 * This is a helper class to aide in retrieving a particular Pan2DGeometry object
 * from a Geometry object. Each getXXX method returns the same Pan2DGeometry object,
 * which is lazily instantiated. Once the requested Pan2DGeometry object is known,
 * saving its necessary data is the responsibility of the client, as the
 * reference retrieved from the Pan2DGeometryPool is transient.
 */

public class Pan2DGeometryPool {

	/**
	 * Each field holds at most one instance, created on first request and then returned again on
	 * every later call.
	 */
	private Pan2DPoint point = null;
	private Pan2DLine line = null;
	private Pan2DPoly poly = null;
	private Pan2DRectangle rectangle = null;
	private Pan2DArc arc = null;
	private Pan2DPolyPolygon polyPolygon = null;
	private Pan2DTextBBox textBBox = null;

	public Pan2DPoint getPoint( ) {
		if ( point == null ) {
			point = new Pan2DPoint();
		}
		return point;
	}

	public Pan2DLine getLine( ) {
		if ( line == null ) {
			line = new Pan2DLine();
		}
		return line;
	}

	public Pan2DPoly getPoly( ) {
		if ( poly == null ) {
			poly = new Pan2DPoly();
		}
		return poly;
	}

	public Pan2DRectangle getRectangle( ) {
		if ( rectangle == null ) {
			rectangle = new Pan2DRectangle();
		}
		return rectangle;
	}

	public Pan2DArc getArc( ) {
		if ( arc == null ) {
			// Since the same arc is handed out every time, a second request overwrites whatever
			// data the first caller received.
			arc = new Pan2DArc();
		}
		return arc;
	}

	public Pan2DPolyPolygon getPolyPolygon( ) {
		if ( polyPolygon == null ) {
			polyPolygon = new Pan2DPolyPolygon();
		}
		return polyPolygon;
	}

	public Pan2DTextBBox getTextBBox( ) {
		if ( textBBox == null ) {
			textBBox = new Pan2DTextBBox();
		}
		return textBBox;
	}
}
