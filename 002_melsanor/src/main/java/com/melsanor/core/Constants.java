/*
 * Collects shared numeric tolerances, unit conversion factors, unit codes with their display
 * names, and zoom and view-stack limits in one interface. Every field is implicitly public, static
 * and final, so callers read them as Constants.NAME or by implementing the interface. The unit
 * codes also serve as array indices: each category's codes start at zero and follow the same order
 * as the names in its row of UNITS.
 */
package com.melsanor.core;

public interface Constants
{
    /* Standard constants. */
    double SMALL              =     0.001;
    double LARGE              =     1000000.0;
    double VERY_SMALL         =     0.0001;
    double SMALL10TOMINUS7    =     0.0000001;
    double EXTREMELY_SMALL    =     1.0e-9;
    double EXTREMELY_VERY_SMALL = 1.0e-12;
    /**
     * Largest finite single-precision float and, below it, the single-precision machine epsilon,
     * both standard IEEE 754 values.
     */
    double FLT_MAX            =     3.402823466e+38;
    float FLT_EPSILON         =    1.192092896e-07f;
    
    double INCH_TO_MM                = 25.4;
    int INCH_TO_PIXEL                = 600;
    /**
     * Twips are divided by this to give inches: 2880 / 1440 = 2 inches, which times INCH_TO_MM is
     * 50.8 mm.
     */
    double TWIPS_TO_INCH             = 1440.0;
    
    /* units */
    short ANGLE_UNIT    = 0;
    /**
     * ANGLE_UNIT, LENGTH_UNIT and MASS_UNIT equal the row indices of UNITS, so
     * UNITS[LENGTH_UNIT][UNITS_MM] is "MM"; the area, volume, density and inertia categories have
     * no row there.
     */
    short LENGTH_UNIT   = 1;
    short MASS_UNIT     = 2;
    short AREA_UNIT     = 3;
    short VOLUME_UNIT   = 4;
    short DENSITY_UNIT  = 5;
    short INERTIA_UNIT  = 6;
    

    
    //---------------------------------- units for length 
   int UNITS_UNKNOWN =                  0xffff;         

   /**
    * Length codes 0 to 16 index the 17 names of the length row in UNITS; UNITS_UNKNOWN lies
    * outside that range.
    */
   int UNITS_PIXEL =                    0;          
   int UNITS_INCH =                     1;          
   int UNITS_MM   =                     2;          
   int UNITS_RELATIVE =                 3;          
   int UNITS_TWIPS =                    4;          
   int UNITS_CMETER =                   5;          
   int UNITS_DMETER =                   6;          
   int UNITS_METER =                    7;          
   int UNITS_KMETER =                   8;          
   int UNITS_FOOT =                     9;          
   int UNITS_YARD =                     10;         
   int UNITS_MILE =                     11;         
   int UNITS_THOUSANDTHINCH	=			12;
   int UNITS_TENTHOUSANDTHINCH	=		13;
   int UNITS_MICRON	=					14;
   int UNITS_MICROINCH			=		15;     
   int UNITS_FILE 		      		=	16;
   //---------------------------------------------------------------- 
   
   int UNITS_MINRANGE                   = 0;
   
   /**
    * The bound is inclusive and tied to UNITS_FILE, so a length code added after it falls outside
    * the range unless this bound is moved too.
    */
   int UNITS_MAXRANGE                   = UNITS_FILE; 
   
   int UNITS_GRAM                       = 0;
   
   int UNITS_KGRAM                      = 1;
   
   int UNITS_MGRAM                      = 2;

   int UNITS_POUND                      = 3;
   
   int UNITS_TONNE                      = 4;
   
   int UNITS_TON                        = 5;
   
   int UNITS_OUNCE                      = 6;
   
   int UNITS_SLUG                       = 7;
   
   int UNITS_MASS_MINRANGE              = 0;
   
   /**
    * Mass codes 0 to 7 index the 8 names of the mass row, GRAM through SLUG, with the same
    * inclusive bound rule as the length range.
    */
   int UNITS_MASS_MAXRANGE              = UNITS_SLUG;
   
   // angular units:
   int UNITS_RAD                        = 0;
   /**
    * Angle codes index the two-entry angle row of UNITS: 0 gives "RAD" and 1 gives "DEG".
    */
   int UNITS_DEG                        = 1;

   /* Names of the various units. */
   String[][] UNITS           =   {{      "RAD",                "DEG"             },
                                   {      "PIXEL",              "INCH",              "MM",    "RELATIVE", "TWIPS", "CMETER", "DMETER","METER",
                                           "KMETER",             "FOOT",              "YARD",  "MILE",
                                           "THOUSANDTHINCH",     "TENTHOUSANDTHINCH", "MICRON","MICROINCH","FILE"                        },
                                   {      "GRAM",               "KGRAM",          "MGRAM",    "POUND",    "TONNE",   "TON",    "OUNCE","SLUG"                      }
                                  };
   
   // list of the supported length unit types
   int[] LENGTHUNITS_LIST       =  {
                                     UNITS_INCH
                                    ,UNITS_FOOT
                                    ,UNITS_YARD
                                    ,UNITS_MILE
                                    ,UNITS_MM
                                    ,UNITS_CMETER
                                    ,UNITS_METER
                                    ,UNITS_KMETER
                                    ,UNITS_TWIPS
                                    ,UNITS_MICRON
                                    ,UNITS_THOUSANDTHINCH
                                    ,UNITS_TENTHOUSANDTHINCH
                                    ,UNITS_MICROINCH
                                    ,UNITS_FILE
                                   };

   /**
    * Vector zoom is bounded at 1e300 and 1e-300, inside the double range, whose finite maximum is
    * about 1.8e308 and whose smallest normal value is about 2.2e-308.
    */
   double ZOOM_ULIMIT_VECTOR             = 1.0e300; 
   double ZOOM_LLIMIT_VECTOR             = 1.0e-300;
   double ZOOM_ULIMIT_RASTER             = 31750.0;   //! Max zoom magnification factor on raster
   double ZOOM_ULIMIT_TABLE              = 3072.0;    //! Biggest size ratio WRT original size for a column or cell
   double ZOOM_ULIMIT_DOCUMENT           = 400.0;     //! Biggest size ratio WRT original size for whole document
   double ZOOM_LLIMIT_DOCUMENT           = 20.0;      //! Smallest size ratio WRT original size for whole document
   
   int EXTENTS_STACK_CAPACITY              = 20;      //! maximum permissible size for view stack
}
