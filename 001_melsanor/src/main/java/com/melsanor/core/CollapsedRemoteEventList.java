package com.melsanor.core;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * CollapsedRemoteEventList is an internal class that is used for storing remote events in 
 * a collapsed form. If there is an object to store set properties of which we want
 * to store in collapsed form then we want to make sure that the most recent event
 * replaces all prior events.
 */
public class CollapsedRemoteEventList implements Serializable {

	/**
	 * serialVersionUID for serialization/deserialization compatibility.
	 */
	static final long serialVersionUID = 6747760981358375551L;
	
	/**
	 * It is difficult to coalesce RemoteSessionEvents so they are stored in a vector.
	 */
	private final Vector m_sessionEvents = new Vector();
	/**
	 * RemoteMarkup events are stored internally in a separate list.
	 */
	private final Vector m_markupEvents = new Vector();
	 
	/**
	 * ModelView events are stored for each page (the key to the hashtable).
	 * The vectors that are stored are also collapsed as they go in so that set
	 * events always replace prior similar Set events.
	 */ 
	private final Hashtable m_modelViewEvents = new Hashtable(11);
	 
	/**
	 * ChildCLB bean events are not part of a specific page so they are stored in a separate list.
	 * They are placed before the page events when the collapsed list is generated.
	 */
	private final Vector m_childClbBeanEvents = new Vector(2);

	/**
	 * The most recent options events. They are kept outside of the page lists and are
	 * appended after the other events of this list.
	 */		  
	private RemoteEvent m_2dOptionsRemoteEvent = null;
	private RemoteEvent m_3dOptionsRemoteEvent = null;
	private RemoteEvent m_ecadOptionsRemoteEvent = null;	
		  
	/**
	 * The current page, set by page change events; -1 when no page is known.
	 */
	private int m_currentPage = -1;

	/**
	 * Contains the id for this clb bean.
	 */
	private ClbBeanID m_clbBeanID = ClbBeanID.TOP_LEVEL_ID;

	/**
	 * The vector of child collapsed lists.
	 */
	private Vector m_childLists = new Vector(1);
	
	/**
	 * Create an empty collapsed remote event list.
	 */
	public CollapsedRemoteEventList() {
	}
	
	/**
	 * Create a collapsed event list that is the same as the list that is passed in.
	 *
	 * @param collList The list to copy.
	 */
	public CollapsedRemoteEventList(CollapsedRemoteEventList collList) {
		this.setRemoteSessionEvents(collList.getSessionRemoteEvents());
		this.createAllLists(collList);
	}
	
	/**
	 * Create all the lists.
	 *
	 * @param collList The collList used to create all of the sub lists.
	 */
	private void createAllLists(CollapsedRemoteEventList collList) {
	  	this.m_currentPage = collList.m_currentPage;
	  	this.m_clbBeanID   = new ClbBeanID(collList.m_clbBeanID);
		// The cast works because the private getter builds a RemoteMarkupEvent[] array, even
		// though its declared type is RemoteEvent[].
		this.setRemoteMarkupEvents((RemoteMarkupEvent[]) collList.getRemoteMarkupEvents());
		Hashtable table              = collList.m_modelViewEvents;
		Enumeration pages            = table.keys();
		
		while (pages.hasMoreElements()) {
			Integer pageKey = (Integer) pages.nextElement();
			// Only the page's own events are copied here; the child clb bean events are copied
			// into m_childClbBeanEvents of the copy below.
			Vector srcPage = (Vector) table.get(pageKey);
			RemoteEvent pageEvents[] = new RemoteEvent[srcPage.size()];
			srcPage.copyInto(pageEvents);
			this.setRemoteModelViewEvents(pageEvents, pageKey.intValue());
		}
		
		synchronized(collList.m_childClbBeanEvents) {
			for (int i = 0; i < collList.m_childClbBeanEvents.size(); i++) {
				this.m_childClbBeanEvents.addElement(collList.m_childClbBeanEvents.elementAt(i));
			}
		}
		
		this.m_2dOptionsRemoteEvent   = collList.m_2dOptionsRemoteEvent;
		this.m_3dOptionsRemoteEvent   = collList.m_3dOptionsRemoteEvent;
		this.m_ecadOptionsRemoteEvent = collList.m_ecadOptionsRemoteEvent;
		
		Vector childVec = collList.m_childLists;
		
		for (int i = 0; i < childVec.size(); ++i) {
			CollapsedRemoteEventList child          = (CollapsedRemoteEventList) childVec.elementAt(i);				
			CollapsedRemoteEventList collRemEvList  = new CollapsedRemoteEventList();			
			// The child is attached before it is filled, but that order has no effect, because
			// createAllLists only writes into the new child. Session events are copied only for
			// the top-level list by the constructor, so the copied children start with no session
			// events.
			this.addChildList(collRemEvList);
			collRemEvList.createAllLists(child);
		}
	}	

