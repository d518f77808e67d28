/*
 * Keeps a cancel flag and a list of pending results for one task; every method is synchronized on
 * the instance, so one thread can add results or cancel while another polls.
 */
package com.melsanor.jvueserver.docserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the cancel state and the pending partial results of a task.
 */
public class Task
{
    private boolean m_canceled = false;

    private List m_results = new ArrayList();

    public synchronized void cancel()
    {
        m_canceled = true;
    }

    public synchronized boolean isCanceled()
    {
        return m_canceled;
    }

    public synchronized void addResult(Object result)
    {
        m_results.add(result);
    }

    public synchronized Object[] getResults()
    {
        return getResults(null);
    }

    /**
     * Drains the list: returns null when it is empty, otherwise copies the entries into array or a
     * new Object[] and clears the list, so each result is handed out once.
     */
    public synchronized Object[] getResults(Object[] array)
    {
        if (m_results.size() == 0)
        {
            return null;
        }
        Object[] results = array != null ? m_results.toArray(array) : m_results.toArray();
        m_results.clear();
        return results;
    }
}
