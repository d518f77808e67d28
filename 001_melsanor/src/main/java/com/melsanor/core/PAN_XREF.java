package com.melsanor.core;

import java.io.Serializable;

/**
 * Native data of JVcetControl. Filled and read by the native control only; no Java code uses its members.
 */
public class PAN_XREF implements Serializable
{
	/**
	 * Kept fixed so instances still deserialize after compatible changes to the class.
	 */
	static final long serialVersionUID = 1L;

	public PAN_XREF()
	{
	}
}
