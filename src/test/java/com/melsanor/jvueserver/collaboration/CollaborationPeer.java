/*
 * Starts one collaboration server in this process: an RMI registry on the given port, settings
 * that name the other server as the only host, and a manager wired to its ConnectionManager. It
 * then reads commands from standard input until the input ends, writing one "@ " line per command,
 * which ChildJvm collects as answers. Closing the child's input, as ChildJvm.close does, ends the
 * loop and the process. Commands are split on single spaces and take user and session IDs as
 * decimal numbers.
 */
package com.melsanor.jvueserver.collaboration;

import com.melsanor.core.CollaborationSessionID;
import com.melsanor.core.CollaborationSessionInfo;
import com.melsanor.core.DocID;
import com.melsanor.core.RemoteEvent;
import com.melsanor.core.RemoteStateEvent;
import com.melsanor.core.User;
import com.melsanor.core.UserID;
import com.melsanor.jvueserver.connection.ConnectionManager;
import com.melsanor.jvueserver.util.JVueSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.rmi.registry.LocateRegistry;

/**
 * One collaboration server for the tests, run in its own JVM (the RMI configuration is one per
 * JVM): an RMI registry on 127.0.0.1:port, a ConnectionManager over RMI whose host list is the
 * other server, and a CollaborationManager wired as JVueServer does. Commands come on standard
 * input, one per line; each answer is one line starting with "@ ".
 * Arguments: port, other server ("127.0.0.1:port"), start of the ID range.
 */
public class CollaborationPeer {

	static final int[] COLORS = { 0xff0000, 0x00ff00, 0x0000ff };

	/** Settings from a properties file, with the host list given here instead of the INI file. */
	static class Settings extends JVueSettings {
		/**
		 * Takes the place of the INI host list; CollaborationManagerTest passes null because it
		 * runs no other server.
		 */
		private final String[] hosts;

		Settings(String file, String[] hosts) {
			super(file);
			this.hosts = hosts;
		}

		@Override
		public String[] getHostsList() {
			return hosts;
		}
	}

	static Settings createSettings(int port, String[] hosts, long idMin) throws Exception {
		File file = File.createTempFile("jvueserver", ".properties");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		writer.write("jvueserver.hostname=127.0.0.1\n");
		writer.write("jvueserver.rmi.port=" + port + "\n");
		writer.write("jvueserver.collaboration.enable=true\n");
		writer.write("jvueserver.collaboration.protocol=RMI\n");
		// The ID range start keeps the two peers apart: the tests give 1000 and 200000, and
		// CollaborationRmiTest checks that A's sessions fall between 1000 and 100999.
		writer.write("jvueserver.collaboration.id.min=" + idMin + "\n");
		writer.close();
		return new Settings(file.getPath(), hosts);
	}

	static CollaborationSessionInfo newSessionInfo(User host, String title) {
		return new CollaborationSessionInfo(null, title, new DocID("upload://" + title + ".dwg"), host,
				new User[] { host }, false, COLORS);
	}

	public static void main(String[] args) throws Exception {
		// Set before any remote object is exported, so the stubs name the loopback address.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		int port = Integer.parseInt(args[0]);
		// The peer creates its own registry before the ConnectionManager, unlike
		// CollaborationManagerTest, where the binding has no registry to use.
		LocateRegistry.createRegistry(port);
		Settings settings = createSettings(port, new String[] { args[1] }, Long.parseLong(args[2]));
		ConnectionManager connectionManager = new ConnectionManager(settings);
		CollaborationManager manager = new CollaborationManager(settings, connectionManager);
		connectionManager.addCollaborationListener(manager);
		manager.init();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			// No argument can hold a space, so the text of a send command is a single word.
			String[] cmd = line.split(" ");
			String answer;
			switch (cmd[0]) {
			case "register":
				answer = "" + manager.createNewUser(new User(cmd[1]), Boolean.FALSE).getID().getID();
				break;
			case "init":
				User host = manager.getUserFromID(id(cmd[1]));
				answer = "" + manager.initSession(host.getID(), newSessionInfo(host, "peer"), null).getSessionID().getSessionID();
				break;
			case "sync":
				connectionManager.requestSynchronization();
				answer = "ok";
				break;
			case "sessions":
				StringBuilder sessions = new StringBuilder();
				for (CollaborationSessionInfo info : manager.getSessions(id(cmd[1]))) {
					sessions.append(info.getSessionID().getSessionID()).append(',');
				}
				answer = sessions.toString();
				break;
			case "active":
				StringBuilder users = new StringBuilder();
				for (User user : manager.getActiveUsers()) {
					users.append(user.getID().getID()).append(',');
				}
				answer = users.toString();
				break;
			case "join":
				CollaborationSessionInfo info = manager.joinSession(id(cmd[1]),
						new CollaborationSessionID(Long.parseLong(cmd[2])), null, Boolean.FALSE, null);
				answer = info == null ? "null" : "" + info.getSessionID().getSessionID();
				break;
			case "grant":
				// Only the target's ID comes from the command; its name is a fixed placeholder.
				manager.grantControl(id(cmd[1]), new User(Long.parseLong(cmd[2]), "user"));
				answer = "ok";
				break;
			case "info":
				// controller and logged on users of a session as this server sees it
				StringBuilder state = new StringBuilder();
				for (CollaborationSessionInfo session : manager.getSessions(id(cmd[1]))) {
					if (session.getSessionID().getSessionID() == Long.parseLong(cmd[2])) {
						// The answer looks like "controller=1000 users=1000,200000,", listing only
						// the users logged on, the form CollaborationRmiTest compares against.
						state.append("controller=").append(session.getController().getID()).append(" users=");
						for (User user : session.getUsers()) {
							if (user.isLoggedOn()) {
								state.append(user.getID()).append(',');
							}
						}
					}
				}
				answer = state.toString();
				break;
			case "send":
				// Raises state event 15 with the source ID from the command and the text as its
				// parameter; the events command then shows it as "15:<source>:<text>;".
				manager.notifyRemoteListeners(new RemoteEvent[] { new RemoteStateEvent(15, Long.parseLong(cmd[1]), cmd[2]) });
				answer = "ok";
				break;
			case "events":
				StringBuilder events = new StringBuilder();
				for (RemoteEvent event : manager.getRemoteEvents(id(cmd[1]))) {
					// Each event is written as code:source: followed by its parameter only when
					// that is a String, so Bob's join shows as "0:200000:;".
					events.append(event.getEvent()).append(':').append(event.getSourceID()).append(':');
					if (event instanceof RemoteStateEvent && ((RemoteStateEvent) event).getParameter() instanceof String) {
						events.append(((RemoteStateEvent) event).getParameter());
					}
					events.append(';');
				}
				answer = events.toString();
				break;
			default:
				answer = "unknown command " + line;
			}
			// The "@ " prefix lets ChildJvm tell answers apart from any other output.
			System.out.println("@ " + answer);
		}
		// Exits explicitly once the input ends, so no RMI thread keeps the process alive.
		System.exit(0);
	}

	private static UserID id(String value) {
		return new UserID(Long.parseLong(value));
	}
}
