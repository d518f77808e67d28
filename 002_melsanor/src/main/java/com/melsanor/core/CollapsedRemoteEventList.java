package com.melsanor.core;

import java.util.Vector;

/**
This class represents an optimized list of remote events for an application
bean.  After the bean is off screen, the original events are not needed and
we can hold on to the minimum required to put the bean back in the same
state.  Only the most recent event for a given action (e.g. a draw or line
turn off or a model move that overrides the previous one) are saved.
*/

public class CollapsedRemoteEventList implements java.io.Serializable {
    /**
     * Fixed serial version keeps serialized event lists compatible while the layout is unchanged.
     */
    static final long serialVersionUID = 6747760981358375551L;

    /**
     * Session events are held once at the root. Markup, model/view, options and child-bean events
     * are held per bean node in a tree of child lists keyed by m_clbBeanID.
     */
    private final java.util.Vector m_sessionEvents     = new java.util.Vector();

    private final java.util.Vector m_markupEvents      = new java.util.Vector();

    /**
     * Maps an Integer page number to a Vector of that page's model and view events.
     */
    private final java.util.Hashtable m_modelViewEvents   = new java.util.Hashtable(
        11);

    private final java.util.Vector    m_childClbBeanEvents = new java.util.Vector(
        2);

    private RemoteEvent         m_optionsRemoteEvent = null;

    /**
     * -1 means no current page, until a 7001 view event or a disconnect sets it.
     */
    private int                 m_currentPage = -1;

    private ClbBeanID             m_clbBeanID = ClbBeanID.TOP_LEVEL_ID;

    private java.util.Vector            m_childLists        = new java.util.Vector(
        1);

    public CollapsedRemoteEventList() {
    }

/**
Construct a new CollapsedRemoteEventList by copying info from the object
toCopy.

@param toCopy   The CollapsedRemoteEventList to be copied.
*/

    public CollapsedRemoteEventList(CollapsedRemoteEventList toCopy) {
        // Session events are copied only at the root. copyFrom recurses into children without
        // them.
        setRemoteSessionEvents(toCopy.getSessionRemoteEvents());
        copyFrom(toCopy);
    }

    private void copyFrom(CollapsedRemoteEventList toCopy) {
        // Copy the model view event info from the object to copy.
        m_currentPage = toCopy.m_currentPage;
        m_clbBeanID = new ClbBeanID(toCopy.m_clbBeanID);

        // getMarkupEvents creates a RemoteMarkupEvent array, so this cast succeeds. Events are
        // shared, only the containers are new.
        setMarkupEvents((RemoteMarkupEvent[]) toCopy.getMarkupEvents());

        java.util.Enumeration enumeration = toCopy.m_modelViewEvents.keys();

        while (enumeration.hasMoreElements()) {
            int key = ((Integer) enumeration.nextElement()).intValue();
            Vector toCopyPage =
                (Vector) toCopy.m_modelViewEvents.get(new Integer(key));
            RemoteEvent pageCopy[];

            synchronized (toCopyPage) {
                pageCopy = new RemoteEvent[toCopyPage.size()];
                toCopyPage.copyInto(pageCopy);
            }

            setModelViewEvents(pageCopy, key);
        }

        synchronized (toCopy.m_childClbBeanEvents) {
            for (int i = 0; i < toCopy.m_childClbBeanEvents.size(); i++) {
                m_childClbBeanEvents.addElement(
                    toCopy.m_childClbBeanEvents.elementAt(i));
            }
        }

        m_optionsRemoteEvent = toCopy.m_optionsRemoteEvent;

        // Copy child lists.
        java.util.Vector childLists = toCopy.m_childLists;

        for (int i = 0; i < childLists.size(); i++) {
            CollapsedRemoteEventList toCopyChild =
                (CollapsedRemoteEventList) childLists.elementAt(i);
            CollapsedRemoteEventList child = new CollapsedRemoteEventList();

            // The child is attached before it is filled. Each copied child gets its own ClbBeanID
            // through its own copyFrom.
            addChildList(child);

            child.copyFrom(toCopyChild);
        }
    }

    private void addChildList(CollapsedRemoteEventList childList) {
        m_childLists.addElement(childList);
    }
    private void removeChildList(CollapsedRemoteEventList childList) {
        m_childLists.removeElement(childList);
    }
    private void setCurrentPage(int newPage) {
        m_currentPage = newPage;
    }
    private int getLocalCurrentPage() {
        return m_currentPage;
    }

/**
Get the current page for a bean.

@param beanID   The bean id for the application bean.
@return         The current page number.
*/

