/*
 * A growable list of PAN_CtlPoint vertices that forms a polygon or polyline, with a cached
 * bounding rectangle. The points array may hold more slots than npoints. Slots past npoints can
 * keep old point objects, which addPoint reuses by overwriting their coordinates. bounds stays
 * null until a bounding-box call computes it. After that, addPoint widens it and translate shifts
 * it, while setPolygon and reset clear it. Hit tests first reject points outside the box, then
 * count edge crossings with the even-odd rule.
 */
package com.melsanor.core;

import java.awt.Polygon;
import java.io.Serializable;

public class PAN_CtlPolygon
    implements PAN_Shape, Serializable
{

    public int getType()
    {
        return 3;
    }

    public PAN_CtlPolygon()
    {
        this(4);
    }

    public PAN_CtlPolygon(int npointsInit)
    {
        npoints = 0;
        points = null;
        bounds = null;
        ensureCapacity(npointsInit);
    }

    public PAN_CtlPolygon(int xArray[], int yArray[], int npointsInit)
    {
        this(npointsInit);
        for(int i = 0; i < npointsInit; i++)
            addPoint(xArray[i], yArray[i]);

    }

    public PAN_CtlPolygon(double xArray[], double yArray[], int npointsInit)
    {
        this(npointsInit);
        for(int i = 0; i < npointsInit; i++)
            addPoint(xArray[i], yArray[i]);

    }

    public PAN_CtlPolygon(double xArray[], double yArray[], double zArray[], int npointsInit)
    {
        this(npointsInit);
        for(int i = 0; i < npointsInit; i++)
            addPoint(xArray[i], yArray[i], zArray[i]);

    }

    public PAN_CtlPolygon(Polygon polygon)
    {
        this(polygon.npoints);
        setPolygon(polygon);
    }

    /**
     * Null entries are skipped, so npoints can end up smaller than npointsInit.
     */
    public PAN_CtlPolygon(PAN_CtlPoint pointsArray[], int npointsInit)
    {
        this(npointsInit);
        for(int i = 0; i < npointsInit; i++)
        {
            if(pointsArray[i] == null)
                continue;
            addPoint(pointsArray[i]);
        }

    }

    public PAN_CtlPolygon(PAN_CtlPolygon ctlPolygon)
    {
        this(ctlPolygon.npoints);
        setPolygon(ctlPolygon);
    }

    public void setPolygon(Polygon polygon)
    {
        bounds = null;
        npoints = 0;
        ensureCapacity(polygon.npoints);
        for(int i = 0; i < polygon.npoints; i++)
            addPoint(polygon.xpoints[i], polygon.ypoints[i]);

    }

    public void setPolygon(PAN_CtlPolygon ctlPolygon)
    {
        // Copying from itself is skipped, because clearing npoints before the copy would discard
        // the source vertices.
        if(ctlPolygon == this)
        {
            return;
        } else
        {
            bounds = null;
            npoints = 0;
            ensureCapacity(ctlPolygon.npoints);
            for(int i = 0; i < ctlPolygon.npoints; i++)
            {
                if(ctlPolygon.points[i] == null)
                    continue;
                addPoint(ctlPolygon.points[i]);
            }

            return;
        }
    }

    /**
     * Only x and y move; z and the cached bounds keep their relation because the box is shifted by
     * the same amount.
     */
    public void translate(double dx, double dy)
    {
        for(int i = 0; i < npoints; i++)
        {
            points[i].x += dx;
            points[i].y += dy;
        }

        if(bounds != null)
            bounds.translate(dx, dy);
    }

    public void translate(PAN_CtlPoint tvector)
    {
        for(int i = 0; i < npoints; i++)
            points[i].translate(tvector);

        if(bounds != null)
            bounds.translate(tvector);
    }

    /**
     * Returns the smallest x-y box around the first n points, reusing rectOut when it is given.
     * For example, (2,5) and (4,1) give origin (2,1) with spans 2 and 4. With n = 0, the box is at
     * (0,0) with zero size.
     */
    PAN_Rectangle calculateBounds(PAN_CtlPoint pointsIn[], int n, PAN_Rectangle rectOut)
    {
        double valueBx = 0.0D;
        double valueBy = 0.0D;
        double valueX = 0.0D;
        double valueY = 0.0D;
        if(n > 0)
        {
            double xOrigin = pointsIn[0].x;
            double yOrigin = pointsIn[0].y;
            valueBx = xOrigin;
            valueBy = yOrigin;
            valueX = xOrigin;
            valueY = yOrigin;
        }
        for(int i = 1; i < n; i++)
        {
            double xOrigin = pointsIn[i].x;
            double yOrigin = pointsIn[i].y;
            valueBx = Math.min(valueBx, xOrigin);
            valueX = Math.max(valueX, xOrigin);
            valueBy = Math.min(valueBy, yOrigin);
            valueY = Math.max(valueY, yOrigin);
        }

        if(rectOut == null)
            rectOut = new PAN_Rectangle();
        rectOut.setRectangle(valueBx, valueBy, valueX - valueBx, valueY - valueBy);
        return rectOut;
    }

    /**
     * Only called while bounds is non-null; it grows the cached box to include pt.
     */
    void updateBounds(PAN_CtlPoint pt)
    {
        bounds.add(pt);
    }

    /**
     * Grows to the larger of p and twice the current length, so adding a fifth point to a 4-slot
     * array makes 8 slots. A null array is created with exactly p slots, and existing point
     * objects are kept.
     */
    public final void ensureCapacity(int p)
    {
        if(points == null)
            points = new PAN_CtlPoint[p];
        else
        if(p > points.length)
        {
            PAN_CtlPoint _points[] = new PAN_CtlPoint[Math.max(p, 2 * points.length)];
            if(points.length > 0)
                System.arraycopy(points, 0, _points, 0, points.length);
            points = _points;
        }
    }

    public void addPoint(double x, double y, double z)
    {
        ensureCapacity(npoints + 1);
        // A leftover object in this slot is overwritten instead of allocating a new one. The
        // caller's point object is never stored; only its coordinates are copied.
        PAN_CtlPoint pt = points[npoints];
        if(pt == null)
            pt = new PAN_CtlPoint(x, y, z);
        else
        {
            pt.x = x;
            pt.y = y;
            pt.z = z;
        }
        points[npoints] = pt;
        npoints++;
        if(bounds != null)
            updateBounds(pt);
    }

    public void addPoint(PAN_CtlPoint point)
    {
        addPoint(point.x, point.y, point.z);
    }

    public void addPoint(double x, double y)
    {
        addPoint(x, y, 0.0D);
    }

    /**
     * The number of points to copy is read once before the loop, so passing this polygon as
     * otherPolygon appends each of its points exactly once.
     */
    public void addPolygon(PAN_CtlPolygon otherPolygon)
    {
        int otherCount = otherPolygon.npoints;
        ensureCapacity(npoints + otherCount);
        for(int i = 0; i < otherCount; i++)
            addPoint(otherPolygon.points[i]);

    }

    public PAN_Rectangle getBounds()
    {
        return getBoundingBox();
    }

    /**
     * Always recomputes, writing into the existing bounds object when there is one, and stores the
     * result as the cache.
     */
    public PAN_Rectangle getNewBounds()
    {
        bounds = calculateBounds(points, npoints, bounds);
        return bounds;
    }

    /**
     * Computes into rect without touching the cached bounds.
     */
    public PAN_Rectangle getBounds(PAN_Rectangle rect)
    {
        return calculateBounds(points, npoints, rect);
    }

    public PAN_Rectangle getBoundingBox()
    {
        if(bounds == null)
            bounds = calculateBounds(points, npoints, bounds);
        return bounds;
    }

    /**
     * Even-odd test along a ray from (x, y) toward +x. For each non-horizontal edge, part is where
     * the line at height y meets the edge (0 to 1 means on it), and part*xComp >= xi means that
     * meeting is at or to the right of x. For example, in the unit square, (0.5,0.5) is crossed
     * only by the right edge, so the tally is 1 and the point is inside.
     */
    public boolean contains(double x, double y)
    {
        PAN_Rectangle rect = getBoundingBox();
        if(rect.contains(new PAN_CtlPoint(x, y)))
        {
            int i = 0;
            double tally = 0.0D;
            double tempY = 0.0D;
            // If every vertex has this y, i reaches npoints, and it is set back to 0 to stay
            // in range.
            while(i < npoints && points[i].y == y) 
                i++;
            // The walk starts at a vertex off the line when one exists. When it does, each vertex
            // on the line is first reached as the end of an edge, which records tempY before the
            // next edge uses it.
            if(i == npoints)
                i = 0;
            for(int k = 0; k < npoints; k++)
            {
                int k_plus1 = (i + 1) % npoints;
                double xComp = points[k_plus1].x - points[i].x;
                double yComp = points[k_plus1].y - points[i].y;
                if(yComp != 0.0D)
                {
                    double xi = x - points[i].x;
                    double yi = y - points[i].y;
                    // When the ray passes through a vertex, both adjacent edges count it. If the
                    // neighbours lie on opposite sides of y, one count is removed so the crossing
                    // counts once. If they lie on the same side (a touch), both counts stay and
                    // the parity does not change.
                    if(points[k_plus1].y == y && points[k_plus1].x >= x)
                        tempY = points[i].y;
                    if(points[i].y == y && points[i].x >= x)
                    {
                        boolean tempYgy = tempY > y;
                        boolean piygy = points[k_plus1].y > y;
                        if(tempYgy != piygy)
                            tally--;
                    }
                    double part = yi / yComp;
                    if(part >= 0.0D && part <= 1.0D && part * xComp >= xi)
                        tally++;
                }
                i = k_plus1;
            }

            return tally % 2D != 0.0D;
        } else
        {
            return false;
        }
    }

    public boolean contains(PAN_CtlPoint pt)
    {
        return contains(pt.x, pt.y);
    }

    public boolean intersects(double x, double y, double w, double h)
    {
        // True when an open polyline edge meets the rectangle, or when all four of its corners are
        // inside.
        return intersectsBorder(new PAN_Rectangle(x, y, w, h), false) || contains(x, y, w, h);
    }

    public boolean intersects(PAN_CtlPoint pt, PAN_CtlDimensions d)
    {
        return intersects(pt.x, pt.y, d.getWidth(), d.getHeight());
    }

    public boolean intersects(PAN_Rectangle r)
    {
        return intersects(r.x, r.y, r.getWidth(), r.getHeight());
    }

    /**
     * Checks the edges between consecutive vertices. The edge from the last vertex back to the
     * first is checked only when closed is true.
     */
    public boolean intersectsBorder(PAN_Rectangle r, boolean closed)
    {
        for(int i = 0; i < npoints - 1; i++)
            if((new PAN_Line(points[i], points[i + 1])).intersects(r))
                return true;

        if(closed && (new PAN_Line(points[0], points[npoints - 1])).intersects(r))
            return true;
        else
            return false;
    }

    /**
     * Only the four corners are tested; each is a separate even-odd test.
     */
    public boolean contains(double x, double y, double w, double h)
    {
        return contains(x, y) && contains(x + w, y) && contains(x + w, y + h) && contains(x, y + h);
    }

    public boolean contains(PAN_CtlPoint pt, PAN_CtlDimensions d)
    {
        return contains(pt.x, pt.y, d.getWidth(), d.getHeight());
    }

    public boolean contains(PAN_Rectangle r)
    {
        return contains(r.x, r.y, r.getWidth(), r.getHeight());
    }

    public Polygon getPolygon()
    {
        int xPoints[] = new int[npoints];
        int yPoints[] = new int[npoints];
        for(int i = 0; i < npoints; i++)
        {
            // Math.rint rounds halves to the even integer, so 2.5 becomes 2 and 3.5 becomes 4.
            xPoints[i] = (int)Math.rint(points[i].x);
            yPoints[i] = (int)Math.rint(points[i].y);
        }

        return new Polygon(xPoints, yPoints, npoints);
    }

    public PAN_CtlPoint getPoint(int index)
    {
        if(index >= npoints)
        {
            throw new ArrayIndexOutOfBoundsException("Bad index: " + index);
        } else
        {
            // A copy is returned, so changing it does not change the polygon.
            return new PAN_CtlPoint(points[index]);
        }
    }

    public int getNumPoints()
    {
        return npoints;
    }

    /**
     * Keeps the array and its point objects for reuse by later addPoint calls.
     */
    public void reset(int p)
    {
        ensureCapacity(p);
        npoints = 0;
        bounds = null;
    }

    public String toString()
    {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("POLYGON : ");
        // Only x and y are printed, and each pair is followed by a separator, including the last.
        for(int i = 0; i < npoints; i++)
            sBuffer.append("(" + points[i].x + "," + points[i].y + ")" + ",  ");

        return sBuffer.toString();
    }

    /**
     * Number of vertices in use; entries of points at or after this index are not part of the
     * polygon.
     */
    public int npoints;
    public PAN_CtlPoint points[];
    public PAN_Rectangle bounds;
    static final long serialVersionUID = -5155098950139899213L;
}
