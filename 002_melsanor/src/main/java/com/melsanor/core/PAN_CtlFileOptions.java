package com.melsanor.core;

import java.io.Serializable;

/**
 * Options a file was opened with (kept by PageInfo). Filled and read by the native control only; no Java code uses its members.
 */
public class PAN_CtlFileOptions implements Serializable
{
	/**
	 * A fixed serial version keeps instances serialized by earlier builds of this class readable.
	 */
	static final long serialVersionUID = 1L;

	public PAN_CtlFileOptions()
	{
	}
}