    public int getCurrentPage(ClbBeanID beanID) {
        int                        currentPage = -1;

        CollapsedRemoteEventList list = findBeanList(beanID);

        if (list != null) {
            currentPage = list.getLocalCurrentPage();
        }

        return currentPage;
    }

    /**
     * Depth-first search of this node and its descendants. Returns null when no node has the bean
     * ID.
     */
    private CollapsedRemoteEventList findBeanList(ClbBeanID beanID) {
        if (m_clbBeanID.equals(beanID)) {
            return this;
        }

        CollapsedRemoteEventList beanList = null;

        for (int i = 0; i < m_childLists.size(); i++) {
            CollapsedRemoteEventList childList =
                (CollapsedRemoteEventList) m_childLists.elementAt(i);
            beanList = childList.findBeanList(beanID);

            if (beanList != null) {
                break;
            }
        }

        return beanList;
    }

/**
Add the specified remote event to the list. This method is a duplicate
of addRemoteEvent, and was included to enable a more succinct API.

@param event    The event to be added.
@see #addRemoteEvent
*/

    public void add(RemoteEvent event) {
        addRemoteEvent(event);
    }

/**
Add the specified remote event to the list.

@param event    The event to be added.
@see #add
*/

    public void addRemoteEvent(RemoteEvent event) {
        // Sort the remote event into the appropriate list.
        if ((event instanceof RemoteStateEvent)
                || (event instanceof RemoteMessageEvent)) {
            addSessionEvent(event);
        }
        else {
            CollapsedRemoteEventList list = findBeanList(event.getClbBeanID());

            if (list != null) {
                if (event instanceof RemoteMarkupEvent) {
                    list.addMarkupEvent((RemoteMarkupEvent) event);
                }
                else {
                    list.addModelViewEvent(event);
                }
            }
        }
    }

/**
Get an array of all of the remote events that stored internally with the
session events and return them.

@return     An array of RemoteEvent objects representing the internal
			declared session events.
@see #setRemoteSessionEvents
*/

    public RemoteEvent[] getSessionRemoteEvents() {
        RemoteEvent events[];

        synchronized (m_sessionEvents) { // Get the event array.
            events = new RemoteEvent[m_sessionEvents.size()];

            m_sessionEvents.copyInto(events);
        }

        return events;
    }

    private void addSessionEvent(RemoteEvent event) { // Always take the newest disconnect event.
        synchronized (m_sessionEvents) {
            // Event code 13 resets the bean: the page, model/view and markup events of this node
            // are cleared, and only the newest 13 is kept in the session events.
            if ((event instanceof RemoteStateEvent)
                    && (((RemoteStateEvent) event).getEvent() == RemoteStateEvent.SET_FILE)) {
                setCurrentPage(-1);
                clearModelViewEvents();
                clearMarkupEvents();

                // Remove the old disconnect events.
                for (int i = m_sessionEvents.size() - 1; i >= 0; i--) {
                    if (((RemoteEvent) m_sessionEvents.elementAt(i)).getEvent()
                            == RemoteStateEvent.SET_FILE) {
                        m_sessionEvents.removeElementAt(i);
                    }
                }
            }

            // Add the event.
            m_sessionEvents.addElement(event);
        }
    }

/**
Set the internal session remote events to be the events passed. Used to
set states from an external state.

@param events   An array of RemoteEvent objects used to set up the session.
@see #getSessionRemoteEvents
*/

    public void setRemoteSessionEvents(RemoteEvent events[]) {
        // Throws on null, so the later null check below never fails.
        if (events == null) {
            throw new IllegalArgumentException(
                "events is null in setRemoteSessionEvents");
        }

        // Set the session events from the array of remote events passed.
        synchronized (m_sessionEvents) {
            clearSessionEvents();

            if (events != null) {
                for (int i = 0; i < events.length; i++) {
                    m_sessionEvents.addElement(events[i]);
                }
            }
        }
    }

    private void clearSessionEvents() {
        synchronized (m_sessionEvents) {
            m_sessionEvents.removeAllElements();
        }
    }

    private RemoteEvent[] getMarkupEvents() {
        RemoteEvent events[];

        synchronized (m_markupEvents) { // Get the event array.
            // Allocated as RemoteMarkupEvent[] so copyFrom's downcast works. Any non-markup
            // element would throw ArrayStoreException.
            events = new RemoteMarkupEvent[m_markupEvents.size()];

            m_markupEvents.copyInto(events);
        }

        return events;
    }

