package com.melsanor.core;

import java.io.Serializable;

/**
 * One method call (name and arguments) of a batch; the client sends an array of
 * these as the arguments of "batchExec", and the server runs them in order on
 * the same object.
 */
public class RemoteMethod implements Serializable
{

	static final long serialVersionUID = 1L;

	private String m_name;
	private Object[] m_arguments;

	/**
	 * Creates a call of the named method with the given arguments.
	 * @param name              The name of the method.
	 * @param arguments         The arguments of the call (may be null).
	 */
	public RemoteMethod(String name, Object[] arguments)
	{
		m_name = name;
		// The array is stored as given, not copied. It may be null, and getArguments then returns
		// null.
		m_arguments = arguments;
	}

	/**
	 * Returns the name of the method.
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * Returns the arguments of the call.
	 */
	public Object[] getArguments()
	{
		return m_arguments;
	}
}
