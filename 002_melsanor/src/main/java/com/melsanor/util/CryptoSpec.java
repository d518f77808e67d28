package com.melsanor.util;

/**
 * Names the algorithms used for encrypted data: an asymmetric key pair (Decrypter holds one,
 * Encrypter encrypts session keys for the other side's public key) and the symmetric cipher of
 * the session keys. A null provider means the default provider.
 */
public class CryptoSpec
{
  /**
   * OAEP with SHA-1 and a 2048-bit key encrypts at most 256 - 2*20 - 2 = 214 bytes, which covers
   * the 16-byte session key.
   */
  public static final String DEFAULT_ASYMMETRIC_ALGORITHM = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
  public static final String DEFAULT_KEY_PAIR_ALGORITHM = "RSA";
  public static final int DEFAULT_KEY_PAIR_SIZE = 2048;
  /**
   * GCM adds a 16-byte tag by default, so the output is 16 bytes longer than the data.
   */
  public static final String DEFAULT_SYMMETRIC_ALGORITHM = "AES/GCM/NoPadding";
  public static final String DEFAULT_SYMMETRIC_KEY_ALGORITHM = "AES";
  /**
   * 128 bits is 16 bytes of key material for the asymmetric step.
   */
  public static final int DEFAULT_SYMMETRIC_KEY_SIZE = 128;

  public CryptoSpec()
  {
  }

  /** The Cipher transformation for asymmetric encryption. */
  public String getAsymmetricAlgorithm()
  {
    return DEFAULT_ASYMMETRIC_ALGORITHM;
  }

  public String getAsymmetricProvider()
  {
    // Encrypter treats null or an empty name as the default provider.
    return null;
  }

  /** The key algorithm, for KeyPairGenerator and KeyFactory. */
  public String getKeyPairGeneratorAlgorithm()
  {
    return DEFAULT_KEY_PAIR_ALGORITHM;
  }

  public String getKeyPairGeneratorProvider()
  {
    return null;
  }

  /** The key pair size in bits. */
  public int getKeyPairSize()
  {
    return DEFAULT_KEY_PAIR_SIZE;
  }

  /** The Cipher transformation for the data encrypted with a session key. */
  public String getSymmetricAlgorithm()
  {
    return DEFAULT_SYMMETRIC_ALGORITHM;
  }

  /** The session key algorithm, for KeyGenerator. */
  public String getSymmetricKeyAlgorithm()
  {
    return DEFAULT_SYMMETRIC_KEY_ALGORITHM;
  }

  /** The session key size in bits. */
  public int getSymmetricKeySize()
  {
    return DEFAULT_SYMMETRIC_KEY_SIZE;
  }
}
