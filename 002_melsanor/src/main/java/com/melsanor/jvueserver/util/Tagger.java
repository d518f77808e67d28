package com.melsanor.jvueserver.util;

/**
 * Writes the tags of the diagnostics report: a named element that
 * holds a group of name/value elements. It is passed over RMI to the
 * cache (Cache.getDiagnosticsReport), which appends its section with it.
 */
public class Tagger implements java.io.Serializable
{
	/**
	 * Opens an element.
	 * @param buffer	report being written
	 * @param name		element name
	 * @param childCount	number of elements that follow inside it
	 */
	public void startTag(StringBuffer buffer, String name, int childCount)
	{
		// The opening tag holds only the name, so each startTag needs an endTag with the same
		// name.
		buffer.append('<').append(name).append(">\n");
	}

	/**
	 * Writes one element with its value.
	 * @param buffer	report being written
	 * @param name		element name
	 * @param value		element text
	 */
	public void addElement(StringBuffer buffer, String name, String value)
	{
		// Each element is written on one line as open tag, text, close tag.
		buffer.append('<').append(name).append('>');
		buffer.append(value);
		buffer.append("</").append(name).append(">\n");
	}

	/**
	 * Closes an element opened by startTag.
	 * @param buffer	report being written
	 * @param name		element name
	 */
	public void endTag(StringBuffer buffer, String name)
	{
		// Elements close in the reverse order of their startTag calls.
		buffer.append("</").append(name).append(">\n");
	}
}
