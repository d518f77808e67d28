package com.melsanor.core;

public class GUIElementList extends GUIElementEditable {
	static final long serialVersionUID = 7545278867379835106L;

	private String [] values = null;
	private boolean readOnly = true;

	public GUIElementList (String name, String label, String description, String [] values, boolean readOnly ) {
		super (name, label, description );	
		this.values = values;
		this. readOnly = readOnly;
	}

	public GUIElementList (GUIElementList guies) {
		super (guies);
		// The values array is shared with the source, not duplicated.
		this.values = guies.getValues();
		// The copy stores the inverse of isEditable, so a subclass overriding isEditable changes
		// the copy's readOnly flag.
		this.readOnly = !guies.isEditable();
	}
	
	/**
	 * @return a new GUIElementList
	 */
	public Property copy() { 
		return new GUIElementList(this); 
	}

	/**
	 * @return true if the attribute value may be edited.
	 */
	public boolean isEditable() {
		return !this.readOnly;
	}


	public String [] getValues() {
		return values; 
	}
	
	/**
	 * @return true since the list will always have multiple values
	 */
	public boolean isMultiValued() {
		return true;
	}
}
