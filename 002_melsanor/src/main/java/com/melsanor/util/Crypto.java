package com.melsanor.util;

import java.util.Arrays;

/**
 * Helpers for handling secrets.
 */
public class Crypto
{
  /**
   * Overwrites the array with zeros, so a password or key does not stay in memory. A null array
   * is ignored.
   */
  public static void obliterate(byte[] secret)
  {
    // Arrays.fill throws on null, so the check makes clearing a null array do nothing.
    if (secret != null)
      Arrays.fill(secret, (byte) 0);
  }

  /**
   * Overwrites the array with zero characters. A null array is ignored.
   */
  public static void obliterate(char[] secret)
  {
    if (secret != null)
      Arrays.fill(secret, '\0');
  }
}
