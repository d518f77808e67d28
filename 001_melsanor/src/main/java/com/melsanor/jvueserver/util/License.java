package com.melsanor.jvueserver.util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.StringTokenizer;

/***********************************************************************
 *This class is the properties class for the license.
 ***********************************************************************/

public class License implements Serializable
{
    /***********************************************************************
     * License Type Constants and helper methods
     ***********************************************************************/

    public static final String LICENSE_DEMO = "DEMO";
    /**
     * The string for the OEM type is "NONE", not "OEM". Parsing looks only at these strings, so
     * "T=OEM" falls back to DEMO.
     */
    public static final String LICENSE_OEM = "NONE";
    public static final String LICENSE_CONC = "CONC";
    public static final String LICENSE_TOKEN = "TOKEN";
    public static final String LICENSE_CPU = "CPU";
    public static final String LICENSE_SERVER = "SERVER";

    /**
     * This is the prefix value for VueLink entries. It is not referenced anywhere in this class.
     */
    public static final String VUELINK_PREFIX = "Melsanor:";

    /**
     * The order must match the LICENSE_TYPE_* values. The type number is this array's index in
     * both directions of the translation.
     */
    public static final String[] LICENSE_STRINGS = {LICENSE_DEMO, LICENSE_OEM, LICENSE_CONC, LICENSE_TOKEN, LICENSE_CPU, LICENSE_SERVER};
    /**
     * These are indexes into LICENSE_STRINGS. Any new type must be added to both the array and
     * these constants, in the same position.
     */
    public static final int LICENSE_TYPE_DEMO = 0;
    public static final int LICENSE_TYPE_OEM = 1;
    public static final int LICENSE_TYPE_CONC = 2;
    public static final int LICENSE_TYPE_TOKEN = 3;
    public static final int LICENSE_TYPE_CPU = 4;
    public static final int LICENSE_TYPE_SERVER = 5;

    /**
     * This holds the raw integer from the "ST" pair. The value is stored without checking that it
     * is one of these constants.
     */
    public static final int SERVER_TYPE_PRIMARY = 0;
    public static final int SERVER_TYPE_LOADBALANCING = 1;
    public static final int SERVER_TYPE_FAILOVER = 2;

    private int m_type = LICENSE_TYPE_DEMO;
    private int m_numSeats = 0;
    private int m_totalSeats = 0;
    private String m_serialNumber = "";
    private String m_host = "";
    /**
     * Stored in milliseconds. The "TO" pair gives minutes and is multiplied by 60000, so "TO=10"
     * becomes 600000.
     */
    private int m_timeOut = 0;
    private String m_version = null ;
    private boolean m_eval = false;
    /**
     * Epoch milliseconds. 0 means either that no "V" pair was given or that it failed to parse.
     */
    private long m_expDate = 0;
    private boolean m_expired = false;
    /**
     * The product type defaults to AVSM PRO when no "B" pair is present. An unknown "B" name
     * instead gives Product.TYPE_UNKNOWN (-1).
     */
    private int m_productType = Product.TYPE_AVSMPRO; // 6 is AVSM PRO
    private String m_formatClasses = "";
    private int m_serverType = SERVER_TYPE_PRIMARY;
    /**
     * Null means no "VL" pair was given, or the value had no entries separated by '|'.
     */
    private String[] m_vueLinks = null;

    /***********************************************************************
     * License Constructor
     * @param rType String - key=value pairs separated by '&'
     ***********************************************************************/

