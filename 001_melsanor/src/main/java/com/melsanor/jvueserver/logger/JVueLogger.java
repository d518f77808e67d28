/*
 * A log4j Logger subclass obtained through its own factory. getJVueLogger asks log4j for the named
 * logger using that factory and casts the result, failing if log4j returns a logger of another
 * class.
 */
package com.melsanor.jvueserver.logger;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

public class JVueLogger extends Logger {
    private static LoggerFactory factory = new JVueLoggerFactory();

    protected JVueLogger(final String name) {
        super(name);
    }

    public static void configure(final String initFileName) {
    }

    /**
     * 
     * Gets the Jvuelogger instance.
     * 
     * @param category
     * @return JVueLogger
     */
    public static JVueLogger getJVueLogger(final String category) {

        final Logger logger = getLogger(category, factory);

        if (logger instanceof JVueLogger) {
            return (JVueLogger) logger;
        } else {
            // log4j returns an existing logger of the same name unchanged, so a logger created
            // earlier by another factory ends up here.
            throw new IllegalStateException("Must specify " + factory.getClass().getName()
                    + " in log4j.properties");
        }
    }

    public static JVueLogger getJVueLogger(final Class category) {
        return getJVueLogger(category.getName());
    }
}