	/**
	 * Add a child CollapsedRemoteEventList.
	 * 
	 * @param collRemEvList  The CollapsedRemoteEventList that has been added.
	 */
	private void addChildList(CollapsedRemoteEventList collRemEvList) {
		m_childLists.addElement(collRemEvList);
	}

	/**
	 * Remove a child CollapsedRemoteEventList.
	 * 
	 * @param collRemEvList  The CollapsedRemoteEventList that has been removed.
	 */
	private void removeChildList(CollapsedRemoteEventList collRemEvList) {
		m_childLists.removeElement(collRemEvList);
	}


	/**
	 * Set the current page of the corresponding RemoteViewEvent.
	 *
	 * @param pageNumber The page number to set.
	 */
	private void setCurrentPage(int pageNumber) {
		m_currentPage = pageNumber;
	}

	/**
	 * Get the current page.
	 *
	 * @return int The current page number of this collapsed remote event list.
	 */
	private int getCurrentPage() {
		return m_currentPage;
	}
	/**
	 * Returns the current page for the given clb bean id.
	 */
	public int getCurrentPage(ClbBeanID clbCol) {
		// The result is -1 both when no list has the id and when that list has seen no page
		// change.
		int result = -1;
		CollapsedRemoteEventList collList = findList(clbCol);
		if (collList != null) {
			result = collList.getCurrentPage();			
		}
		return result;
	}

	/**
	 * Finds the CollapsedRemoteEventList associated with the given 
	 * ChildClbBeanEvents ClbBeanID.
	 *
	 * @param 	clbBeanID  The ClbBeanID used to locate the ChildClbBeanEvents.
	 * @return 	The collapsed remote event list associated with the ClbBeanID.
	 */
	private CollapsedRemoteEventList findList(ClbBeanID clbBeanID) {
		if (m_clbBeanID.equals(clbBeanID)) {
			return this;
		} else {
			CollapsedRemoteEventList collRemoteEventList = null;
			Vector childVec = m_childLists;
			
			for (int i=0; i<childVec.size(); ++i) {
				// This is a depth-first search, and the first list whose id is equal wins. The
				// result is null when neither this list nor any descendant has the id.
				collRemoteEventList = ((CollapsedRemoteEventList) childVec.elementAt(i)).findList(clbBeanID);
				if (collRemoteEventList != null) {
					break;
				}
			}
			return collRemoteEventList;
		}
	}
	
	/**
	 * This function adds a remote event to the collapsed list.
	 * 
	 * @param remEvent The event to add
	 */
	public void add(RemoteEvent remEvent) {
		addRemoteEvent(remEvent);
	}
	
	/**
	 * This function adds a remote event to the collapsed list.
	 * This should always be used to add events.
	 * 
	 * @param remEvent The event to add
	 */
   	public void addRemoteEvent(RemoteEvent remEvent) {
   		if (remEvent instanceof RemoteStateEvent || remEvent instanceof RemoteMessageEvent) {
			addSessionRemoteEvent(remEvent);
   		} 
   		else {
   			CollapsedRemoteEventList collRemEvList = findList(remEvent.getClbBeanID());
   			
   			if (collRemEvList != null) {
	   			if (remEvent instanceof RemoteMarkupEvent) { 
	   				collRemEvList.addRemoteMarkupEvent((RemoteMarkupEvent) remEvent);    
	   			}
	   			else {
	   				collRemEvList.addRemoteModelViewEvent(remEvent);  
	   			}
   			}
   		}
	}
		
