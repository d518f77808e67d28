package com.melsanor.core;

import java.io.Serializable;

/**
 * This class represents a node modifier object.
 * A ModifierObject contains transforms or other parameters
 *   for the nodes (units) of a model type.
 */
public class NodeModifier implements Serializable
{
	static final long serialVersionUID = -3757025126144397833L;

	/** Type identifiers for a Modifier Object */
	public static final int MODIFIER_UNKNOWN = 0;
	public static final int MODIFIER_USERTRANSFORM = 1;
	public static final int MODIFIER_TRANSLUCENCY = 2;
	public static final int MODIFIER_RENDERMODE = 4;
	public static final int MODIFIER_VISIBILITY = 8;
	public static final int MODIFIER_COLOR = 16;
	public static final int MODIFIER_SECTIONPLANE = 32;
	public static final int MODIFIER_IMPORTMODELS = 64;

	/** The node ID associated with this set of transforms */
	private int m_id = -1;
	private int m_persistentId = -1;
	
	private int m_type = MODIFIER_UNKNOWN;

	/**
	 * -1 or null in the fields below means not set.
	 */
	private HMatrix m_transform = null;
	private double m_translucency = -1.0;
	private int m_color = -1;
	private boolean m_visibility = true;
	private int m_renderMode = -1;
	/* section plane specific information.*/
	private PAN_CtlPoint m_sectionPoint = null;
	private PAN_CtlPoint m_sectionNormal = null;
	private boolean m_showFront = true;
	private boolean m_showBack = true;
	private boolean m_showEdges = false;
	private boolean m_createSection = true;
	private boolean m_shadedSection = false;
	private boolean m_isEnabled = false;
    private PAN_CtlImportFile[] m_importedModels = null;
    private boolean m_reIndexed = false;

	/**
	 * Instantiates an empty Invalid Modifiers object for the specified ID.
	 */
	public NodeModifier(int id)
	{
		this(id, MODIFIER_UNKNOWN);
	}

	/**
	 * Instantiates an empty Invalid Modifiers object for the specified ID.
	 */
	public NodeModifier(int id, int type)
	{
		m_id = id;
		m_type = type;
	}

	/**
	 * Gets the id of the node associated with this NodeModifier.
	 */
	public int getID()
	{
		return m_id;
	}

	/**
	 * Sets the id of the node associated with this NodeModifier.
	 */
	public void setID(int id)
	{
		m_id = id;
	}

	/**
	 * Gets the id of the persistent node associated with this NodeModifier.
	 */
	public int getPersistentID()
	{
		return m_persistentId;
	}

	/**
	 * Sets the id of the persistent node associated with this NodeModifier.
	 */
	public void setPersistentID(int id)
	{
		m_persistentId = id;
	}

	/**
	 * Sets the type of the modifier.
	 */
	public void setType(int type)
	{
		m_type = type;
	}

	/**
	 * Adds the type of the modifier.
	 */
	public void addType(int type)
	{
		// Sets the given bits and keeps the others.
		m_type |= type;
	}

	/**
	 * Removes the type of the modifier.
	 */
	public void removeType(int type)
	{
		// Clears only the given bits; the matching field values are left as they are.
		m_type &= ~type;
	}
	/**
	 * Gets the type of the modifier.
	 */
	public int getType()
	{
		return m_type;
	}

	/**
	 * Sets the transform of the node associated with this NodeModifier.
	 */
	public void setTransform(HMatrix matrix)
	{
		// The given matrix is copied rather than kept, so later changes by the caller do not
		// affect this modifier. null clears the transform.
		if (matrix != null)
		{
			if (m_transform != null)
			{
				m_transform.setMatrix(matrix);
			}
			else
			{
				m_transform = new HMatrix(matrix);
			}
		}
		else
		{
			m_transform = null;
		}
	}

	/**
	 * Gets the transform of the node associated with this NodeModifier.
	 */
	public HMatrix getTransform()
	{
		HMatrix returnInfo = null;
		if (m_transform != null)
		{
			// Returns a copy, so callers cannot change the stored transform through the result.
			returnInfo = new HMatrix(m_transform);
		}
		return returnInfo;
	}

	/**
	 * Sets the translucency of the node associated with this NodeModifier.
	 */
	public void setTranslucency(double translucency)
	{
		m_translucency = translucency;
	}

