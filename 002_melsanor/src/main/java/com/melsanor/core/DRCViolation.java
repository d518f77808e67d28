package com.melsanor.core;

import java.io.Serializable;
import java.util.Vector;

 /**
 * Describes a design-rule violation.
 */
public class DRCViolation implements Serializable
{
  static final long serialVersionUID = -455711407797223806L;

  private String m_brief;
  private String m_description;
  /**
   * Each element is a two-item String array, type first and name second; the getters cast to that
   * shape.
   */
  private Vector m_entities = new Vector();
  private String m_csvDescription;
  private long m_id;

  /**
   * Sets a brief description of the violation.
   * @param brief - the description of the violation.
   */
  public void setBriefDescription(String brief)
  {
    m_brief = brief;
  }

  /**
   * Gets a brief description of the violation.
   * @return The description of the violation.
   */
  public String getBriefDescription()
  {
    return m_brief;
  }

  /**
   * Sets the description of the violation.
   * @param description - the description of the violation.
   */
  public void setDescription(String description)
  {
    m_description = description;
  }

  /**
   * Gets the description of the violation
   * @return the description of the violation.
   */
  public String getDescription()
  {
    return m_description;
  }

  /**
   * Adds an entity to the DRC Violation.
   * @param entityType - the Type of the Entity (#Symbol, #Net, #Wire, etc.)
   * @param entityName - the name of the Entity
   */
  public void addEntity(String entityType, String entityName)
  {
    String[] pair = new String[2];
    pair[0] = entityType;
    pair[1] = entityName;
    m_entities.addElement(pair);
  }

  /**
   * Gets the number of entities involved in this violation.
   * @return the number of entities.
   */
  public int getNumOfEntities()
  {
    return m_entities.size();
  }

  /**
   * Gets the entity type at index
   * @param index - the index of the entity
   * @return the type of the entity at the given index
   */
  public String getEntityType(int index)
  {
    // Throws if index is out of range or the element is not a String array, as can happen after
    // setEntities.
    return ((String[]) m_entities.elementAt(index))[0];
  }

  /**
   * Gets the entity name at index
   * @param index - the index of the entity
   * @return the name of the entity at the given index
   */
  public String getEntityName(int index)
  {
    return ((String[]) m_entities.elementAt(index ))[1];
  }

  /**
   * Sets the entities of the violation.
   * @param entities - A vector of String pairs, with the first
   *        string being the entity type and the second being
   *        its name
   */
  public void setEntities(Vector entities)
  {
    // Stores the caller's vector itself; later changes by either side are seen by both.
    m_entities = entities;
  }

  /**
   * Gets the vector of entities
   * @return a vector of String pairs, with the first
   *         string being the entity type and the second being
   *         its name
   */
  public Vector getEntities()
  {
    return m_entities;
  }

  /**
   * Sets the CSV description of the violation.
   * @param csvdescription - the csv description of the violation.
   */
  public void setCSVDescription(String csvdescription)
  {
      m_csvDescription = csvdescription;
  }

  /**
   * Gets the CSV description of the violation
   * @return the CSV description of the violation.
   */
  public String getCSVDescription()
  {
      return m_csvDescription;
  }

  /**
   * Sets the id of the violation.
   * @param id - the id of the violation.
   */
  public void setID(long id)
  {
    m_id = id;
  }

  /**
   * Gets the id of the violation
   * @return the id of the violation.
   */
  public long getID()
  {
    return m_id;
  }
}
