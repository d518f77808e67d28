/*
 * Checks that Vec2DMinimumDistance keeps its points as they were when set, and keeps the entities
 * of its first and second sets apart, indexed from zero.
 */
package com.melsanor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The minimum distance result must keep its own end points and its two entity sets apart.
 */
public class Vec2DMinimumDistanceTest
{
	@Test
	public void resultPointsDoNotFollowTheCallersPoint()
	{
		Vec2DMinimumDistance d = new Vec2DMinimumDistance();
		PAN_CtlPoint scratch = new PAN_CtlPoint( 1, 2 );
		d.setFirstPoint( scratch );
		// Moving scratch after the setter must not move the stored first point.
		scratch.setPoint( 5, 6 );
		d.setSecondPoint( scratch );
		scratch.setPoint( 9, 9 );

		assertEquals( new PAN_CtlPoint( 1, 2 ), d.getFirstPoint() );
		assertEquals( new PAN_CtlPoint( 5, 6 ), d.getSecondPoint() );
	}

	@Test
	public void entitySetsStayApartAndOutOfRangeGivesNull()
	{
		Vec2DMinimumDistance d = new Vec2DMinimumDistance();
		d.addEntityToFirstSet( "LINE", "a" );
		d.addEntityToFirstSet( "ARC", "b" );
		d.addEntityToSecondSet( "POLY", "c" );

		assertEquals( "ARC", d.getEntityTypeFromFirstSet( 1 ) );
		assertEquals( "b", d.getEntityNameFromFirstSet( 1 ) );
		assertEquals( "c", d.getEntityNameFromSecondSet( 0 ) );
		// The second set holds one entity, so index 1 here, and index -1 below, give null rather
		// than throwing.
		assertNull( d.getEntityTypeFromSecondSet( 1 ) );
		assertNull( d.getEntityNameFromFirstSet( -1 ) );
	}
}
