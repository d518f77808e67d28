package com.melsanor.jvueserver.reports;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Defines a set of chart options for the license usage report.
 */

class ChartOptions {

    /* Interval of a time period */
    public static final int ALL_THE_TIME = 0;
    public static final int NUMBER_DAYS = 1;
    public static final int CUSTOM_TIME = 2;

    /* Keywords to be searched in the configuration file */
    private static final String TIME_ENTRY = "Time";
    private static final String ACTIVESESS_COLOR_ENTRY = "Active Session Color";
    private static final String TOTALSEATS_COLOR_ENTRY = "Total Seats Color";
    private static final String OVERLOADED_COLOR_ENTRY = "Overloaded Color";
    private static final String SHOW_AVAILABLE_LICENSES = "Show Available Licenses";

    /* Default chart series colors */
    private static final Color DEFAULT_ACTIVESESS_COLOR = Color.blue;
    private static final Color DEFAULT_TOTALSEATS_COLOR = Color.green;
    private static final Color DEFAULT_OVERLOADED_COLOR = Color.red;

    /* Records user selected time period for the license usage report */
    private int timeType = ALL_THE_TIME;

    /* Valid when time period = CUSTOM_TIME */
    private Date startTime = null;
    private Date endTime = null;

    /* Valid when time period = NUMBER_DAYS */
    private int numDays = 0;

    /* Colors for each chart series */
    private Color activeSessColor = DEFAULT_ACTIVESESS_COLOR;
    private Color totalSeatsColor = DEFAULT_TOTALSEATS_COLOR;
    private Color overloadedColor = DEFAULT_OVERLOADED_COLOR;

    /* Whether to show the "Available Licenses" series or not */
    private boolean showAvailableLicenses = true;


    /**
     * Constructs a new ChartOptions object.
     */
    public ChartOptions() {
    }

    /***************************************
      Methods for reading and saving default settings
     ***************************************/

