package com.melsanor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Keeps track of the verbosity level.
 * Also prints debug statements according to the level of verbosity.
 *
 */
public class Messages
{

    public static final int
        ENABLE = 1,       // Allows info messages; allows error
	                  // messages on std err.
	DEBUG = 2,        // Allows all debug messages; has
	                  // effect only if ENABLE is enabled.
	TRACE = 4,        // adds trace to log.
        TIME = 8,         // adds time to log.
        LINE = 16,        // adds line number to trace
	STACK = 32,       // prints printStackTrace for exceptions.
	STRICTDEBUGLEVEL =64, //Have only specified level of debug messages
	THREAD = 128,     // Prints the thread name
	ABSOLUTETIME = 512,     // adds absolute time to debug log; has
	                  // effect only if TIME is enabled.
        GRAPHICALDEBUG = 1024,
	NONE = 0;         // Prevents all messages.

    private static final int
        CLASSTRACE = 256; // Prints trace for specified classes only; has effect only if
	                  // TRACE is enabled.


    private static long m_currentTime = 0;

    /**
     * Maps level names to a binary verbosity mask, optionally followed by '#' and a debug level.
     * For example "debug" is "100011#100", which gives the mask 35 (ENABLE|DEBUG|STACK) and debug
     * level 100.
     */
    private static String[][] m_levels = {
	{ "true",    "1" },
	{ "false",   "0" },
	{ "off",     "0" },
	{ "error",   "100001" },
        { "info",    "100001" },
	{ "debug",   "100011#100" },
	{ "all",     "1010111111#100" },
    };

    /**
     * Sized with load factor 1.0 so all entries fit without a rehash.
     */
    private final static Hashtable m_levelTable = new Hashtable(m_levels.length+1, 1.0f);

    static
    {
        m_currentTime = System.currentTimeMillis();

        for (int i = 0; i < m_levels.length; i++)
        {
            m_levelTable.put(m_levels[i][0], m_levels[i][1]);
        }
    }
    
    /*
    * Controls the messaging. The level should be set based
    * on amount of details we want.
    */
    private static int VERBOSE = NONE;

    /**
     * controls how much debug information is shown
     */
    private static int m_majorDebugLevel = 0;
    private static int m_minorDebugLevel = 0;

    private static boolean m_errorOnly = false;

    private static String m_prompt = "JVue: ";

    // Override of class trace specified as property or command.
    private static String m_classTrace = null;


    private static VueLogger outLog= new PrintWriterLogger(System.out);
    private static VueLogger errLog= new PrintWriterLogger(System.err);

    /**
     * Sets the verbosity level allowed to be at any time,
     * from a level name or a string of bits representing the
     * verbosity level, optionally followed by '#' and a debug level
     * or a class trace.
     *
     * @param name           a level name or a string representing verbosity level in binary format.
     */
    public final static synchronized void setVerbosity(String name)
    {
        if(name == null)
            return;

        // "error" maps to the same mask as "info", and only this flag tells them apart by
        // suppressing info messages.
        m_errorOnly = name.equalsIgnoreCase("error");

	int code = 0;
        int pound = 0;

        int newLevel = m_majorDebugLevel;

        // Known names (before any '#') are replaced by their mapped string, a given '#' suffix
        // replacing the mapped one. Anything else is parsed directly as binary text.
        pound = name.lastIndexOf("#");
        String mapped = (String)m_levelTable.get((pound == -1 ? name : name.substring(0, pound)).toLowerCase());
        if(mapped != null)
            name = (pound == -1 ? mapped : (mapped.indexOf("#") == -1 ? mapped : mapped.substring(0, mapped.indexOf("#"))) + name.substring(pound));
          
        pound = name.lastIndexOf("#");
        if(pound != -1)
           {
		String substr = name.substring(pound+1);
                	try {
           		 	newLevel = Integer.parseInt(substr);
                	}
                	catch (NumberFormatException e) {
           		 	// A suffix that is not a number is taken as a class-trace pattern. Every debug
           		 	// level is then allowed and the class-trace and trace bits are turned on.
           		 	newLevel = Integer.MAX_VALUE;
				code = CLASSTRACE|TRACE;
				//Used for checking if the class trace actually is there.
				setClassTrace(substr);
                	}
				name = name.substring(0, pound);
           }
        
	try {
 	     // Combined with the class-trace bits set above. If the prefix is not valid binary,
 	     // code keeps its earlier value.
 	     code |= Integer.parseInt(name, 2);
        }
        catch (NumberFormatException e) {}

	// The mask must be set before the debug level, because setDebugLevel reads STRICTDEBUGLEVEL
	// from the current mask.
	setVerbosity(code);
	setDebugLevel(newLevel);
    }
    
