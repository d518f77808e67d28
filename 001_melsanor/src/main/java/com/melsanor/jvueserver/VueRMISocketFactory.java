package com.melsanor.jvueserver;

import com.melsanor.jvueserver.logger.JVueLogger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 * This class implemnts a socket factory for JVue server; it allows to specify
 * explicitely a range of ports to be used
 */
public class VueRMISocketFactory extends RMISocketFactory
  {

	private static final JVueLogger m_logger =
		JVueLogger.getJVueLogger(VueRMISocketFactory.class);

	/** port range and next port to try */
	private int start = 0;
	private int stop = 0;
	private int counter = 0;

	/**
	 * Ports run from start to stop inclusive; start == stop disables the range.
	 */
	public VueRMISocketFactory(int startCounter, int stopCounter)
	  {
		start = startCounter;
		stop = stopCounter;
		counter = start;
	  }

	private static JVueLogger getLogger()
	  {
		return m_logger;
	  }

	private static RMISocketFactory getFactory()
	  {
		return getDefaultSocketFactory();
	  }

	/**
	 * Get default port to try using this RMI socket factory
	 * @return  the next port to try, or 0 to let the system pick one
	 */
	private synchronized int getDefaultPort()
	  {
		if (start == stop)
		  {
			return 0; // system will pick port
		  }
		// Hands out ports in turn and wraps back to start; for example 5000..5002 gives 5000,
		// 5001, 5002, 5000. Synchronized so concurrent callers share one counter.
		int current = counter++;
		if (counter > stop)
		  {
			counter = start;
		  }
		return current;
	  }

	/**
	 * Create Server Socket
	 * @param port       Port what we are asking for creating server socket
	 */
	public ServerSocket createServerSocket(int port)
		throws IOException
	  {
		getLogger().debug("VueRMISocketFactory: createServerSocket(" + port + ")");
		if (port == 0)
		  {
			port = getDefaultPort();
		  }
		ServerSocket result = null;
		if (port != 0)
		  {
			final int originalPort = port;
			IOException lastError = null;
			while (true)
			  {
				try
				  {
					result = getFactory().createServerSocket(port);
				  }
				catch (IOException ex)
				  {
					lastError = ex;
				  }
				if (result != null)
				  {
					break;
				  }
				// Moves on through the range until a port binds. The loop stops once the sequence
				// returns to the port first tried, or gives 0, and then the last bind error is
				// thrown.
				port = getDefaultPort();
				if ((port == originalPort) || (port == 0))
				  {
					break; // looped back
				  }
			  }
			if ((result == null) && (lastError != null))
			  {
				throw lastError;
			  }
		  }
		else
		  {
			// No range is configured, so port 0 lets the default factory have the system pick a
			// port.
			result = getFactory().createServerSocket(port);
		  }
		getLogger().debug("VueRMISocketFactory: createServerSocket(" +
						  port + ") returns " + result);
		return result;
	  }

	/**
	 * Create socket
	 * @param host             Server host name
	 * @param port       Port which we going connect to
	 * @return          the connected socket
	 */
	public Socket createSocket(String host, int port)
		throws IOException
	  {
		return getFactory().createSocket(host, port);
	  }

  };
