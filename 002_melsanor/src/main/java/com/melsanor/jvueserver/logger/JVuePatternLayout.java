/*
 * A log4j PatternLayout that builds its pattern parser as a JVuePatternParser, so layouts
 * configured with it accept that parser's extra %s conversion alongside the standard ones.
 */
package com.melsanor.jvueserver.logger;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.PatternParser;

/**
 * Subclass of PatternLayout.  Used to override createPatternParser
 * to create PatternParsers for VUE.
 */
public class JVuePatternLayout extends PatternLayout {
	// ---------------------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------------------
	public JVuePatternLayout() {
		// With no pattern given, each event prints only its message and a line separator.
		this("%m%n");
	}

	public JVuePatternLayout(String pattern) {
		super(pattern);
	}

	// ---------------------------------------------------------------------
	// Public methods
	// ---------------------------------------------------------------------
	public PatternParser createPatternParser(String pattern) {
		// A null pattern falls back to the same default, so JVuePatternParser is never built from
		// null.
		if (pattern == null)
			pattern = "%m%n";
		return new JVuePatternParser(pattern);
	}
}
