/*
 * Checks that a ChannelResponse holding a VueRemoteException returns that exception when Throwable
 * is requested, and throws it when Object is requested.
 */
package com.melsanor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * ChannelResponse.getResult(Class): a Throwable result is thrown unless a Throwable is asked for.
 */
public class ChannelResponseTest
{
	@Test
	public void exceptionResultIsThrownWhenAnObjectIsAskedFor() throws Exception
	{
		VueRemoteException sent = new VueRemoteException( "ERROR_LICENSEOVERLOAD" );
		ChannelResponse r = new ChannelResponse( 1, 2L, sent );
		assertSame( sent, r.getResult( Throwable.class ) );
		try {
			// Object would accept the exception as well, yet the call is expected to throw it
			// instead of returning it.
			r.getResult( Object.class );
			fail( "the exception was returned as a result" );
		}
		catch( VueRemoteException e ) {
			assertEquals( "ERROR_LICENSEOVERLOAD", e.getMessage() );
		}
	}
}
