package com.melsanor.core;

import java.io.Serializable;

/**
 * Defines available options (properties) for markup conversion.
 * 
 *   public void setTargetFormat (int format);
 *   public int getTargetFormat ();
 *   
 *   public void setCancelable (Cancelable cancelable);
 *   public Cancelable getCancelable ();
 * 
 */
public class MarkupConvertOptions implements Serializable
{
   /**
    * A fixed serialVersionUID keeps serialized forms compatible as long as the serializable fields
    * stay the same.
    */
   static final long serialVersionUID = 1381008871832640843L;
   
   // supported destination format constants
	public static final int FORMAT_MRK = 0;
	public static final int FORMAT_DXF = 1;
	public static final int FORMAT_DWG = 2;
	public static final int FORMAT_DGN = 3;
	
	// options property values
	private int m_destFormat;
	/**
	 * Transient: the cancel hook is not serialized and is null after deserialization.
	 */
	private transient Cancelable m_cancelable;

   /**
    * Sets the desired destination format after Save As conversion.
    * <p> 
    * The destination format must be one of:
    * <ul>
    * <li> {@link #FORMAT_DXF}.
    * <li> {@link #FORMAT_DWG}.
    * <li> {@link #FORMAT_DGN}.
    * <li> {@link #FORMAT_MRK}.
    * </ul>
    * 
    * @param format constant that specifies the desired format
    *
    */
	public void setTargetFormat(int format)
	{
		// The value is stored without being checked against the FORMAT_ constants.
		m_destFormat = format;
	}
	/**
    * Gets the desired destination format after Save As conversion.
    * <p> 
    * 
    * @return the specified destination format (one of the known format).
    *
    */
	public int getTargetFormat()
	{
		return m_destFormat;
	}
   
   /**
    * Allow the caller of this conversion the ability to cancel the loading (e.g. Not
    * wait in important situations).  This doesn't guarantee that the conversion loading will stop,
    * since it can't be implied that the underlying loading code supports cancellation.
    * <p> 
    * 
    * @param cancel - Pass in an object that contains logic interested as to whether
    * the caller wishes to cancel this operation.  This can be done using the reference to
    * the Cancelable object that was passed in.
    */
   public void setCancelable (Cancelable cancel)
   {
      // null is allowed and means no cancel hook; whether cancellation is honored depends on the
      // code doing the conversion.
      m_cancelable = cancel;
   }
   
   /**
    * Retrieve the Cancelable that was passed in to this object.
    * <p> 
    * 
    * @return - The Cancelable that can be used to tell this operation to 
    * not wait for some result (i.e. aborting or canceling).
    */
   public Cancelable getCancelable()
   {
      return m_cancelable;
   }
}
