package com.melsanor.core;

/**
 * A progress indicator that is cancelable.
 */
public interface CancelableProgress extends Cancelable
{
    /**
     * Sets the min and max values used in the "setProgress" method.
     */
    public void setMinMax(int min, int max);

    /**
     * Notifies that a certain amount of progress has been made.
     */
    public void setProgress(int progress);

    /**
     * Starts the progress indicator.
     */
    public void start();

    /**
     * Ends the progress indicator.
     */
    public void end();
}
