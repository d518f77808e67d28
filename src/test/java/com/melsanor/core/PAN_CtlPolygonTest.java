/*
 * Checks that appending a polygon to itself copies its three points once, giving six.
 */
package com.melsanor.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Building polygons from other polygons. */
public class PAN_CtlPolygonTest
{
	/**
	 * The timeout fails the test if adding the polygon to itself never finishes.
	 */
	@Test(timeout = 5000)
	public void addingAPolygonToItselfDoublesItsPoints()
	{
		PAN_CtlPolygon triangle = new PAN_CtlPolygon( new double[] { 0, 4, 0 }, new double[] { 0, 0, 3 }, 3 );
		triangle.addPolygon( triangle );
		assertEquals( 6, triangle.npoints );
		assertEquals( 4.0, triangle.points[4].x, 0.0 );
		assertEquals( 3.0, triangle.points[5].y, 0.0 );
	}
}
