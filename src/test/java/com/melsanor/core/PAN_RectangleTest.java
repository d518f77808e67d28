/*
 * Pins the edge rules of a rectangle at the origin, 10 wide and 20 tall, for points, contained
 * rectangles, intersecting rectangles, line clipping, border intersection and overlap.
 */
package com.melsanor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Edge rules of PAN_Rectangle: which borders count for points, rectangles and lines.
 */
public class PAN_RectangleTest
{
	private static final double EPS = 1e-9;

	private final PAN_Rectangle r = new PAN_Rectangle( 0, 0, 10, 20 );

	@Test
	public void pointOnNearEdgeIsInsideOnFarEdgeIsNot()
	{
		assertTrue( r.contains( 0, 0 ) );
		assertTrue( r.contains( new PAN_CtlPoint( 9.999, 19.999 ) ) );
		// x = 10 lies on the right edge and counts as outside, and so does y = 20 on the far
		// horizontal edge.
		assertFalse( r.contains( 10, 5 ) );
		assertFalse( r.contains( 5, 20 ) );
	}

	@Test
	public void rectangleContainmentIncludesTheFarEdges()
	{
		assertTrue( r.contains( new PAN_Rectangle( r ) ) );
		assertTrue( r.contains( new PAN_CtlPoint( 2, 3 ), new PAN_CtlDimensions( 8, 17 ) ) );
		// Ending at 10.001 goes past x = 10, so this one is not contained, while the same box of
		// width 8, ending exactly at 10, is.
		assertFalse( r.contains( 2, 3, 8.001, 17 ) );
	}

	@Test
	public void rectanglesTouchingAlongAnEdgeDoNotIntersect()
	{
		// This rectangle starts at x = 10, where r ends, so the two share only an edge.
		assertFalse( r.intersects( new PAN_Rectangle( 10, 0, 5, 5 ) ) );
		assertFalse( r.intersects( -5, 0, 5, 5 ) );
		assertFalse( r.intersects( 0, -5, 5, 5 ) );
		assertTrue( r.intersects( new PAN_Rectangle( 9.5, 19.5, 5, 5 ) ) );
	}

	@Test
	public void clipLineCutsTheSegmentAtTheBorders()
	{
		PAN_Line clipped = r.clipLine( -10, 5, 20, 20 );
		// y = 10 + x / 2: enters through the left edge at (0, 10), leaves through the right at (10, 15).
		assertEquals( 0.0, Math.min( clipped.getX1(), clipped.getX2() ), EPS );
		assertEquals( 10.0, Math.max( clipped.getX1(), clipped.getX2() ), EPS );
		assertEquals( 10.0, Math.min( clipped.getY1(), clipped.getY2() ), EPS );
		assertEquals( 15.0, Math.max( clipped.getY1(), clipped.getY2() ), EPS );

		// The line y = -1 lies outside r's y range of 0..20, so clipping gives null.
		assertNull( r.clipLine( -10, -1, 30, -1 ) );
	}

	@Test
	public void borderIntersectionIsAboutTheEdgesOfThisRectangleOnly()
	{
		assertFalse( r.intersectsBorder( new PAN_Rectangle( 2, 2, 3, 3 ) ) );
		// The enclosing rectangle covers all of r's edges, and that counts as a hit even though no
		// borders cross.
		assertTrue( r.intersectsBorder( new PAN_Rectangle( -5, -5, 30, 40 ) ) );
		assertTrue( r.intersectsBorder( new PAN_Rectangle( 8, 8, 4, 4 ) ) );
	}

	@Test
	public void intersectionIsTheOverlapOrEmpty()
	{
		PAN_Rectangle overlap = r.createIntersection( new PAN_Rectangle( 5, 15, 10, 10 ) );
		assertEquals( new PAN_Rectangle( 5, 15, 5, 5 ), overlap );
		assertTrue( r.createIntersection( new PAN_Rectangle( 20, 30, 1, 1 ) ).isEmpty() );
	}
}
