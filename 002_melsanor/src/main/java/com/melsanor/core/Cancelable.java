package com.melsanor.core;

/**
 * An object that may be cancelled.
 */
public interface Cancelable
{
    /**
     * Indicates whether this object has been cancelled.
     */
    public boolean isCanceled();
}
