package com.melsanor.core;

import java.io.Serializable;

/**
 * This class defines a data structure that can be used to modify a tree layer.
 */
public class TreeModifier implements Serializable {
    
    static final long serialVersionUID = 3572748007236880295L;

    /**
     * Every instance starts with its own identity matrix, which setModelTransform then overwrites
     * in place rather than replacing.
     */
    private HMatrix m_modelTransform = HMatrix.IDENTITY();

    // Camera locations.
    private PAN_CtlPoint m_cameraPosition = null;
    private PAN_CtlPoint m_cameraTargetPosition = null;
    private PAN_CtlPoint m_cameraUpDirection = null;

    // The clipping volume to be applied to all drawables.
    private PAN_CtlRange m_clipVolume = null;

    // Scene light stuff.  Only used if m_isLightSet is true.
    private boolean m_isLightSet = false;
    private double m_ambientLight = -1.0;
    private int m_numLightSources = -1;
    private int[] m_lightColors = null;
    private PAN_CtlPoint[] m_lightPositions = null;

    private NodeModifier[] m_nodeModifiers = null;
    private int[] m_selectedEntities = null;

    // If this is set to true, then if the layer is 3D, land in perspective mode.
    // If the layer is 2D, this has no effect.
    private boolean m_isPerspectiveMode = false;
    

    /**
     * Creates a new default <code>TreeModifier</code> instance with the identity transform and no
     * camera data, drawable styles, or light sources.
     */
    public TreeModifier() {
        // Passing null makes setModelTransform load the identity, so both constructors share one
        // path.
        this(null);
    }

    /**
     * Creates a new <code>TreeModifier</code> instance with the specified transform but no camera
     * data, drawable styles, or light sources.
     *
     * @param modelTransformation
     *      the <code>HMatrix</code> data that is used to transform the layer.
     */
    public TreeModifier(HMatrix modelTransformation) {
        setModelTransform(modelTransformation);
    }

    /**
     * Sets if the graphics engine should land in perspective mode.  This only applies to 3D layers.
     * This is true, then if the layer is 3D, land in perspective mode.  Otherwise land in
     * orthogonal mode.  If the layer is 2D, this will not do anything.
     *
     * @pre                 True or false.
     * @param isPerspective If true, then the viewport will be drawn in perspective with the given
     *                      cameras.  Objects closer to the camera will appear larger while
     *                      objects farther will appear smaller.
     * @post                <code>isPerspectiveMode()</code> will return the value specified by
     *                      this method.
     */
    public void setPerspectiveMode(boolean isPerspective) {
        m_isPerspectiveMode = isPerspective;
    }
    
    /**
     * Returns the value set by <code>setPerspectiveMode()</code>.  By default, this is false.
     *
     * @return              True or false.
     */
    public boolean isPerspectiveMode() {
        return m_isPerspectiveMode;
    }
    
    /**
     * Sets the model transformation matrix, which specifies the coordinate system orientation of
     * this layer.  If the specified matrix is null, then the model transformation is set to the
     * identity transform.
     *
     * @pre                 A valid homogeneous transform matrix.
     * @param transformation
     *      the new model transform matrix for the current layer.
     * @post                <code>getModelTransform()</code> will return the specified value.
     */
    public void setModelTransform(HMatrix transformation) {
        // Null resets the held matrix to identity instead of storing null, so getModelTransform
        // and getModelViewTransform never see a missing model transform.
        if (transformation == null) {
            m_modelTransform.loadIdentity();
        } else {
            // The values are copied into the held matrix, so later changes to the argument do not
            // reach this modifier.
            m_modelTransform.setMatrix(transformation);
        }
    }
    
    /**
     * Returns a copy of the model transformation matrix, which defines the spatial orientation of
     * the model.  If this is never set, the identity transform is used.
     *
     * @return              The current model transform that is being used.
     */
    public HMatrix getModelTransform()
    {
        // Returns a new matrix so callers cannot change the stored transform through the result.
        return m_modelTransform != null ? new HMatrix( m_modelTransform) : null;
    }
    
    /**
     * Returns the view transform matrix based on the current settings for the camera targeting locations.
     *
     * @pre                 The camera targeting locations should be set.
     * @return              A view transform based on the current camera locations.  If the cameras,
     *                      are not set then null is returned.
     * @see                 #setCameraPosition
     * @see                 #setCameraTargetPosition
     * @see                 #setCameraUpDirection
     */
    public HMatrix getViewTransform() {
        // The getters return copies, so building the view matrix cannot alter the stored camera
        // points.
        return getViewTransform(getCameraPosition(), getCameraTargetPosition(), getCameraUpDirection());
    }
    
