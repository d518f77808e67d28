package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_Rectangle;

/**
 * A class for holding input information needed by the Markup bean for
 * calulating maps.  The information contained in this class should
 * probably come from PAN_CtlFileInfo.
 * MarkupBean managers will need to contribute data to all these fields
 * except dpi and rotation.
 *
 * @see PAN_CtlFileInfo
 */
public class MarkupFileInfo
{
	public MarkupFileInfo()
	{
		extents = new PAN_Rectangle();
		// Defaults are identity values: scale and dpi of 1, zero offset and rotation, and
		// defaultView -1.
		type = 2;
		calibration = 1.0;
		offset = new PAN_CtlPoint();
		scale = new PAN_CtlPoint(1.0, 1.0);
		dpi = new PAN_CtlPoint(1.0, 1.0);
		rotation = 0.0;
		defaultView = -1;
	}


	public MarkupFileInfo(MarkupFileInfo source)
	{
		// The copy makes new rectangle and point objects, so later changes to the source do not
		// affect this one.
		if (source.extents != null)
			extents = new PAN_Rectangle(source.extents);
		else
			extents = new PAN_Rectangle();

		type = source.type;
		calibration = source.calibration;
		setOffset(source.offset);
		setScale(source.scale);
		setDPI(source.dpi);
		rotation = source.rotation;
		defaultView = source.defaultView;
	}


	public void setExtents(PAN_Rectangle inExtents)
	{
		// Unlike the other setters, a null extents is kept as null rather than replaced by a
		// default.
		if (inExtents != null)
			extents = new PAN_Rectangle(inExtents);
		else
			extents = null;
	}


	public void setOffset(PAN_CtlPoint inOffset)
	{
		// A null offset falls back to the origin; a null scale or dpi falls back to 1,1.
		if (inOffset != null)
			offset = new PAN_CtlPoint(inOffset);
		else
			offset = new PAN_CtlPoint();
	}


	public void setScale(PAN_CtlPoint inScale)
	{
		if (inScale != null)
			scale = new PAN_CtlPoint(inScale);
		else
			scale = new PAN_CtlPoint(1.0, 1.0);
	}


	public void setDPI(PAN_CtlPoint inDPI)
	{
		if (inDPI != null)
			dpi = new PAN_CtlPoint(inDPI);
		else
			dpi = new PAN_CtlPoint(1.0, 1.0);
	}


	public void setParameters(PAN_CtlFileInfo.Ins insertion)
	{
		// The type, calibration, extents and defaultView are left unchanged.
		setOffset(insertion.offset);
		setScale(insertion.scale);
		setDPI(insertion.dpi);
		rotation = insertion.rot;
	}
	
	
	public String toString()
	{
		return ("Ext = " + extents + ", type = " + type + ", cal = " + calibration +
			", off = " + offset + " scale = " + scale + ", dpi = " + dpi +
			", rot = " + rotation);
	}
	
	
	/** an optional field for override; may be null */
	public PAN_Rectangle extents;
	public short type;
	public double calibration;
	public com.melsanor.core.PAN_CtlPoint offset;  
    public com.melsanor.core.PAN_CtlPoint scale;
	/** resolution:  pixel*dpi = model unit */
    public com.melsanor.core.PAN_CtlPoint dpi;
	/** rotation angle in degrees */
	public double rotation;
	/** just a hint to get you started before you hit REVIEW */
	public short defaultView;
}
