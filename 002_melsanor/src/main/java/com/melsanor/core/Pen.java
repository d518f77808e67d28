/*
 * Holds one pen's color, thickness and speed, compares pens on all three values, and converts a
 * pen to and from the bracketed text form "[color,thickness,speed]". toString writes that form and
 * parsePen reads it back.
 */
package com.melsanor.core;

import java.io.Serializable;
import java.util.StringTokenizer;

public class Pen implements Serializable {
    static final long serialVersionUID = 538424702816344287L;

    public static final String SECTN_PENS = "Pen Mapping";
    public static final String ENTRY_PENS = "PENS";

    public static final int MAX_NUMPENS = 256;

    private int color;
    private double thickness;
    private int speed;

    public Pen() {
        this(0);
    }

    public Pen(int color) {
        // A pen given only a color gets thickness 0.01 and speed 36.
        this(color, 0.01, 36);
    }

    public Pen(int color, double thickness, int speed) {
        this.color = color;
        this.thickness = thickness;
        this.speed = speed;
    }

    /*
     * Copy constructor.
     */
    public Pen(Pen other) {
        this.color = other.getColor();
        this.thickness = other.getThickness();
        this.speed = other.getSpeed();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int value) {
        color = value;
    }

    public double getThickness() {
        return thickness;
    }

    public void setThickness(double value) {
        thickness = value;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int value) {
        speed = value;
    }

    public boolean equals(Object obj) {
        if (obj instanceof Pen) {
            Pen p = (Pen) obj;
            // Two pens are equal only when all three fields match exactly; thickness is compared
            // with plain double equality.
            if (color == p.getColor()
                    && thickness == p.getThickness()
                    && speed == p.getSpeed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * For color 5, thickness 0.25 and speed 36, this gives "[5,0.25,36]", the form parsePen
     * expects.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("["); 
        buffer.append(color);
        buffer.append(",");
        buffer.append(thickness);
        buffer.append(",");
        buffer.append(speed);
        buffer.append("]");
        return buffer.toString();
    }
    /**
     * Parse a Pen string and construct pen.
     * @param strPen pen string.
     * @return pen object
     */
    public static Pen parsePen(String strPen) {
        strPen = new String(strPen);
        // Each of "[", "," and "]" acts as a separator, so "[5,0.25,36]" yields the tokens "5",
        // "0.25" and "36". Fewer than three tokens throws NoSuchElementException, and a
        // non-numeric token throws NumberFormatException.
        StringTokenizer tokenizer = new StringTokenizer(strPen, "[,]");
        int color = Integer.parseInt(tokenizer.nextToken());
        double thickness = Double.valueOf(tokenizer.nextToken()).doubleValue();
        int speed = Integer.parseInt(tokenizer.nextToken());

        return new Pen(color, thickness, speed);
    }
}