    public RemoteEvent[] getRemoteMarkupEvents(ClbBeanID beanID) {
        CollapsedRemoteEventList beanList = findBeanList(beanID);

        if (beanList != null) {
            return beanList.getMarkupEvents();
        }

        return null;
    }

    private void addMarkupEvent(RemoteMarkupEvent mrme) {
        synchronized (m_markupEvents) {
            // Must run before the add so the new event does not supersede itself.
            removeSupersededMarkup(mrme);
            m_markupEvents.addElement(mrme);   // Add the next event to the list.
        }
    }

    private void setMarkupEvents(RemoteMarkupEvent[] events) {
        if (events == null) {
            throw new IllegalArgumentException(
                "events are null in setRemoteMarkupEvents");
        }

        synchronized (m_markupEvents) {
            clearMarkupEvents();

            // Set the markup events from the event array passed.
            m_markupEvents.removeAllElements();

            for (int i = 0; i < events.length; i++) {
                m_markupEvents.addElement(events[i]);
            }
        }
    }

/**
   Clears this bean's list of markup events.
*/
    private void clearMarkupEvents() {
        synchronized (m_markupEvents) {
            m_markupEvents.removeAllElements();
        }
    }

/**
   Clear all of the markup events in the tree rooted at this node in the bean tree.
*/
    private void clearMarkupTree() {
        clearMarkupEvents();

        for (int i = 0; i < m_childLists.size(); i++) {
            ((CollapsedRemoteEventList) m_childLists.elementAt(i))
                .clearMarkupTree();
        }
    }

    private void addModelViewEvent(RemoteEvent event) {
        synchronized (m_modelViewEvents) {
            if (event instanceof RemoteViewEvent) {
                RemoteViewEvent vwe = (RemoteViewEvent) event;

                // Code 8000 carries child-bean creation or removal and goes into the child-bean
                // list, not into a page.
                if (vwe.getEvent() == RemoteViewEvent.ONCHILDEVENT) {
                    addChildBeanEvent(vwe);
                }
                else {
                    addViewEvent(vwe, vwe.getPage());
                }
            }
            else if (event instanceof RemoteModelEvent) {
                RemoteModelEvent mode = (RemoteModelEvent) event;

                addModelEvent(mode, mode.getPage());
            }
        }
    }

    /**
     * Replaces the page's vector contents. It creates the vector if it is missing.
     */
    private void setModelViewEvents(RemoteEvent events[], int page) {
        if (events == null) {
            throw new IllegalArgumentException("events are null");
        }

        synchronized (m_modelViewEvents) {
            Vector pageEvents = getModelViewVector(page);

            // Set the model view events from the array passed.
            pageEvents.removeAllElements();

            if (events != null) {
                for (int i = 0; i < events.length; i++) {
                    pageEvents.addElement(events[i]);
                }
            }
        }
    }

    public RemoteEvent getOptionsRemoteEvent(ClbBeanID beanID) {
        CollapsedRemoteEventList beanList = findBeanList(beanID);

        if (beanList != null) {
            return beanList.m_optionsRemoteEvent;
        }

        return null;
    }

    public void setOptionsRemoteEvent(ClbBeanID beanID, RemoteEvent options) {
        CollapsedRemoteEventList beanList = findBeanList(beanID);

        if (beanList != null) {
            beanList.m_optionsRemoteEvent = options;
        }
    }

    public RemoteEvent[] getRemoteModelViewEvents(ClbBeanID beanID) {
        CollapsedRemoteEventList beanList = findBeanList(beanID);

        if (beanList != null) {
            return beanList.collectModelViewEvents();
        }

        return null;
    }

/**
   Collect all of the events for this bean's model view vector into a single array.
   The events of the current page come last.
*/

