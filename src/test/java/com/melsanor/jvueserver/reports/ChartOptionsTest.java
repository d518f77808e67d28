/*
 * Saves a ChartOptions to a temporary file with saveOptions and reads it into a second instance
 * with readOptions. The time range, three colours and the licence flag must come back equal. The
 * test then rewrites the same file with a day-count range and rereads it.
 */
package com.melsanor.jvueserver.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Color;
import java.io.File;
import java.text.SimpleDateFormat;

import org.junit.Test;

public class ChartOptionsTest {

	@Test
	public void savedOptionsReadBack() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ChartOptions options = new ChartOptions();
		options.setTimeType(ChartOptions.CUSTOM_TIME);
		// The format has whole seconds, so both instants have zero milliseconds, and the equality
		// checks need only second precision from the saved file.
		options.setStartTime(format.parse("2024-03-01 00:00:00"));
		options.setEndTime(format.parse("2024-03-31 23:59:59"));
		options.setActiveSessColor(Color.orange);
		options.setTotalSeatsColor(new Color(10, 20, 30));
		options.setOverloadedColor(Color.magenta);
		options.setDisplayAvailableLicenses(false);
		File file = File.createTempFile("chart", ".options");
		file.deleteOnExit();
		options.saveOptions(file.getPath());

		ChartOptions read = new ChartOptions();
		read.readOptions(file.getPath());
		assertEquals(ChartOptions.CUSTOM_TIME, read.getTimeType());
		assertEquals(options.getStartTime(), read.getStartTime());
		assertEquals(options.getEndTime(), read.getEndTime());
		assertEquals(Color.orange, read.getActiveSessColor());
		// Color equality compares the packed RGB and alpha value, so a colour rebuilt from its
		// components still matches.
		assertEquals(new Color(10, 20, 30), read.getTotalSeatsColor());
		assertEquals(Color.magenta, read.getOverloadedColor());
		assertFalse(read.displayAvailableLicenses());

		options.setTimeType(ChartOptions.NUMBER_DAYS);
		options.setNumberOfDays(30);
		options.saveOptions(file.getPath());
		// Reading into the same instance checks that the reread replaces the earlier custom range
		// with the day count.
		read.readOptions(file.getPath());
		assertEquals(ChartOptions.NUMBER_DAYS, read.getTimeType());
		assertEquals(30, read.getNumberOfDays());
	}
}
