package com.melsanor.core;

import java.io.Serializable;

 /**
 * Describes the properties that define a DRC request.
 */
public class DRCRequest implements Serializable
{
  static final long serialVersionUID = 1313535508239691278L;

  /**
   * The value -1 marks a limit that has not been set; getters return it unchanged, so callers must
   * test for it.
   */
  private static final double unsetValue = -1;
  private static final int unsetInt = -1;

  /**
   * Stays -1 until set, like every other numeric limit.
   */
  private int m_maxViolation = unsetInt;
  private double m_minClearancePP = unsetValue;
  private double m_minClearancePT = unsetValue;
  private double m_minClearanceTT = unsetValue;
  private double m_minClearanceCC = unsetValue;
  private double m_minDrillSize = unsetValue;
  private double m_maxDrillSize = unsetValue;
  private int    m_maxViaCount  = unsetInt;
  private double m_minRouteWidth= unsetValue;
  private double m_maxRouteWidth= unsetValue;
  private double m_minRouteLength= unsetValue;
  private double m_maxRouteLength= unsetValue;
  private double m_minPadDia = unsetValue;
  private double m_acuteAngle = unsetValue;
  private double m_minAnnularRing = unsetValue;

  /**
   * All boolean checks default to off until set.
   */
  private boolean m_emptyNets = false;
  private boolean m_shortCircuit = false;
  private boolean m_unConnPin = false;
  private boolean m_unRoutedTraces = false;
  private boolean m_singleConn = false;

  /**
   * Default scale of 1 with inches; callers set the factor and label together.
   */
  private double m_unitsFactor = 1;
  private String m_unitsString = "inches";

  /**
   * Null until set; nothing here requires it.
   */
  private DocumentInsertionInfo m_insertion = null;

  /**
   * Sets the maximum number of violations.
   * @param maxViolation - the maximum violations
   */
  public void setMaxViolations(int maxViolation)
  {
    m_maxViolation = maxViolation;
  }

  /**
   * Gets the maximum number of violations.
   * @return the maximum violations
   */
  public int getMaxViolations()
  {
    return m_maxViolation;
  }

  /**
   * Sets the minimum clearance Pad to Pad.
   * @param minClearancePP - the minimum clearance Pad to Pad
   */
  public void setMinClearancePadToPad(double minClearancePP)
  {
    m_minClearancePP = minClearancePP;
  }

  /**
   * Gets the minimum clearance Pad to Pad.
   * @return the minimum clearance Pad to Pad
   */
  public double getMinClearancePadToPad()
  {
    return m_minClearancePP;
  }

  /**
   * Sets the minimum clearance Pad to Trace.
   * @param minClearancePT - the minimum clearance Pad to Trace
   */
  public void setMinClearancePadToTrace(double minClearancePT)
  {
    m_minClearancePT = minClearancePT;
  }

  /**
   * Gets the minimum clearance Pad to Trace.
   * @return the minimum clearance Pad to Trace
   */
  public double getMinClearancePadToTrace()
  {
    return  m_minClearancePT;
  }

  /**
   * Sets the minimum clearance Trace to Trace.
   * @param minClearanceTT - the minimum clearance Trace to Trace
   */
  public void setMinClearanceTraceToTrace(double minClearanceTT)
  {
    m_minClearanceTT = minClearanceTT;
  }

  /**
   * Gets the minimum clearance Trace to Trace
   * @return the minimum clearance Trace to Trace
   */
  public double getMinClearanceTraceToTrace()
  {
    return m_minClearanceTT;
  }

  /**
   * Sets the minimum clearance Comp to Comp.
   * @param minClearanceCC - the minimum clearance Comp to Comp
   */
  public void setMinClearanceCompToComp(double minClearanceCC)
  {
    m_minClearanceCC = minClearanceCC;
  }

  /**
   * Gets the minimum clearance Comp to Comp.
   * @return the minimum clearance Comp to Comp
   */
  public double getMinClearanceCompToComp()
  {
    return m_minClearanceCC;
  }

  /**
   * Sets the maximum number of vias.
   * @param maxVias - The maximum number of vias
   */
  public void setMaxViaCount(int maxVias)
  {
    m_maxViaCount = maxVias;
  }

  /**
   * Gets the maximum number of vias.
   * @return The maximum number of vias
   */
  public int getMaxViaCount()
  {
    return m_maxViaCount;
  }

  /**
   * Sets the minimum size for drill holes for vias and pads.
   * @param minDrillSize - the minimum size
   */
  public void setMinDrillHoleSize(double minDrillSize)
  {
    m_minDrillSize = minDrillSize;
  }

  /**
   * Gets the minimum size for drill holes for vias and pads.
   * @return the minimum size for drill holes
   */
  public double getMinDrillHoleSize()
  {
    return m_minDrillSize;
  }

  /**
   * Sets the maximum size for drill holes.
   * @param maxDrillSize - The maximum size
   */
  public void setMaxDrillHoleSize(double maxDrillSize)
  {
    m_maxDrillSize = maxDrillSize;
  }

  /**
   * Gets the maximum size for drill holes.
   * @return The maximum size for drill holes
   */
  public double getMaxDrillHoleSize()
  {
    return m_maxDrillSize;
  }

  /**
   * Sets the minimum route width.
   * @param minRouteWidth - the minimum route width
   */
  public void setMinRouteWidth(double minRouteWidth)
  {
    m_minRouteWidth = minRouteWidth;
  }

  /**
   * Gets the minimum route width.
   * @return the minimum route width
   */
  public double getMinRouteWidth()
  {
    return m_minRouteWidth;
  }

