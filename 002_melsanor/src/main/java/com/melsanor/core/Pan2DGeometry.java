package com.melsanor.core;

/**
 * This interface defines the behavior of generic 2D geometry.
 */
public interface Pan2DGeometry {

	/**
	 * IDs of basic geometries
	 */
	public static final int PAN_GEOM_NONE = 0; // no geometry
	/**
	 * Each type ID is a distinct bit, so IDs can be OR-ed into masks such as PAN_GEOM_ALL.
	 */
	public static final int PAN_GEOM_POINT = 1; // point
	public static final int PAN_GEOM_LINE = 2; // line
	public static final int PAN_GEOM_ARC = 4; // arc/ellipse
	public static final int PAN_GEOM_POLY = 8; // polyline
	public static final int PAN_GEOM_POLYPOLYGON = 16; // polypolygon
	public static final int PAN_GEOM_RECTANGLE = 32; // Rectangle
	public static final int PAN_GEOM_TEXTBBOX = 64; // Text geometry
	public static final int PAN_GEOM_PATH = 128; // Path geometry

	/**
	 * This mask contains every geometry type and excludes PAN_GEOM_NONE.
	 */
	public static final int PAN_GEOM_ALL = ( PAN_GEOM_POINT | PAN_GEOM_LINE | PAN_GEOM_ARC | PAN_GEOM_POLY
			| PAN_GEOM_POLYPOLYGON | PAN_GEOM_RECTANGLE | PAN_GEOM_TEXTBBOX | PAN_GEOM_PATH );

	/**
	 * Returns the type of this geometric object. It is one of the above.
	 */
	public int getGeometryType();

	/**
	 * Whether this object is a filled
	 */
	public boolean isFilled();

	/**
	 * Returns true if this geometry contains a given point.
	 * 
	 * @param p The point to test containment.
	 */
	public boolean contains(PAN_CtlPoint p);

	/**
	 * Returns the number of bounding, or primitive, geometries for this
	 * geometry.
	 * 
	 * @return The number of geometries.
	 */
	public int getNumBoundingGeometries();

	/**
	 * Returns a bounding geometry, or primitive, of this geometry, taken from
	 * the given pool.
	 */
	public Pan2DGeometry getBoundingGeometry( int i, Pan2DGeometryPool pool );

	/**
	 * Implementations call the visitor method that matches their own concrete type.
	 */
	public void accept( Pan2DGeometryVisitor visitor );
	
	public void setLayerIndex(int index);
	
	public int getLayerIndex();

	/**
	 * Sets the scaled thickness for this object.
	 */
	public void setThickness( double thickness );

	/**
	 * Gets the scaled thickness for this object.
	 */
	public double getThickness();

}// Pan2DGeometry
