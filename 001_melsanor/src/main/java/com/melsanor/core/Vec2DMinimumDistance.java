package com.melsanor.core;

import java.io.Serializable;
import java.util.Vector;

/**
 * This class defines the minimum distance between a set of entities and another set of entities.
 */
public class Vec2DMinimumDistance implements Serializable
{
    static final long serialVersionUID = 7017241382655781544L;
    
    /**
     * Each element is a two-string array of type then name, added by addEntity.
     */
    private Vector set1 = new Vector();
    private Vector set2 = new Vector();
    /**
     * -1 means no distance has been set; the layer indexes use -1 the same way.
     */
    private double minDistance = -1;
    private String entType1 = null;
    private String entName1 = null;
    private String entType2 = null;
    private String entName2 = null;
    private Pan2DGeometry geom1 = null;
    private Pan2DGeometry geom2 = null;
    private PAN_CtlPoint pt1 = null;
    private PAN_CtlPoint pt2 = null;
    private int m_firstLayerIndex = -1, m_secondLayerIndex = -1;
    
    /**
     * Add an entity to the first set.
     */
    public void addEntityToFirstSet(String entityType, String entityName)
    {
        addEntity(entityType, entityName, set1);
    }
    
    /**
     * Add an entity to the second set.
     */
    public void addEntityToSecondSet(String entityType, String entityName)
    {
        addEntity(entityType, entityName, set2);
    }
    
    private void addEntity(String entityType, String entityName, Vector set)
    {
        String[] sNames = new String[2];
        sNames[0] = entityType;
        sNames[1] = entityName;
        set.addElement(sNames);
    }
    
    /**
     * Retrieve the size of the first set.
     */
    public int getFirstSetSize()
    {
        return set1.size();
    }
    
    /**
     * Retrieve the size of the second set.
     */
    public int getSecondSetSize()
    {
        return set2.size();
    }
    
    /**
     * Retrieve an entity type from the first set.
     */
    public String getEntityTypeFromFirstSet(int index)
    {
        String entityType = null;
        try
        {
            // An out-of-range index returns null instead of throwing; the catch also turns an
            // element of the wrong type into null. The other three lookups work the same way.
            if (0 <= index && index < set1.size())
            {
                String[] strings = (String[])set1.elementAt(index);
                entityType = strings[0];
            }
        }
        catch (Exception e) {}
        
        return entityType;
    }
    
    /**
     * Retrieve an entity name from the first set.
     */
    public String getEntityNameFromFirstSet(int index)
    {
        String entityName = null;
        try
        {
            if (0 <= index && index < set1.size())
            {
                String[] strings = (String[])set1.elementAt(index);
                entityName = strings[1];
            }
        }
        catch (Exception e) {}
        
        return entityName;
    }
    
    /**
     * Retrieve an entity type from the second set.
     */
    public String getEntityTypeFromSecondSet(int index)
    {
        String entityType = null;
        try
        {
            if (0 <= index && index < set2.size())
            {
                String[] strings = (String[])set2.elementAt(index);
                entityType = strings[0];
            }
        }
        catch (Exception e) {}
        
        return entityType;
    }
    
    /**
     * Retrieve an entity name from the second set.
     */
    public String getEntityNameFromSecondSet(int index)
    {
        String entityName = null;
        try
        {
            if (0 <= index && index < set2.size())
            {
                String[] strings = (String[])set2.elementAt(index);
                entityName = strings[1];
            }
        }
        catch (Exception e) {}
        
        return entityName;
    }
    
    /**
     * Sets the minimum distance between two sets of entities.
     */
    public void setMinimumDistance(double minimumDistance)
    {
        minDistance = minimumDistance;
    }
    
    /**
     * Gets the minimum distance between two sets of entities.
     */
    public double getMinimumDistance()
    {
        return minDistance;
    }
    
    /**
     * Sets the entity type of the first entity.
     */
    public void setFirstEntityType(String entityType)
    {
        entType1 = entityType;
    }
    
    /**
     * Gets the entity type of the first entity.
     */
    public String getFirstEntityType()
    {
        return entType1;
    }
    
    /**
     * Sets the entity name of the first entity.
     */
    public void setFirstEntityName(String entityName)
    {
        entName1 = entityName;
    }

    /**
     * Gets the entity name of the first entity.
     */
    public String getFirstEntityName()
    {
        return entName1;
    }

    /**
     * Sets the entity type of the second entity.
     */
    public void setSecondEntityType(String entityType)
    {
        entType2 = entityType;
    }

    /**
     * Gets the entity type of the second entity.
     */
    public String getSecondEntityType()
    {
        return entType2;
    }

    /**
     * Sets the entity name of the second entity.
     */
    public void setSecondEntityName(String entityName)
    {
        entName2 = entityName;
    }

    /**
     * Gets the entity name of the second entity.
     */
    public String getSecondEntityName()
    {
        return entName2;
    }

    /**
     * Sets the first point.
     */
    public void setFirstPoint(PAN_CtlPoint pt)
    {
        // The first call copies the point and later calls overwrite it in place; the getter
        // returns the stored point itself, so callers can change it.
        if (pt1 == null)
            pt1 = new PAN_CtlPoint(pt);
        else
            pt1.setPoint(pt);
    }

    /**
     * Gets the first point.
     */
    public PAN_CtlPoint getFirstPoint()
    {
        return pt1;
    }

    /**
     * Sets the second point.
     */
    public void setSecondPoint(PAN_CtlPoint pt)
    {
        if (pt2 == null)
            pt2 = new PAN_CtlPoint(pt);
        else
            pt2.setPoint(pt);
    }

    /**
     * Gets the second point.
     */
    public PAN_CtlPoint getSecondPoint()
    {
        return pt2;
    }

    /**
     * Sets the first layer index.
     */
    public void setFirstLayerIndex(int layerIndex)
    {
        m_firstLayerIndex = layerIndex;
    }

    /**
     * Gets the first layer index.
     */
    public int getFirstLayerIndex()
    {
        return m_firstLayerIndex;
    }

    /**
     * Sets the second layer index.
     */
    public void setSecondLayerIndex(int layerIndex)
    {
        m_secondLayerIndex = layerIndex;
    }

    /**
     * Gets the second layer index.
     */
    public int getSecondLayerIndex()
    {
        return m_secondLayerIndex;
    }
}
