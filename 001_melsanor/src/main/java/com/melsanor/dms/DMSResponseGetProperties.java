package com.melsanor.dms;

import com.melsanor.core.DMSRemoteException;
import com.melsanor.core.Property;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DMS Get Properties Response: the Property elements of the reply.
 */
class DMSResponseGetProperties extends DMSResponse
{
    private Property[] properties = null;

    DMSResponseGetProperties()
    {
    }

    void parseResponse(Node node) throws DMSRemoteException
    {
        // A reply without Property elements gives an empty array. properties stays null only until
        // parseResponse has run.
        properties = parseProperties((Element) node);
    }

    Property[] getProperties()
    {
        return properties;
    }
}
