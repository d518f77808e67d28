package com.melsanor.jvueserver;

/**
 * Lock on a cache file that is being downloaded. CacheImpl keeps one per
 * file; it records the size the file had when the lock was last checked,
 * and when that size last changed. A lock whose file has not grown for longer than the timeout
 * is taken as stale and dropped. Waiters wait on the lock object itself.
 * Serializable, as the Cache hands it out over RMI to the other instances.
 */
class DownloadLock implements java.io.Serializable
{
	/** Size of the local file at the last check */
	public long lastSize = 0;

	/** Time the size last changed (or of the lock's creation) */
	public long lastTime = 0;
}
