/*
 * Checks that JVuePatternLayout writes the process index given to JVuePatternParser.setSettings
 * wherever "%s" appears, honouring log4j width and alignment. It also checks that the index is
 * read when each event is formatted, not when the layout is built.
 */
package com.melsanor.jvueserver.logger;

import static org.junit.Assert.assertEquals;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Test;

public class JVuePatternLayoutTest {
	private static final String NL = System.getProperty("line.separator");

	/**
	 * setSettings keeps one static value shared by every test, so it is reset to 0 after each to
	 * keep one test's index out of the next.
	 */
	@After
	public void resetProcessIndex() {
		JVuePatternParser.setSettings(0);
	}

	private static String format(JVuePatternLayout layout, String message) {
		Logger logger = Logger.getLogger("test.pattern");
		return layout.format(new LoggingEvent(Logger.class.getName(), logger,
				Level.WARN, message, null));
	}

	@Test
	public void processIndexIsWrittenForPercentS() {
		JVuePatternParser.setSettings(3);
		assertEquals("[3] WARN hello" + NL,
				format(new JVuePatternLayout("[%s] %p %m%n"), "hello"));
	}

	@Test
	public void processIndexHonoursWidthAndAlignment() {
		JVuePatternParser.setSettings(7);
		// "%3s" pads 7 on the left to "  7" and "%-3s" pads it on the right to "7  ".
		assertEquals("  7|7  |x",
				format(new JVuePatternLayout("%3s|%-3s|%m"), "x"));
	}

	@Test
	public void processIndexIsReadWhenTheEventIsFormatted() {
		JVuePatternLayout layout = new JVuePatternLayout("%s:%m");
		JVuePatternParser.setSettings(1);
		assertEquals("1:a", format(layout, "a"));
		JVuePatternParser.setSettings(2);
		assertEquals("2:b", format(layout, "b"));
	}

	@Test
	public void defaultPatternIsMessageAndNewLine() {
		// A layout built without a pattern writes the message followed by the platform line
		// separator.
		assertEquals("plain" + NL, format(new JVuePatternLayout(), "plain"));
	}
}
