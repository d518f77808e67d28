package com.melsanor.core;

import java.io.Serializable;

/**
 * The NodeModifer class is used to keep track of the changes a node can
 * support. A NodeModifier can be applied to a node which will cause the node to
 * update its state information on the viewer server. All of the node modifiers
 * that are to be turned on for at a certain point for the node should be set
 * using the setType() method of NodeModifier.
 *
 * For more information on setting node modifiers see
 * {@linkplain com.melsanor.core.Node Node}
 */
public class NodeModifier implements Serializable {
	static final long serialVersionUID = -3757025126144397833L;

	// ----------------------------------------------------------------------
	// STATIC CONSTANTS
	// ----------------------------------------------------------------------

	public static final int MODIFIER_NONE = 0x0000;
	/**
	 * Modifier types are bit flags combined in m_type by addType and removeType; merge tests each
	 * bit on its own.
	 */
	public static final int MODIFIER_VISIBILITY = 0x0001;
	public static final int MODIFIER_COLOR = 0x0002;
	public static final int MODIFIER_TRANSLUCENCY = 0x0004;
	public static final int MODIFIER_RENDERMODE = 0x0008;
	public static final int MODIFIER_GEOMETRYID = 0x0010;
	public static final int MODIFIER_SECTIONPLANE = 0x0020;
	public static final int MODIFIER_HIGHLIGHT = 0x0040;
	public static final int MODIFIER_USERTRANSFORM = 0x0080;
	/**
	 * Lies outside the 0xFF mask of MODIFIER_ALL, so MODIFIER_ALL does not include import models.
	 */
	public static final int MODIFIER_IMPORTMODELS = 0x8000;
	/**
	 * Covers bits 0x01 through 0x80, every modifier above except MODIFIER_IMPORTMODELS.
	 */
	public static final int MODIFIER_ALL = 0xFF;

	// ----------------------------------------------------------------------
	// PRIVATE VARIABLES
	// ----------------------------------------------------------------------

	private int m_id = -1;					// id representing the life of a node in the viewer server, this changes anytime a node is regenerated
	private int m_persistentId = -1;	    // int representing the life of a persistent node in the viewer server, this does not change when a node is regenerated
	private int m_geomID = -1;
	/**
	 * Stays MODIFIER_NONE until a type is given, so an unchanged modifier carries no changes into
	 * merge.
	 */
	private int m_type = MODIFIER_NONE;
	private HMatrix m_transform = null;
	/**
	 * A value of -1 here, as in color and render mode, marks a value that was never set.
	 */
	private double m_translucency = -1;
	private int m_color = -1;
	private boolean m_visibility = true;
	private int m_renderMode = -1;
	private boolean m_highlighted = false;
	private PAN_CtlPoint m_sectionPoint = null;
	private PAN_CtlPoint m_sectionNormal = null;
	private boolean m_showFront = true;
	private boolean m_showBack = true;
	private boolean m_showEdges = false;
	private boolean m_createSection = true;
	private boolean m_shadedSection = false;
	private boolean m_isEnabled = false;
	private PAN_CtlImportFile[] m_importedModels = null;
	private boolean m_reIndexed = false;

	// ----------------------------------------------------------------------
	// PUBLIC METHODS (CONSTRUCTORS)
	// ----------------------------------------------------------------------
	/**
	 * Creates an empty node modifier.
	 */
	public NodeModifier() {
	}

	/**
	 * Creates a node modifier to represent to changes about to be made to the
	 * node in the viewer server. This node modifier requires that the ID of the
	 * node be passed in with it
	 *
	 * @param
	 * the ID of the node to be modfied
	 */
	public NodeModifier(int id) {
		this(id, MODIFIER_NONE);
	}

	/**
	 * Creates a node modifier to represent to changes about to be made to the
	 * node in the viewer server. This node modifier requires that the ID of the
	 * node be passed in with it
	 *
	 * @param
	 * the ID of the node to be modfied
	 * @param
	 * the type of node modification to be made
	 */
	public NodeModifier(int id, int type) {
		m_id = id;
		m_type = type;
	}

