package com.melsanor.core;

import java.io.Serializable;

/**
 * Stores information about the response to a request that
 * is transported across the channel.
 */

public class ChannelResponse implements Serializable
{
   static final long serialVersionUID = 3675963539116703748L;
   
   private int m_channelID;
   private long m_requestID;
   private Object m_result;
   private boolean m_set; // if true, then m_result has been set
   
   public ChannelResponse(int channelID, long requestID)
   {
      this(channelID, requestID, null);
   }

   public ChannelResponse(int channelID, long requestID, Object result)
   {
      m_channelID = channelID;
      m_requestID = requestID;
      // A null result leaves the response unset, so null cannot be set through this constructor;
      // use setResult for that.
      if (result != null) {
         setResult(result);
      }
   }
   
   public int getChannelID()
   {
      return m_channelID;
   }

   public long getRequestID()
   {
      return m_requestID;
   }

   public Object getResult()
   {
      return m_result;
   }
   
   /**
    * Returns the result matching the given type.  If the result is a
    * Throwable, then the exception is thrown.
    *
    * @param type the type of result to return; must be Object, Throwable
    *    or a subtype.
    * @throws VueRemoteException if there is no corresponding result (e.g.
    *    the result is not yet set or the result was not an instance of the
    *    type or a VueRemoteException)
    */
   public Object getResult(Class type) throws VueRemoteException
   {
      // Checking the set flag first lets a deliberately null result be told apart from a missing
      // one.
      if (!isResultSet()) {
         throw new VueRemoteException("Result not set yet");
      }

      Object result = getResult();
      if (result == null) {
         return null;
      }

      // The type check comes first, so asking for Throwable returns an exception instead of
      // throwing it.
      if (type.isInstance(result)
            && (!(result instanceof Throwable) || Throwable.class.isAssignableFrom(type))) {
         return result;
      }
      // A remote exception is rethrown as is; any other Throwable is wrapped.
      if (result instanceof VueRemoteException) {
         throw (VueRemoteException) result;
      }
      if (result instanceof Throwable) {
         throw new VueRemoteException("Unexpected exception", (Throwable) result);
      }
      
      throw new VueRemoteException("Unexpected result: " + result);
   }

   /**
    * Indicates whether a result has been set for this request response.
    * The result may be a null or any other object type.
    */
   public boolean isResultSet()
   {
      return m_set;
   }
   
   /**
    * Sets the result.
    */
   public void setResult(Object result)
   {
      setResult(result, true);
   }
   
   public void setResult(Object result, boolean set)
   {
      m_result = result;
      m_set = set;
   }
   
   public String toString()
   {
      return "ChannelResponse channel: " + m_channelID + ", request: " + m_requestID +
             ", result: " + m_result + ", set: " + m_set;
   }
}
