package com.melsanor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * A utility class that handles to display debugging and information messages to the user. The information
 * printed by this message can be controlled with the usage of flags and debug levels.
 * 
 * Depending on the value given to the <i>flag</i> argument of setVerbosity() method, the following applies:
 * <ul>
 * <li>ENABLE:enable or disable the class.</li>
 * <li>DEBUG:enable or disable the debug information.</li>
 * <li>TRACE:enable or disable the caller location.</li>
 * </ul>
 * The following methods send out messages if the appropriate flags are turned on. fatalError() throws an
 * exception even when its message is not printed.
 * <ul>
 * <li>msg():a general message.</li>
 * <li>debugMsg():general debug message.</li>
 * </ul>
 * If the STACK flag is enabled, then the debugMsg(), msg() and error() methods will print out an exception
 * stack trace. If the TIME flag is enabled, then debugMsg() and msg() will display the time elapsed from the
 * last message.
 */
public class Messages
{
	/** Enable usage the class. */
	public static final int ENABLE = 1;
	/** Activate debugMsg(). */
	public static final int DEBUG = 2;
	/** Activate tracing. Needed for callerLocation(). */
	public static final int TRACE = 4;
	/** Activate time timing in debugMsg() and msg(). */
	public static final int TIME = 8;
	/** Enable line number in the data message. */
	public static final int LINE = 16;
	/** Enable exception stack trace in debugMsg(), msg() and error(). */
	public static final int STACK = 32;
	/** Enable strict debug levels. */
	public static final int STRICTDEBUGLEVEL = 64;
	/** Print Thread name after messages. */
	public static final int THREAD = 128;
	/** Require the caller location to be decorated for messages to be printed. */
	private static final int CALLER_REQUIRED = 256;
	/** Prints always absolute system time instead of relative difference for TIME option. */
  public static final int ABSOLUTETIME = 512;
  /** Show debug messages with the aid of graphical dialogues.
      By default, such messages are hidden unless this flag is set. */
  public static final int GRAPHICALDEBUG = 1024;
  /** Null flag value.  No options. */
	public static final int NONE = 0;
	/** Off/none verbosity setting */
	public static final String VERBOSITY_OFF = "off";
	/** Error verbosity setting to print only errors out */
	public static final String VERBOSITY_ERROR = "error";
	/** Info verbosity setting to print info messages and errors out */
	public static final String VERBOSITY_INFO = "info";
	/** Debug verbosity setting to print debug messages and errors out */
	public static final String VERBOSITY_DEBUG = "debug";
	/** All verbosity setting */
	public static final String VERBOSITY_ALL = "all";

	/** Show last time stamp. */
	private static long lastTimeMillis = 0;

	/** Preset verbosity strings and their values */
	private static String[][] verbosityPresets =
	{
			  {"true",  "100001"}
			, {"false", "0"}
			, {VERBOSITY_OFF,     "0"} // off
			, {VERBOSITY_ERROR,   "100001"} // error (debug=0)
			, {VERBOSITY_INFO,    "100001"} // info (info=X debug=0)
			, {VERBOSITY_DEBUG,   "100011#100"} // debug (info=X debug=100)
			, {VERBOSITY_ALL,     "1010111111#100"} // all (info=X debug=100)
	};

	/** Table for string to flag value lookups */
	private static final Hashtable presetTable = new Hashtable(verbosityPresets.length + 1, 1.0f);
	/**
	 * The first relative TIME value is measured from class loading.
	 */
	static
	{
    lastTimeMillis = System.currentTimeMillis();
	  // The keys are lower case. setVerbosity() lowers its argument before the lookup, so preset
	  // names match in any case.
	  for (int i = 0; i < verbosityPresets.length; ++i)
	    presetTable.put(verbosityPresets[i][0], verbosityPresets[i][1]);
	}

