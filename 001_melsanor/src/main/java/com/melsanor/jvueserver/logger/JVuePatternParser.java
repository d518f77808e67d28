/*
 * Extends log4j pattern parsing with a %s conversion that prints a process index. setSettings
 * stores that index in a static field shared by every parser and converter. Each converter reads
 * the field when it formats an event, so a later setSettings call also changes the output of
 * layouts built before it.
 */
package com.melsanor.jvueserver.logger;

import org.apache.log4j.helpers.FormattingInfo;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.helpers.PatternParser;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Handles jVue specific patterns (%s)
 * 
 */
public class JVuePatternParser extends PatternParser {
    private static int m_processIndex = 0;

    /**
     * Constructor.
     * 
     * @param pattern
     */
    public JVuePatternParser(final String pattern) {
        super(pattern);
    }

    /**
     * 
     * Sets Initial non-changing setting values.
     * 
     * @param processIndex
     */
    public static void setSettings(final int processIndex) {
        m_processIndex = processIndex;

    }

    /**
     * Get the process index number.
     * 
     * @return int
     */
    private static int getProcessIndex() {
        return m_processIndex;
    }

    @Override
    public void finalizeConverter(final char c) {
        switch (c) {
        case 's':
            addConverter(new ProcessIndexPatternConverter(this, formattingInfo));
            // Empties the buffer that held this conversion's pattern text, as the base parser does
            // after adding a converter.
            currentLiteral.setLength(0);
            break;

        default:
            // Any other letter falls back to the standard log4j conversions.
            super.finalizeConverter(c);
            break;
        }
    }

    /**
     * Converter that outputs the process index
     */
    private static class ProcessIndexPatternConverter extends PatternConverter {
        private final JVuePatternParser m_parser;

        ProcessIndexPatternConverter(final JVuePatternParser parser, final FormattingInfo formattingInfo) {
            super(formattingInfo);
            m_parser = parser;
        }

        public String convert(final LoggingEvent event) {
            // Width modifiers such as %5s are applied by the base converter's format around this
            // value.
            return String.valueOf(JVuePatternParser.getProcessIndex());
        }
    }
}
