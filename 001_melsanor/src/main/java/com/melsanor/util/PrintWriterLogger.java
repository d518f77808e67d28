/*
 * Logs messages as lines on a PrintStream, flushing after each one. A message with a Throwable is
 * first built, together with its stack trace, in a reused StringWriter under its own lock, and
 * then goes through the plain line path, whose lock serializes output.
 */
package com.melsanor.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class PrintWriterLogger implements VueLogger {

    private final PrintStream m_pw;
    private final StringWriter sw= new StringWriter();
    private final PrintWriter pw= new PrintWriter(sw);

    private final Object pwLock= new Object();
    private final Object swLock= new Object();

    public PrintWriterLogger(PrintStream pw) {
        super();
        if (pw == null){
          throw new IllegalArgumentException("Writer must be non null");
        }
        this.m_pw = pw;
    }

    public void log(String msg) {
        synchronized(pwLock){
          m_pw.println(msg);
          m_pw.flush();
        }
    }

    public void log(String msg, Throwable x) {
      if (x != null){
        synchronized(swLock){
          StringBuffer buff= sw.getBuffer();
          // Clears text left from the previous call, which would otherwise be printed again.
          buff.setLength(0);
          
          pw.write(msg);
          pw.write('\n');
          
          x.printStackTrace(pw);
          pw.flush();
          
          // Get rid of the trailing newline.
          buff.setLength(buff.length()-1);
          
          msg= sw.toString();
        }
      }
      // A null Throwable skips the buffer, and the message prints unchanged.
      log(msg);
    }
}
