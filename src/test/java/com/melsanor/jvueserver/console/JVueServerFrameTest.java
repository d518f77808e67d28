package com.melsanor.jvueserver.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melsanor.core.DocID;
import com.melsanor.core.SessionID;
import com.melsanor.jvueserver.AdminManager;
import com.melsanor.jvueserver.JVueServer;
import com.melsanor.jvueserver.ServerProcess;
import com.melsanor.jvueserver.event.ServerEvent;
import com.melsanor.jvueserver.util.SessionInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/** The console window (JVueServer -u) and its screens; needs a display (xvfb-run -a). */
public class JVueServerFrameTest {

	@Before
	public void needsDisplay() {
		// Skipped rather than failed when there is no display.
		Assume.assumeFalse("needs a display (xvfb-run -a)", GraphicsEnvironment.isHeadless());
	}

	@After
	public void closeWindows() throws Exception {
		// Every window is disposed so that window() and anywhere() in the next test do not find
		// one left over from this test.
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	@Test
	public void consoleActsOnARunningServer() throws Exception {
		Properties settings = AdminManagerTest.loopback();
		settings.setProperty("console.session.close.allowed", "true");
		// with one document process (-m1)
		try (ServerProcess server = new ServerProcess(AdminManagerTest.savedSession("alice", 4242, "10.0.0.7"), settings, "-m1")) {
			// The console runs in this JVM and is pointed at the server's own properties file.
			JVueServer.main(new String[] { "-u", "-p" + new File(server.home, "jvueserver.properties") });
			JVueServerFrame frame = (JVueServerFrame) waitFor(() -> window(JVueServerFrame.class));
			JButton shutdown = find(frame, JButton.class, b -> "Shutdown".equals(b.getText()));
			// The document process button is labelled by its number ("1" with -m1) and is green
			// while that process is up.
			JButton docServer = waitFor(() -> find(frame, JButton.class, b -> "1".equals(b.getText()) && Color.green.equals(b.getBackground())));
			// Shutdown becomes enabled only once the console is attached to the server.
			waitFor(() -> shutdown.isEnabled() ? shutdown : null);

			// the session table lists the server's session
			JTable table = find(frame, JTable.class, t -> true);
			assertEquals(1, table.getRowCount());
			assertEquals("alice@10.0.0.7", table.getValueAt(0, 0));
			// A loopback host is shown with "(local)".
			assertEquals("127.0.0.1 (local)", table.getValueAt(0, 2));

			// primary button: the load information
			click(find(frame, JButton.class, b -> "P".equals(b.getText())));
			JEditorPane load = waitFor(() -> find(window(JDialog.class), JEditorPane.class, p -> true));
			assertTrue(load.getText(), load.getText().contains("Build:"));
			SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(load).dispose());

			// Restart on the process button: the document process goes down (red) and comes back (green)
			List<Color> colours = new ArrayList<Color>();
			// Every background change is recorded, because polling alone could miss a short red
			// phase.
			docServer.addPropertyChangeListener("background", e -> colours.add((Color) e.getNewValue()));
			click(docServer);
			click(waitFor(() -> anywhere(JMenuItem.class, m -> "Restart".equals(m.getText()) && m.isShowing())));
			// The condition needs a red to have been seen and a green that comes after the first
			// red.
			waitFor(() -> colours.contains(Color.red) && colours.lastIndexOf(Color.green) > colours.indexOf(Color.red) ? colours : null);

			// End Session sends the session of the row to the server
			AdminManager manager = AdminManagerTest.lookup(server);
			List<Object> closed = new ArrayList<Object>();
			// The proxy forwards every call to the real manager and records only the argument of
			// closeSession.
			frame.setAdminManager((AdminManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AdminManager.class },
					(proxy, method, args) -> {
						if ("closeSession".equals(method.getName())) {
							closed.add(args[0]);
						}
						return method.invoke(manager, args);
					}));
			// (a right click does not select the row in a JTable; the click on row 0 alone must do)
			mouseClick(table, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3, 1);
			click(waitFor(() -> anywhere(JMenuItem.class, m -> "End Session".equals(m.getText()) && m.isShowing())));
			waitFor(() -> closed.isEmpty() ? null : closed);
			assertEquals(new SessionID(4242), closed.get(0));

			// License: the serial number is asked first and refused, so the licence dialog never opens
			click(find(frame, JButton.class, b -> "License".equals(b.getText())));
			CustomerInformationDialog customer = (CustomerInformationDialog) waitFor(() -> window(CustomerInformationDialog.class));
			// The fields are filled on the event thread.
			SwingUtilities.invokeAndWait(() -> customer.setCustomerInformation(new String[] { "Ann", "Acme", "SN-1" }));
			click(waitFor(() -> find(customer, JButton.class, b -> "OK".equals(b.getText()) && b.isEnabled())));
			JOptionPane warning = waitFor(() -> find(window(JDialog.class), JOptionPane.class, p -> true));
			assertTrue(String.valueOf(warning.getMessage()).contains("serial number is invalid"));
			click(find(warning, JButton.class, b -> "OK".equals(b.getText())));
			// After the warning the customer dialog opens again as a new window, so the loop waits
			// for one that is not the first dialog.
			Window again = waitFor(() -> {
				Window w = window(CustomerInformationDialog.class);
				return w != customer ? w : null;
			});
			// The reopened dialog still holds the user that was entered.
			assertEquals("Ann", find(again, JTextField.class, f -> true).getText());
			click(find((Container) again, JButton.class, b -> "Cancel".equals(b.getText())));
			waitFor(() -> again.isShowing() ? null : again);
			assertNull(window(LicenseDialog.class));
			assertFalse(new File(server.home, "csireg.ini").exists());

			// a key typed in the licence dialog is refused by the server
			SwingUtilities.invokeLater(() -> new LicenseDialog(frame, null).setVisible(true));
			LicenseDialog licence = (LicenseDialog) waitFor(() -> window(LicenseDialog.class));
			SwingUtilities.invokeAndWait(() -> find(licence, JTextField.class, f -> f.isEditable()).setText("ABCD-1234"));
			click(find(licence, JButton.class, b -> "Ok".equals(b.getText())));
			waitFor(() -> licence.isShowing() ? null : licence);
			try {
				// The key the dialog gives back is sent to the real manager, which must refuse it.
				manager.addServerLicense(licence.getNewLicenseKey());
				fail("licence key accepted");
			} catch (RemoteException e) {
				// refused
			}

			// Shutdown stops the server and clears the session table
			click(shutdown);
			assertTrue("server still running", server.process().waitFor(30, TimeUnit.SECONDS));
			// The OS keeps only the low 8 bits of an exit status, so exit code 2002 is seen as
			// 2002 & 0xFF = 210.
			assertEquals(2002 & 0xFF, server.process().exitValue());
			// The wait ends only when Shutdown is disabled and the table is empty.
			waitFor(() -> shutdown.isEnabled() || table.getRowCount() > 0 ? null : shutdown);
		}
	}

	@Test
	public void sessionTableFollowsSessionEvents() throws Exception {
		// The frame is not attached to any server; events are fed to it directly.
		JVueServerFrame frame = new JVueServerFrame();
		frame.setHostName("127.0.0.1:1099");
		JTable table = find(frame, JTable.class, t -> true);
		SessionInfo open = session(7, 30);
		open.addDocument(new DocID("http://127.0.0.1/a.dwg"), "127.0.0.1:1100");
		frame.onServerEvent(new ServerEvent(2, 1, "127.0.0.1:1099", open));
		assertEquals(1, table.getRowCount());
		assertEquals("bob@10.0.0.8", table.getValueAt(0, 0));
		assertEquals("127.0.0.1 (local)", table.getValueAt(0, 2));

		// an update of a session not shown adds no row
		frame.onServerEvent(new ServerEvent(2, 4, "127.0.0.1:1099", session(8, 30)));
		assertEquals(1, table.getRowCount());

		// Document Information (double click): the documents of the session and their document server
		frame.setVisible(true);
		// Row 0 is selected first, so the double click acts on that session.
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		mouseClick(table, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 2);
		JDialog documents = (JDialog) waitFor(() -> window(JDialog.class));
		assertEquals("Document Information", documents.getTitle());
		JTable list = find(documents, JTable.class, t -> true);
		assertEquals("http://127.0.0.1/a.dwg", list.getValueAt(0, 0));
		assertEquals("127.0.0.1:1100", list.getValueAt(0, 1));
		// The dialog is disposed so that later window(JDialog.class) lookups do not find it.
		SwingUtilities.invokeAndWait(documents::dispose);

		// a close within the session's time-out keeps the row (the seat stays held); an expired one drops it
		frame.onServerEvent(new ServerEvent(2, 2, "127.0.0.1:1099", session(7, 30)));
		assertEquals(1, table.getRowCount());
		frame.onServerEvent(new ServerEvent(2, 2, "127.0.0.1:1099", session(7, 0)));
		assertEquals(0, table.getRowCount());
	}

	/** A session as SessionManager sends it in its events (time-out in minutes, 0 = expired). */
	private static SessionInfo session(long id, long timeOut) {
		SessionInfo info = new SessionInfo(0, new SessionID(id), "bob", "10.0.0.8", 1, System.currentTimeMillis(), timeOut, null);
		info.setServerHostName("127.0.0.1:1099");
		return info;
	}

	/** A click with the given button on the first row of the table, dispatched on the event thread. */
	private static void mouseClick(JTable table, int modifiers, int button, int count) {
		// x = 5 and half the row height put the click inside row 0. invokeLater lets a popup or
		// dialog opened by the click leave the test thread free.
		SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
				modifiers, 5, table.getRowHeight() / 2, count, false, button)));
	}

	private static void click(AbstractButton button) {
		// doClick runs on the event thread without waiting, so a modal dialog opened by the click
		// does not block the test.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** The showing window of that type, or null. */
	private static Window window(Class<? extends Window> type) {
		// When several showing windows match, the first one in Window.getWindows() order is
		// returned.
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing()) {
				return w;
			}
		}
		return null;
	}

	/** The first component of that type in any window that passes the test (popup menus), or null. */
	private static <T extends Component> T anywhere(Class<T> type, Predicate<T> test) {
		for (Window w : Window.getWindows()) {
			T found = find(w, type, test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first component of that type under root that passes the test, or null. */
	private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		// A null root is allowed, so find can be given window(...) before that window shows.
		if (root == null) {
			return null;
		}
		// The search is depth first, and a parent is tested before its children.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				return type.cast(c);
			}
			T found = c instanceof Container ? find((Container) c, type, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Polls probe on the event thread until it gives non-null; fails after 60 s. */
	private static <T> T waitFor(Callable<T> probe) throws Exception {
		// The probe runs on the event thread, so Swing state is read there. An exception from the
		// probe makes invokeAndWait throw, which ends the wait.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			// The list carries the probe's result out of the lambda.
			List<T> result = new ArrayList<T>();
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.add(probe.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			if (result.get(0) != null) {
				return result.get(0);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
