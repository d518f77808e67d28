package com.melsanor.core;

import java.io.Serializable;
import java.util.Arrays;

/** 
 * LayerSet stores layer information.
 * It supports creation/applying of partial layer definitions, and holds extents and flip data
 * 
 *
 * <p>Used Classes: 
 * <ul>
 *  <li>{@link PAN_LAYER PAN_LAYER} </li>
 * </ul>
 */
public class LayerSet implements Serializable {
	static final long serialVersionUID = 6798139437644244791L;

	/** indicates that value can be completely defined. */
	public static final int TYPE_COMPLETE = 1;
	
	/** indicates that value cannot be completely defined, i.e. some information is missing */
	public static final int TYPE_PARTIAL = 2;

	/** value indicates that no flip information is provided */
	public static final int FLIP_NOT_SET = -1;

	// instance variables
	private String m_name;
	private PAN_LAYER[] m_layers;
	
	private int m_type;
	private PAN_CtlRange m_extents;
	private int m_flip;

	/**
	 * create a complete layer set
	 */
	public LayerSet( String name, PAN_LAYER[] layers ) {
		this( name, layers,  TYPE_COMPLETE, null, FLIP_NOT_SET );
	}

	/**
	 * create a specific layer set, optionally partial.
	 */
	public LayerSet( String name, PAN_LAYER[] layers, int type, PAN_CtlRange extents, int flip  ) {
		m_name = name; 
		m_layers = layers; 
		m_type = type;
		m_extents = extents;
		m_flip = flip;
	}

	/**
	 * copy constructor
	 */
	public LayerSet( LayerSet ls ) {
		m_name = ls.m_name;
		// Layers are cloned one by one so applyPartialSettings on the copy never alters the
		// source; a null layer array stays null.
		m_layers = copyLayers( ls.m_layers );
		m_type = ls.m_type;
		// Extents are shared with the source, not cloned.
		m_extents = ls.m_extents;
		m_flip = ls.m_flip;
	}

	/**
	 * performs a deep clone of the layer info by cloning all layers and returning a newly created array
	 */
	private PAN_LAYER[] copyLayers( PAN_LAYER[] layers ) {
		if (layers == null)
			return null;
		PAN_LAYER[] arr = new PAN_LAYER[layers.length];
		for (int i=0; i<layers.length; i++)
			arr[i] = new PAN_LAYER( layers[i] );
		return arr;
	}

	/**
	 * get name of layer set
	 */
	public String getName() { return m_name; }

	/**
	 * get layer defns, might be null
	 */
	public PAN_LAYER[] getLayers() {
		return m_layers; 
	}

	/**
	 * get number of layer defns
	 */
	public int getLayersCount() {
		if (m_layers != null)
			return m_layers.length; 
		return 0;
	}

	/**
	 * get type of layer set, one of TYPE_xxxx
	 */
	public int getType() {
		return m_type;
	}

	/**
	 * defines if layer set is to be considered partial
	 */
	public boolean isPartial() {
		return m_type == TYPE_PARTIAL;
	}
	
	/**
	 * get flip information, or FLIP_NOT_SET
	 */
	public int getFlip() {
		return m_flip;
	}
	
	/**
	 * get extents of layer set if applicable
	 */
	public PAN_CtlRange getExtents() {
		return m_extents;
	}
	

	/**
	 * inquire if the layer settings of this layer set match those provided
	 */
	public boolean hasSameSettings( PAN_LAYER[] layers ) {
		// Complete sets, or a null array on either side, need an exact element-by-element match
		// including order and length.
		if (!isPartial() || (m_layers == null) || (layers == null) ) 
			return Arrays.equals( m_layers, layers ); // compares array content element by element
		// compare individual settings
		for (int i=0; i<m_layers.length; i++) {
			PAN_LAYER current = m_layers[i];
			// Null entries in a partial set are skipped, so they impose no setting.
			if (current == null) continue;
			PAN_LAYER nl = findLayer( current.getName(), layers ); 
			// A layer missing from the given array makes nl null, which fails the match.
			if (!current.equals(nl))
				return false;
		}
		return true;
	}

	/**
	 * apply partial (if any) settings of this layer set to the layers provided
	 */
	public boolean applyPartialSettings( PAN_LAYER[] layers ) {
		boolean changed = false;

		// apply layer settings to layers and check if modified
        PAN_LAYER[] current = getLayers();
		// A complete set changes nothing and always returns false.
		if (isPartial() && (current != null) ) {
			for (int i=0; (layers!=null) && (i<layers.length); i++) {
				// modify layers[i] according to this one's setting
				PAN_LAYER target = layers[i];
				// Each target is matched by name; a null target or a target with a null name
				// throws.
				PAN_LAYER source = findLayer( target.getName(), current );
				if (source != null ) {
					// check if parts have changed
					if (target.getState() != source.getState()) {
						// State 2 means toggle, so applying the same partial set twice restores
						// the original state.
						if (source.getState() == 2 ) {
							// source state 2: toggle the target's state between 0 and 1
							target.setState( target.getState() == 0 ? (byte) 1 : (byte) 0 );
						} else {
							// take the state set in source into target layer
							target.setState( source.getState() );
						}
						changed = true;
					}
					if ( target.getColor() != source.getColor() ) {
						target.setColor( source.getColor() );
						changed = true;
					}
					if (target.isPrintable() != source.isPrintable()) {
						target.setPrintable( source.isPrintable() );
						changed = true;
					}
				}
			}
		}
		return changed;
	}

	// helper to find named layer in array
	private PAN_LAYER findLayer( String name, PAN_LAYER[] layers ) {
		PAN_LAYER result = null;
		if (layers != null)
			for (int i=0; i<layers.length; i++) {
				// The first layer with the name wins; a null entry in the array throws.
				if ( name.equals( layers[i].getName() ) ) 
					return layers[i];
			}
		return result;
	}

	// returns names of types
	private String getTypeName() {
		if (isPartial()) 
			return "partial";
		else
			return "complete";
	}
	
	/**
	 * returns describing string
	 */
	public String toString() {
		return "LayerSet: " + getName() + ", num layers: " + getLayersCount() + ", type: " + getTypeName() + ", extents: "  + getExtents() + ", flip: " + getFlip();
	}
}
