package com.melsanor.core;

import java.io.Serializable;

/**
 * An object consisting of remote events to apply up to some point in time.
 */
public final class CheckPoint extends CollapsedRemoteEventList implements Serializable
{
   static final long serialVersionUID = 7618671600353878266L;

   /**
    * Holds a collapsed list of events to apply up to one point.
    */
   public CheckPoint()
   {
      super();
   }
   
   public CheckPoint(CheckPoint checkPoint)
   {
      super(checkPoint);
   }
}
