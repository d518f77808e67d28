package com.melsanor.core;

/** 
 * Interface to perform coordinate transforms on point data
 */
public interface Transform {
	
	/**
	 * Performs a transform on a set of coordinates
	 * @param ctlPoint takes in any PAN_CtlPoint and transforms into another ctlPoint
	 * @param origin takes in the relative origin from which to perform the transform
	 * @return ctlPoint transformed
	 */
	public PAN_CtlPoint transform(PAN_CtlPoint ctlPoint, PAN_CtlPoint origin);
}