	/** Verbosity flags */
	private static int verbosity = NONE;
	/** The current debug level. */
	private static int debugLevel = 0;
	/** The strict debug level. */
	private static int strictDebugLevel = 0;
	/** Error verbosity option */
	private static boolean errorOnly = false;
	/** A unique identifier before any messages. */
	private static String prompt = "JVue: ";
	/** Specifies what class will be traced. */
	private static String classTrace = null;
  /** Logger for out messages (info and debug)*/
  private static VueLogger outLogger = new PrintWriterLogger(System.out);
  /** Logger for error messages*/
  private static VueLogger errLogger = new PrintWriterLogger(System.err);

	/**
	 * Sets the general behaviour of this class. The verbosity can be one of the preset names
	 * ("true", "false", "off", "error", "info", "debug", "all") or a binary string of flag values.
	 * It may be followed by "#" and either a debug level or a class trace pattern; a class trace
	 * pattern also turns on tracing with a required caller location.
	 * 
	 * @param verbosity
	 *          the verbosity setting
	 */
	public static final synchronized void setVerbosity(String verbosity)
	{
		// Exit if we don't have a verbosity
		if (verbosity == null)
			return;

		// Set error only verbosity
		errorOnly = (verbosity.equalsIgnoreCase(VERBOSITY_ERROR) ? true : false);

		
		int flags = NONE;
		int level = debugLevel;

    // Preset values are binary flag strings, optionally with "#level". For example, "100001" is
    // 33, which is ENABLE|STACK; "100011#100" is ENABLE|DEBUG|STACK at level 100; and "1010111111"
    // is 703, which is every flag up to TIME plus THREAD and ABSOLUTETIME.
    int hash = verbosity.lastIndexOf("#");
    String name = (hash == -1 ? verbosity : verbosity.substring(0, hash));
    String flagValue = (String) presetTable.get(name.toLowerCase());
    if (flagValue != null)
    {
      if (hash != -1)
      {
        int flagHash = flagValue.indexOf("#");
        flagValue = (flagHash == -1 ? flagValue : flagValue.substring(0, flagHash)) + verbosity.substring(hash);
      }
      verbosity = flagValue;
    }

		// check for additional debug level
		int pos = verbosity.lastIndexOf("#");
		// lastIndexOf is used, so only the text after the final "#" is read as a level or a class
		// pattern.
		if (pos != -1)
		{
			String str = verbosity.substring(pos + 1);
			try
			{
				level = Integer.parseInt(str);
			}
			catch (NumberFormatException e)
			{
				// check for class trace
				level = Integer.MAX_VALUE;
				flags = CALLER_REQUIRED | TRACE;
				setClassTrace(str);
			}
			verbosity = verbosity.substring(0, pos);
		}

		// parse verbosity parameters
		try
		{
			// A prefix that parses as binary is combined with the trace flags set just above. A
			// prefix that does not parse leaves flags as they were, or NONE.
			flags |= Integer.parseInt(verbosity, 2);
		}
		catch (NumberFormatException e)
		{
		}

		// set flags and debug
		setVerbosity(flags);
		// This must come after setVerbosity(flags), because setDebugLevel() reads STRICTDEBUGLEVEL
		// from the new flags.
		setDebugLevel(level);
	}

	/** Set verbosity using flags. */
	public static final synchronized void setVerbosity(int flags)
	{
		verbosity = flags;
	}
  
  public static boolean isModeEnabled(int mode)
  {
    // Every bit in mode must be set. For example, ENABLE|DEBUG is true only when both bits are on.
    return (verbosity & mode) == mode;
  }
  

	/**
	 * Sets the prompt for the user. For example: <code>Messages.setPrompt("Client Manager: ")</code>
	 */
	public static final void setPrompt(String prompt)
	{
		Messages.prompt = prompt;
	}

	/**
	 * Gets the current debug level. Keeping the debug level small will allow only critical messages. As the
	 * debug levels go up, the number of message will increase.
	 * 
	 * @return the current debug level
	 * @see #isModeEnabled(int)
	 */
	public static final int getDebugLevel()
	{
		return debugLevel;
	}

