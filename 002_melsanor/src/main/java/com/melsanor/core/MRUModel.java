package com.melsanor.core;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Vector;

/**
 * Observable MRU model
 * @see java.util.Observable 
 */
public class MRUModel extends Observable {
	private static final int DEFAULT_MAX_SIZE = 4;

	/**
	 * The vector holds ids newest first; the hashtable is never read or written.
	 */
	private final Vector docIds = new Vector( DEFAULT_MAX_SIZE );
	private final Hashtable docIdIndex = new Hashtable( DEFAULT_MAX_SIZE );

	private int maxSize = DEFAULT_MAX_SIZE;
	
	public MRUModel() {}

	public void setMaxSize( int maxSize ) {
		this.maxSize = maxSize;
	}
	public int getMaxSize() {
		return maxSize;
	}

	/**
	 * Adds the doc id to the data store
	 * @param id the doc id
	 */
	public void addDocID( DocID id ) {
		if (id == null) return;

		// find element
		for (int i=0; i<docIds.size(); i++) {
			DocID indocid = (DocID)docIds.elementAt(i);
			// Ids are compared by their string form, so two distinct DocID objects naming the same
			// document count as one entry.
			if (DocID.toDocIDString(id).equals( DocID.toDocIDString(indocid) )) {
				docIds.removeElementAt(i);
				break;
			}
		}
		// The newest id goes to the front and the list is cut to maxSize, dropping the oldest.
		docIds.insertElementAt( id, 0 );
		if (docIds.size() > getMaxSize())
			docIds.setSize( getMaxSize() );

		// changed, notify observers
		setChanged();
		notifyObservers( id );
	}

	public Enumeration elements() {
		return docIds.elements();
	}


	/**
	 * create a shortened name from path
	 * splits at the last '\', else at the last '/'
	 */
	static public String createShortName( String path, int length ) {
		// Example: "C:\dir\file.txt" at length 12 gives "C:\..." plus "\file.txt"; a length under
		// 3 throws.
		if (path.length() <= length) return path;

		String split = "\\";
		int idx = path.lastIndexOf(split);
		if (idx == -1) {
			split = "/";
			idx = path.lastIndexOf(split);
		}

		String prefix = "", name = path;
		if (idx != -1) {
			prefix = path.substring(0,idx);
			name = path.substring(idx+1);
		}
		// A name too long for the length is cut and given "..." instead of keeping any prefix.
		if (name.length() >= (length-3)) {
			return name.substring(0, length-3) + "...";
		} else {
			return prefix.substring( 0, length-3-name.length() ) + "..." + split + name;
		}
	}


}
