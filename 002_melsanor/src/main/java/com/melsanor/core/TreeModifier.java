package com.melsanor.core;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * This class allows to modify the tree that will be used for this traversal.
 * The modifications are light in nature, such as setting the current view
 * or flipping layer states.
 */
public class TreeModifier implements Serializable {
	/** Needed for serialization */
	static final long serialVersionUID = 3572748007236880295L;
	/**
	 * Bit masks, each with a single distinct bit, so several modifier kinds can be combined with
	 * OR in one int.
	 */
	public static final int MODIFIER_VIEWORIENTATION = 0x00000100;
	public static final int MODIFIER_LIGHTS = 0x00000200;
	public static final int MODIFIER_SELECTION = 0x00000400;
	public static final int MODIFIER_LAYERSTATES = 0x00000800;
	public static final int MODIFIER_MODELTRANSFORM = 0x00001000;
	private HMatrix m_modelTransform = null;
	private PAN_CtlPoint m_cameraPosition = null;
	private PAN_CtlPoint m_cameraTargetPosition = null;
	private PAN_CtlPoint m_cameraUpDirection = null;
	private int m_viewFalgs = 0;
	private PAN_CtlRange m_clipVolume = null;
	private boolean m_isLightSet = false;
	/**
	 * The setter accepts only values strictly between 0.0 and 1.0, so -1.0 stays as the "not set"
	 * marker until a valid level arrives.
	 */
	private double m_ambientLight = -1.0; // (0.0,1.0) when set, -1.0 otherwise
	/**
	 * -1 means no count has been given; setLight(int, ...) then sizes the arrays from the light
	 * index alone.
	 */
	private int m_numLightSources = -1;
	private int[] m_diffuseColors = null;
	private int[] m_specularColors = null;
	private PAN_CtlPoint[] m_lightPositions = null;
	private int[] m_onLayers = null;
	private NodeModifier[] m_nodeModifiers = null;
	private int[] m_selectedEntities = null;
	private boolean m_isPerspectiveMode = false;
	private boolean m_isWalkthroughMode = false;
	/**
	 * -1 means no attribute type is cleared during traversal.
	 */
	private int m_clearAttribType = -1;
	private int m_pmiTextRenderingStyle = 0;
	/**
	 * Creates an empty tree modifier.
	 * All properties are set so as to not apply any state changes.
	 */
	public TreeModifier() { super(); }
	/**
	 * Creates a tree modifier with the specified model transform.
	 * With this constructor, the tree modifier applies in all other aspects as the default
	 * tree modifier -- that is, a tree modifier that has no effect on the tree.
	 * @param modelTransform sets the model transformation
	 */
	public TreeModifier(HMatrix modelTransform) {
		super();
		setModelTransform(modelTransform);
	}
	/**
	 * Creates a modifier based on another modifier, taking over the properties of the other
	 * modifier.
	 * @param baseTreeModifier the tree modifier to use as a base for this tree modifier
	 */
	public TreeModifier(TreeModifier baseTreeModifier) {
		super();
		// Arrays are copied through the merge helpers with a null first argument, so this modifier
		// never shares array objects with the base modifier.
		setClearAttribType(baseTreeModifier.getClearAttribType());
		setModelTransform(baseTreeModifier.getModelTransform());
		setCameraPosition(baseTreeModifier.getCameraPosition());
		setCameraTargetPosition(baseTreeModifier.getCameraTargetPosition());
		setCameraUpDirection(baseTreeModifier.getCameraUpDirection());
		setClipVolume(baseTreeModifier.getClipVolume());
		setViewFlags(baseTreeModifier.getViewFlags());
		// Copies every light parameter, including the light-set flag, with fresh arrays and fresh
		// position points.
		setLight(baseTreeModifier);
		setOnLayers(mergeIntArrays(null, baseTreeModifier.getOnLayers()));
		// Passing null as the first array makes the helper return new NodeModifier copies of every
		// entry; true only matters when both arrays are non-null.
		setNodeModifiers(mergeNodeModifiers(null, baseTreeModifier.getNodeModifiers(), true));
		setSelectedEntities(mergeIntArrays(null, baseTreeModifier.getSelectedEntities()));
		setPerspectiveMode(baseTreeModifier.isPerspectiveMode());
		setWalkthroughMode(baseTreeModifier.isWalkthroughMode());
		setPmiTextRenderingStyle(baseTreeModifier.getPmiTextRenderingStyle());
	}
	/**
	 * Specifies the attribute identifier that will be applied to any attribute
	 * about to be traversed.
	 * @param type the attribute type that will force the traversed attribute to be cleared
	 */
	public void setClearAttribType(int type) { m_clearAttribType = type; }
	/**
	 * Gets the type of attribute that is being cleared during traversal or -1 if none.
	 * @return the attribute type or -1 if none are being cleared
	 */
	public int getClearAttribType() { return m_clearAttribType; }
	/**
	 * Sets the application view to perspective mode.
	 * @param isPerspective sets the perspective mode
	 */
	public void setPerspectiveMode(boolean isPerspective) { m_isPerspectiveMode = isPerspective; }
	/**
	 * Determines if the application view is in perspective mode.
	 * @return if the view is currently in perspective mode
	 */
	public boolean isPerspectiveMode() { return m_isPerspectiveMode; }
	/**
	 * Sets walkthrough mode.
	 * @param isWalkthrough sets walkthrough mode
	 */
	public void setWalkthroughMode(boolean isWalkthrough) { m_isWalkthroughMode = isWalkthrough; }
	/**
	 * Determines if the modifier is operating in walkthrough mode.
	 * @return if the modifier is in walkthrough mode
	 */
	public boolean isWalkthroughMode() { return m_isWalkthroughMode; }
	/**
	 * Sets the model transform.
	 * This is the transformation applied to any models in the view.  It does not describe
	 * where the camera is located in the view.  The model transform moves the geometry around
	 * in view space (world coordinates).
	 * @param modelTransform sets the model's transform
	 */
	public void setModelTransform(HMatrix modelTransform) {
		// Null clears the transform; otherwise the caller's matrix is copied, so later changes to
		// the argument do not reach this modifier.
		if (modelTransform == null) {
			m_modelTransform = null;
		} else if (m_modelTransform == null) {
			m_modelTransform = new HMatrix(modelTransform);
		} else {
			// Reuses the existing matrix object instead of allocating a new one.
			m_modelTransform.setMatrix(modelTransform);
		}
	}
	/**
	 * Returns the model transform. The model transform is a matrix which places incoming
	 * model geometry into view coordinate space (world) relative to the camera focal point
	 * and viewing orientation.
	 * @return the transformation matrix which maps model space into view space.
	 */
	public HMatrix getModelTransform() {
		if (m_modelTransform != null) {
			// Returns a copy, so callers cannot change the stored transform through the returned
			// matrix.
			return new HMatrix(m_modelTransform);
		}
		return null;
	}
	/**
	 * Returns the current view transformation matrix, built from the camera position,
	 * target position and up direction, or null if any of them is not set.
	 * It does not determine if the view is to be an orthographic or perspective projection.
	 * @return the view matrix
	 */
	public HMatrix getViewTransform() {
		return getViewTransform(getCameraPosition(), getCameraTargetPosition(), getCameraUpDirection());
	}
	/**
	 * Returns the view matrix.
	 * The view matrix is the matrix that describes the position of the camera
	 * that looks in a specific direction from a specified position.  This matrix indicates where the camera
	 * is located in the view.  The modification for the rotation and scene geometry is stored in
	 * <code>getModelTransform</code>.
	 * @param position the position of the camera
	 * @param lookPoint the (x, y, z) location to which the view is aimed from <code>position</code>
	 * @param up a point that describes the up direction to which the view rotates when it is initially
	 * 			oriented using <code>position</code> and <code>lookPoint</code> 
	 * @return the view matrix, or null if any argument is null
	 */
	public HMatrix getViewTransform(PAN_CtlPoint position, PAN_CtlPoint lookPoint,
								  PAN_CtlPoint up) {

		// General view transformation formula:
		// -------------------------------------
		// The xAxis, yAxis and zAxis correspond to the x,y,and z axis
		// corresponding to the view sided box. Note that
		// yAxis = zAxis x xAxis and xAxis = up x zAxis.
		//
		//		  -	   -
		//		 | x_xaxis,   y_xaxis,   z_xaxis,   xAxis . -position|
		//	M = | x_yaxis,   y_yaxis,   z_yaxis,   yAxis . -position|
		//		 | x_zaxis,   y_zaxis,   z_zaxis,   zAxis . -position|
		//		 |		  0,		 0,		   0,				 1| 
		//		  -	   -
		 
		if (position == null || lookPoint == null || up == null)
		 		return null;
		
		// zAxis is negated to become view vector, Vn

		PAN_CtlPoint negMasterPos = new PAN_CtlPoint(position).scale(-1.0);
			// zAxis points from the look point back toward the camera, the negated viewing
			// direction. For position (0,0,10) and lookPoint (0,0,0) it is (0,0,1).
			PAN_CtlPoint zAxis = new PAN_CtlPoint(lookPoint).translate(negMasterPos).normalize().scale(-1.0);
	 		// up x zAxis gives the right-hand x axis; it is normalized because up need not be unit
	 		// length or perpendicular to zAxis. If up is parallel to the view direction, the cross
	 		// product is zero.
	 		PAN_CtlPoint xAxis = new PAN_CtlPoint(up).cross(zAxis).normalize();
	 		// zAxis and xAxis are unit and perpendicular, so their cross product is already unit
	 		// length and needs no normalize.
	 		PAN_CtlPoint yAxis = zAxis.cross(xAxis);
	
	 		// Translation is the 4th column
	 		double[][] mat4D = new double[][] { {xAxis.x,	xAxis.y,		xAxis.z,	xAxis.dot(negMasterPos)},
		 												{yAxis.x,	yAxis.y,		yAxis.z,	yAxis.dot(negMasterPos)},
		 												{zAxis.x,	zAxis.y,		zAxis.z,	zAxis.dot(negMasterPos)},
													        	 {0.0,		0.0,		0.0,		 			 1.0} };
			// The 4th column holds each axis dotted with -position, which moves the camera to the
			// origin. For position (0,0,10) and zAxis (0,0,1) the z entry is -10.
			return new HMatrix(mat4D);
	}
	/**
	 * Calculates the current model view matrix which will put items into view coordinate space.
	 * This method is equivalent to <pre>getViewTransform().mult(getModelTransform())</pre>.
	 * @return the current view-model matrix, or null if either matrix is not available.
	 */
	public HMatrix getModelViewTransform() {
		HMatrix view = getViewTransform();
		// Both the camera (position, target and up) and the model transform must be set; otherwise
		// the result is null.
		if (view != null && m_modelTransform != null) {
			// View times model: model coordinates are transformed into world space first, then
			// into view space.
			return view.mult(m_modelTransform);
		}
		return null;
	}
	/**
	 * Sets the cameras master position for a particular 3D model view.
	 * The master position describes the position of the "eye" of the camera.
	 * If the view is an orthographic projection, then the position is the location
	 * of the eye in world coordinates. If the view is an perspective projection,
	 * then the location is the position of the camera in world coordinates.
	 * @param pos the location of the eye/camera in world coordinates
	 */
	public void setCameraPosition(PAN_CtlPoint pos) {
		// Null clears the position; a non-null value is copied, into the existing point when there
		// is one.
		if (pos != null) {
			if (m_cameraPosition == null) {
				m_cameraPosition = new PAN_CtlPoint(pos);
			} else {
				m_cameraPosition.setPoint(pos);
			}
		} else {
			m_cameraPosition = null;
		}
	}
	/**
	 * Gets the camera position for a particular view.
	 * The master position describes the position of the "eye" of the camera.
	 * If the view is an orthographic projection, then the position is the location
	 * of the eye in world coordinates. If the view is an perspective projection,
	 * then the location is the position of the camera in world coordinates.
	 * @return the location of the camera in world coordinates, or null if not set
	 */
	public PAN_CtlPoint getCameraPosition() {
		// Returns a copy, so the stored position cannot be changed through the result.
		return (m_cameraPosition != null) ? new PAN_CtlPoint(m_cameraPosition) : null;
	}
	/**
	 * Sets the position at which the camera is looking at.
	 * The camera looks in a direction from a specified position.  This position is the
	 * location to which the camera is looking at.  Together, the <code>setCameraPosition()</code>
	 * and <code>setCameraTargetPosition()</code> methods make up the view matrix.
	 * @param pos the location to which the camera is looking at (x, y, z)
	 */
	public void setCameraTargetPosition(PAN_CtlPoint pos) {
		// Same copy-or-clear rule as the camera position.
		if (pos != null) {
			if (m_cameraTargetPosition == null) {
				m_cameraTargetPosition = new PAN_CtlPoint(pos);
			} else {
				m_cameraTargetPosition.setPoint(pos);
			}
		} else {
			m_cameraTargetPosition = null;
		}
	}
	/**
	 * Gets the position at which the camera is looking at.
	 * The camera looks in a direction from a specified position.  This position is the
	 * location to which the camera is looking at.  Together, the <code>getCameraPosition()</code>
	 * and <code>getCameraTargetPosition()</code> methods make up the view matrix.
	 * @return the location to which the camera is looking at (x, y, z)
	 */
	public PAN_CtlPoint getCameraTargetPosition() {
		return (m_cameraTargetPosition != null) ? new PAN_CtlPoint(m_cameraTargetPosition) : null;
	}
	/**
	 * Sets a point that describes the up direction to which the view rotates when it is initially
	 * oriented using <code>setCameraPosition</code> and <code>setCameraTargetPosition</code>.
	 * This method doesn't change the camera position, it changes the angle by which
	 * the view rotates.  The <code>setCameraPosition()</code>, <code>setCameraTargetPosition()</code>,
	 * and <code>setCameraUpDirection()</code> methods make up the view matrix.
	 * @param upDirection the point that describes the up direction
	 */
	public void setCameraUpDirection(PAN_CtlPoint upDirection) {
		// Same copy-or-clear rule as the camera position.
		if (upDirection != null) {
			if (m_cameraUpDirection == null) {
				m_cameraUpDirection = new PAN_CtlPoint(upDirection);
			} else {
				m_cameraUpDirection.setPoint(upDirection);
			}
		} else {
			m_cameraUpDirection = null;
		}
	}
	/**
	 * Returns a point that describes the up direction to which the view rotates when it is initially
	 * oriented using <code>setCameraPosition</code> and <code>setCameraTargetPosition</code>.
	 * <code>setCameraUpDirection</code> doesn't change the camera position, it simply changes the angle by which
	 * the view rotates.  The <code>setCameraPosition()</code>, <code>setCameraTargetPosition()</code>,
	 * and <code>setCameraUpDirection()</code> methods make up the view matrix.
	 * @return the point that describes the up direction
	 */
	public PAN_CtlPoint getCameraUpDirection() {
		return (m_cameraUpDirection != null) ? new PAN_CtlPoint(m_cameraUpDirection) : null;
	}
	/**
	 * Sets the desired view flags.
	 * @param viewFlags sets the desired view flags
	 */
	public void setViewFlags(int viewFlags) { 
		m_viewFalgs = viewFlags;
	}
	/**
	 * Gets the view flags for the basic view.
	 * @return the view flags
	 * */
	public int getViewFlags() { 
		return m_viewFalgs;
	}
	/**
	 * Sets the clipping volume for the modeled geometry in the view. 
	 * @param clipVolume the clip volume
	 */
	public void setClipVolume(PAN_CtlRange clipVolume) {
		// Null clears the volume; a non-null range is copied, into the existing range when there
		// is one.
		if (clipVolume != null) {
			if (m_clipVolume == null) {
				m_clipVolume = new PAN_CtlRange(clipVolume);
			} else {
				m_clipVolume.setRange(clipVolume);
			}
		} else {
			m_clipVolume = null;
		}
	}
	/**
	 * Gets the 3D volume that defines how geometry is clipped.
	 * @return the 3d clip volume.
	 */
	public PAN_CtlRange getClipVolume() {
		// Returns a copy of the stored range.
		return (m_clipVolume != null) ? new PAN_CtlRange(m_clipVolume) : null;
	}
	/**
	 * Gets a list of entity identifiers that will be used as the active/current
	 * selection set.
	 * @return the ids of the entities that should be added to the active/current selection set
	 */
	public int[] getSelectedEntities() {
		// Returns the stored array itself, not a copy.
		return m_selectedEntities;
	}
	/**
	 * Defines a list of entity identifiers that should be added to the active/current
	 * selection set.
	 * @param entityIDs the ids of entities to add to the current selection set 
	 */
	public void setSelectedEntities(int[] entityIDs) {
		m_selectedEntities = entityIDs;
	}
	/**
	 * Sets a value indicating if all of the light parameters are to be applied.
	 * @param isLightSet sets the value
	 */
	public void setIsLightSet(boolean isLightSet) { m_isLightSet = isLightSet; }
	/**
	 * Determines if all of the light parameters should be set.
	 * @return if all of the light parameters are to be set
	 * @see #setIsLightSet(boolean)
	 */
	public boolean isLightSet() { return m_isLightSet; }
	/**
	 * Sets the ambient (uniform) light level for any scene traversal.
	 * This sets a global ambient light level for all geometry in the scene.
	 * Values outside the open range (0.0, 1.0) are ignored.
	 * @param ambientLight the ambient light level
	 */
	public void setAmbientLight(double ambientLight) { 
		// 0.0, 1.0 and anything outside the open range are ignored silently, leaving the previous
		// value unchanged.
		if (ambientLight > 0.0 && ambientLight < 1.0) m_ambientLight = ambientLight;
	}
	/**
	 * Returns the ambient (uniform) light level for any scene traversal.
	 * @return the ambient light level
	 */
	public double getAmbientLight() { return m_ambientLight; }
	/**
	 * Sets the number of light sources
	 * for which color and position information will be set.
	 * @param numLightSources the number of light sources to be set
	 * */
	public void setNumLightSources(int numLightSources) { m_numLightSources = numLightSources; }
	/**
	 * Gets the number of light sources to be set.
	 * @return the number of light sources to be set
	 * */
	public int getNumLightSources() { return m_numLightSources; }
	/**
	 * Set the light colors in a globally applied light attribute.
	 * @param colors the RGB colors for each active light source within the view tree
	 * @see #setDiffuseColors(int[])
	 */
	public void setLightColors(int[] colors) { setDiffuseColors(colors); }
	/**
	 * Gets the array of light colors, one for each active light source within the view tree.
	 * @return the array of RGB colors for the active light sources in the view tree
	 * @see #getDiffuseColors()
	 */
	public int[] getLightColors() { return getDiffuseColors(); }
	/**
	 * Sets the the RGB values for the diffuse colors of the lights found in the view tree.
	 * @param diffuseColors the RGB colors of each light source
	 */
	public void setDiffuseColors(int[] diffuseColors) { m_diffuseColors = diffuseColors; }
	/** 
	 * Gets the array of RGB color values for lights found in the view tree.
	 * @return the RGB color values for the light sources
	 */
	public int[] getDiffuseColors() { return m_diffuseColors; }
	/**
	 * Sets the specular colors of the light sources found in the view tree.
	 * @param specularColors the specular RGB color values for the light sources
	 */
	public void setSpecularColors(int[] specularColors) { m_specularColors = specularColors; }
	/**
	 * Gets the specular colors for the scene.
	 * @return the specular color for each light source
	 */
	public int[] getSpecularColors() { return m_specularColors; }
	/**
	 * Sets the positions of the light sources.
	 * @param lightSourcePositions the positions of each light source
	 * @see #setNumLightSources(int)
	 */
	public void setLightPositions(PAN_CtlPoint[] lightSourcePositions) { m_lightPositions = lightSourcePositions; }
	/**
	 * Gets the positions of the light sources.
	 * @return the position of each light source
	 */
	public PAN_CtlPoint[] getLightPositions() { return m_lightPositions; }
	/**
	 * Sets the information for one light source, growing the light arrays as needed.
	 * @param whichLight the index of the light source
	 * @param diffuseColor the diffuse light color
	 * @param specularColor the specular light color
	 * @param lightPosition the light location
	 * @see #setIsLightSet(boolean)
	 * @see #setAmbientLight(double)
	 * @see #setNumLightSources(int)
	 * @see #setLightColors(int[])
	 * @see #setLightPositions(PAN_CtlPoint[])
	 * @see #setSpecularColors(int[])
	 * @see #setDiffuseColors(int[])
	 */
	public void setLight(int whichLight, int diffuseColor, int specularColor, PAN_CtlPoint lightPosition) {
		// The arrays must hold at least whichLight+1 entries and at least the declared light
		// count. With whichLight 2 and no count (-1), numLights is 3. A negative whichLight fails
		// at the array stores below.
		int numLights = Math.max(whichLight + 1, m_numLightSources);
		if (m_diffuseColors == null || m_diffuseColors.length < numLights) {
			// When an array grows, the old entries are kept at their indices and the new slots
			// start as 0 or null.
			int[] oldColors = m_diffuseColors;
			m_diffuseColors = new int[numLights];
			if (oldColors != null) {
				System.arraycopy(oldColors, 0, m_diffuseColors, 0, oldColors.length);
			}
		}
		if (m_specularColors == null || m_specularColors.length < numLights) {
			int[] oldColors = m_specularColors;
			m_specularColors = new int[numLights];
			if (oldColors != null) {
				System.arraycopy(oldColors, 0, m_specularColors, 0, oldColors.length);
			}
		}
		if (m_lightPositions == null || m_lightPositions.length < numLights) {
			PAN_CtlPoint[] oldPositions = m_lightPositions;
			m_lightPositions = new PAN_CtlPoint[numLights];
			if (oldPositions != null) {
				System.arraycopy(oldPositions, 0, m_lightPositions, 0, oldPositions.length);
			}
		}
		m_diffuseColors[whichLight] = diffuseColor;
		m_specularColors[whichLight] = specularColor;
		// The given point is stored as is, not copied.
		m_lightPositions[whichLight] = lightPosition;
	}
	/**
	 * Sets the light parameters for this modifier to the parameters specified by another tree modifier.
	 * Copies all parameters that control light sources for any view traversal.
	 * @param modifier the modifier whose light parameters are to be set in this modifier
	 */
	public void setLight(TreeModifier modifier) {
		// A null modifier leaves every light setting unchanged.
		if (modifier == null) return;
		setIsLightSet(modifier.isLightSet());
		// A source value of -1.0 (unset) is rejected by setAmbientLight, so the current ambient
		// level is kept.
		setAmbientLight(modifier.getAmbientLight());
		setNumLightSources(modifier.getNumLightSources());
		setDiffuseColors(mergeIntArrays(null, modifier.getDiffuseColors()));
		setSpecularColors(mergeIntArrays(null, modifier.getSpecularColors()));
		PAN_CtlPoint[] oldPositions = modifier.getLightPositions();
		// Each position is copied point by point. When the source has no positions, the current
		// positions are kept.
		if (oldPositions != null) {
			m_lightPositions = new PAN_CtlPoint[oldPositions.length];
			for (int i = 0; i < oldPositions.length; i++) {
				m_lightPositions[i] = (oldPositions[i] != null) ? new PAN_CtlPoint(oldPositions[i]) : null;
			}
		}
	}
	/**
	 * Sets an array of node modifiers.
	 * Node modifiers allow state changes of any node in the scene (like material colors,
	 * transforms, text content, etc.).  The modifiers allow the specialization of the same scene
	 * data structure with several pieces of node specific data.
	 * @param nodeMods an array of node modifiers
	 * @see NodeModifier
	 * */
	public void setNodeModifiers(NodeModifier[] nodeMods) {
		m_nodeModifiers = nodeMods;
	}
	/**
	 * Gets all of the node modifiers.
	 * Node modifiers allow state changes of any node in the scene (like material colors,
	 * transforms, text content, etc.).  The modifiers allow the specialization of the same scene
	 * data structure with several pieces of node specific data.
	 * @return the node modifiers
	 * @see NodeModifier
	 */
	public NodeModifier[] getNodeModifiers() {
		return m_nodeModifiers;
	}
	/**
	 * Specifies the set of layer indices that are explicitly on. All other layers are off.
	 * @param layerIndices the layers which are to be on
	 */
	public void setOnLayers(int[] layerIndices) {
		m_onLayers = layerIndices;
	}
	/**
	 * Gets the array of layers that should be turned  on.
	 * Any other layers should be off.
	 * @return an array of on layers
	 */
	public int[] getOnLayers() {
		return m_onLayers;
	}
	/**
	 * Specifies the text rendering style for PMI entities.
	 * @param textStyle the text rendering method
	 */
	public void setPmiTextRenderingStyle(int textStyle) {
		m_pmiTextRenderingStyle = textStyle;
	}
	/**
	 * Gets the text rendering style being applied to any 3D PMI entity.
	 * @return the text rendering style
	 */
	public int getPmiTextRenderingStyle() {
		return m_pmiTextRenderingStyle;
	}
	/**
	 * Merges the contents this modifier with another modifier.
	 * This modifier is changed with the contents of another modifier.
	 * @param modifier the modifier whose data is to be merged with this modifier
	 * @param replaceExisting if the properties of this modifier should be replaced 
	 * 						with the contents of the other modifier (otherwise they are kept)
	 */
	public void merge(TreeModifier modifier, boolean replaceExisting) {
		// Clear attribute types are combined with bitwise OR, not replaced.
		setClearAttribType(getClearAttribType() == -1 ? modifier.getClearAttribType()
				: (modifier.getClearAttribType() == -1 ? getClearAttribType()
						: getClearAttribType() | modifier.getClearAttribType()));
		// Light is taken only when the other modifier has set it, and replaces existing light only
		// when replaceExisting is true or this modifier has none.
		if (modifier.isLightSet() && (replaceExisting || !isLightSet())) {
			setLight(modifier);
		}
		if (modifier.m_clipVolume != null && (replaceExisting || m_clipVolume == null)) {
			setClipVolume(modifier.m_clipVolume);
		}
		if (modifier.m_modelTransform != null && (replaceExisting || m_modelTransform == null)) {
			setModelTransform(modifier.m_modelTransform);
		}
		// Position, target and up are copied together so the three always come from the same
		// camera, even when target or up in the source is null.
		if (modifier.m_cameraPosition != null && (replaceExisting || m_cameraPosition == null)) {
			setCameraPosition(modifier.m_cameraPosition);
			setCameraTargetPosition(modifier.m_cameraTargetPosition);
			setCameraUpDirection(modifier.m_cameraUpDirection);
		}
		// Layers and selections are merged as a union regardless of replaceExisting.
		m_onLayers = mergeIntArrays(m_onLayers, modifier.m_onLayers);
		m_selectedEntities = mergeIntArrays(m_selectedEntities, modifier.m_selectedEntities);
		// Node modifiers with the same ID are merged in place; others are appended.
		m_nodeModifiers = mergeNodeModifiers(m_nodeModifiers, modifier.m_nodeModifiers, replaceExisting);
	}
	/**
	 * Merges two int arrays together as a set.
	 * @return new array of int values
	 */
	private int[] mergeIntArrays(int[] modifierIntArray1, int[] modifierIntArray2) {
		// Null first array: returns a copy of the second array, or null when both are null.
		int[] inArray = null;
		if (modifierIntArray1 == null) {
			if (modifierIntArray2 != null) {
				inArray = new int[modifierIntArray2.length];
				System.arraycopy(modifierIntArray2, 0, inArray, 0, modifierIntArray2.length);
			}
		} else {
			// Dump any values from modifierIntArray2 that are also in modifierIntArray1.
			int newElements = 0;
			if (modifierIntArray2 != null) {
				modifierIntArray2 = (int[]) modifierIntArray2.clone();
				for (int r = 0; r < modifierIntArray1.length; r++) {
					int toFind = modifierIntArray1[r];
					for (int c = 0; c < modifierIntArray2.length; c++) {
						if (toFind == modifierIntArray2[c]) {
							// Entries of the second array that already appear in the first are
							// overwritten with -1 in a copy of that array. Because -1 is the marker,
							// any -1 in the second array is never added.
							modifierIntArray2[c] = -1;
						}
					}
				}
				for (int c = 0; c < modifierIntArray2.length; c++) {
					if (modifierIntArray2[c] != -1) {
						newElements++;
					}
				}
			}
			// The first array keeps its order and is followed by the remaining new values. For
			// {1,2} and {2,3}, the result is {1,2,3}.
			inArray = new int[modifierIntArray1.length + newElements];
			System.arraycopy(modifierIntArray1, 0, inArray, 0, modifierIntArray1.length);
			if (newElements > 0) {
				int destIndex = modifierIntArray1.length;
				for (int x = 0; x < modifierIntArray2.length; x++) {
					if (modifierIntArray2[x] != -1) {
						inArray[destIndex++] = modifierIntArray2[x];
					}
				}
			}
		}
		return inArray;
	}
	/**
	 * Merges two node modifier arrays.
	 * @return node modifiers
	 */
	private NodeModifier[] mergeNodeModifiers(NodeModifier[] inArray1, NodeModifier[] inArray2, boolean overwriteExisting) {
		NodeModifier[] outArray = null;
		// Null first array: returns a copy of each entry in the second array.
		if (inArray1 == null) {
			if (inArray2 != null) {
				outArray = new NodeModifier[inArray2.length];
				for (int i = 0; i < inArray2.length; i++) {
					outArray[i] = new NodeModifier(inArray2[i]);
				}
			}
		} else {
			// See if any nodes with matching IDs exist already.
			int newArrayLength = 0;
			if (inArray2 != null) {
				inArray2 = (NodeModifier[]) inArray2.clone();
				Hashtable arr1EntryTable = new Hashtable();
				for (int i = 0; i < inArray1.length; i++) {
					NodeModifier mod = inArray1[i];
					// Keyed by ID; if the first array repeats an ID, only the last entry with that
					// ID receives matches.
					arr1EntryTable.put(new Integer(mod.getID()), mod);
				}
				for (int i = 0; i < inArray2.length; i++) {
					NodeModifier mod2 = inArray2[i];
					NodeModifier mod1 = (NodeModifier) arr1EntryTable.get(new Integer(mod2.getID()));
					if (mod1 != null) {
						// The matching entry in the first array is changed in place, and its slot
						// in a copy of the second array is set to null so it is not appended again.
						mod1.merge(mod2, overwriteExisting);
						inArray2[i] = null;
					} else {
						newArrayLength++;
					}
				}
				arr1EntryTable.clear();
			}
			// The output holds copies of every first-array entry plus copies of the unmatched
			// second-array entries, in their original order.
			outArray = new NodeModifier[inArray1.length + newArrayLength];
			for (int i = 0; i < inArray1.length; i++) {
				outArray[i] = new NodeModifier(inArray1[i]);
			}
			int next = inArray1.length;
			if (inArray2 != null) {
				for (int i = 0; i < inArray2.length; i++) {
					if (inArray2[i] != null) {
						outArray[next++] = new NodeModifier(inArray2[i]);
					}
				}
			}
		}
		return outArray;
	}
}
