/*
 * Publishes this server proxy over RMI by binding an RMIInvoker that wraps it in the registry at
 * the host and port from JVueSettings. Any setup failure is logged and rethrown as
 * InstantiationException.
 */
package com.melsanor.jvueserver;

import com.melsanor.jvueserver.util.JVueSettings;

import java.rmi.Naming;

public class RMIServerProxy extends ServerProxy {

	private RMIInvoker invoker;

	public RMIServerProxy(RemoteObject server, JVueSettings jVueSettings)
			throws InstantiationException {
		super(server);

		String serverHost = jVueSettings.getHostName();
		int port = jVueSettings.getRMIPort();
		String address = serverHost + ":" + port;

		try {
			invoker = new RMIInvoker(this);
			// For example, host "localhost" and port 1099 give "//localhost:1099/RMIInvoker".
			String r = "//" + address + "/RMIInvoker";
			// rebind replaces any existing entry under this name.
			Naming.rebind(r, invoker);
		}
		catch (Exception e) {
			getLogger().error("Unable to setup RMIServerProxy.", e);
			throw new InstantiationException("new RMIServerProxy failed.");
		}
	}

}
