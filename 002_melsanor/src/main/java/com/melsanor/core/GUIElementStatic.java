package com.melsanor.core;

public class GUIElementStatic extends GUIElement {
	static final long serialVersionUID = -5669684079701896894L;

	private String name = null;

	/**
	 * Nothing is passed to the superclass; the name here serves only as the label.
	 */
	public GUIElementStatic (String name ) {
		this.name = name;
	}

	public GUIElementStatic (GUIElementStatic guies) {
		super(guies);
		// The source's label becomes this copy's name, so an overridden getLabel decides what the
		// copy holds.
		this.name = guies.getLabel();
	}
	
	/**
	 * @return a new GUIElementStatic
	 */
	public Property copy() { 
		return new GUIElementStatic(this); 
	}

	/**
	 * The name is used as the label in this class
	 * @see com.melsanor.core.GUIElement#getLabel()
	 * @return name which is also the label to be used
	 */
	public String getLabel() {
		return name;
	}
}
