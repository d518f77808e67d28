package com.melsanor.jvueserver.logger;

import java.util.Enumeration;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerFactory;

/**
 * This class provides control over the logger implementation used
 * by the VUE Java Server.  Loggers are created through a
 * JVueLoggerFactory; a process index field can be added to the
 * logger output through JVuePatternLayout.
 */
public class JVueLogger extends Logger {

	// ---------------------------------------------------------------------
	// Data
	// ---------------------------------------------------------------------
	private static LoggerFactory loggerFactory = new JVueLoggerFactory();
	// ---------------------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------------------
	protected JVueLogger(String name) {
		// Instances are meant to be created by JVueLoggerFactory, not directly.
		super(name);
	}

	// ---------------------------------------------------------------------
	// Public methods
	// ---------------------------------------------------------------------
	/**
	 * Intended for a one-time file based configuration.  Currently does
	 * nothing.
	 *
	 * @param filename the properties file used to configure this logger
	 */
	public static void configure(String filename) {
	}

	/**
	 * Configures for a file based configuration, auto-reloads if the
	 * specified file updates.  This this in cased where you expect to
	 * alter the logging configuration while the server is online.
	 *
	 * @param filename the properties file used to configure this logger
	 * @param delay the interval (in milliseconds) between reloads
	 */
	public static void configureAndWatch(String filename, long delay) {
		// Log4j's PropertyConfigurator starts a watchdog thread that re-reads the file every delay
		// milliseconds, so repeated calls start more watchers.
		PropertyConfigurator.configureAndWatch(filename, delay);
	}

	/**
	 * Returns true if a ConsoleAppender is attached.
	 *
	 * Note: Only looks for a ConsoleAppender in the root logger
	 */
	public boolean hasConsoleAppender() {
		// Only the root logger's own appenders are checked; a ConsoleAppender on this logger or
		// any other one is not detected.
		Enumeration appenders = getRootLogger().getAllAppenders();
		while (appenders.hasMoreElements()) {
			if (appenders.nextElement() instanceof ConsoleAppender) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Convenience method to allow the client to get a JVueLogger
	 * instance when using our JVueLoggerFactory.  If no logger
	 * exists, then a new one is created
	 *
	 * @param name a unique name to associate with the logger
	 * @throws IllegalStateException if the logger is not a JVueLogger
	 */
	public static JVueLogger getJVueLogger(String name) {
		// Passing loggerFactory makes log4j build a JVueLogger only when no logger of that name
		// exists yet; an existing logger is returned unchanged, whatever its class.
		Logger logger = getLogger(name, loggerFactory);
		if (logger instanceof JVueLogger) {
			return (JVueLogger) logger;
		}
		// Reached when a logger of this name was already created as a plain Logger, for example by
		// log4j configuration using its default factory.
		throw new IllegalStateException("Must specify " + ((Object) loggerFactory).getClass().getName() + " in log4j.properties");
	}

	/**
	 * Puts key value in a MapedDiagnosticContext for fixing up
	 * layouts; values inserted into the MDC appear
	 * in each message
	 *
	 * @param key key to put in the MDC
	 * @param value the value to be associated with key
	 */
	public static void putMDC(String key, Object value) {
		// Log4j's MDC is per thread, so the value appears only in messages logged from the thread
		// that called put.
		MDC.put(key, value);
	}

	/**
	 * Removes key from the MapedDiagnosticContext for fixing up
	 * layouts.  This is not necessary if you do a MDC.clear(), or
	 * if you are putting current values for a given key
	 *
	 * @param key key to remove from the MDC
	 */
	public static void removeMDC(String key) {
		MDC.remove(key);
	}
}
