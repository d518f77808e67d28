/*
 * Builds a DMS authorization from an existing Authorization by passing its cookie, entries and DMS
 * arguments to the superclass constructor, then serializes it with write under a given DOM node.
 * write puts the cookie in a CDATA section inside a Cookie element and turns each entry into a
 * Property element. setCookieString replaces the cookie, so it must be called before write to take
 * effect.
 */
package com.melsanor.dms;

import com.melsanor.core.Authorization;
import com.melsanor.core.Property;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
Authorization that writes its cookie and property entries into a DMS XML document.
*/
class DMSAuthorization 
	extends Authorization
	implements DMSCodes
	{
	private final String [] reserved = new String [] {"<", ">", "&", "'", "\""};
	
	public DMSAuthorization (Authorization a)
		{
		super (a.getCookie (), a.getEntries (), a.getDMSArguments ());
		}
	
	public void setCookieString (String theCookie)
		{
		m_cookie = theCookie;
		}
		
	void write (Node parent)
		{
		int i;
		int n = getEntryCount ();
		// With no entries and no cookie, nothing is appended, so no empty Authorization element
		// appears.
		if (n == 0 && getCookie () == null)
			return;
		// New elements come from the parent's owner document so they can be appended to that
		// parent.
		Document doc = parent.getOwnerDocument ();
		Element authElem = doc.createElement ("Authorization");
		
		if (getCookie () != null)
			{
			Element cookieElem = doc.createElement ("Cookie");
			CDATASection cookieData = doc.createCDATASection (getCookie ());
			cookieElem.appendChild (cookieData);
			authElem.appendChild (cookieElem);
			}
			
		for (i = 0; i < n; i++)
			{
			Element propertyElem = doc.createElement ("Property");
			Property p = getEntry (i);
			propertyElem.setAttribute ("name", p.getName ());
			propertyElem.setAttribute ("value", p.getValue ());
			authElem.appendChild (propertyElem);
			}
			
		// The Authorization element is attached only after all its children are built.
		parent.appendChild (authElem);
		}		
	}
