package com.melsanor.util;

import com.melsanor.core.Property;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Describes a hash: algorithm, iteration count and salt.
 */
public class HashSpec
{
  public static final String DEFAULT_HASH_ALGORITHM = "SHA-256";
  public static final int DEFAULT_HASH_ITERATIONS = 256;
  public static final byte[] DEFAULT_HASH_SALT = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06
                                                 , 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C
                                                 , 0x0D, 0x0E, 0x0F, 0x10
                                                 };

  /**
   * These fields are public and a loaded spec may replace them with any values, including a null
   * salt.
   */
  public String _algorithm = DEFAULT_HASH_ALGORITHM;
  public int _iterations = DEFAULT_HASH_ITERATIONS;
  /**
   * Every default-built spec refers to the one DEFAULT_HASH_SALT array, so writing into the
   * elements of _salt changes the default for all of them.
   */
  public byte[] _salt = DEFAULT_HASH_SALT;

  /**
   * Serializes this spec to a base64 string.
   *
   * @return the serialized spec
   * @throws IOException on write failure
   */
  public String serialize() throws IOException
  {
    // The byte layout is a UTF algorithm name, an int iteration count, an int salt length, then
    // the salt bytes. load() reads exactly this order.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    save(baos);
    return Base64.encode(baos.toByteArray(), -1);
  }

  /**
   * Reads this spec from a base64 string.
   *
   * @param   aSerializedSpec  the serialized spec
   * @throws  IOException on read failure
   */
  public void deserialize(String aSerializedSpec) throws IOException
  {
    byte[] specBytes = Base64.decode(aSerializedSpec);
    ByteArrayInputStream bais = new ByteArrayInputStream(specBytes);
    load(bais);
  }

  /**
   * Reads this spec from a stream.
   *
   * @param   aStream   the source stream
   * @throws  IOException on read failure
   */
  public void load(InputStream aStream) throws IOException
  {
    DataInputStream dis = new DataInputStream(aStream);
    _algorithm          = dis.readUTF();
    _iterations         = dis.readInt();
    int len = dis.readInt();
    // A zero or negative length means no salt. A spec saved with an empty salt therefore loads
    // back with a null salt.
    if (len <= 0)
    {
      _salt = null;
    }
    else
    {
      _salt = new byte[len];
      dis.readFully(_salt);
    }
  }

  /**
   * Writes this spec to a stream.
   *
   * @param   aStream   the target stream
   * @throws  IOException on write failure
   */
  public void save(OutputStream aStream) throws IOException
  {
    DataOutputStream dos = new DataOutputStream(aStream);
    dos.writeUTF(_algorithm);
    dos.writeInt(_iterations);
    if (_salt == null || _salt.length == 0)
    {
      // A null salt and an empty salt are written the same way, as length 0 with no bytes after
      // it.
      dos.writeInt(0);
    }
    else
    {
      dos.writeInt(_salt.length);
      dos.write(_salt);
    }
  }

  /**
   * Builds a spec from a "HashType" property.
   *
   * @param   aProp the property
   * @return  the spec, or null if the property is not a usable HashType
   */
  public static HashSpec propertyToHashSpec(Property aProp)
  {
    if (aProp == null || !aProp.getName().equals("HashType"))
      return null;
    String value = aProp.getValue();
    if (value == null || value.length() == 0)
      return null;
    HashSpec spec = new HashSpec();
    // The fixed values "0" and "1" are tested before any attempt to deserialize, so these two
    // strings are never read as serialized specs.
    if (value.equals(HASH_TYPE_SHA1))
    {
      spec._algorithm = "SHA-1";
      spec._iterations = 0;
      spec._salt = null;
    }
    else if (value.equals(HASH_TYPE_MD5))
    {
      spec._algorithm = "MD5";
      spec._iterations = 0;
      spec._salt = null;
    }
    else
    {
      try
      {
        spec.deserialize(value);
      }
      catch(IOException e)
      {
        // the value is neither "0", "1" nor a readable serialized HashSpec
        spec = null;
      }
    }
    return spec;
  }

  /* HashType values that select MD5 or SHA-1 */
  public static final String HASH_TYPE_MD5  = "0";
  public static final String HASH_TYPE_SHA1 = "1";
}
