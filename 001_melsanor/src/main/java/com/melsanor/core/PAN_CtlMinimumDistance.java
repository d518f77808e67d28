package com.melsanor.core;

import java.io.Serializable;

/**
 * Result of a 3D minimum distance query (held by Vec3DCollision). Filled and read by the native control only; no Java code uses its members.
 */
public class PAN_CtlMinimumDistance implements Serializable
{
	/**
	 * Kept fixed so instances still deserialize after compatible changes to the class.
	 */
	static final long serialVersionUID = 1L;

	public PAN_CtlMinimumDistance()
	{
	}
}
