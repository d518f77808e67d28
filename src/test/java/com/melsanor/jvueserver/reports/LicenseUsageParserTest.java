/*
 * Writes a licence-usage log to a temporary file and parses it with
 * LicenseUsageParser.parseLicenseUsageFile under three time filters. With default ChartOptions the
 * three licence actions come back in file order. The document line, the blank line and the
 * console-layout line give nothing. A five-day window then drops the oldest action, and a custom
 * window keeps only the action on its end bound.
 */
package com.melsanor.jvueserver.reports;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class LicenseUsageParserTest {

	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * Taken once per test instance, so every line's time and every window is measured from the
	 * same instant.
	 */
	private final long now = System.currentTimeMillis();

	/** A line of the licence-usage logger (com.melsanor.jvueserver.licusage) with the layout "%d{ISO8601},%m%n". */
	private String line(long time, String message) {
		return new SimpleDateFormat(LicenseUsageParser.DEFAULT_DATE_FORMAT).format(new Date(time)) + "," + message;
	}

	@Test
	public void readsTheServersUsageLinesWithinTheChosenTime() throws Exception {
		File log = File.createTempFile("licusage", ".log");
		log.deleteOnExit();
		// the messages as ServerAdministrator writes them: action,seats,sessions[,session,user,licence type]
		Files.write(log.toPath(), Arrays.asList(
				line(now - 10 * DAY, "Add License,0,0"),
				line(now - 2 * DAY, "Session.Open,10,1,SessionID: 4242,alice,Concurrent"),
				line(now - DAY, "Session.Close,10,0,SessionID: 4242,alice,Concurrent"),
				line(now - DAY, "Document.open,SessionID: 4242,alice,a.dwg"),
				"",
				// the layout of conf/log4j.properties (console appender) is not read
				new SimpleDateFormat(LicenseUsageParser.DEFAULT_DATE_FORMAT).format(new Date(now)) + " [0] INFO  licusage - Session.Open,10,1,SessionID: 1,bob,Concurrent"));

		ChartOptions options = new ChartOptions();
		// Default options keep the line ten days old, so their range reaches at least that far
		// back.
		LicenseUsageAction[] actions = LicenseUsageParser.parseLicenseUsageFile(log.getPath(), null, options);
		assertEquals(3, actions.length);
		assertEquals(LicenseUsageAction.ADD_LICENSE, actions[0].getAction());
		assertNull(actions[0].getActionData());
		LicenseUsageAction open = actions[1];
		assertEquals(LicenseUsageAction.LOG_IN, open.getAction());
		assertEquals(10, open.getTotalSeats());
		assertEquals(1, open.getActiveSessions());
		// Exact equality needs DEFAULT_DATE_FORMAT to carry milliseconds, since now is not rounded
		// before it is formatted.
		assertEquals(now - 2 * DAY, open.getDate().getTime());
		assertArrayEquals(new String[] { "SessionID: 4242", "alice", "Concurrent" }, (String[]) open.getActionData());
		assertEquals(LicenseUsageAction.LOG_OUT, actions[2].getAction());
		assertEquals(0, actions[2].getActiveSessions());

		options.setTimeType(ChartOptions.NUMBER_DAYS);
		options.setNumberOfDays(5);
		// Five days keep the open and close lines, two days and one day back, and drop the licence
		// line at ten days.
		assertEquals(2, LicenseUsageParser.parseLicenseUsageFile(log.getPath(), null, options).length);

		options.setTimeType(ChartOptions.CUSTOM_TIME);
		options.setStartTime(new Date(now - 3 * DAY));
		options.setEndTime(new Date(now - 2 * DAY));
		// The window from three days back to two days back holds only the open line. That line
		// lies exactly on the end time, so the end bound counts as inside.
		actions = LicenseUsageParser.parseLicenseUsageFile(log.getPath(), null, options);
		assertEquals(1, actions.length);
		assertEquals(LicenseUsageAction.LOG_IN, actions[0].getAction());
	}
}