    private RemoteEvent[] collectModelViewEvents() {
        // Output order: child-bean events first, then other pages in Hashtable order
        // (unspecified), then the current page last so replay leaves that page showing.
        int         curPage = getLocalCurrentPage();
        Vector      viewEvents = new Vector();

        synchronized (m_childClbBeanEvents) {
            for (int i = 0; i < m_childClbBeanEvents.size(); i++) {
                viewEvents.addElement(m_childClbBeanEvents.elementAt(i));
            }
        }

        Integer                   current     = null;
        java.util.Enumeration enumeration = m_modelViewEvents.keys();

        while (enumeration.hasMoreElements()) {
            Integer page = (Integer) enumeration.nextElement();

            if (page.intValue() != getLocalCurrentPage()) {
                Vector events = (Vector) m_modelViewEvents.get(page);

                // Skip pages that hold only a goto page event.
                if ((events.size() != 1)
                        || (((RemoteEvent) events.elementAt(0)).getEvent()
                            != RemoteViewEvent.ONPAGECHANGED)) {
                    java.util.Enumeration enum2 = events.elements();

                    while (enum2.hasMoreElements()) {
                        Object event = enum2.nextElement();

                        viewEvents.addElement(event);
                    }
                }
            }
            else {
                current = page;
            }
        }

        if (current != null) {
            Vector       events = (Vector) m_modelViewEvents.get(current);
            java.util.Enumeration enum2 = events.elements();

            while (enum2.hasMoreElements()) {
                viewEvents.addElement(enum2.nextElement());
            }
        }

        RemoteEvent returnEvents[] = new RemoteEvent[viewEvents.size()];
        viewEvents.copyInto(returnEvents);
        return returnEvents;
    }

    public RemoteEvent[] getRemoteModelViewEvents(ClbBeanID beanID, int page) {
        CollapsedRemoteEventList beanList = findBeanList(beanID);

        if (beanList != null) {
            return beanList.getModelViewEvents(page);
        }

        return null;
    }

    /**
     * Returns null when the page has no vector. Otherwise the child-bean events come before that
     * page's events.
     */
    private RemoteEvent[] getModelViewEvents(int page) {
        RemoteEvent events[] = null;

        synchronized (m_modelViewEvents) { // Get the current page vector of events.
            Vector pageEvents =
                (Vector) m_modelViewEvents.get(new Integer(page));

            if (pageEvents != null) {
                synchronized (m_childClbBeanEvents) { // Convert to an array, copying in child bean events first.
                    events = new RemoteEvent[pageEvents.size()
                            + m_childClbBeanEvents.size()];

                    int index = 0;

                    for (int i = 0; i < m_childClbBeanEvents.size(); i++) {
                        events[index] =
                            (RemoteEvent) m_childClbBeanEvents.elementAt(i);
                        index++;
                    }

                    for (int i = 0; i < pageEvents.size(); i++) { // Assign each page event to the next array location.
                        events[index] =
                            (RemoteEvent) pageEvents.elementAt(i);
                        index++;
                    }
                }
            }
        }

        return events;    // Return the event array.
    }

    private void clearModelViewEvents() {
        synchronized (m_modelViewEvents) {
            m_modelViewEvents.clear();
        }
    }

    private void clearModelViewTree() {
        clearModelViewEvents();

        for (int i = 0; i < m_childLists.size(); i++) {
            ((CollapsedRemoteEventList) m_childLists.elementAt(i))
                .clearModelViewTree();
        }
    }

    private void clearChildBeanEvents() {
        synchronized (m_childClbBeanEvents) {
            m_childClbBeanEvents.removeAllElements();
        }
    }

    private void clearChildBeanTree() {
        clearChildBeanEvents();

        for (int i = 0; i < m_childLists.size(); i++) {
            ((CollapsedRemoteEventList) m_childLists.elementAt(i))
                .clearChildBeanTree();
        }
    }

    private void removeSupersededMarkup(RemoteMarkupEvent mrme) {
        // Code 19 removes every markup from the same source, regardless of line ID.
        boolean bUnfreezeLines = mrme.getEvent() == 19;

        switch (mrme.getEvent()) {

            // Clear old lines.
            case 3 :
            case 5 :
            case 19 :
            case 22 :

                // Clear the old events with the same source ID and line ID
                // (or with the same source ID only, when unfreezing).
                for (int i = m_markupEvents.size() - 1; i >= 0; i--) {
                    if (((RemoteMarkupEvent) m_markupEvents.elementAt(i))
                            .getSourceID() == mrme.getSourceID()) {
                        if (((RemoteMarkupEvent) m_markupEvents.elementAt(i))
                                .getID() == mrme.getID() || bUnfreezeLines) {
                            m_markupEvents.removeElementAt(i);
                        }
                    }
                }

                break;

            // Clear all the markup events.
            case 17 :
                clearMarkupEvents();
                break;

            default :
                break;
        }
    }

