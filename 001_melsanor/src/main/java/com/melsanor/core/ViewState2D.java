package com.melsanor.core;

import java.io.Serializable;

/**
 * Class to maintain the state of a view.
 * The ViewState2D class allows the application to segregate various aspects
 * of a view.
 */
public class ViewState2D extends ViewState implements Serializable
{
      
    static final long serialVersionUID = -726085793024188735L;

    /**
     * The view and markup each keep their own rotation and flip, so setting one never affects the
     * other.
     */
    private double m_rotate = 0d;
    private double m_mrotate = 0d;

    // mirror/flip flags
    private int m_flip = 0;
    private int m_mflip = 0;

    	
    /**
    * Constructor
    * 
    * @param s - the scale range for which the drawing is being drawn
    *
    */
    public ViewState2D(PAN_CtlRange s)
    {
        super(s);
    }
 
    /**
    * Method to set the rotation angle
    *
    * @param r - rotation angle.
     */
    public void setRotationAngle(double r)
    {
        m_rotate = r;
    }
    /** 
     * Method to retrieve the rotation angle;
     */
    public double getRotationAngle()
    {
        return m_rotate;
    }

    /**
     * Method to set the flip flags.
     *
     * @param f - new flip flag
     */
    public void setFlip(int f)
    {
	m_flip = f;
    }
    /**
     * Method to get the flip flag;
     */
    public int getFlip()
    {
	return m_flip;
    }

    /**
    * Method to set the rotation angle (markup only)
    *
    * @param r - rotation angle.
     */
    public void setMarkupRotationAngle(double r)
    {
        m_mrotate = r;
    }
    /** 
     * Method to retrieve the rotation angle (markup only);
     */
    public double getMarkupRotationAngle()
    {
        return m_mrotate;
    }

    /**
     * Method to set the flip flags (markup only).
     *
     * @param f - new flip flag
     */
    public void setMarkupFlip(int f)
    {
	m_mflip = f;
    }
    /**
     * Method to get the flip flag (markup only);
     */
    public int getMarkupFlip()
    {
	return m_mflip;
    }

    /**
     * Compare two ViewState2D objects for equality.
     * Returns true if both have the same attributes.
     */
    public boolean equals(Object otherObject) 
    {
    	
        // check for null
        if (otherObject==null)
            return false;

        // make sure type is correct
        if (!(otherObject instanceof ViewState2D)) 
            return false;
	ViewState2D vso = (ViewState2D)otherObject;
	// Angles are compared with exact double equality, so values that differ by rounding make the
	// states unequal.
	if (this.getRotationAngle() != vso.getRotationAngle())
	    return false;
	if (this.getFlip() != vso.getFlip())
	    return false;
	if (this.getMarkupRotationAngle() != vso.getMarkupRotationAngle())
	    return false;
	if (this.getMarkupFlip() != vso.getMarkupFlip())
	    return false;
	// Compares the fields of the base ViewState last, only after all four 2D fields match.
	return super.equals(vso);
    }

}
