/*
 * Gathers shared numeric constants: comparison tolerances, float limits, inch, millimetre, twip
 * and pixel factors, unit category codes, unit index codes per category, the UNITS name table,
 * zoom limits and an extents stack capacity. The unit index codes follow the order of the UNITS
 * rows, so a code finds its name by its position.
 */
package com.melsanor.core;

public interface Constants {
	/**
	 * Tolerances shrink from 1e-3 here down to 1e-12 at EXTREMELY_VERY_SMALL.
	 */
	public static final double SMALL = .001;
	public static final double LARGE = 1.0e+6;
	public static final double VERY_SMALL = .0001;
	public static final double SMALL10TOMINUS7 = .0000001;
	public static final double EXTREMELY_SMALL = .000000001;
	public static final double EXTREMELY_VERY_SMALL = .000000000001;

	/**
	 * Single-precision limits kept as numbers: the largest float value, and the gap between 1 and
	 * the next float.
	 */
	public static final double FLT_MAX = 3.402823466e+38;
	public static final float FLT_EPSILON = 1.192092896e-07F;

	public static final double INCH_TO_MM = 25.4;
	public static final int INCH_TO_PIXEL = 600;
	/**
	 * Twips per inch: 2880 twips / 1440 = 2 inches, and 2 * INCH_TO_MM = 50.8 mm.
	 */
	public static final double TWIPS_TO_INCH = 1440.0;

	/**
	 * Category codes 0 to 2 follow the row order of UNITS: angle, length, mass.
	 */
	public final static short ANGLE_UNIT = 0;
	public final static short LENGTH_UNIT = 1;
	public final static short MASS_UNIT = 2;
	public final static short AREA_UNIT = 3;
	public final static short VOLUME_UNIT = 4;
	public final static short DENSITY_UNIT = 5;
	public final static short INERTIA_UNIT = 6;

	public final static int UNITS_UNKNOWN = 65535;

	public final static int UNITS_PIXEL = 0;
	public final static int UNITS_INCH = 1;
	public final static int UNITS_MM = 2;
	public final static int UNITS_RELATIVE = 3;
	public final static int UNITS_TWIPS = 4;
	public final static int UNITS_CMETER = 5;
	public final static int UNITS_DMETER = 6;
	public final static int UNITS_METER = 7;
	public final static int UNITS_KMETER = 8;
	public final static int UNITS_FOOT = 9;
	public final static int UNITS_YARD = 10;
	public final static int UNITS_MILE = 11;
	public final static int UNITS_THOUSANDTHINCH = 12;
	public final static int UNITS_TENTHOUSANDTHINCH = 13;
	public final static int UNITS_MICRON = 14;
	public final static int UNITS_MICROINCH = 15;
	/**
	 * The length codes run from 0 to 15 inclusive, matching the 16 names in UNITS[1].
	 */
	public final static int UNITS_MINRANGE = UNITS_PIXEL;
	public final static int UNITS_MAXRANGE = UNITS_MICROINCH;

	/**
	 * Mass codes reuse the numbers of the length codes, so a code can only be read together with
	 * its category; UNITS[2][3] is POUND.
	 */
	public final static int UNITS_GRAM = 0;
	public final static int UNITS_KGRAM = 1;
	public final static int UNITS_MGRAM = 2;
	public final static int UNITS_POUND = 3;
	public final static int UNITS_TONNE = 4;
	public final static int UNITS_TON = 5;
	public final static int UNITS_OUNCE = 6;
	public final static int UNITS_SLUG = 7;

	public final static int UNITS_MASS_MINRANGE = UNITS_GRAM;
	public final static int UNITS_MASS_MAXRANGE = UNITS_SLUG;

	public final static int UNITS_RAD = 0;

	public final static int UNITS_DEG = 1;

	public final static String UNITS[][] = {
		{
			"RAD", "DEG"
		},
		{
			"PIXEL", "INCH", "MM", "RELATIVE", "TWIPS", "CMETER",
			"DMETER", "METER", "KMETER", "FOOT", "YARD", "MILE",
			"THOUSANDTHINCH", "TENTHOUSANDTHINCH", "MICRON", "MICROINCH"
		}, {
			"GRAM", "KGRAM", "MGRAM", "POUND", "TONNE", "TON", "OUNCE", "SLUG"
		}
	};

	public final static double ZOOM_ULIMIT_VECTOR = 100000000;
	public final static double ZOOM_LLIMIT_VECTOR = .05;

	public final static double ZOOM_ULIMIT_RASTER = 31750;

	public final static double ZOOM_ULIMIT_TABLE = 3072;

	public final static double ZOOM_ULIMIT_DOCUMENT = 400;
	public final static double ZOOM_LLIMIT_DOCUMENT = 20;

	public static final int	EXTENTS_STACK_CAPACITY = 20;
}

// end of file