	/**
	 * Sets the current debug level.
	 * 
	 * @param newLevel
	 *          is the debug level to show in debugMsg(). Any messages with a greater debug level than
	 *          this one will be ignored. Negative values are ignored.
	 * @see #isModeEnabled(int)
	 */
	public static synchronized void setDebugLevel(int newLevel)
	{
		if (newLevel < 0)
			return;
		debugLevel = newLevel;
		// Update strict levels mode
		if (isModeEnabled(STRICTDEBUGLEVEL))
			strictDebugLevel = debugLevel;
		else
			strictDebugLevel = 0;
	}

	/**
	 * Determines if we we are allowed to display info messages
	 * 
	 * @return a boolean
	 */
	public static final boolean isInfoEnabled()
	{
		return isModeEnabled(ENABLE) && !errorOnly;
	}

  /**
   * Determines if we are allowed to display graphical debugging messages.
   * Such debug messages must enclose the debug code between
   * <code>
   * if (Messages.isGraphicalDebugEnabled())
   * {
   *   ...
   * }
   * </code>
   * 
   * @return a boolean
   */
  public static final boolean isGraphicalDebugEnabled()
  {
    return isModeEnabled(GRAPHICALDEBUG);
  }

	/** Prints a blank message. */
	public static final void debugMsg()
	{
		debugMsg(1, "", null);
	}

	/**
	 * Prints a debug message to the console. The method must have be enabled and debug flag turn on for the
	 * class by setVerbosity() method to display any messages.
	 * 
	 * @param msg
	 *          a message to display on the console
	 */
	public static final void debugMsg(String msg)
	{
		debugMsg(1, msg, null);
	}

	/**
	 * Prints a debug message to the console. The method must have be enabled and debug flag turn on for the
	 * class by setVerbosity() method to display any messages.
	 * 
	 * @param msg
	 *          a message to display on the console
	 * @param e
	 *          a throwable to display exception stack information on the console
	 */
	public static final void debugMsg(String msg, Throwable e)
	{
		debugMsg(1, msg, e);
	}

	/**
	 * Prints a debug message to the console. The method must have be enabled and debug flag turn on for the
	 * class and the debug level must equal or below the level you set in setDebugLevel() to display any
	 * messages.
	 * 
	 * @param level
	 *          is the debug level for this message. setDebugLevel must be called before the message can be
	 *          printed. Set the level to 1 if you always want the message to be printed. Set to a integer
	 *          greater than 1 if you want this message to be enabled only at certain debug levels.
	 * @param msg
	 *          a message to display on the console
	 */
	public static final void debugMsg(int level, String msg)
	{
		debugMsg(level, msg, null);
	}

	/**
	 * Prints a debug message to the console. The method must have be enabled and debug flag turn on for the
	 * class and the debug level must equal or below the level you set in setDebugLevel() to display any
	 * messages.
	 * 
	 * @param level
	 *          is the debug level for this message. setDebugLevel must be called before the message can be
	 *          printed. Set the level to 1 if you always want the message to be printed. Set to a integer
	 *          greater than 1 if you want this message to be enabled only at certain debug levels.
	 * @param msg
	 *          a message to display on the console
	 * @param e
	 *          a throwable to display exception stack information on the console
	 */
	public static final void debugMsg(int level, String msg, Throwable e)
	{
		// A message is dropped when its level is above debugLevel or below strictDebugLevel.
		if (!isModeEnabled(ENABLE | DEBUG) || level > debugLevel || level < strictDebugLevel)
			return;
    String buf = decorate(msg);
    if (buf == null) return; // skip msg

		buf = prompt + buf;

		// Create a time stamp
		if (isModeEnabled(TIME))
		{
			long now = System.currentTimeMillis();
			// Absolute mode does not update lastTimeMillis, so a later msg() measures from the
			// last relative stamp.
			if (isModeEnabled(ABSOLUTETIME))
				buf = "(" + now  + ")" + buf;
		  else
        {
        buf = "(" + (now - lastTimeMillis)  + ") " + buf;
			  lastTimeMillis = now;
			  }
		}

		if (e != null && isModeEnabled(STACK))
			logDebug(buf, e);
		else
			logDebug(buf);
	}

