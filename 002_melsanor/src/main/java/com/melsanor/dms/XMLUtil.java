package com.melsanor.dms;

import com.melsanor.util.Base64;
import com.melsanor.util.Crypto;
import com.melsanor.util.Encrypter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtil {

	/**
	 * Writes the contents of a XML document with the specified encoding to
	 * the writer
	 * 
	 * @param doc the XML document to be written
	 * @param encoding the XML document encoding
	 * @param writer the writer to write to
	 * @throws IOException if error writing to stream
	 */
	public static void writeDocument(Document doc, String encoding,
			Writer writer) throws IOException {
		writeDocument(doc, encoding, null, writer);
	}

	/**
	 * Writes the contents of a XML document with the specified encoding to
	 * the writer
	 * 
	 * @param doc the XML document to be written
	 * @param encoding the XML document encoding
	 * @param publicKey the public key to encrypt the Authorization block (if present)
	 * @param writer the writer to write to
	 * @throws IOException if error writing to stream
	 */
	public static void writeDocument(Document doc, String encoding,
		String publicKey, Writer writer) throws IOException {
		
		// Write the prolog manually, with the encoding if given.
		writer.write("<?xml version=\"1.0\"");
		// With no encoding given, the prolog omits the attribute.
		if (encoding != null && encoding.length() > 0) {
			writer.write(" encoding=\"");
			writer.write(encoding);
			writer.write("\"");
		}
		writer.write("?>");
		
		// Write the elements.
		writeNode(doc.getDocumentElement(), publicKey, writer, 0);
		
		// Follow document with new line, for easier viewing.
		writer.write("\n");
	}

	/**
	 * Writes the contents of a DOM node to the writer
	 * 
	 * @param node the XML node to be written
	 * @param publicKey the public key to encrypt the Authorization block (if present)
	 * @param writer the writer to write to
	 * @param level the indentation level
	 * @throws IOException if error writing to stream
	 */
    public static void writeNode(Node node, String publicKey, Writer writer,
	    int level) throws IOException {
	if (node == null) {
	    return;
	}

	short type = node.getNodeType();
	switch (type) {
	case Node.PROCESSING_INSTRUCTION_NODE:
	    writer.write("<?");
	    writer.write(node.getNodeName());
	    String data = node.getNodeValue();
	    if (data != null && data.length() > 0) {
		writer.write(' ');
		writer.write(data);
	    }
	    writer.write("?>");
	    break;
	case Node.ENTITY_REFERENCE_NODE:
	    writer.write('&');
	    writer.write(node.getNodeName());
	    writer.write(';');
	    break;
	case Node.TEXT_NODE:
	    // Text nodes are trimmed; attribute values below are not.
	    writer.write(strToXML(node.getNodeValue(), true));
	    break;
	case Node.CDATA_SECTION_NODE:
	    writer.write("<![CDATA[");
	    // Split any CDATA terminator contained in the value
	    writer.write(node.getNodeValue().replace("]]>", "]]]]><![CDATA[>"));
	    writer.write("]]>");
	    break;
	case Node.ELEMENT_NODE:
	    writer.write(indent(level));
	    writer.write('<');
	    writer.write(node.getNodeName());
	    Attr attrs[] = getAttrArray(node.getAttributes());
	    for (int i = 0; i < attrs.length; i++) {
		Attr attr = attrs[i];
		writer.write(' ');
		writer.write(attr.getNodeName());
		writer.write("=\"");
		writer.write(strToXML(attr.getNodeValue(), false));
		writer.write('"');
	    }
	    
	    // Should the sub-elements be written?
	    //   - need to write the authorization block encrypted...  if present...
	    //   - just write out CDATA entry w/ Base64 if so... 
	    boolean encryptContents = 
	    	(node.getNodeName().equalsIgnoreCase("Authorization") && 
	    		publicKey != null);
	    // Output stream/writer where we are writing the non-encoded contents
	    //   Start with writing directly
	    ByteArrayOutputStream bos = null;
	    Writer currWriter = writer;
	    if (!encryptContents) {
	    	writer.write('>');
	    } else {
	    	// Use a byte array output stream / writer to capture the output
	    	bos = new ByteArrayOutputStream();
	    	// Child content is buffered as UTF-8 bytes so it can be encrypted as a whole.
	    	currWriter = new OutputStreamWriter(bos, "UTF-8");
	    }

	    NodeList children = node.getChildNodes();
	    if (children != null) {
		int len = children.getLength();
		for (int i = 0; i < len; i++) {
		    writeNode(children.item(i), publicKey, currWriter, level + 1);
		}
	    }
	    
	    if (encryptContents) {
	    	// Close the writer underneath everything.
	    	currWriter.close();
	    	
	    	// Now output the encrypted form of the data
	    	byte[][] keyAndData = null;
	    	try {
	    		keyAndData = encryptXml(bos.toByteArray(), publicKey);
	    	} catch (Exception e) {
	    		throw new IOException("Failed to encrypt DMS " + node.getNodeName() + " tag contents.  " + e.getMessage());	    		
	    	}
	    	
	    	// KEY is an attribute, so it must be written before the start tag is closed.
	    	writeEncryptionKeyAttribute(writer, keyAndData[1]);
	    	writer.write('>');

    	    writer.write("<![CDATA[");
    	    writer.write(Base64.encode(keyAndData[0]));
    	    writer.write("]]>");	    	
	    }
	    break;
	}

	// Now close element tag, if element.
	if (type == Node.ELEMENT_NODE) {
	    // The closing tag goes on its own indented line only after element children, so text-only
	    // elements stay on one line. For an encrypted element, the original children are what is
	    // checked.
	    if (hasNodeChildren(node)) {
		// have child element(s) - so print the indenting...
		writer.write(indent(level));
	    }
	    writer.write("</");
	    writer.write(node.getNodeName());
	    writer.write('>');
	}
    }

    /*
     * Encrypts the contents with the given public key.
     * The input data is wiped afterwards.
     * 
     * @param data the data to be encrypted
     * @param publicKey the public key in Base64 format
     * @return a byte[][] containing, respectively:
     * 		- the byte[] containing encrypted data
     * 		- the byte[] containing the encrypted session key
     * @throws Exception on error
     */
	private static byte[][] encryptXml(
			byte[] data,
			String publicKey)
	throws Exception
	{
		byte[][] ret = null;
		try {
			byte[] binPk = Base64.decode(publicKey);
			ret = Encrypter.getEncrypter().encrypt(data, binPk);
		} finally {
			// The plaintext buffer is wiped even when encryption fails.
			Crypto.obliterate(data);
		}
		return ret;
	}


	/*
	 * Writes the attribute containing the encrypted session key
	 * @param writer  capable of writing an attribute (innards of an element) 
	 * @param sessionKey the session key to write
	 * @throws IOException when IO error from writing to underlying writer occurs
	 */
	private static void writeEncryptionKeyAttribute(
			Writer writer,
			byte[] sessionKey
			) throws IOException {
		String transKey = Base64.encode(sessionKey);
		writer.write(" KEY=\"");
		writer.write(transKey);
		writer.write('"');
	}

	
	/**
	 * Escapes only the characters listed below. The apostrophe is left alone because attributes
	 * are always written in double quotes.
	 */
	private static String strToXML(String text, boolean trim) {
	StringBuffer buffer = new StringBuffer();
	int len = (text != null) ? text.length() : 0;
	for (int i = 0; i < len; i++) {
	    char ch = text.charAt(i);
	    switch (ch) {
	    case '<': {
		buffer.append("&lt;");
		break;
	    }
	    case '>': {
		buffer.append("&gt;");
		break;
	    }
	    case '&': {
		buffer.append("&amp;");
		break;
	    }
	    case '"': {
		buffer.append("&quot;");
		break;
	    }
	    default: {
		buffer.append(ch);
	    }
	    }
	}
	return trim ? buffer.toString().trim() : buffer.toString();
    }

    private static Attr[] getAttrArray(NamedNodeMap attrMap) {
	int len = (attrMap != null) ? attrMap.getLength() : 0;
	Attr attrArray[] = new Attr[len];
	for (int i = 0; i < len; i++) {
	    attrArray[i] = (Attr) attrMap.item(i);
	}
	return attrArray;
    }
    
    /**
     * Returns a newline followed by four spaces per level; level 2 gives "\n" plus 8 spaces.
     */
    private static String indent(int level) {
    StringBuffer buffer = new StringBuffer();
    String padding = "    ";
	buffer.append('\n');
	for (int i = 0; i < level; i++) {
	    buffer.append(padding);
	}
	return buffer.toString();
    }

	/**
	 * returns true if the node has element children.
	 */
	private static boolean hasNodeChildren(Node node) {
	if (node != null) {
	    NodeList children = node.getChildNodes();
	    if (children != null) {
	    int len = children.getLength();
	    for (int i = 0; i < len; i++) {
			Node child = children.item(i);
		if (child != null && child.getNodeType() == Node.ELEMENT_NODE) {
		    return true;
		}
	    }
	    }
	}
	return false;
	}	
	
	/**
	 * Returns a string containing the XML document node
	 * formatted in a human readable manner
	 * 
	 * @param doc the XML document
	 * @return a string formatting of the XML document
	 * @throws Exception if failed to read in the buffer or if
	 * 	failed to write the document nodes to the buffer
	 */
	public static String formatXML(Document doc) throws Exception {

        final StringWriter sw = new StringWriter();
		// Writes with no public key, so any Authorization block appears unencrypted in this
		// output.
		XMLUtil.writeDocument(doc, "UTF-8", null, sw);
		return sw.toString();
	}

}
