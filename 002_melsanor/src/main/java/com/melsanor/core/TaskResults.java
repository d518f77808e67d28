package com.melsanor.core;

import java.io.Serializable;

/**
 * TaskResults.java
 * <P>Defines component task results</P>
 */

public class TaskResults implements Serializable {
	/**
	 * Static serial version identifier.
	 */
	static final long serialVersionUID = -4173753413002619527L;
	/**
	 * No range is enforced; any double is accepted.
	 */
	private double m_progress;		// Task progress
	/**
	 * Elements must be serializable for the object to be sent; the array may be null, as the
	 * default constructor shows.
	 */
	private Object[] m_results;		// Task results, if any
	/**
	 * Not set by either constructor, so it stays null until setResourceRequests is called.
	 */
	private PAN_RESOURCEINFO[] m_resourceRequests;	// resource info array of resources to be loaded
	

	/**
	 * Constructs a default TaskResults.
	 */
	public TaskResults() {
		// Starts at progress 0 with no results.
		this(0.0, null);
	}

	/**
	 * Constructs a TaskResults with the specified progress and results.
	 */
	public TaskResults(double progress, Object[] results)
	{
		m_progress = progress;
		m_results = results;
	}


	/**
	 * Sets the progress of the component.
	 * @param progress the progress
	 */
	public void setProgress(double progress)
	{
		m_progress = progress;
	}

	/**
	 * Gets the progress of the component.
	 * @return the progress
	 */
	public double getProgress()
	{
		return m_progress;
	}

	/**
	 * Sets the results of a component.  
	 * @param results the results
	 */
	public void setResults(Object[] results) 
	{
		m_results = results;
	}

	/**
	 * Gets the results of a component.
	 * @return the results
	 */
	public Object[] getResults()
	{
		return m_results;
	}

	/**
	 * Sets the resources needed to execute the task.
	 * @param resourceRequests resource requests
	 */
	public void setResourceRequests(PAN_RESOURCEINFO[] resourceRequests)
	{
		m_resourceRequests = resourceRequests;
	}

	/**
	 * Gets the resources needed to execute the component
	 * @return the resources
	 */
	public PAN_RESOURCEINFO[] getResourceRequests()
	{
		return m_resourceRequests;
	}
}