    public License(String rType)
    {


        // A null or empty string leaves every field at its default, so the result is a DEMO
        // license with zero seats and no expiration date.
        if (rType!=null && rType.length()>=1)
        {
            // Pairs are split on '&' and then on '='. StringTokenizer skips empty tokens, so "&&"
            // or a leading '&' adds no pair. Any text after a second '=' in one pair is dropped.
            StringTokenizer strToken = new StringTokenizer(rType, "&");

            String nextToke, keyword, value;

            while (strToken.hasMoreTokens())
            {
                nextToke = (String)strToken.nextToken();

                StringTokenizer strTokenTmp = new StringTokenizer(nextToke, "=");

                // The keyword and value are reset for every pair so that a short pair cannot reuse
                // the previous pair's value.
                keyword = null;
                value = null;

                if (strTokenTmp.hasMoreTokens())
                    keyword = (String)strTokenTmp.nextToken();

                if (strTokenTmp.hasMoreTokens())
                    value = (String)strTokenTmp.nextToken();

                // A pair with no '=' or an empty value is skipped. This also applies to "EV": it
                // needs some value to be present, even though the value itself is never read.
                if (keyword==null || value==null)
                    continue;

                else if (keyword.equals("T"))
                    m_type = getLicenseTypeFromString(value);
                else if (keyword.equals("N"))
                    m_numSeats = new Integer(value).intValue();
                else if (keyword.equals("IP"))
                    m_host = value;
                else if (keyword.equals("SN"))
                    m_serialNumber = value;
                else if (keyword.equals("TO"))
                    m_timeOut = new Integer(value).intValue() * (60*1000);
                else if (keyword.equals("RL"))
                    m_version = value;
                else if (keyword.equals("EV"))
                    m_eval = true;
                else if (keyword.equals("V"))
                {
                    // The date is cleared first. An unparsable "V" value therefore leaves 0, which
                    // is never later than the current time, so a DEMO or evaluation license with a
                    // bad date counts as expired.
                    m_expDate = 0;
                    try {
                        // The date is read as year/month/day in the default time zone, for example
                        // "2030/01/31". The stored value is epoch milliseconds at local midnight
                        // of that day.
                        SimpleDateFormat tmp = new SimpleDateFormat("yyyy/MM/dd");
                        m_expDate = tmp.parse(value).getTime();
                    } catch (Exception e) {
                    }
                }
                else if (keyword.equals("B"))
                    m_productType = Product.getProductType(value);
                else if (keyword.equals("FC"))
                    m_formatClasses = value;
                else if (keyword.equals("ST"))
                    m_serverType = Integer.parseInt(value);
                else if (keyword.equals("VL"))
                    m_vueLinks = parseVueLinks(value);
            }
        }
    }

    // Copy constructor
    public License(License toCopy)
    {
        // The VueLinks array is shared with the source license, not cloned. Changes to its
        // elements show up in both licenses.
        m_type = toCopy.getType();
        m_numSeats = toCopy.getNumberOfSeats();
        m_totalSeats = toCopy.getTotalSeats();
        m_serialNumber = toCopy.getSerialNumber();
        m_host = toCopy.getHost();
        m_timeOut = toCopy.getTimeOut();
        m_version = toCopy.getVersion();
        m_eval = toCopy.isEval();
        // The fields are read directly because expired() is computed and would not give back the
        // stored flag.
        m_expDate = toCopy.m_expDate;
        m_expired = toCopy.m_expired;
        m_productType = toCopy.getProductType();
        m_formatClasses = toCopy.getFormatClasses();
        m_serverType = toCopy.getServerType();
        m_vueLinks = toCopy.getVueLinks();
    }

    // Method to return a number corresponding to the string value of the license type
    private static final int getLicenseTypeFromString(String strType)
    {
        // An unknown or null type string maps to DEMO rather than failing.
        int type = LICENSE_TYPE_DEMO;

        if (strType!=null && LICENSE_STRINGS!=null)
        {
            for (int i = 0; i < LICENSE_STRINGS.length ; i++)
            {
                if (strType.equals(LICENSE_STRINGS[i]))
                {
                    type = i;
                    break;
                }
            }
        }

        return type;
    }

    // Method to translate a number corresponding to the license type to its string representation
    private static final String getLicenseTypeStringFromType(int type)
    {
        // Out-of-range type numbers map to "DEMO". A negative or too-large type therefore still
        // prints as DEMO.
        String strType = LICENSE_STRINGS[LICENSE_TYPE_DEMO];

        if (LICENSE_STRINGS!=null && type>=0 && type<LICENSE_STRINGS.length)
        {
            String tmp = LICENSE_STRINGS[type];
            if (tmp!=null)
                strType = tmp;
        }

        return strType;
    }

