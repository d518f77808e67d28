package com.melsanor.jvueserver.util;

import java.io.Serializable;

/** A string-like class that represents a 
    case-insensitive string. This class
    can be hashed and can be compared
    to Strings or CaselessStrings. */
public class CaselessString implements Serializable
{
    /** Constructs a CaselessString from the
		given String */
    public CaselessString( String str )
    {
        if ( str == null )
        {
            throw new NullPointerException( "Null string not supported" );
        }
       
        m_string = str;
    }
    
    public String toString()
    {
        return( m_string );
    }
    
    public boolean equals( Object obj )
    {
        boolean retval = false;
        // Matches a plain String, but String.equals never matches a CaselessString back, so mixing
        // the two types as keys in one collection is not symmetric.
        if ( obj instanceof String )
        {
            retval = m_string.equalsIgnoreCase( ( String )obj );
        }
        else if ( obj instanceof CaselessString )
        {
            retval = m_string.equalsIgnoreCase( ( ( CaselessString )obj ).m_string );
        }
        return( retval );
    }
	
    public int hashCode()
    {
    	int h = 0;
    	for ( int cp : m_string.codePoints().toArray() )
    	{
    		// Folds each code point through upper and then lower case, so strings that differ only
    		// in case hash alike. For an all-lowercase string, the result equals String.hashCode
    		// of that string.
    		h = 31 * h + Character.toLowerCase( Character.toUpperCase( cp ) );
    	}
    	return h;
    }
    
    private final String m_string;
}
