package com.melsanor.core;

import java.io.Serializable;

/** Specifies the information we need about the model data requested.
 */
public class ModelDataRequest implements Serializable
{
   static final long serialVersionUID = 1847362895039472947L;
   // type values
   public static final byte MESH_DATA = 0x01;
   public static final byte MESH_TOPOLOGY = 0x02;
   public static final byte MESH_MEASUREMENT = 0x04;
   public static final byte PMI_DATA = 0x08;
   
   // Values used when the level of detail is not specified.
   static final int NUM_POLYGON_UNDEFINED = -1;
   static final int RESOLUTION_LEVEL_UNDEFINED = -1;
    
    
   private byte m_requestType;
   private int m_groupID;
   private int m_numPolygons;
   private int m_startResLevel;
   private int m_endResLevel;
   
   /** Initializes a model data request with the given request type,
    *  group ID and the total number of polygons up to and including this particular level of resolution.
    *  @param requestType the request type.
    *  @param groupID the group ID for this request.
    *  @param numPolygons the total number of polygons up to and including this particular level of resolution for this request.
    */
   public ModelDataRequest(byte requestType, int groupID, int numPolygons)
   {
      // Resolution levels stay undefined here. Note that m_numPolygons defaults to 0, not
      // NUM_POLYGON_UNDEFINED, in the other constructors.
      this (requestType, groupID);
      m_numPolygons = numPolygons;
   }
   
   /** Initializes a model data request object with the given request type and
    *  a group ID.
    *  @param requestType the request type.
    *  @param groupID the group ID for this request.
    */
   public ModelDataRequest(byte requestType, int groupID)
   {
      // Leaves m_numPolygons at 0.
      this (requestType, groupID, RESOLUTION_LEVEL_UNDEFINED, RESOLUTION_LEVEL_UNDEFINED);
   }

   /** Initializes a model data request object with the given request type,
    *  a group ID and a range of resolution levels.
    *  @param requestType the request type.
    *  @param groupID the group ID for this request.
    *  @param startResLevel starting resolution level.
    *  @param endResLevel end resolution level.
    */
   public ModelDataRequest(byte requestType, int groupID, int startResLevel, int endResLevel)
   {
      this.m_requestType = requestType;
      this.m_groupID = groupID;
      this.m_startResLevel = startResLevel;
      this.m_endResLevel = endResLevel;
   }

   /**
    * gets the request type.
    */
   public byte getType()
   {
      return m_requestType;
   }

   public void setType(byte requestType)
   {
      // Replaces all type bits; use addRequestType to keep the existing ones.
      m_requestType = requestType;
   }

   public void addRequestType(byte requestType)
   {
      // Adds bits without clearing any; for example MESH_DATA|PMI_DATA gives 0x09.
      m_requestType |= requestType;
   }

   /**
    * gets the group ID for this request.
    */
   public int getGroupID()
   {
      return m_groupID;
   }

   /** gets the number of polygons until and including the polygons of this resolution level.
    */
   public int getNumPolygons()
   {
      return m_numPolygons;
   }

   public void setNumPolygons(int numPolygons)
   {
      m_numPolygons = numPolygons;
   }

   public int getStartResolutionLevel()
   {
      return m_startResLevel;
   }

   public void setStartResolutionLevel(int resolutionLevel)
   {
      m_startResLevel = resolutionLevel;
   }

   public int getEndResolutionLevel()
   {
      return m_endResLevel;
   }

   public void setEndResolutionLevel(int resolutionLevel)
   {
      m_endResLevel = resolutionLevel;
   }

   /** Decodes the requestType byte value into a string.
    */
   private String getRequestType()
   {
      String requestTypeString = new String();
        
      if ((m_requestType & MESH_DATA) != 0) requestTypeString += "MESH_DATA ";
      if ((m_requestType & MESH_TOPOLOGY) != 0) requestTypeString += "MESH_TOPOLOGY ";
      if ((m_requestType & MESH_MEASUREMENT) != 0) requestTypeString += "MESH_MEASUREMENT ";
      if ((m_requestType & PMI_DATA) != 0) requestTypeString += "PMI_DATA";
        
      // A type with no known bits set is reported as "UNKNOWN".
      if (requestTypeString.length() == 0) requestTypeString = "UNKNOWN";
        
      return requestTypeString;
   }
    
    
   /**
    * Return a string representation of this object.
    * @return a string representation of this object.
    */
   public String toString()
   {
      return "ModelDataRequest " + getRequestType() + " groupID=" + m_groupID + " nb=" + m_numPolygons + " start=" + m_startResLevel + " end=" + m_endResLevel;
   }    
}
