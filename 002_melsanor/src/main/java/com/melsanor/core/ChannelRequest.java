/*
 * Holds one call sent over a channel, all set once in the constructor: the channel, a request ID,
 * the target object ID, the method name, its arguments, and whether the caller waits for the
 * answer. toString joins the parameters with "; " for logging.
 */
package com.melsanor.core;

import java.io.Serializable;

/**
 * Stores information about a request that is transported
 * across the channel.
 */

public class ChannelRequest implements Serializable
{
   static final long serialVersionUID = 3522859469702679645L;
   
   // channel IDs
   public static final int CID_VCET = 0;
   /**
    * Channel IDs run from 0 to NUM_CHANNELS - 1, so NUM_CHANNELS can size arrays indexed by
    * channel.
    */
   public static final int CID_SESSION = 1;
   public static final int NUM_CHANNELS = 2;
   
   private int m_channelID;
   private long m_requestID;
   private ObjectID m_objectID;
   private String m_method;
   private Object[] m_parameters;
   private boolean m_syncronous;
   
   public ChannelRequest(int channelID, long requestID, ObjectID objectID,
                         String method, Object[] params, boolean synchronous)
   {
      m_channelID = channelID;
      m_requestID = requestID;
      m_objectID = objectID;
      m_method = method;
      m_parameters = params;
      m_syncronous = synchronous;
   }

   public int getChannelID()
   {
      return m_channelID;
   }

   public long getRequestID()
   {
      return m_requestID;
   }

   public ObjectID getObjectID()
   {
      return m_objectID;
   }

   public String getMethod()
   {
      return m_method;
   }

   public Object[] getParameters()
   {
      return m_parameters;
   }
   
   public boolean isSynchronous()
   {
      return m_syncronous;
   }
   
   private String formatParameters()
   {
      Object[] params = getParameters();
      // Null and empty parameter lists both print as empty brackets; otherwise {"a", 3, null}
      // prints as a; 3; null.
      if (params == null || params.length == 0) {
         return "";
      }

      StringBuffer buf = new StringBuffer();
      for (int i=0; i < params.length; i++) {
         if (i > 0) {
            buf.append("; ");
         }
         buf.append(params[i]);
      }
      
      return buf.toString();
   }
   
   public String toString()
   {
      return "ChannelRequest channel: " + m_channelID + ", ID: " +
              m_requestID + ", sync: " + m_syncronous +
              ", object ID: " + m_objectID +
              ", method: " + m_method + ", parameters: [" +
              formatParameters() + "]";
   }
}
