/*
 * Checks how Pan2DLine decides whether a point lies on it: how far along the line each infinite
 * type reaches, the distance tolerance, the zero-length case, and the bounding geometries taken
 * from a Pan2DGeometryPool.
 */
package com.melsanor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Hit rules of Pan2DLine: distance to the line, position along it by infinite type, and the
 * bounding geometry handed out through the pool.
 */
public class Pan2DLineTest
{
	private static Pan2DLine line( double x, double y, double dx, double dy, int infinite )
	{
		return new Pan2DLine( new PAN_CtlPoint( x, y ), new PAN_CtlPoint( dx, dy ), (byte) infinite );
	}

	private static PAN_CtlPoint pt( double x, double y )
	{
		return new PAN_CtlPoint( x, y );
	}

	@Test
	public void finiteLineHitsOnlyBetweenItsEnds()
	{
		Pan2DLine l = line( 1, 1, 4, 2, 0 );
		assertTrue( l.contains( pt( 3, 2 ) ) );
		assertTrue( l.contains( pt( 5, 3 ) ) );
		// The second point is an offset: (1,1) plus (4,2) gives the end (5,3), which is still a
		// hit, while (7,4) on the same line lies beyond that end.
		assertFalse( l.contains( pt( 7, 4 ) ) );
		assertFalse( l.contains( pt( -1, 0 ) ) );
		assertFalse( l.contains( pt( 3, 2.5 ) ) );
	}

	@Test
	public void infiniteTypesOpenOneOrBothEnds()
	{
		// Type 1 reaches past both ends, while type 2 reaches past the far end only.
		assertTrue( line( 0, 0, 1, 0, 1 ).contains( pt( -50, 0 ) ) );
		assertTrue( line( 0, 0, 1, 0, 1 ).contains( pt( 50, 0 ) ) );
		assertTrue( line( 0, 0, 1, 0, 2 ).contains( pt( 50, 0 ) ) );
		assertFalse( line( 0, 0, 1, 0, 2 ).contains( pt( -50, 0 ) ) );
	}

	@Test
	public void setLineWithOpenEndFlagsSetsTheMatchingType()
	{
		Pan2DLine l = new Pan2DLine();
		// With only the first flag set, the line reaches past its far end but not past its start.
		l.setLine( line( 0, 0, 1, 0, 0 ), true, false );
		assertTrue( l.contains( pt( 50, 0 ) ) );
		assertFalse( l.contains( pt( -50, 0 ) ) );
		l.setLine( line( 0, 0, 1, 0, 0 ), true, true );
		assertTrue( l.contains( pt( -50, 0 ) ) );
	}

	@Test
	public void distanceToleranceGrowsWithLineLength()
	{
		// Tolerance is 1e-7 of the length, measured across the line.
		assertTrue( line( 0, 0, 1e6, 0, 0 ).contains( pt( 5e5, 0.05 ) ) );
		// A tolerance of 1e-7 of length 1e6 allows 0.1 across the line, so 0.05 hits and 0.2
		// misses. On the unit line, 0.05 is far beyond 1e-7.
		assertFalse( line( 0, 0, 1e6, 0, 0 ).contains( pt( 5e5, 0.2 ) ) );
		assertFalse( line( 0, 0, 1, 0, 0 ).contains( pt( 0.5, 0.05 ) ) );
	}

	@Test
	public void zeroLengthLineIsAnExactPoint()
	{
		Pan2DLine l = line( 2, 3, 0, 0, 0 );
		assertTrue( l.contains( pt( 2, 3 ) ) );
		// Even 1e-7 away from the point is a miss, so no tolerance applies here.
		assertFalse( l.contains( pt( 2, 3.0000001 ) ) );
	}

	@Test
	public void boundingGeometryOfFiniteLineIsItsEndPointsAndOfInfiniteLineACopy()
	{
		Pan2DGeometryPool pool = new Pan2DGeometryPool();
		Pan2DLine finite = line( 1, 2, 3, 4, 0 );
		assertEquals( 2, finite.getNumBoundingGeometries() );
		// Geometry 1 of the finite line is its far end, (1,2) + (3,4) = (4,6).
		assertTrue( finite.getBoundingGeometry( 1, pool ).contains( pt( 4, 6 ) ) );

		Pan2DLine infinite = line( 1, 2, 3, 4, 1 );
		Pan2DGeometry g = infinite.getBoundingGeometry( 0, pool );
		assertTrue( g instanceof Pan2DLine );
		// The copy equals the line, and the checks below show that it keeps the unbounded reach.
		assertEquals( infinite, g );
		// A point far beyond both ends is still on the copy.
		assertTrue( g.contains( pt( 1 + 300, 2 + 400 ) ) );
		assertTrue( g.contains( pt( 1 - 300, 2 - 400 ) ) );
	}
}
