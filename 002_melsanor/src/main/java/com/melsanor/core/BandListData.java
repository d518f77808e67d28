/*
 * Collects band data for one band list over the inclusive range from start to end, storing band i
 * in slot i minus start. When the end is known, the array is sized to the range at construction or
 * by setEndBandIndex. With UNKNOWN_END_INDEX the array stays null, and setBandData creates and
 * grows it. getNextRequestBandIndex scans the range for the first empty slot to request next.
 * Overlay state sits alongside: which overlays have their info or data loaded, band list requests
 * per overlay, the overlay objects, their count, and render options.
 */
package com.melsanor.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class aggregates the raw data that has been returned
 * in response to requests for document bands.  A single band request
 * or multiple band requests cause data to be added to this object.
 */

public class BandListData implements Serializable
{
   public static final int UNKNOWN_END_INDEX = -1;

   static final long serialVersionUID = -3284602453373187579L;
   
   private BandData[] m_data = null;
   private int m_bandListIndex;
   private int m_startBandIndex;
   private int m_endBandIndex;
   private boolean m_fullyLoaded;
   private ArrayList m_infoLoadedOverlays;
   private ArrayList m_dataLoadedOverlays;
   private HashMap m_overlayBandListReqs;
   private ArrayList m_overlayData;
   private int m_numOverlays;
   private RenderOptions m_ropts;
   
   public BandListData(int bandListIndex, int startBandIndex, int endBandIndex)
   {
      m_bandListIndex = bandListIndex;
      m_startBandIndex = startBandIndex;
      m_endBandIndex = endBandIndex;
      if(m_endBandIndex != UNKNOWN_END_INDEX)
      {
         // A range of 3..7 gives 7 - 3 + 1 = 5 slots, holding bands 3 through 7.
         m_data = new BandData[m_endBandIndex - m_startBandIndex + 1];
      }
   }
   
   public int getBandListIndex()
   {
      return m_bandListIndex;
   }
   
   public int getStartBandIndex()
   {
      return m_startBandIndex;
   }
   
   public int getEndBandIndex()
   {
      return m_endBandIndex;
   }
   
   /**
    * Returns the lowest band in start..end with no data, or UNKNOWN_END_INDEX when all are filled;
    * with the end still -1 and a start of 0 or more, the loop does not run and it also returns
    * UNKNOWN_END_INDEX.
    */
   public int getNextRequestBandIndex()
   {
      int index = UNKNOWN_END_INDEX;
      
      for(int i = m_startBandIndex; i <= m_endBandIndex; i++)
      {
         if(getBandData(i) == null)
         {
            index = i;
            break;
         }
      }
      
      return index;
   }
   
   public void setEndBandIndex(int endBandIndex)
   {
      m_endBandIndex = endBandIndex;
      // A known end replaces the array with a fresh empty one, so bands stored before this call
      // are no longer reachable; set the end before storing bands.
      if(m_endBandIndex != UNKNOWN_END_INDEX)
      {
         m_data = new BandData[m_endBandIndex - m_startBandIndex + 1];
      }
   }
   
   public BandData getBandData(int index)
   {
      int offset = m_startBandIndex;
      
      //Check to see if band data exists yet
      if(m_data == null)
      {
         return null;
      }
      
      // Indices past the array give null; with start 3 and 5 slots, index 9 maps to offset 6 and
      // returns null.
      if(index - offset < m_data.length)
      {
         return m_data[index - offset];
      }
      else
      {
         return null;
      }
   }
   
   public void setBandData(int index, BandData bandData)
   {
      int offset = m_startBandIndex;
      
      if(m_data == null)
      {
         // With an unknown end the array is sized just up to the first index stored, and it grows
         // when a later higher index is stored.
         m_data = new BandData[index - offset + 1];
      }
      else if(index - offset >= m_data.length)
      {
         // Growing copies the existing bands into a larger array: with start 3 and 2 slots,
         // storing band 6 makes 6 - 3 + 1 = 4 slots, keeping bands 3 and 4 and leaving band 5
         // empty.
         BandData[] grown = new BandData[index - offset + 1];
         System.arraycopy(m_data, 0, grown, 0, m_data.length);
         m_data = grown;
      }
      
      m_data[index - offset] = bandData;
   }
   
