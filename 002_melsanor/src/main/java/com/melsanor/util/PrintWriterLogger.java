package com.melsanor.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A logger that writes to a print stream.
 *
 */
public class PrintWriterLogger implements VueLogger
{

  /** The target stream */
  private final PrintStream stream;

  /** Buffer used to compose a line with its stack trace */
  private final StringWriter buffer = new StringWriter();

  /** A writer for buffering */
  private final PrintWriter writer = new PrintWriter(buffer);

  /** Object to synchronize print operations */
  private final Object streamLock = new Object();

  /** Object to synchronize buffer operations */
  private final Object bufferLock = new Object();

  /**
   * Creates a logger instance.
   *
   * @param stream a non null stream
   */
  public PrintWriterLogger(PrintStream stream)
  {
    if (stream == null)
      throw new IllegalArgumentException("Writer must be non null");
    this.stream = stream;
  }

  /**
   * Writes out a line.
   *
   * @param line the line to write out.
   */
  private void printLine(String line)
  {
    synchronized(streamLock)
    {
      stream.println(line);
      stream.flush();
    }
  }

  /**
   * Writes with trace information.
   *
   * @param line    the line to write out
   * @param trouble an optional throwable
   */
  private void writeWithTrace(String line, Throwable trouble)
  {
    if (trouble != null)
    {
      // The shared buffer is guarded by its own lock, which is separate from the stream lock, so
      // composing a trace never holds the stream.
      synchronized(bufferLock)
      {
        // Reinitialize our string buffer
        StringBuffer buf = buffer.getBuffer();
        // Clearing the buffer here stops text from the previous call leaking into this one.
        buf.setLength(0);
        writer.write(line);
        writer.write('\n');
        trouble.printStackTrace(writer);
        // Flush
        writer.flush();
        // Remove trailing new line
        buf.setLength(buf.length() - 1);
        // Set buffer
        line = buffer.toString();
      }
    }
    printLine(line);
  }

  public void debug(String line, Throwable trouble)
  {
    writeWithTrace(line, trouble);
  }

  public void info(String line, Throwable trouble)
  {
    writeWithTrace(line, trouble);
  }

  public void error(String line, Throwable trouble)
  {
    writeWithTrace(line, trouble);
  }
}