    /**
     * Sets the verbosity level allowed to be at any time.
     *
     * @param verbosity           the verbosity bit mask.
     */
    public final static synchronized void setVerbosity(int verbosity)
    {
        Messages.VERBOSE = verbosity;
    }


    /**
     * Checks to see if the mode is enabled.
     *
     * @param mode           the mode bits to check
     * @return               true if mode is enabled false otherwise
     */
    public static boolean isModeEnabled(int mode)
    {
        // Every bit in mode must be set, not just one of them.
        return (Messages.VERBOSE&mode) == mode;
    }

    public static final void setPrompt(String prompt)
    {
	m_prompt = prompt;
    }

    public static final int getDebugLevel()
    {
	return m_majorDebugLevel;
    }

    public static synchronized void setDebugLevel(int level)
    {
	// Negative levels are ignored. Without STRICTDEBUGLEVEL the minor level is 0, so every level
	// from 0 up to the major level prints. With it, only the major level itself prints.
	if(level < 0)
	  return;

        m_majorDebugLevel = level;

	if(isModeEnabled(STRICTDEBUGLEVEL))
	  m_minorDebugLevel = m_majorDebugLevel;
	else
	  m_minorDebugLevel = 0;
    }

    public static final boolean isInfoEnabled()
    {
        return isModeEnabled(ENABLE) && !m_errorOnly;
    }

    public static final boolean isGraphicalDebugEnabled()
    {
	return isModeEnabled(GRAPHICALDEBUG);
    }

    /**
     * Print an debug message.
     */
    public static final void debugMsg()
    {
        debugMsg(1, "", null);
    }

    /**
     * Print a debug message for this message.
     *
     * @param msg              the message to print
     */
    public static final void debugMsg(String msg)
    {
        debugMsg(1, msg, null);
    }

    /**
     * Print a debug message for this message as well as the exception if it is enabled.
     *
     * @param msg              the message to print
     */
    public static final void debugMsg(String msg, Throwable exception)
    {
        debugMsg(1, msg, exception);
    }

    /**
     * Print a debug message and its level on the console
     * if debug messages are enabled.
     *
     * @param msg              message to print out.
     * @see        Messages#setVerbosity(int)
     * @see        Messages
     */
    public static final void debugMsg(int level, String msg)
    {
        debugMsg(level, msg, null);
    }

    /**
     * Print a debug message and its level on the console
     * if debug messages are enabled.
     *
     * @param msg              message to print out.
     * @see        Messages#setVerbosity(int)
     * @see        Messages
     */
    public static final void debugMsg(int level, String msg, Throwable exception)
    {
        // Both ENABLE and DEBUG are required, and the level must lie between the minor and major
        // debug levels inclusive.
        if(!isModeEnabled(Messages.ENABLE|Messages.DEBUG) ||
            (level > m_majorDebugLevel) ||
            (level < m_minorDebugLevel))
           return;
        
        // A null result means the message was filtered out by the class trace.
        if((msg = getMessage(msg)) == null)
           return;

	msg = m_prompt + msg;

        if(isModeEnabled(TIME))
        {
           long t = System.currentTimeMillis();

           if(isModeEnabled(ABSOLUTETIME))
              msg = "(" + t + ")" + msg;
            else
           {
	      // The relative time is the gap since the previous timed message, which is a static value
	      // shared by all threads. The absolute-time branch does not advance it.
	      msg = "(" + (t - m_currentTime) + ") " + msg;
	      m_currentTime = t;
           }
        }
        if((exception != null) && isModeEnabled(STACK))
           printOut(msg, exception);
        else
           printOut(msg);
        return;
    }


    /**
     * Print an information message.
     */
    public static final void msg()
    {
        msg("", null);
    }

