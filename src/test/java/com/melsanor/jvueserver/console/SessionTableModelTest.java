package com.melsanor.jvueserver.console;

import static org.junit.Assert.assertEquals;

import com.melsanor.core.SessionID;
import com.melsanor.jvueserver.util.SessionInfo;

import java.util.concurrent.CyclicBarrier;

import org.junit.Test;

public class SessionTableModelTest {

	/**
	 * On attach the console refills the table from getSessionInfo (its attach thread) while the
	 * server's state event adds the same sessions (RMI thread): the session is listed once.
	 */
	@Test
	public void attachAndServerStateEventListASessionOnce() throws Exception {
		// Many rounds make it likely that the two threads interleave in every order.
		for (int i = 0; i < 20000; i++) {
			SessionTableModel model = new SessionTableModel();
			// The table starts as it was before the attach, already listing the session.
			model.addStatusEntry(alice());
			// The barrier releases both threads at the same moment.
			CyclicBarrier start = new CyclicBarrier(2);
			Thread attach = new Thread(() -> {
				await(start);
				model.clearStatusEntries();
				model.addStatusEntry(alice());
			});
			Thread event = new Thread(() -> {
				await(start);
				model.addStatusEntry(alice());
			});
			attach.start();
			event.start();
			attach.join();
			event.join();
			// A duplicate row from the race would make the count 2.
			assertEquals("round " + i, 1, model.getRowCount());
		}
	}

	/** A copy of the same session, as each call or event brings its own. */
	private static SessionInfo alice() {
		// Each call returns a new object, so the model has to match sessions by their data, not by
		// object identity.
		return new SessionInfo(0, new SessionID(4242), "alice", "10.0.0.7", 0, System.currentTimeMillis(), 30, null);
	}

	private static void await(CyclicBarrier barrier) {
		try {
			barrier.await();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
