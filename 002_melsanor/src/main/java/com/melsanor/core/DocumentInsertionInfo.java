package com.melsanor.core;

import java.io.Serializable;

/**
 * Contains a set of document attributes controlling document insertion to the 
 * other document
 * 
 */
public class DocumentInsertionInfo implements PAN_InfoConstants, Serializable
{
	/**
	 * Fixed serialization version; changing it breaks reading of previously serialized objects.
	 */
	static final long serialVersionUID = 5773994610015255147L;

	/**
	 * Document offset
	 */
	public PAN_CtlPoint     offset = null;
	
	/**
	 * Scale flags for the document (can be 0 (zero))
	 */
	public PAN_CtlPoint     scale = null;
	
	/**
	 * DPI of the document
	 */
	public PAN_CtlPoint     dpi = null;
	
	/**
	 * Rotation angle.
	 */
	public double   rot          = 0;
	
	/**
	 * Rotation/flip flags for the document
	 */
	public short    flip         = 0;
	
	/**
	 * Predefined constant representing the 
	 * valid units for image 
	 */
	public int  units = 0;
	
	
	/**
	 * The default page to be used as a reference page for this document, aka
	 * current page.
	 */
	public short    page = 1;

    /**
     * Creates an empty document insertion info object
     */
    public DocumentInsertionInfo()
    {
        // Offset, scale and dpi stay null here; only page defaults to 1.
        super();
    }
	
	/**
	 * Creates a copy of document insertion info object
	 * 
	 * @param other
	 *         other insertion info to create copy of.
	 * 
	 */
	public DocumentInsertionInfo(DocumentInsertionInfo other)
	{
	    super();
        
        // Each point is copied into a new PAN_CtlPoint, so the copy does not share points with the
        // source.
        this.offset = new PAN_CtlPoint(other.offset);
        this.scale =  new PAN_CtlPoint(other.scale);
        this.dpi =  new PAN_CtlPoint(other.dpi);
        this.rot      = other.rot;
        this.flip     = other.flip;
        this.units    = other.units;
        this.page     = other.page;
	}
	
	/**
     * Creates Document Insertion info derived through the native library
     * 
     * @param other
     */
    public DocumentInsertionInfo(PAN_CtlFileInfo.Ins other)
    {
        super();
        
        this.offset = new PAN_CtlPoint(other.offset);
        this.scale =  new PAN_CtlPoint(other.scale);
        this.dpi =  new PAN_CtlPoint(other.dpi);
        this.rot      = other.rot;
        this.flip     = other.flip;
        this.units    = other.units;
        this.page     = other.page;
    }
	
	/**
	 * Sets the rotation angle for the document
	 * 
	 * @param rotation
	 */
	public void setRot( double rotation )
	{
	    rot = rotation;
	}    
	
	/**
	 * String representation of the DocumentInsertionInfo object
	 * 
	 * @return string representation of the DocumentInsertionInfo object
	 */
	public String toString()
	{
	    StringBuffer buff = new StringBuffer();
	    
	    buff.append("Insertion Info - default page: " + page);
	    buff.append(", offset: " + offset);
	    buff.append(", scale: " + scale);
	    buff.append(", rotation: " + rot);
	    buff.append(", flip: " + flip);
	    buff.append(", DPI: " + dpi);
	    buff.append(", units: " + units);
	    
	    return buff.toString();
	}
}
