package com.melsanor.core;

import java.io.Serializable;
import java.util.Vector;

/**
 * A Vec2DMinimumDistance stores the information of Pan2D entities and the minimum distance calculated
 * between them.
 */
public class Vec2DMinimumDistance implements Serializable {

	/** Needed for serialization */
	static final long serialVersionUID = 7017241382655781544L;

	// Entity type/name pairs
	private Vector set1;
	/**
	 * Each set holds String[2] pairs: the entity type at [0] and the name at [1].
	 */
	private Vector set2;
	private double minDistance;
	
	// Entity Types and Names 
	private String entType1;
	private String entName1;
	private String entType2;
	private String entName2;

	private Pan2DGeometry geom1;
	private Pan2DGeometry geom2;

	// Points
	private PAN_CtlPoint pt1;
	private PAN_CtlPoint pt2;

	// Layer Indices
	private int m_firstLayerIndex;
	private int m_secondLayerIndex;


	// Layer Test Required or not

	private boolean m_bLayerTest;


	/**
	 * Creates a new <code>Vec2DMinimumDistance</code> object.
	 */
	public Vec2DMinimumDistance() {
		set1 = new Vector();
		set2 = new Vector();
		// -1.0 means no distance has been set yet.
		minDistance = -1.0;
		// Entity Types	
		entType1 = null;
		entType2 = null;

		// Entity Names
		entName1 = null;
		entName2 = null;

		// 2D Geometries
		geom1 = null;
		geom2 = null;

		// Point Source Values
		pt1 = null;
		pt2 = null;

		// Layer Indices	
		m_firstLayerIndex  = -1;
		// -1 means no layer has been set.
		m_secondLayerIndex = -1;

		m_bLayerTest = false;
	}


	/**
	 * Adds Entity Type and Name Strings in a set
	 */
	public void addEntityToFirstSet(String EntityType, String EntityName) {
		// The pair layout [type, name] must match the index used by the getters.
		String[] eN = new String[2];
		eN[0] = EntityType;
		eN[1] = EntityName;
		set1.addElement(eN);
	}

	/**
	 * Adds Entity Type and Name Strings in another set
	 */
	public void addEntityToSecondSet(String EntityType, String EntityName) {
		String[] eN = new String[2];
		eN[0] = EntityType;
		eN[1] = EntityName;
		set2.addElement(eN);
	}


	/**
	 * Gets the size of entity set1
	 */
	public int getFirstSetSize() {
		return set1.size();
	}

	/**
	 * Gets the size of entity set2
	 */
	public int getSecondSetSize() {
		return set2.size();
	}

	/**
	 * Gets the entity types from set1
	 */
	public String getEntityTypeFromFirstSet(int index) {
		try {
			// Out-of-range indices return null instead of throwing.
			if (index < 0 || index >= set1.size())
			return null;
			String[] entInfo = (String[]) set1.elementAt(index);
			return entInfo[0];
		}
		catch (Exception ex) {
			// Any failure, such as an element that is not a String[], also returns null.
			return null;
		}
	}


	/**
	 * Gets the entity names from set1
	 */
	public String getEntityNameFromFirstSet(int index) {
		try {
			if (index < 0 || index >= set1.size())
			return null;
			String[] entInfo = (String[]) set1.elementAt(index);
			return entInfo[1];
		}
		catch (Exception ex) {
			return null;
		}
	}


	/**
	 * Gets the entity types from set2
	 */
	public String getEntityTypeFromSecondSet(int index) {
		try {
			if (index < 0 || index >= set2.size())
			return null;
			String[] entInfo = (String[]) set2.elementAt(index);
			return entInfo[0];
		}
		catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Gets the entity name from set2
	 */
	public String getEntityNameFromSecondSet(int index) {
		try {
			if (index < 0 || index >= set2.size())
			return null;
			String[] entInfo = (String[]) set2.elementAt(index);
			return entInfo[1];
		}
		catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Sets the minimum distance
	 */
	public void setMinimumDistance(double minimumDistance) {
		minDistance = minimumDistance;
	}


	/**
	 * Gets the minimum distance
	 */
	public double getMinimumDistance() {
		return minDistance;
	}


	/**
	 * Sets the first source's entity type
	 */
	public void setFirstEntityType(String entityType) {
		entType1 = entityType;
	}


	/**
	 * Gets the first source's entity type
	 */
	public String getFirstEntityType() {
		return entType1;
	}


	/**
	 * Sets the first source's entity name
	 */
	public void setFirstEntityName(String entityName) {
		entName1 = entityName;
	}


	/**
	 * Gets the first source's entity Name
	 */
	public String getFirstEntityName() {
		return entName1;
	}


	/**
	 * Sets the second source's entity type
	 */
	public void setSecondEntityType(String entityType) {
		entType2 = entityType;
	}


	/**
	 * Gets the second source's entity type
	 */
	public String getSecondEntityType() {
		return entType2;
	}

	/**
	 * Sets the second source's entity name
	 */
	public void setSecondEntityName(String entityName) {
		entName2 = entityName;
	}


	/**
	 * Gets the second source's entity name
	 */
	public String getSecondEntityName() {
		return entName2;
	}


	/**
	 * Sets the location of the point closest to the second source (point found in the 1st source).
	 */
	public void setFirstPoint(PAN_CtlPoint point) {
		if (this.pt1 == null) {
			// The first call stores a copy of the point; later calls copy into the same object. A
			// null point is not cleared the way the tree modifier setters clear it.
			this.pt1 = new PAN_CtlPoint (point);
		} else {
			this.pt1.setPoint(point);
		}
	}


	/**
	 * Gets the location of the point closest to the second source (point found in the 1st source).
	 */
	public PAN_CtlPoint getFirstPoint() {
		// Returns the stored point itself, so changes through the result change this object.
		return this.pt1;
	}

	/**
	 * Sets the location of the point closest to the first source (point found in the 2nd source).
	 */
	public void setSecondPoint(PAN_CtlPoint point) {
		if (this.pt2 == null) {
			// Same copy rule as setFirstPoint.
			this.pt2 = new PAN_CtlPoint (point);
		} else {
			this.pt2.setPoint(point);
		}
	}


	/**
	 * Gets the location of the point closest to the first source (point found in the 2nd source).
	 */
	public PAN_CtlPoint getSecondPoint() {
		return this.pt2;
	}


	/**
	 * Sets the layer number of the first source.
	 */
	public void setFirstLayerIndex(int layerNumber) {
		this.m_firstLayerIndex = layerNumber;
	}


	/**
	 * Gets the layer no. of the first source.
	 */
	public int getFirstLayerIndex() {
		return this.m_firstLayerIndex;
	}

	/**
	 * Sets the layer number of the second source.
	 */
	public void setSecondLayerIndex(int layerNumber) {
		this.m_secondLayerIndex = layerNumber;
	}


	/**
	 * Gets the layer no of the second source.
	 */
	public int getSecondLayerIndex() {
		return this.m_secondLayerIndex;
	}

	/**
	 * Sets the value of Layer Test Required or not.
	 */
	public void setLayerTest(boolean bTest) {
		this.m_bLayerTest = bTest;
	}


	/**
	 * Gets whether the layer Test Required or not.
	 */
	public boolean isLayerTestRequired() {
		return this.m_bLayerTest;
	}
}