	/**
	 * Gets the translucency of the node associated with this NodeModifier.
	 */
	public double getTranslucency()
	{
		return m_translucency;
	}

	/**
	 * Sets the color of the node associated with this NodeModifier.
	 */
	public void setColor(int color)
	{
		m_color = color;
	}

	/**
	 * Gets the color of the node associated with this NodeModifier.
	 */
	public int getColor()
	{
		return m_color;
	}

	/**
	 * Sets the visibility of the node associated with this NodeModifier.
	 */
	public void setVisibility(boolean visible)
	{
		m_visibility = visible;
	}
	
	/**
	 * Gets the visibility of the node associated with this NodeModifier.
	 */
	public boolean getVisibility()
	{
		return m_visibility;
	}
	
	/**
	 * Sets the rendermode of the node associated with this NodeModifier.
	 */
	public void setRenderMode(int renderMode)
	{
		m_renderMode = renderMode;
	}
	
	/**
	 * Gets the rendermode of the node associated with this NodeModifier.
	 */
	public int getRenderMode()
	{
		return m_renderMode;
	}

	/**
	 * Sets the section plane point of the node associated with this NodeModifier.
	 */
	public void setSectionPoint(PAN_CtlPoint point)
	{
		// Like setTransform, the point is copied into an owned instance; null clears it.
		if (point != null)
		{
			if (m_sectionPoint == null)
			{
				m_sectionPoint = new PAN_CtlPoint(point);
			}
			else
			{
				m_sectionPoint.setPoint(point);
			}
		}
		else
		{
			m_sectionPoint = null;
		}
	}

	/**
	 * Gets the section plane point of the node associated with this NodeModifier.
	 */
	public PAN_CtlPoint getSectionPoint()
	{
		PAN_CtlPoint returnInfo = null;
		if (m_sectionPoint != null)
		{
			// Returns a copy so the stored point stays private.
			returnInfo = new PAN_CtlPoint(m_sectionPoint);
		}
		return returnInfo;
	}

	/**
	 * Sets the section plane normal of the node associated with this NodeModifier.
	 */
	public void setSectionNormal(PAN_CtlPoint point)
	{
		if (point != null)
		{
			if (m_sectionNormal == null)
			{
				m_sectionNormal = new PAN_CtlPoint(point);
			}
			else
			{
				m_sectionNormal.setPoint(point);
			}
		}
		else
		{
			m_sectionNormal = null;
		}
	}

	/**
	 * Gets the section plane normal of the node associated with this NodeModifier.
	 */
	public PAN_CtlPoint getSectionNormal()
	{
		PAN_CtlPoint returnInfo = null;
		if (m_sectionNormal != null)
		{
			returnInfo = new PAN_CtlPoint(m_sectionNormal);
		}
		return returnInfo;
	}

	/**
	 * Gets the option showFront value.
	 */
	public boolean getOptionShowFront()
	{
		return m_showFront;
	}
	
	/**
	 * Sets the option showFront value.
	 */
	public void setOptionShowFront(boolean showFront)
	{
		m_showFront = showFront;
	}
	
	/**
	 * gets the option showBack value.
	 */
	public boolean getOptionShowBack()
	{
		return m_showBack;
	}
	
	/**
	 * sets the option showBack value.
	 */
	public void setOptionShowBack(boolean showBack)
	{
		m_showBack = showBack;
	}
	
	/**
	 * gets the option ShowEdges value.
	 */
	public boolean getOptionShowEdges()
	{
		return m_showEdges;
	}
	
	/**
	 * sets the option ShowEdges value.
	 */
	public void setOptionShowEdges(boolean showEdges)
	{
		m_showEdges = showEdges;
	}
	
	/**
	 * enable the section plane.
	 */
	public void enable(boolean enable)
	{
		m_isEnabled = enable;
	}
	
	/**
	 * is the section plane enabled.
	 */
	public boolean isEnabled()
	{
		return m_isEnabled;
	}
	
	/**
	 * sets the option createSection value.
	 */
	public void setOptionCreateSection(boolean createSection)
	{
		m_createSection = createSection;
	}
	
	/**
	 * gets the option createSection value.
	 */
	public boolean getOptionCreateSection()
	{
		return m_createSection;
	}
	
