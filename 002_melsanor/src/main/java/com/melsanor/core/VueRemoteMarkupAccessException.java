package com.melsanor.core;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Exception for VUE interface.  This exception is thrown when a 
 * request is done to create a markup to a read-only complex document.
 */

public class VueRemoteMarkupAccessException extends VueRemoteException {
    
    static final long serialVersionUID = -2018397839280627115L;

    private DocID    m_markupDocID;
    private Property m_child = null;

    /**
     * A public no-argument constructor is needed for Externalizable deserialization.
     */
    public VueRemoteMarkupAccessException(){ super(); }

    public VueRemoteMarkupAccessException(final DocID id, final String msg, final Property child){
	super(msg);
	m_markupDocID = id;
        // The child may be null. It is written and read back as an object either way.
        m_child = child;
    }

    /*-
     * Returns the markupDocID that caused this exception to be thrown.
     * @see DocID
     * @return DocID DocID of the "baseDoc", i.e. the drawing being marked up.
     */
    public DocID getMarkupDocID(){
	return m_markupDocID;
    }

    public void writeExternal(final ObjectOutput out) throws IOException {
	// Base-class fields go first, then the doc ID and the child. readExternal must read back in
	// exactly this order.
	super.writeExternal(out);
	out.writeObject(m_markupDocID);
        out.writeObject(m_child);
    }

    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
	super.readExternal(in);
	m_markupDocID = (DocID)in.readObject();
        m_child = (Property)in.readObject();
    }

    /*-
     * Returns the child version of the complex document associated with this
     * exception.
     */
    public Property getChild() {
        return m_child;
    }

}
