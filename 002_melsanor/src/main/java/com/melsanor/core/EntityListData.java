/*
 * Holds one loaded window of a named list of entities: where the window starts, how many entities
 * it carries, the list's total size and the raw bytes. -1 in the count fields means "not known
 * yet", and isFullyLoaded uses this to tell whether the window reaches the end of the list.
 */
package com.melsanor.core;

import java.io.Serializable;

public class EntityListData implements Serializable
{
	static final long serialVersionUID = -9093583271600750235L;

	private String m_name;
	private int m_startIndex;
	private int m_numEntity;
	private int m_totalNumber;
	private byte[] m_data;
	
	public EntityListData(String name, int level)
	{
		super();
        m_name = name;
        // The level argument is stored as the start index.
        m_startIndex = level;
        m_numEntity = -1;
        m_totalNumber = -1;
        m_data = null;
	}
	
    public EntityListData(EntityListData other)
    {
        super();
        m_name = other.getListName();
        m_startIndex = other.getStartIndex();
        m_numEntity = other.getNumberOfEntities();
        m_totalNumber = other.getTotalNumberOfEntities();
        // The copy shares the same byte array as the original, so changing its contents shows in
        // both objects.
        m_data = other.getData();
    }
    
    public void setListName(String name)
    {
    	m_name = name;

    }

    public String getListName()
    {
        return m_name;
    }

    public int getStartIndex()
    {
        return m_startIndex;
    }

    public void setStartIndex(int startIndex)
    {
        m_startIndex = startIndex;
    }

    public int getNumberOfEntities()
    {
        return m_numEntity;
    }

    public void setNumberOfEntities(int number)
    {
        m_numEntity = number;
    }
    

    public void setTotalNumberOfEntities(int number)
    {
        m_totalNumber = number;
    }
    
    public int getTotalNumberOfEntities()
    {
        return m_totalNumber;
    }
    
    public boolean isFullyLoaded()
    {
       // A total of -1 never counts as loaded. For example, start 100, count 50 and total 150
       // gives true.
       return (m_totalNumber != -1) && (m_startIndex + m_numEntity == m_totalNumber) ;
    }
    
    public byte[] getData()
    {
        return m_data;
    }

    public void setData(byte[] data, int size)
    {
        m_data = data;
        // The count is taken from size as given and is not checked against data.length.
        m_numEntity = size;
    }
}
