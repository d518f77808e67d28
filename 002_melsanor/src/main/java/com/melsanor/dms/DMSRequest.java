/*
 * Builds the XML body of one DMS command and can write a multipart header for subclasses that send
 * file content. write creates a CSIDATA root holding a Request element. It fills that element in
 * order: context fields derived from the runtime type of dmsContext, the optional authorization
 * block, the subclass children from writeRequest, and then a Properties element. The document is
 * serialized through XMLUtil, which receives the DMS public key so it can encrypt the
 * Authorization contents. The constructor seeds the property list from a DocID context, and
 * setSettings must be called before any multipart header is written.
 */
package com.melsanor.dms;

import com.melsanor.core.CollaborationSessionID;
import com.melsanor.core.DMSInfo;
import com.melsanor.core.DMSRemoteException;
import com.melsanor.core.DocID;
import com.melsanor.core.Property;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.util.JVueSettings;
import com.melsanor.util.ArchiveIndexes;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Abstract DMS request
 * 
 */

/* package */abstract class DMSRequest implements DMSCodes {

    /**
     * Built once by the static initializer and shared by every instance; write takes a fresh
     * Document from it for each request.
     */
    private static DocumentBuilder documentBuilder = null;
    /** standard logger object */
    private static final JVueLogger logger;

    static {
	try {
	    documentBuilder = DocumentBuilderFactory.newInstance()
		    .newDocumentBuilder();
	} catch (ParserConfigurationException ex) {
	}
	// The same logger name is used by the save request and the download response classes.
	logger = JVueLogger.getJVueLogger("com.melsanor.jvueserver.dms");
    }

    static JVueLogger getLogger() {
	return logger;
    }

    private JVueSettings settings = null;

    private DMSInfo dmsInfo = null;

    private DMSAuthorization dmsAuthorization = null;

    /**
     * Can be a DocID, DMSInfo, CollaborationSessionID, String or Hashtable; addContextSection
     * writes nothing for any other type or for null.
     */
    private Object dmsContext = null;

    /**
     * Holds Property objects in insertion order, and duplicates are kept; write emits them before
     * the DMSInfo arguments.
     */
    private Vector properties = new Vector();

    /**
     * Together with encryptionNeeded, decides whether write demands a public key from the
     * authorization object.
     */
    private boolean authorizationBlockNeeded = true;

    private boolean encryptionNeeded = true;

    DMSRequest(Object dmsContext) {
	this.dmsContext = dmsContext;
	// Only a DocID context whose URL carries an archive index yields a property here; for any
	// other context nothing is added.
	final Property prop = getArchiveProperty(dmsContext);
	if (prop != null) {
	    addProperty(prop);
	}
	addMultiContentPage(dmsContext);
    }

    /**
     * set the dms settings object.
     * 
     * @param settings
     *            the settings object.
     */
    void setSettings(JVueSettings settings) {
	this.settings = settings;
    }

    private JVueSettings getSettings() {
	return settings;
    }

    /**
     * Add the context section for a DMS command
     * 
     * @param parent
     *            parent DMS command element
     * @param doc
     *            DMS command document
     */
    protected void addContextSection(Element parent, Document doc) {
	if (dmsContext == null) {
	    return;
	}
	// The DocID URL falls back to the seed URL of the DMSInfo given through setDMSInfo, so that
	// call has to come first when the DocID has no original URL.
	if (dmsContext instanceof DocID) {
	    DocID docID = (DocID) dmsContext;
	    // Get the original docID
	    String originalURL = docID.getOriginalDocID().getOriginalUrl();
	    if (originalURL == null) {
		originalURL = dmsInfo.getSeedUrl();
	    }
	    if (originalURL != null) {
		appendCDATASection(parent, doc, "OriginalURL",
			originalURL);
	    }
	    String csiDocID = docID.getDMSDocID();
	    if (csiDocID != null) {
		// CSI_DocID is sent without its archive index; the index is carried instead by the
		// CSI_BaseDocName property the constructor added.
		if (ArchiveIndexes.hasArchiveIndex(csiDocID)) {
		    csiDocID = ArchiveIndexes.stripArchiveIndex(csiDocID);
		}
		appendCDATASection(parent, doc, "CSI_DocID", csiDocID);
	    }
	} else if (dmsContext instanceof DMSInfo) {
	    DMSInfo info = (DMSInfo) dmsContext;
	    final String seedUrl = info.getSeedUrl();
	    if (seedUrl != null) {
		appendCDATASection(parent, doc, "OriginalURL", seedUrl);
	    }
	} else if (dmsContext instanceof CollaborationSessionID) {
	    CollaborationSessionID csi = (CollaborationSessionID) dmsContext;
	    String sessionData = csi.getSessionData();
	    if (sessionData != null) {
		appendCDATASection(parent, doc, "CSI_ClbSessionData",
			sessionData);
	    }
	} else if (dmsContext instanceof String) {
	    appendCDATASection(parent, doc, "OriginalURL",
		    (String) dmsContext);
	} else if (dmsContext instanceof Hashtable) {
	    Hashtable props = (Hashtable) dmsContext;
	    Enumeration propsEnum = props.keys();
	    while (propsEnum.hasMoreElements()) {
		Object key = propsEnum.nextElement();
		Object val = props.get(key);
		appendCDATASection(parent, doc, key.toString(), val.toString());
	    }
	}
    }

    /**
     * The value is kept as CDATA, and XMLUtil splits any "]]>" inside it when writing, so values
     * need no escaping here.
     */
    protected void appendCDATASection(Element parent, Document doc, String key,
	    String value) {
	Element elem = doc.createElement(key);
	elem.appendChild(doc.createCDATASection(value));
	parent.appendChild(elem);
    }   

    public synchronized void setDMSAuthorization(DMSAuthorization dmsAuth) {
	this.dmsAuthorization = dmsAuth;
    }

    public void setDMSInfo(DMSInfo dmsInfo) {
	this.dmsInfo = dmsInfo;
    }

    /**
     * A base request has no parts; subclasses return a positive count and override writeMultiPart
     * to send them.
     */
    public int getMultiPartCount() {
	return 0;
    }

    public final boolean isMultiPart() {
	return (getMultiPartCount() > 0);
    }

    protected final void removeProperty(String name) {
	// Removes every property with that name. It walks backwards so that removing an element does
	// not shift the indices still to be visited.
	for (int i = properties.size() - 1; i >= 0; i--) {
	    if (name.compareTo(((Property) (properties.elementAt(i)))
		    .getName()) == 0) {
		properties.removeElementAt(i);
	    }
	}
    }

    protected final Property getProperty(String propName) {
	// The search starts at the end, so when a name was added twice the most recently added
	// property is returned.
	for (int i = properties.size() - 1; i >= 0; i--) {
	    if (propName.compareTo(((Property) (properties.elementAt(i)))
		    .getName()) == 0) {
		return ((Property) (properties.elementAt(i)));

	    }
	}
	return null;
    }

    protected final void addProperty(String name, String value) {
	properties.addElement(new Property(name, value));
    }

    protected final void addProperty(Property prop) {
	if (prop == null) {
	    return;
	}
	properties.addElement(prop);
    }

    protected final void addProperties(Property[] props) {
	if (props == null) {
	    return;
	}
	for (int i = 0; i < props.length; i++) {
	    addProperty(props[i]);
	}
    }

    /**
     * Sets the public key
     */
    protected void setAuthorizationPublicKey(String pk) {
	// Ignored when no authorization object has been set.
	if (dmsAuthorization != null) {
	    dmsAuthorization.setDmsPublicKey(pk);
	}
    }

    void setAuthorizationBlockNeeded(boolean b) {
	authorizationBlockNeeded = b;
    }

    protected boolean isAuthorizationBlockNeeded() {
	return authorizationBlockNeeded;
    }

    void setAuthorizationEncryption(boolean b) {
	encryptionNeeded = b;
    }

    protected boolean isEncryptionNeeded() {
	return encryptionNeeded;
    }

    // Should be implemented by sub-classes if isMultiPart() returns
    // true
    void writeMultiPart(OutputStream os, String encoding, int partNumber)
	    throws IOException {
	throw new IllegalArgumentException("This is not a multipart request");
    }

    void write(OutputStreamWriter osw, String encoding) throws IOException {

	// Steps run in a fixed order. The DMS arguments are read and the Properties element is built
	// only after writeRequest, because subclasses may add or remove properties inside
	// writeRequest.
	final Document doc = documentBuilder.newDocument();

	// Create root
	final Element request_data = doc.createElement("CSIDATA");
	doc.appendChild(request_data);

	Property[] args = null;

	// Create request element
	final Element request = doc.createElement("Request");
	// Add the context block
	request_data.appendChild(request);
	addContextSection(request, doc);

	String publicKey = null;

	if (dmsAuthorization != null && isAuthorizationBlockNeeded()) {
	    // Add the authorization block
	    dmsAuthorization.write(request);
	    publicKey = dmsAuthorization.getDmsPublicKey();
	}
	// Refuses to send the authorization block in the clear. This happens when the block is needed
	// and encryption is required but the authorization object supplied no public key.
	if (publicKey == null && dmsAuthorization != null
		&& isAuthorizationBlockNeeded() && isEncryptionNeeded()) {
	    throw new DMSRemoteException(
		    "Incompatible VueLink version\n"
			    + "   Need to encrypt authorization block but the VueLink does not support encryption.\n"
			    + "   Can not proceed, as authentication token can be stolen\n"
			    + "Contact your administrator with the above error\n"
			    + "   Error Detail: Update to a VueLink that properly handles the getPK request");
	}

	// Get the DMS args
	if (dmsInfo != null) {
	    args = dmsInfo.getDMSArguments();
	}

	// Write request specific child elements
	writeRequest(request);

	// Now create the complete list of properties and append it
	// to the request
	if ((properties != null && properties.size() > 0)
		|| (args != null && args.length > 0)) {
	    // Create the properties element
	    final Element props = doc.createElement("Properties");

	    // Properties added through dmsContext
	    for (int i = 0; properties != null && i < properties.size(); i++) {
		// Null entries, or children that convert to null, are skipped, so a Properties element can
		// end up empty.
		Element prop = getPropertyElement(doc,
			(Property) properties.elementAt(i));
		if (prop != null) {
		    props.appendChild(prop);
		}
	    }

	    // Arguments elements from the DMS info
	    for (int i = 0; args != null && i < args.length; i++) {
		Element prop = getPropertyElement(doc, args[i]);
		if (prop != null) {
		    props.appendChild(prop);
		}
	    }

	    // And finally insert it before the last child of the request
	    // element
	    request.insertBefore(props, request.getLastChild());
	}

	// Write the xml to the stream
	XMLUtil.writeDocument(doc, encoding, publicKey, osw);

	// Debugging information output,
	if (getLogger().isDebugEnabled()) {
	    // formatXML serializes with no key, so the Authorization contents sit unencrypted in this
	    // string until DMSClient.filterSensitiveInfo processes it. A failure is only logged,
	    // because the request has already been written.
	    try {
		getLogger().debug(
			"Request:\n"
				+ DMSClient.filterSensitiveInfo(
					XMLUtil.formatXML(doc)
					));
	    } catch (Exception ex) {
		// debug level informational message, not worth throwing
		getLogger().warn("Failed to output request debug info", ex);
	    }
	}
    }

    // Create a XML element from a property
    private Element getPropertyElement(Document doc, Property prop) {
	// Handle the case when prop is null
	if (prop == null) {
	    return null;
	}
	// Create the property element
	final Element propElem = doc.createElement("Property");
	// Get the name and the value
	String name = prop.getName();
	String val = prop.getValue();
	// With a null name or value, the element gets no name attribute and no text, but it is still
	// returned along with its children.
	if (name == null || val == null) {
	    getLogger().debug("Null property or value received: " + prop);
	} else {
	    // Add the name and the value
	    propElem.setAttribute("name", name);
	    propElem.appendChild(doc.createCDATASection(val));
	}

	// Add the children
	Property[] children = prop.getChildren();
	for (int n = 0; children != null && n < children.length; n++) {
	    propElem.appendChild(getPropertyElement(doc, children[n]));
	}

	// Return the property element
	return propElem;
    }

    /**
     * Only DocID contexts are examined; anything else gives null, which addProperty ignores.
     */
    private Property getArchiveProperty(Object dmsContext) {
	Property prop = null;
	if (dmsContext instanceof DocID) {
	    prop = getArchiveProperty((DocID) dmsContext, null);
	}
	return prop;
    }

    /**
     * Walks up the parent chain while each ancestor's URL carries an archive index, wrapping the
     * property built so far as a child. Example: C has archived parent B, and B's parent A is not
     * archived. The result is CSI_BaseDocName(B) containing CSI_BaseDocName(C).
     */
    private Property getArchiveProperty(DocID docID, Property[] children) {
	if (docID == null
		|| !ArchiveIndexes.hasArchiveIndex(docID.getOriginalUrl()))
	    return null;

	// If there is more than one level of attachment, we need to recurse
	// properly here
	Property prop = new Property("CSI_BaseDocName", docID.getDocName(),
		children);
	DocID parent = docID.getParent();
	if (parent == null
		|| !ArchiveIndexes.hasArchiveIndex(parent.getOriginalUrl())) {
	    return prop;
	}
	return getArchiveProperty(parent, new Property[] { prop });
    }

    private void addMultiContentPage(Object dmsContext) {
	if (dmsContext instanceof DocID) {
	    DocID docID = (DocID) dmsContext;
	    // The page index is sent as a decimal string, for example "3".
	    if (docID.isMultiContent()) {
		addProperty("CSI_MultiContentPage", ""
			+ docID.getMultiContentIndex());
	    }
	}
    }

    // A request specific method to write the appropriate child elements
    // to the main request
    // Should be implemented by all individual requests
    abstract void writeRequest(Node request) throws IOException;

    /**
     * Writes the part boundary line, the Content-Disposition line, an optional Content-Type line
     * and an optional Content-Length line, each ended by "\n". A blank line closes the headers.
     */
    final void writeMultipartHeader(OutputStreamWriter osw, String formName,
	    String contentType, long contentLength) throws IOException {
	osw.write("--CSI_MULTIPART");
	osw.write("\n");
	osw.write("Content-Disposition: form-data; name=\"" + formName + "\"");
	osw.write("\n");
	if (contentType != null) {
	    osw.write("Content-Type: " + contentType);
	    osw.write("\n");
	}
	// The length is written only when it is positive and the dms.save.length setting is on.
	if (contentLength > 0 && isMultipartSaveLength()) {
	    // Including the content-length
	    osw.write("Content-Length: " + contentLength);
	    osw.write("\n");
	}
	osw.write("\n");
    }

    boolean isMultipartSaveLength() {
	// Needs setSettings to have been called; the setting defaults to false.
	return getSettings().getBooleanProperty("dms.save.length", false);
    }

    Object getDmsContext() {
	return dmsContext;
    }
}
