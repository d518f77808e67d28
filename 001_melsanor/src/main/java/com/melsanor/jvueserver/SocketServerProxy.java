package com.melsanor.jvueserver;

import com.melsanor.core.ChannelRequest;
import com.melsanor.jvueserver.util.BufferPoolOutputStream;
import com.melsanor.jvueserver.util.ByteBufferPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * An instance of this class receives socket connections and waits for data to be written to the channels. When a complete object stream
 * has been received, it is deserialized and written to a request queue. ClientWorker threads read from the request queue and execute the
 * request against the server proxy. Responses to the client requests are then written to the channel asynchronously.
 * 
 * @see ClientWorker
 */
public class SocketServerProxy extends ServerProxy implements Runnable {

	private ServerSocket m_serverSocket;
	private ClientWorker[] m_workers;
	private LinkedList m_requestQueue = new LinkedList();
	private ByteBufferPool m_bufferPool;
	private LinkedList m_readInterestQueue = new LinkedList();

	private static final int INTEGER_SIZE = 4;
	private static final int BUFFER_SIZE = 139264;

	public SocketServerProxy( JVueServer server ) throws IOException {
		super( server );
		int threadPoolSize = server.getSettings().getThreadPoolSize();
		initializeWorkerThreads( threadPoolSize );
		m_bufferPool = new ByteBufferPool( threadPoolSize , BUFFER_SIZE );
		int socketPort = server.getSettings().getSocketPort();

		// configure the ServerSocketChannel as non-blocking
		ServerSocketChannel channel = ServerSocketChannel.open();
		m_serverSocket = channel.socket();
		m_serverSocket.bind( new InetSocketAddress( socketPort ) );
		channel.configureBlocking( false );
		getLogger() .info("Opened socket on port: " + socketPort);

		new Thread( this , "SocketServerProxy thread on port " + socketPort ).start();
	}

	/**
	 * Create and start the worker threads that process queued requests
	 */
	private void initializeWorkerThreads( int workerCount ) {
		getLogger() .info("Initializing " + workerCount + " worker threads in order to read from socket channels.");
		m_workers = new ClientWorker[ workerCount ];
		for( int i = 0 ; i < workerCount ; i++ ) {
			m_workers[ i ] = new ClientWorker( this );
			m_workers[ i ].setName( "ClientWorker" + i );
			m_workers[ i ].start();
		}
	}

	/**
	 * accept channel connections and pass on to the worker threads
	 */
	public void run() {
		try {
			Selector selector = Selector.open();

			m_serverSocket.getChannel().register( selector , SelectionKey.OP_ACCEPT );

			while( true ) {
				try {
					selector.select();

					// wake up to read incoming requests
					Iterator elements = selector.selectedKeys().iterator();
					while( elements.hasNext() ) {
						SelectionKey key = ( SelectionKey ) elements.next();

						// Test whether this is a new connection request
						// Accept it if so
						if( key.isValid() && key.isAcceptable() )
							handleConnection( key , selector );

						// See if we can read any data, if so then dispatch the
						// request
						if( key.isValid() && key.isReadable() )
							handleRead( key );

						elements.remove();
					}

					checkReadInterestQueue();
				} catch( IOException e ) {
					String msg = e.getMessage();
					if( msg != null && msg.startsWith( "Interrupted system call" ) )
						continue;
					else
						throw e;
				}
			}
		} catch( Throwable e ) {
			getLogger() .error( "Stopped accepting connections on port " + m_serverSocket.getLocalPort() , e );
		}
	}

	/**
	 * accepts a socket connection and allows it to start issuing commands allows a thread to process requests
	 */
	private void handleConnection( SelectionKey key , Selector selector ) throws IOException {
		// For an accept to be pending the channel must be a server socket
		// channel.
		ServerSocketChannel serverSocketChannel = ( ServerSocketChannel ) key.channel();

		// Accept the connection and make it non-blocking
		SocketChannel socketChannel = null;
		try {
			socketChannel = serverSocketChannel.accept();

			if( socketChannel != null ) {
				socketChannel.finishConnect();
				getLogger().debug( "Accepted connection on channel " + socketChannel );
				socketChannel.configureBlocking( false );
				// Register the new SocketChannel with our Selector, indicating
				// we'd like to be notified when there's data waiting to be read
				socketChannel.register( selector , SelectionKey.OP_READ );
			}
		} catch( IOException e ) {
			getLogger().error( "Error accepting connection" , e );
			if( socketChannel != null ) {
				try {
					socketChannel.close();
				} catch( IOException e1 ) {
					getLogger().error( "Error closing channel" , e1 );
				}
			}
		}
	}

