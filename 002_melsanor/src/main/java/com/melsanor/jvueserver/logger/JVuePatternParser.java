package com.melsanor.jvueserver.logger;

import org.apache.log4j.helpers.FormattingInfo;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.helpers.PatternParser;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Assumes PatternParser is safe for changing from a subclass
 * Adds a %s (s for server) that maps to the process index. 
 */
public class JVuePatternParser extends PatternParser {

	// ---------------------------------------------------------------------
	// Inner Classes
	// ---------------------------------------------------------------------
	private class ProcessIndexPatternConverter extends PatternConverter {
		ProcessIndexPatternConverter(FormattingInfo formattingInfo) {
			super(formattingInfo);
		}

		public String convert(LoggingEvent event) {
			// The value is read when each event is formatted, so a later setSettings call affects
			// later messages too.
			return String.valueOf(JVuePatternParser.getProcessIndex());
		}
	}

	// ---------------------------------------------------------------------
	// Data
	// ---------------------------------------------------------------------
	private static int processIndex = 0;


	// ---------------------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------------------
	public JVuePatternParser(String pattern) {
		super(pattern);
	}

	// ---------------------------------------------------------------------
	// Public methods
	// ---------------------------------------------------------------------

	/**
	 * Utility method to allow for 'extra' setup before
	 * the system is kicked off.  Sets the value printed for %s 
	 */
	public static void setSettings(int processIndex) {
		// Static and shared by every parser and layout in the JVM; set it before logging starts so
		// all lines carry the same index.
		JVuePatternParser.processIndex = processIndex;
	}

	// ---------------------------------------------------------------------
	// Private methods
	// ---------------------------------------------------------------------
	private static int getProcessIndex() {
		return processIndex;
	}

	@Override
	public void finalizeConverter(char c) {
		switch (c) {
		case 's':
			// formattingInfo carries any width or alignment given before 's', e.g. "%-3s".
			addConverter(new ProcessIndexPatternConverter(formattingInfo));
			// Clears the pending conversion text so it is not emitted as a literal, as the base
			// class does for its own converters.
			currentLiteral.setLength(0);
			break;
		default:
			// All other conversion characters keep their standard log4j meaning.
			super.finalizeConverter(c);
		}
	}

}