	/**
	 * Creates a node modifier as a copy of the supplied one
	 */
	public NodeModifier(NodeModifier mod) {
		// Copies through the getters and setters, so the transform and section points become new
		// objects, while the imported models array is shared with the source. The highlighted flag
		// is copied as well.
		this.setID(mod.getID());
		this.setPersistentID(mod.getPersistentID());
		this.setGeometryID(mod.getGeometryID());
		this.setType(mod.getType());
		this.setTransform(mod.getTransform());
		this.setTranslucency(mod.getTranslucency());
		this.setColor(mod.getColor());
		this.setVisibility(mod.getVisibility());
		this.setRenderMode(mod.getRenderMode());
		this.setHighlighted(mod.isHighlighted());
		this.setSectionPoint(mod.getSectionPoint());
		this.setSectionNormal(mod.getSectionNormal());
		this.setOptionShowFront(mod.getOptionShowFront());
		this.setOptionShowBack(mod.getOptionShowBack());
		this.setOptionShowEdges(mod.getOptionShowEdges());
		this.setOptionCreateSection(mod.getOptionCreateSection());
		this.setSectionShaded(mod.isSectionShaded());
		this.enable(mod.isEnabled());
		this.setReIndexed(mod.isReIndexed());
		this.setImportedModels(mod.getImportedModels());
	}

	// ----------------------------------------------------------------------
	// PUBLIC METHODS (MODIFIERS)
	// ----------------------------------------------------------------------
	/**
	 * Sets the ID of the node to be modified
	 * @param ID of the node
	 */
	public void setID(int id) {
		m_id = id;
	}

	/**
	 * Gets the ID of the node being modified
	 */
	public int getID() {
		return m_id;
	}

	/**
	 * Sets the persistent id of the node to be modified.
	 * @param persistentID of the node
	 */
	public void setPersistentID(int id) {
		m_persistentId = id;
	}

	/**
	 * Gets the persistent id the node being modified
	 * @return persistentID of the node
	 */
	public int getPersistentID() {
		return m_persistentId;
	}

	/**
	 * set geometry ID.
	 */
	public void setGeometryID(int geomId) {
		m_geomID = geomId;
	}

	/**
	 * get geometry ID.
	 */
	public int getGeometryID() {
		return m_geomID;
	}

	public void setType(int type) {
		m_type = type;
	}

	public void addType(int val) {
		// Sets the given bits and keeps the others; for example 0x0002 | 0x0008 gives 0x000A.
		m_type = m_type | val;
	}

	public void removeType(int val) {
		// Clears only the given bits; for example 0x000A with 0x0002 removed gives 0x0008.
		m_type = m_type & (~val);
	}

	public int getType() {
		return m_type;
	}

	/**
	 * Copies the matrix rather than keeping the caller's object, reusing the existing matrix when
	 * there is one. Passing null clears it.
	 */
	public void setTransform(HMatrix transform) {
		if (transform != null) {
			if (m_transform != null) {
				m_transform.setMatrix(transform);
			} else {
				m_transform = new HMatrix(transform);
			}
		} else {
			m_transform = null;
		}
	}

	/**
	 * Returns a copy, so changing the result does not change this modifier.
	 */
	public HMatrix getTransform() {
		if (m_transform != null) {
			return new HMatrix(m_transform);
		} else {
			return null;
		}
	}

	/**
	 * Set the node to be translucent (0.0 - 1.0). For tessellated nodes the
	 * color or translucency (if any) of the node is overloaded using texture
	 * maps. If a colormap applied it will override the colors of the node for
	 * translucency call setRenderMode(pan_api.NCTL_NRM_WIREFRAME).
	 * NCTL_NRM_TRANSLUCENT is now reserved for the host bounding box render
	 * mode
	 * @param value of translucency (0 - 1)
	 */


	public void setTranslucency(double translucency) {
		m_translucency = translucency;
	}

	/**
	 * Get the translucency of the node
	 * @return double of the translucency
	 */
	public double getTranslucency() {
		return m_translucency;
	}

	/**
	 * Set a color on this node. For tessellated nodes the
	 * color or translucency of the node is overloaded using texture maps. If a
	 * colormap applied it will override the colors of the node.
	 * @param value
	 * of the red, green and blue.
	 */
	public void setColor(int rgb) {
		m_color = rgb;
	}

	/**
	 * Get the color assigned to this node. If teh returned color is -1 then no
	 * override is in place.
	 */
	public int getColor() {
		return m_color;
	}

	/**
	 * Set the visibility of this node. Visible = true, Invisible = false
	 */
	public void setVisibility(boolean vis) {
		m_visibility = vis;
	}

	/**
	 * Returns the visibility state of the node. Visible = true, Invisible =
	 * false
	 */
	public boolean getVisibility() {
		return m_visibility;
	}

