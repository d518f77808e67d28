/*
 * Value key that pairs a source ID with a bean ID. Both equals and hashCode use only these two
 * longs, so equal pairs work as the same hash key. TOP_LEVEL_ID is the pair (0, 0).
 */
package com.melsanor.core;

import java.io.Serializable;

public class ClbBeanID implements Serializable
{
   static final long serialVersionUID = 410454130224167013L;
   
   public static final ClbBeanID TOP_LEVEL_ID = new ClbBeanID(0, 0);
   
   private long m_srcID;
   private long m_beanID;
   
   public ClbBeanID(long srcID, long beanID)
   {
      m_srcID = srcID;
      m_beanID = beanID;
   }

   public ClbBeanID(ClbBeanID beanID)
   {
      m_srcID = beanID.m_srcID;
      m_beanID = beanID.m_beanID;
   }
   
   public int hashCode()
   {
      // Shifts the bean ID into the high half, then folds the two halves: source 5 and bean 1 give
      // 2^32 + 5, and 5 xor 1 is 4.
      long keyL = m_srcID + (m_beanID << 32 );
      return (int) (keyL ^ (keyL >>> 32));
   }
   
   public boolean equals(Object obj)
   {
      if (obj instanceof ClbBeanID) {
         return equals((ClbBeanID)obj);
      } else {
         return false;
      }
   }
   
   public boolean equals(ClbBeanID beanID)
   {
      if (beanID == null) {
         return false;
      }
      return (m_srcID == beanID.m_srcID && m_beanID == beanID.m_beanID);
   }
   
   public String toString()
   {
      return "SourceID: " + m_srcID + " BeanID: " + m_beanID;
   }
}
