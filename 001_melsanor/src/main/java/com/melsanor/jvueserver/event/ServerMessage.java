/*
 * Serializable value holding a source name, a broadcast flag, a channel number and arbitrary
 * content. The constructors set these fields, and the getters only read them.
 */
package com.melsanor.jvueserver.event;

import java.io.Serializable;

public class ServerMessage
    implements Serializable
{
    private String m_source;
    private boolean m_broadcasted;
    private int m_channel;
    private Object m_content;

    public ServerMessage(String source, boolean bcast, int channel, Object content)
    {
        m_source = source;
        m_broadcasted = bcast;
        m_channel = channel;
        m_content = content;
    }

    /**
     * Copies through the getters; the content reference is shared with the original.
     */
    public ServerMessage(ServerMessage message)
    {
        m_source = message.getSource();
        m_broadcasted = message.broadcasted();
        m_channel = message.getChannel();
        m_content = message.getContent();
    }

    public String getSource()
    {
        return m_source;
    }

    public boolean broadcasted()
    {
        return m_broadcasted;
    }

    public int getChannel()
    {
        return m_channel;
    }

    public Object getContent()
    {
        return m_content;
    }
}
