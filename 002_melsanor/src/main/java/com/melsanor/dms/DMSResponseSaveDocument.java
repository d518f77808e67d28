/*
 * Handles the reply to a save command. When parseRedirect returns no properties, the first
 * Property element of the node is kept as the document-ID property.
 */
package com.melsanor.dms;

import com.melsanor.core.DMSRemoteException;
import com.melsanor.core.Property;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DMS Save Response
 * 
 */

/* package */class DMSResponseSaveDocument extends DMSResponseFileOpen {

    private final boolean redirectFlag;

    protected Property[] properties = null;

    private Property docIDProperty = null;

    DMSResponseSaveDocument() {
	this(true);
    }

    DMSResponseSaveDocument(boolean redirectFlag) {
	this.redirectFlag = redirectFlag;
    }

    void parseResponse(Node node) throws DMSRemoteException {
	this.properties = parseRedirect(node, redirectFlag);
	// A null result from parseRedirect selects the document-ID path; otherwise docIDProperty stays
	// null.
	if (properties == null) {
	    NodeList plist = ((Element) node).getElementsByTagName("Property");
	    docIDProperty = parseProperty((Element) plist.item(0));
	}
    }

    Property[] getProperties() {
	return properties;
    }

    Property getDocIDProperty() {
	return docIDProperty;
    }
}