	/**
	 * when a request is received and a valid channel is ready, read the request and queue it for the worker threads
	 * 
	 * @param key -
	 *            an instance of the key channel
	 */
	private void handleRead( SelectionKey key ) {
		SocketChannel channel = ( SocketChannel ) key.channel();

		if( channel != null ) {
			ByteBuffer requestBuffer = null;
			int requestSize = -1;
			try {
				if( key.attachment() != null ) {
					// We must have been processing this request
					requestBuffer = ( ByteBuffer ) key.attachment();
					key.attach( null );
					requestSize = readRequestSize( channel , requestBuffer );
					// check buffer capacity and assign a temporary buffer
					// if the request is too big
					requestBuffer = checkBufferCapacity( requestSize + INTEGER_SIZE , requestBuffer );
				} else {
					synchronized( m_bufferPool ) {
						// get a request buffer from the memory pool
						requestBuffer = m_bufferPool.getBuffer();
					}
				}
				ChannelRequest[] requests = readRequestObject( key , requestSize , requestBuffer );

				if( requests != null ) {
					// buffer no longer needed, return it
					synchronized( m_bufferPool ) {
						m_bufferPool.returnBuffer( requestBuffer );
					}

					/*
					 * Remove interest in reads for the time being so we don't reselect this key before it's finished processing its current
					 * request Unsetting the flag only modifies the interest flags int, so it is thread safe
					 */
					key.interestOps( key.interestOps() & ~SelectionKey.OP_READ );
					// insert the ChannelRequest in the queue and notify
					// ClientWorker there's a request ready
					synchronized( m_requestQueue ) {
						m_requestQueue.add( new QueueEntry( key , requests ) );
						m_requestQueue.notify();
					}
				}
			} catch( Exception | OutOfMemoryError e ) {
				String message = e.getMessage();

				if( message == null || !message.startsWith( "An existing connection was forcibly closed" ) )
					getLogger().error( "Closing channel" , e );

				// Socket may have been closed on us. Cancel the key and close
				// the channel.
				key.attach( null );
				synchronized( m_bufferPool ) {
					m_bufferPool.returnBuffer( requestBuffer );
				}
				try {
					key.channel().close();
				} catch( IOException e1 ) {
					getLogger().error( "Error closing channel" , e1 );
				}
			}
		}
	}

	/**
	 * if the actual request is larger than the default one, do not return the default buffer, but create a new one
	 */
	private ByteBuffer checkBufferCapacity( int requestSize , ByteBuffer buffer ) {
		ByteBuffer outputBuffer;
		if( requestSize > buffer.capacity() ) {
			getLogger().info( "Request size " + requestSize + " is bigger than" + " buffer size of " + buffer.capacity() + ", Allocating temporary " + " buffer of size " + requestSize );
			outputBuffer = ByteBuffer.allocate( requestSize );
			buffer.flip();
			outputBuffer.put( buffer );
			synchronized( m_bufferPool ) {
				m_bufferPool.returnBuffer( buffer );
			}
		} else
			outputBuffer = buffer;

		return outputBuffer;
	}

	/*
	 * grab the next order from this client's channel
	 */
	private ChannelRequest[] readRequestObject( SelectionKey key , int requestSize , ByteBuffer requestBuffer ) throws IOException , ClassNotFoundException {
		ChannelRequest[] requests = null;
		SocketChannel channel = ( SocketChannel ) key.channel();

		// the nioRead should read all the request bytes !
		long nioRead = 0;
		do {
			nioRead = channel.read( requestBuffer );
			if( requestSize < 0 && nioRead > INTEGER_SIZE )
				requestSize = readRequestSize( channel , requestBuffer );
		} while( nioRead > 0 );

		int bytesRead = requestBuffer.position() - INTEGER_SIZE;
		if( nioRead == 0 && bytesRead != requestSize ) {
			/*
			 * No data was read and the full data structure has not been read. Attach the ByteBuffer to the key (to use it next time we get
			 * here) and return null
			 */
			key.attach( requestBuffer );

			// Return null because we are not ready to process the object yet
			return null;
		} else if( nioRead < 0 )
			throw new IOException( ": Channel closed when reading object." );
		else {
			// Finally process the request
			requestBuffer.flip();
			requests = ( ChannelRequest[] ) readObjectFromBuffer( requestBuffer );
		}

		return requests;
	}

	private int readRequestSize( SocketChannel channel , ByteBuffer requestBuffer ) throws IOException {
		int position = requestBuffer.position();
		requestBuffer.rewind();
		int requestSize = requestBuffer.getInt();
		if( requestSize <= 0 )
			throw new IOException( "Read invalid size from channel : " + requestSize );
		requestBuffer.position( position );
		return requestSize;
	}

	/**
	 * Return an object constructed from the first object in a byte buffer.
	 */
	public Object readObjectFromBuffer( ByteBuffer buffer ) throws IOException , ClassNotFoundException {
		buffer.position( 4 );

		ObjectInputStream oo = new ObjectInputStream( new ByteBufferInputStream( buffer ) );
		oo.setObjectInputFilter( REQUEST_FILTER );
		return oo.readObject();
	};