    /**
     * Reads the chart options from a (predefined) file.
     * 
     * @param fileName - name of the file specifying the chart options
     */
    public void readOptions(String fileName) {
        // Each line is handled on its own, so a bad or unknown entry is skipped and the rest still
        // apply. A key that occurs twice keeps the value from the last line read.
        try {
            FileInputStream fstream = new FileInputStream(fileName);
            InputStreamReader isreader = new InputStreamReader(fstream);
            BufferedReader reader = new BufferedReader(isreader);
            String line;
            while ((line = reader.readLine()) != null) {
                parseOneEntry(line);
            }

            // Closing the stream also releases the readers wrapped around it. It is not reached
            // when readLine throws, and a read error leaves the options read so far in place.
            fstream.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Parses one entry from the confiuration file.
     * 
     * @param text - one entry in the configuration file
     */
    private void parseOneEntry(String text) {
        if (text == null || text.trim().equals("")) {
            return;
        }

        String option = text.trim();
        int pos = option.indexOf('=');
        // pos <= 0 rejects lines with no '=' and lines with an empty key. pos can never reach
        // option.length(), so "Time=" still passes with an empty value.
        if (pos <= 0 || pos >= option.length()) {
            return;
        }

        String key = option.substring(0, pos).trim();
        String value = option.substring(pos + 1).trim();

        if (key.equals(TIME_ENTRY)) {
            StringTokenizer st = new StringTokenizer(value, ",");

            if (st.hasMoreTokens()) {
                String item = st.nextToken();

                /* Don't use "int timeType" since getIntValue could return null
                   that cannot be cast to int. */
                Integer itmp = null;
                // -1 matches none of the three time types, so a first token that is not a number
                // changes nothing.
                int timeType = -1;
                
                itmp = getIntValue(item);
                if (itmp != null) {
                    timeType = itmp.intValue();
                }

                if (timeType == ALL_THE_TIME) {
                    setTimeType(ALL_THE_TIME);
                }
                else if (timeType == NUMBER_DAYS) {
                    // A NUMBER_DAYS entry with no day count, or one that does not parse, leaves
                    // the current time type as it was. Any integer is accepted here, including
                    // zero and negative values.
                    if (st.hasMoreTokens()) {
                        Integer numDays = getIntValue(st.nextToken());
                        if (numDays != null) {
                            setTimeType(NUMBER_DAYS);
                            setNumberOfDays(numDays.intValue());
                        }
                    }
                }
                else if (timeType == CUSTOM_TIME) {
                    Date startTime = null;
                    Date endTime = null;
                    if (st.hasMoreTokens()) {
                        startTime = getDate(st.nextToken());
                    }

                    if (st.hasMoreTokens()) {
                        endTime = getDate(st.nextToken());
                    }

                    // Both dates must parse, or the entry is ignored. This keeps CUSTOM_TIME from
                    // ever being set with a null start or end, which saveOptions would try to
                    // format. The order of the two dates is not checked.
                    if ((startTime != null) && (endTime != null)) {
                        setTimeType(CUSTOM_TIME);
                        setStartTime(startTime);
                        setEndTime(endTime);
                    }
                }
            }
        }
        else if (key.equals(ACTIVESESS_COLOR_ENTRY)) {
            Color color = getColor(value);
            if (color != null) {
                setActiveSessColor(color);
            }
        }
        else if (key.equals(TOTALSEATS_COLOR_ENTRY)) {
            Color color = getColor(value);
            if (color != null) {
                setTotalSeatsColor(color);
            }
        }
        else if (key.equals(OVERLOADED_COLOR_ENTRY)) {
            Color color = getColor(value);
            if (color != null) {
                setOverloadedColor(color);
            }
        }
        else if (key.equals(SHOW_AVAILABLE_LICENSES)) {
            Integer showLicense = getIntValue(value);
            if (showLicense != null) {
                // Any non-zero integer turns the series on, so "Show Available Licenses=2" counts
                // as true.
                setDisplayAvailableLicenses(showLicense.intValue() != 0);
            }
        }
    }

    /**
     * A helper method to parse an integer value from text.
     * 
     * @param text - text to be converted into an intger
     * @return a Integer object if the value of text can be converted into
     *         an int, otherwise, return null
     */
    private Integer getIntValue(String text) {
        if (text == null) {
            return null;
        }

        Integer rv = null;
        try {
            rv = Integer.valueOf(text.trim());
        }
        catch (NumberFormatException ex) {
            ;
        }

        return rv;
    }

    /**
     * A helper method to get a Color object from the string representation of
     * the corresponding RGB code.
     * 
     * @param text - text to be converted into a Color object
     * @return a Color object constructed using the RGB code (in text) if
     *         such a RGB code exists and is valid, otherwise, return null
     */
    private Color getColor(String text) {
        Color color = null;
        try {
            // The value is the signed int from Color.getRGB(), as saveOptions writes it. For
            // example, -16776961 is 0xFF0000FF, pure blue. Only the low 24 bits are kept, so alpha
            // is dropped. The text is not trimmed, but parseOneEntry already trims the value.
            Integer rgbValue = Integer.valueOf(text);
            if (rgbValue != null) {
                color = new Color(rgbValue.intValue());
            }
        }
        catch (NumberFormatException ex) {
            ;
        }

        return color;
    }

    /**
     * A helper method to get a Date object from the string representation of
     * the corresponding date and time.
     * 
     * @param text - text to be converted into a Date object
     * @return a Date object constructed using the yyyy-MM-dd HH:mm:ss format
     *         string (in text) if such a Date object exists and valid,
     *         otherwise, return null.
     */
    private Date getDate(String text) {
        if (text == null || text.trim().equals("")) {
            return null;
        }

        text = text.trim();
        ParsePosition pp = new ParsePosition(0);

        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text, pp);
        // The whole text must be used up. "2020-01-02 10:00:00x" stops short of the end and gives
        // null, so trailing text is never silently dropped.
        if (pp.getIndex() != text.length()) {
            return null;
        }
        else {
            return date;
        }
    }
    
    /**
     * Save the chart options to a (predefined) file.
     * 
     * @param fileName - the name of the file to store the chart options
     */
    public void saveOptions(String fileName) {
        try {
            FileOutputStream fstream = new FileOutputStream(fileName);
            OutputStreamWriter osreader = new OutputStreamWriter(fstream);
            BufferedWriter writer = new BufferedWriter(osreader);
            PrintWriter out = new PrintWriter(writer);

            // The type is written as a number followed by ", ". For ALL_THE_TIME this leaves a
            // trailing comma, which the reader's tokenizer ignores. An example line is "Time=1,
            // 30".
            String line = TIME_ENTRY + "=" + getTimeType() + ", ";
            switch (getTimeType()) {
            case NUMBER_DAYS:
                line += getNumberOfDays();

                break;

            case CUSTOM_TIME:
                // This must stay the same pattern that getDate parses, or saved custom ranges will
                // not load back. The start and end must be non-null here.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                line += sdf.format(getStartTime()) +
                    ", " + sdf.format(getEndTime());

                break;

            case ALL_THE_TIME:
            default:

                break;
            }

            out.println(line);                

            out.println(ACTIVESESS_COLOR_ENTRY + "=" + getActiveSessColor().getRGB());
            out.println(TOTALSEATS_COLOR_ENTRY + "=" + getTotalSeatsColor().getRGB());
            out.println(OVERLOADED_COLOR_ENTRY + "=" + getOverloadedColor().getRGB());
            // The flag is stored as 1 or 0 to match how parseOneEntry reads it back.
            out.println(SHOW_AVAILABLE_LICENSES + "=" + (displayAvailableLicenses() ? 1 : 0));

            // The PrintWriter swallows write errors, so a failed write goes unnoticed.
            out.close();
            fstream.close();
        }
        catch (IOException ex) {
        }
    }


    /***************************************
      Accsessors and mutators
     ***************************************/

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setNumberOfDays(int numDays) {
        this.numDays = numDays;
    }

    public int getNumberOfDays() {
        return numDays;
    }


    public Color getActiveSessColor() {
        return activeSessColor;
    }

    public void setActiveSessColor(Color color) {
        this.activeSessColor = color;
    }

    public Color getTotalSeatsColor() {
        return totalSeatsColor;
    }

    public void setTotalSeatsColor(Color color) {
        this.totalSeatsColor = color;
    }

    public Color getOverloadedColor() {
        return overloadedColor;
    }

    public void setOverloadedColor(Color color) {
        this.overloadedColor = color;
    }

    public void setDisplayAvailableLicenses(boolean value) {
        showAvailableLicenses = value;
    }

    public boolean displayAvailableLicenses() {
        return showAvailableLicenses;
    }
}