	/**
	 * sets the section shading indicator.
	 */
	public void setSectionShaded(boolean isShaded)
	{
		m_shadedSection = isShaded;
	}

	/**
	 * gets the section shading indicator.
	 */
	public boolean isSectionShaded()
	{
		return m_shadedSection;
	}
	
    public void setImportedModels(PAN_CtlImportFile[] importedModels)
    {
        // Unlike the transform and points, the array is kept by reference, not copied.
        m_importedModels = importedModels;
    }
    
    public PAN_CtlImportFile[] getImportedModels()
    {
        return m_importedModels;
    }
    
	/**
	 * Merges the given NodeModifier into this one.
	 */
	public void merge(NodeModifier nodeModifier, boolean overwriteExisting)
	{
		if (nodeModifier != null)
		{
			// overwriteExisting =
			// true: update this modifier regardless of existing values.
			// false: update this modifier with the values in nodeModifier if
			// they not are already set.
			if (((nodeModifier.getType() & MODIFIER_USERTRANSFORM) != 0) && (((getType() & MODIFIER_USERTRANSFORM) == 0) || overwriteExisting))
			{
				setTransform(nodeModifier.getTransform());
				addType(MODIFIER_USERTRANSFORM);
			}
			if (((nodeModifier.getType() & MODIFIER_COLOR) != 0) && (((getType() & MODIFIER_COLOR) == 0) || overwriteExisting))
			{
				setColor(nodeModifier.getColor());
				addType(MODIFIER_COLOR);
			}
			if (((nodeModifier.getType() & MODIFIER_TRANSLUCENCY) != 0) && (((getType() & MODIFIER_TRANSLUCENCY) == 0) || overwriteExisting))
			{
				setTranslucency(nodeModifier.getTranslucency());
				addType(MODIFIER_TRANSLUCENCY);
			}
			if (((nodeModifier.getType() & MODIFIER_VISIBILITY) != 0) && (((getType() & MODIFIER_VISIBILITY) == 0) || overwriteExisting))
			{
				setVisibility(nodeModifier.getVisibility());
				addType(MODIFIER_VISIBILITY);
			}
			if (((nodeModifier.getType() & MODIFIER_RENDERMODE) != 0) && (((getType() & MODIFIER_RENDERMODE) == 0) || overwriteExisting))
			{
				setRenderMode(nodeModifier.getRenderMode());
				addType(MODIFIER_RENDERMODE);
			}
			if (((nodeModifier.getType() & MODIFIER_SECTIONPLANE) != 0) && (((getType() & MODIFIER_SECTIONPLANE) == 0) || overwriteExisting))
			{
				// The section plane group does not copy createSection or the shaded flag; those
				// keep their current values here.
				setOptionShowFront(nodeModifier.getOptionShowFront());
				setOptionShowBack(nodeModifier.getOptionShowBack());
				setOptionShowEdges(nodeModifier.getOptionShowEdges());
				setSectionPoint(nodeModifier.getSectionPoint());
				setSectionNormal(nodeModifier.getSectionNormal());
				enable(nodeModifier.isEnabled());
				addType(MODIFIER_SECTIONPLANE);
			}
            if (((nodeModifier.getType() & MODIFIER_IMPORTMODELS) != 0) && (((getType() & MODIFIER_IMPORTMODELS) == 0) || overwriteExisting))
            {
                setImportedModels(nodeModifier.getImportedModels());
                addType(MODIFIER_IMPORTMODELS);
            }
		}
	}
	
	public String toString()
	{
		String strVar = new String("Node Modifier : ");
		strVar += "ID("+m_id+"), ";
		strVar += "Type("+m_type+").\n";
		strVar += m_transform + "  ";
		strVar += m_translucency + "  ";
		strVar += m_color + "  ";
		strVar += m_visibility + "  ";
		strVar += m_renderMode + "  ";
		strVar += m_sectionPoint + "  ";
		strVar += m_sectionNormal + "  ";
		strVar += m_showFront + "  ";
		strVar += m_showBack + "  ";
		strVar += m_showEdges + "  ";
		strVar += m_createSection + "  ";
		strVar += m_isEnabled + " ";
		strVar += m_persistentId;
		return strVar;
	}

