package com.melsanor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Hit rules of Pan2DArc: the ellipse frame, the fill modes and the sweep from start to end.
 */
public class Pan2DArcTest
{
	private static PAN_CtlPoint pt( double x, double y )
	{
		return new PAN_CtlPoint( x, y );
	}

	/** Unit circle at the origin, open from start to end. */
	private static Pan2DArc arc( PAN_CtlPoint start, PAN_CtlPoint end, byte fill )
	{
		// A new arc is a closed, filled circle of the given center and radius.
		Pan2DArc a = new Pan2DArc( pt( 0, 0 ), 1.0 );
		a.setClosed( false );
		a.setStartPoint( start );
		a.setEndPoint( end );
		a.setFillMode( fill );
		return a;
	}

	@Test
	public void ellipseFrameFollowsTheAxes()
	{
		// Radius 2 along the major axis, ratio 0.5 gives 1 along the minor axis.
		Pan2DArc e = new Pan2DArc( pt( 10, 10 ), 2.0 );
		e.setRatio( 0.5 );
		// 11.9 is 1.9 along the major axis, within 2.
		assertTrue( e.contains( pt( 11.9, 10 ) ) );
		// 1.1 along the minor axis passes its radius of 1.
		assertFalse( e.contains( pt( 10, 11.1 ) ) );

		// Same ellipse turned 45 degrees; only the direction of the axes counts, not their length.
		e.setMajorAxis( pt( 1, 1 ) );
		e.setMinorAxis( pt( -1, 1 ) );
		double s = Math.sqrt( 0.5 );
		// 1.9 along the major direction (1,1), within 2.
		assertTrue( e.contains( pt( 10 + 1.9 * s, 10 + 1.9 * s ) ) );
		// 0.9 along the minor direction (-1,1), within 1.
		assertTrue( e.contains( pt( 10 - 0.9 * s, 10 + 0.9 * s ) ) );
		// The offset (1.9,0) has 1.34 along each axis: (1.34/2)^2 + (1.34/1)^2 = 2.25 > 1.
		assertFalse( e.contains( pt( 11.9, 10 ) ) );
	}

	@Test
	public void closedOpenFillHitsOnlyTheCurve()
	{
		Pan2DArc c = new Pan2DArc( pt( 0, 0 ), 1.0 );
		// The default fill covers the inside.
		assertTrue( c.contains( pt( 0.5, 0.5 ) ) );
		c.setFillMode( Pan2DArc.OPEN );
		assertFalse( c.contains( pt( 0.5, 0.5 ) ) );
		// (0,-1) lies on the curve.
		assertTrue( c.contains( pt( 0, -1 ) ) );
	}

	@Test
	public void openArcHitsTheCurveOnlyWithinItsSweep()
	{
		Pan2DArc a = arc( pt( 1, 0 ), pt( 0, 1 ), Pan2DArc.OPEN );
		double h = Math.sqrt( 0.5 );
		assertTrue( a.contains( pt( h, h ) ) );
		// (-1,0) is on the circle but outside the 0..90 sweep.
		assertFalse( a.contains( pt( -1, 0 ) ) );
		assertFalse( a.contains( pt( -h, -h ) ) );
	}

	@Test
	public void chordFillOfTheSameEndsSwappedIsTheOtherSegment()
	{
		// Counter-clockwise from (1,0) to (0,1): the quarter; the cap beyond the chord is filled.
		Pan2DArc minor = arc( pt( 1, 0 ), pt( 0, 1 ), Pan2DArc.CHORD );
		// The chord is x + y = 1, and 1.2 is on the curve's side.
		assertTrue( minor.contains( pt( 0.6, 0.6 ) ) );
		assertFalse( minor.contains( pt( 0.2, 0.2 ) ) );

		// From (0,1) to (1,0): three quarters; the filled part holds the center.
		Pan2DArc major = arc( pt( 0, 1 ), pt( 1, 0 ), Pan2DArc.CHORD );
		// Swapping the ends sweeps 270 degrees, so the cap past the chord is now outside.
		assertFalse( major.contains( pt( 0.6, 0.6 ) ) );
		assertTrue( major.contains( pt( 0.2, 0.2 ) ) );
		// (-0.5,-0.5) is at 225 degrees, inside the 270 sweep.
		assertTrue( major.contains( pt( -0.5, -0.5 ) ) );
	}

	@Test
	public void pieFillIsTheWedgeBetweenTheRadii()
	{
		Pan2DArc quarter = arc( pt( 1, 0 ), pt( 0, 1 ), Pan2DArc.PIE );
		// (0.2,0.2) is at 45 degrees, within the 0..90 wedge.
		assertTrue( quarter.contains( pt( 0.2, 0.2 ) ) );
		assertFalse( quarter.contains( pt( -0.2, 0.2 ) ) );

		Pan2DArc threeQuarters = arc( pt( 0, 1 ), pt( 1, 0 ), Pan2DArc.PIE );
		assertFalse( threeQuarters.contains( pt( 0.2, 0.2 ) ) );
		// (-0.2,0.2) is at 135 degrees, within the wedge from 90 round to 360.
		assertTrue( threeQuarters.contains( pt( -0.2, 0.2 ) ) );
	}

	@Test
	public void pieBoundaryIsCurveAndTwoRadii()
	{
		Pan2DArc pie = arc( pt( 2, 0 ), pt( 0, 2 ), Pan2DArc.PIE );
		pie.setRadius( 2.0 );
		Pan2DGeometryPool pool = new Pan2DGeometryPool();
		// The boundary is the curve, then the start radius, then the end radius.
		assertEquals( 3, pie.getNumBoundingGeometries() );

		Pan2DGeometry curve = pie.getBoundingGeometry( 0, pool );
		// The curve is not filled, so a point inside the circle misses it.
		assertFalse( curve.isFilled() );
		assertFalse( curve.contains( pt( 0.5, 0.5 ) ) );

		Pan2DGeometry startRadius = pie.getBoundingGeometry( 1, pool );
		// (1,0) lies on the segment from the center to (2,0), and (-1,0) lies behind the center.
		assertTrue( startRadius.contains( pt( 1, 0 ) ) );
		assertFalse( startRadius.contains( pt( -1, 0 ) ) );
		Pan2DGeometry endRadius = pie.getBoundingGeometry( 2, pool );
		assertTrue( endRadius.contains( pt( 0, 1.5 ) ) );
		assertFalse( endRadius.contains( pt( 1, 0 ) ) );
	}
}
