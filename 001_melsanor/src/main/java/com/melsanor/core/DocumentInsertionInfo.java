package com.melsanor.core;

/**
 * Document default view info
 * insertion coordinates, rotation, flip, a.s.o.
 */
public class DocumentInsertionInfo implements PAN_InfoConstants, java.io.Serializable
{
    // This must be changed ONLY if the contents or structure of the DocumentInsertionInfo changes,
    // so that older serialized objects would not be converted properly.
    static final long serialVersionUID = 5773994610015255147L;

    /** drawing origin in model coordinates */
    public PAN_CtlPoint offset;
    /** model units per plot unit */
    public PAN_CtlPoint scale;
    /** dots per inch in plot units */
    public PAN_CtlPoint dpi;
    /** default drawing rotation angle */
    public double rot;
    /** mirror x and y */
    public short flip;
    /** default drawing units */
    public int units;


    /** default first page displayed when needed */
    public short page;

    public DocumentInsertionInfo()
    {
       offset = null;  /** drawing origin in model coordinates */
       scale = null;  /** model units per plot unit */
       dpi = null;    /** dots per inch in plot units */
       rot = 0.;  /** default drawing rotation angle */
       flip = 0;    /** mirror x and y */
       units = 0;  /** default drawing units */

       // Pages count from 1, which is also the value DocumentInfo.getDefaultPage falls back to.
       page = 1;
    }

    public DocumentInsertionInfo(DocumentInsertionInfo other)
    {
       // The other instance must be non-null. Each point is copied even when its source point is
       // null, and what PAN_CtlPoint does with null is decided there.
       offset = new PAN_CtlPoint(other.offset);
       scale = new PAN_CtlPoint(other.scale);
       dpi = new PAN_CtlPoint(other.dpi);
       rot = other.rot;
       flip = other.flip;
       units = other.units;

       page = other.page;
    }

    public DocumentInsertionInfo(PAN_CtlFileInfo.Ins ins)
    {
       // Same field-by-field copy as above, but taken from the control-level insertion record.
       offset = new PAN_CtlPoint(ins.offset);
       scale = new PAN_CtlPoint(ins.scale);
       dpi = new PAN_CtlPoint(ins.dpi);
       rot = ins.rot;
       flip = ins.flip;
       units = ins.units;

       page = ins.page;
    }

    public void setRot(double value)
    {
       this.rot = value;
    }

    public String toString()
    {
        StringBuffer descr = new StringBuffer();

        descr.append("Insertion Info - default page: " + this.page);
        descr.append(", offset: " + offset +", scale: " + scale);
        descr.append(", rotation: " + rot + ", flip: " + flip);
        descr.append(", DPI: " + dpi +", units: " + units);

        return descr.toString();
    }
}
