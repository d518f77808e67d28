package com.melsanor.jvueserver.metafile;

import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlFileInfo;

import java.io.Serializable;

/**
 * The outcome of a MetaRequest for one document or folder.  A folder
 * holds one MetaResult per document or subfolder.  The state is
 * <ul>
 * <li>-1 waiting</li>
 * <li>0 failed (see the exception)</li>
 * <li>1 done</li>
 * <li>2 running</li>
 * <li>3 done, the document already came from a metafile</li>
 * <li>4 canceled</li>
 * </ul>
 */
public class MetaResult implements Serializable {
	// ---------------------------------------------------------------------
	// Data
	// ---------------------------------------------------------------------
	private DocID docID;
	private String localName;
	/**
	 * Stays -1 (waiting) until setState is called.
	 */
	private int state = -1;
	private boolean directory = false;
	/**
	 * Null for a single document; a folder holds one entry per document or subfolder.
	 */
	private MetaResult[] result = null;
	/** Between 0 and 1 */
	private double progress = 0;
	/**
	 * startTime and endTime stay 0 until they are set.
	 */
	private long startTime = 0;
	private long endTime = 0;
	private long nextRunTime = 0;
	private PAN_CtlFileInfo fileInfo = null;
	/**
	 * Meaningful with state 0. It is serialized with the result, and Throwable is Serializable.
	 */
	private Throwable exception = null;

	// ---------------------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------------------
	/**
	 * @param docID	the document or folder
	 * @param localName	its local file name
	 */
	public MetaResult(DocID docID, String localName) {
		this.docID = docID;
		this.localName = localName;
	}

	// ---------------------------------------------------------------------
	// Public methods
	// ---------------------------------------------------------------------
	public DocID getDocID() {
		return docID;
	}

	/**
	 * Returns -1 waiting, 0 failed, 1 done, 2 running, 3 done from an
	 * existing metafile, 4 canceled.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isDirectory() {
		return directory;
	}

	/**
	 * Set to true for a folder, whose entries are given through setResult.
	 */
	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	/**
	 * Returns the results of a folder's documents and subfolders, or null.
	 */
	public MetaResult[] getResult() {
		return result;
	}

	public void setResult(MetaResult[] result) {
		this.result = result;
	}

	/**
	 * @param progress	between 0 and 1
	 */
	public void setProgress(double progress) {
		this.progress = progress;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setNextRunTime(long nextRunTime) {
		this.nextRunTime = nextRunTime;
	}

	public void setFileInfo(PAN_CtlFileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}
}
