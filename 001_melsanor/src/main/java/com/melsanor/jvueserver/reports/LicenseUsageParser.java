/*
 * Reads a license-usage log file line by line and turns each line that starts with a timestamp
 * into a LicenseUsageAction. parseLicenseUsageFile sets the shared static date format, then passes
 * each line to parseOneLine. parseOneLine parses the timestamp, filters it by the time window in
 * ChartOptions, splits the rest on commas and hands the fields to toLicenseUsageAction, which maps
 * the action name to a code. Lines that are blank, lack a timestamp, fall outside the window or
 * carry an unknown action name are dropped.
 */
package com.melsanor.jvueserver.reports;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

class LicenseUsageParser {
    public static final String ACTION_ADD_LICENSE = "Add License";
    public static final String ACTION_SESSION_OPEN = "Session.Open";
    public static final String ACTION_SESSION_CLOSE = "Session.Close";
    public static final String DELIMITERS = ",";
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss,SSS";
    /**
     * Set by each call to parseLicenseUsageFile and read by parseOneLine, so lines can only be
     * parsed after that call has configured it.
     */
    public static SimpleDateFormat simpleDateFormat = null;
    
    /**
     * Returns null for a blank file name or when reading throws an IOException, including a
     * missing file; otherwise returns an array, possibly empty, of the accepted lines in file
     * order.
     */
    public static LicenseUsageAction[] parseLicenseUsageFile(String fileName, String dateFormat, ChartOptions option) {
        if ((fileName == null) || fileName.trim().equals(""))
            return null;
            
        if (dateFormat == null || dateFormat.trim().equals(""))
            dateFormat = DEFAULT_DATE_FORMAT;
            
        simpleDateFormat = new SimpleDateFormat(dateFormat); 
        
        Vector actionVector = new Vector();
        LicenseUsageAction[] actionArray = null;
        
        BufferedReader br = null;
        try {
            FileInputStream fims = new FileInputStream(fileName);
            // No charset is given, so the file is decoded with the platform default character set.
            InputStreamReader isr = new InputStreamReader(fims);
            br = new BufferedReader(isr);
            String str = null;
            
            while ( (str = br.readLine()) != null) {
                LicenseUsageAction action = parseOneLine(str, option);
                if (action != null)
                    actionVector.addElement(action);
            }
        
            actionArray = new LicenseUsageAction[actionVector.size()]; 
            actionVector.copyInto(actionArray); 
        
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return actionArray;
    }
    
    private static LicenseUsageAction parseOneLine(String action, ChartOptions option) {
        if (action == null || action.trim().equals(""))
            return null;
        
        ParsePosition position = new ParsePosition(0);
        // Parses from index 0 and moves the position past the timestamp, so the text after it can
        // be split next; a line that does not begin with a matching timestamp gives null.
        Date actionDate = simpleDateFormat.parse(action, position);
        
        if (actionDate == null)
            return null;
            
        if (!withinTimeInterval(actionDate, option)) {
            return null;
        }
            
        // A timestamp with nothing after it carries no action, so the line is skipped.
        if (position.getIndex() >= action.length()) {
            return null;
        }
        
        String remaining = action.substring(position.getIndex());
        
        // With the default format, the comma before the milliseconds is consumed by the date
        // parse, so a trailing ",Session.Open,5,2" gives actionName "Session.Open", value1 "5" and
        // value2 "2"; StringTokenizer skips empty fields between commas.
        StringTokenizer tokenizer = new StringTokenizer(remaining, DELIMITERS);  
        String actionName = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
        String value1 = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
        String value2 = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";          
        
        if (actionName != null)
            actionName = actionName.trim();
            
        if (value1 != null)
            value1 = value1.trim();
            
        if (value2 != null)
            value2 = value2.trim();
            
        Vector vector = new Vector();
        while (tokenizer.hasMoreTokens())
        vector.addElement(tokenizer.nextToken());
        
        String[] extraValues = null;
        if (vector.size() > 1) {
            extraValues = new String[vector.size()];
            vector.copyInto(extraValues);
        }
        
        return toLicenseUsageAction(actionDate, actionName, value1, value2, extraValues);
    }
    
    /**
     * Any timeType other than 0, 1 or 2 leaves withIn false, so every line is rejected.
     */
    private static boolean withinTimeInterval(Date date, ChartOptions option) {
        boolean withIn = false;
        
        int timeType = option.getTimeType();
        
        // 0 = all times, 1 = last number of days, 2 = start/end interval
        switch (timeType) {
            case 0:
            {
                withIn = true;
                break;
            }
            case 1:
            {
                int days = option.getNumberOfDays();
                GregorianCalendar calendar = new GregorianCalendar();
                // The start is now minus the given days and the comparison is strict, so with 7
                // days only lines stamped after that exact moment are kept.
                calendar.add(Calendar.DATE, -days);
                Date startDate = calendar.getTime();
                withIn = startDate.compareTo(date) < 0;
                break;
            }
            
            case 2:
            {
                Date startTime = option.getStartTime();
                Date endTime = option.getEndTime();
                // The start bound is exclusive and the end bound is inclusive.
                withIn = startTime.compareTo(date) < 0 && endTime.compareTo(date) >= 0;
                break;
            }
        }
        
        return withIn;
    }
    
    
    /**
     * Only an unknown action name rejects the line; numbers that fail to parse still produce an
     * action.
     */
    private static LicenseUsageAction toLicenseUsageAction(Date date, String actionName, String value1, String value2, String[] extra) {
        if (actionName == null)
            return null;
            
        int action = getAction(actionName);
        if (action == -1) {
            return null;
        }
            
        int license = -1;
        int tempFree = -1;
             
        // value1 is parsed before value2, so "5" and "x" give license 5 and tempFree -1, while an
        // empty or non-numeric value1 leaves both at -1.
        try {
            license = Integer.valueOf(value1);
            tempFree = Integer.valueOf(value2);
        } catch (NumberFormatException nfe) {

        }
        
        return new LicenseUsageAction(date, action, license, tempFree, extra);
    }
    
    // Action codes: 1 = add license, 2 = session open, 3 = session close, -1 = unknown
    private static int getAction(String actionName) {
        if (actionName.equals(ACTION_SESSION_OPEN)) {
            return 2;
        } else if (actionName.equals(ACTION_SESSION_CLOSE)) {
            return 3;
        } else if (actionName.equals(ACTION_ADD_LICENSE)) {
            return 1;
        } else {
            return -1;
        }
    }
}
