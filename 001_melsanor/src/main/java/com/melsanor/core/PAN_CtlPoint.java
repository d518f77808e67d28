/*
 * A mutable point or vector of three doubles, used both as a location and as a direction. With two
 * coordinates, z is set to 0. Most arithmetic methods (translate, offset, add, scale, rotate,
 * normalize) change this object and return it so calls can be chained. cross without a destination
 * and linearCombination return new points and leave this one unchanged. equals compares with a
 * tolerance, and the coordinate fields are public so other classes read and write them directly.
 */
package com.melsanor.core;

import java.awt.Point;
import java.io.Serializable;

public class PAN_CtlPoint
    implements Serializable, Cloneable
{

    /**
     * Fields are zeroed first in each constructor, so a setter that returns early on null or a
     * short array leaves the point at the origin.
     */
    public PAN_CtlPoint()
    {
        x = 0.0D;
        y = 0.0D;
        z = 0.0D;
    }

    public PAN_CtlPoint(PAN_CtlPoint point)
    {
        x = 0.0D;
        y = 0.0D;
        z = 0.0D;
        setPoint(point);
    }

    public PAN_CtlPoint(Point pt)
    {
        x = 0.0D;
        y = 0.0D;
        z = 0.0D;
        setPoint(pt.x, pt.y);
    }

    public PAN_CtlPoint(double _x, double _y)
    {
        x = 0.0D;
        y = 0.0D;
        z = 0.0D;
        setPoint(_x, _y, 0.0D);
    }

    public PAN_CtlPoint(double _x, double _y, double _z)
    {
        x = 0.0D;
        y = 0.0D;
        z = 0.0D;
        setPoint(_x, _y, _z);
    }

    public PAN_CtlPoint(double x[])
    {
        this.x = 0.0D;
        y = 0.0D;
        z = 0.0D;
        setPoint(x);
    }

    /**
     * A null argument is ignored and the point keeps its current coordinates.
     */
    public void setPoint(Point pt)
    {
        if(pt == null)
        {
            return;
        } else
        {
            x = pt.x;
            y = pt.y;
            z = 0.0D;
            return;
        }
    }

    public void setPoint(PAN_CtlPoint point)
    {
        if(point == null)
        {
            return;
        } else
        {
            x = point.x;
            y = point.y;
            z = point.z;
            return;
        }
    }

    public void setPoint(double _x, double _y)
    {
        x = _x;
        y = _y;
        z = 0.0D;
    }

    public void setPoint(double _x, double _y, double _z)
    {
        x = _x;
        y = _y;
        z = _z;
    }

    /**
     * Arrays of length 0 or 1 are ignored; a length-2 array keeps the current z, unlike
     * setPoint(double, double), which zeroes it.
     */
    public void setPoint(double x[])
    {
        if(x == null || x.length <= 1)
        {
            return;
        } else
        {
            this.x = x[0];
            y = x[1];
            if(x.length > 2)
                z = x[2];
            return;
        }
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public double getZ()
    {
        return z;
    }

    public double[] coord()
    {
        return coord(null);
    }

    /**
     * With a 2- or 3-element array the coordinates are written into it, so callers can reuse a
     * buffer, e.g. a 2-element array receives {x, y}. With null, a new 3-element array is
     * returned.
     */
    public double[] coord(double x[])
    {
        if(x != null)
        {
            if(x.length != 2 && x.length != 3)
                throw new IllegalArgumentException("Bad coordinate array length: " + x.length);
            for(int i = 0; i < x.length; i++)
                x[i] = coord(i);

        } else
        {
            x = (new double[] {
                this.x, y, z
            });
        }
        return x;
    }

    /**
     * Index 0 gives x, 1 gives y, and 2 gives z.
     */
    public double coord(int i)
    {
        if(i < 0 || i > 2)
            throw new IndexOutOfBoundsException("Bad coordinate index: " + i);
        else
            return i != 0 ? i != 1 ? z : y : x;
    }

    public void set(int i, double d)
    {
        switch(i)
        {
        default:
            throw new IndexOutOfBoundsException("Bad coordinate index: " + i);

        case 0:
            x = d;
            return;

        case 1:
            y = d;
            return;

        // Index 2 leaves by break rather than return; either way the switch ends.
        case 2:
            z = d;
            break;
        }
    }

    public boolean equals(Object pt_Object)
    {
        if(pt_Object == null)
            return false;
        if(pt_Object instanceof PAN_CtlPoint)
            return equals((PAN_CtlPoint)pt_Object);
        else
            return false;
    }

    /**
     * Each coordinate must differ by strictly less than 1e-6, so (0,0,0) equals (0.0000005,0,0)
     * but not (0.000001,0,0).
     */
    public final boolean equals(PAN_CtlPoint c)
    {
        return Math.abs(c.x - x) < 9.9999999999999995E-007D && Math.abs(c.y - y) < 9.9999999999999995E-007D && Math.abs(c.z - z) < 9.9999999999999995E-007D;
    }

    /**
     * A negative toler falls back to 1e-6. Because the test is strict, toler 0 never matches, not
     * even identical points. A null c gives false.
     */
    public boolean equals(PAN_CtlPoint c, double toler)
    {
        if(toler < 0.0D)
            toler = 9.9999999999999995E-007D;
        return c != null && Math.abs(c.x - x) < toler && Math.abs(c.y - y) < toler && Math.abs(c.z - z) < toler;
    }

    /**
     * All three coordinates must satisfy the comparison, so this is only a partial order: (1,5,0)
     * and (2,3,0) are neither lt nor gt each other, and with equal z neither lt nor gt can hold.
     */
    public boolean lt(PAN_CtlPoint c)
    {
        return x < c.x && y < c.y && z < c.z;
    }

    public boolean lteq(PAN_CtlPoint c)
    {
        return x <= c.x && y <= c.y && z <= c.z;
    }

    public boolean gt(PAN_CtlPoint c)
    {
        return x > c.x && y > c.y && z > c.z;
    }

    public boolean gteq(PAN_CtlPoint c)
    {
        return x >= c.x && y >= c.y && z >= c.z;
    }

    public final String toString()
    {
        return new String("(" + x + ", " + y + ", " + z + ")");
    }

    /**
     * Rotates x and y in place about center by 90, 180 or 270. Any other amount leaves the point
     * unchanged. For example, (1,0) about (0,0) by 90 gives (0,1) and (0,1) gives (-1,0), so 90 is
     * counter-clockwise in a y-up frame.
     */
    public final PAN_CtlPoint rotate(PAN_CtlPoint center, int amount)
    {
        // x is saved because it is overwritten before the new y is computed from it.
        double oldx = x;
        switch(amount)
        {
        case 270:
            x = (center.x - center.y) + y;
            y = (center.y + center.x) - oldx;
            break;

        case 180:
            x = 2D * center.x - x;
            y = 2D * center.y - y;
            break;

        case 90:
            x = (center.x + center.y) - y;
            y = (center.y - center.x) + oldx;
            break;
        }
        return this;
    }

    public final PAN_CtlPoint translate(double dx, double dy)
    {
        return translate(dx, dy, 0.0D);
    }

    public final PAN_CtlPoint translate(PAN_CtlPoint other)
    {
        return other == null ? this : translate(other.x, other.y, other.z);
    }

    public final PAN_CtlPoint translate(double dx, double dy, double dz)
    {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    /**
     * Adds alpha times other to this point; alpha = -1 gives the same result as offset(other).
     */
    public final PAN_CtlPoint add(PAN_CtlPoint other, double alpha)
    {
        return other == null ? this : translate(alpha * other.x, alpha * other.y, alpha * other.z);
    }

    public final PAN_CtlPoint offset(PAN_CtlPoint other)
    {
        return other == null ? this : offset(other.x, other.y, other.z);
    }

    public final PAN_CtlPoint offset(double dx, double dy)
    {
        return offset(dx, dy, 0.0D);
    }

    /**
     * The opposite of translate: the deltas are subtracted.
     */
    public final PAN_CtlPoint offset(double dx, double dy, double dz)
    {
        x -= dx;
        y -= dy;
        z -= dz;
        return this;
    }

    public final PAN_CtlPoint scale(double alpha)
    {
        x *= alpha;
        y *= alpha;
        z *= alpha;
        return this;
    }

    /**
     * Scales only x and y; z is left unchanged.
     */
    public final PAN_CtlPoint scale(double _x, double _y)
    {
        x *= _x;
        y *= _y;
        return this;
    }

    public final PAN_CtlPoint scale(double _x, double _y, double _z)
    {
        x *= _x;
        y *= _y;
        z *= _z;
        return this;
    }

    public final PAN_CtlPoint scale(PAN_CtlPoint v)
    {
        x *= v.x;
        y *= v.y;
        z *= v.z;
        return this;
    }

    /**
     * Right-handed cross product of this vector with (_x, _y, _z); e.g. (1,0,0) crossed with
     * (0,1,0) gives (0,0,1).
     */
    public final PAN_CtlPoint cross(double _x, double _y, double _z)
    {
        return new PAN_CtlPoint(y * _z - z * _y, z * _x - x * _z, x * _y - y * _x);
    }

    public final PAN_CtlPoint cross(PAN_CtlPoint other, PAN_CtlPoint destination)
    {
        if(destination == null)
        {
            return cross(other);
        } else
        {
            // All three components are computed before setPoint stores them, so destination may be
            // this point or other.
            destination.setPoint(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x);
            return destination;
        }
    }

    public final PAN_CtlPoint cross(PAN_CtlPoint other)
    {
        return cross(other.x, other.y, other.z);
    }

    public final double dot(double _x, double _y, double _z)
    {
        return x * _x + y * _y + z * _z;
    }

    public final double dot(PAN_CtlPoint other)
    {
        return dot(other.x, other.y, other.z);
    }

    public final double norm()
    {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * A zero-length vector stays (0,0,0) instead of dividing by zero.
     */
    public final PAN_CtlPoint normalize()
    {
        double len = norm();
        if(len == 0.0D)
        {
            x = y = z = 0.0D;
        } else
        {
            x /= len;
            y /= len;
            z /= len;
        }
        return this;
    }

    public PAN_CtlPoint linearCombination(double thiscoeff, PAN_CtlPoint other, double thatcoeff)
    {
        return new PAN_CtlPoint(thiscoeff * x + thatcoeff * other.x, thiscoeff * y + thatcoeff * other.y, thiscoeff * z + thatcoeff * other.z);
    }

    public final double distanceSquareFrom(PAN_CtlPoint other)
    {
        double dx = other.x - x;
        double dy = other.y - y;
        double dz = other.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public final double distanceFrom(PAN_CtlPoint other)
    {
        return Math.sqrt(distanceSquareFrom(other));
    }

    /**
     * super.clone copies the three doubles into a new object; the catch turns any exception into
     * InternalError.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch(Exception e)
        {
            throw new InternalError();
        }
    }

    public int hashCode()
    {
        // The bit patterns of x, y and z are multiplied by 1, 31 and 961 and XORed. The 64-bit
        // result is folded to an int by XORing its high and low halves.
        long bits = java.lang.Double.doubleToLongBits(x) ^ java.lang.Double.doubleToLongBits(y) * 31L ^ java.lang.Double.doubleToLongBits(z) * 31L * 31L;
        return (int)bits ^ (int)(bits >> 32);
    }

    /**
     * Returns a unit vector in the xy plane that is perpendicular to this one, found by rotating
     * (x, y) a quarter turn; z is ignored. For example, (3,4,z) gives (-4,3,0)/5 = (-0.8,0.6,0).
     * When x and y are both within 0.0001 of zero, (1,0,0) is returned.
     */
    public PAN_CtlPoint getOrthogonalDirection()
    {
    	PAN_CtlPoint orthPoint = new PAN_CtlPoint(); 
    	if(Math.abs(this.x) < 0.0001 && Math.abs(this.y) < 0.0001)
    	{
    		orthPoint.x = 1.0;
    		orthPoint.y = 0.0;
    		orthPoint.z = 0.0;  		
    	}
    	else
    	{
			orthPoint.x = -y;
			orthPoint.y = x;
			orthPoint.z = 0;  

			orthPoint.normalize();		
    	}
    	
    	return orthPoint;
    }
    
    public double x;
    public double y;
    public double z;
    static final long serialVersionUID = -4436554895157811653L;
}