	//** Session events **//
   
	public RemoteEvent[] getSessionRemoteEvents() {
		synchronized(m_sessionEvents) {
			RemoteEvent events[] = new RemoteEvent[m_sessionEvents.size()];
			m_sessionEvents.copyInto(events);
			return events;
		}
	}

	private void addSessionRemoteEvent(RemoteEvent remEvent) {
		synchronized(m_sessionEvents) {
			// if we're a session open event (13), delete all prior session open events
			if (remEvent instanceof RemoteStateEvent && 
				((RemoteStateEvent)remEvent).getEvent() == 13) {
			
				// we have a new open - we need to delete all old session events
                // with event type = open, and we have to set the current page back to -1
                setCurrentPage(-1);
                // A new session open (13) drops this list's page and markup events. Child lists,
                // child clb bean events and options events are kept.
                clearRemoteModelViewEvents();
                clearRemoteMarkupEvents();
				
				// The loop walks backward so that removing an element does not shift the entries
				// that are still to be checked.
				for (int i = m_sessionEvents.size() - 1; i >= 0; i--) {
					int type = ((RemoteEvent)m_sessionEvents.elementAt(i)).getEvent();
					
					if (type == 13) {
						m_sessionEvents.removeElementAt(i);
					}
				}
			}
			
			// add new event
			m_sessionEvents.addElement(remEvent);
		}
	}
	
	public void setRemoteSessionEvents(RemoteEvent remEvents[]) {
		// A null array is rejected, so the null test below it is always true.
		if (remEvents == null) throw new IllegalArgumentException("events is null in setRemoteSessionEvents");
		synchronized(m_sessionEvents) {
			clearRemoteSessionEvents(); // get rid of the old ones
			if (remEvents != null) {
				for (int i=0; i < remEvents.length; i++) {
					m_sessionEvents.addElement(remEvents[i]);
				}
			}
		}
	}

	private void clearRemoteSessionEvents() {
		synchronized(m_sessionEvents) {
			m_sessionEvents.removeAllElements();			
		}
	}

    //** Markup events **//
    
	private RemoteEvent[] getRemoteMarkupEvents() {
		synchronized(m_markupEvents) {
			RemoteEvent evnts[] = new RemoteMarkupEvent[m_markupEvents.size()];
			m_markupEvents.copyInto(evnts);
			return evnts;
		}
	}

	/**
	 * The result is null when no list in the tree has the id.
	 */
	public RemoteEvent[] getRemoteMarkupEvents(ClbBeanID clbCol) {
		CollapsedRemoteEventList collL = findList(clbCol);
		RemoteEvent remEvents[] = null;
		if (collL != null) {
			remEvents = collL.getRemoteMarkupEvents();
		}
		return remEvents;
	}
		
	private void addRemoteMarkupEvent(RemoteMarkupEvent newEvent) {
		synchronized(m_markupEvents) {
			//first collapse
			collapseMarkupEvent(newEvent);
			// A new markup event is always appended, even after collapsing. Types other than 3, 5,
			// 17, 19 and 22 are only appended and never replace anything.
			m_markupEvents.addElement(newEvent);
		}
	}
	
	private void setRemoteMarkupEvents(RemoteMarkupEvent events[]) {
		if (events == null) throw new IllegalArgumentException("events are null in setRemoteMarkupEvents");
		synchronized(m_markupEvents) {
			clearRemoteMarkupEvents(); // remove the old events.
			// The list was already emptied by clearRemoteMarkupEvents, so this second clear
			// changes nothing.
			m_markupEvents.removeAllElements();
			for (int i=0; i < events.length; i++) {
				m_markupEvents.addElement(events[i]);
			}
		}
	}

  	private void clearRemoteMarkupEvents() {
  		synchronized(m_markupEvents) {
  			m_markupEvents.removeAllElements();
		}
	}

