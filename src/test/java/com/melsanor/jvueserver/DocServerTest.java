package com.melsanor.jvueserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.melsanor.jvueserver.docserver.DocServer;
import com.melsanor.jvueserver.docserver.JVcetControl;
import com.melsanor.jvueserver.event.ServerEvent;
import com.melsanor.jvueserver.event.ServerEventBroadcaster;
import com.melsanor.jvueserver.util.UserProfile;

import java.rmi.registry.LocateRegistry;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** -m1: the server runs its documents in one DocServer child JVM and restarts it after its reboot. */
public class DocServerTest {

	@Test
	public void childComesUpTakesAControlAndIsRestartedAfterItsReboot() throws Exception {
		// [Reboot] Timeout=0: the child reboots as soon as its last control is gone
		Properties settings = new Properties();
		settings.setProperty("jvueserver.hostname", "127.0.0.1");
		try (ServerProcess server = new ServerProcess("[Reboot]\nTimeout=0", settings, "-m1")) {
			AdminManager admin = (AdminManager) LocateRegistry.getRegistry("localhost", server.rmiPort).lookup("JVueServerAdmin");
			assertEquals(12, admin.getProcessState()[1]);
			// The first child's pid is taken before the reboot; the check further down compares
			// against it to show a new process was started, not the old one reconnected.
			long firstChild = server.process().children().findFirst().get().pid();

			// the child's state as the server's event bus tells it (the way the console listens)
			BlockingQueue<ServerEvent> events = new LinkedBlockingQueue<ServerEvent>();
			// The listener is added before any control exists, so the ONLOAD events of create and
			// destroy are already queued when next() looks for them.
			ServerEventBroadcaster.addRemoteEventListener(events::add, "localhost:" + server.rmiPort);
			// The test addresses the child on the server's RMI port plus one.
			String host = "127.0.0.1:" + (server.rmiPort + 1);

			// a control in the child, through the stub Document gets from DocServerProxy
			JVcetControl control = DocServer.lookup(host);
			assertNotNull(control);
			long id = control.createControl("test", new UserProfile());
			// The ONLOAD parameter is the child's count of controls: 1 after the create, 0 after
			// the destroy, which with Timeout=0 starts the reboot.
			assertEquals(1, next(events, host, ServerEvent.ONLOAD).getParameter());
			control.destroyControl(id);
			assertEquals(0, next(events, host, ServerEvent.ONLOAD).getParameter());

			// idle: the child exits with 2002 and the server starts it again at once (a failed child
			// waits 10 s), then connects to it
			next(events, host, ServerEvent.SERVER_DOWN);
			// 8 s is less than the 10 s a failed child waits, so a SERVER_STARTING within it shows
			// the immediate restart of a clean exit.
			next(events, host, ServerEvent.SERVER_STARTING, 8);
			next(events, host, ServerEvent.SERVER_RUNNING);
			assertEquals(12, admin.getProcessState()[1]);
			assertNotEquals(firstChild, server.process().children().findFirst().get().pid());
			assertNotNull(DocServer.lookup(host).createControl("again", new UserProfile()));
		}
	}

	@Test
	public void childStartsWithASpaceInItsClasspath() throws Exception {
		// a classpath folder with a space is quoted on the child's command line; the child must get it whole
		Properties settings = new Properties();
		settings.setProperty("jvueserver.hostname", "127.0.0.1");
		settings.setProperty("jvueserver.classpath", System.getProperty("java.class.path") + java.io.File.pathSeparator + "target/a b");
		try (ServerProcess server = new ServerProcess(settings, "-m1")) {
			AdminManager admin = (AdminManager) LocateRegistry.getRegistry("localhost", server.rmiPort).lookup("JVueServerAdmin");
			assertEquals(12, admin.getProcessState()[1]);
		}
	}

	private static ServerEvent next(BlockingQueue<ServerEvent> events, String host, int code) throws InterruptedException {
		return next(events, host, code, 30);
	}

	/** The next state event of the child with that code, skipping others; fails after no event for that many seconds. */
	private static ServerEvent next(BlockingQueue<ServerEvent> events, String host, int code, int seconds) throws InterruptedException {
		// The timeout applies to each poll, so every skipped event restarts the wait.
		for (ServerEvent event; (event = events.poll(seconds, TimeUnit.SECONDS)) != null;) {
			if (event.getType() == ServerEvent.STATEEVENT && host.equals(event.getSource()) && event.getCode() == code) {
				return event;
			}
		}
		throw new AssertionError("no event " + code + " from " + host);
	}
}
