/*
 * Copies a child process's output stream line by line to the given output on its own named thread,
 * flushing after each line so text appears promptly. It ends when the stream reaches end of file,
 * which happens once the process closes it.
 */
package com.melsanor.jvueserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

final class StreamRedirector extends Thread {
    private final OutputStream output;
    private final InputStream input;
    private final MultiProcessHandler handler;

    StreamRedirector(MultiProcessHandler handler, String name, OutputStream output, InputStream input) {
      super(name);
      this.handler = handler;
      this.output = output;
      this.input = input;
    }

    public void run() {
      try {
        PrintWriter out = new PrintWriter(output);
        InputStreamReader inr = new InputStreamReader(input);
        BufferedReader br = new BufferedReader(inr);
        String line;

        // println writes each line with the platform line separator, whatever ending the child
        // used.
        while ((line = br.readLine()) != null) {
          out.println(line);
          out.flush();
        }
      }
      catch (IOException ex) {
        // A read failure is printed and ends the copy for this stream.
        ex.printStackTrace();
      }
    }
  }
