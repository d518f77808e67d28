/*
 * Declares one callback per geometry kind, and each geometry's accept method calls the one that
 * matches it, as Pan2DArc.accept calls visitArc with itself.
 */
package com.melsanor.core;

public interface Pan2DGeometryVisitor {

	public void visitPoint( Pan2DPoint p );
	
	public void visitLine(Pan2DLine l);

	public void visitPoly(Pan2DPoly poly);

	public void visitPolyPolygon(Pan2DPolyPolygon poly);

	public void visitArc(Pan2DArc arc);

	public void visitRectangle(Pan2DRectangle rect);

	public void visitTextBBox(Pan2DTextBBox text);

	public void visitPath(Pan2DPath path);
}
