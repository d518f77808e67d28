package com.melsanor.util;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Reads system properties with the privileges of this code, for callers whose own access to
 * them was refused by a security manager.
 */
public class Java2Sec
{
	/**
	 * @param name the system property name
	 * @return the property value, or null if it is not set
	 */
	public static String getProperty(final String name)
	{
		// The permission check stops at this frame, so only this class needs access to the
		// property, not every caller on the stack.
		return (String) AccessController.doPrivileged(new PrivilegedAction()
		{
			public Object run()
			{
				return System.getProperty(name);
			}
		});
	}
}
