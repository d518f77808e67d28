/*
 * Checks that squaring an HMatrix with the result written into the matrix itself matches the
 * product returned for a null target.
 */
package com.melsanor.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Matrix products, also written into one of their operands. */
public class HMatrixTest
{
	@Test
	public void squaringInPlaceGivesTheSquare()
	{
		HMatrix a = new HMatrix( new double[][] {
			{ 1, 1, 0, 0 }, { 1, 0, 0, 0 }, { 0, 0, 1, 0 }, { 0, 0, 0, 1 } } );
		HMatrix expected = a.mult( a, null );
		a.mult( a, a );
		for ( int row = 0; row < 4; row++ )
			for ( int col = 0; col < 4; col++ )
				assertEquals( expected.getElement( row, col ), a.getElement( row, col ), 0.0 );
		// Row 0 and column 0 are both (1,1,0,0), so entry (0,0) of the square is 1*1 + 1*1 = 2.
		assertEquals( 2.0, a.getElement( 0, 0 ), 0.0 );
		assertEquals( 1.0, a.getElement( 1, 0 ), 0.0 );
	}
}
