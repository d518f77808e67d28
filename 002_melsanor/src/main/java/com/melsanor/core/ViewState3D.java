package com.melsanor.core;

import java.io.Serializable;

/**
 * ViewState3D holds 3D viewing parameters and is used to save/restore or 
 * set the "viewState" a file "window" including such as camera position, 
 * walkthrough state, etc.
 */

public class ViewState3D extends ViewState implements Serializable{

    static final long serialVersionUID = -936085793034188738L;

    /**
     * All camera, transform and modifier fields start null. equals treats null as matching only
     * null, except for modifiers.
     */
    private boolean            m_walkthrough              = false;
    private HMatrix            m_modelTransform           = null; // transform of model
    private PAN_CtlPoint       m_cameraPosition           = null; // cameras position
    private PAN_CtlPoint       m_cameraTargetPosition     = null; // camera's target position
    private PAN_CtlPoint       m_cameraUpDirection        = null; // camera's up direction
    private PAN_CtlPoint       m_rotationAxis             = null; // rotation axis
    private NodeModifier[]     m_modifiers                = null; // Node Modifiers

    /*-
     * Construct ViewState3D
     * @param extents zoom extents to display
     */ 
    public ViewState3D(PAN_CtlRange extents){
	// Only extents are taken. The page stays at the base default of -1.
	super(extents);
    }


    /*-
     * Defines the current walkthrough state.
     * @param walk walkthrough state
     * @see #isWalkthrough
     */
    public void setWalkthrough(boolean walk) {
	m_walkthrough = walk;
    }

    /*-
     * Returns the current walkthrough state.
     * @return walkthrough state
     * @see #setWalkthrough
     */
    public boolean isWalkthrough() {
	return m_walkthrough;
    }

    /*-
     * Defines the current transform of the model.
     * @param modelTransform transform to transform model into the "projection window".
     * @see HMatrix
     * @see #getModelTransform
     */
    public void setModelTransform(HMatrix modelTransform){
        // The matrix reference is stored, not copied, so later changes to it show through here.
        m_modelTransform = modelTransform;
    }

    /*-
     * Returns the current transform of the model.
     * @return HMatrix transform of the model
     * @see HMatrix
     * @see #setModelTransform
     */
    public HMatrix getModelTransform(){
	return m_modelTransform;
    }

    /*-
     * Sets the position of the camera.
     * @param pos PAN_CtlPoint position to move the camera to.
     * @see #getCameraPosition
     */
    public void setCameraPosition(PAN_CtlPoint pos){
	m_cameraPosition = pos;
    }

    /*-
     * Gets the position of the camera.
     * @returns PAN_CtlPoint position of the camera.
     * @see #setCameraPosition
     */
    public PAN_CtlPoint getCameraPosition(){
	return m_cameraPosition;
    }
    
    /*-
     * Sets the target the camera is pointing to.
     * @param pos PAN_CtlPoint position the camera is pointed to.
     * @see #getCameraTargetPosition
     */
    public void setCameraTargetPosition(PAN_CtlPoint pos){
	m_cameraTargetPosition = pos;
    }

    /*-
     * Gets the position the camera is pointed to.
     * @returns PAN_CtlPoint position of the camera.
     * @see #setCameraTargetPosition
     */
    public PAN_CtlPoint getCameraTargetPosition(){
	return m_cameraTargetPosition;
    }

    /*-
     * Sets the up direction for the camera.
     * @param dir PAN_CtlPoint direction for the camera.
     * @see #getCameraUpDirection
     * @see PAN_CtlPoint
     */
    public void setCameraUpDirection(PAN_CtlPoint dir){
	m_cameraUpDirection = dir;
    }

    /*-
     * Gets the "up" direction for the camera.
     * @returns PAN_CtlPoint up direction of the camera.
     * @see #setCameraUpDirection
     * @see PAN_CtlPoint
     */
    public PAN_CtlPoint getCameraUpDirection(){
	return m_cameraUpDirection;
    }

    /*-
     * Sets the rotation axis
     * @param axis PAN_CtlPoint rotation axis.
     * @see #getRotationAxis
     * @see PAN_CtlPoint
     */
    public void setRotationAxis(PAN_CtlPoint axis){
	m_rotationAxis = axis;
    }

    /*-
     * Gets the rotation axis 
     * @returns PAN_CtlPoint rotation axis.
     * @see #setRotationAxis
     * @see PAN_CtlPoint
     */
    public PAN_CtlPoint getRotationAxis(){
	return m_rotationAxis;
    }

