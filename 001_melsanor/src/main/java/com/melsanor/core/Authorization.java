package com.melsanor.core;

import java.io.Serializable;

/**
 * This class holds a user's authorization information. This information
 * consists of a cookie authorization string or a number of DMS specific
 * properties.
 */
public class Authorization implements Serializable {

  /**
   * Fixed stream ID so that serialized forms written by this class keep deserializing; changing it
   * rejects them.
   */
  static final long serialVersionUID = -3155408776547072577L;
  
  protected Property[] m_authorization = null;
  protected String m_cookie = null;
  protected Property[] m_dmsArguments = null;

  public Authorization() {
  }


  /**
   * Cookie-less form: only property entries, no DMS arguments.
   */
  public Authorization( Property[] authorization) {
    m_cookie = null;
    m_authorization = authorization;
  }

  public Authorization( String cookie, Property[] authorization) {
    m_cookie = cookie;
    m_authorization = authorization;
  }

  public Authorization(String cookie) {
    m_cookie=cookie;
    m_authorization = null;
  }
  public Authorization(String cookie, Property[] authorization, Property[] dmsArgs) {
    m_cookie=cookie;
    m_authorization = authorization;
    m_dmsArguments = dmsArgs;
  }

  
  /**
   * @return The authorization cookie string.
   */
  public String getCookie() { 
    return m_cookie; 
  }


  /** Get the all Authorization data in the form of Property[] */
  public Property[] getEntries() {
    // Returns the internal array itself, not a copy, so writes to it change this authorization.
    // May be null.
    return m_authorization;
  }


  /**
   * Return the specified Property.
   *
   * @param index The index of the Property to be extracted.
   * @return The specified Property or null if the index is invalid.
   */
  public Property getEntry( int index) {
    // A null array or an out-of-range index gives null rather than an exception.
    if (m_authorization != null && 0 <= index && index < m_authorization.length) {
      return m_authorization[index];
    }
    else {
      return null;
    }
  }


  /**
   * Return the count of Properties in this Authorization.
   */
  public int getEntryCount() {
    if (m_authorization == null) {
      return 0;
    }
    else {
      return m_authorization.length;
    }
  }

  /** Set DMS arguments */
  public void setDMSArguments( Property[] dmsArguments) {
    m_dmsArguments = dmsArguments;
  }


  /** Get DMS arguments */
  public Property[] getDMSArguments() {
    return m_dmsArguments;
  }


  public String toString() {
    // A null cookie prints as "null"; each entry follows on its own line.
    String text = "[Authorization : Cookie ="+m_cookie+"]";
    if (m_authorization != null)
      for(int x=0; x<m_authorization.length; x++)
        text += "\n" + m_authorization[x];

    return text;
  }
}