    private void clearAllRemoteMarkupEvents() {
		clearRemoteMarkupEvents();
		for (int i = 0; i < m_childLists.size(); ++i) {
		 	((CollapsedRemoteEventList) m_childLists.elementAt(i)).clearAllRemoteMarkupEvents();
		}		
    }
    
    //** ModelView events **//  
    
  	private void addRemoteModelViewEvent(RemoteEvent newEvent) {
		synchronized(m_modelViewEvents) {
			//If this is a view event
			if (newEvent instanceof RemoteViewEvent) {
				RemoteViewEvent rView = (RemoteViewEvent)newEvent;
				// 8000: child clb bean event
				if (rView.getEvent() == 8000) {
					collapseChildClbBeanEvent(rView);
				} else {
					collapseViewEvent(rView, rView.getPage());
				}
			}
			//else this will be a model event
			else if (newEvent instanceof RemoteModelEvent) {
				RemoteModelEvent modView = (RemoteModelEvent)newEvent;
				collapseModelEvent(modView, modView.getPage()); 
			}
		}
	}	

	private void setRemoteModelViewEvents(RemoteEvent events[], int page) {
		if (events == null) throw new IllegalArgumentException("events are null");
		synchronized(m_modelViewEvents) {
			Vector pageEvents = getPageEvents(page);
			pageEvents.removeAllElements();
			if (events != null) {
				for (int i=0; i < events.length; i++) {
					pageEvents.addElement(events[i]);
				}
			}
		}
	}

  	public RemoteEvent get2dOptionsRemoteEvent(ClbBeanID clbCol) {
  		CollapsedRemoteEventList collL = findList(clbCol);
  		if (collL != null) {
		  	return collL.m_2dOptionsRemoteEvent;
  		}
  		return null;
	}
  	
  	public void set2dOptionsRemoteEvent(ClbBeanID clbCol, RemoteEvent newEvent) {
		CollapsedRemoteEventList collL = findList(clbCol);
  		if (collL != null) {
  			collL.m_2dOptionsRemoteEvent = newEvent;
		}  
  	}
  	
  	public RemoteEvent get3dOptionsRemoteEvent(ClbBeanID clbCol) {
  		CollapsedRemoteEventList collL = findList(clbCol);
  		if (collL != null) {
  			return collL.m_3dOptionsRemoteEvent;
  		}
  		return null;
  	}
  	
  	public void set3dOptionsRemoteEvent(ClbBeanID clbCol, RemoteEvent newEvent) {
		CollapsedRemoteEventList collL = findList(clbCol);
  		if (collL != null) {
  			collL.m_3dOptionsRemoteEvent = newEvent;
	  	}
  	}
  	
  	public RemoteEvent getEcadOptionsRemoteEvent(ClbBeanID clbCol) {
  		CollapsedRemoteEventList collL = findList(clbCol);
  		RemoteEvent evnt = null; 
  		if (collL != null) {
  			evnt = collL.m_ecadOptionsRemoteEvent;
  		}
  		return evnt;
  	}
  	
  	public void setEcadOptionsRemoteEvent(ClbBeanID clbCol, RemoteEvent newEvent) {
		CollapsedRemoteEventList collL = findList(clbCol);
  		if (collL != null) {
  			collL.m_ecadOptionsRemoteEvent = newEvent;
		}  	
  	}

  	/**
	 * Get all the ModelView events associated with this CollapsedRemoteEventList.
	 * There is a separate set of events for each page so we have to include events
	 * from  all of the pages.
	 */
  	public RemoteEvent[] getRemoteModelViewEvents(ClbBeanID clbCol) {
  		CollapsedRemoteEventList collL = findList(clbCol);
  		RemoteEvent[] evnts = null;
  		if (collL != null) {
  			evnts = collL.getRemoteModelViewEvents();
  		}
		return evnts;
	}

