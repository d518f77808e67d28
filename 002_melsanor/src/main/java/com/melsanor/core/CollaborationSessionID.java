package com.melsanor.core;

import java.io.Serializable;

/**
 * A collaboration session id identifies a collaboration session.
 * Equality is based on the numeric session ID only.
 */

public final class CollaborationSessionID implements DMSContext, Serializable
{
    static final long serialVersionUID = 7375116613737858432L;
    
   /**
    * Session 0 serves as the null session, and the no-argument constructor also yields ID 0.
    */
   public static final CollaborationSessionID NULLID = new CollaborationSessionID(0);
    
   private long m_id;
   private String m_dmsSessionID;
   private String m_sessionData = null;
   private DMSInfo m_dmsInfo = null;
    
   public CollaborationSessionID()
   {
      this(0);
   }
   
   public CollaborationSessionID(long id)
   {
      this(id, null);
   }
   
   public CollaborationSessionID(long id, String dmsSessionID)
   {
      m_id = id;
      m_dmsSessionID = dmsSessionID;
   }
   
   /**
    * Set the numeric session ID
    */
   public void setSessionID(long id)
   {
      m_id = id;
   }
   
   /**
    * Return the numeric session ID
    */
   public long getSessionID()
   {
      return m_id;
   }
   
   /**
    * Set the session ID from the DMS
    */
   public void setDMSSessionID(String dmsSessionID)
   {
      m_dmsSessionID = dmsSessionID;
   }
   
   /**
    * Get the session ID from the DMS
    */
   public String getDMSSessionID()
   {
      return m_dmsSessionID;
   }
   
   /**
    * Set the session data associated with this session.
    */
   public void setSessionData(String sessionData)
   {
      m_sessionData = sessionData;
   }
   
   /**
    * Get the session data associated with this session
    */
   public String getSessionData()
   {
      return m_sessionData;
   }

   /**
    * Convenience method to set the DMS index
    */
   public void setDMSIndex(String dmsIndex)
   {
      // Reuses the existing DMS info when present, so only its URL changes and other fields are
      // kept.
      if (getDMSInfo() != null) {
         getDMSInfo().setUrl(dmsIndex);
      }
      else {
         setDMSInfo(new DMSInfo(dmsIndex));
      }
   }
   
   /**
    * Convenience method to get the DMS index
    */
   public String getDMSIndex()
   {
      // Null when no DMS info has been set.
      return ((getDMSInfo() != null) ? getDMSInfo().getUrl(): null);
   }
   
   /**
    * Set the DMS information associated with this session.
    */
   public void setDMSInfo(DMSInfo dmsInfo)
   {
      m_dmsInfo = dmsInfo;
   }
   
   /**
    * Get the DMS information associated with this session
    */
   public DMSInfo getDMSInfo()
   {
      return m_dmsInfo;
   }
   
   /**
    * Indicates whether the session has DMS information.
    */
   public boolean isDMS()
   {
      return (getDMSInfo() != null);
   }
   
   public boolean equals(Object id)
   {
      if (id instanceof CollaborationSessionID)
      {
         return equals((CollaborationSessionID)id);
      }
      else
      {
         return false;
      }
   }
   
   public boolean equals(CollaborationSessionID id)
   {
      // The DMS session ID, session data and DMS info are ignored, so sessions with the same
      // number are equal.
      return (id != null) && getSessionID() == id.getSessionID();
   }
    
   public String toString()
   {
      return "CollaborationSessionID: " + getSessionID();
   }
    
   public int hashCode()
   {
      // Hashes the numeric ID only, keeping it consistent with equals.
      return new Long(getSessionID()).hashCode();
   }   
}
