package com.melsanor.core;

import java.io.Serializable;

/**
 * TaskRequest.java
 * <P>Defines a task method, parameters and resources.</P>
 */

 public class TaskRequest implements Serializable
 {  
	/**
	 * No serialVersionUID is declared, so the serialized form depends on the identifier the
	 * runtime computes for this class.
	 */
	private String m_method;	    // The method class name
	/**
	 * Every element must be serializable, or serializing the request fails.
	 */
	private Object[] m_parameters;	// Parameters used
	private PAN_RESOURCEINFO[] m_resolvedResources; // resolved resources required by task

	/**
	 * Constructs a default TaskRequest.
	 */
	public TaskRequest()
	{
	}

	/**
	 * Gets the method (class name).
	 * @return the method
	 */
	public String getMethod()
	{
		return m_method;
	}

	/**
	 * Sets the method (class name).
	 * @param method the method
	 */
	public void setMethod(String method)
	{
		m_method = method;
	}

	/**
	 * Gets the parameters used.
	 * @return the params
	 */
	public Object[] getParameters()
	{
		return m_parameters;
	}

	/**
	 * Sets the parameters used.
	 * @param params the params
	 */
	public void setParameters(Object[] params)
	{
		m_parameters = params;
	}

	/**
	 * Gets the resolved resources list that need to be used by the task.
	 * @return the resolved resources
	 */
	public PAN_RESOURCEINFO[] getResolvedResources(){
		return m_resolvedResources;
	}

	/**
	 * Sets the resolved resources list needed for the task.
	 * @param resources the resolved resources
	 */
	public void setResolvedResources(PAN_RESOURCEINFO[] resources){
	    m_resolvedResources = resources;
	}
}
