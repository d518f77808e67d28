package com.melsanor.core;

import java.io.Serializable;

/**
 * Equality and hash code use only the ID, so two systems with the same ID but different axes are
 * equal.
 */
public class CoordinateSystem implements Serializable
{
	/// The serial version UID.
	@SuppressWarnings("hiding")
	static final long serialVersionUID = 7181564281386756424L;

	private static final HMatrix GLOBAL_SYSTEM_MATRIX;
	static{
		// Listed row by row, this is the 4x4 identity.
		GLOBAL_SYSTEM_MATRIX = new HMatrix(new double[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});
	}

	private int m_id;
	private String m_name;
	private HMatrix m_matrixData;
	/**
	 * m_matrix and m_matrixInv are derived from m_matrixData by update(), and they go stale if
	 * m_matrixData changes without a call to it.
	 */
	private HMatrix m_matrix = new HMatrix();
	private HMatrix m_matrixInv = new HMatrix();
	private boolean m_show;

/**
 * PCoordinateSystem Constructor (Note)
 *
 * @param id
 * @param name
 */
	public CoordinateSystem(int id, String name){
		this(id, name, null, null, null, null, false);
	}
/**
 * PCoordinateSystem Constructor (Note)
 *
 * @param cs
 */
	public CoordinateSystem(CoordinateSystem cs){
		this(cs.getID(), cs.getName(),cs.getPosition(null),
			 cs.getAxis(0, null), cs.getAxis(1, null),
			 cs.getAxis(2, null), cs.isTrihedronDisplayed());
	}

/**
 * PCoordinateSystem Constructor (Note)
 *
 * @param id
 * @param remote
 */
	public CoordinateSystem(int id, CoordinateSystem remote){
		this(id, remote.getName(), remote.getPosition(null),
			 remote.getAxis(0, null), remote.getAxis(1, null),
			 remote.getAxis(2, null), remote.isTrihedronDisplayed());
	}

/**
 * PCoordinateSystem Constructor (Note)
 *
 * @param id
 * @param name
 * @param o
 * @param x
 * @param y
 * @param z
 * @param show
 */
	public CoordinateSystem(int id, String name, PAN_CtlPoint o, PAN_CtlPoint x,
							PAN_CtlPoint y, PAN_CtlPoint z, boolean show){
		m_id = id;
		m_name = name;
		m_show = show;
		// Null points skip their setters, so the parts they would set keep what HMatrix.IDENTITY()
		// holds.
		m_matrixData = HMatrix.IDENTITY();
		set( o, x, y, z );
	}

/**
 * getID() - The PCoordinateSystem3d::getID implementation
 *
 */
	public int getID() {
		return m_id;
	}

/**
 * setName() - The PCoordinateSystem3d::setName implementation
 *
 * @param name
 */
	public void setName( String name ) {
		m_name = name;
	}

/**
 * getName() - The PCoordinateSystem3d::getName implementation
 *
 */
	public String getName() {
		return m_name;
	}

/**
 * set() - The PCoordinateSystem::set implementation
 *
 * @param o
 * @param x
 * @param y
 * @param z
 */
	public void set( PAN_CtlPoint o, PAN_CtlPoint x, PAN_CtlPoint y, PAN_CtlPoint z ) {
		// Each setter already calls update() when given a non-null value. This final call also
		// covers the case where all four are null.
		setPosition( o );
		setAxis( 0, x );
		setAxis( 1, y );
		setAxis( 2, z );
		update();
	}

/**
 * setPosition() - The PCoordinateSystem::setPosition implementation
 *
 * @param pos
 *
 */
	public void setPosition( PAN_CtlPoint pos ) {
		if( pos != null ) {
			m_matrixData.translate( pos, true );
			update();
		}
	}

/**
 * getPosition() - The PCoordinateSystem::getPosition implementation
 *
 * @param point
 */
	public PAN_CtlPoint getPosition( PAN_CtlPoint point ) {
		return m_matrixData.getTranslation( point );
	}

/**
 * setAxis() - The PCoordinateSystem::setAxis implementation
 *
 * @param axisId
 * @param axis
 *
 */
	public void setAxis( int axisId, PAN_CtlPoint axis ) {
		// The axis becomes column axisId of the upper 3x3 block. A null axis or an ID outside 0 to
		// 2 is ignored without error.
		if( axis != null && axisId <= 2 && axisId >= 0 ) {
			for( int i = 0; i < 3; ++i )
				m_matrixData.setElement( i, axisId, axis.coord( i ) );

			update();
		}
	}

/**
 * getAxis() - The PCoordinateSystem::getAxis implementation
 *
 * @param axisId
 * @param axis
 */
	public PAN_CtlPoint getAxis( int axisId, PAN_CtlPoint axis ) {
		// Returns null for an ID outside 0 to 2. Otherwise it fills the caller's point when one is
		// given.
		if( axisId <= 2 && axisId >= 0 ) {
			if (axis==null)
				axis = new PAN_CtlPoint();
			for( int i = 0; i < 3; ++i )
				axis.set( i, m_matrixData.getElement( i, axisId ) );

			return axis;
		}
		return null;
	}

/**
 * displayTrihedron() - The PCoordinateSystem::displayTrihedron implementation
 *
 * @param show
 */
	public void displayTrihedron( boolean show ) {
		m_show = show;
	}
	
/**
 * isTrihedronDisplayed() - The PCoordinateSystem::isTrihedronDisplayed implementation
 *
 */
	public boolean isTrihedronDisplayed( ) {
		return m_show;
	}

