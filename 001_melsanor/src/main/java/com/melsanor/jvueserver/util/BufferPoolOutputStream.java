/*
 * Collects written bytes in a list of buffers borrowed from a ByteBufferPool, and the last buffer
 * in the list is the one being filled. Each write asks checkBuffers how much fits, and a new pool
 * buffer is taken once the active one is full. Callers write, then call getFilledBuffers to fill
 * in the optional length and flip the buffers for reading, then call close to return them.
 */
package com.melsanor.jvueserver.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/** 
 * An {@link OutputStream} that writes into buffers taken from a ByteBufferPool.
 * Closing the stream returns the buffers to the pool.
 **/
public class BufferPoolOutputStream extends OutputStream
{
    private static final int INTEGER_SIZE = 4;
	private ByteBufferPool m_pool = null;
	private LinkedList m_buffers = new LinkedList();
	private boolean m_prependSize = false;
	
	public BufferPoolOutputStream( ByteBufferPool pool )
	{
	    this( pool,false );
	}
	
	public BufferPoolOutputStream( ByteBufferPool pool, boolean prependSize )
	{
	    m_pool = pool;
		m_prependSize = prependSize;
		if ( m_prependSize )
		{
		    // Reserves four bytes at the start of the first buffer, later overwritten with the
		    // payload length.
		    getActiveBuffer().putInt( 0 );
		}
	}
	
	public void write( int b ) throws IOException
	{
		checkBuffers( 1 );
		getActiveBuffer().put( ( byte )b );
	}

	public void write( byte b[]) throws IOException
	{
		write( b, 0, b.length );
	}
	
	public void write( byte b[], int off, int len) throws IOException
	{
		int total_written = 0;
		while ( total_written < len )
		{		
			// If the active buffer has 10 bytes left and 25 are written, 10 go there; the next
			// pass finds it full, takes a new buffer and loads up to the remaining 15.
			int to_load = checkBuffers( len - total_written);	
			getActiveBuffer().put( b ,off + total_written, to_load );
			total_written += to_load;			
		}		
	}
	
	public void close() throws IOException
	{
		while ( m_buffers.size() != 0 )
		{
			ByteBuffer buffer = ( ByteBuffer )m_buffers.removeFirst();
			synchronized( m_pool )
			{
				m_pool.returnBuffer( buffer );
			}
		}
	}
	
	private int checkBuffers( int requestedSize )
	{		
		ByteBuffer buffer = getActiveBuffer();
		if ( buffer.hasRemaining() == false )
		{
			synchronized( m_pool )
			{
				setActiveBuffer( m_pool.getBuffer() );
			}
			buffer = getActiveBuffer();
		}
		return Math.min(requestedSize, buffer.remaining() );
	}
	
	public ByteBuffer getActiveBuffer()
	{
		if ( m_buffers.size() == 0 )
		{
			synchronized( m_pool )
			{
				setActiveBuffer( m_pool.getBuffer() );
			}
		}
		return ( ByteBuffer )m_buffers.getLast();               
	}
	
	private void setActiveBuffer( ByteBuffer buffer )
	{
		m_buffers.add( buffer );
	}
	
	public ByteBuffer[] getFilledBuffers()
	{
		if ( m_prependSize )
		{
			// The length leaves out the prefix itself, so 100 payload bytes give getSize 104 and a
			// stored value of 100.
			int size = getSize() - INTEGER_SIZE;
			ByteBuffer buffer = ( ByteBuffer )m_buffers.getFirst();
			if ( buffer != null )
			{
				// The position is restored so that flip still sets the limit at the end of the
				// written data.
				int pos = buffer.position();				
				buffer.rewind();
				buffer.putInt( size );
				buffer.position( pos );
			}
		}
		ByteBuffer[] buffers = new ByteBuffer[ m_buffers.size() ];
		for ( int i = 0; i < m_buffers.size(); i++ )
		{
			buffers[ i ] = ( ByteBuffer )m_buffers.get( i );
			buffers[ i ].flip();
		}		
		return buffers;
	}
	
	public int getSize()
	{
		int size = 0;
		for ( int i = 0; i < m_buffers.size(); i++ )
		{
			// Positions count written bytes only until getFilledBuffers flips them back to zero.
			size += ( ( ByteBuffer )m_buffers.get( i ) ).position();
		}
		return size;
	}
}
