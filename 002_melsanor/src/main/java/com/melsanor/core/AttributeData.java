/*
 * Holds the raw attribute bytes received for a document, filed by kind (attribute sets,
 * definitions, values, attributes) and by page index, together with bookkeeping about the request.
 * A caller builds it with the set IDs it asked for, stores each page's bytes with addData, marks
 * sets as loaded and records a page count per set. It then reads pages back through getData and
 * getPageIndices, using the same type constant it wrote with. Every map starts null and is created
 * on first write, so readers treat a kind that was never written as absent rather than empty.
 */
package com.melsanor.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * This data class contains the raw attribute data set
 * returned for a requested page for a given document.
 */
public class AttributeData implements Serializable
{
   static final long serialVersionUID = -1332219866508407459L;
    
   /**
    * Type codes passed to addData, getData and getPageIndices; any other value is ignored on write
    * and yields null on read.
    */
   public static final int ATTR_SET = 1;
   public static final int ATTR_DEF = 2;
   public static final int ATTR_VALUE = 3;
   public static final int ATTR = 4;
   /**
    * Maps from Integer page index to that page's byte array, one map per type code; each stays
    * null until addData first stores that type.
    */
   private HashMap m_attrSets;
   private HashMap m_attrDefs;   
   private HashMap m_attrValues;
   private HashMap m_attrs;
   /**
    * IDs as given to the constructor; the array is held by reference, not copied.
    */
   private int[] m_requestedAttrSets;
   private int m_pageDataSize;
   /**
    * Maps an Integer set ID to an Integer page count; it is created on the first setNumPages call.
    */
   private HashMap m_numPages;
   /**
    * Set IDs in the order they were marked loaded; duplicates are kept, and null means no set has
    * been marked yet.
    */
   private ArrayList m_loadedAttrSets = null;
   private boolean m_isFullyLoaded;
   private int m_rootID; //document root ID for attribute request
   private int m_attrSetIDOffset;
   

   
   public AttributeData(int[] requestedAttrSets)
   {
      m_requestedAttrSets = requestedAttrSets;
      m_isFullyLoaded = false;
   }

   public int[] getRequestedAttributeSets()
   {
      return m_requestedAttrSets;
   }

   public void setAttributeSetLoaded(int setID)
   {
      if(m_loadedAttrSets == null)
      {
         m_loadedAttrSets = new ArrayList();
      }
      m_loadedAttrSets.add(new Integer(setID));
   }
   
   public int[] getLoadedAttributeSets()
   {
      // Null, not an empty array, tells the caller no set has been marked loaded; marks of 7, 3, 7
      // give back {7, 3, 7}.
      if(m_loadedAttrSets == null)
      {
         return null;
      }
      else
      {
         int[] ret = new int[m_loadedAttrSets.size()];
         for(int i = 0; i < ret.length; i++)
         {
            Integer id = (Integer) m_loadedAttrSets.get(i);
            ret[i] = id.intValue();
         }
         return ret;
      }
   }
   
   public int getPageDataSize()
   {
      return m_pageDataSize;
   }

   public void setPageDataSize(int pageDataSize)
   {
      m_pageDataSize = pageDataSize;
   }
   
   public void setNumPages(int setID, int numPages)
   {
      if(m_numPages == null)
      {
         m_numPages = new HashMap();
      }
      m_numPages.put(new Integer(setID), new Integer(numPages));
   }

   public int getNumPages(int setID)
   {
      // An unknown set ID and a map that was never created both give 0, so 0 cannot tell "no
      // pages" apart from "not recorded".
      if(m_numPages == null)
      {
         return 0;
      }
      Integer num = (Integer) m_numPages.get(new Integer(setID));
      if(num != null)
      {
         return num.intValue();
      }
      else
      {
         return 0;
      }
   }
   
   public void addData(int dataType, int pageIndex, byte[] data)
   {
      HashMap record;
   
      switch(dataType)
      {
         case ATTR_SET:
            if(m_attrSets == null)
            {
               m_attrSets = new HashMap();
            }
            record = m_attrSets;
            break;
            
         case ATTR_DEF:
            if(m_attrDefs == null)
            {
               m_attrDefs = new HashMap();
            }
            record = m_attrDefs;
            break;
            
         case ATTR_VALUE:
            if(m_attrValues == null)
            {
               m_attrValues = new HashMap();
            }
            record = m_attrValues;
            break;
         
         case ATTR:
            if(m_attrs == null)
            {
               m_attrs = new HashMap();
            }
            record = m_attrs;
            break;
            
         default:
            return;
      }
   
      // A second call with the same type and page index replaces the earlier bytes.
      record.put(new Integer(pageIndex), data);
   }
   
   /**
    * Return the raw data array of the given data type
    * and page index.
    */
   public byte[] getData(int dataType, int pageIndex)
   {
      HashMap record = null;
   
      switch(dataType)
      {
         case ATTR_SET:
            record = m_attrSets;
            break;
            
         case ATTR_DEF:
            record = m_attrDefs;
            break;
            
         case ATTR_VALUE:
            record = m_attrValues;
            break;
         
         case ATTR:
            record = m_attrs;
            break;
            
         default:
            return null;
      }
      
      // Null comes back for an unknown type, a type never written, or a page index that was not
      // stored.
      byte[] buf = null;
      if(record != null)
      {
         buf = (byte[]) record.get(new Integer(pageIndex));
      }
      
      return buf;
   }
   
   /**
    * Return an array of page indices of the given data type.
    */
   public int[] getPageIndices(int dataType)
   {
      HashMap record = null;
      
      switch(dataType)
      {
         case ATTR_SET:
            record = m_attrSets;
            break;
            
         case ATTR_DEF:
            record = m_attrDefs;
            break;
            
         case ATTR_VALUE:
            record = m_attrValues;
            break;
         
         case ATTR:
            record = m_attrs;
            break;
            
         default:
            return null;
      }
      
      int[] pageIndices = null;
      
      // The returned indices follow the HashMap key set's order, so they are not sorted; null
      // means the type is unknown or has no pages.
      if(record != null)
      {
         Set indices = record.keySet();
         Integer[] indArray = (Integer[]) indices.toArray(new Integer[indices.size()]);
         pageIndices = new int[indArray.length];
         for(int i = 0; i < indArray.length; i++)
         {
            pageIndices[i] = indArray[i].intValue();
         }
      }
      
      return pageIndices;
   }   

   public void setFullyLoaded(boolean isLoaded)
   {
      m_isFullyLoaded = isLoaded;
   }
   
   public boolean isFullyLoaded()
   {
      return m_isFullyLoaded;
   }
   
   public int getRootID()
   {
      return m_rootID;   
   }

   public void setRootID(int rootId)
   {
      m_rootID = rootId;
   }

   public int getAttrSetIDOffset()
   {
      return m_attrSetIDOffset;
   }

   public void setAttrSetIDOffset(int offset)
   {
      m_attrSetIDOffset = offset;
   }
}
