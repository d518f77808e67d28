package com.melsanor.core;

 /**
 * This interface provides a way to get a reference to the DMSInfo used to
 * release a given DMSDocument
 */
public interface DMSContext
{
  /**
   * Check if the Object associated with this context is a DMS Released
   * Object
   * @return <CODE>true</CODE> if the object if a DMS Released Object
   */
  public boolean isDMS();

  /**
   * Gets the DMS information about this Ojbect
   * @return a reference to the DMS Information
   */
  public DMSInfo getDMSInfo();

  /**
   * Gets the DMS index (the URL of the DMS cgi) of this Object
   * @return the DMS index, or <CODE>null</CODE> if there is none
   */
  public String getDMSIndex();
}
