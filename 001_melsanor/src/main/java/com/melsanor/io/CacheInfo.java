/*
 * Describes a cache window over a RandomAccessIO, with a start fixed at construction and an end
 * kept equal to start plus size, plus an opaque history object.
 */
package com.melsanor.io;

public class CacheInfo {

	private RandomAccessIO m_io = null;
	private int m_cacheSize = 0;
	private int m_cacheStart = 0;
	private int m_cacheEnd = 0;
	private Object m_cacheHistory = null; // use getCacheHistory to query and
											// setCacheHistory to set

	public CacheInfo(RandomAccessIO raio, int start) {
		m_io = raio;
		m_cacheStart = start;
		m_cacheEnd = m_cacheStart;
	}

	public final RandomAccessIO getIO() {
		return m_io;
	}

	public final int getCacheStart() {
		return m_cacheStart;
	}

	public final int getCacheEnd() {
		return m_cacheEnd;
	}

	public final int getCacheSize() {
		return m_cacheSize;
	}

	public final void setCacheSize(int size) {
		m_cacheSize = size;
		// End is recomputed on every size change; start 100 and size 50 give end 150.
		m_cacheEnd = m_cacheStart + m_cacheSize;
	}

	public final void setCacheHistory(Object history) {
		m_cacheHistory = history;
	}

	public final Object getCacheHistory() {
		return m_cacheHistory;
	}
}
