/*
 * Builds a DMS open request: the String context is written as OriginalURL, followed by an empty
 * Open element.
 */
package com.melsanor.dms;

/**
 * implements a file open request
 */
class DMSRequestFileOpen extends DMSRequest{
    DMSRequestFileOpen(String context){
        super(context);
    }

    void writeRequest(org.w3c.dom.Node node) {
        node.appendChild(node.getOwnerDocument().createElement("Open"));
    }
}
