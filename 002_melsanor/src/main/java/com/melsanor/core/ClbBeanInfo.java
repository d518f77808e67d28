/*
 * Records one change to a document's bean tree: the bean, its parent, and whether it was added or
 * removed, given as one of the command constants.
 */
package com.melsanor.core;

import java.io.Serializable;

public class ClbBeanInfo implements Serializable
{
   static final long serialVersionUID = 3430039960057347630L;

   // command values
   public static final int CHILD_CLBBEAN_ADDED = 1;
   /**
    * The command is stored as given; values other than these two are not rejected.
    */
   public static final int CHILD_CLBBEAN_REMOVED = 2;

   private DocID m_docID;
   private ClbBeanID m_clbBeanID;
   private ClbBeanID m_parentClbBeanID;
   private int m_command;
   
   public ClbBeanInfo(DocID docId, ClbBeanID beanId, ClbBeanID parentId, int command)
   {
      m_docID = docId;
      m_clbBeanID = beanId;
      m_parentClbBeanID = parentId;
      m_command = command;
   }
   
   public DocID getDocID()
   {
      return m_docID;
   }
   
   public ClbBeanID getClbBeanID()
   {
      return m_clbBeanID;
   }
   
   public ClbBeanID getParentClbBeanID()
   {
      return m_parentClbBeanID;
   }
   
   public int getCommand()
   {
      return m_command;
   }
}
