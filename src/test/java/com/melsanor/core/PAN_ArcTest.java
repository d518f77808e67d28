package com.melsanor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Arcs through three points and arcs off the origin meeting rectangles. */
public class PAN_ArcTest
{
	@Test
	public void arcThroughThreePointsPassesTheMiddlePoint()
	{
		// From (1,0) through (0,-1) to (-1,0): the lower half, swept clockwise.
		PAN_Arc arc = new PAN_Arc();
		arc.setArc( new PAN_CtlPoint( 1, 0 ), new PAN_CtlPoint( 0, -1 ), new PAN_CtlPoint( -1, 0 ) );
		PAN_CtlPoint middle = arc.getMiddlePoint();
		assertEquals( 0.0, middle.x, 1e-9 );
		assertEquals( -1.0, middle.y, 1e-9 );
		// A negative extent means clockwise: from 0 degrees through 270 to 180 is -180.
		assertEquals( -180.0, arc.getAngleExtent(), 1e-9 );
	}

	@Test
	public void lowerHalfOffTheOriginMeetsARectangleItCrosses()
	{
		// Lower half of the unit circle around (0,10); the curve passes (0.9, 9.56), inside the
		// rectangle, and leaves it through the rectangle's left side.
		PAN_Arc lower = new PAN_Arc( 0, 10, 2, 2, 180, 180, PAN_Arc.OPEN );
		// The rectangle spans x 0.9 to 2.0 and y 8 to 12.
		assertTrue( lower.intersects( 0.9, 8, 1.1, 4 ) );
	}
}
