/*
 * Receives a message and a throwable at debug, info or error level.
 */
package com.melsanor.util;

public interface VueLogger
{

    public abstract void debug(String message, Throwable throwable);

    public abstract void info(String message, Throwable throwable);

    public abstract void error(String message, Throwable throwable);
}