	/**
	 * Compares ID and type plus most fields, regardless of type bits. The persistent ID, the
	 * shaded flag and re-indexing are not compared. hashCode is not overridden.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof NodeModifier)
		{
			NodeModifier modifier = (NodeModifier)obj;
			if ((getID() != modifier.getID()) ||
			    (getType() != modifier.getType()) ||
				(getTranslucency() != modifier.getTranslucency()) ||
				(getColor() != modifier.getColor()) ||
				(getVisibility() != modifier.getVisibility()) ||
				(getRenderMode() != modifier.getRenderMode()) ||
				(getOptionShowFront() != modifier.getOptionShowFront()) ||
				(getOptionShowBack() != modifier.getOptionShowBack()) ||
				(getOptionShowEdges() != modifier.getOptionShowEdges()) ||
				(getOptionCreateSection() != modifier.getOptionCreateSection()) ||
				(isEnabled() != modifier.isEnabled()))
			{
				return false;
			}
			// Each getter returns a fresh copy, so equality relies on HMatrix.equals and
			// PAN_CtlPoint.equals comparing values.
			if ((((getTransform() == null) && (modifier.getTransform() != null)) || 
				 ((getTransform() != null) && (modifier.getTransform() == null))) || 
				(((getTransform() != null) && (modifier.getTransform() != null)) && 
				  !getTransform().equals(modifier.getTransform())))
			{
				return false;
			}
			if ((((getSectionPoint() == null) && (modifier.getSectionPoint() != null)) || 
				 ((getSectionPoint() != null) && (modifier.getSectionPoint() == null))) || 
				(((getSectionPoint() != null) && (modifier.getSectionPoint() != null)) && 
				  !getSectionPoint().equals(modifier.getSectionPoint())))
			{
				return false;
			}
			if ((((getSectionNormal() == null) && (modifier.getSectionNormal() != null)) || 
				 ((getSectionNormal() != null) && (modifier.getSectionNormal() == null))) || 
				(((getSectionNormal() != null) && (modifier.getSectionNormal() != null)) && 
				  !getSectionNormal().equals(modifier.getSectionNormal())))
			{
				return false;
			}
            if (!sameImportedModels(modifier))
            {
                return false;
            }
		}
		else
		{
			return false;
		}
		return true;
	}
    
    /**
     *  determine if two node modifiers refer to the same imported models.
     *  two node modifiers refer to the same imported models if all models from each modifier match
     *   models in the other modifier.
     * @param modifier
     * @return true if modifier and this object have the same imported models,
     *   false otherwise.
     */
    private boolean sameImportedModels(NodeModifier modifier)
    {
        //The two modifiers must have the same imported models or their importedModel arrays
        //   must be null.
        PAN_CtlImportFile[] myModels = getImportedModels();
        PAN_CtlImportFile[] otherModels = modifier.getImportedModels();
        if (myModels == null && otherModels == null)
            return true;
        
        // if either of the arrays are null, the arrays are not equal
        // since only one of the arrays is null (if it is null, we differentiated
        //   this case with the first one).
        if (myModels == null || otherModels == null)
            return false;
        // now that both models are not null, determine if their lenghts is the same,
        //   if not, we cannot have a match
        if (myModels.length != otherModels.length)
            return false;
        
        // Now determine that each model found in this is in other
        // assume that they match
        boolean matches = true;
        for (int i=0; i<myModels.length; i++)
        {
            // determine whether an equal model in other is located
            boolean foundModel = false;
            for (int j=0; j< otherModels.length; j++)
            {
                // compare both models with equals()
                if (myModels[i].equals (otherModels[j]))
                {
                    // mark the model as found and break to the outer loop
                    foundModel = true;
                    break;   
                }
            }
            // determine whether the model was found, if not  return false
            if (!foundModel)
                return false;
        }
        // done looking for models, return true
        return true;
    }

    /**
     * Marks this node modifier as re-indexed; the argument is not used.
     */
    public void setReIndexed(boolean value)
    {
        // Always sets true; the modifier cannot be un-marked.
        m_reIndexed = true;
    }
    
    /**
     * @return true if a corresponding model in the refreshed file caused
     * a re-indexing of the original model this node modifier was created from.
     */
    public boolean isReIndexed()
    {
        return m_reIndexed;
    }
}