	/**
	 * Prints a general message to the console. The method must have be enabled for the class to display any
	 * messages. A best practice tip is send out a blank message first at the beginning of the class. This
	 * will prevent the first message that appears from looking strange indenting with the tail part of
	 * another message.
	 */
	public static final void msg()
	{
		msg("", null);
	}

	/**
	 * Prints a general message to the console. The method must have be enabled for the class to display any
	 * messages.
	 * 
	 * @param msg
	 *          a message to display on the console
	 */
	public static final void msg(String msg)
	{
		msg(msg, null);
	}

	/**
	 * Prints a general message to the console. The method must have be enabled for the class to display any
	 * messages.
	 * 
	 * @param msg
	 *          a message to display on the console
	 * @param e
	 *          a throwable to display exception stack information on the console
	 */
	public static final void msg(String msg, Throwable e)
	{
		if (!isInfoEnabled())
			return;

		String buf = decorate(msg);
		if (buf == null)
			return;

		buf = prompt + buf;

		// Create a time stamp
		if (isModeEnabled(TIME))
		{
			long now = System.currentTimeMillis();
			buf = "(" + (now - lastTimeMillis) + ") " + buf;
			lastTimeMillis = now;
		}

		if (e != null && isModeEnabled(STACK))
			logInfo(buf, e);
		else
			logInfo(buf);
	}

	/**
	 * Prints an error message to the console. The method must have be enabled for the class to display any
	 * messages.
	 * 
	 * @param msg
	 *          a message to display on the console
	 */
	public static final void error(String msg)
	{
		error(msg, null);
	}

	/**
	 * Prints an error message to the console. The method must have be enabled for the class to display any
	 * messages.
	 * 
	 * @param msg
	 *          a message to display on the console
	 * @param e
	 *          a throwable to display exception stack information on the console
	 */
	public static final void error(String msg, Throwable e)
	{
		if (!isModeEnabled(ENABLE))
			return;
    String buf = decorate(msg);
    if (buf == null) return; // skip msg
		if (e != null && isModeEnabled(STACK))
			logError(buf, e);
		else
			logError(buf);
	}

	/**
	 * This method prints an error message to the console, if the class is enabled, and then throws an
	 * Exception carrying the message. This method is not suppressed by the absence of the debug flag.
	 * 
	 * @param msg
	 *          a message to display on the console
	 * @exception Exception
	 *              an exception with the given message
	 */
	public static final void fatalError(String msg) throws Exception
	{
		fatalError(msg, null);
	}

	/**
	 * This method prints an error message and the given exception to the console, if the class is enabled,
	 * and then throws an Exception carrying the message. The Exception is thrown even if the decorated
	 * message is skipped. This method is not suppressed by the absence of the debug flag.
	 * 
	 * @param msg
	 *          a message to display on the console
	 * @param e
	 *          the exception to print with the message
	 * @exception Exception
	 *              an exception with the given message
	 */
	public static final void fatalError(String msg, Exception e) throws Exception
	{
		// The exception is thrown even when the class is disabled or decorate() skips the message.
		if (isModeEnabled(ENABLE))
		{
			String buf = decorate(msg);
      if (buf != null) // else skip msg
        logError(buf, e);
		}
		// Report the fatal error to the caller
		throw new Exception(msg);
	}

