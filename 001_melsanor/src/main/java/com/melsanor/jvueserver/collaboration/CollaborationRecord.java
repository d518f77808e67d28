package com.melsanor.jvueserver.collaboration;

import com.melsanor.core.CollaborationSessionID;
import com.melsanor.core.CollaborationSessionInfo;
import com.melsanor.core.RemoteEvent;
import com.melsanor.jvueserver.event.ServerStateEvent;
import com.melsanor.jvueserver.logger.JVueLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class allow the recording of an event and a response to an event. Used by
 * the collaboration listener to allow the creation of snapshot of the current
 * collaboration status.
 */
public final class CollaborationRecord {

	/**
	 * At most one entry is kept per user source id, and at most one per session id.
	 */
	private final List m_userLogRecord = new ArrayList();
	private final List m_sessionLogRecord = new ArrayList();
	
	private final static JVueLogger m_logger =
       JVueLogger.getJVueLogger (CollaborationRecord.class);  
	
	private static JVueLogger getLogger() {
		return m_logger;
	}
	
	
	/**
	 * Record this event.
	 * @param event the received remote event
	 */
	public void recordEvent (RemoteEvent event) {
		// Events other than ServerStateEvent are ignored.
		if (event instanceof ServerStateEvent) {
			recordLog ((ServerStateEvent)event);
		}
	}
	
	
	/** 
	 * Recorf a user log/unlog from JVUE : create an equivalent message.
	 * @param receivedEvent state change (login/logout/session create) from a user
	 */
	private void recordLog (ServerStateEvent receivedEvent) {
		// Codes other than 1 to 5 fall through and are not recorded.
		switch (receivedEvent.getEvent()) {
			case 1:
			case 2:
			case 3:
				synchronized (m_userLogRecord) {
					//There is on user log message for each modified user in server
					removeLogForUser (receivedEvent.getSourceID ());
					if (receivedEvent.getEvent () != 3) {
						m_userLogRecord.add (receivedEvent);
					}
				}
				break;
			case 4: {
				synchronized (m_sessionLogRecord) {
					//There is on session log message for each created session in server
					Object[] parameters = (Object[])receivedEvent.getParameter ();
					// parameters[0] must be a CollaborationSessionInfo, as announceSession sends;
					// anything else throws ClassCastException.
					long sessionID = ((CollaborationSessionInfo)parameters[0]).getSessionID().getSessionID ();
					//Creating multiple session with the same id, not legal : remove previous recording
					removeLogForSession (sessionID);
					m_sessionLogRecord.add (receivedEvent);
				}
				break;
			}
			case 5: {
				synchronized (m_sessionLogRecord) {
					//There is on session log message for each closed session in server
					Object[] parameters = (Object[])receivedEvent.getParameter ();
					// For a close, parameters[0] is a CollaborationSessionID, as closeSession
					// sends.
					long sessionID = ((CollaborationSessionID)parameters[0]).getSessionID ();
					//Closing multiple session with the same id : remove previous recording
					removeLogForSession (sessionID);
					m_sessionLogRecord.add (receivedEvent);
				}
				break;
			}
		}
	}

	
	/**
	 * Get all the recorded events : used to finalize snapshot.
	 * @return an array of server events
	 */
	public RemoteEvent[] getRecordedEvents () {
		RemoteEvent[] userEvents = new RemoteEvent[m_userLogRecord.size ()];
		userEvents = (RemoteEvent[]) m_userLogRecord.toArray (userEvents);
		RemoteEvent[] sessionEvents = new RemoteEvent[m_sessionLogRecord.size ()];
		sessionEvents = (RemoteEvent[]) m_sessionLogRecord.toArray (sessionEvents);
		// User entries come first in the result, followed by session entries.
		RemoteEvent[] events = new RemoteEvent[userEvents.length + sessionEvents.length]; 
		int index = 0;		
		for (int i = 0; i < userEvents.length; i++) {
			events[index++] = userEvents[i];
		}
		for (int i = 0; i < sessionEvents.length; i++) {
			events[index++] = sessionEvents[i];
		}
		return events;
	}
	
	
	/**
	 * The user is not in session anymore. Remove successive login/logout 
	 * or session modification because only the last login/logout/session create 
	 * log operation is relevant.
	 * @param userID the user to remove from recording
	 */
	private void removeLogForUser (long userID) {
		Iterator iter = m_userLogRecord.iterator ();
		for (;iter.hasNext (); ) {
			ServerStateEvent event = (ServerStateEvent)iter.next ();
			if (userID == event.getSourceID ()) {
				iter.remove ();
			}
		}
	}
		
	
	/**
	 * Session is not created anymore. Remove successive creation/closing 
	 * of the same session because only the last session modification log operation 
	 * is relevant.
	 * @param sessionID the session to remove from recording
	 */
	private void removeLogForSession (long sessionID) {
		Iterator iter = m_sessionLogRecord.iterator ();
		for (;iter.hasNext (); ) {
			ServerStateEvent event = (ServerStateEvent)iter.next ();
			Object object = event.getParameter ();
			CollaborationSessionID id = null;
			// Code 4 carries the info inside an array. Other codes may carry the info itself, a
			// bare id, or an array led by an id.
			if (event.getEvent () == 4) {
				id = ((CollaborationSessionInfo)((Object[])object)[0]).getSessionID ();
			}
			else {
				if (object instanceof CollaborationSessionInfo) {
					id = ((CollaborationSessionInfo)object).getSessionID ();
				}
				else {
					if (object instanceof CollaborationSessionID) {
						id = (CollaborationSessionID)object;
					}
					else if (object instanceof Object[] && ((Object[])object).length > 0
							&& ((Object[])object)[0] instanceof CollaborationSessionID) {
						//Close session events carry the session id as first parameter
						id = (CollaborationSessionID)((Object[])object)[0];
					}
				}
			}
			if (id != null) {
				if (sessionID == id.getSessionID ()) {
					getLogger().debug ("Removing session from record : " + id);
					iter.remove ();
				}
			}
			else {
				// An entry whose session id cannot be found is logged and kept.
				getLogger().error ("Session ID not found removing log from session (event="+event+")");
			}
				
		}
	}
	
}
