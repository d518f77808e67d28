package com.melsanor.jvueserver.metafile;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A request to create the metafiles of a document or of the documents of
 * a folder, once or on a schedule.  The schedule is one of 0 (once),
 * 1 (daily), 2 (weekly) or 3 (monthly); its options are
 * <ul>
 * <li>daily: [number of days between runs]</li>
 * <li>weekly: [number of weeks between runs, Calendar.DAY_OF_WEEK]</li>
 * <li>monthly: [Calendar.WEEK_OF_MONTH, Calendar.DAY_OF_WEEK]</li>
 * </ul>
 * Requests are passed over RMI, so two requests with the same input,
 * local file, recursion, schedule, options and start time are equal:
 * a copy sent back by a client finds the request held by the server.
 */
public class MetaRequest implements Serializable {
	// ---------------------------------------------------------------------
	// Data
	// ---------------------------------------------------------------------
	private String input;
	private String localFile;
	private boolean recursive;
	private int schedule;
	/**
	 * The caller's array is held as it is (see the constructor).
	 */
	private int[] options;
	private long startTime;
	/**
	 * nextRunTime is not part of equals, so rescheduling does not change which requests are equal.
	 */
	private long nextRunTime;
	private long lastRunTime = 0;
	/**
	 * canceled, lastRunTime and result are also left out of equals, so a client copy with older
	 * state still matches.
	 */
	private boolean canceled = false;
	private MetaResult result = null;

	// ---------------------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------------------
	/**
	 * Creates a request.  It is first run at the start time (0 = at once).
	 *
	 * @param input	the document or folder, e.g. "server://drawings"
	 * @param localFile	its local file name (used for http folders)
	 * @param recursive	whether subfolders are processed too
	 * @param schedule	0 once, 1 daily, 2 weekly, 3 monthly
	 * @param options	the schedule options (see above)
	 * @param startTime	time of the first run
	 */
	public MetaRequest(String input, String localFile, boolean recursive,
			int schedule, int[] options, long startTime) {
		this.input = input;
		this.localFile = localFile;
		this.recursive = recursive;
		this.schedule = schedule;
		// The array is not copied; changing it later changes both equals and the schedule.
		this.options = options;
		this.startTime = startTime;
		// The first run is due at the start time; 0 makes it due at once.
		this.nextRunTime = startTime;
	}

	// ---------------------------------------------------------------------
	// Public methods
	// ---------------------------------------------------------------------
	public String getInput() {
		return input;
	}

	public String getLocalFile() {
		return localFile;
	}

	public boolean isRecursive() {
		return recursive;
	}

	/**
	 * Returns 0 once, 1 daily, 2 weekly or 3 monthly.
	 */
	public int getSchedule() {
		return schedule;
	}

	/**
	 * Returns the held array, not a copy.
	 */
	public int[] getOptions() {
		return options;
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Returns the time the request is due next.
	 */
	public long getNextRunTime() {
		return nextRunTime;
	}

	/**
	 * For a queued request, remove it before this call and add it again after, or the queue order
	 * breaks.
	 */
	public void setNextRunTime(long nextRunTime) {
		this.nextRunTime = nextRunTime;
	}

	public void setLastRunTime(long lastRunTime) {
		this.lastRunTime = lastRunTime;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	/**
	 * Returns the result of the latest run.
	 */
	public MetaResult getResult() {
		return result;
	}

	public void setResult(MetaResult result) {
		this.result = result;
	}

	public boolean equals(Object o) {
		if (!(o instanceof MetaRequest))
			return false;
		MetaRequest r = (MetaRequest) o;
		// Arrays.equals treats two null option arrays as equal.
		return equal(input, r.input) && equal(localFile, r.localFile)
			&& recursive == r.recursive && schedule == r.schedule
			&& Arrays.equals(options, r.options) && startTime == r.startTime;
	}

	public int hashCode() {
		// Uses only fields that equals compares, so equal requests hash alike. The cast keeps the
		// low 32 bits: 0x100000005 gives 5.
		return (input == null ? 0 : input.hashCode()) ^ schedule
			^ (int) startTime;
	}

	// ---------------------------------------------------------------------
	// Private methods
	// ---------------------------------------------------------------------
	private static boolean equal(Object a, Object b) {
		// Compares null safely: two nulls are equal, and null never equals a value.
		return a == null ? b == null : a.equals(b);
	}
}
