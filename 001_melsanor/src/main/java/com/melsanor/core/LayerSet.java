package com.melsanor.core;

import java.io.Serializable;

/**
 *  Defines the LayerSet class.
 *  <p>
 *  A LayerSet is a container object for an array of PAN_LAYER's.
 */
public class LayerSet implements Serializable
{
	static final long serialVersionUID = 6798139437644244791L;
	// Flip setting for the given layer set. When the flip value is
	// set to this value, the flip setting of the previous layers
	// are retained. The user can explicitly set the flip settings to
	// a value excluding this value to alter the flip settings
	public static final int FLIP_NOT_SET = -1;
	// This layer set applies to a document in its entirety.
	public static final int TYPE_COMPLETE = 1;
	// This layer set applies to a selection of a document, e.g. a sheet.
	public static final int TYPE_PARTIAL = 2;
    
    private String m_name;
	/**
	 * The array is held by reference, not copied; callers that change it change this set, and it
	 * may be null.
	 */
	private PAN_LAYER[] m_layers;
	private int m_type;
	private PAN_CtlRange m_extents;
	private int m_flip;
	
    public LayerSet(String name, PAN_LAYER[] layers)
    {
		this(name, layers, TYPE_COMPLETE, null, FLIP_NOT_SET);
    }
    
	/**
	 * Arguments are stored as given with no range check; type is expected to be TYPE_COMPLETE or
	 * TYPE_PARTIAL, and flip FLIP_NOT_SET or another flip value.
	 */
	public LayerSet(String name, PAN_LAYER[] layers, int type, PAN_CtlRange extents, int flip)
    {
        this.m_name = name;
        this.m_layers = layers;
		this.m_type = type;
		this.m_extents = extents;
		this.m_flip = flip;
    }
    
    public LayerSet(LayerSet source)
    {
        this.m_name = source.m_name;
        // Only this constructor copies the layers, element by element, so edits to the copy's
        // layers do not reach the source. Extents are still shared.
        this.m_layers = copyLayerData(source.m_layers);
		this.m_type = source.m_type;
		this.m_extents = source.m_extents;
		this.m_flip = source.m_flip;
    }
    
    /**
     * A null array yields null; throws NullPointerException on a null element; an empty array
     * yields an empty copy.
     */
    private PAN_LAYER[] copyLayerData(PAN_LAYER[] layers)
    {
        if (layers == null)
            return null;
        PAN_LAYER[] returnInfo = new PAN_LAYER[layers.length];
        for (int i = 0; i < layers.length; i++)
            returnInfo[i] = new PAN_LAYER(layers[i]);
        return returnInfo;
    }
    
    /**
     * Gets the name of this layer set.
     * @return the name of this layer set.
     */
    public String getName()
    {
        return m_name;
    }
    
    /**
     * Gets the layers array for this layer set.
     * @return the array of layers that this set contains information about.
     */
    public PAN_LAYER[] getLayers()
    {
        return this.m_layers;
    }
    
    /**
     * Gets the number of layers in this layer set.
     * @return the number of layers in this layer set.
     */
    public int getLayersCount()
    {
        // A null layer array counts as zero layers rather than throwing.
        return (m_layers != null) ? m_layers.length : 0;
    }
	
	public int getType()
	{
		return m_type;
	}
	
	public boolean isPartial()
	{
		return (m_type == TYPE_PARTIAL);
	}
	
	public int getFlip()
	{
		return m_flip;
	}
	
	/**
	 * Gets the extents of this layer set.
	 */
	public PAN_CtlRange getExtents()
	{
		return m_extents;
	}
	
	/**
	 * Copies state, color and printable setting from this set's layers onto same-named layers in
	 * layerArray, in place. Does nothing for a complete set or a null array, and returns true only
	 * if at least one value was actually changed.
	 */
	public boolean applyPartialSettings(PAN_LAYER[] layerArray)
	{
		boolean hasChanged = false;
		PAN_LAYER[] layerSetLayers = getLayers();
		
		if (isPartial() && layerSetLayers != null)
		{
			// The layers in this set are part of a partial layer set description.
			// To apply these "partial" settings, we need to compare the layers of
			// the given array with the layers of this layer set. If the layer states
			// of the given layers are the same as those in this set, or not VARY,
			// set those state values to match those of this set.
			
			for (int i = 0; (layerArray != null && i < layerArray.length); i++)
			{
				// Layers are matched by name; a layer with no match in this set is left untouched.
				PAN_LAYER layerSetLayer = getLayerByName(layerArray[i].getName(), layerSetLayers);
				if (layerSetLayer != null)
				{
					if (layerArray[i].getState() != layerSetLayer.getState())
					{
						// State 2 in this set flips the given layer between 0 and 1 instead of
						// copying, so a state other than 0 becomes 0.
						if (layerSetLayer.getState() == 2)
						{
							// If "layerSetLayer" layer state is "vary", then "layerArray"
							// layer contains a "user override" of the state of this layer
							// in the context of this layerset.
							layerArray[i].setState(layerArray[i].getState() == 0 ? 1 : 0);
						}
						else
						{
							// "layerSetLayer" contains a state of "on" or "off", therefore,
							// we want to replace the layer state in the "layers" array, as
							// it could have "vary" as it's state.
							layerArray[i].setState(layerSetLayer.getState());
						}
						hasChanged = true;
					}
					if (layerArray[i].getColor() != layerSetLayer.getColor())
					{
						layerArray[i].setColor(layerSetLayer.getColor());
						hasChanged = true;
					}
					if (layerArray[i].isPrintable() != layerSetLayer.isPrintable())
					{
						layerArray[i].setPrintable(layerSetLayer.isPrintable());
						hasChanged = true;
					}
				}
			}
		}
		
		return hasChanged;
	}
	
	/**
	 * Returns the first layer whose name equals the given one, or null. A null name throws, since
	 * equals is called on it.
	 */
	private PAN_LAYER getLayerByName(String name, PAN_LAYER[] layers)
	{
		PAN_LAYER returnInfo = null;
		if (layers != null)
		{
			for (int i = 0; i < layers.length; i++)
			{
				if (name.equals(layers[i].getName()))
				{
					returnInfo = layers[i];
					break;
				}
			}
		}
		return returnInfo;
	}

	private String getTypeString()
	{
		// Every type other than TYPE_PARTIAL prints as "complete", including unknown values.
		return (isPartial()) ? "partial" : "complete";
	}
	
	public String toString()
	{
		return new StringBuffer().append("LayerSet: ")
			.append(getName())
			.append(", num layers: ")
			.append(getLayersCount())
			.append(", type: ")
			.append(getTypeString())
			.append(", extents: ")
			.append(getExtents())
			.append(", flip: ")
			.append(getFlip())
			.toString();
	}
}
