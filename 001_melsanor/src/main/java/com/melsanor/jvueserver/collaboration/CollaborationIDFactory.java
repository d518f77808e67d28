/*
 * Hands out unique numeric user and session IDs, tracked in two static sets shared across the
 * process, plus one pipe ID and one group ID that are created on first request and then reused.
 * generateID tries random picks within a range and falls back to a linear scan. grabID reserves a
 * known ID, and freeID releases one so it can be handed out again.
 */
package com.melsanor.jvueserver.collaboration;

import java.util.HashSet;
import java.util.Set;

import net.jxta.id.IDFactory;

/**
 * Performs ID generation on the server side.
 */
public final class CollaborationIDFactory {

	private static Set m_userSet = new HashSet();
	private static Set m_sessionSet = new HashSet();
	
	private static String m_pipeID;
	private static String m_groupID;
	private static long m_lastID = -1;
	
	public static long createUserID (long min, long max) {
		return generateID (min, max, m_userSet);
	}
	
	public static long createSessionID (long min, long max) {
		return generateID (min, max, m_sessionSet);
	}
	
	/**
	 * Generate a pipe ID.
	 * @return pipe id
	 */
	public static String generatePipeID () {
		if (m_pipeID == null) {
			m_pipeID = IDFactory.newPipeID (IDFactory.newPeerGroupID()).toString();
		}
		return m_pipeID;
	}
	
	public static String generateGroupID () {
		if (m_groupID == null) {
			m_groupID = IDFactory.newPeerGroupID().toString();
		}
		return m_groupID;
	}
	
	public static void grabUserID (long userID) {
		grabID (m_userSet, userID);
	}
	
	public static void grabSessionID (long sessionID) {
		grabID (m_sessionSet, sessionID);
	}
	
	public static void freeUserID (long userID) {
		freeID (m_userSet, userID);
	}
	 
	public static void freeSessionID (long sessionID) {
		freeID (m_sessionSet, sessionID);
	}
	
	private static long generateID (long min, long max, Set set) {
		long diff = max-min;
		// Tries a tenth of the range size, but at least ten: min 0 and max 1000 give 100 random
		// tries.
		long numAttempts = Math.max (10, (int)(diff/10.0));
		long id = -1;
		boolean alreadyExists = false;
		boolean idFound = false;
		for (long i = 0; i < numAttempts; i++) {
			// Math.random is below 1, so random picks lie in [min, max) and never equal max; the
			// scan below can return max.
			id = min + (long)(diff*Math.random ());
			alreadyExists = set.contains (new Long (id));
			if (!alreadyExists) {
				idFound = true;
				break;
			}
		}
		if (!idFound) {
			//transverse all id again (not random)
			id = min;
			while (set.contains (new Long (id))) {
				id++;
				if (id > max) {
					// -1 means every ID from min to max is taken.
					return -1;
				}
			}
		}
		set.add (new Long (id));
		return id;
	}
	
	private static void freeID (Set set, long id) {
		set.remove (new Long (id));
	}
	
	private static void grabID (Set set, long id) {
		set.add (new Long (id));
	}
	
}