    private void addViewEvent(RemoteViewEvent vwe, int page) {
        switch (vwe.getEvent()) {

            // Add the event to the ViewEventList. Clear old events first if needed.
            case RemoteViewEvent.ONREGENERATE :
                // 7000 is never stored. A Boolean false parameter clears all pages of this bean.
                if ((vwe.getParameter() instanceof Boolean)
                        && !((Boolean) vwe.getParameter()).booleanValue()) {
                    clearModelViewEvents();
                }

                return;

            case RemoteViewEvent.ONPAGECHANGED :
                // 7001's parameter must be an Integer, otherwise the cast throws. It then replaces
                // the page's earlier 7001 below.
                setCurrentPage(((Integer) vwe.getParameter()).intValue());
                break;

            case RemoteViewEvent.ONOPTIONSCHANGED :
                // 7008 is kept per bean outside the page lists, and the newest one wins.
                m_optionsRemoteEvent = vwe;

                return;

            case RemoteViewEvent.ONOVERLAYMODIFIED :
                addOverlayEvent(vwe, page);

                return;

            default :
                break;
        } // Get the current page vector of remote events.

        Vector pageEvents = getModelViewVector(page);

        // Remove the old ViewEvent with the same event type.
        for (int i = pageEvents.size() - 1; i >= 0; i--) {
            RemoteEvent event = (RemoteEvent) pageEvents.elementAt(i);

            if ((event instanceof RemoteViewEvent)
                    && (event.getEvent() == vwe.getEvent())) {
                pageEvents.removeElement(event);
            }
        }

        // Add the new ViewEvent.
        if (vwe.getEvent() == RemoteViewEvent.ONPAGECHANGED) {
            // Goto-page stays first on its page so it replays before that page's other events.
            pageEvents.insertElementAt(vwe, 0);
        }
        else {
            pageEvents.addElement(vwe);
        }
    }

    private void addOverlayEvent(RemoteViewEvent vwe, int page) {
        Vector     pageEvents = getModelViewVector(page);
        OverlayInfo oinf       = (OverlayInfo) vwe.getParameter();
        long       overlayID  = oinf.id;

        // Remove the old overlay event with the same id, if present.
        for (int i = pageEvents.size() - 1; i >= 0; i--) {
            RemoteEvent event = (RemoteEvent) pageEvents.elementAt(i);

            if ((event instanceof RemoteViewEvent)
                    && (event.getEvent() == RemoteViewEvent.ONOVERLAYMODIFIED)) {
                OverlayInfo oinf2 =
                    (OverlayInfo) ((RemoteViewEvent) event).getParameter();

                // Only the first matching overlay is removed, and only when the old one has a
                // non-null docID.
                if ((oinf2.docID != null) && (oinf2.id == overlayID)) {
                    pageEvents.removeElement(event);
                    break;
                }
            }
        }

        // Add the new overlay event.
        pageEvents.addElement(vwe);
    }

    private void addChildBeanEvent(RemoteViewEvent vwe) {
        ClbBeanInfo info = (ClbBeanInfo) vwe.getParameter();

        if (info != null) {
            ClbBeanID beanID = info.getClbBeanID();
            int       cmd    = info.getCommand();

            CollapsedRemoteEventList list = findBeanList(beanID);

            // Command 1 adds a child node if the bean is unknown. Command 2 removes the child
            // node, but only when it is a direct child of this node.
            if (cmd == 1) {
                if (list == null) {
                    CollapsedRemoteEventList beanList =
                        new CollapsedRemoteEventList();

                    beanList.m_clbBeanID = new ClbBeanID(beanID);
                    addChildList(beanList);
                }
            }
            else if (cmd == 2) {
                if (list != null) {
                    removeChildList(list);
                }
            }

            synchronized (m_childClbBeanEvents) {
                Vector childClbBeanEvents =
                    m_childClbBeanEvents;
                Integer key = null;

                // Keeps one 8000 event per bean ID, the newest. The event is recorded for any
                // command, including removal.
                for (int i = childClbBeanEvents.size() - 1; i >= 0; i--) {
                    ClbBeanInfo cbinf =
                        (ClbBeanInfo) ((RemoteViewEvent)
                            childClbBeanEvents.elementAt(i)).getParameter();

                    if (cbinf.getClbBeanID().equals(beanID)) {
                        childClbBeanEvents.removeElementAt(i);
                        break;
                    }
                }

                childClbBeanEvents.addElement(vwe);
            }
        }
    }

