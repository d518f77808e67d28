package com.melsanor.jvueserver.logger;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * Provides a standard LoggerFactory for JVue.  This should be used
 * whenever subclassing JVueLogger
 */
public class JVueLoggerFactory implements LoggerFactory {
	public Logger makeNewLoggerInstance(String name) {
		// Every logger created through this factory is a JVueLogger, which is what getJVueLogger
		// checks for.
		return new JVueLogger(name);
	}
}
