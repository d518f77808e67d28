package com.melsanor.jvueserver;

/**
 <code>MetaCreatorThread</code> runs the meta creator of a
 <code>VCETConnection</code> in its own thread.
 */
class MetaCreatorThread extends Thread
  {
	/**
	 * Held for the life of the thread; run calls its meta creator once.
	 */
	private final VCETConnection connection;

	MetaCreatorThread(VCETConnection connection)
	  {
		this.connection = connection;
	  }

	public void run()
	  {
		connection.metaCreator();
	  }
  }