    private void addModelEvent(RemoteModelEvent mode, int page) {
        Vector             pageEvents = getModelViewVector(page);
        RemoteModelEvent   mode0 = null;
        int                addPos = -1;

        // Remove the superseded model events.
        for (int i = pageEvents.size() - 1; i >= 0; i--) {
            if (pageEvents.elementAt(i) instanceof RemoteModelEvent) {
                mode0 = (RemoteModelEvent) pageEvents.elementAt(i);

                // A 101 model event supersedes any 102 event on the page.
                if ((mode.getEvent() == RemoteModelEvent.ONTREECHANGED) &&
                        (mode0.getEvent() == RemoteModelEvent.ONNODECHANGED)) {
                    pageEvents.removeElement(mode0);
                }
                else if ((mode0.getEvent() == mode.getEvent()) &&
                        (mode0.getEntityID() == mode.getEntityID())) {
                    // When both parameters are NodeModifiers, the new event merges in the old one
                    // and takes its slot. Example: a match at index 2 with 5 events gives removal,
                    // then insertion at 2.
                    if ((mode.getParameter() instanceof NodeModifier) &&
                            (mode0.getParameter() instanceof NodeModifier)) {
                        // Merge the old modifier into the new one, which takes its original position.
                        ((NodeModifier) mode.getParameter()).merge(
                                                                   ((NodeModifier) mode0
                                                                       .getParameter()),
                                                                   false);
                        addPos = i;
                    }

                    pageEvents.removeElement(mode0);
                }
            }
        }

        // Later removals at lower indexes may shrink the vector, so the slot is checked and the
        // event is appended if the slot is past the end.
        if ((addPos > -1) && (addPos < pageEvents.size())) {
            pageEvents.insertElementAt(mode, addPos);
        }
        else {
            pageEvents.addElement(mode);
        }
    }

    /**
     * Creates and registers an empty vector on first use, so callers can append to the result
     * directly.
     */
    private Vector getModelViewVector(int page) {
        Vector pageEvents =
                (Vector) m_modelViewEvents.get(new Integer(page));

        if (pageEvents == null) {
            pageEvents = new Vector();
            m_modelViewEvents.put(new Integer(page), pageEvents);
        }

        return pageEvents;
    }

    /**
     * Bean nodes and IDs are kept, and only events are cleared. Options are cleared only on this
     * node, not on children.
     */
    public void clear() {
        clearModelViewTree();
        clearChildBeanTree();
        clearMarkupTree();
        clearSessionEvents();
        m_optionsRemoteEvent = null;
    }

/**
   Clear this object's data and copy the bean tree of list into it.
*/

    public void reset(CollapsedRemoteEventList list) {
        clear();
        // Children are dropped so copyBeanTree rebuilds the bean tree, with IDs only and no
        // events.
        m_childLists.removeAllElements();

        copyBeanTree(list);
    }

    private void copyBeanTree(CollapsedRemoteEventList list) {
        m_clbBeanID = new ClbBeanID(list.m_clbBeanID);

        java.util.Vector childLists = list.m_childLists;

        for (int i = 0; i < childLists.size(); i++) {
            CollapsedRemoteEventList toCopyChild =
                (CollapsedRemoteEventList) childLists.elementAt(i);
            CollapsedRemoteEventList child = new CollapsedRemoteEventList();

            addChildList(child);

            child.copyBeanTree(toCopyChild);
        }
    }

    public RemoteEvent[] getEvents() {
        java.util.Vector events = new java.util.Vector();

        collectEvents(events);

        RemoteEvent array[] = new RemoteEvent[events.size()];

        events.copyInto(array);

        return array;
    }

    /**
     * Pre-order traversal: this node's session, model/view, markup and options events, then each
     * child's. Children add their own, normally empty, session lists.
     */
    private void collectEvents(java.util.Vector events) {
        RemoteEvent array[] = getSessionRemoteEvents();

        for (int i = 0; i < array.length; i++) {
            events.addElement(array[i]);
        }

        array = collectModelViewEvents();

        for (int i = 0; i < array.length; i++) {
            events.addElement(array[i]);
        }

        array = getMarkupEvents();

        for (int i = 0; i < array.length; i++) {
            events.addElement(array[i]);
        }

        if (m_optionsRemoteEvent != null) {
            events.addElement(m_optionsRemoteEvent);
        }

        for (int i = 0; i < m_childLists.size(); i++) {
            CollapsedRemoteEventList child =
                (CollapsedRemoteEventList) m_childLists.elementAt(i);

            child.collectEvents(events);
        }
    }
}   // End of the CollapsedRemoteEventList class
