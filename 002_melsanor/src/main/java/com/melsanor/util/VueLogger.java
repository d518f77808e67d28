package com.melsanor.util;

public interface VueLogger
{

    /**
     * Implementations receive a message and an optional cause.
     */
    public abstract void debug(String s, Throwable throwable);

    public abstract void info(String s, Throwable throwable);

    public abstract void error(String s, Throwable throwable);
}
