/*
 * Downloads a document through a URLConnection and reads its remote length and modification time,
 * refusing file URLs. Both public methods open the connection through getConnection, which
 * rebuilds http URLs from a cleaned name, turns off caching, applies the caller's Authorization
 * and connects. Credentials are sent either as a cookie value found under a user.dms_null key or
 * as a Type entry followed by Base64-encoded values. When the status line reports 401,
 * getRemoteFileInfo throws a DMSRemoteException carrying a form with the challenge text and the
 * Type, Userid and Password fields.
 */
package com.melsanor.jvueserver;

import com.melsanor.core.Authorization;
import com.melsanor.core.DMSRemoteException;
import com.melsanor.core.DocID;
import com.melsanor.core.GUIElement;
import com.melsanor.core.GUIElementCombo;
import com.melsanor.core.GUIElementEdit;
import com.melsanor.core.GUIElementStatic;
import com.melsanor.core.Property;
import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.util.Base64;
import com.melsanor.util.CookieManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

class UrlConnectionDownloader extends Downloader
  {
	/** authorization gui */
	private static final GUIElement[] AuthorizationGUI =
		  {
		  new GUIElementStatic("Authorization required by server"),
		  new GUIElementCombo("Type", "Type", "Basic", TypeArray, true),
		  new GUIElementEdit("Userid", "Userid", null, false),
		  new GUIElementEdit("Password", "Password", null, true)
	  };

	/**
	 Downloads a file.
	 */
	public void fileDownload(SessionID session, DocID docid,
							 String filename,
							 OutputStream out,
							 Authorization auth)
		throws VueRemoteException
	  {
		URLConnection uconn = null;
		BufferedInputStream bin = null;
		Exception ex = null;
		try
		  {
			uconn = getConnection(filename, session, docid, auth);
		  }
		catch (Exception ex1)
		  {
			// Connection failures are thrown at once, before any data reaches out.
			throw new VueRemoteException("Unable to open connection to :" +
										 filename, ex1);
		  }
		// Copy errors are logged and kept in ex rather than thrown, so the flush, close and
		// disconnect below still run; a later failure while closing replaces the kept error.
		try
		  {
			long startTime = System.currentTimeMillis();
			InputStream in = uconn.getInputStream();
			// A 128 KB buffer sits between the connection and copyTo.
			bin = new BufferedInputStream(in, 128 * 1024);
			copyTo(bin, out);
			bin.close();
			out.close();
		  }
		catch (Exception ex1)
		  {
			getLogger().error("Exception while downloading file", ex1);
			ex = ex1;
		  }
		try
		  {
			out.flush();
			out.close();
			out = null;
		  }
		catch (Exception ex1)
		  {
			ex = ex1;
		  }
		// A failure to read the HTTP response code is only logged, and the connection is
		// disconnected either way.
		if (uconn instanceof HttpURLConnection)
		  {
			HttpURLConnection hconn = (HttpURLConnection)uconn;
			try
			  {
				int sd = hconn.getResponseCode();
			  }
			catch (IOException IOex)
			  {
				getLogger().error("Exception while getting response code", IOex);
			  }
			hconn.disconnect();
			hconn = null;
		  }
		uconn = null;
		if (ex != null)
		  {
			throw new VueRemoteException("Unable to download file", ex);
		  }
	  }

	/**
	 Returns a file attributes.

	 @param    session  SessionID
	 @param    docid  DocID
	 @param    filename  the name of the file
	 @param    auth  Authorization such as document password
	 @return   a file attributes such as last modified date
	 @exception VueRemoteException
	 */
	public RemoteFileInfo getRemoteFileInfo(SessionID session, DocID docid,
											String filename, Authorization auth)
		throws VueRemoteException
	  {
		URLConnection uconn = null;
		try
		  {
			uconn = getConnection(filename, session, docid, auth);
		  }
		catch (Exception ex)
		  {
			throw new VueRemoteException("Unable to open connection", ex);
		  }
		long lastModified = uconn.getLastModified();
		int fileLength = uconn.getContentLength();
		String first = null;
		// Header fields are read by index until one is null; index 0 is the status line, for
		// example "HTTP/1.1 401 Unauthorized".
		for (int ii = 0; ; ii++)
		  {
			String headerValue = uconn.getHeaderField(ii);
			if (headerValue == null)
			  {
				break;
			  }
			String headerKey = uconn.getHeaderFieldKey(ii);
			if (ii == 0)
			  {
				first = headerValue;
			  }
		  }
		// getReturnCode parses that status line; for a missing line it returns -1 and no
		// authorization form is built.
		if (getReturnCode(first) == 401)
		  {
			String auth1 = uconn.getHeaderField("WWW-Authenticate");
			String text = filename + "\n" + first;
			GUIElement[] gui = createAuthorizationGUI(text, auth1, null);
			throw new DMSRemoteException("Authorization: \n" + text + "\n" + auth1, gui);
		  }
		if (uconn instanceof HttpURLConnection)
		  {
			HttpURLConnection hconn = (HttpURLConnection)uconn;
			hconn.disconnect();
			hconn = null;
		  }
		return new RemoteFileInfo(fileLength, lastModified);
	  }

	private final void setConnectionAuthorization(URLConnection connection,
												  SessionID session, DocID docid,
												  Authorization auth)
	  {
		if (auth == null)
		  {
			return;
		  }
		String authCookie = null;
		// setRequestProperty replaces any earlier value, so an Authorization built from the
		// entries below overrides the cookie value set here.
		if (auth != null && auth.getCookie() != null)
		  {
			CookieManager mgr = new CookieManager(auth.getCookie());
			authCookie = getCookieAuthorizationString(auth);
			if (authCookie != null)
			  {
				connection.setRequestProperty("Authorization", authCookie);
			  }
			mgr.setConnectionCookies(connection);
		  }
		Property[] props = auth.getEntries();
		// Only applies when there are at least two entries and the first is named Type; for
		// entries Type=Basic, Userid=user1, Password=pw the header becomes "Basic " plus Base64 of
		// "user1:pw".
		if (props != null && props.length > 1 && "Type".equals(props[0].getName()))
		  {
			String afterType = props[1].getValue();
			for (int ii = 2; ii < props.length; ii++)
			  {
				afterType += ":" + props[ii].getValue();
			  }
			String value = props[0].getValue() + " " + Base64.encode(afterType.getBytes());
			connection.setRequestProperty("Authorization", value);
		  }
	  }

	private String getCookieAuthorizationString(Authorization auth)
	  {
		String cookieString = null;
		if (auth != null && auth.getCookie() != null)
		  {
			CookieManager mgr = new CookieManager(auth.getCookie());
			Enumeration enum1 = mgr.getCookies();
			// Cookie names are matched by prefix, and the first matching cookie with a non-empty
			// value wins; null is returned when none match.
			String keyStr = "user.dms_null";
			while (enum1.hasMoreElements())
			  {
				String key = (String)enum1.nextElement();
				if (key.startsWith(keyStr))
				  {
					String value = mgr.getCookieValue(key);
					if (value != null && value.length() > 0)
					  {
						cookieString = value;
						break;
					  }
				  }
			  }
		  }
		return cookieString;
	  }

	private URLConnection getConnection(String filename, SessionID session,
	DocID docid, Authorization auth) throws Exception
	  {
		URL url = new URL(filename);
		String protocol = url.getProtocol();
		// file URLs are refused, while any protocol starting with http is rebuilt from the cleaned
		// name before opening.
		if ("file".equalsIgnoreCase(protocol))
		  {
			throw new VueRemoteException("Unsupported protocol :" + protocol);
		  }
		else if (protocol != null && protocol.toLowerCase().startsWith("http"))
		  {
			String cleanFileName = cleanFileNameForHttp(filename);
			url = new URL(cleanFileName);
		  }
		URLConnection conx = url.openConnection();
		conx.setUseCaches(false);
		conx.setDoOutput(false);
		conx.setDoInput(true);
		setConnectionAuthorization(conx, session, docid, auth);
		conx.connect();
		return conx;
	  }

	private int getReturnCode(String first)
	  {
		int returnCode = -1;
		if (first != null)
		  {
			// The first space must come after index 7, past a prefix such as "HTTP/1.1"; further
			// spaces are skipped and the next three characters are parsed, so "HTTP/1.1 401
			// Unauthorized" gives 401. A short or non-numeric code is caught, logged and leaves
			// -1.
			int pos = first.indexOf(' ');
			if (pos > 7)
			  {
				try
				  {
					while (first.charAt(pos) == ' ')
					  {
						pos++;
					  }
					returnCode = Integer.parseInt(first.substring(pos, pos + 3));
				  }
				catch (Exception ex)
				  {
					getLogger().error("getReturnCode(): return code error", ex);
				  }
			  }
		  }
		return returnCode;
	  }

	private GUIElement[] createAuthorizationGUI(String text, String wwwAuth, String value)
	  {
		// Only the static label is rebuilt to include the text and the WWW-Authenticate challenge;
		// the remaining elements are the shared AuthorizationGUI instances themselves.
		GUIElement[] gui = new GUIElement[AuthorizationGUI.length];
		gui[0] = new GUIElementStatic(AuthorizationGUI[0].getLabel() + "\n" +
									  text + "\n" + "WWW-Authenticate" + ":" + wwwAuth);
		for (int ii = 1; ii < AuthorizationGUI.length; ii++)
		  {
			gui[ii] = AuthorizationGUI[ii];
		  }
		return gui;
	  }
  }
