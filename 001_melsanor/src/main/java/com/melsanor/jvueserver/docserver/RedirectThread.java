/*
 * Copies one output stream of a started doc server process onto a stream of this JVM, line by
 * line; the proxy starts one per stream each time it starts a process.
 */
package com.melsanor.jvueserver.docserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

class RedirectThread extends Thread {
	private final OutputStream output;
	private final InputStream input;
	private final DocServerProxy proxy;
	
	RedirectThread(final DocServerProxy proxy, final String threadName,
		final OutputStream output, final InputStream input) {
	    super(threadName);
	    this.proxy = proxy;
	    this.output = output;
	    this.input = input;
	}
	
	public void run() {
	    try {
		PrintWriter out = new PrintWriter(output);
		InputStreamReader isr = new InputStreamReader(input);
		BufferedReader br = new BufferedReader(isr);
		// Each line is flushed at once so it shows up as it arrives; the loop ends when the
		// process closes the stream, and a read error is logged and ends the thread.
		for(String line; (line = br.readLine()) != null;) {
		    out.println(line);
		    out.flush();
		}
	    } catch(IOException e) {
		DocServerProxy.getLogger().error("Unexpecetd exception in redirect thread", e);
	    }
	}
    }
