package com.melsanor.util;

import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the cookies of one client between requests: parses "name=value; name2=value2" strings,
 * merges the Set-Cookie headers of a response and sends the cookies with the next request.
 * Cookie names keep the order in which they were first seen.
 */
public class CookieManager
{
	/** The cookie names, in the order they were added. */
	private final Vector m_names = new Vector();

	/** The cookie values, keyed by name. */
	private final Hashtable m_values = new Hashtable();

	/**
	 * Creates a manager holding the cookies of the given string.
	 *
	 * @param cookieHeader "name=value" pairs separated by ';', as in a Cookie header, or null
	 */
	public CookieManager(String cookieHeader)
	{
		merge(cookieHeader);
	}

	/**
	 * @return the names of the cookies, as Strings
	 */
	public synchronized Enumeration getCookies()
	{
		// Enumerates a copy, so a later merge or remove does not change an enumeration already in
		// use.
		return ((Vector) m_names.clone()).elements();
	}

	/**
	 * @return the value of the named cookie, or null if there is none
	 */
	public synchronized String getCookieValue(String name)
	{
		return (String) m_values.get(name);
	}

	/**
	 * @return all cookies as "name=value" pairs separated by "; ", or "" if there are none
	 */
	public synchronized String getCookieString()
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < m_names.size(); i++)
		{
			String name = (String) m_names.elementAt(i);
			if (buf.length() > 0)
			{
				buf.append("; ");
			}
			// Every name in m_names has a value, because setCookie and removeCookie change both
			// together.
			buf.append(name).append('=').append(m_values.get(name));
		}
		return buf.toString();
	}

	/**
	 * Adds the cookies of the given string; a cookie that is already known takes the new value.
	 *
	 * @param cookies "name=value" pairs separated by ';', or null
	 */
	public synchronized void merge(String cookies)
	{
		if (cookies == null)
		{
			return;
		}
		// Empty or blank pieces, as in "a=1;;b=2", reach setCookie with no name and are dropped
		// there.
		String[] pairs = cookies.split(";");
		for (int i = 0; i < pairs.length; i++)
		{
			setCookie(pairs[i]);
		}
	}

	/**
	 * Forgets the named cookie.
	 */
	public synchronized void removeCookie(String name)
	{
		// The name list changes only when the name was stored, which keeps both collections in
		// step.
		if (m_values.remove(name) != null)
		{
			m_names.removeElement(name);
		}
	}

	/**
	 * Sends the cookies with the request of the given connection (Cookie header). Nothing is set
	 * when there are no cookies.
	 */
	public synchronized void setConnectionCookies(URLConnection con)
	{
		if (!m_names.isEmpty())
		{
			con.setRequestProperty("Cookie", getCookieString());
		}
	}

	/**
	 * Merges the cookies that the response of the given connection sets (Set-Cookie headers).
	 * Only the leading name=value of each header is kept; attributes such as Path or Expires are
	 * dropped.
	 */
	public synchronized void mergeConnectionCookies(URLConnection con)
	{
		String value;
		// Index 0 can be the status line, whose key is null. The loop ends at the first index with
		// no header.
		for (int i = 0; (value = con.getHeaderField(i)) != null; i++)
		{
			String key = con.getHeaderFieldKey(i);
			if (key != null && key.equalsIgnoreCase("Set-Cookie"))
			{
				// For example, "SID=abc; Path=/" keeps "SID=abc".
				int end = value.indexOf(';');
				setCookie(end >= 0 ? value.substring(0, end) : value);
			}
		}
	}

	/**
	 * Stores one "name=value" pair; the value may itself hold '=' (Base64 text). A pair without a
	 * name is ignored.
	 */
	private void setCookie(String pair)
	{
		// Only the first '=' splits, so "k=YWJj==" gives name "k" and value "YWJj==".
		int eq = pair.indexOf('=');
		String name = (eq >= 0 ? pair.substring(0, eq) : pair).trim();
		// A piece with no '=' is stored with an empty value.
		String value = (eq >= 0 ? pair.substring(eq + 1) : "").trim();
		if (name.length() > 0)
		{
			// put returns null only for a new name, so a cookie that is set again keeps its first
			// position.
			if (m_values.put(name, value) == null)
			{
				m_names.addElement(name);
			}
		}
	}
}