   /**
    * True only when the end is known and the index lies within start..end inclusive.
    */
   private boolean containsBandIndex(int index)
   {
      return (m_endBandIndex != UNKNOWN_END_INDEX &&
              index >= m_startBandIndex && index <= m_endBandIndex);
   }
      
   public void setOverlayInfoLoaded(String resID)
   {
      if(m_infoLoadedOverlays == null)
      {
         m_infoLoadedOverlays = new ArrayList();
      }
      // Resource IDs are stored as given, including repeats; isOverlayInfoLoaded matches them with
      // String equals.
      m_infoLoadedOverlays.add(resID);
   }
   
   public boolean isOverlayInfoLoaded(String resID)
   {
      if(m_infoLoadedOverlays == null)
      {
         return false;
      }
      return m_infoLoadedOverlays.contains(resID);
   }   
   
   public void setOverlayDataLoaded(long resID)
   {
      if(m_dataLoadedOverlays == null)
      {
         m_dataLoadedOverlays = new ArrayList();
      }
      // Overlay IDs are boxed as Long, which contains compares by value, so a new Long with the
      // same number is found.
      m_dataLoadedOverlays.add(new Long(resID));
   }
   
   public boolean isOverlayDataLoaded(long resID)
   {
      if(m_dataLoadedOverlays == null)
      {
         return false;
      }
      return m_dataLoadedOverlays.contains(new Long(resID));
   }   

   public void addOverlayBandListReq(long overlayID, BandListData[] bandListReqs)
   {
      if(m_overlayBandListReqs == null)
      {
         m_overlayBandListReqs = new HashMap();
      }
      // A later call with the same overlay ID replaces the earlier request array.
      m_overlayBandListReqs.put(new Long(overlayID), bandListReqs);
   }

   public BandListData[] getOverlayBandListReq(long overlayID)
   {
      if(m_overlayBandListReqs == null)
      {
         return null;
      }
      return (BandListData[]) m_overlayBandListReqs.get(new Long(overlayID));
   }
   
   public void addOverlay(PAN_OverlayData overlay)
   {
      if(m_overlayData == null)
      {
         m_overlayData = new ArrayList();
      }
      m_overlayData.add(overlay);
   }

   /**
    * Returns the overlays as a new array in the order they were added, or null if none were added.
    */
   public PAN_OverlayData[] getOverlays()
   {
      if(m_overlayData == null)
      {
         return null;
      }
      PAN_OverlayData[] arr = new PAN_OverlayData[m_overlayData.size()];
      arr = (PAN_OverlayData[]) m_overlayData.toArray(arr);
      return arr;
   }
   
   /**
    * The count is stored on its own and is not checked against the overlays added.
    */
   public void setNumOverlays(int n)
   {
      m_numOverlays = n;
   }

   public int getNumOverlays()
   {
      return m_numOverlays;
   }

   public void setRenderOptions(RenderOptions ropts)
   {
      m_ropts = ropts;
   }

   public RenderOptions getRenderOptions()
   {
      return m_ropts;
   }
   
   public void setFullyLoaded(boolean isLoaded)
   {
      m_fullyLoaded = isLoaded;
   }
   
   public boolean isFullyLoaded()
   {
      return m_fullyLoaded;
   }   
   
   public String toString()
   {
      StringBuffer buf = new StringBuffer();
      
      buf.append("BandListData: ");
      buf.append(getBandListIndex());
      buf.append(", start: ");
      buf.append(getStartBandIndex());
      buf.append(", end: ");
      buf.append(getEndBandIndex());
      buf.append(", data: ");
      
      // Prints the array slot, not the band index, along with the byte length of each band that is
      // stored.
      for(int i = 0; m_data != null && i < m_data.length; i++)
      {
         // bands that are not loaded yet are skipped
         if(m_data[i] == null)
         {
            continue;
         }
         byte[] bandData = m_data[i].getData();
         if(bandData != null)
         {
            buf.append("\n[" + i + "]=" + bandData.length);
         }
      }

      return buf.toString();
   }
}
