package com.melsanor.dms;

import com.melsanor.core.DMSRemoteException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DMS Open Response: the dms document id found for the OriginalURL sent,
 * in the CSI_DocID element of the reply.
 */
class DMSResponseFileOpen extends DMSResponse
{
    private String docID = null;

    DMSResponseFileOpen()
    {
    }

    void parseResponse(Node node) throws DMSRemoteException
    {
        // Only a direct child of Response counts. Its text is trimmed, so blank content gives ""
        // rather than null.
        Element element = getChild((Element) node, responseTagDocID);
        // No CSI_DocID leaves the docid null, which DMSClient reports as an error.
        if (element != null)
            docID = getText(element);
    }

    String getDocID()
    {
        return docID;
    }
}
