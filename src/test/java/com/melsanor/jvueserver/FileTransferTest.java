package com.melsanor.jvueserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.CollaborationSessionID;
import com.melsanor.core.CollaborationSessionInfo;
import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.RemoteEvent;
import com.melsanor.core.RemoteStateEvent;
import com.melsanor.core.User;
import com.melsanor.core.UserID;
import com.melsanor.jvueserver.collaboration.ChildJvm;
import com.melsanor.jvueserver.connection.ConnectionManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/**
 * Two servers with collaboration over RMI, each in its own JVM (the RMI configuration is one per
 * JVM) on 127.0.0.1: a file is uploaded into the cache of A and opened there as the document of a
 * collaboration session; a user of B joins the session and opens the same upload:// document,
 * which is not in B's cache, so B's FileTransferManager brings it over from A's cache.
 */
public class FileTransferTest {

	private static final String URL = "upload://client/plan.dwg";

	@Test
	public void uploadedDocumentOfTheSessionIsMovedFromTheCacheOfOneServerToTheOther() throws Exception {
		int portA = ServerProcess.freePort();
		int portB = ServerProcess.freePort();
		// Arguments of main: RMI port, the other server, and the first collaboration ID; A starts
		// at 1000 and B at 200000, so the IDs of the two servers come from different ranges.
		try (ChildJvm a = new ChildJvm(FileTransferTest.class.getName(), "" + portA, "127.0.0.1:" + portB, "1000")) {
			// more than one 128 KiB chunk of the transfer
			String uploaded = a.ask("upload " + URL + " 300000");
			// The answer is "length:CRC" of the cache file; a length of 300000 shows the cache
			// keeps the unzipped bytes, not the gzip sent.
			assertEquals("300000", uploaded.substring(0, uploaded.indexOf(':')));
			// register answers the new user's ID and init answers the session ID, both as decimal
			// strings.
			String session = a.ask("init " + a.ask("register Alice") + " " + URL);

			// B starts after the session is announced, so it learns it only by asking A for a
			// synchronization, which needs the RMI connections both ways
			try (ChildJvm b = new ChildJvm(FileTransferTest.class.getName(), "" + portB, "127.0.0.1:" + portA, "200000")) {
				String bob = b.ask("register Bob");
				// B must not have the document yet, or the open below would not need a transfer.
				assertEquals("none", b.ask("cache " + URL));
				// join answers "null" until B knows the session, so B asks A again for a
				// synchronization every round, for up to 60 s.
				long end = System.currentTimeMillis() + 60000;
				String joined = "null";
				while ("null".equals(joined) && System.currentTimeMillis() < end) {
					b.ask("sync");
					Thread.sleep(500);
					joined = b.ask("join " + bob + " " + session);
				}
				assertEquals("session of A joined on B; log of B:\n" + b.log(), session, joined);

				// The same length and CRC on B as on A means B's cache file holds the same bytes.
				assertEquals("log of A:\n" + a.log() + "\nlog of B:\n" + b.log(), uploaded, b.ask("open " + URL));
			}
		}
	}

	/**
	 * With two servers of main() that see each other: the guest joins the session of the host,
	 * which the host learns, and the events of each reach the other, never their own source.
	 */
	public static void joinAndExchangeEvents(ChildJvm host, String alice, ChildJvm guest, String bob, String session) throws Exception {
		// Each wait for an event may take up to 120 s.
		long timeout = 120000;
		assertEquals(session, guest.ask("join " + bob + " " + session));
		// the join (RemoteStateEvent 0) from Bob reaches Alice
		host.waitFor("events " + alice, "0:" + bob + ":;", timeout);
		guest.ask("send " + bob + " hello");
		host.waitFor("events " + alice, "15:" + bob + ":hello;", timeout);
		host.ask("send " + alice + " hi");
		String eventsOfBob = guest.waitFor("events " + bob, "15:" + alice + ":hi;", timeout);
		// No event with Bob as its source may come back to Bob.
		assertTrue(eventsOfBob, !eventsOfBob.contains(":" + bob + ":"));
	}

