/*
 * Table model with three columns: session parameter, open document count and session server host.
 * addStatusEntry replaces an entry that has the same process index and session ID, keeping its
 * row, or else appends it at the end. The remove methods first take entries out of the index, then
 * remove those same objects from the row list. Row count, cell values and handle totals read only
 * the row list.
 */
package com.melsanor.jvueserver.console;

import com.melsanor.core.SessionID;
import com.melsanor.jvueserver.util.SessionInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * m_list holds the rows in display order. m_map indexes the same SessionInfo objects by process
 * index and then by session ID. Every change must update both structures together; the changes are
 * synchronized, as the console makes them from its attach thread and the RMI event thread at once.
 * No method here fires table events, so callers must notify listeners.
 */
class SessionTableModel extends AbstractTableModel
{

	private final Vector m_list = new Vector();
	private final Hashtable m_map = new Hashtable();

	public int getRowCount()
	{
		// The row count is the size of the row list, so it changes as soon as an entry is added or
		// removed.
		return getTotalSessions();
	}

	public int getColumnCount()
	{
		return 3;
	}

	public Object getValueAt(int row, int column)
	{
		// row must be below getRowCount(); elementAt throws ArrayIndexOutOfBoundsException
		// otherwise.
		SessionInfo statusentry = (SessionInfo) m_list.elementAt(row);
		switch (column)
		{
		case 0:
			return statusentry.getSessionParam();

		case 1:
			// String concatenation turns the count and the host into text; a null host shows as
			// "null".
			return "" + statusentry.getDocumentCount();

		case 2:
			return "" + statusentry.getServerHostName();
		}
		// Columns past 2 show an empty string.
		return "";
	}

	public String getColumnName(int columnIndex)
	{
		switch (columnIndex)
		{
		case 0:
			return "Session";
		case 1:
			return "Open Handles";
		case 2:
			return "Session Server";
		}
		return "";
	}

	public synchronized void clearStatusEntries()
	{
		m_map.clear();
		m_list.removeAllElements();
	}

	public synchronized void addStatusEntry(SessionInfo statusentry)
	{
		if (statusentry == null)
		{
			return;
		}
		int row = -1;
		Integer processIndex = new Integer(statusentry.getProcessIndex());
		Hashtable hashtable = (Hashtable) m_map.get(processIndex);
		if (hashtable == null)
		{
			hashtable = new Hashtable();
			m_map.put(processIndex, hashtable);
		}
		// put returns the entry it displaced for the same session ID, or null if the ID is new
		// under this process index.
		Object previous = hashtable.put(statusentry.getSessionID(), statusentry);
		if (previous != null)
		{
			// Example: if the displaced entry sits at row 4, the new entry takes row 4 and row
			// order is kept; if it is not in the list, it is removed anyway and the new entry is
			// appended.
			row = m_list.indexOf(previous);
			if (row >= 0)
			{
				m_list.setElementAt(statusentry, row);
			}
			else
			{
				m_list.remove(previous);
			}
		}
		if (row < 0)
		{
			m_list.addElement(statusentry);
		}
	}

	public SessionInfo getStatusEntry(int row)
	{
		return (SessionInfo) m_list.elementAt(row);
	}

	public synchronized void removeStatusEntry(int processIndex, SessionID sessionID)
	{
		if (sessionID == null)
		{
			return;
		}
		// An unknown process index or session ID leaves both structures unchanged.
		Hashtable hashtable = (Hashtable) m_map.get(new Integer(processIndex));
		if (hashtable == null)
		{
			return;
		}
		Object removed = hashtable.remove(sessionID);
		if (removed != null)
		{
			m_list.removeElement(removed);
		}
	}

	public synchronized void removeStatusEntries(int processIndex)
	{
		// Drops the whole inner table from the index in one step, then removes each of its entries
		// from the row list.
		Hashtable hashtable = (Hashtable) m_map.remove(new Integer(processIndex));
		if (hashtable == null)
		{
			return;
		}
		Enumeration enumeration = hashtable.elements();
		do
		{
			if (!enumeration.hasMoreElements())
			{
				break;
			}
			Object obj = enumeration.nextElement();
			m_list.removeElement(obj);
		}
		while (true);
	}

	public SessionInfo getStatusEntry(int processIndex, SessionID sessionID)
	{
		Hashtable hashtable = (Hashtable) m_map.get(new Integer(processIndex));
		// Returns null for an unknown process index or a null session ID instead of throwing.
		if (hashtable == null || sessionID == null)
		{
			return null;
		}
		else
		{
			return (SessionInfo) hashtable.get(sessionID);
		}
	}

	/**
	 * Sums document counts over all rows without locking; for example, rows with 2, 0 and 5
	 * handles give 7.
	 */
	public int getTotalHandles()
	{
		int total = 0;
		for (Iterator iterator = m_list.iterator(); iterator.hasNext();)
		{
			SessionInfo statusentry = (SessionInfo) iterator.next();
			total += statusentry.getDocumentCount();
		}
		return total;
	}

	public int getTotalSessions()
	{
		return m_list.size();
	}
}
