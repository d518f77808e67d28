package com.melsanor.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Union of PAN_CtlRange with an empty range from createEmptyRange().
 */
public class PAN_CtlRangeTest
{
	private static final double EPS = 1e-9;

	private static void assertRange( PAN_CtlRange u )
	{
		assertEquals( 1, u.getMinX(), EPS );
		assertEquals( 2, u.getMinY(), EPS );
		assertEquals( 3, u.getMaxX(), EPS );
		assertEquals( 4, u.getMaxY(), EPS );
	}

	@Test
	public void unionWithAnEmptyRangeIsTheOtherRange()
	{
		// Min x and y come first, then max x and y, matching the checks in assertRange.
		PAN_CtlRange r = new PAN_CtlRange( 1, 2, 0, 3, 4, 0 );
		// An empty range must not pull the union towards 0, whichever side it is on.
		assertRange( PAN_CtlRange.createEmptyRange().union( r ) );
		assertRange( r.union( PAN_CtlRange.createEmptyRange() ) );
	}
}
