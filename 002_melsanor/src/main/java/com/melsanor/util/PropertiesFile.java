package com.melsanor.util;

import java.util.Iterator;
import java.util.Properties;

/**
 * A properties file (key=value lines) loaded into memory.
 */
public class PropertiesFile extends Properties
{
  static final long serialVersionUID = 1L;

  public PropertiesFile()
  {
  }

  /**
   * @return an iterator over the property names
   */
  public Iterator keyIterator()
  {
    // This iterates the live key set in no defined order; changing the properties during iteration
    // throws ConcurrentModificationException.
    return keySet().iterator();
  }
}
