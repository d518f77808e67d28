package com.melsanor.core;

import java.io.Serializable;

/**
 * Information on result of a successful hit.
 */
public class Pan2DHitInfo implements Serializable {
    /**
     * Fixed serial id; keep it unchanged so serialized hit results still read back after field
     * edits.
     */
    static final long serialVersionUID = 8204437441973774974L;

    /**
     * Entity type of hit entity.
     */
    private String m_entityType = null;
    /**
     * Entity name of hit entity.
     */
    private String m_entityName = null;
    /**
     * Hit point of result.
     */
    private PAN_CtlPoint m_hitPoint = null;
    /**
     * Geometry of hit entity.
     * May be null if not a geometry entity.
     */
    private Pan2DGeometry m_geom = null;
    /**
     * Snapping hit type.
     */
    private int m_snapType = -1;
    /**
     * Entity handle or hyperlink ID of hit entity.
     */
    private int m_handle = -1;

    /**
     * Constructor.
     */
    public Pan2DHitInfo() {
    }

    /**
     * Constructor.
     * @param entityType    entity type
     * @param entityName    entity name
     * @param hitPoint      hit point
     * @param geom          hit geometry
     * @param snapType      snap type of hit
     */
    public Pan2DHitInfo(String entityType, String entityName, PAN_CtlPoint hitPoint,
            Pan2DGeometry geom, int snapType) {
        // Only the reference is stored and not copied, so later changes to hitPoint or geom by the
        // caller show up here. The handle keeps its default of -1 and must be set with setHandle.
        m_entityType = entityType;
        m_entityName = entityName;
        m_hitPoint = hitPoint;
        m_geom = geom;
        m_snapType = snapType;
    }

    /**
     * Set entity type.
     * @param type   entity type
     */
    public void setEntityType(String type) {
        m_entityType = type;
    }
    /**
     * Get entity type.
     * @return entity type
     */
    public String getEntityType() {
        return m_entityType;
    }
    /**
     * Set entity name.
     * @param name   entity name
     */
    public void setEntityName(String name) {
        m_entityName = name;
    }
    /**
     * Get entity name.
     * @return entity name.
     */
    public String getEntityName() {
        return m_entityName;
    }
    /**
     * Set hit point.
     * @param hitPoint hit point
     */
    public void setHitPoint(PAN_CtlPoint hitPoint) {
        m_hitPoint = hitPoint;
    }
    /**
     * Get hit point.
     * @return hit point
     */
    public PAN_CtlPoint getHitPoint() {
        return m_hitPoint;
    }
    /**
     * Set hit geometry.
     * @param geom hit geometry
     */
    public void setGeometry(Pan2DGeometry geom) {
        m_geom = geom;
    }
    /**
     * Get hit geometry.
     * @return hit geometry
     */
    public Pan2DGeometry getGeometry() {
        return m_geom;
    }
    /**
     * Set snap type.
     * @param snapType snap type
     */
    public void setSnappingType(int snapType) {
        m_snapType = snapType;
    }
    /**
     * Get snap type.
     * @return snap type
     */
    public int getSnappingType() {
        return m_snapType;
    }

    /**
     * Set handle or hyperlink id.
     * @param handle handle or hyperlink id
     */
    public void setHandle(int handle) {
        m_handle = handle;
    }

    /**
     * Get handle or hyperlink id.
     * @return handle or hyperlink id
     */
    public int getHandle() {
        return m_handle;
    }

    /**
     * The handle is split for display: bits 24 to 30 give the type and the low 24 bits give the
     * id, so 0x0300002A shows type 3, id 42. The sign bit is masked off first so a negative handle
     * still gives a type from 0 to 127. The opening parenthesis is never closed in the output.
     */
    public String toString() {
        return "Hit Info : entity type =" +  m_entityType + " entity name =" + m_entityName 
                + " hitpoint =" + m_hitPoint + " snap type = " + m_snapType 
                + " geometry = " + m_geom
                + " handle - entity handle or hyperlink id = " + Integer.toHexString(m_handle)
                + " (type = " + ((m_handle & 0x7fffffff) >> 24)
                + " id = " + (m_handle & 0x00ffffff) ;
    }
}
