package com.melsanor.core;

import java.io.Serializable;

/**
 * MarkupInfo contains markup information like rotation and flipping<br>
 * Markup info is used to provide additional information to markup (re)load<br>
 */
public class MarkupInfo implements Serializable {
	static final long serialVersionUID = 2334053343818847715L;

	// double to support arbitrary rotation
	/**
	 * rotation specifies an angle, 0 = upright<br>
	 * @see #getRotate() 
	 */
	private double m_rotate = 0.0;
	
	/**
	 * flip rendering op
	 */
	private int m_flip = 0;

	/**
	 * Creates new markup info
	 */
	public MarkupInfo() {}

	/**
	 * get rotate angle 
	 */
	public int getRotate() { return (int) m_rotate; }

	/**
	 * get exact rotate angle 
	 */
	public double getRotationAngle() { return m_rotate; }

	/**
	 * rotation specifies an angle, 0 = upright<br>
	 */
	public void setRotate(int rotate) { m_rotate = rotate; }

	/** 
	 * set exact rotation angle
	 */
	public void setRotate(double rotate) { m_rotate = rotate; }

	/**
	 * get flip value
	 * @return flip rendering op
	 * @see #m_flip
	 */
	public int getFlip() { return m_flip; }

	/**
	 * set flip value
	 * @param flip flip rendering op
	 * @see #m_flip
	 */
	public void setFlip(int flip) { m_flip = flip; }
}
