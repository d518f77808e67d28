/*
 * Checks that a "#" suffix in Messages.setVerbosity sets the debug level or keeps trace mode
 * enabled, and that fatalError ends with an exception carrying its message.
 */
package com.melsanor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

/**
 * Messages.setVerbosity with a "#" suffix (as in jvueserver.verbosity) and fatalError.
 */
public class MessagesTest
{
	/**
	 * Messages keeps static state, so each test is reset to off with no trace and level 0 to stay
	 * independent of test order.
	 */
	@After
	public void reset()
	{
		Messages.setClassTrace( "" );
		Messages.setVerbosity( "off" );
		Messages.setDebugLevel( 0 );
	}

	@Test
	public void presetNameWithDebugLevel()
	{
		Messages.setVerbosity( "debug#50" );
		assertTrue( Messages.isModeEnabled( Messages.ENABLE | Messages.DEBUG ) );
		assertEquals( 50, Messages.getDebugLevel() );
	}

	@Test
	public void flagsWithClassTraceKeepTracing()
	{
		Messages.setVerbosity( "100001#com.melsanor.io" );
		assertTrue( Messages.isModeEnabled( Messages.ENABLE | Messages.TRACE ) );
	}

	@Test
	public void fatalErrorThrowsWhenTheClassTraceSkipsTheMessage()
	{
		Messages.setVerbosity( "100001#com.melsanor.nothing" );
		try {
			Messages.fatalError( "stop" );
			// fail throws AssertionError, an Error, so the catch below does not swallow it.
			fail( "fatalError returned" );
		}
		catch( Exception e ) {
			assertEquals( "stop", e.getMessage() );
		}
	}
}