  	/**
	 * Get all the ModelView events associated with this CollapsedRemoteEventList.
	 * There is a separate set of events for each page so we have to include events
	 * from  all of the pages.
	 */
  	private RemoteEvent[] getRemoteModelViewEvents() {
		// Events are gathered in this order: child clb bean events first, then the other pages in
		// hashtable key order, which has no defined sequence, and the current page last, so that
		// its state is applied at the end.
		int current_page = getCurrentPage();

	 	// Get them all
	 	Vector allEvents = new Vector();
	 	
	 	// add the ClbBean events first, then the other pages,
	 	// and lastly the current page.
		synchronized(m_childClbBeanEvents) {
			for (int i = 0; i < m_childClbBeanEvents.size(); i++) {
				allEvents.addElement(m_childClbBeanEvents.elementAt(i));
			}
		}
	 	
		 // add the events of the other pages and remember the current page
	 	Enumeration enum2 = null;
	 	Integer currPage = null;
	 	
	 	for (Enumeration e = m_modelViewEvents.keys(); e.hasMoreElements(); ) {
	 		Integer integer = (Integer) e.nextElement();
	 		if ( integer.intValue() == current_page ) {
	 			// we have the current page
	 			currPage = integer;
	 		}
	 		else {
	 			Vector vec = (Vector) m_modelViewEvents.get(integer);
	 			// skip pages whose only event is a page change (7001)
	 			if (vec.size() == 1 && ((RemoteEvent)vec.elementAt(0)).getEvent() == 7001) {
	 				continue;
	 			}
	 			
	 			for (Enumeration e2 = vec.elements(); e2.hasMoreElements(); ) {
	 				allEvents.addElement(e2.nextElement());
	 			}
	 		}
	 	}
	 	
	 	// now add in the current page's events so that they will get handled last
	 	if (currPage != null) {
	 		enum2 = ((Vector)m_modelViewEvents.get(currPage)).elements();
	 		while (enum2.hasMoreElements()) {
	 			allEvents.addElement(enum2.nextElement());
	 		}
	 	}

	 	RemoteEvent returnEvents[] = new RemoteEvent[allEvents.size()];
	 	allEvents.copyInto(returnEvents);
	 	return returnEvents;
	}

  	public RemoteEvent[] getRemoteModelViewEvents(ClbBeanID clbCol, int page) {
  		CollapsedRemoteEventList collL = findList(clbCol);
  		RemoteEvent[] evnts = null;
  		if (collL != null) {
  			evnts = collL.getRemoteModelViewEvents(page);
  		}
  		return evnts;		
  	}
  	
  	private RemoteEvent[] getRemoteModelViewEvents(int page) {
  		RemoteEvent events[] = null;

		synchronized(m_modelViewEvents) {  	    
			Vector vec = (Vector)m_modelViewEvents.get(new Integer(page));
			if (vec != null) {
				synchronized(m_childClbBeanEvents) {
					// The result is the child clb bean events followed by this page's events. It
					// is null, not an empty array, when the page has no entry.
					events = new RemoteEvent[vec.size() + m_childClbBeanEvents.size()];
					int index = 0;
					// add the events in proper order, add the clb bean events before we add the model/view events.
					for (int i = 0; i < m_childClbBeanEvents.size(); i++) {
						events[index] = (RemoteEvent)m_childClbBeanEvents.elementAt(i); 
						index++;
					}
					for (int i = 0; i < vec.size(); i++) {
						events[index] = (RemoteEvent)vec.elementAt(i); 
						index++;
					}
				}
			}
		}
		
		return events;
  	}

	private void clearRemoteModelViewEvents() {
		synchronized(m_modelViewEvents) {
   			m_modelViewEvents.clear();
		}
	}
	
    /**
     * Clear all of the Remote ModelView events from this CollapsedRemoteEventList
     * and all of its descendants.
     */
	private void clearAllRemoteModelViewEvents() {
		clearRemoteModelViewEvents();
		for (int i = 0; i < m_childLists.size(); ++i) {
		 	((CollapsedRemoteEventList) m_childLists.elementAt(i)).clearAllRemoteModelViewEvents();
		}		
	}

