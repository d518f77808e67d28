/*
 * Checks union with an empty range taken from either side, a 90 degree and then a 270 degree
 * rotation about the origin, and Path.getBounds writing into a range that already held bounds.
 */
package com.melsanor.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * PAN_CtlRange: union with an empty range from createEmptyRange(), quarter turns, and the bounds of a Path.
 */
public class PAN_CtlRangeTest
{
	private static final double EPS = 1e-9;

	/**
	 * Asserts that the range spans x 1..3 and y 2..4, the range each test starts from.
	 */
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
		PAN_CtlRange r = new PAN_CtlRange( 1, 2, 0, 3, 4, 0 );
		assertRange( PAN_CtlRange.createEmptyRange().union( r ) );
		assertRange( r.union( PAN_CtlRange.createEmptyRange() ) );
	}

	@Test
	public void aQuarterTurnRotatesTheRangeInsteadOfMirroringIt()
	{
		PAN_CtlRange r = new PAN_CtlRange( 1, 2, 0, 3, 4, 0 );
		r.rotate( new PAN_CtlPoint( 0, 0 ), 90 );
		// A quarter turn maps (x, y) to (-y, x), so corners (1,2) and (3,4) become (-2,1) and
		// (-4,3), spanning x -4..-2 and y 1..3.
		assertEquals( -4, r.getMinX(), EPS );
		assertEquals( 1, r.getMinY(), EPS );
		assertEquals( -2, r.getMaxX(), EPS );
		assertEquals( 3, r.getMaxY(), EPS );
		r.rotate( new PAN_CtlPoint( 0, 0 ), 270 );
		assertRange( r );
	}

	@Test
	public void pathBoundsInAReusedRangeHoldOnlyThePathsPoints()
	{
		Path path = new Path();
		path.addPoint( new PAN_CtlPoint( -3, -4 ) );
		path.addPoint( new PAN_CtlPoint( -1, -2 ) );
		// The target range starts out spanning 1..3 by 2..4, and none of those old bounds may
		// remain in the result.
		PAN_CtlRange r = path.getBounds( new PAN_CtlRange( 1, 2, 0, 3, 4, 0 ) );
		assertEquals( -3, r.getMinX(), EPS );
		assertEquals( -4, r.getMinY(), EPS );
		assertEquals( -1, r.getMaxX(), EPS );
		assertEquals( -2, r.getMaxY(), EPS );
	}
}
