package com.melsanor.core;

/**
 * Task progress listener that can tell whether it accepts progress data.
 */
public interface TaskProgressAcceptableListener extends TaskProgressListener
{
	/**
	 * Returns True if the component can handle task progress data.
	 * @return True if the component can handle task progress data.
	 */
	boolean acceptProgressData();
}
