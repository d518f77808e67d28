/*
 * Sends a document's bytes in a Save request, either inline as encoded CDATA text or as a separate
 * multipart part. writeRequest opens the source as a byte array, stream, path or File and decides
 * whether the bytes are already gzipped. It then chooses to compress, pass through or decompress
 * according to the compression flag. The resulting stream is either copied into the Save element
 * at once or kept in pendingStream, so writeMultiPart(os, enc, 0) must run after write. Bits of
 * mimeFlags select multipart (1), raw binary content (4) and compression (8); the default value
 * leaves all three clear.
 */
package com.melsanor.dms;

import com.melsanor.core.DMSRemoteException;
import com.melsanor.core.Property;
import com.melsanor.io.EncodingOutputStream;
import com.melsanor.io.EncodingWriterOutputStream;
import com.melsanor.io.FlushOnCloseOutputStream;
import com.melsanor.io.StreamUtil;
import com.melsanor.jvueserver.logger.JVueLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DMS Save request
 * 
 */

/* package */class DMSRequestSaveDocument extends DMSRequest {
    private static final JVueLogger logger2 = JVueLogger
	    .getJVueLogger("com.melsanor.jvueserver.dms");

    /**
     * May be a byte array, InputStream, path String, File or null; null produces an empty Save
     * element.
     */
    private Object source = null;

    private Property[] properties2 = null;

    // Flag bits: 1 = multipart, 4 = 8-bit content, 8 = gzip compression
    private int mimeFlags = 2;

    /**
     * Known only for byte-array and file sources; it stays 0 for a plain InputStream and is reset
     * to 0 when the data is decompressed.
     */
    private long contentLength = 0;

    /**
     * Set by writeRequest and read by both copyFile variants and by writeMultiPart, so
     * writeRequest has to run first.
     */
    private boolean needsGzip = false;

    private InputStream pendingStream = null;

    private boolean inputStreamUsed = false;

    /**
     * Caches the first gzip decision. writeRequest removes the CSI_Compression property, so a
     * repeated call would otherwise lose that information.
     */
    private Boolean sourceIsGZip = null;

    DMSRequestSaveDocument(Object dmsContext, Object source,
	    Property[] properties) {
	super(dmsContext);
	this.source = source;
	// Caller properties are added after the archive and multi-content properties the superclass
	// constructor added.
	addProperties(properties);
    }

    void setMimeTypes(int mimeTypes) {
	this.mimeFlags = mimeTypes;
    }

    void setMultipart(boolean enable) {
	if (enable) {
	    mimeFlags |= 1;
	} else {
	    mimeFlags &= (~1);
	}
    }

    public int getMultiPartCount() {
	// A save request carries at most one part.
	return ((mimeFlags & 1) == 0) ? 0
		: 1;
    }

    void setCompressionEnabled(boolean enable) {
	if (enable) {
	    mimeFlags |= 8;
	} else {
	    mimeFlags &= (~8);
	}
    }

    private boolean isCompressionEnabled() {
	return ((mimeFlags & 8) != 0);
    }

    void writeRequest(Node request) throws IOException {

	final Document doc = request.getOwnerDocument();
	Element saveElement = doc.createElement("Save");
	request.appendChild(saveElement);
	if (source == null) {
	    // Special case to send an empty save element for redirected commands
	    logger2.info("Query for redirected command");
	    return;
	}
	// Check if there is file associated with this document
	InputStream inputSource = null;
	File file = null;
	if (source instanceof byte[]) {
	    byte[] bytearr = (byte[]) source;
	    inputSource = new ByteArrayInputStream(bytearr);
	    contentLength = bytearr.length;
	} else if (source instanceof InputStream) {
	    inputSource = (InputStream) source;
	    // Only reset if this is the second time
	    if (inputStreamUsed && inputSource.markSupported()) {
		inputSource.reset();
	    }
	    inputStreamUsed = true;
	} else if (source instanceof String || source instanceof File) {
	    if (source instanceof String) {
		file = new File((String) source);
	    } else {
		file = (File) source;
	    }
	    inputSource = new FileInputStream(file);
	    contentLength = file.length();
	} else {
	    throw new DMSRemoteException("Invalid object in fileSave");
	}

	// available() gives only an estimate of the remaining bytes, so this figure is informational.
	logger2.info("Transferring " + inputSource.available() + " bytes from "
		+ source);

	Property p = getProperty("CSI_Compression");

	boolean isGZip = false;

	// The cached result wins; otherwise the source counts as gzipped only when CSI_Compression is
	// "true", compared ignoring case.
	if (sourceIsGZip != null) {
	    isGZip = sourceIsGZip.booleanValue();
	} else if (p != null && "true".equalsIgnoreCase(p.getValue())) {
	    isGZip = true;
	}
	sourceIsGZip = Boolean.valueOf(isGZip);

	logger2.info("Stream compressed: " + isGZip
		+ ", DMS compression requested: " + this.isCompressionEnabled());

	// Remove the internal compression property from the request
	this.removeProperty("CSI_Compression");

	// Peeks at the first two bytes to check them against the gzip header and then rewinds. A
	// mismatch is only logged, and isGZip still decides what happens next.
	if (inputSource.markSupported()) {
	    inputSource.mark(Integer.MAX_VALUE);
	    byte[] magicBuf = new byte[] { 0, 0 };
	    try {
		StreamUtil.readFully(inputSource, magicBuf, 0, 2);
		if (isGZip != ((magicBuf[0] == (byte) 0x1f) && (magicBuf[1] == (byte) 0x8b))) {
		    logger2
			    .warn("document property and stream gzip magic number detection give different results :"
				    + isGZip
				    + "!="
				    + !isGZip);
		}
	    } catch (Exception ex) {
		if (isGZip) {
		    logger2.warn("Failed to read gzip magic from stream!!!", ex);
		}
	    }
	    inputSource.reset();
	}

	needsGzip = false;

	// Enabled and not gzipped means compress while copying; enabled and gzipped means send as is.
	// Disabled and gzipped means decompress, which makes the length unknown; disabled and not
	// gzipped means send raw.
	if (isCompressionEnabled()) {
	    // We can support compression
	    addProperty("CSI_Compression", "true");
	    if (isGZip == false) {
		needsGzip = true;
	    } else {
		// Already compressed; sent as is
	    }
	} else {
	    if (isGZip) {
		// No option but to extract the actual data
		inputSource = new GZIPInputStream(inputSource);
		contentLength = 0;
	    }
	}

	// In multipart mode the stream stays open for writeMultiPart; otherwise it is encoded into a
	// String and inlined as CDATA.
	if (isMultiPart()) {
	    // Store the stream locally
	    pendingStream = inputSource;
	} else {
	    if (inputSource != null) {
		StringWriter sw = new StringWriter();
		try {
		    copyFile(inputSource, sw);
		} finally {
		    // Only streams this method opened from a file are closed; streams supplied by the
		    // caller are left open.
		    if (file != null) {
			inputSource.close();
		    }
		}
		saveElement
			.appendChild(doc.createCDATASection(sw.toString()));
	    }
	}

    }

    private void copyFile(InputStream is, Writer writer) throws IOException {
	final byte[] buffer = new byte[65536];
	OutputStream os = new EncodingWriterOutputStream(writer, 72,
		512, false);
	if (needsGzip) {
	    // Gzip wraps the encoder, so bytes are compressed first and then encoded; close() flushes
	    // the gzip trailer through the encoder.
	    os = new GZIPOutputStream(os);
	}
	int totalLen = StreamUtil.copy(is, os, buffer);
	os.close();
	logger2.info("Wrote " + totalLen + " bytes");
    }

    private void copyFile(InputStream is, OutputStream outStream,
	    boolean useEncoding) throws IOException {
	final byte[] buffer = new byte[65536];
	OutputStream os = new FlushOnCloseOutputStream(outStream);
	if (useEncoding) {
	    os = new EncodingOutputStream(os, 72);
	}
	// Layers from outside in are gzip, the optional encoder, the flush wrapper and outStream.
	if (needsGzip) {
	    os = new GZIPOutputStream(os);
	}
	int totalLen = StreamUtil.copy(is, os, buffer);
	os.close();
	logger2.info("Wrote " + totalLen + " bytes");
    }

    void writeMultiPart(OutputStream os, String encoding, int partNumber)
	    throws IOException {
	// Valid only for part 0 and only once per writeRequest, since pendingStream is cleared at the
	// end.
	if (pendingStream == null || partNumber != 0) {
	    throw new IllegalArgumentException("This is not a multipart request");
	}
	OutputStreamWriter osw = new OutputStreamWriter(os, encoding);
	String contentType = "text/plain";
	boolean useEncoding = true;
	// Bit 4 sends raw bytes as application/octet-stream; otherwise the bytes are encoded and
	// labelled text/plain.
	if ((mimeFlags & 4) != 0) {
	    contentType = "application/octet-stream";
	    useEncoding = false;
	}

	// The content length is only known for unencoded, uncompressed data
	long contentLen = 0;
	// Example: a 1000-byte file sent raw and not recompressed yields a length of 1000. Encoding,
	// gzipping or a source that was decompressed gives 0, so no Content-Length header is written.
	if (!useEncoding && !needsGzip) {
	    contentLen = contentLength;
	}
	writeMultipartHeader(osw, "file", contentType, contentLen);
	// The header text is buffered in osw, while the content goes straight to os, so the flush
	// keeps the header ahead of the data.
	osw.flush();
	try {
	    copyFile(pendingStream, os, useEncoding);
	} finally {
	    if (source instanceof String || source instanceof File) {
		pendingStream.close();
	    }
	}
	pendingStream = null;
    }
}
