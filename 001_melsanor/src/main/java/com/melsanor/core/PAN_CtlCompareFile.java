package com.melsanor.core;

import java.io.Serializable;

/**
 * A 3D model compared with the current one: the client names the document, the native control
 * fills in the file info.
 */
public class PAN_CtlCompareFile implements Serializable
{
	static final long serialVersionUID = 1L;

	/**
	 * There are no setters, so both getters return null until the fields are filled outside this
	 * class.
	 */
	private DocID docID;
	private PAN_CtlFileInfo fileInfo;

	public PAN_CtlCompareFile()
	{
	}

	public DocID getDocID()
	{
		return docID;
	}

	public PAN_CtlFileInfo getFileInfo()
	{
		return fileInfo;
	}
}
