package com.melsanor.jvueserver.util;

import com.melsanor.jvueserver.logger.JVueLogger;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Keeps a pool of direct ByteBuffers. To be used in place
 * of creating and releasing ByteBuffers in the Java VM.
 * When the pool is empty a temporary heap buffer is handed out.
 */
public class ByteBufferPool 
{
	/**
	 * Holds only the free direct buffers; a buffer handed out is removed until it is returned.
	 */
	private LinkedList m_buffers = new LinkedList();
	private final int m_defaultBufferSize;
	
	/**
	 * Creates a pool of {numberBuffers} buffers with a default size of {defaultBufferSize}
	 */
	public ByteBufferPool( int numberBuffers, int defaultBufferSize )
	{
		for ( int i = 0; i < numberBuffers; i++ )
		{
			m_buffers.add( ByteBuffer.allocateDirect( defaultBufferSize ) );
		}
		m_defaultBufferSize = defaultBufferSize;
	}
	
	private JVueLogger getLogger()
    {
        return ( m_logger );
    }
	
	
	public ByteBuffer getBuffer()
	{
		if( m_buffers.size() == 0 )
		{
			getLogger().error("No buffers left in pool, allocating temporary buffer of size " + m_defaultBufferSize);
			// The heap fallback is not direct, so returnBuffer discards it. The pool never grows
			// past its initial count.
			return( ByteBuffer.allocate( m_defaultBufferSize ) );
		}
		return ( ByteBuffer )m_buffers.removeFirst();
	}
	
	public void returnBuffer( ByteBuffer buffer )
	{
		if ( buffer != null )
		{
			if ( buffer.isDirect() )
			{
				// Prevents a buffer that is returned twice from being listed twice and handed to
				// two users.
				if ( m_buffers.contains( buffer ) == false )
				{
					// Resets position and limit so the next user gets the full capacity.
					buffer.clear();
				    m_buffers.add( buffer );
				}	
			}	
		}
	}
    
    
    private static final JVueLogger m_logger = JVueLogger.getJVueLogger(ByteBufferPool.class);
}
