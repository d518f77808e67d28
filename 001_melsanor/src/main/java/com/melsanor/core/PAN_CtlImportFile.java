package com.melsanor.core;

import java.io.Serializable;

/**
 * A 3D model imported into the current one: the client names the document, the native control
 * fills in the file info and the id (-1 when the import failed).
 */
public class PAN_CtlImportFile implements Serializable
{
	static final long serialVersionUID = 1L;

	private DocID docID;
	private PAN_CtlFileInfo fileInfo;
	private int id = -1;

	public PAN_CtlImportFile()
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

	public int getID()
	{
		return id;
	}

	/**
	 * The same import: same id and same document (NodeModifier compares the lists of two
	 * modifiers that came over the wire).
	 */
	public boolean equals( Object obj )
	{
		if ( !(obj instanceof PAN_CtlImportFile) )
		{
			return false;
		}
		PAN_CtlImportFile other = (PAN_CtlImportFile) obj;
		// Two imports with no document and the same id are equal.
		return id == other.id && (docID == null ? other.docID == null : docID.equals( other.docID ));
	}

	public int hashCode()
	{
		// Hashes by id alone, which agrees with equals because equal imports share an id. Imports
		// of different documents with the same id share a bucket.
		return id;
	}
}