    private void clearChildClbBeanEvents() {
		synchronized(m_childClbBeanEvents) {
			m_childClbBeanEvents.removeAllElements();
		}		
    }
    
    private void clearAllChildClbBeanEvents() {
		clearChildClbBeanEvents();
		for (int i = 0; i < m_childLists.size(); ++i) {
		 	((CollapsedRemoteEventList) m_childLists.elementAt(i)).clearAllChildClbBeanEvents();
		}		
	}

 	//** Collapsing functions **//
	    
	//go through and take out all similar events
	private void collapseMarkupEvent(RemoteMarkupEvent newEvent) {
		int type=newEvent.getEvent();
		boolean all_ids = false;
						
		// event 19 removes the events of every id from the same source
		if (newEvent.getEvent() == 19)
			all_ids = true;
		
		switch (type) {
		//for these events, remove earlier events from the same source with the same id
		case 3:
		case 5:
		case 19:
		case 22:
			// An event counts as a match when it has the same source id and, unless the type is
			// 19, the same id. For example, a 19 from source 4 removes every stored markup event
			// from source 4, whatever its id. The 17 below clears events from all sources but is
			// then stored itself.
			for (int i = m_markupEvents.size() - 1; i >= 0; i--) {
				if (((RemoteMarkupEvent)m_markupEvents.elementAt(i)).getSourceID() == newEvent.getSourceID() &&
					(((RemoteMarkupEvent)m_markupEvents.elementAt(i)).getID() == newEvent.getID() || all_ids))
						m_markupEvents.removeElementAt(i);
			}
		break;
		
		//if the event is a clear (17), remove all markup events from the list
		case 17:
			clearRemoteMarkupEvents();
		break;
		}				
	}

	//go through and take out earlier view events of the same type
	private void collapseViewEvent(RemoteViewEvent newEvent, int page) {
		int type = newEvent.getEvent();
		
		// 7000 with a false Boolean parameter clears the model/view events
		if (type == 7000) {
			if (newEvent.getParameter() instanceof Boolean &&
				!((Boolean) newEvent.getParameter()).booleanValue()) {
				clearRemoteModelViewEvents();
			}
			return;
		}

		// 7013: overlay event, 7008: 2D options
		if (type == 7013 || type == 7008) {
		  if (type == 7008) {
		  	m_2dOptionsRemoteEvent = newEvent;
		  } else {
		  	collapseOverlayEvent(newEvent, page);
		  }
		  return;
		}

		Vector vec = null;
		if (type == 7009) {
			// handle the 3D options
			m_3dOptionsRemoteEvent = newEvent;
		  	return;
		}
		else if (type == 7012) {
			// handle the ECAD options
		  	m_ecadOptionsRemoteEvent = newEvent;
		  	return;		
		}
		else if (type == 7001) {
			// page change: set the current page
			setCurrentPage( ((Integer)newEvent.getParameter()).intValue() );
		}
		
		vec = getPageEvents(page);

		// delete all of the other view events of the same type in this list.
		for (int i = vec.size() - 1; i >= 0; i--) {
			RemoteEvent test = (RemoteEvent)vec.elementAt(i);
			if (test instanceof RemoteViewEvent) {
				if (test.getEvent() == type) {
					vec.removeElement(test);
				}
			}
		}

		// all page changes must be inserted into the list at location 0
		if (newEvent.getEvent() == 7001) {
			 vec.insertElementAt(newEvent, 0);
		}
		else {
			vec.addElement(newEvent);
		}
	}

	private void collapseOverlayEvent(RemoteViewEvent newEvent, int page) {
		Vector vec = getPageEvents(page);
		OverlayInfo newOverlayInfo = (OverlayInfo) newEvent.getParameter();
		long overlayID = newOverlayInfo.id;

		for (int i = vec.size() - 1; i >= 0; i--) {
			RemoteEvent test = (RemoteEvent)vec.elementAt(i);
			if (test instanceof RemoteViewEvent) {
				if (test.getEvent() == newEvent.getEvent()) {
					OverlayInfo overlayInfo = (OverlayInfo) ((RemoteViewEvent)test).getParameter();
					// Only the most recent stored overlay with the same id and a non-null docID is
					// removed, because of the break. Older duplicates stay in the list.
					if (overlayInfo.docID != null && overlayInfo.id == overlayID) {
						vec.removeElement(test);
						break;
					}
				}
			}
		}
		// always add the overlay event
		vec.addElement(newEvent);
	}