	/**
	 * The database generator generates a model in the correct format
	 * to support wireframe, flat shaded, and smooth shaded modes. Do not use
	 * this method to do modify the render mode to only translucent render mode
	 * as per pan_api.NCTL_NRM_TRANSLUCENT define in pan_api.h. Any problem
	 * choosing render mode is almost always due to an incorrect visibility or
	 * translucency value.
	 * @param value of rendermode
	 */
	public void setRenderMode(int rmode) {
		m_renderMode = rmode;
	}

	/**
	 * Returns the current rendering mode of this tesselated node. The default
	 * NodeModifier.setType() will always return a -1, unless the user specified
	 * a render mode.
	 */
	public int getRenderMode() {
		return m_renderMode;
	}

	/**
	 * Set this node as highlighted or not
	 */
	public void setHighlighted(boolean hl) {
		m_highlighted = hl;
	}

	/**
	 * Check if this node is highlighted
	 */
	public boolean isHighlighted() {
		return m_highlighted;
	}

	/**
	 * Sets the section plane point for the given host node. Section planes for
	 * any object can be created by the perspective sub_host node, which is
	 * passed as an argument to this function. Only objects under the control of
	 * the perspective sub_host node are included in any sorting and rendering
	 * calculations.
	 */
	public void setSectionPoint(PAN_CtlPoint pnt) {
		// Copies the point like setTransform, so later changes to the caller's point do not reach
		// this modifier.
		if (pnt != null) {
			if (m_sectionPoint == null) {
				m_sectionPoint = new PAN_CtlPoint(pnt);
			} else {
				m_sectionPoint.setPoint(pnt);
			}
		} else {
			m_sectionPoint = null;
		}
	}

	/**
	 * Get the current section point for this node.
	 */
	public PAN_CtlPoint getSectionPoint() {
		// Returns a copy, so callers cannot change the stored point through it.
		if (m_sectionPoint != null) {
			return new PAN_CtlPoint(m_sectionPoint);
		} else {
			return null;
		}

	}

	/**
	 * Set the section plane normal for the given host node. Section planes for
	 * any object can be created by the perspective sub_host node, which is
	 * passed as an argument to this function. Only objects under the control of
	 * the perspective sub_host node are included in any sorting and rendering
	 * calculations.
	 */
	public void setSectionNormal(PAN_CtlPoint norm) {
		if (norm != null) {
			if (m_sectionNormal == null) {
				m_sectionNormal = new PAN_CtlPoint(norm);
			} else {
				m_sectionNormal.setPoint(norm);
			}
		} else {
			m_sectionNormal = null;
		}
	}

	/**
	 * Get the current section normal for this node.
	 */
	public PAN_CtlPoint getSectionNormal() {
		if (m_sectionNormal != null) {
			return new PAN_CtlPoint(m_sectionNormal);
		} else {
			return null;
		}
	}

	/**
	 * Returns true if the section plane should cut off anything infront of the
	 * plane
	 */
	public boolean getOptionShowFront() {
		return m_showFront;
	}

	/**
	 * Set the section plane should cut off anything in front of the plane
	 */
	public void setOptionShowFront(boolean show) {
		m_showFront = show;
	}

	/**
	 * Returns true if the section plane should cut off anything behind the
	 * plane
	 */
	public boolean getOptionShowBack() {
		return m_showBack;
	}

	/**
	 * Set the section plane should cut off anything behind the plane
	 */
	public void setOptionShowBack(boolean show) {
		m_showBack = show;
	}

	/**
	 * Returns true if the section plane should show the edges of the sectioned
	 * nodes (slower)
	 */
	public boolean getOptionShowEdges() {
		return m_showEdges;
	}

	/**
	 * Sets if the section plane should show the edges of the sectioned
	 * nodes (slower)
	 */
	public void setOptionShowEdges(boolean show) {
		m_showEdges = show;
	}

	/**
	 * Enables the section plane.
	 */
	public void enable(boolean enable) {
		m_isEnabled = enable;
	}

	/**
	 * Returns true if the section plane is currently been enabled.
	 */
	public boolean isEnabled() {
		return m_isEnabled;
	}

	/**
	 * Set create section planes for the given node.
	 */
	public void setOptionCreateSection(boolean create) {
		m_createSection = create;
	}

	/**
	 * Returns true if the section plane section planes will get created for the
	 * given node.
	 */
	public boolean getOptionCreateSection() {
		return m_createSection;
	}

