/*
 * Holds a source name, channel number and payload together; the fields are set once in the
 * constructor and only read afterwards.
 */
package com.melsanor.jvueserver.connection.rmi;

class RMIMessage
{
	private String m_source;
	private int m_channel;
	private Object m_message;

	RMIMessage (String source, int channel, Object message)
	{
		m_source = source;
		m_channel = channel;
		m_message = message;
	}

	String getSource ()
	{
		return m_source;
	}

	int getChannel ()
	{
		return m_channel;
	}

	Object getMessage ()
	{
		return m_message;
	}

}