	private void collapseChildClbBeanEvent(RemoteViewEvent newEvent) {
		ClbBeanInfo clbInfo = (ClbBeanInfo) newEvent.getParameter();
		// A 7001-style null parameter is not involved here: an 8000 event with a null parameter is
		// ignored and not stored.
		if (clbInfo != null) {
			ClbBeanID clbId = clbInfo.getClbBeanID();
			int cmd = clbInfo.getCommand();
			
			CollapsedRemoteEventList collL = findList(clbId);
			// If the command (1) is supposed to make a clb bean then
			// make sure that there is a list for it.
			if (cmd == 1) {
				if (collL == null) {
					// create a new collL
					collL = new CollapsedRemoteEventList();
					collL.m_clbBeanID = new ClbBeanID(clbId);
					addChildList(collL);	
				} // else there is already the correct child here. 			
			} else if (cmd == 2) {
				// destroy command: if there is a child here then remove its list.
				if (collL != null) {
					removeChildList(collL);  
				}
			}
			
			synchronized(m_childClbBeanEvents) {
				// Now see if the command is old, and if it is remove it. Find it by its ClbBeanID.
				for (int i = m_childClbBeanEvents.size() - 1; i >= 0; i--) {
					RemoteViewEvent event = (RemoteViewEvent)m_childClbBeanEvents.elementAt(i);
					ClbBeanInfo evClbInfo = (ClbBeanInfo)event.getParameter();
					ClbBeanID id = evClbInfo.getClbBeanID();
					if (id.equals(clbId)) {
						m_childClbBeanEvents.removeElementAt(i);
						break;
					}
				}

				// Now that the old event for this clb bean is removed we can add in the command.
				m_childClbBeanEvents.addElement(newEvent);
			}
		}
	}

	//go through and take out all similar events that are stored
	private void collapseModelEvent(RemoteModelEvent newEvent, int page) {
		int index_to_insert = -1;

		//go through and destroy duplicate events
		Vector vec = getPageEvents(page);
		for (int i=vec.size()-1; i >=0; i--) {
			if (vec.elementAt(i) instanceof RemoteModelEvent) {
				RemoteModelEvent test = (RemoteModelEvent)vec.elementAt(i);
				
				//a create event (101) removes any stored destroy event (102)...
				if (newEvent.getEvent() == 101 &&
					test.getEvent() == 102) {
					vec.removeElement(test);
				
				//...otherwise..
				} else if (test.getEvent() == newEvent.getEvent() &&
					test.getEntityID() == newEvent.getEntityID()) {

					// If the event is a graphic modifier object then we want to merge it with the old version.					
					if (newEvent.getParameter() instanceof NodeModifier && 
					    test.getParameter() instanceof NodeModifier) {
						
						// if the force == true here then we will get information loss.
						((NodeModifier)newEvent.getParameter()).merge( (NodeModifier)test.getParameter(), false);
						// The loop runs downward, so the last index kept is the position of the
						// earliest match. The merged event then takes the place of the old one.
						// For example, with [A, old, C], old is removed at 1, leaving [A, C], and
						// new is inserted at 1, giving [A, new, C].
						index_to_insert = i;
					}
					
					vec.removeElement(test);
				}
			}

		}

		// now insert our NEW merged command into the list if we have to.
		if (index_to_insert > -1 && index_to_insert < vec.size()) {
			vec.insertElementAt(newEvent, index_to_insert);
		}
		else {
			vec.addElement(newEvent);
		}
	}
	
	
   	private Vector getPageEvents(int page) {

	   	// A lookup through this method creates and keeps an empty vector for a page it has not
	   	// seen before. The public per-page getter does not create one and returns null instead.
	   	Vector vec = (Vector)m_modelViewEvents.get(new Integer(page));
	   	if (vec == null) { 
		  	vec = new Vector();
		  	m_modelViewEvents.put(new Integer(page), vec);
		}
	  	return vec;
   	}

