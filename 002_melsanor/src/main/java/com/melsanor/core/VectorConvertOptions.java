package com.melsanor.core;

/**
 * This class is the specialized ConvertOptions for vector files.
 */

public class VectorConvertOptions extends ConvertOptions2D
{

    // for pens record any pen changes required in effectivated file
    private Pen[] pens = null;

    static final long serialVersionUID = -5112593429609679262L;

    /*-
     * Return pens array.
     */
    public Object getPens () {
	// Returns null until setPens receives a Pen array.
	return pens;
    }

    /*-
     * Set pens array.
     */
    public void setPens (Object value) {
	// Any value that is not a Pen array, null included, is ignored and the previous pens are kept.
	if (value instanceof Pen[]) {
	    pens = (Pen[]) value;
	}
    }

    public static final double DEFAULT_WIDTH = 10.5;
    public static final double DEFAULT_HEIGHT = 8.0;
    public static final double DEFAULT_STEPS = 1016.0;

    /**
     * Rescales width, height and steps for the new units before recording them. The old units must
     * still be current when getUnits is read.
     */
    public void setUnits(int units){
        double currUnits = this.getUnits();
        // Only the 1-to-2 and 2-to-1 changes scale. Any other pair, including no change, leaves
        // factor 1.0, so values are only rounded.
        double cvtVal = 1.0;
        if(currUnits == 1 && units == 2){
            // inches to mm
            cvtVal = 25.4;
        }else if(currUnits == 2 && units == 1){
            // mm to inches
            cvtVal = 0.03937007874015748;
        }
        /*
         * Convert the width to the new units
         */
        double width = Math.round(getWidth() * cvtVal * 100.0) / 100.0;
        // Results are rounded to two decimals. For example, width 10.5 in becomes 266.7 mm and
        // height 8.0 becomes 203.2.
        setWidth(width);
        
        /*
         * Convert the height to the new units
         */
        double height = Math.round(getHeight() * cvtVal * 100.0) / 100.0;
        setHeight(height);
        
        /*
         * Convert the steps per inch to the new units
         */
        double sPI = Math.round(getStepsPerInch() / cvtVal * 100.0) / 100.0;
        // Steps are per length, so they are divided by the factor. For example, 1016 steps per
        // inch becomes 40.0 per mm.
        setStepsPerInch(sPI);
       
        // set the units
        super.setUnits(units);
    }

}
