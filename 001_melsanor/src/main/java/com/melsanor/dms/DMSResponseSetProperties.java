package com.melsanor.dms;

import com.melsanor.core.DMSRemoteException;

import org.w3c.dom.Node;

/**
 * DMS Set Properties Response: carries nothing but success or the error that
 * read throws.
 */
class DMSResponseSetProperties extends DMSResponse
{
    DMSResponseSetProperties()
    {
    }

    /**
     * Nothing to read. Reaching this method means read found neither ERROR nor FAIL.
     */
    void parseResponse(Node node) throws DMSRemoteException
    {
    }
}
