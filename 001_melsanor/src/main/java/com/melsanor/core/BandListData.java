/*
 * Holds the byte blocks for one contiguous range of bands, from a start band to an end band that
 * may stay unknown (-1) until set later. Slot i of a jagged array holds band start+i and stays
 * null until filled, so getNextRequestBandIndex can find the first band still missing. While the
 * end is unknown no storage exists, so reads return null and writes are ignored.
 */
package com.melsanor.core;

import java.io.Serializable;

public class BandListData implements Serializable {

  static final long serialVersionUID = -3284602453373187579L;
  
  public static final int UNKNOWN_END_INDEX = -1;

  private int m_bandListIndex;
  private int m_startBandIndex;
  private int m_endBandIndex;
  private byte[][] m_data = null;

  public BandListData( int listIndex, int startIndex, int endIndex) {
    m_bandListIndex = listIndex;
    m_startBandIndex = startIndex;
    m_endBandIndex = endIndex;
    if (m_endBandIndex != UNKNOWN_END_INDEX) {
      // With start 3 and end 7 this gives 5 slots, and slot 0 holds band 3.
      m_data = new byte[ endIndex - startIndex + 1][];
    }
  }


  public int getBandListIndex() {
    return m_bandListIndex;
  }


  public int getStartBandIndex() {
    return m_startBandIndex;
  }


  public int getEndBandIndex() {
    return m_endBandIndex;
  }


  public int getNextRequestBandIndex() {
    int next = -1;
    // Returns -1 either when every band is filled or when the end is unknown, because the loop
    // then never runs.
    for (int i = m_startBandIndex; i <= m_endBandIndex; i++) {
      if (getBandData( i)==null) {
        next = i;
        break;
      }
    }

    return next;
  }


  // used to set the endIndex to a real value after it was set to UNKNOWN_END_INDEX.
  public void setEndBandIndex( int index) {
    m_endBandIndex = index;
    if (m_endBandIndex != UNKNOWN_END_INDEX) {
      // Allocates a fresh array, so any band data set before this call is dropped.
      m_data = new byte[ index - m_startBandIndex + 1][];
    }
  }


  public byte[] getBandData( int index) {
    byte[] result = null;
    if (m_data != null && validIndex( index)) {
      result = m_data[ index-m_startBandIndex];
    }
    return result;
  }


  public void setBandData( int index, byte[] data) {
    int start = m_startBandIndex;
    int end = m_endBandIndex;
    if (validIndex( index)) {
      m_data[ index-m_startBandIndex] = data;
    }
  }


  // private methods
  private boolean validIndex( int index) {
    // Checking for the unknown end first keeps the callers from indexing the still-null array.
    return m_endBandIndex != UNKNOWN_END_INDEX && index >= m_startBandIndex && index <= m_endBandIndex;
  }


  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append( "BandListData: ");
    sb.append( this.getBandListIndex());
    sb.append( ", start: ");
    sb.append( this.getStartBandIndex());
    sb.append( ", end: ");
    sb.append( this.getEndBandIndex());
    sb.append( ", data: ");
    // Prints the slot offset, not the band number, and the byte length of filled slots only.
    for (int i=0; m_data!=null && i<m_data.length; i++) {
      byte[] data = m_data[i];
      if (data!=null) {
        sb.append( "\n[" + i + "]=" + data.length);
      }
    }
    return sb.toString();
  }

}