  /**
   * Sets the maximum route width.
   * @param maxRouteWidth - the maximum route width
   */
  public void setMaxRouteWidth(double maxRouteWidth)
  {
    m_maxRouteWidth = maxRouteWidth;
  }

  /**
   * Gets the maximum route width.
   * @return The maximum route width
   */
  public double getMaxRouteWidth()
  {
    return m_maxRouteWidth;
  }

  /**
   * Sets the minimum route length.
   * @param minRouteLength - the minimum route length
   */
  public void setMinRouteLength(double minRouteLength)
  {
    m_minRouteLength = minRouteLength;
  }

  /**
   * Gets the minimum route length.
   * @return the minimum route length
   */
  public double getMinRouteLength()
  {
    return m_minRouteLength;
  }

  /**
   * Sets the maximum route the length.
   * @param maxRouteLength - the maximum route length
   */
  public void setMaxRouteLength(double maxRouteLength)
  {
    m_maxRouteLength = maxRouteLength;
  }

  /**
   * Gets the maximum route length.
   * @return the maximum route length
   */
  public double getMaxRouteLength()
  {
    return m_maxRouteLength;
  }

  /**
   * Sets the minimum size of pads.
   * @param minPadDia - the minimum size of pads
   */
  public void setMinPadDia(double minPadDia)
  {
    m_minPadDia = minPadDia;
  }

  /**
   * Gets the minimum size of pads.
   * @return the minimum size of pads
   */
  public double getMinPadDia()
  {
    return m_minPadDia;
  }

  /**
   * Sets shortCircuit to indicate whether symbols and/or components overlap.
   * @param shortCircuit - <code>true</code> to indicate overlap
   */
  public void setShortCircuit(boolean shortCircuit)
  {
    m_shortCircuit = shortCircuit;
  }

  /**
   * Gets whether to check if components overlap.
   * @return <code>true</code> if components should overlap.
   */
  public boolean isShortCircuitSet()
  {
    return m_shortCircuit;
  }

  /**
   * Sets unConnPin to indicate whether unconnected pins exist.
   * @param unConnPin - the property
   */
  public void setUnconnectedPin(boolean unConnPin)
  {
    m_unConnPin = unConnPin;
  }

  /**
   * Gets whether there are unconnected pins.
   * @return <code>true</code> if unconnected pins exist
   */
  public boolean isUnconnectedPinSet()
  {
    return m_unConnPin;
  }

  /**
   * Sets whether there are nets without pins attached to them.
   * @param emptyNets - <code>true</code> to indicate nets without pins
   */
  public void setEmptyNets(boolean emptyNets)
  {
    m_emptyNets = emptyNets;
  }

  /**
   * Gets the state telling whether to check if there are nets without pins.
   * @return <code>true</code> if there are nets without pins
   */
  public boolean isEmptyNetsSet()
  {
    return m_emptyNets;
  }

  /**
   * Sets whether there are unrouted traces.
   * @param unRoutedTraces - <code>true</code> to indicate unrouted traces
   */
  public void setUnRoutedTraces(boolean unRoutedTraces)
  {
      m_unRoutedTraces = unRoutedTraces;
  }

  /**
   * Gets whether to check if there are unrouted traces.
   * @return <code>true</code> if there are unrouted traces
   */
  public boolean isUnRoutedTracesSet()
  {
      return m_unRoutedTraces;
  }

  /**
   * Sets singleConn to indicate whether there are pins
   * connected to only one pad.
   * @param singleConnection - <code>true</code> to indicate lone pins
   */
  public void setSingleConnection(boolean singleConnection)
  {
      m_singleConn = singleConnection;
  }

  /**
   * Gets singleConn, the boolean indicating whether there are pins
   * connected to only one pad.
   * @return <code>true</code> to indicate lone pins
   */
  public boolean isSingleConnectionSet()
  {
    return m_singleConn;
  }

  /**
   * Sets the value of the annular ring.
   * @param minAnnularRing - the value of the annular ring
   */
  public void setMinAnnularRing(double minAnnularRing)
  {
    m_minAnnularRing = minAnnularRing;
  }

  /**
   * Gets the minimum value of the annular ring.
   * @return the value of the annular ring
   */
  public double getMinAnnularRing()
  {
    return m_minAnnularRing;
  }

  /**
   * Sets the value of the acute angle.
   * @param acuteAngle - the value of the acute angle
   */
  public void setAcuteAngle(double acuteAngle)
  {
    m_acuteAngle = acuteAngle;
  }

  /**
   * Gets the value of the acute angle.
   * @return the value of the acute angle
   */
  public double getAcuteAngle()
  {
      return m_acuteAngle;
  }

  /**
   * Sets the units factor.
   * @param factor - the factor of units for measurements.
   */
  public void setUnitsFactor(double factor)
  {
    m_unitsFactor = factor;
  }

  /**
   * Gets the units factor.
   * @return the units factor.
   */
  public double getUnitsFactor()
  {
      return m_unitsFactor;
  }

  /**
   * Sets the units string.
   * @param units The units string, describing the units.
   */
  public void setUnitsString(String units)
  {
    m_unitsString = units;
  }

  /**
   * Gets the units string.
   * @return the units string.
   */
  public String getUnitsString()
  {
      return m_unitsString;
  }

  /**
   * Sets the insertion info.
   * @param info - the document insertion info
   */
  public void setInsertionInfo(DocumentInsertionInfo info)
  {
    m_insertion = info;
  }

  /**
   * Gets the insertion info.
   * @return the insertion info.
   */
  public DocumentInsertionInfo getInsertionInfo()
  {
    return m_insertion;
  }
}