    /**
     * Returns a view transform matrix using the specified camera targeting locations.  If any 
     * of the cameras are null, then null is returned.
     *
     * @pre                 Non-null values for camera locations
     * @param position      the 3D position of the camera.
     * @param lookAt        the position of where the camera should point.
     * @param up            defines the orientation of the camera, or up vector.
     * @return              A view transform using the specified data, or <b>null</b> if the
     *                      cameras are null.
     */
    public HMatrix getViewTransform(PAN_CtlPoint position, PAN_CtlPoint lookAt, PAN_CtlPoint up) {
        // All three inputs are required; a partial camera gives no view transform.
        if ( position == null || lookAt == null || up == null )
            return null;

        // eye is the negated camera position, so the last column holds each axis dotted with
        // -position, which moves the camera to the origin.
        PAN_CtlPoint eye = new PAN_CtlPoint(position).scale(-1); 
        // The z axis points from the target back toward the camera, the usual look-at convention
        // where the camera looks down -z.
        PAN_CtlPoint ztrans = new PAN_CtlPoint(lookAt).translate(eye).normalize().scale(-1);

        PAN_CtlPoint xtrans, ytrans;

        // up cross z gives the x axis; if up is parallel to the line of sight the cross product is
        // zero and normalizing it cannot give a usable axis.
        xtrans=(new PAN_CtlPoint(up)).cross(ztrans).normalize();
        // Both z and x are unit vectors and perpendicular, so y comes out unit length without a
        // further normalize.
        ytrans=ztrans.cross(xtrans);

        // Rows are the camera axes and the last column the translation. Example: camera at (0,0,5)
        // looking at the origin with up (0,1,0) gives the identity rotation and translation
        // (0,0,-5).
        double[][] m_matrix = new double[][]{
        { xtrans.x, xtrans.y, xtrans.z, xtrans.dot(eye) },
        { ytrans.x, ytrans.y, ytrans.z, ytrans.dot(eye) },
        { ztrans.x, ztrans.y, ztrans.z, ztrans.dot(eye) },
        { 0, 0, 0, 1 }};

        return new HMatrix(m_matrix);
    }
    
    /**
     * Returns the product of the view matrix given by <code>getViewTransform()</code> and the model
     * matrix given by <code>getModelTransform()</code>.
     *
     * @pre                 None.
     * @return              the product of the view and model transforms, or null if either of
     *                      those transform are not valid.
     * @see                 #getViewTransform
     * @see                 #getModelTransform
     */
    public HMatrix getModelViewTransform() {
        HMatrix viewMatrix = getViewTransform();
        // View is applied after model, so points are first moved by the model matrix and then into
        // camera space.
        return (viewMatrix != null && m_modelTransform != null)
            ? viewMatrix.mult(m_modelTransform) : null;
    }
    

    /**
     * Sets the 3D position of the camera to be used for this drawing pass.
     *
     * @pre                 There is none.
     * @param position      the new camera position.  If <b>null</b> is specified, then no camera
     *                      position will be used.
     * @post                <code>getCameraPosition()</code> will return the specified value.
     * @see                 #getCameraPosition
     */
    public void setCameraPosition( PAN_CtlPoint position ) {
        // The first non-null value is copied into a new point; later values overwrite that point
        // in place. The camera target and up setters follow the same pattern.
        if ( position != null ) {
            if ( m_cameraPosition == null )
                m_cameraPosition = new PAN_CtlPoint( position );
            else
                m_cameraPosition.setPoint( position );
        } else {
            // Null clears the camera position, which makes getViewTransform return null.
            m_cameraPosition = null;
        }
    }

    /**
     * Returns the 3D position of the camera location that should be used for this drawing pass.
     *
     * @pre                 None.
     * @return              the camera position, or null if no position is specified.
     * @see                 #setCameraPosition
     */
    public PAN_CtlPoint getCameraPosition() {
        // Returns a copy so the stored point cannot be changed through the result.
        return ( m_cameraPosition != null ? new PAN_CtlPoint(m_cameraPosition)  : null );
    }

