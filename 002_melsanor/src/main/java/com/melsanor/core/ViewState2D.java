package com.melsanor.core;

import java.io.Serializable;

/**
 * ViewState2D holds 2D viewing parameters and is used to save/restore or 
 * set the "viewState" a file "window" including things such as angle, 
 * zoom extents, flip state, etc.
 */

public class ViewState2D extends ViewState implements Serializable{

    static final long serialVersionUID = -726085793024188735L;

    /**
     * Defaults are no rotation and flip 0. Block -1 is the value before setBlock is called.
     */
    private double m_rotate = 0.0; 
    private double m_mrotate = 0.0;
    private int m_flip = 0;
    private int m_mflip = 0;
    private int m_block = -1;

    /**
     * Only extents are taken. The page stays at the base default of -1.
     */
    public ViewState2D(PAN_CtlRange extents){
	super(extents);
    }

    /*-
     * Defines the current viewing rotation angle.
     * @param rotate degrees to rotate clock wise
     */
    public void setRotationAngle (double rotate){
	// Stored as given without normalizing, so 90.0 and 450.0 are treated as different angles.
	m_rotate = rotate;
    } 

    /*-
     * Returns the current viewing rotation angle.
     * @return double degrees to rotate clock wise
     */
    public double getRotationAngle (){
	return m_rotate;
    }

    /*-
     * Defines the current viewing flip state.
     * @param flip either FLIP_NONE, FLIP_HORIZONTAL or FLIP_VERTICAL
     * @see ConvertOptions#FLIP_NONE
     * @see ConvertOptions#FLIP_HORIZONTAL
     * @see ConvertOptions#FLIP_VERTICAL
     */
    public void setFlip (int flip){
	// Any int is accepted. Values are not checked against the FLIP_XXX constants.
	m_flip = flip;
    }

    /*-
     * Returns the current viewing flip state.
     * @return flip either FLIP_NONE, FLIP_HORIZONTAL or FLIP_VERTICAL
     * @see ConvertOptions#FLIP_NONE
     * @see ConvertOptions#FLIP_HORIZONTAL
     * @see ConvertOptions#FLIP_VERTICAL
     */

    public int getFlip (){
	return m_flip;
    }
    
    /*-
     * Defines the current viewing markup rotation angle.
     * @param mrotate degrees to rotate clock wise
     */
    public void setMarkupRotationAngle (double mrotate){
	m_mrotate = mrotate;
    } 

    /*-
     * Returns the current viewing markup rotation angle.
     * @return double degrees to rotate clock wise
     */
    public double getMarkupRotationAngle (){
	return m_mrotate;
    }

    /*-
     * Defines the current viewing markup flip state.
     * @param mflip either FLIP_NONE, FLIP_HORIZONTAL or FLIP_VERTICAL
     * @see ConvertOptions#FLIP_NONE
     * @see ConvertOptions#FLIP_HORIZONTAL
     * @see ConvertOptions#FLIP_VERTICAL
     */
    public void setMarkupFlip (int mflip){
	m_mflip = mflip;
    }

    /*-
     * Returns the current viewing markup flip state.
     * @return mflip either FLIP_NONE, FLIP_HORIZONTAL or FLIP_VERTICAL
     * @see ConvertOptions#FLIP_NONE
     * @see ConvertOptions#FLIP_HORIZONTAL
     * @see ConvertOptions#FLIP_VERTICAL
     */

    public int getMarkupFlip (){
	return m_mflip;
    }

    /*-
     * Return the current block.
     */
    public int getBlock () {
	return m_block;
    }

    /*-
     * Set the current block.
     */
    public void setBlock (int value) {
	m_block = value;
    }

    /**
     * Compares rotation, flip, markup rotation, markup flip and block, then page and extents
     * through the base class. Angles use exact double comparison, so 0.1+0.2 and 0.3 differ, and a
     * NaN angle never matches.
     */
    public boolean equals(Object other){
	if(other == null)
	    return false;
	if(! (other instanceof ViewState2D)){
	    return false;
	}	
	ViewState2D otherViewState2D = (ViewState2D) other;

	// rotation angle?
	if( this.getRotationAngle() != otherViewState2D.getRotationAngle()){
	    return false;
	}
       
	// flip?
	if( this.getFlip() != otherViewState2D.getFlip()){
	    return false;
	}

	// markup rotation angle?
	if( this.getMarkupRotationAngle() != otherViewState2D.getMarkupRotationAngle()){
	    return false;
	}
       
	// markup flip?
	if( this.getMarkupFlip() != otherViewState2D.getMarkupFlip()){
	    return false;
	}

        // current block
        if( this.getBlock() != otherViewState2D.getBlock()){
            return false;
        }
       
	// compare rest of ViewState
	return super.equals(otherViewState2D);
    }

}
