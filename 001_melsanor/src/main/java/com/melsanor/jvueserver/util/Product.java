/*
 * Converts between product code strings and integer product types, and keeps two per-product
 * tables, feature rows and format-class rows, indexed by that same type. The type is simply a
 * position in PRODUCTS, so the TYPE_* values, the PRODUCTS order and the row order of
 * FEATURE_TABLE and FORMAT_CLASSES must all stay aligned. getSupportedFeatures passes one
 * product's rows through CryptoServer.encrypt with a caller-supplied key. is3DSupported and
 * isEDASupported read single cells of the format-class table.
 */
package com.melsanor.jvueserver.util;

public final class Product
{
    /**
     * getProductType returns this value when no code matches. It is not a valid row index for the
     * table lookups below, which accept only 0 to 11.
     */
    public final static int TYPE_UNKNOWN    = -1;
    public final static int TYPE_AVOFFICE   = 0;
    public final static int TYPE_AVLITE     = 1;
    public final static int TYPE_AVLITEPRO  = 2;
    public final static int TYPE_AV         = 3;
    public final static int TYPE_AVPRO      = 4;
    public final static int TYPE_AVSM       = 5;
    public final static int TYPE_AVSMPRO    = 6;
    public final static int TYPE_AVEDA      = 7;
    public final static int TYPE_AVSYNERGIS = 8;
    public final static int TYPE_AV3D       = 9;
    public final static int TYPE_AV3DPRO    = 10;
    public final static int TYPE_AVEM       = 11;


    private static final String UNKNOWN     = "UNKNOWN";
    private static final String AVOFFICE    = "AVO";
    private static final String AVLITE      = "AVL";
    private static final String AVLITEPRO   = "AVLP";
    private static final String AV          = "AV";
    private static final String AVPRO       = "AVP";
    private static final String AVSM        = "AVS";
    private static final String AVSMPRO     = "AVSP";
    private static final String AVEDA       = "AVEDA";
    private static final String AVSYNERGIS  = "AV3DPL";
    private static final String AV3D        = "AV3D";
    private static final String AV3DPRO     = "AV3DP";
    private static final String AVEM        = "AVEM";

    /**
     * Array position is the product type. For example, "AVSP" sits at index 6, which equals
     * TYPE_AVSMPRO. Inserting or reordering an entry shifts every later type and misaligns both
     * tables.
     */
    private static final String [] PRODUCTS = {AVOFFICE, AVLITE, AVLITEPRO, AV, AVPRO, AVSM, AVSMPRO, AVEDA, AVSYNERGIS, AV3D, AV3DPRO, AVEM };

    /**
     * Column indices into each FEATURE_TABLE row, in the same left-to-right order as the header
     * comment of that table.
     */
    private static final int FEATURE_MARKUP                 = 0;
    private static final int FEATURE_BASICCONVERSION        = 1;
    private static final int FEATURE_EXPORTTOPDF            = 2;
    private static final int FEATURE_BATCHPRINTING          = 3;
    private static final int FEATURE_DMU                    = 4;
    private static final int FEATURE_COMPARE                = 5;
    private static final int FEATURE_OVERLAY                = 6;
    private static final int FEATURE_RTC                    = 7;
    private static final int FEATURE_THUMBNAILS             = 8;
    private static final int FEATURE_PACKAGEFILE            = 9;
    private static final int FEATURE_INTELLISTAMP           = 10;
    private static final int FEATURE_MEASURE                = 11;

    // Define on/off constants to make it more clear below
    private static final byte F_ON = 95;
    /**
     * Every feature cell holds one of these two byte values. getSupportedFeatures passes the rows
     * on as they stand and does not turn them into booleans.
     */
    private static final byte F_OFF = -88;

