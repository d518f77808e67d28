/*
 * Builds a DMS download request whose body is one empty Download element.
 */
package com.melsanor.dms;

/**
 * Implements a file download request
 */
class DMSRequestFileDownload extends DMSRequest
{
    private int m_page = 0;
    
    DMSRequestFileDownload(Object context){
        super(context);
    }

    /**
     * The page number is added as a CSI_MultiContentPage property, which the base write puts into
     * the request's Properties section.
     */
    DMSRequestFileDownload(Object context, int page){
        this(context);
        setMultiContentPage(page);
    }

    void writeRequest(org.w3c.dom.Node node) {
        node.appendChild(node.getOwnerDocument().createElement("Download"));
    }
}
