package com.melsanor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Side-of-line and segment/rectangle rules of PAN_Line, and the chord test of PAN_Arc built on
 * relativeCCW.
 */
public class PAN_LineTest
{
	@Test
	public void relativeCCWTellsTheSideOfTheLine()
	{
		// Segment along +x: a turn from +x towards +y is -1, towards -y is 1.
		assertEquals( -1, PAN_Line.relativeCCW( 0, 0, 10, 0, 5, 3 ) );
		assertEquals( 1, PAN_Line.relativeCCW( 0, 0, 10, 0, 5, -3 ) );
		// Reversing the segment swaps the sides.
		assertEquals( 1, PAN_Line.relativeCCW( 10, 0, 0, 0, 5, 3 ) );
	}

	@Test
	public void relativeCCWPlacesCollinearPointsAlongTheSegment()
	{
		// On the line through the segment, a point before the start gives -1.
		assertEquals( -1, PAN_Line.relativeCCW( 2, 2, 6, 6, 1, 1 ) );
		// The start, end and points between them give 0.
		assertEquals( 0, PAN_Line.relativeCCW( 2, 2, 6, 6, 2, 2 ) );
		assertEquals( 0, PAN_Line.relativeCCW( 2, 2, 6, 6, 4, 4 ) );
		assertEquals( 0, PAN_Line.relativeCCW( 2, 2, 6, 6, 6, 6 ) );
		// A point past the end gives 1.
		assertEquals( 1, PAN_Line.relativeCCW( 2, 2, 6, 6, 7, 7 ) );
	}

	@Test
	public void intersectsRectangleWhenCrossingEvenWithBothEndsOutside()
	{
		PAN_Rectangle r = new PAN_Rectangle( 0, 0, 10, 10 );
		assertTrue( new PAN_Line( -5, 5, 15, 5 ).intersects( r ) );
		// A segment lying wholly inside also counts.
		assertTrue( new PAN_Line( 2, 2, 3, 3 ).intersects( r ) );
		// Passes the corner outside: both ends outside, bounding boxes overlap, no hit.
		assertFalse( new PAN_Line( -5, 8, 8, 21 ).intersects( r ) );
	}

	@Test
	public void arcChordSideDecidesContainment()
	{
		// Unit circle, quarter arc 0..90 degrees closed by its chord: only the cap between chord
		// and curve is inside.
		PAN_Arc quarter = new PAN_Arc( 0, 0, 2, 2, 0, 90, PAN_Arc.CHORD );
		// The chord from (1,0) to (0,1) is x + y = 1. Here 0.6 + 0.6 = 1.2 is beyond the chord,
		// and 0.72 < 1 is within the circle.
		assertTrue( quarter.contains( 0.6, 0.6 ) );
		// 0.2 + 0.2 = 0.4 is on the center side of the chord.
		assertFalse( quarter.contains( 0.2, 0.2 ) );

		// 270 degree arc: outside the sweep, only the center side of the chord is inside.
		PAN_Arc major = new PAN_Arc( 0, 0, 2, 2, 0, 270, PAN_Arc.CHORD );
		// This point is at 315 degrees, outside the 0..270 sweep. For the chord x - y = 1 it gives
		// 0.4, on the center side.
		assertTrue( major.contains( 0.2, -0.2 ) );
		// x - y = 1.2 is beyond the chord, though the point is inside the circle.
		assertFalse( major.contains( 0.6, -0.6 ) );
	}
}
