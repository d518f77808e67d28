package com.melsanor.core;

/** Class used to represent a Non-Uniform Rational B-Spline (NURBS) curve.
  */
public class PAN_CtlNurbCurve 
{

    /**
    * NURBS Curve is Rational.
    */
    public final static int PAN_NURBS_RATIONAL = 0x80000000;

    /**
    * NURBS Curve is in a Plane.
    */
    public final static int PAN_NURBS_PLANAR = 0x40000000;

    /** Constructor
      * @param order Curve order
      * @param controlPoints Array of control PAN_CtlPoints.
      * @param weights Curve weights
      * @param knots Curve knots
      * @param flags Curve flags
      */
    public PAN_CtlNurbCurve( int order, PAN_CtlPoint[] controlPoints, double[] weights, double[] knots, int flags )
    {
      m_order = order;
      // The arrays are stored and returned by reference, with no check that their lengths agree
      // with each other or with the order.
      m_controlPoints = controlPoints;
      m_weights = weights;
      m_knots = knots;
      m_flags = flags;
    }

    /** Whether the rational flag is set
      * @return True if the curve is rational
      */
    public boolean isRational()
    {
        // Tests the top bit only; other bits, including PAN_NURBS_PLANAR, do not affect the
        // result.
        return (( m_flags & PAN_NURBS_RATIONAL ) != 0 );
    }	

    /** Get Curve order
      * @return Curve order
      */
    public int getOrder()
    {
        return m_order;
    }

    /** Get Control PAN_CtlPoints
      * @return Control PAN_CtlPoints
      */
    public PAN_CtlPoint[] getControlPoints()
    {
        return m_controlPoints;
    }

    /** Get Curve weights
      * @return Curve weights
      */
    public double[] getWeights()
    {
        return m_weights;
    }

    /** Get Curve knots
     * @return Curve knots
     */
    public double[] getKnots()
    {
        return m_knots;
    }

    /** Get Curve flags
     * @return Curve flags
     */
    public int getFlags()
    {
        return m_flags;
    }

    private int m_order;
    private PAN_CtlPoint[] m_controlPoints;
    private double[] m_weights;
    private double[] m_knots;
    private int m_flags;
}
