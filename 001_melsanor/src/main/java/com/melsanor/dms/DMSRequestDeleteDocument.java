/*
 * Builds a DMS delete request: the base class writes context, authorisation and properties, and
 * this adds one empty Delete element.
 */
package com.melsanor.dms;

/**
 * Implements a Delete Document request
 */
class DMSRequestDeleteDocument extends DMSRequest
{
    DMSRequestDeleteDocument(Object context){
        super(context);
    }

    void writeRequest(org.w3c.dom.Node node) {
        node.appendChild(node.getOwnerDocument().createElement("Delete"));
    }
}