    /**
     * Print a message for this object.
     *
     * @param msg              the message to print
     */
    public static final void msg(String msg)
    {
        msg(msg, null);
    }

    /**
     * Print a message as well as the stack for this message.
     *
     * @param msg              the message to print
     */
    public static final void msg(String msg, Throwable exception)
    {
        if(!isInfoEnabled())
        {
           return;
        }

        if((msg = getMessage(msg)) == null)
           return;

	msg = m_prompt + msg;

        if(isModeEnabled(TIME))
        {
           long t = System.currentTimeMillis();

           msg = "(" + (t - m_currentTime) + ") " + msg;
           m_currentTime = t;
        }

        if((exception != null) && isModeEnabled(STACK))
           printOut(msg, exception);
        else
           printOut(msg);
    }

    /**
     * Print an error message.
     *
     * @param msg              the message to print
     */
    public static final void error(String msg)
    {
        error(msg, null);
    }

    /**
     * Print an error message.
     *
     * @param msg              the message to print
     */
    public static final void error(String msg, Throwable exception)
    {
        if(!isModeEnabled(Messages.ENABLE))
           return;

        if((msg = getMessage(msg)) == null)
           return;

        if((exception != null) && isModeEnabled(STACK))
           printErr(msg, exception);
        else
           printErr(msg);
    }

    /**
     * Print an error message and throw an exception.
     *
     * @param msg              the message to print
     */
    public static final void fatalError(String msg) throws Exception
    {
        fatalError(msg, null);
    }

    /**
     * Print an error message and throw an exception.
     *
     * @param msg              the message to print
     */
    public static final void fatalError(String msg, Exception exception)
      throws Exception
    {
        if(isModeEnabled(ENABLE))
        {
            String text;
            if((text = getMessage(msg)) != null)
               printErr(text, exception);
        }
        // Always throws, whether or not the message is printed, including when the class trace
        // filters the message.
        throw new Exception(msg);
    }

    private static final String getMessage(String msg)
    {
        if(isModeEnabled(TRACE))
        {
            String trace=null;
            // An empty message is replaced by "At" plus a trace that includes the package and line
            // number.
            if((msg == null) || msg.equals(""))
            {
                msg = null;
                trace = getTrace(true, true);
            } else 
                trace = getTrace(isModeEnabled(LINE), false);

            // When the class-trace bit is on, a caller outside the class trace suppresses the
            // whole message.
            if(isModeEnabled(CLASSTRACE) &&
               (trace == null)) // Ignore messages not complying to class trace.
               return null;

            msg = ((msg != null) ? msg : "At") +
                        ((trace==null) ? "" : (" [" + trace + "]"));
         }

        String tname = (isModeEnabled(THREAD)) ?
	    Thread.currentThread().getName() : null;

        if(tname != null) msg = ((msg != null) ? msg : "") + " [" + tname + "]";

        return msg;
    }

    /**
     * Use override class trace specified through property or command line
     */
    public static final void setClassTrace(String trace)
    {
	if((trace != null) && trace.equals(""))
	  trace = null;
	m_classTrace = trace;
    }

    /**
     * Returns the trace information for the caller.
     *
     * @param        include line number
     * @param        include package info.
     */
    private static final String getTrace(boolean line, boolean pkg)
    {
        String trace = null;
        try {
          // Throwing and catching an exception is used to capture the current call stack as text.
          throw new Exception();
        }
	catch (Exception ex) { // The exception is always thrown.
          try {
                // Capture the stack trace as a string.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                PrintWriter pw = new PrintWriter(bos);
                ex.printStackTrace(pw);
                pw.flush();
                pw.close();

                bos.flush();
                bos.close();

                trace = getLineStack(bos.toString());
        }
	catch (IOException e) {}
        return cleanTrace(trace, line, pkg);
       }
    }