	/**
	 * Set if the section is to be shaded
	 */
	public void setSectionShaded(boolean shade) {
		m_shadedSection = shade;
	}

	/**
	 * Check if the section is shaded
	 */
	public boolean isSectionShaded() {
		return m_shadedSection;
	}

	/**
	 * Set the list of imported models
	 */
	public void setImportedModels(PAN_CtlImportFile[] importedModels) {
		// Keeps the caller's array reference, unlike the transform and section setters.
		m_importedModels = importedModels;
	}

	/**
	 * Get the list of imported models
	 */
	public  PAN_CtlImportFile[] getImportedModels() {
		return m_importedModels;
	}

	// ----------------------------------------------------------------------
	// PUBLIC METHODS
	// ----------------------------------------------------------------------
	/**
	 * Merges the modifier specified into this modifier.
	 * @param NodeModifier to copy into this modifier
	 */
	public void merge(NodeModifier modifier, boolean overrideConflicts) {
		// A null modifier leaves this one unchanged. For each type the other modifier has, its
		// value is taken only when this modifier lacks that type or overrideConflicts is true, and
		// the type bit is then added here.
		if (modifier != null) {

			if (((modifier.getType() & NodeModifier.MODIFIER_USERTRANSFORM) != 0)
					&& (((getType() & NodeModifier.MODIFIER_USERTRANSFORM) == 0) || overrideConflicts)) {
				// getTransform returns a copy and setTransform copies again, so the two modifiers
				// never share a matrix.
				setTransform(modifier.getTransform());
				addType(NodeModifier.MODIFIER_USERTRANSFORM);
			}

			if (((modifier.getType() & NodeModifier.MODIFIER_COLOR) != 0)
					&& (((getType() & NodeModifier.MODIFIER_COLOR) == 0) || overrideConflicts)) {
				setColor(modifier.getColor());
				addType(NodeModifier.MODIFIER_COLOR);
			}

			if (((modifier.getType() & NodeModifier.MODIFIER_HIGHLIGHT) != 0)
					&& (((getType() & NodeModifier.MODIFIER_HIGHLIGHT) == 0) || overrideConflicts)) {
				setHighlighted(modifier.isHighlighted());
				addType(NodeModifier.MODIFIER_HIGHLIGHT);
			}

			if (((modifier.getType() & NodeModifier.MODIFIER_TRANSLUCENCY) != 0)
					&& (((getType() & NodeModifier.MODIFIER_TRANSLUCENCY) == 0) || overrideConflicts)) {
				setTranslucency(modifier.getTranslucency());
				addType(NodeModifier.MODIFIER_TRANSLUCENCY);
			}

			if (((modifier.getType() & NodeModifier.MODIFIER_VISIBILITY) != 0)
					&& (((getType() & NodeModifier.MODIFIER_VISIBILITY) == 0) || overrideConflicts)) {
				setVisibility(modifier.getVisibility());
				addType(NodeModifier.MODIFIER_VISIBILITY);
			}

			if (((modifier.getType() & NodeModifier.MODIFIER_RENDERMODE) != 0)
					&& (((getType() & NodeModifier.MODIFIER_RENDERMODE) == 0) || overrideConflicts)) {
				setRenderMode(modifier.getRenderMode());
				addType(NodeModifier.MODIFIER_RENDERMODE);
			}

			if (((modifier.getType() & NodeModifier.MODIFIER_SECTIONPLANE) != 0)
					&& (((getType() & NodeModifier.MODIFIER_SECTIONPLANE) == 0) || overrideConflicts)) {
				// The section plane group copies front, back, edges, point, normal and enabled
				// together, but not the create section or shaded options.
				setOptionShowFront(modifier.getOptionShowFront());
				setOptionShowBack(modifier.getOptionShowBack());
				setOptionShowEdges(modifier.getOptionShowEdges());
				setSectionPoint(modifier.getSectionPoint());
				setSectionNormal(modifier.getSectionNormal());
				enable(modifier.isEnabled());
				addType(NodeModifier.MODIFIER_SECTIONPLANE);
			}

			if (((modifier.getType() & NodeModifier.MODIFIER_IMPORTMODELS) != 0)
					&& (((getType() & NodeModifier.MODIFIER_IMPORTMODELS) == 0) || overrideConflicts)) {
				// The array is shared with the source modifier after merging.
				setImportedModels(modifier.getImportedModels());
				addType(NodeModifier.MODIFIER_IMPORTMODELS);
			}

			if (((modifier.getType() & NodeModifier.MODIFIER_GEOMETRYID) != 0)
					&& (((getType() & NodeModifier.MODIFIER_GEOMETRYID) == 0) || overrideConflicts)) {
				setGeometryID(modifier.getGeometryID());
				addType(NodeModifier.MODIFIER_GEOMETRYID);
			}

		}
	}