	/**
	 * One server of the test: the document side of JVueServer (DocumentsFixture, with its granted
	 * session) and its collaboration started as JVueServer.start() does. Commands on standard
	 * input, answers on lines starting with "@ ". Arguments: RMI port, the other server, start of
	 * the collaboration IDs, then more settings: "-Dname=value" system properties (with
	 * jvueserver.processIndex=N, a secondary on the RMI port + N that takes the Cache of the
	 * server on the RMI port), others put over the fixture's settings.
	 */
	public static void main(String[] args) throws Exception {
		// The RMI host goes in as an INI section; args[2] is the lowest collaboration ID this
		// server gives.
		List<String> settings = new ArrayList<String>(Arrays.asList("jvueserver.collaboration.enable=true",
				"jvueserver.collaboration.protocol=RMI", "jvueserver.collaboration.id.min=" + args[2], "[RMI]\nRMIHost1=" + args[1]));
		// Settings start at the fourth argument.
		for (String arg : Arrays.asList(args).subList(3, args.length)) {
			if (arg.startsWith("-D")) {
				// Split at the first '='; a -D argument without '=' throws here.
				System.setProperty(arg.substring(2, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			} else {
				settings.add(arg);
			}
		}
		int port = Integer.parseInt(args[0]);
		// 0, the default, is the primary server.
		int index = Integer.getInteger("jvueserver.processIndex", 0);
		DocumentsFixture fx = new DocumentsFixture(port, index == 0, settings.toArray(new String[0]));
		try {
			LocateRegistry.createRegistry(port + index);
		} catch (Exception e) {
			// the registry of the primary, or of its document process N, is there already
		}
		// initCollaboration is private, so it is called by reflection.
		Method initCollaboration = JVueServer.class.getDeclaredMethod("initCollaboration");
		initCollaboration.setAccessible(true);
		initCollaboration.invoke(fx.server);
		Map<String, User> users = new HashMap<String, User>();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		// The loop ends when standard input closes; System.exit then ends the JVM even though the
		// RMI registry still holds live threads.
		while ((line = in.readLine()) != null) {
			// Split on single spaces, so no argument may contain a space.
			String[] cmd = line.split(" ");
			String answer;
			switch (cmd[0]) {
			case "upload": // as a client uploads a file into the cache (gzip blocks)
				byte[] data = new byte[Integer.parseInt(cmd[2])];
				for (int i = 0; i < data.length; i++) {
					// Fixed pattern i * 31 mod 251, so both JVMs produce the same bytes; e.g. byte
					// 9 is 279 % 251 = 28.
					data[i] = (byte) (i * 31 % 251);
				}
				PAN_CtlFileInfo info = new PAN_CtlFileInfo();
				info.setFileName(cmd[1]);
				info.setFileSize(data.length);
				info.setDate(1500000000000L);
				ServerOutputStream out = fx.vcet.sessionGetServerOutputStream(fx.session, info);
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
					gzip.write(data);
				}
				// The whole gzip stream goes to the server in one write.
				out.write(zipped.toByteArray());
				out.close();
				answer = cache(fx, cmd[1]);
				break;
			case "register":
				User user = fx.vcet.clbRegisterUser(fx.session, new User(cmd[1]), Boolean.FALSE);
				// Users are keyed by the same decimal ID string that register answers.
				users.put("" + user.getID().getID(), user);
				answer = "" + user.getID().getID();
				break;
			case "init": // the host opens the document and starts a session on it
				User host = users.get(cmd[1]);
				DocID doc = fx.open(cmd[2]);
				CollaborationSessionInfo session = new CollaborationSessionInfo(null, "plan", doc, host,
						new User[] { host }, false, new int[] { 0xff0000 });
				answer = "" + fx.vcet.clbInitSession(fx.session, host.getID(), session, null).getSessionID().getSessionID();
				break;
			case "sync": // a primary server asks for it only when told; the ConnectionManager is the one initCollaboration made
				// m_connectionManager is private, hence the reflection.
				Field field = fx.server.getCollaborationManager().getClass().getDeclaredField("m_connectionManager");
				field.setAccessible(true);
				((ConnectionManager) field.get(fx.server.getCollaborationManager())).requestSynchronization();
				answer = "ok";
				break;
			case "join": // the client keeps the joined session in its SessionID
				CollaborationSessionID id = new CollaborationSessionID(Long.parseLong(cmd[2]));
				CollaborationSessionInfo joined = fx.vcet.clbJoinSession(fx.session, new UserID(Long.parseLong(cmd[1])),
						id, null, Boolean.FALSE, null);
				// A failed join clears the session's collaboration session ID.
				fx.session.setClbSessionID(joined == null ? null : joined.getSessionID());
				answer = joined == null ? "null" : "" + joined.getSessionID().getSessionID();
				break;
			case "sessions":
				StringBuilder ids = new StringBuilder();
				for (CollaborationSessionInfo listed : fx.vcet.clbGetSessions(fx.session, new UserID(Long.parseLong(cmd[1])))) {
					ids.append(listed.getSessionID().getSessionID()).append(',');
				}
				answer = ids.toString();
				break;
			case "send":
				fx.vcet.clbNotifyRemoteListeners(fx.session, new UserID(Long.parseLong(cmd[1])),
						new RemoteEvent[] { new RemoteStateEvent(15, Long.parseLong(cmd[1]), cmd[2]) });
				answer = "ok";
				break;
			case "events": // event:source:text; of each event
				StringBuilder events = new StringBuilder();
				for (RemoteEvent event : fx.vcet.clbGetRemoteEvents(fx.session, new UserID(Long.parseLong(cmd[1])))) {
					// Other events, and parameters that are not strings, get empty text.
					Object text = event instanceof RemoteStateEvent ? ((RemoteStateEvent) event).getParameter() : null;
					events.append(event.getEvent()).append(':').append(event.getSourceID()).append(':')
							.append(text instanceof String ? text : "").append(';');
				}
				answer = events.toString();
				break;
			case "open":
				fx.open(cmd[1]);
				answer = cache(fx, cmd[1]);
				break;
			case "cache":
				answer = cache(fx, cmd[1]);
				break;
			default:
				answer = "unknown command " + line;
			}
			// The "@ " prefix lets the parent tell answers from log lines.
			System.out.println("@ " + answer);
		}
		fx.close();
		System.exit(0);
	}

	/** length and CRC of the cache file of a URL, or "none" */
	private static String cache(DocumentsFixture fx, String url) throws Exception {
		// getLocalName answers null when the URL is not cached.
		String name = fx.vcet.getLocalCache().getLocalName(url);
		if (name == null) {
			return "none";
		}
		byte[] content = Files.readAllBytes(Paths.get(name));
		CRC32 crc = new CRC32();
		crc.update(content);
		return content.length + ":" + crc.getValue();
	}
}
