/*
 * Feeds markup, view, state and child-bean events into a CollapsedRemoteEventList and checks,
 * through its getters, which events survive collapsing and in what order. It also checks that a
 * list built by the copy constructor holds the same events. Each test builds its own list, so the
 * tests share no state.
 */
package com.melsanor.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The collapsing rules: only the events needed to put a bean back in its state are kept. */
public class CollapsedRemoteEventListTest {

	/**
	 * The per-bean getters are queried with this ID, and every event added in these tests is
	 * expected under it.
	 */
	private static final ClbBeanID TOP = ClbBeanID.TOP_LEVEL_ID;

	@Test
	public void newerMarkupOfTheSameLineReplacesTheOlderAndClearsAll() {
		CollapsedRemoteEventList list = new CollapsedRemoteEventList();
		RemoteMarkupEvent a1 = new RemoteMarkupEvent(3, 1, 10);
		RemoteMarkupEvent a2 = new RemoteMarkupEvent(3, 1, 11);
		RemoteMarkupEvent b1 = new RemoteMarkupEvent(3, 2, 10);
		RemoteMarkupEvent a1again = new RemoteMarkupEvent(5, 1, 10);
		for (RemoteEvent e : new RemoteEvent[] { a1, a2, b1, a1again }) {
			list.add(e);
		}
		// a1again repeats a1's last two arguments, so a1 drops out. a2, with another last
		// argument, and b1, with another second argument, stay, and the survivors keep the order
		// in which they were added.
		assertArrayEquals(new RemoteEvent[] { a2, b1, a1again }, list.getRemoteMarkupEvents(TOP));

		RemoteMarkupEvent unfreeze = new RemoteMarkupEvent(19, 1, 99); // every line of source 1
		list.add(unfreeze);
		// a2 and a1again, both with source 1, are removed, and b1 with source 2 is left next to
		// the new event.
		assertArrayEquals(new RemoteEvent[] { b1, unfreeze }, list.getRemoteMarkupEvents(TOP));

		RemoteMarkupEvent clear = new RemoteMarkupEvent(17, 2, 0);
		list.add(clear);
		// Type 17 given for source 2 leaves only itself, so b1 is dropped along with the source-1
		// event.
		assertArrayEquals(new RemoteEvent[] { clear }, list.getRemoteMarkupEvents(TOP));
	}

	@Test
	public void viewEventsKeepTheNewestPerTypeWithGotoPageFirstAndCurrentPageLast() {
		CollapsedRemoteEventList list = new CollapsedRemoteEventList();
		RemoteViewEvent page2 = new RemoteViewEvent(7001, 1, 2, Integer.valueOf(2));
		RemoteViewEvent zoom = new RemoteViewEvent(7002, 1, 2, "old");
		RemoteViewEvent zoomAgain = new RemoteViewEvent(7002, 1, 2, "new");
		RemoteViewEvent options = new RemoteViewEvent(7008, 1, 2, "options");
		RemoteViewEvent page1Zoom = new RemoteViewEvent(7002, 1, 1, "p1");
		list.add(zoom);
		list.add(page2);
		list.add(zoomAgain);
		list.add(options);
		list.add(page1Zoom);
		// Of zoom and zoomAgain, which share type and page, only the newer one is kept. options is
		// returned by its own getter, and page1Zoom, although added last, still comes first.
		assertArrayEquals(new RemoteEvent[] { page1Zoom, page2, zoomAgain }, list.getRemoteModelViewEvents(TOP));
		assertArrayEquals(new RemoteEvent[] { options }, new RemoteEvent[] { list.getOptionsRemoteEvent(TOP) });

		list.add(new RemoteViewEvent(7000, 1, 0, Boolean.FALSE)); // clears every page
		assertArrayEquals(new RemoteEvent[0], list.getRemoteModelViewEvents(TOP));
	}

	@Test
	public void disconnectResetsTheBeanAndKeepsOnlyTheNewestDisconnect() {
		CollapsedRemoteEventList list = new CollapsedRemoteEventList();
		RemoteStateEvent joined = new RemoteStateEvent(1, 1, null);
		RemoteStateEvent first = new RemoteStateEvent(13, 1, null);
		RemoteStateEvent second = new RemoteStateEvent(13, 2, null);
		list.add(joined);
		list.add(first);
		list.add(new RemoteMarkupEvent(3, 1, 10));
		list.add(new RemoteViewEvent(7002, 1, 1, "zoom"));
		list.add(second);
		// first and second share their type, so only the newer one, second, stays next to joined.
		assertArrayEquals(new RemoteEvent[] { joined, second }, list.getSessionRemoteEvents());
		// The markup and view events added between first and second are gone as well.
		assertArrayEquals(new RemoteEvent[0], list.getRemoteMarkupEvents(TOP));
		assertArrayEquals(new RemoteEvent[0], list.getRemoteModelViewEvents(TOP));
	}

	@Test
	public void copyReplaysAChildBeanEventOnce() {
		CollapsedRemoteEventList list = new CollapsedRemoteEventList();
		RemoteViewEvent child = new RemoteViewEvent(8000, 1, 0,
				new ClbBeanInfo(null, new ClbBeanID(1, 5), TOP, ClbBeanInfo.CHILD_CLBBEAN_ADDED));
		list.add(child);
		list.add(new RemoteViewEvent(7002, 1, 1, "p1"));
		list.add(new RemoteViewEvent(7002, 1, 2, "p2"));

		CollapsedRemoteEventList copy = new CollapsedRemoteEventList(list);
		assertArrayEquals(list.getEvents(), copy.getEvents());
		int count = 0;
		for (RemoteEvent e : copy.getEvents()) {
			if (e == child) {
				count++;
			}
		}
		// The child-bean event must appear once in the copy, not a second time from being
		// replayed.
		assertEquals(1, count);
	}
}