	/**
	 * An input stream based on a ByteBuffer.
	 */
	private class ByteBufferInputStream extends java.io.InputStream {
		private ByteBuffer m_buffer = null;

		public ByteBufferInputStream( ByteBuffer buffer ) {
			m_buffer = buffer;
		}

		public synchronized int read() throws IOException {
			if( !m_buffer.hasRemaining() )
				return -1;
			return m_buffer.get() & 0xFF;
		}

		public synchronized int read( byte b[] , int off , int len ) throws IOException {
			if( m_buffer.remaining() < len )
				throw new IOException( "Tried to read " + len + " bytes, " + m_buffer.remaining() + " available in buffer" );
			m_buffer.get( b , off , len );
			return len;
		}
	}

	private static class QueueEntry {
		private SelectionKey m_key;
		private ChannelRequest[] m_requests;

		public QueueEntry( SelectionKey key , ChannelRequest[] request ) {
			m_key = key;
			m_requests = request;
		}

		public SelectionKey getKey() {
			return m_key;
		}

		public ChannelRequest[] getRequests() {
			return m_requests;
		}
	}

	/**
	 * Sets read interest on all keys in the read interest queue. This should be run in the SocketServerThread
	 */
	private void checkReadInterestQueue() {
		synchronized( m_readInterestQueue ) {
			while( m_readInterestQueue.size() != 0 ) {
				SelectionKey key = ( SelectionKey ) m_readInterestQueue.removeFirst();
				key.interestOps( key.interestOps() | SelectionKey.OP_READ );
			}
		}
	}

	/**
	 * A ClientWorker reads from the request queue and will execute the first request available. The returned object is written back to the
	 * appropriate socket channel
	 */
	private static class ClientWorker extends Thread implements Runnable {
		private ClientWorker( SocketServerProxy proxy ) {
			this.proxy = proxy;
		}

		public void run() {
			proxy.createChannelThreads();
			try {
				while( true ) {
					QueueEntry entry = null;
					synchronized( proxy.m_requestQueue ) {
						if( proxy.m_requestQueue.size() == 0 ) {
							try {
								proxy.m_requestQueue.wait();
							} catch( InterruptedException e ) {
								// clear the interrupt status
								interrupted();
							}
						}
						if( proxy.m_requestQueue.size() != 0 ) {
							entry = ( QueueEntry ) proxy.m_requestQueue.removeFirst();
						}
					}
					if( entry != null ) {
						processRequest( entry.getKey() , entry.getRequests() );
					}
				}
			} finally {
				proxy.destroyChannelThreads();
			}
		}

		/**
		 * Executes the requests and writes the result, or the thrown error, back to the key's channel, then restores read interest
		 * on the key.
		 */
		private void processRequest( SelectionKey key , ChannelRequest[] requests ) {
			Object response = null;
			try {
				response = proxy.exec( requests );
			} catch( Throwable e ) {
				response = e;
			}
			try {
				writeResponse( ( SocketChannel ) key.channel() , response );
				setReadInterest( key );
			} catch( IOException ie ) {
				String message = ie.getMessage();

				if( message == null || !message.startsWith( "An existing connection was forcibly closed" ) )
					getLogger().error( "Closing channel" , ie );

				// Socket may have been closed on us. Cancel the key and close
				// the channel.
				try {
					key.channel().close();
				} catch( IOException e1 ) {
					getLogger().error( "Error closing channel" , e1 );
				}
			}
		}

		/**
		 * Serializes an object into buffers taken from the buffer pool and writes the filled buffers to the channel.
		 */
		private void writeResponse( SocketChannel channel , Object response ) throws IOException {
			BufferPoolOutputStream bos = new BufferPoolOutputStream( proxy.m_bufferPool , true );
			ObjectOutputStream oo = null;
			try {
				oo = new ObjectOutputStream( bos );
				oo.writeObject( response );
				oo.flush();

				// send every filled buffer to the channel
				ByteBuffer[] filledBuffers = bos.getFilledBuffers();
				for( int i = 0 ; i < filledBuffers.length ; i++ ) {
					while( filledBuffers[ i ].hasRemaining() )
						channel.write( filledBuffers[ i ] );
				}
			} finally {
				bos.close();
				if( oo != null )
					oo.close();
			}
		}

		private void setReadInterest( SelectionKey key ) {
			synchronized( proxy.m_readInterestQueue ) {
				proxy.m_readInterestQueue.add( key );
			}
			key.selector().wakeup();
		}

		private final SocketServerProxy proxy;
	}

	/**
	 * Closes the open socket if the garbage collector ever picks this object up.
	 */
	protected void finalize() {
		try {
			m_serverSocket.close();
		} catch( Exception e ) {
		}
	}
}