    // These products can perform this operation
    private static final byte [][] FEATURE_TABLE =
    {       // MarkUp,   Basic,    ExpPDF,  Batch,    DMU,    CMP,    Ovlay,   RTC,    Thumb,  PkgFile, IntStmp, Meas
            { F_ON,     F_ON,     F_ON,    F_ON,     F_OFF,   F_ON,   F_ON,    F_ON,   F_ON,   F_OFF,   F_OFF,   F_OFF }, // AVOffice
            { F_OFF,    F_ON,     F_OFF,   F_ON,     F_OFF,   F_OFF,  F_OFF,   F_OFF,  F_OFF,  F_OFF,   F_OFF,   F_ON },  // AVLite
            { F_ON,     F_ON,     F_OFF,   F_ON,     F_OFF,   F_OFF,  F_OFF,   F_OFF,  F_OFF,  F_OFF,   F_OFF,   F_ON },  // AVLite Pro
            { F_OFF,    F_ON,     F_ON,    F_ON,     F_OFF,   F_ON,   F_ON,    F_OFF,  F_ON,   F_OFF,   F_OFF,   F_ON },  // AV
            { F_ON,     F_ON,     F_ON,    F_ON,     F_OFF,   F_ON,   F_ON,    F_ON,   F_ON,   F_ON,    F_ON,    F_ON },  // AV Pro
            { F_OFF,    F_ON,     F_ON,    F_ON,     F_OFF,   F_ON,   F_ON,    F_OFF,  F_ON,   F_ON,    F_ON,    F_ON },  // AV Sm
            { F_ON,     F_ON,     F_ON,    F_ON,     F_ON,    F_ON,   F_ON,    F_ON,   F_ON,   F_ON,    F_ON,    F_ON },  // AV Sm Pro
            { F_ON,     F_ON,     F_ON,    F_ON,     F_OFF,   F_ON,   F_ON,    F_ON,   F_ON,   F_ON,    F_ON,    F_ON },  // EDA
            { F_ON,     F_ON,     F_ON,    F_ON,     F_OFF,   F_ON,   F_ON,    F_ON,   F_ON,   F_ON,    F_ON,    F_ON },  // AV Synergis
            { F_OFF,    F_ON,     F_ON,    F_ON,     F_OFF,   F_ON,   F_ON,    F_OFF,  F_ON,   F_OFF,   F_OFF,   F_ON },  // AV 3D
            { F_ON,     F_ON,     F_ON,    F_ON,     F_ON,    F_ON,   F_ON,    F_ON,   F_ON,   F_ON,    F_ON,    F_ON },  // AV 3D Pro
            { F_ON,     F_ON,     F_ON,    F_ON,     F_ON,    F_ON,   F_ON,    F_ON,   F_ON,   F_ON,    F_ON,    F_ON },  // AV EM
    };

    /**
     * Column indices into each FORMAT_CLASSES row, in the same order as that table's header
     * comment.
     */
    private static final int FC_RASTER      = 0;    // Misc. Raster formats
    private static final int FC_OFFICE      = 1;    // Word, Excel, etc.
    private static final int FC_2D          = 2;    // Standard 2D (CAD) formats
    private static final int FC_3D          = 3;    // Standard 3D (MCAD) formats
    private static final int FC_EDA         = 4;    // Specialty ECAD formats
    private static final int FC_SYNERGIS    = 5;

    /**
     * Cells combine these as bit flags, so FC_L | FC_H is 3 and FC_S is a separate bit 4.
     * isFormatClassSupported only tests for nonzero, so a cell of 1 counts the same as a cell of
     * 3.
     */
    private static final byte FC_N          = 0;    // Not supported
    private static final byte FC_L          = 1;    // Specific Limited (Standard) formats supported
    private static final byte FC_H          = 2;    // Specific High fedelity formats supported
    private static final byte FC_S          = 4; // Synergis formats supported