    private static final String cleanTrace(String trace, boolean line, boolean pkg)
    {
       // Parses a frame such as "at a.b.C.m(C.java:12)". With pkg set it gives "a.b.C.m:12".
       // Without pkg it keeps only "C.m", plus ":12" when line is set and a line number is
       // present.
       if((trace != null) && !trace.equals(""))
       {
          // at com.example.Foo.bar(Foo.java:349)
          int index = trace.indexOf("at ");
          if(index != -1)
            trace = trace.substring(index+3);
		
          index = trace.indexOf("(");
          String klass = (index == -1) ? trace : trace.substring(0, index);
          // Drops the closing parenthesis, assuming the frame ends with one.
          String msg = (index == -1) ? "" : trace.substring(index+1, trace.length()-1);
          index = msg.indexOf(":");
          String num = (index == -1) ? "" : msg.substring(index+1);

          if(num.equals(""))
             line = false;

          int last = klass.lastIndexOf(".");
          int pos  = (last == -1) ?
             -1 : klass.lastIndexOf(".", last-1);

          String p = (pos == -1) ?
             klass : klass.substring(0, pos+1);

          String k = (pos == -1) ?
             klass : klass.substring(pos+1);

          return (((pkg) ? p : "") + k + ((line) ? (":" + num) : ""));
       }
       return null;
    }

    private static final String getLineStack(String trace)
    {
        StringTokenizer stok = new StringTokenizer(trace, "\n");
        String token = "";
        // Skips the first line, which is the exception header rather than a stack frame.
        stok.nextToken();

        while(stok.hasMoreTokens())
        {
           token = stok.nextToken().trim();
           String cleanTrace = cleanTrace(token, false, true);
           int last = cleanTrace.lastIndexOf(".");
           String cls = (last == -1) ?
              cleanTrace : cleanTrace.substring(0, last);
           // Skips JDK frames and this class's own frames so the real caller is found. Only the
           // first remaining frame is examined.
           if(cls.startsWith("java")|| cls.equals("com.melsanor.util.Messages"))
               continue;
           else
		if (m_classTrace == null)
		{
			// Do not do class trace
			return token;
		}
		if (classMatch(cls, m_classTrace))
		{
			//Return when it finds the first trace
			//which matches the specified class trace
			return token;
		}
		else
		{
			// First trace which is not ignored and has no class match.
			return null;
		}
        }
        return null;
    }

    /**
     * Matches specified class name token to specified match info.
     * @param klass klass name to check against match
     * @param match match info of the form com/example/*, where each
     *              '*' token accepts any single token
     */
    private static final boolean classMatch(String klass, String match)
    {
	boolean result = false;
        StringTokenizer stok_klass = new StringTokenizer(klass, "./");
	StringTokenizer stok_match = new StringTokenizer(match, "./");

	if (stok_match.countTokens() > stok_klass.countTokens())
	{
	    //cannot be subset	
	    return result;
	}
	
	String min = null;
	String mmin = null;

	while(stok_match.hasMoreTokens())
	{
	    min = stok_klass.nextToken();
	    mmin = stok_match.nextToken();

	    if (mmin.equals("*"))
	    {
		//accepts anything
		result = true;
		continue;
	    }
	    else if(mmin.equals(min))
	    {
		result = true;
		continue;
	    }
	    else
	    {
		//not the same does not match
		result = false;
		break;
	    }
	}
	// An empty pattern yields false.
	return result;
    }

    /**
     * Sets the output logger
     *
     * @param  logger           logger to put out message.
     */
    public static void setOutLogger(VueLogger logger)
    {
	if(logger != null)
           outLog = logger;
    }

    /**
     * Sets the err logger
     *
     * @param  logger           logger to put out message.
     */
    public static void setErrLogger(VueLogger logger)
    {
	if(logger != null)
           errLog = logger;
    }

    /**
     * Prints an output message.
     *
     * @param msg              message to print out.
     */
    private static final void
    printOut(String msg)
    {
       outLog.log(msg);
    }

    /**
     * Prints an output message.
     *
     * @param msg              message to print out.
     */
    private static final void
    printOut(String msg, Throwable ex)
    {
       outLog.log(msg, ex);
    }

    private static final String
    getErrorMessage(String msg)
    {
       return m_prompt + "Error: " + msg;
    }

    /**
     * Prints an error message.
     *
     * @param msg              message to print out.
     */
    private static final void
    printErr(String msg)
    {
	errLog.log(getErrorMessage(msg));
    }
	
    /**
     * Prints an error message.
     *
     * @param msg              message to print out.
     */
    private static final void
    printErr(String msg, Throwable ex)
    {
	    errLog.log(getErrorMessage(msg), ex);
    }

} // Messages