    /**
     * Sets the 3D target position of the camera for this drawing pass.
     *
     * @pre                 None.
     * @param position      the new 3D camera target position.
     * @post                <code>getCameraTargetPosition()</code> will return the specified
     *                      value.
     */
    public void setCameraTargetPosition( PAN_CtlPoint position ) {
        if ( position != null ) {
            if ( m_cameraTargetPosition == null )
                m_cameraTargetPosition = new PAN_CtlPoint( position );
            else
                m_cameraTargetPosition.setPoint( position );
        } else {
            m_cameraTargetPosition = null;
        }
    }

    /**
     * Returns the camera target position defined by <code>setCameraTargetPosition()</code>.
     *
     * @pre                 None.
     * @return              the camera target, or <b>null</b> if none is specified.
     * @see                 #setCameraTargetPosition
     */
    public PAN_CtlPoint getCameraTargetPosition()
    {
        return m_cameraTargetPosition != null ? new PAN_CtlPoint(m_cameraTargetPosition) : null;
    }
    
    /**
     * Sets the camera's "up" direction, which defined the rotation about the camera axis.  This
     * is normally a unit vector pointing perpendicular to the line-of-sight of the camera.
     *
     * @pre                 None.
     * @param direction     the new up direction.
     * @post                <code>getCameraUpDirection()</code> returns the specified value.
     */
    public void setCameraUpDirection( PAN_CtlPoint direction ) {
        // The direction is stored as given; nothing here normalizes it or checks it is
        // perpendicular to the line of sight.
        if ( direction != null ) {
            if ( m_cameraUpDirection == null )
                m_cameraUpDirection = new PAN_CtlPoint( direction );
            else
                m_cameraUpDirection.setPoint( direction );
        } else {
            m_cameraUpDirection = null;
        }
    }

    /**
     * Returns the camera's up direction defined by <code>setCameraUpDirection()</code>.
     *
     * @pre                 None.
     * @return              The camera's up direction, or null if none was specified.
     * @see                 #setCameraUpDirection
     */
    public PAN_CtlPoint getCameraUpDirection() {
        return m_cameraUpDirection != null ? new PAN_CtlPoint(m_cameraUpDirection) : null;
    }
    
    /**
     * Sets the clipping volume to be applied to all drawables associated with this drawing pass.
     * Objects are not drawn outside this range.
     *
     * @pre                 None.
     * @param volume        the new clipping volume used to specify which objects to be drawn.
     * @post                <code>getClipVolume()</code> will return the specified value.
     */
    public void setClipVolume( PAN_CtlRange volume ) {
        // Same copy-on-first-set, then update-in-place rule as the camera points.
        if ( volume != null ) {
            if ( m_clipVolume == null )
                m_clipVolume = new PAN_CtlRange( volume );
            else
                m_clipVolume.setRange( volume );
        } else {
            m_clipVolume = null;
        }
    }

    /**
     * Returns the clipping volume associated with this drawing pass.
     *
     * @pre                 None.
     * @return              the clipping volume for this drawing pass, or null if no volume was
     *                      specified.
     * @see                 #setClipVolume
     */
    public PAN_CtlRange getClipVolume() {
        return m_clipVolume != null ? new PAN_CtlRange(m_clipVolume) : null;
    }
    
    /**
     * Returns the labeling indexes for objects that should be highlighted.  These values are based
     * on the labeling index for the drawables in the tree.
     * 
     * @return              the labeling indexes for objects that should be highlighted.  If null, 
     *                      then no drawables are selected.
     */
    public int[] getSelectedEntities() {
        // The selection array is returned and stored by reference, not copied, as are the light
        // colors, light positions and node modifiers below.
        return m_selectedEntities;
    }
    
    /**
     * Sets the labeling index for objects that should be considered selected.
     *
     * @param labels        The list of labeling indices for selected entities.  If null, then
     *                      nothing is considered highlighted.
     * @post                <code>getSelectedEntities()</code> will return the specified value.
     */
    public void setSelectedEntities(int[] labels) {
        m_selectedEntities = labels;
    }
    
    /**
     * Sets the light flag for this layer.  This indicates if light values should be set for
     * this modifier.  If this is false, all other light accessor methods are ignored.
     *
     * @param value         The new light flag.
     * @see #isLightSet
     * @see #getAmbientLight
     * @see #getNumLightSources
     * @see #getLightColors
     * @see #getLightPositions
     */
    public void setIsLightSet(boolean value) { 
        m_isLightSet = value; 
    }
    