    private static final byte [][] FORMAT_CLASSES =
    {                       // Raster,  Office,        2D,            3D,            EDA,           Synerg
            { FC_N,                     FC_L | FC_H,   FC_N,          FC_N,          FC_N,          FC_N },    // AVO
            { FC_N,                     FC_L,          FC_H,          FC_N,          FC_N,          FC_N },    // AVL
            { FC_N,                     FC_L,          FC_H,          FC_N,          FC_N,          FC_N },    // AVLP
            { FC_N,                     FC_L | FC_H,   FC_L | FC_H,   FC_N,          FC_N,          FC_N },    // AV
            { FC_N,                     FC_L | FC_H,   FC_L | FC_H,   FC_N,          FC_N,          FC_N },    // AVP
            { FC_N,                     FC_L | FC_H,   FC_L | FC_H,   FC_L,          FC_L,          FC_N },    // AVS
            { FC_N,                     FC_L | FC_H,   FC_L | FC_H,   FC_L | FC_H,   FC_L | FC_H,   FC_N },    // AVSP
            { FC_N,                     FC_L | FC_H,   FC_N,          FC_N,          FC_L | FC_H,   FC_N },    // EDA
            { FC_N,                     FC_L | FC_H,   FC_L | FC_H,   FC_N,          FC_N,          FC_S },    // AV Synergis
            { FC_N,                     FC_L | FC_H,   FC_L | FC_H,   FC_L | FC_H,   FC_N,          FC_N },    // AV 3D
            { FC_N,                     FC_L | FC_H,   FC_L | FC_H,   FC_L | FC_H,   FC_N,          FC_N },    // AV 3D Pro
            { FC_N,                     FC_L | FC_H,   FC_L | FC_H,   FC_L | FC_H,   FC_L | FC_H,   FC_N },    // AVEM
    };


    /**
     * Does a linear, case-insensitive search and returns the first matching index. For example,
     * "avsp" gives 6. A null or unmatched code gives TYPE_UNKNOWN.
     */
    public static int getProductType(String product)
    {
        int productType = TYPE_UNKNOWN;

        if (product!=null)
        {
            for (int i = 0 ; i < PRODUCTS.length ; i++)
            {
                if (PRODUCTS[i].equalsIgnoreCase(product))
                {
                    productType = i;
                    break;
                }
            }
        }

        return productType;
    }


    /**
     * The reverse of getProductType. Any type outside 0 to PRODUCTS.length-1, including
     * TYPE_UNKNOWN, yields "UNKNOWN" instead of throwing.
     */
    public static String getProductName(int productType)
    {
        String productName = UNKNOWN;

        if (productType>=0 && productType<PRODUCTS.length)
        {
            productName = PRODUCTS[productType];
        }

        return productName;
    }


    /**
     * productType must be 0 to 11, or the row lookups throw ArrayIndexOutOfBoundsException. Any
     * exception from CryptoServer.encrypt propagates to the caller.
     */
    public static byte [][] getSupportedFeatures(int productType, byte [] rawKey)
        throws Exception
    {
        // Get the definition of what this product can do
        byte [] fTable = FEATURE_TABLE[productType];
        byte [] fcTable = FORMAT_CLASSES[productType];

        // Encrypt the tables
        byte [][] fTableEnc = CryptoServer.encrypt(fTable, rawKey);
        byte [][] fcTableEnc = CryptoServer.encrypt(fcTable, rawKey);

        // Only elements 0 and 1 of each encrypt result are kept. The result is laid out as feature
        // result [0], feature result [1], format result [0], format result [1], and callers depend
        // on that order.
        byte [][] encryptedTables = { fTableEnc[0], fTableEnc[1], fcTableEnc[0], fcTableEnc[1] };

        return encryptedTables;

    }

    /**
     * formatClass is range-checked, but productType is not, so an out-of-range type throws here
     * too.
     */
    private static boolean isFormatClassSupported(int productType, int formatClass)
    {
        boolean turnedOn = false;

        byte [] fcTable = FORMAT_CLASSES[productType];

        // A cell counts as supported when it is nonzero, whichever flag bits it holds.
        if (fcTable!=null && formatClass>=0 && formatClass<fcTable.length)
            turnedOn = fcTable[formatClass] != 0;

        return turnedOn;
    }

    public static boolean is3DSupported(int productType)
    {
        // A product qualifies through either the 3D column or the Synergis column. For example,
        // type 8 has FC_N for 3D but FC_S (4) for Synergis, so it returns true. Type 5 has FC_L
        // (1) for 3D, so it returns true as well.
        return isFormatClassSupported(productType, FC_3D) || isFormatClassSupported(productType, FC_SYNERGIS);
    }

    public static boolean isEDASupported(int productType)
    {
        // Reads only the EDA column. For example, type 7 holds FC_L | FC_H (3) there and returns
        // true, while type 3 holds FC_N and returns false.
        return isFormatClassSupported(productType, FC_EDA);
    }
}
