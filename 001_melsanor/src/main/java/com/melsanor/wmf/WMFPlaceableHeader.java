package com.melsanor.wmf;

import java.awt.Rectangle;
import java.io.DataInput;
import java.io.IOException;

/**
 * The PlaceableHeader is of form
 * - A magic number - 0x9AC6CDD7L
 * - handle - 0x0000
 * - bounding box of form (left, top, right, bottom) 
 * - units per inch - 1440 twips (twentieth of a point) per inch. Defined per meta file
 * - reserved - set to 0
 * - Checksum - Checksumming the key, bounding box and units  
 *
 */
public class WMFPlaceableHeader {
	public static final int MetafileMagicNumber = 0x9AC6CDD7;
	
	private int key = MetafileMagicNumber;
	private short handle = 0;
	private Rectangle bbox = null;
	private short units = 1;
	private int reserved = 0;
	private short checksum = 0;
	
	public void read(DataInput in) throws IOException {
		key = in.readInt();
		// The constant and readInt share the same 32 bits, so the negative int comparison holds.
		if (key != MetafileMagicNumber)
		{
			throw new IOException("Bad magic number");
		}
		handle = in.readShort();
		if (handle != 0)
		{
			throw new IOException("Corrupted header, handle should be 0, got" + handle + " instead");
		}
		short left = in.readShort();
        short top = in.readShort();
        short right = in.readShort();
        short bottom = in.readShort();

		// Corners may come in either order; left=100, right=20 gives x=20, width=80.
		bbox = new Rectangle(Math.min(left, right), Math.min(top, bottom), Math.abs(left - right), Math.abs(top - bottom));
		units = in.readShort();
		reserved = in.readInt();
		if (reserved != 0)
		{
			throw new IOException("Corrupted header, reserverd should be 0, got" + reserved + " instead");
		}
		checksum = in.readShort();
		// XOR of the key's two 16-bit halves and the bounding box and units words, compared
		// against the stored checksum word.
		int csum = (key&0xffff) ^ ((key >> 16)&0xffff) ^ left ^ top ^ right ^ bottom ^ units;
		if (checksum != csum)
		{
			throw new IOException("Corrupted header, checksum does not match");
		}
	}
	
	public Rectangle getBBox()
	{
		return bbox;
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("key      = " + Integer.toHexString(key) + "\n");
		sb.append("handle   = " + handle + "\n");
		sb.append("bbox     = " + bbox + "\n");
		sb.append("units    = " + units + "\n");
		sb.append("reserved = " + Integer.toHexString(reserved) + "\n");
		sb.append("checksum = " + Integer.toHexString(checksum) + "\n");
		return new String(sb);
	}
}
