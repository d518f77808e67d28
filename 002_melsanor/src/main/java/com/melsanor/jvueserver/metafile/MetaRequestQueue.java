package com.melsanor.jvueserver.metafile;

import java.io.Serializable;
import java.util.Vector;

/**
 * The MetaRequests waiting to run, ordered by their next run time;
 * requests due at the same time keep the order they were added in.
 * A request whose next run time changes must be removed and added again.
 * CacheUtility synchronizes on the queue and waits on it for new requests.
 */
public class MetaRequestQueue implements Serializable {
	// ---------------------------------------------------------------------
	// Data
	// ---------------------------------------------------------------------
	private Vector requests = new Vector();

	// ---------------------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------------------
	public MetaRequestQueue() {
	}

	// ---------------------------------------------------------------------
	// Public methods
	// ---------------------------------------------------------------------
	/**
	 * Adds a request behind the requests due at the same time or earlier.
	 */
	public synchronized void addRequest(MetaRequest request) {
		// The scan starts at the end, so adding a request that is due later than all others costs
		// one comparison.
		int i = requests.size();
		// The strict '>' places a request behind others with the same time. Adding 20 to [10, 20,
		// 20, 30] inserts it at index 3.
		while (i > 0 && ((MetaRequest) requests.elementAt(i - 1)).getNextRunTime()
				> request.getNextRunTime())
			i--;
		requests.insertElementAt(request, i);
	}

	/**
	 * Removes the request (or an equal one) from the queue.
	 */
	public synchronized void removeRequest(MetaRequest request) {
		// The match uses equals, so a client's copy removes the server's request. Only the first
		// match goes.
		requests.removeElement(request);
	}

	/**
	 * Marks the queued request equal to the given one as canceled.
	 */
	public synchronized void cancel(MetaRequest request) {
		// A canceled request stays in the queue; it is only marked.
		int i = requests.indexOf(request);
		if (i >= 0)
			((MetaRequest) requests.elementAt(i)).setCanceled(true);
	}

	/**
	 * Returns the request due first, or null when the queue is empty.
	 */
	public synchronized MetaRequest peek() {
		if (requests.isEmpty())
			return null;
		return (MetaRequest) requests.firstElement();
	}

	public synchronized boolean isEmpty() {
		return requests.isEmpty();
	}

	/**
	 * Returns the queued requests in queue order; empty when there are none.
	 */
	public synchronized MetaRequest[] getRequests() {
		MetaRequest[] result = new MetaRequest[requests.size()];
		// Returns a copy, so callers can go through it without holding the queue's lock.
		requests.copyInto(result);
		return result;
	}
}
