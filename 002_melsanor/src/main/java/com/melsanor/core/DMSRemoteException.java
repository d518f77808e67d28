package com.melsanor.core;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Carries the document ID and GUI elements alongside the detail message across remote calls.
 */
public class DMSRemoteException extends VueRemoteException
{
  /**
   * Fixed serialization identifier; changing it breaks compatibility with previously serialized
   * instances.
   */
  static final long serialVersionUID = 2153179884078153765L;

  private DocID       docid = null;
  private GUIElement[]  gui = null;

    /**
     * Create a DMSRemoteException with a null detail message.
     */
    public DMSRemoteException() {
	super();
    }

    /**
     * Create a DMSRemoteException with the specified detail message.
     *
     * @param	message	The detail message.
     */
    public DMSRemoteException(String message) {
        super(message);
    }

    /**
     * Create a DMSRemoteException with the specified detail message and cause.
     *
     * @param	message	The detail message.
     * @param	cause	The cause.
     */
    public DMSRemoteException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Create a DMSRemoteException with the specified detail message and GUI elements.
     *
     * @param	message	The detail message.
     * @param	guiElements	The GUI elements.
     */
    public DMSRemoteException(String message, GUIElement[] guiElements) {
        super(message);
	gui = guiElements;
    }

    /*******************************/

    public void setDMSDocID(DocID id)
    {
      docid = id;
    }

      public DocID getDMSDocID()
      {
	return docid;
      }

      public GUIElement[] getGuiElements()
      {
	return gui;
      }

      /**
       * Walks the chain of nested VueRemoteException details and returns the first
       * DMSRemoteException found, or null if the chain ends or leaves that type.
       */
      public static final DMSRemoteException getInnerDMSRemoteException(Throwable e)
      {
        VueRemoteException vre;

        // does the <code>Throwable</code> object passed in, derived from VueRemoteException?
        if ( e instanceof VueRemoteException ) {
          vre = (VueRemoteException) e;

          // is it a DMSRemoteException ?
          while ( !( vre instanceof DMSRemoteException ) ) {

            // no ! does it have an internal VueRemoteException  exception?
            if ( vre.getDetail() == null || !( vre.getDetail() instanceof VueRemoteException ) ) {
              return null;
            }

            vre = (VueRemoteException) vre.getDetail();
          }

          return (DMSRemoteException) vre;
        }

        return null;
      }

  public void writeExternal(ObjectOutput oo) throws IOException {
    super.writeExternal(oo);

    // Fields must be written in the same order readExternal reads them, after the superclass data.
    oo.writeObject(getDMSDocID());
    oo.writeObject(getGuiElements());
  }


  public void readExternal(ObjectInput oi) throws IOException, java.lang.ClassNotFoundException {
    super.readExternal(oi);

    docid = (DocID) oi.readObject();
    gui = (GUIElement[])((GUIElement[]) oi.readObject());
  }

}
