package com.melsanor.core;

import java.util.Hashtable;

/**
 * This class maintains a table of remote methods and indicates whether (or not) they should be compressed before sending to or receiving from the remote server.
 */
public class RemoteMethodTable implements RemoteMethodConstants {

    private static final Hashtable  compressedResultMethods;
    private        Hashtable        compressedMethods;
    
    
    static {
        
        // Fixed for all instances; only these three methods have compressed results.
        compressedResultMethods = new Hashtable(3);
        compressedResultMethods.put(RM_SessionGetUI,     Boolean.TRUE);
        compressedResultMethods.put(RM_FileGetStrings,      Boolean.TRUE);
        compressedResultMethods.put(RM_FileGetDrawingInfo,  Boolean.TRUE);
    }
    

    /**
     * Class constructor.
     */
    public RemoteMethodTable() {
        compressedMethods = null;
    }
    
    
    /**
     * Determines if the results of a specific method call need to be compressed.
     * 
     * @param methodName
     */
    public static final boolean resultNeedsCompression( String methodName ) {

        Boolean value;
        
        // An unknown or absent name gives false; a null name makes Hashtable throw
        // NullPointerException.
        value = (Boolean)compressedResultMethods.get(methodName);
        
        if ( value != null ) {
            return value.booleanValue();
        }
        
        return false;
    }

    
    /**
     * Determines if the parameters of a specific method call need to be compressed.
     * 
     * @param methodName
     */
    public boolean isCompressed( String methodName ) {
        
        Boolean value;
        
        // The table is created lazily by addMethod(), so a fresh instance compresses no
        // parameters.
        if ( compressedMethods == null) {
            return false;
        }
        
        value = (Boolean)compressedMethods.get(methodName);
        
        if ( value != null ) {
            return value.booleanValue();
        }
        
        return false;
    }


    /**
     * Adds a method to the list of remote methods having parameters that should be compressed.
     * 
     * @param methodName
     */
    public void addMethod( String methodName ) {
        
        if ( methodName == null ) {
            // Hashtable rejects null keys, so the check reports the error with a clearer message.
            throw new IllegalArgumentException("'null' method name is not permitted");
        }
        
        if ( compressedMethods == null ) {
            compressedMethods = new Hashtable();
        }
        
        compressedMethods.put(methodName, Boolean.TRUE);
    }


    /**
     * Removes a specific method from the list of remote methods having parameters that should be compressed.
     * 
     * @param methodName
     */
    public void removeMethod( String methodName ) {
        
        if ( compressedMethods == null ) {
            return;
        }
        
        // A null name here throws NullPointerException from Hashtable once the table exists.
        compressedMethods.remove(methodName);
    }
}