	/**
	 * This method performs the work to add a location of the calling method to the message. If this method
	 * returns a null value, then the message is not printed.
	 */
	private final static String decorate(String msg)
	{
		if (isModeEnabled(TRACE))
		{
			String caller = null;
			// An empty message is replaced by "At" and the full caller name with its line number,
			// whatever the LINE flag is.
			if (msg == null || msg.equals(""))
			{
				// Set default message
				caller = callerLocation(true, true);
				msg = null;
			}
			else
			{
				// Set message now
				caller = callerLocation(isModeEnabled(LINE), false);
			}
			// With CALLER_REQUIRED set, a message is printed only when findCallerLine() found a
			// caller that matches the class trace.
			if (isModeEnabled(CALLER_REQUIRED) && caller == null)
				return null;
			// Print decorated message
			msg = (msg == null ? "At" : msg) + (caller == null ? "" : " [" + caller + "]");
		}
		// Appent the thread name
		if (isModeEnabled(THREAD))
			msg = (msg == null ? "" : msg) + " [" + Thread.currentThread().getName() + "]";
		// All Done
		return msg;
	}

	/**
	 * Set the classes to trace messages for. When tracing, only messages whose caller matches this pattern
	 * are decorated with the caller location.
	 * 
	 * @param pkg
	 *          a package and class name pattern, separated by "." or "/". The "*" wildcard matches any
	 *          single name part. An empty string clears the pattern.
	 * @see #isModeEnabled(int)
	 */
	public final static void setClassTrace(String pkg)
	{
		// Find classes to match
		if (pkg != null && pkg.equals(""))
			pkg = null;
		classTrace = pkg;
	}

	/**
	 * Prints the stack trace of a new exception to a string and parses out the class, method and line
	 * number of the caller. Line numbers are only available when the caller was compiled with debug
	 * information.
	 */
	private final static String callerLocation(boolean lineNumber, boolean fullName)
	{
		String loc = null;
		try
		{
			// The exception is thrown only to capture the current stack trace as text.
			throw new Exception();
		}
		catch (Exception e)
		{
			try
			{
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				PrintWriter out = new PrintWriter(buf);
				e.printStackTrace(out);
				out.flush();
				out.close();
				buf.flush();
				buf.close();
				loc = findCallerLine(buf.toString());
			}
			catch (IOException ex)
			{
			}
			return formatCaller(loc, lineNumber, fullName);
		}
	}

	/**
   * Strip caller name to methods and line numbers
   */
	private final static String formatCaller(String caller, boolean lineNumber, boolean fullName)
	{
		if (caller == null || caller.equals(""))
			return null;
		// For example, "at com.a.B.m(B.java:12)" gives methodName "com.a.B.m" and lineNum "12".
		// The second-to-last dot splits that into loc "com.a." and method "B.m", so the full form
		// is "com.a.B.m:12".
		int pos = caller.indexOf("at ");
		if (pos != -1)
			caller = caller.substring(pos + 3);
		// Extract Line number
		pos = caller.indexOf("(");
		String methodName = (pos == -1 ? caller : caller.substring(0, pos));
		String lineBuf = (pos == -1 ? "" : caller.substring(pos + 1, caller.length() - 1));
		pos = lineBuf.indexOf(":");
		String lineNum = (pos == -1 ? "" : lineBuf.substring(pos + 1));
		// A frame without a line number, such as "Unknown Source", drops the ":line" part even
		// when it was requested.
		if (lineNum.equals(""))
			lineNumber = false;
		// Extract Class name before Method name
		int dot = methodName.lastIndexOf(".");
		dot = (dot == -1 ? -1 : methodName.lastIndexOf(".", dot - 1));
		String loc = (dot == -1 ? methodName : methodName.substring(0, dot + 1));
		methodName = (dot == -1 ? methodName : methodName.substring(dot + 1));
		// Construct caller string
		return (fullName ? loc : "") + methodName + (lineNumber ? ":" + lineNum : "");
	}