    /**
     * Returns if the light flags should be set or ignored when drawing this scene.
     *
     * @return              true or false.
     * @see #setIsLightSet
     */
    public boolean isLightSet() { 
        return m_isLightSet; 
    }

    /**
     * Sets the global ambient light level for the scene.  This value will be ignored unless the
     * light set flag is set to true.  Values outside the open range (0, 1) are ignored.
     *
     * @param level         the level for ambient light in the scene.
     * @post                <b>m_ambientLight</b> will have the specified value if it is in range.
     * @see #setIsLightSet
     * @see #getAmbientLight
     */
    public void setAmbientLight( double level ) {
        // Both 0 and 1 are rejected as well as values outside, and a rejected value leaves the
        // previous level untouched, so it stays at -1 until an accepted value arrives.
        if ( level > 0 && level < 1 )
            m_ambientLight = level;
    }

    /**
     * Returns the global ambient light level for the scene.
     *
     * @return              the global ambient light level.  This is -1 if no ambient value is
     *                      set.
     * @see #setAmbientLight
     */
    public double getAmbientLight()
    {
        return m_ambientLight;
    }

    /**
     * Sets the number of explicit light sources that are defined for this drawing pass.
     *
     * @param numLights     the number of light sources used for drawing this frame.
     * @post                getNumLightSources will return <b>numLights</b>.
     * @see                 #getNumLightSources
     */
    public void setNumLightSources( int numLights ) {
        // Any int is accepted; -1 is the default meaning no explicit count, and nothing checks it
        // against the lengths of the color or position arrays.
        m_numLightSources = numLights;
    }

    /**
     * Returns the number of light sources defined for this frame of drawing.
     *
     * @return              the number of light sources defined for this frame.  If no sources
     *                      are explicitly defined, then -1 is returned.
     * @see                 #setNumLightSources
     */
    public int getNumLightSources()
    {
        return m_numLightSources;
    }

    /**
     * Specify the color values for each of the light sources to be used by the implementation.
     * This is ignored unless the <code>isLightSet()</code> flag is true or the
     * <code>getNumLightSources()</code> is greater than zero.
     *
     * @param colors        the R, G, and B values for the light colors defined as 32-bit RGB
     *                      values.
     * @post                <code>getLightColors()</code> will return <b>colors</b>.
     * @see                 #getLightColors
     * @see                 #isLightSet
     * @see                 #getNumLightSources
     */
    public void setLightColors( int[] colors ) {
        m_lightColors = colors;
    }

    /**
     * Returns the light colors to be used with this drawing pass.  See <code>setLightColors()</code>
     * for an explanation of the color values.
     *
     * @pre                 None.
     * @return              the RGB values for the lights, or <b>null</b> is not specified.
     */
    public int[] getLightColors()
    {
        return m_lightColors;
    }

    /**
     * Sets the positions of the lights defined by the <code>setNumLightSources()</code> method.
     * These are interpreted in model coordinates and should be normalized.  This is ignored
     * unless the <code>isLightSet()</code> flag is true, or the <code>getNumLightSources()</code>
     * is greater than zero.
     *
     * @param positions     An array of PAN_CtlPoint that defines the light positions.  Positions
     *                      for lights beyond the number of lights explicitly defined are ignored.
     * @post                <code>getLightPositions()</code> will return the specified values.
     */
    public void setLightPositions( PAN_CtlPoint[] positions ) {
        m_lightPositions = positions;
    }

    /**
     * Returns an array of PAN_CtlPoint that were specified by <code>setLightPositions</code>.
     *
     * @pre                 None.
     * @return              the 3D positions of the lights for the current drawing pass, or <b>null</b>
     *                      if none are explicitly defined.
     */
    public PAN_CtlPoint[] getLightPositions()
    {
        return m_lightPositions;
    }

    /**
     * Sets the list of node modifiers to be associated with drawables in the scene.
     *
     * @pre                 None.
     * @param nodeModifiers
     *      The list of NodeModifiers to use to modify the current layer.
     * @post
     *      <code>getNodeModifiers()</code> will return the specified data.
     */
    public void setNodeModifiers( NodeModifier[] nodeModifiers ) {
        m_nodeModifiers = nodeModifiers;
    }

    /**
     * Returns an array of NodeModifiers.
     *
     * @return              The array of NodeModifiers
     * @see                 #setNodeModifiers
     */
    public NodeModifier[] getNodeModifiers() {
        return m_nodeModifiers;
    }
}
