package com.melsanor.jvueserver.reports;

import java.util.Date;

/**
 *  This class defines a record used to
 *  represent a license usage change event.
 *
 */
class LicenseUsageAction {

    /**
     * -1 marks a count that was not supplied, as the three-argument constructor does. Check for it
     * before using either count in arithmetic or charts.
     */
    public static final int UNKNOWN_TOTALSEATS = -1;
    public static final int UNKNOWN_ACTIVESESSIONS = -1;

    /* The different Types of ations defined for JVUE */
    public static final int ACTION_UNDEF = -1;
    public static final int ADD_LICENSE = 1;
    public static final int LOG_IN = 2;
    public static final int LOG_OUT = 3;

    /**
     *  Date object that can be constructed from the date time string saved
     *  in the log file
     */
    private Date m_date = null;

    /**
     * One of ACTION_UNDEF, ADD_LICENSE, LOG_IN, LOG_OUT
     */
    private int m_action = ACTION_UNDEF;

    /**
     * Total seats
     */
    private int m_totalSeats = UNKNOWN_TOTALSEATS;

    /**
     * Active sessions
     */
    private int m_activeSessions = UNKNOWN_ACTIVESESSIONS;

    
    /**
     * This holds optional data for the action. It may be null, and its type depends on the action.
     */
    private Object m_actionData = null;


    /**
     * Use this when the log line carries no seat or session counts. Both counts are then set to
     * their UNKNOWN_ values.
     */
    LicenseUsageAction(Date date, int action, Object actionData) {
        this(date, action, UNKNOWN_TOTALSEATS, UNKNOWN_ACTIVESESSIONS, actionData);
    }

    /**
     * Constructs a LicenseUsageAction obejct.
     *
     * @param date object date object that can be constructed from
     *             the date & time string saved in the log file
     * @param action int current actoin code
     * @param total_seats int defines the total number of seats
     * @param active_sessions int defines the number of active sessions
     * @param actionData object additional data of the action, can be null
     */
    LicenseUsageAction(Date date, int action,  int total_seats, 
        int active_sessions, Object actionData)
    {
        // The Date is stored as given, and getDate returns this same instance.
        m_date = date;
        m_action = action;
        m_totalSeats = total_seats;
        m_activeSessions = active_sessions;
        m_actionData = actionData;
    }

    public Date getDate() {
        return m_date;
    }

    public int getAction() {
        return m_action;
    }

    public int getTotalSeats() {
        return m_totalSeats;
    }

    public int getActiveSessions() {
        return m_activeSessions;
    }

    public Object getActionData() {
        return m_actionData;
    }
}