	// ----------------------------------------------------------------------
	// PUBLIC METHODS(OVERRIDES)
	// ----------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints the type as a decimal number, not as flag names.
		return "Node Modifier : ID("
			+ m_id
			+ "), Type("
			+ m_type
			+ ")."
			+ "\n"
			+ m_transform
			+ "  "
			+ m_translucency
			+ "  "
			+ m_color
			+ "  "
			+ m_visibility
			+ "  "
			+ m_renderMode
			+ "  "
			+ m_sectionPoint
			+ "  "
			+ m_sectionNormal
			+ "  "
			+ m_showFront
			+ "  "
			+ m_showBack
			+ "  "
			+ m_showEdges
			+ "  "
			+ m_createSection
			+ "  "
			+ m_isEnabled
			+ " "
			+ m_persistentId;
	}

	/**
	 * Compares ID, type, scalar options, transform, section point and normal, and imported models.
	 * Persistent ID, geometry ID, highlight, shaded section and re-index flags are ignored.
	 * hashCode is not overridden here.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof NodeModifier) {
			NodeModifier nM = (NodeModifier) obj;
			//check if all values match
			if(this.getID() == nM.getID() &&
			this.getType() == nM.getType() &&
			this.getTranslucency() == nM.getTranslucency() &&
			this.getColor() == nM.getColor() &&
			this.getVisibility() == nM.getVisibility() &&
			this.getRenderMode() == nM.getRenderMode() &&
			this.getOptionShowFront() == nM.getOptionShowFront() &&
			this.getOptionShowBack() == nM.getOptionShowBack() &&
			this.getOptionShowEdges() == nM.getOptionShowEdges() &&
			this.getOptionCreateSection() == nM.getOptionCreateSection() &&
			this.isEnabled() == nM.isEnabled()) {

				//check if transforms and pan_ctlpoints match
				if((this.getTransform() == null && nM.getTransform() != null) ||
				(this.getTransform() != null && nM.getTransform() == null) ||
				(this.getTransform() != null && nM.getTransform() != null &&
				!this.getTransform().equals(nM.getTransform()))) {
					return false;
				}

				if((this.getSectionPoint() == null && nM.getSectionPoint() != null) ||
				(this.getSectionPoint() != null && nM.getSectionPoint() == null) ||
				(this.getSectionPoint() != null && nM.getSectionPoint() != null &&
				!this.getSectionPoint().equals(nM.getSectionPoint()))) {
					return false;
				}

				if((this.getSectionNormal() == null && nM.getSectionNormal() != null) ||
				(this.getSectionNormal() != null && nM.getSectionNormal() == null) ||
				(this.getSectionNormal() != null && nM.getSectionNormal() != null &&
				!this.getSectionNormal().equals(nM.getSectionNormal()))) {
					return false;
				}

				//check pan_importfile arrays
				if(!importedModelsMatch(nM)) {
					return false;
				}

				return true;
			}
		}
		return false;
	}

	/**
	 * Two null arrays match; a single null does not. With equal lengths, each entry of this array
	 * must equal some entry of the other, in any order. Duplicates are not counted, so [a, a]
	 * matches [a, b]. An array with a null entry throws NullPointerException on that entry.
	 */
	private boolean importedModelsMatch(NodeModifier nM) {

		PAN_CtlImportFile[] impF1 = this.getImportedModels();
		PAN_CtlImportFile[] impF2 = nM.getImportedModels();
		if(impF1 == null && impF2 == null)
			return true;

		if(impF1 == null || impF2 == null)
			return false;

		if(impF1.length != impF2.length)
			return false;

		PAN_CtlImportFile impF;
		for(int x=0;x<impF1.length;x++) {
			boolean found = false;
			for(int y=0;y<impF2.length;y++) {
				impF = impF1[x];
				if(impF.equals(impF2[y])) {
					found = true;
					break;
				}
			}
			if(!found)
				return false;
		}

		return true;
	}

	public void setReIndexed(boolean b) {
		m_reIndexed = b;
	}

	public boolean isReIndexed() {
		return m_reIndexed;
	}


}