    /*-
     * Sets the node modifiers
     * @param modifiers NodeModifier[] node modifiers
     * @see #getModifiers
     * @see NodeModifier
     */
    public void setModifiers(NodeModifier[] modifiers){
	// The array reference is stored, not copied. equals compares it element by element.
	m_modifiers = modifiers;
    }

    /*-
     * Gets the node modifiers
     * @return NodeModifier[] node modifiers
     * @see #setModifiers
     * @see NodeModifier
     */
    public NodeModifier[] getModifiers(){
	return m_modifiers;
    }

    // equals
    public boolean equals(Object other){
	// Fields are checked in order: walkthrough, transform, camera position, target, up direction,
	// rotation axis and modifiers. Page and extents are checked last through the base class.
	if(other == null)
	    return false;
	if(! (other instanceof ViewState3D)){
	    return false;
	}
	// For each reference field below, null on this side matches only null on the other side. When
	// this side is non-null, its own equals decides and receives the other value even when that
	// value is null.
	ViewState3D other3DViewState = (ViewState3D) other;
	// walkthrough?
	if(this.isWalkthrough() != other3DViewState.isWalkthrough()){
	    return false;
	}

	// model transform?
	if( (this.getModelTransform() == null && other3DViewState.getModelTransform() != null) ||
	    (this.getModelTransform() != null && !this.getModelTransform().equals(other3DViewState.getModelTransform())) ) {
	    return false;
	}

        // camera position	
	if( (this.getCameraPosition() == null && other3DViewState.getCameraPosition() != null) ||
	    (this.getCameraPosition() != null && !this.getCameraPosition().equals(other3DViewState.getCameraPosition())) ) {
	    return false;
	}

	// camera target
	if( (this.getCameraTargetPosition() == null && other3DViewState.getCameraTargetPosition() != null) ||
	    (this.getCameraTargetPosition() != null && !this.getCameraTargetPosition().equals(other3DViewState.getCameraTargetPosition())) ) {
	    return false;
	}
	
	// camera up
	if( (this.getCameraUpDirection() == null && other3DViewState.getCameraUpDirection() != null) ||
	    (this.getCameraUpDirection() != null && !this.getCameraUpDirection().equals(other3DViewState.getCameraUpDirection())) ) {
	    return false;
	}

	// rotation axis 
	if( (this.getRotationAxis() == null && other3DViewState.getRotationAxis() != null) ||
	    (this.getRotationAxis() != null && !this.getRotationAxis().equals(other3DViewState.getRotationAxis())) ) {
	    return false;
	}

	// node modifiers
	if( (this.getModifiers() == null && other3DViewState.getModifiers() == null) ){
	    // ok, rest of ViewState below
	}else if( (this.getModifiers() != null && other3DViewState.getModifiers() == null) &&
		  (this.getModifiers().length != 0) ){
	    // A non-null array here against null there differs only when it has elements. An empty
	    // array therefore matches null.
	    return false;
	}else if( (this.getModifiers() == null && other3DViewState.getModifiers() != null) &&
		  (other3DViewState.getModifiers().length != 0) ){
	    // The mirror case: null here matches an empty array on the other side.
	    return false;
	}else if( this.getModifiers() != null && other3DViewState.getModifiers() != null){
	    // both not null, compare length 
	    if (this.getModifiers().length != other3DViewState.getModifiers().length) {
		return false;
	    }
	    // Both arrays are non-null and the same length. Elements are compared pairwise in order,
	    // so the same modifiers in a different order differ. A null element on this side throws
	    // NullPointerException.
	    NodeModifier [] modsA = this.getModifiers();
	    NodeModifier [] modsB = other3DViewState.getModifiers();
	    for( int i=0; i < modsA.length ; i++ ) {
		if(!modsA[i].equals(modsB[i]))
		    return false;
	    }
	}

	// compare rest of ViewState
	return super.equals(other3DViewState);
    }

    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("ViewState3D [ ");
        sb.append("isWalk=" + isWalkthrough());
        sb.append(" modelTransf=" + getModelTransform());
        sb.append(" cam pos=" + getCameraPosition());
        sb.append(" cam target pos=" + getCameraTargetPosition());
        sb.append(" cam up dir=" + getCameraUpDirection());
        sb.append(" rot axis=" + getRotationAxis());
        // Prints the array reference itself, shown as type and hash, and then each element on its
        // own when present.
        sb.append(" modifiers=" + getModifiers());
        if(getModifiers() != null){
            sb.append(" modifiers.len=" + getModifiers().length);
            for(int i = 0; i < getModifiers().length; i++)
                sb.append(" modif[" + i + "]=" + getModifiers()[i]);
        }
        sb.append(" ]");
        return sb.toString(); 
    }    
}
