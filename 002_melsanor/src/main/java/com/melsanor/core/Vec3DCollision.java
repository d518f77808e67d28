package com.melsanor.core;

import java.io.Serializable;

/**
 * Vec3DCollision class is used to hold the results of collision
 * detection.
 */



public class Vec3DCollision implements Serializable{

    static final long serialVersionUID = 9184138412476247853L;

    private PAN_CtlMinimumDistance m_minDist;
    private PAN_CtlPoint m_intersectionLines[];
    private PAN_CtlPoint m_clearanceFailureFirstPoint;
    private PAN_CtlPoint m_clearanceFailureSecondPoint;

    /***
     * Default Vec3DCollision constructor
     */
    public Vec3DCollision(){
        // All four results start null, so every getter may return null until its setter or the
        // full constructor supplies a value.
        this(null, null, null, null);
    }

    /***
     * Vec3DCollision constructor
     * 
     * @param minDist PAN_CtlMinimumDistance
     * @param intersectLines   PAN_CtlPoint array
     * @param fp1 First clearance failure point
     * @param fp2 Second clearance failure point
     */
    public Vec3DCollision(PAN_CtlMinimumDistance minDist, PAN_CtlPoint[] intersectLines,
                          PAN_CtlPoint fp1, PAN_CtlPoint fp2){
        m_minDist = minDist;
        // The array reference is stored, not copied. Later changes the caller makes to its
        // elements show through getIntersectionLines.
        m_intersectionLines = intersectLines;
        m_clearanceFailureFirstPoint = fp1;
        m_clearanceFailureSecondPoint = fp2;
    }

    /**
     * sets the minimum distance
     */
    public void setMinimumDistance(PAN_CtlMinimumDistance minDist){
        m_minDist = minDist;
    }
    /**
     * gets the minimum distance
     */
    public PAN_CtlMinimumDistance getMinimumDistance(){
        return (m_minDist);
    }
    /**
     * sets the intersection lines
     */
    public void setIntersectionLines(PAN_CtlPoint[] intersectionLines){
        m_intersectionLines = intersectionLines;
    }
    /**
     * gets the intersection lines
     */
    public PAN_CtlPoint[] getIntersectionLines(){
        // Returns the stored array itself, so writes to its elements change this object's
        // contents.
        return (m_intersectionLines);
    }
    /**
     * sets the first clearance faiure point
     */
    public void setClearanceFailureFirstPoint(PAN_CtlPoint fp){
        m_clearanceFailureFirstPoint = fp;
    }
    /**
     * gets the first clearance failure point
     */
    public PAN_CtlPoint getClearanceFailureFirstPoint(){
        return (m_clearanceFailureFirstPoint);
    }

    /**
     * sets the second clearance faiure point
     */
    public void setClearanceFailureSecondPoint(PAN_CtlPoint fp){
        m_clearanceFailureSecondPoint = fp;
    }

    /**
     * gets the second clearance failure point
     */
    public PAN_CtlPoint getClearanceFailureSecondPoint(){
        return (m_clearanceFailureSecondPoint);
    }

    /**
     * return the vector information as a string
     */
    public String toString(){
        // Intersection lines are left out of the text. Unset fields print as "null" through string
        // concatenation.
        return "Vec3DCollision - " +
            m_minDist + 
            "Clearance Failure, First Point: " + m_clearanceFailureFirstPoint +
            ", Second Point: " + m_clearanceFailureSecondPoint;
    }

}
