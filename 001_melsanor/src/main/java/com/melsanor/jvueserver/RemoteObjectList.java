package com.melsanor.jvueserver;

import com.melsanor.core.ObjectID;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Keeps two parallel vectors: the ID at position i belongs to the object at position i. Every add
 * and remove touches both lists at the same index under this object's lock, so the pairing holds.
 */
public class RemoteObjectList implements Serializable
{
  // this holds the default array sizes
  private final static int defaultListSize = 100;
  /**
   * Both vectors start with room for 100 elements and grow by 100 at a time; for example, the
   * 101st add raises capacity to 200.
   */
  private final static int defaultListIncrement = 100;
  
  // the lists maintain managed object information 

  /**
   * This is the list of id's
   */
  private Vector m_idList = null;
  
  /**
   * This is the list of remote objects
   */
  private Vector m_remoteObjectList = null;
  
  /**
   * This is the current ID
   */
  private long m_currentID = 0;

  /** 
   * Initialize a remote object list using the defaults
   */  
  RemoteObjectList()
  {
    // call the private function to create the lists
    createLists(defaultListSize, defaultListIncrement);
  }
  
  /**
   * this function creates the two lists using the give array sizes
   *
   * @param arraySize The size of the list size (number of elements)
   *
   * @param arrayIncrement This is the size of the increment to add to the vectors list
   * once the list is full (exceeds the listSize)
   */
  private synchronized void createLists(int arraySize, int arrayIncrement)
  {
    // initialize the list content with the given size
    m_idList = new Vector(arraySize, arrayIncrement);
    // Both vectors must be created with the same sizes, since they are only ever changed together.
    m_remoteObjectList = new Vector(arraySize, arrayIncrement);
  }
  
  
  /**
   * This function gets ID
   *
   * @return the id
   */
  private synchronized ObjectID generateObjectID()
  {
    // Post-increment hands out the current value, so the first ID is 0. IDs are never reused, even
    // after destroyRemoteObject.
    return new ObjectID(m_currentID++);
  }
  
  
  /**
   * This method gets an index into the id list.  Note that this may be used because the id objects and
   * the remote object exist in the same array position. 
   *
   * @param   id  The ObjectID that we are looking for.
   *
   * @return      The index of the id, or -1 if it is not in the list
   */
  private synchronized int indexOf(ObjectID id)
  {
    // Vector.indexOf scans linearly and compares with equals, so lookup cost grows with the number
    // of live objects.
    return m_idList.indexOf(id);
  }
  
  /**
   * This provides the error messages string.
   */
  private synchronized String getErrorString(ObjectID id)
  {
    StringBuffer buffer = new StringBuffer();
    
    
    // Build the error string with the given parameters
    buffer.append("Unable to find id = ").append(id.toString())
    .append(" in ").append(this)
    .append(" with sizes = ")
    .append(m_idList.size())
    .append(",")
    .append(m_remoteObjectList.size());
    
    // return the buffer that contains the error string
    return buffer.toString();
  }
  
  
  /**
   * This method gets a remote item (managed object) from the given object ID.
   *
   * @param   id    The ObjectID that we are looking for.
   *
   * @exception   NoSuchElementException
   * @return      The requested item
   */
  public synchronized Object getRemoteObject(ObjectID id)
  {
    // get the index for the id 
    int index = indexOf(id);
    
    // if the index == -1 then we have not item with the given id
    if(index < 0)
    {  // throw an exception when the id does not exist
      // The message includes both list sizes, which are always equal.
      throw new NoSuchElementException(getErrorString(id));
    }

    // get the managed object at the index and return it
    return m_remoteObjectList.elementAt(index);
  }
  
  
  /**
   * This method adds a managed object to our internal managed
   * object list.  This method will return a manage ID that is used
   * by all other methods in this class. This simply adds the managed object
   * to the end of the list and generates a new object ID.
   *
   * @param mo  The mo that we want to add.
   *
   * @return    ObjectID of the mo that was put in the internal list.
   */

  public synchronized ObjectID putRemoteObject(Object mo)
  {

    // generate a new id for the given mo
    ObjectID objectID = generateObjectID();
    
    // add the object ID to our list which is used to index both the ID
    // and the remote object. 
    m_idList.addElement(objectID);
    
    // add the managed object to the remoteObject list
    m_remoteObjectList.addElement(mo);
    
    // return the new object ID
    return objectID;
  }

  /**
   * based on a given object id, find and destroy the given managed object from 
   * the lists
   *
   * @param id The id that we want to destroy from our list.
   */
  public synchronized void destroyRemoteObject(ObjectID id)
  {
    // find the index 
    int index = indexOf(id);
    
    // if the index == -1 then we have not item with the given id
    if(index < 0)
    {  // throw an exception when the id does not exist
      throw new NoSuchElementException(getErrorString(id));
    }

    // remove the object elements from the list and from the internal list
    m_remoteObjectList.removeElementAt(index);
    // Removal shifts later entries down by one in both lists, so the indexes of remaining objects
    // change but their pairing is kept. Callers hold IDs, never indexes.
    m_idList.removeElementAt(index);
  }
  
}
