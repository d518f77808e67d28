package com.melsanor.core;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Vector;

/**
 *  This class represents the elements in an Most Recently Used (MRU) list.
 *  The DocIDs stored in this class are unique in the model.
 *  A newly added DocID will be added as the first (front) item
 *      in the list with a value of 0.
 */
public class MRUModel extends Observable
{
	// default size of the MRU list.
	private static final int MRU_MAXSIZE = 4;

    // Array of docids in the list sorted by last access
	// the MRU list is implemented as a stack with LIFO functionality.
	private final Vector m_docids = new Vector(MRU_MAXSIZE);
	// hash asociating a filename for each doc id in the list
	private final Hashtable m_filenameToDocname = new Hashtable(MRU_MAXSIZE);

    // current max size of the MRU list.
    private int m_maxSize = MRU_MAXSIZE;

	/**
	 * Constructs a new MRUModel
	 */
	public MRUModel()
	{
		super();
	}
    
    /** sets the maximum size of this list.
     *  @param maxSize the new max size for this MRU list.
     */
    public void setMaxSize(int maxSize)
    {
        m_maxSize = maxSize;
    }
    /** return the maximum size of this list
     *  @return the maximum size of this list
     */
    public int getMaxSize()
    {
        return m_maxSize;
    }
	
	/**
	 *  adds a docID to the MRU list. if the docID is already in the list,
     *      it is moved to the front of the list.
     *      otherwise, it is added as the first item.
     *      <p>Observers will be notified of the addition of the new docid
     *      to this model by calling <code>setChanged</code> and
     *      <code>notifyObservers</code>
	 */
	public void addDocID(DocID dID)
    {
        // ignore null parameter
        if (dID == null) return;
		// For each element, if it matches, remove it from the list.
		for (int i=0; i<m_docids.size(); i++)
		{
			DocID id = (DocID)m_docids.elementAt(i);
			// Entries are compared by their DocID string form, not by identity, so a different
			// object for the same document still counts as a duplicate. At most one match is
			// removed.
			if (DocID.toDocIDString(dID).equals(DocID.toDocIDString (id)))
			{
				// delete this docid from the list.
				m_docids.removeElementAt(i);
                break;
			}
		}
        // insert this dID at the beginning of the list.
		m_docids.insertElementAt(dID, 0);
        // set the size of the vector to the maximum size
        m_docids.setSize (getMaxSize());
        // If everything is successful, notify the observers
        //   of a change in the MRU list.
        setChanged();
        // Observers receive the DocID that was just added as the argument.
        notifyObservers(dID);
    }

    /** returns an enumeration referencing the items in this MRU list.
     *  @return an enumeration with the elements in this list.
     */
	public Enumeration elements()
	{
		return m_docids.elements();
	}

    /**
     * create a short version of the path name whose length is no 
     * more than size.
     * @param path the path for the name to create
     * @param maxLength the maximum size of the short name.
     */
    public static String createShortName(String path, int maxLength)
    {
        // A null path throws NullPointerException.
        if (path.length() <= maxLength) return path;

        // determine the index of the last '\' character in the path.
        // we assume windows formatted name. determine if the '\' character is present
        //   in the Path.
        String delimiter = "\\";
        int delimiterPosition = path.lastIndexOf(delimiter);
        if (delimiterPosition == -1)
        {
            // delimiter was not found.
            // use the '/' character as a delimiter.
            delimiter = "/";
            delimiterPosition = path.lastIndexOf(delimiter);
        }
        // determine the filename part of the name.
        String filename = path;
        // determine if the delimiterPosition was found,
        // if it was found, determine the filename value.
        String directory = "";
        if (delimiterPosition != -1)
        {
            directory = path.substring (0, delimiterPosition);
            // set filename to the sub-string from the delimiterPosition+1
            //   to the end of the path name.
            filename = path.substring (delimiterPosition+1);
        }
        
        // at this point, the filename and the directory are computed.
        // determine if the number of characters in the filename part are
        //    more or equal than the maxSize parameter.
        if (filename.length() >= (maxLength - 3))
        {
            // cut a portion of the filename up to maxLength and
            //  prepend it with a ...
            String shortName = filename.substring (0, maxLength - 3).concat ("...");
            return shortName;
        }
        // build the short name from the filename. prepend it with the
        //   .../ for a number of characters that fill the gap between the
        //        maxLength parameter and the length of the filename.
        String shortName = directory.substring (0, maxLength - 3 - filename.length()).concat ("...").concat (delimiter).concat (filename);
        return shortName;
    }
}
