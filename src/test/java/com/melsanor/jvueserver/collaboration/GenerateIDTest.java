/*
 * Runs GenerateID's main with "-group" and "-pipe" and captures what it prints. It then checks
 * that the two property lines hold JXTA URNs that parse back into a peer group ID and a pipe ID,
 * and that the pipe lies in the printed group.
 */
package com.melsanor.jvueserver.collaboration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.jxta.id.IDFactory;
import net.jxta.peergroup.PeerGroupID;
import net.jxta.pipe.PipeID;

import org.junit.Test;

public class GenerateIDTest {

	/**
	 * Swaps System.out for a buffer while main runs; the finally puts the old stream back even
	 * when main throws, so later output is not captured.
	 */
	private static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			GenerateID.main(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void printsPipeIdInsideThePrintedGroup() throws Exception {
		// "\\R" splits on any line break, so the count holds whether println ends lines with "\n"
		// or "\r\n".
		String[] lines = run("-group", "-pipe").split("\\R");
		assertEquals(2, lines.length);
		assertTrue(lines[0].startsWith("jvueserver.collaboration.group.id=urn:jxta:"));
		assertTrue(lines[1].startsWith("jvueserver.collaboration.pipe.id=urn:jxta:"));
		// The URN is everything after the first '='; a line holding another kind of ID fails the
		// cast with ClassCastException.
		PeerGroupID group = (PeerGroupID) IDFactory.fromURL(IDFactory.jxtaURL(lines[0].substring(lines[0].indexOf('=') + 1)));
		PipeID pipe = (PipeID) IDFactory.fromURL(IDFactory.jxtaURL(lines[1].substring(lines[1].indexOf('=') + 1)));
		assertEquals(group, pipe.getPeerGroupID());
	}
}
