/*
 * Handles the reply to a download command. parseResponse stores the redirect properties found in
 * the XML node, and read copies the response body into the caller's OutputStream, closing that
 * stream when done.
 */
package com.melsanor.dms;

import com.melsanor.core.DMSRemoteException;
import com.melsanor.core.Property;
import com.melsanor.io.StreamUtil;
import com.melsanor.jvueserver.logger.JVueLogger;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Node;

/**
 * DMS download Response
 * 
 */

/* package */class DMSResponseFileDownload extends DMSResponse {

    private static final JVueLogger logger = JVueLogger
	    .getJVueLogger("com.melsanor.jvueserver.dms");

    private OutputStream outputStream = null;

    /**
     * Passed to parseRedirect; the one-argument constructor sets it to true.
     */
    private final boolean redirectFlag;

    private Property[] properties = null;

    DMSResponseFileDownload(OutputStream os) {
	this(os, true);
    }

    DMSResponseFileDownload(OutputStream os, boolean redirect) {
	outputStream = os;
	this.redirectFlag = redirect;
    }

    void parseResponse(Node node) throws DMSRemoteException {
	properties = parseRedirect(node, redirectFlag);
    }

    Property[] getProperties() {
	return properties;
    }

    void read(InputStream is) throws IOException {
	// Download the file
	OutputStream os = new BufferedOutputStream(outputStream,
		65536);
	final byte[] buffer = new byte[65536];
	int totalLen = StreamUtil.copy(is, os, buffer);
	// Closing the buffer also closes the caller's stream, so the caller cannot write to it
	// afterwards.
	os.close();
	logger.info("Downloaded " + totalLen + " bytes");
    }
}