    // Method to parse the VueLinks string into an array of VueLinks
    private String[] parseVueLinks(String strVueLinks)
    {
        String[] vueLinksArray = null;

        // Entries are split on '|'. Empty entries between repeated '|' are skipped, so "a||b"
        // gives two entries.
        StringTokenizer strToken = new StringTokenizer(strVueLinks, "|");
        int numVueLinks = strToken.countTokens();
        // Returns null rather than an empty array when there are no entries.
        if (numVueLinks>0)
        {
            vueLinksArray = new String[numVueLinks];
            for (int i=0; i<numVueLinks; i++)
            {
                vueLinksArray[i] = strToken.nextToken();
            }
        }

        return vueLinksArray;
    }

    /***********************************************************************
     * Gets the type of license.
     *
     * @return the license type. LICENSE_DEMO, LICENSE_OEM, LICENSE_CONC, LICENSE_TOKEN, LICENSE_CPU, or LICENSE_SERVER
     **********************************************************************/
    public int getType()
    {
        return m_type;
    }

    /***********************************************************************
     * Reset license type to DEMO.
     **********************************************************************/
    public void resetType()
    {
        // This resets only the type. The seats, dates and other fields keep the values parsed
        // earlier.
        m_type = LICENSE_TYPE_DEMO;
    }

    /***********************************************************************
     * Gets the type of license as a string.
     *
     * @return the license type string. "DEMO", "NONE", "CONC", "TOKEN", "CPU", or "SERVER"
     **********************************************************************/
    public String getTypeString()
    {
        return getLicenseTypeStringFromType(getType());
    }

    /***********************************************************************
     * Gets the number of the allowed seats for this license.
     *
     * @return the number of allowed the maximum number of seats.
     **********************************************************************/
    public int getNumberOfSeats()
    {
        return m_numSeats;
    }

    /***********************************************************************
     * Set the number of the allowed seats for this license.
     *
     * @param numSeats number of maximum seats.
     **********************************************************************/
    public void setNumberOfSeats(int numSeats)
    {
        m_numSeats = numSeats;
    }

    /**
     * The total seats are never set from the license string. They stay 0 until setTotalSeats is
     * called.
     */
    public int getTotalSeats()
    {
        return m_totalSeats;
    }

    /**
     * Returns the value just stored, so a caller can assign and read in one step.
     */
    public int setTotalSeats(int totalSeats)
    {
        m_totalSeats = totalSeats;
        return m_totalSeats;
    }

    /***********************************************************************
     * Gets the allowed host machine for this license.
     *
     * @return the host machine name.
     **********************************************************************/
    public String getHost()
    {
        return m_host;
    }

    /***********************************************************************
     * Gets the version of this license.
     *
     * @return the version
     **********************************************************************/
    public String getVersion()
    {
        return m_version;
    }

    /***********************************************************************
     * Gets the serial number for this license.
     *
     * @return the serial number.
     **********************************************************************/
    public String getSerialNumber()
    {
        return m_serialNumber;
    }

    /***********************************************************************
     * Sets the serial number for this license.
     *
     * @param sn - Serial number
     **********************************************************************/
    public void setSerialNumber(String sn)
    {
        m_serialNumber = sn;
    }

    /***********************************************************************
     * Gets the how long should a user remain logged in before it's timed out
     * and needs to re-authenticate.
     *
     * @return time out in milloseconds (10 minutes is 10 * 1000 * 60)
     **********************************************************************/
     public int getTimeOut()
    {
        return m_timeOut;
    }

    /***********************************************************************
     * Gets whether this is an evaluation license.
     *
     * @return whether or not this is an evaluation license
     **********************************************************************/
    public boolean isEval()
    {
        return m_eval;
    }

    /***********************************************************************
     * Returns the expiration date
     *
     * @return the date of this services license expiration
     ***********************************************************************/
    public long getExpirationDate()
    {
        return m_expDate;
    }

    /***********************************************************************
     * Set the license expired or not.
     *
     * @param expired boolean
     ***********************************************************************/
    public void setExpired(boolean expired)
    {
        m_expired = expired;
    }

    /***********************************************************************
     * Checks to see if the license has expired. Take into account if it is an
     * evaluation or if it is a stub license.
     *
     * @return whether the license has expired
     ***********************************************************************/
    public boolean expired()
    {
        // An explicit expired flag always wins. Otherwise only evaluation or DEMO licenses expire
        // by date: any other type with a past or missing date is not expired here.
        return (m_expired ||
                 ((isEval() || getType() == LICENSE_TYPE_DEMO) &&
                  m_expDate < System.currentTimeMillis()));
    }