	// Returns the matrix of coordinate system is global coordinate
	public HMatrix getMatrix( HMatrix matrix ) {
		// Returns a copy or fills the caller's matrix, so m_matrix itself is never handed out.
		if (matrix==null)
			matrix = new HMatrix(m_matrix);
		else
			matrix.setMatrix(m_matrix);
		return matrix;
	}

	public HMatrix getMatrixData(HMatrix matrix) {
		if (matrix==null)
			matrix = new HMatrix(m_matrixData);
		else
			matrix.setMatrix(m_matrixData);
		return matrix;
	}

	public void setMatrixData(HMatrix matrix) {
		if (matrix!=null) {
			// The given matrix is kept by reference. Later changes to it reach m_matrix and
			// m_matrixInv only at the next update().
			m_matrixData = matrix;
			update();
		}
		
	}
	
	// Static utility function
	public static final PAN_CtlPoint getCoordinate(PAN_CtlPoint point, CoordinateSystem oldCS, PAN_CtlPoint result, CoordinateSystem newCS) {
		// Maps through oldCS's inverse, then newCS's matrix. A null system skips its step. The
		// point is copied into result first, so result may be the same object as point.
		if (point == null)
			return null;
		if (result == null) {
			result = new PAN_CtlPoint();
		}

		result.setPoint(point);
		if (oldCS != null) {
			result = oldCS.m_matrixInv.transform(result, result);
		}
		if (newCS != null) {
			result = newCS.m_matrix.transform(result, result);
		}

		return result;
	}

	public String toString(){
		return getName();
	}

/**
 * update() - The PCoordinateSystem3d::update implementation
 *
 */
	private void update() {
		// Order matters. m_matrix becomes the inverse of m_matrixData, multiplying by the identity
		// leaves it unchanged, and m_matrixInv is then taken as the inverse of m_matrix.
		m_matrix.setMatrix(m_matrixData);
		m_matrix.invert();
		m_matrix = GLOBAL_SYSTEM_MATRIX.mult(m_matrix, m_matrix);
		m_matrix.invert(m_matrixInv);
	}

	/**
	 * Kept consistent with equals, which also compares only the ID.
	 */
	public int hashCode() {
		return this.getID();
	}

	public boolean equals(Object obj) {
		if (obj instanceof CoordinateSystem) {
			CoordinateSystem other = (CoordinateSystem)obj;
			if (other.getID() == this.getID())
				return true;
			else
				return false;
		}
		return false;
	}
}
