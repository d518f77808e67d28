/*
 * Carries a message and an optional nested Throwable across serialization, keeping the nested
 * stack trace as text so it survives even when the throwable itself is not sent. writeExternal and
 * readExternal must stay in step: after the message they agree on either one throwable object or
 * three strings (class name, message, trace).
 */
package com.melsanor.core;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;

/**
 * Generic exception for VUE file interface.  This exception may contain an
 * instance of a Throwable so that you can walk up the stack of remote
 * function calls.
 */

public class VueRemoteException extends IOException implements Externalizable {
    
    static final long serialVersionUID = 8985245043182229306L;

    private String    message = null;
    private Throwable detail = null;
    private String    detailStackTrace = null;
    
    /*-
     * Construct
     */
    public VueRemoteException()
    {
        // Externalizable reading creates the instance through this public no-argument constructor,
        // so fields start null until readExternal fills them.
        this(null);
    }

    public VueRemoteException(final String msg)
    {
        this(msg, null);
    }

    public VueRemoteException(final String msg, final Throwable thr)
    {
        this.message = msg;
        this.detail  = thr;
        if (this.detail != null)
        {
            this.detailStackTrace = formatStackTrace(this.detail);
        }
    } 
    
    private String formatStackTrace(final Throwable fromThr) 
    {
        final StringWriter sw = new StringWriter();
        final PrintWriter  pw = new PrintWriter(sw);
        // Prints the stored nested throwable's trace into the in-memory writer; closing flushes it
        // before the text is read.
        this.detail.printStackTrace(pw);
        pw.close();
        final String detailStk = sw.toString();
        return(detailStk);
    }

    public Throwable getDetail()
    {
        return(this.detail);
    }

    public String getMessage() 
    {
        String myMessage = this.message;
        if (this.detail != null)
        {
            // With message "failed" and a detail, the result is "failed", this separator, then the
            // captured trace, or detail.toString() when no trace is held.
            myMessage += "\n nested exception is: \n\t";
            if (this.detailStackTrace == null) 
            {
                myMessage += this.detail.toString();
            }
            else
            {
                myMessage += this.detailStackTrace;
            }
        } 
        return(myMessage);
    }

    /*-
     * This returns the detailed stack trace of the nested throwable.
     * Otherwise null is returned.
     */
    public String getDetailStackTrace() 
    {
        return(this.detailStackTrace);
    }

    /*-
     * Test if you can walk down to another VueRemoteException object
     */
    private boolean hasNestedDetail(final Throwable exc)
    {
        if (exc instanceof VueRemoteException)
        {   
            // True only when the nested value is itself a VueRemoteException holding its own
            // detail, so such chains are sent whole.
            return(((VueRemoteException)exc).detail != null);
        } 
        return(false);
    }


    public void writeExternal(final ObjectOutput out) 
        throws IOException
    {
        out.writeObject(this.message);
        if ( (this.detail == null) || hasNestedDetail(this.detail) )
        {
            // A null or chained detail is written as one object; anything else becomes three
            // strings, so a receiver lacking the throwable's class can still read it.
            out.writeObject(this.detail);
        }
        else
        {
            out.writeObject(this.detail.getClass().getName());
            out.writeObject(this.detail.getMessage());
            out.writeObject(this.detailStackTrace);
        }
    }

    public void readExternal(final ObjectInput in)
        throws IOException, ClassNotFoundException{
        this.message = (String)in.readObject();
        Object data = in.readObject();
        // Mirrors writeExternal: a Throwable or null is the detail itself, while a String is the
        // class name leading the three-string form.
        if (data == null || data instanceof Throwable)
        {
            this.detail = (Throwable)data;
        }
        else
        {
            String className   = (String)data;
            String classMsg    = (String)in.readObject();
            Throwable reThrown = null;
            try
            {
                // For example "java.lang.IllegalStateException" and "x" rebuild new
                // IllegalStateException("x") without initializing the class; a non-Throwable or a
                // class with no String constructor throws here and is caught.
                Class clazz = Class.forName(className, false, VueRemoteException.class.getClassLoader());
                Class[] params = new Class[] { String.class };
                Constructor constructor = clazz.asSubclass(Throwable.class).getConstructor( params );
                Object[] args = new Object[] { classMsg };
                reThrown = (Throwable)constructor.newInstance( args );
                this.detailStackTrace = (String)in.readObject();
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
            if (reThrown == null)
            {
                this.detail = new Exception(classMsg);
                
            }
            else 
            {
                this.detail = reThrown;
            }
        }
    }

}