    /***********************************************************************
     * When a new license is added to the server, then we should modify the
     * number of seats to be the max of the two licenses, the time out to be
     * the max of the two time outs, and the expiration date to be the
     * min of the two date expirations. It's evaluation if one license was
     * evaluation.
     *
     * @param newLicense - New license to combine with the current one
     ***********************************************************************/
    public void update(License newLicense)
    {
        // Only licenses of the same type can be combined. A different type throws, and nothing is
        // changed.
        if (getType() != newLicense.getType())
            throw new IllegalArgumentException("Attempt to add license with different type");

        // An expired incoming license is ignored completely.
        if (!newLicense.expired())
        {
            // The seats are the larger of the two, not the sum. For example, 5 and 10 give 10.
            m_numSeats = Math.max(getNumberOfSeats(), newLicense.getNumberOfSeats());
            m_timeOut = Math.max(m_timeOut, newLicense.getTimeOut());
            // The earliest expiration date wins. Because 0 means "no date", a license with no date
            // will pull the combined date down to 0.
            m_expDate = Math.min(m_expDate, newLicense.getExpirationDate());
            // The result is an evaluation license if either license was one.
            m_eval = m_eval | newLicense.isEval();
        }
    }

    /***********************************************************************
     * Gets the product type for this license.
     *
     * @return product type, i.e.TYPE_AVLITE
     **********************************************************************/
    public int getProductType()
    {
        return m_productType;
    }

    /***********************************************************************
     * Gets the product name for this license.
     *
     * @return product, i.e."AVL"
     **********************************************************************/
    public String getProductName()
    {
        return Product.getProductName(getProductType());
    }

    /***********************************************************************
     * Gets the format classes that this product is licensed for.
     *
     * @return format classes string
     **********************************************************************/
    public String getFormatClasses()
    {
        return m_formatClasses;
    }

    /***********************************************************************
     * Gets the Server type
     * @return serverType
     *
     ***********************************************************************/
    public int getServerType()
    {
        return m_serverType;
    }

    /***********************************************************************
     * Gets the VueLinks
     *
     * @return array of vueLinks, null if none
     *
     ***********************************************************************/
    public String[] getVueLinks()
    {
        return m_vueLinks;
    }

    /***********************************************************************
     * Equality function
     *
     * @param rhs Object to be tested for equality
     *
     * @return true if class fields are equal
     ***********************************************************************/
    public boolean equals(License rhs)
    {
        // Total seats, format classes and the expired flag are not compared. Two licenses that
        // differ only in those fields are equal.
        return getType() == rhs.getType() &&
               getProductType() == rhs.getProductType() &&
               getNumberOfSeats() == rhs.getNumberOfSeats() &&
               getSerialNumber().equals(rhs.getSerialNumber()) &&
               getHost().equals(rhs.getHost()) &&
               getTimeOut() == rhs.getTimeOut() &&
               (getVersion() == null ? rhs.getVersion() == null : getVersion().equals(rhs.getVersion())) &&
               isEval() == rhs.isEval() &&
               getExpirationDate() == rhs.getExpirationDate() &&
               getServerType() == rhs.getServerType() &&
               Arrays.equals(getVueLinks(), rhs.getVueLinks());
    }

    /***********************************************************************
     * Equality function
     *
     * @param rhs Object to be tested for equality
     *
     * @return true if class fields are equal
     ***********************************************************************/

    public boolean equals(Object rhs)
    {
        // hashCode is not overridden. Equal licenses may therefore fall into different hash
        // buckets.
        return (rhs instanceof License) &&
               equals((License) rhs );
    }

    /***********************************************************************
     * String representation of this object.
     ***********************************************************************/
    public String toString()
    {
        // The type is printed as its number, not as its name.
        return "License type: " + m_type + ", num seats: " + m_numSeats +
               ", tot seats: " + m_totalSeats + ", serial: " + m_serialNumber +
               ", product: " + getProductName() + ", host: " + m_host + ", timeout: " + m_timeOut;
    }
}