	/**
	 * This searches all caller lines to find the caller line number. Any lines belonging the java JDK (and
	 * java.*) or to this class are skipped.
	 * 
	 * @param trace
	 *          java exception stack trace
	 * @return caller traced call
	 */
	private final static String findCallerLine(String trace)
	{
		// Tokenize line caller
		StringTokenizer tok = new StringTokenizer(trace, "\n");
		String retTrace = "";
		// Skip Exception message
		tok.nextToken();
		// Return first line that is not debugMsg()
		String pkg = "";
		while (tok.hasMoreTokens())
		{
			// Check line
			retTrace = tok.nextToken().trim();
			pkg = formatCaller(retTrace, false, true);
			// Check if java callers should be skipped
			int pos = pkg.lastIndexOf(".");
			// Removing the method name leaves the class name, such as "com.a.B", for the skip and
			// pattern tests.
			pkg = (pos == -1 ? pkg : pkg.substring(0, pos));
			// Skip caller
			if (pkg.startsWith("java") || pkg.equals("com.melsanor.util.Messages"))
				continue;
			// Check if this class has to be traced, if so return this as a caller line
			if (classTrace == null || matchesClassPattern(pkg, classTrace))
				return retTrace;
			// The caller is not a traced class
			break;
		}
		// Not found
		return null;
	}

	/**
	 * Check for a match
	 * 
	 * @param name
	 *          name to match
	 * @param pattern
	 *          this pattern can have wildcards
	 * @return whether name matches pattern
	 */
	private final static boolean matchesClassPattern(String name, String pattern)
	{
		boolean match = false;
		StringTokenizer nameTok = new StringTokenizer(name, "./");
		StringTokenizer patternTok = new StringTokenizer(pattern, "./");

		// Check lengths, if more pattern tokens than name tokens, then we cannot generate a match
		if (patternTok.countTokens() > nameTok.countTokens())
			return match;

		// Tokenize matching of package names
		String nameTok_str = null;
		String patternTok_str = null;
		// Try to match subnames to pattern
		// Walk both tokens together until we run out of pattern tokens
		while (patternTok.hasMoreTokens())
		{
			nameTok_str = nameTok.nextToken();
			patternTok_str = patternTok.nextToken();
			// Check for match to * or direct equality
			if (patternTok_str.equals("*"))
				match = true;
			else if (patternTok_str.equals(nameTok_str))
				match = true;
			else
			{
				match = false;
				break;
			}
		}
		// All Done
		return match;
	}

    /**
     * Sets an output logger
     *
     * @param logger the new user defined logger
     */
    public static void setOutLogger(VueLogger logger)
    {
        // A null logger is ignored, so the current logger is kept.
        if (logger != null)
            outLogger = logger;
    }

    /**
     * Sets an error logger
     *
     * @param logger the new user defined logger
     */
    public static void setErrLogger(VueLogger logger)
    {
        if (logger != null)
            errLogger = logger;
    }

  /**
   * Logs out an info line.
   *
   * @param msg the written message
   */
  private static final void logInfo(String msg)
  {
    logInfo(msg, (Throwable) null);
  }

  /**
   * Logs out an info line.
   *
   * @param msg the written message
   * @param th  an optional exception
   */
  private static final void logInfo(String msg, Throwable th)
  {
    outLogger.info(msg, th);
  }

  /**
   * Logs out a debug line.
   *
   * @param msg the written message
   */
  private static final void logDebug(String msg)
  {
    logDebug(msg, null);
  }

  /**
   * Logs out a debug line.
   *
   * @param msg the written message
   * @param th  an optional exception
   */
  private static final void logDebug(String msg, Throwable th)
  {
    outLogger.debug(msg, th);
  }

  /**
   * Calculates an error prefix.
   *
   * @param msg the written message
   * @return an error prefixed message
   */
  private static final String errorPrefix(String msg)
  {
    return prompt + "Error: " + msg;
  }

  /**
   * Logs out an error line.
   *
   * @param msg the written message
   */
  private static final void logError(String msg)
  {
    logError(msg, null);
  }

  /**
   * Logs out an error line.
   *
   * @param msg the written message
   * @param th  an optional exception
   */
  private static final void logError(String msg, Throwable th)
  {
    errLogger.error(errorPrefix(msg), th);
  }

}
