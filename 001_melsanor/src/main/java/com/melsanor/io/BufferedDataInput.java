/*
 * Extends DataInput with repositioning, reading points, access to the backing byte array and a
 * conversion flag.
 */
package com.melsanor.io;

import com.melsanor.core.PAN_CtlPoint;

import java.io.DataInput;
import java.io.IOException;

public interface BufferedDataInput extends DataInput {

	public void position(int pos);
	
	public PAN_CtlPoint readPoint(PAN_CtlPoint point) throws IOException;
	
	public PAN_CtlPoint readPoint() throws IOException;

	public byte[] getByteArray();
	
	public boolean isConverted();
	
}
