package com.melsanor.core;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The <Code>VueRemoteException</Code> checked exception is a general remote exception
 * derived from the <Code>IOException</Code> class.  Three constructors are provided to
 * set the message associated with this exception and the parent exception, if known.
 * The instance is serialized through <Code>writeExternal()</Code> and
 * <Code>readExternal()</Code>, which transfer a parent exception without its own nested
 * exception as its class name, message and stack trace.
 */
public class VueRemoteException extends IOException implements Externalizable
{

    static final long serialVersionUID = 8985245043182229306L;

    /**
     * The message associated with this exception.
     */
    private String message = null;

    /**
     * The <Code>detail</Code> is an optional <Code>Throwable</Code> instance that is
     * associated with this <Code>VueRemoteException</Code> to represent a parent exception.
     * If a higher level server implementation catches a lower level exception, this
     * exception is represented by the <Code>detail</Code> and the <Code>message</Code>
     * value is used to describe what was being done when this exception was encountered.
     *
     * @see            #writeExternal
     * @see            #readExternal
     */
    private Throwable detail = null;

    private String detailStackTrace = null;
	    
    /** 
     * Creates a <Code>VueRemoteException</Code> with no message.  This is identical to
     * calling the constructor with a null string as follows:
     *
     * <p><Code>VueRemoteException(null)</Code>.
     */
    public VueRemoteException() {
        this( null );
    }

    /** 
     * Creates an instance of <Code>VueRemoteException</Code> with the specified detail
     * message and no parent exception (<i>detail == null</i>).  This is identical to
     * calling the following constructor:
     *
     * <p><Code>VueRemoteException(message, null)</Code>.
     *
     * @param message The detail message for the exception.
     */
    public VueRemoteException(String message) {
        this( message, null );
    }

    /** 
     * Creates an instance of <Code>VueRemoteException</Code> with a specified detail
     * message and parent exception.  The parent exception is used as the value for
     * the <Code>detail</Code> member.
     *
     * @param    message The detail message for the exception.
     * @param    detail A parent <Code>Throwable</Code> instance associated with this
     *                  exception.     
     *
     * @see        #detail
     */
    public VueRemoteException( String message, Throwable detail ) {
        this.message = message;
        this.detail = detail;
	    
        if( this.detail != null )
            {
                // The parent trace is captured as text at construction, because a parent sent as
                // class name and message would otherwise lose its trace.
                this.detailStackTrace = getDetailStackTrace( this.detail );
            }
    }

    /**
     * Returns the stack trace of the parent exception.
     *
     * @param throwable The instance to extract the trace.
     * @return          Readable stack trace.
     */
    private String getDetailStackTrace( Throwable throwable ) {
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter( writer );


        // This prints the field detail, not the throwable argument; the only caller passes detail,
        // so the result is the same today.
        detail.printStackTrace( printer );
        printer.close();

        return writer.toString();
    }
    
    /**
     * Returns the parent exception associated with this instance.
     *
     * @return        The parent exception, if any.  Returns <Code>null</Code>
     *                if this exception is the parent instance.
     */
    public Throwable getDetail() {
        return detail;
    }
    
    /**
     * Returns the error message associated with the exception.
     *
     * @return        The error string.  If a parent exception is present, its
     *                <Code>toString()</Code> value is appended as the nested
     *                exception.
     */
    public String getMessage() {
        String messageText = message;
        if( detail != null )
            {
                // With a parent and a null message, the text begins with "null".
                messageText += "; " +
                    "nested exception is: " +
                    "\n\t" + detail.toString();
            }
	    
        return messageText;
    }

    /**
     * Gets the detail stack trace of this exception, which might be nested.
     *
     * @return                The readable stack trace.
     */
    public String getDetailStackTrace() {
        return detailStackTrace;
    }

    /**
     * Test if the throwable instance has a non-null detail.  If the instance is not a
     * <Code>VueRemoteException</Code>, it is assumed it has no details.
     *
     * @param throwable The instance to test.
     */
    private boolean hasDetail( Throwable throwable ) {
        if( throwable instanceof VueRemoteException) {
            // Only a VueRemoteException can report a nested parent; any other Throwable counts as
            // having none.
            return ((VueRemoteException) throwable).detail != null;
        }
        return false;
    }

    /** 
     * Persists this instance to stream for support of the Externalizable interface.
     *
     * @param  out The output stream to use.
     * @throws  IOException If the output fails.
     */
    public void writeExternal( ObjectOutput out ) throws IOException {
        // The field order written here must match what readExternal reads: message, then either
        // the whole parent or its class name, message and trace.
        out.writeObject( message );

        // A parent with no nested parent is flattened into three strings; otherwise it is written
        // as a whole object, which must itself be serializable.
        if( detail != null && !hasDetail( detail ) ) {
            // A detail without its own nested detail is written as its class name,
            // message and stack trace.

            out.writeObject( detail.getClass().getName() );
            out.writeObject( detail.getMessage() );
            out.writeObject( detailStackTrace );
        } else {
            out.writeObject( detail );
        }
    }

    /**
     * Reads the external data to initialize this instance.
     *
     * @param  in The input stream to use.
     *
     * @throws IOException If the stream read operation fails.
     * @throws ClassNotFoundException If a specific class in the stream cannot be
     *                                located.
     */
    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
        message = (String) in.readObject();

        Object detailOrClassName = in.readObject();
        // A non-null value that is not a Throwable can only be the class name written by
        // writeExternal, so the parent's message and trace strings follow it.
        if( detailOrClassName != null && !(detailOrClassName instanceof Throwable) ) {

            // If the object is not a throwable instance, it is the class name of
            // the detail, followed by its message and stack trace.
            //
            String strippedMessage = (String) in.readObject();
            try {
                // Passing false loads the class without running its static initializers, before
                // checking that it is a Throwable.
                Class throwableClass = Class.forName( (String) detailOrClassName, false,
                                                      VueRemoteException.class.getClassLoader() );
                if( !Throwable.class.isAssignableFrom( throwableClass ) ) {
                    // Refuses named classes that are not Throwable before any constructor is
                    // called.
                    throw new InvalidClassException( (String) detailOrClassName, "not a Throwable" );
                }
                java.lang.reflect.Constructor constructor = 
                    throwableClass.getConstructor( stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")) );
                // Needs a public constructor taking one String; if none exists the catch below
                // handles it.
                detail =  (Throwable) constructor.newInstance( strippedMessage );
                // If building the parent fails, the trace string is never read, which leaves this
                // stream's remaining data out of step.
                detailStackTrace = (String) in.readObject();
            }
            catch( Throwable exception ) {
                exception.printStackTrace();
            }

            if( detail == null ) {
                // Falls back to a plain Exception with the sent message so the parent is never
                // lost completely.
                detail = new Exception( strippedMessage );
            }
        } else {
            // The detail was written as a whole object.
            //
            detail = (Throwable) detailOrClassName;
        }
    }

    /**
     * Cached lazily by readExternal the first time a flattened parent is read.
     */
    private static Class stringClass;

    static Class classForName( String name ) {
        try {
            return Class.forName( name );
        }
        catch( ClassNotFoundException e ) {
            // A missing class is rethrown as an Error so callers have no checked exception to
            // handle.
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