  	//** COMMON FUNCTIONS **//
  	 
	/**
	 * Remove all of the old events stored in this CollapsedRemoteEventList.
	 */
	public void clear() {
		// Events are removed from the whole tree, but the tree of child lists and their ids are
		// kept. Session and options events exist only at this level of the clear.
		clearAllRemoteModelViewEvents();
		clearAllChildClbBeanEvents();
		clearAllRemoteMarkupEvents();
		clearRemoteSessionEvents();
    	
	  	m_2dOptionsRemoteEvent		= null;
	  	m_3dOptionsRemoteEvent 		= null;
	  	m_ecadOptionsRemoteEvent	= null;
	}
    
	/**
	 * Reset this CollapsedRemoteEventList with a different 
	 * CollapsedRemoteEventList: all events are cleared and the tree of
	 * child lists is replaced by a copy of the given list's tree, without its events.
	 *
	 * @param collRemEvList The CollapsedRemoteEventList to reset this 
	 *						CollapsedRemoteEventList with.
	 */
	public void reset(CollapsedRemoteEventList collRemEvList) {
		clear();
		// The children are dropped first so that copyTreeStructure builds a fresh tree. That copy
		// also takes the given list's root ClbBeanID.
		m_childLists.removeAllElements();
		this.copyTreeStructure(collRemEvList);
	}	
	
	/**
	 * Copy all of the clbBeanIDs of this tree to the current tree.  Don't 
	 * dump the events into the tree.
	 *
	 * @param collRemEvList The CollapsedRemoteEventList to reset this 
	 *						CollapsedRemoteEventList with.
	 */
	private void copyTreeStructure(CollapsedRemoteEventList collRemEvList) {
		m_clbBeanID   = new ClbBeanID(collRemEvList.m_clbBeanID);
		Vector childVec = collRemEvList.m_childLists;
		
		for (int i = 0; i < childVec.size(); ++i) {
			CollapsedRemoteEventList child          = (CollapsedRemoteEventList) childVec.elementAt(i);				
			CollapsedRemoteEventList collRemEvL  = new CollapsedRemoteEventList();			
			this.addChildList(collRemEvL);
			collRemEvL.copyTreeStructure(child);
		}
	}
		   
	/**
	 * Use this method to get all the events stored internally in the collapsed remote event list
	 * in the optimal sequence.
	 */
    public RemoteEvent[] getEvents() {
		Vector vec = new Vector();
		addAllEvents(vec);
		RemoteEvent[] events = new RemoteEvent[vec.size()];
		vec.copyInto(events);
		return events;
	}
	/**
	 * Algorithm to add all the events into the vector in the optimal order.
	 */
	private void addAllEvents(Vector vec) {
		RemoteEvent evnts[] = getSessionRemoteEvents(); 
		int i;
		for (i=0; i < evnts.length; i++) {
			vec.addElement(evnts[i]); // add the session events first
		}
		evnts = getRemoteModelViewEvents(); 
		for (i=0; i < evnts.length; i++) {
			vec.addElement(evnts[i]); // add the model view events second
		}
		evnts = getRemoteMarkupEvents(); 
		for (i=0; i < evnts.length; i++) {
			vec.addElement(evnts[i]); // add the markup events third
		}

		// add the options events after them.
		if (m_2dOptionsRemoteEvent != null) {
			vec.addElement(m_2dOptionsRemoteEvent);
		}
		if (m_3dOptionsRemoteEvent != null) {
			vec.addElement(m_3dOptionsRemoteEvent);
		}
		if (m_ecadOptionsRemoteEvent != null) {
			vec.addElement(m_ecadOptionsRemoteEvent);
		}
		
		// the child lists' events come last
		for (int j=0; j < m_childLists.size(); j++) {
			((CollapsedRemoteEventList)m_childLists.elementAt(j)).addAllEvents(vec);
		}
	}
}
