/*
 * Holds the settings for one design rule check request as a serializable set of plain fields with
 * paired setters and getters. The constructor fills every numeric limit with a -1 sentinel, turns
 * every boolean check off, sets the units to a factor of 1 with the label "inches", and leaves the
 * insertion info null. Nothing here reads one setting from another, so callers may set the fields
 * in any order.
 */
package com.melsanor.core;

public class DRCRequest implements java.io.Serializable
{
    /**
     * Serialization compares this value when reading a stored instance, and a mismatch makes
     * deserialization fail with an InvalidClassException, so keep it fixed while the field layout
     * stays compatible.
     */
    static final long serialVersionUID = 1313535508239691278L;

    /**
     * All double limits share this -1 sentinel and all int limits share the next one, so a getter
     * that returns -1 means the value was never set, or was set to -1 on purpose, since the
     * setters cannot tell these apart.
     */
    private final static double DOUBLE_UNDEFINED = -1;
    private final static int INT_UNDEFINED = -1;

    private int m_maxViolation;
    private double m_minClearancePP;
    private double m_minClearancePT;
    private double m_minClearanceTT;
    private double m_minClearanceCC;
    private double m_minDrillSize;
    private double m_maxDrillSize;
    private int m_maxViaCount;
    private double m_minRouteWidth;
    private double m_maxRouteWidth;
    private double m_minRouteLength;
    private double m_maxRouteLength;
    private double m_minPadDia;
    private double m_acuteAngle;         
    private double m_minAnnularRing;
    private boolean m_emptyNets;
    private boolean m_shortCircuit;
    private boolean m_unConnPin;
    private boolean m_unRoutedTraces;
    private boolean m_singleConn;     
    /**
     * The factor and the label are stored separately, and the class does no unit conversion with
     * either of them.
     */
    private double m_unitsFactor;
    private String m_unitsString;
    /**
     * Stays null until setInsertionInfo is called; the object passed in is kept by reference.
     */
    private DocumentInsertionInfo m_insertion;

    /**
     * Each numeric limit starts at its sentinel, so a caller can find out which rules were
     * configured by comparing each value against -1.
     */
    public DRCRequest()
    {        
        super();
        m_maxViolation = INT_UNDEFINED;
        m_minClearancePP = DOUBLE_UNDEFINED;
        m_minClearancePT = DOUBLE_UNDEFINED;
        m_minClearanceTT = DOUBLE_UNDEFINED;
        m_minClearanceCC = DOUBLE_UNDEFINED;
        m_minDrillSize = DOUBLE_UNDEFINED;
        m_maxDrillSize = DOUBLE_UNDEFINED;
        m_maxViaCount = INT_UNDEFINED;
        m_minRouteWidth = DOUBLE_UNDEFINED;
        m_maxRouteWidth = DOUBLE_UNDEFINED;
        m_minRouteLength = DOUBLE_UNDEFINED;
        m_maxRouteLength = DOUBLE_UNDEFINED;
        m_minPadDia = DOUBLE_UNDEFINED;
        m_acuteAngle = DOUBLE_UNDEFINED;
        m_minAnnularRing = DOUBLE_UNDEFINED;
        m_emptyNets = false;
        m_shortCircuit = false;
        m_unConnPin = false;
        m_unRoutedTraces = false;
        m_singleConn = false;        
        m_unitsFactor = 1;
        m_unitsString = "inches";
        m_insertion = null;
    }
          
    /**
     * Each setter stores its argument unchanged, with no range check and no comparison of a
     * minimum against its maximum. For example, setMinRouteWidth(0.02) followed by
     * getMinRouteWidth() returns 0.02.
     */
    public void setMaxViolations(int v) { m_maxViolation = v; }
    public int getMaxViolations() { return m_maxViolation; }    
    public void setMinClearancePadToPad(double v) { m_minClearancePP = v; }    
    public double getMinClearancePadToPad() { return m_minClearancePP; }    
    public void setMinClearancePadToTrace(double v) { m_minClearancePT = v; }
    public double getMinClearancePadToTrace() { return m_minClearancePT; }
    public void setMinClearanceTraceToTrace(double v) { m_minClearanceTT = v; }
    public double getMinClearanceTraceToTrace() { return m_minClearanceTT; }    
    public void setMinClearanceCompToComp(double v) { m_minClearanceCC = v; }
    public double getMinClearanceCompToComp() { return m_minClearanceCC; }
    public void setMaxViaCount(int v) { m_maxViaCount = v; }
    public int getMaxViaCount() { return m_maxViaCount; }
    public void setMinDrillHoleSize(double v) { m_minDrillSize = v; }
    public double getMinDrillHoleSize() { return m_minDrillSize; }
    public void setMaxDrillHoleSize(double v) { m_maxDrillSize = v; }
    public double getMaxDrillHoleSize() { return m_maxDrillSize; }
    public void setMinRouteWidth(double v) { m_minRouteWidth = v; }
    public double getMinRouteWidth() { return m_minRouteWidth; }
    public void setMaxRouteWidth(double v) { m_maxRouteWidth = v; }
    public double getMaxRouteWidth() { return m_maxRouteWidth; }
    public void setMinRouteLength(double v) { m_minRouteLength = v; }
    public double getMinRouteLength() { return m_minRouteLength; }
    public void setMaxRouteLength(double v) { m_maxRouteLength = v; }
    public double getMaxRouteLength() { return m_maxRouteLength; }
    public void setMinPadDia(double v) { m_minPadDia = v; }
    public double getMinPadDia() { return m_minPadDia; }      
    /**
     * These boolean checks stay false unless the matching setter is called with true.
     */
    public void setShortCircuit(boolean v) { m_shortCircuit = v; }
    public boolean isShortCircuitSet() { return m_shortCircuit; }
    public void setUnconnectedPin(boolean v) { m_unConnPin = v; }
    public boolean isUnconnectedPinSet() { return m_unConnPin; }
    public void setEmptyNets(boolean v) { m_emptyNets = v; }
    public boolean isEmptyNetsSet() { return m_emptyNets; }
    public void setUnRoutedTraces(boolean v) { m_unRoutedTraces = v; }
    public boolean isUnRoutedTracesSet() { return m_unRoutedTraces; }
    public void setSingleConnection(boolean v) { m_singleConn = v; }
    public boolean isSingleConnectionSet() { return m_singleConn; }    
    public void setMinAnnularRing(double v) { m_minAnnularRing = v; }
    public double getMinAnnularRing() { return m_minAnnularRing; }    
    public void setAcuteAngle(double v) { m_acuteAngle = v; }
    public double getAcuteAngle() { return m_acuteAngle; }         
    /**
     * Changing the factor leaves the units string as it was, so callers must update the two
     * together.
     */
    public void setUnitsFactor(double v) { m_unitsFactor = v; }
    public double getUnitsFactor() { return m_unitsFactor; }    
    public void setUnitsString(String s) { m_unitsString = s; }
    public String getUnitsString() { return m_unitsString; }    
    /**
     * The getter hands back the same instance that was passed in, so any change the caller makes
     * to it later shows up through this request.
     */
    public void setInsertionInfo(DocumentInsertionInfo i) { m_insertion = i; }
    public DocumentInsertionInfo getInsertionInfo() { return m_insertion; }
}
