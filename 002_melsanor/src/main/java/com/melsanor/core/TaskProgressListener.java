package com.melsanor.core;

/**
 * TaskProgressListener.java
 * 
 */
public interface TaskProgressListener
{
	/**
	 * Update progress with the task results
	 * @param results for a task to update its interface on progress
	 * @return a return object specific to the implementation
	 */
	Object onResultsUpdate(TaskResults results);
}
