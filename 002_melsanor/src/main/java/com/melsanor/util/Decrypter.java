package com.melsanor.util;

import com.melsanor.core.VueRemoteException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Holds a generated key pair and decrypts data with its private key or with a given encoded private key.
 */
public final class Decrypter
{
  // The single instance of this class
  private static Decrypter instance = null;
  // The lock object used to guard the instance of this class
  private static final Object lock = new Object();
  private KeyPair keyPair = null;
  private CryptoSpec cryptoSpec = null;

  /**
   * Creates the single instance if it does not exist yet.
   *
   * @throws VueRemoteException if the key pair cannot be generated
   */
  public static void init() throws VueRemoteException
  {
    // The lock makes the null check and the construction one step, so concurrent callers never
    // build two instances.
    synchronized(lock)
    {
      if (instance == null)
        instance = new Decrypter();
    }
  }

  /**
   * Gets the single instance, creating it if needed.
   *
   * @return the decrypter
   * @throws VueRemoteException if the decrypter cannot be created
   */
  public static Decrypter getDecrypter() throws VueRemoteException
  {
    synchronized(lock)
    {
      // init() takes the same lock again; Java monitors are reentrant, so this nested call does
      // not block.
      init();
    }

    // Reached only if init() returned without an instance; a construction failure has already been
    // thrown as an exception by then.
    if (instance == null)
      throw new VueRemoteException("Decrypter not initialized yet");

    return instance;
  }

  /**
   * The key pair is generated once here, so every later call to getPublicKey() returns the same
   * public key until the process ends.
   */
  private Decrypter() throws VueRemoteException
  {
    cryptoSpec = new CryptoSpec();
    generateKeyPair();
  }

  public byte[] getPublicKey()
  {
    return keyPair.getPublic().getEncoded();
  }

  /**
   * Decrypt the given encrypted array using the private key material given. If such encoded key cannot be
   * decoded or used, then the native pair is used instead.
   */
  public byte[] decrypt(byte[] arrayToBeEncrypted, byte[] decodedKey) throws Exception
  {
    byte[] result = null;

    try
    {
      PrivateKey alternativePrivate = decodePrivateKey(decodedKey);
      if (alternativePrivate != null)
      {
        // Try the given private key first
        result = decryptWithKey(arrayToBeEncrypted, alternativePrivate);
        // decryptWithKey() returns null only for a null key or null data, and that case also falls
        // through to the native key.
        if (result != null)
          return result;
      }
    }
    catch(Exception e)
    {
      // Ignored, the native key pair is used below
    }

    // Fall back to the native private key
    return decryptWithKey(arrayToBeEncrypted, keyPair.getPrivate());
  }

  /**
   * Decodes a PKCS#8 encoded private key.
   */
  private PrivateKey decodePrivateKey(byte[] keySpec) throws VueRemoteException
  {
    PrivateKey alternativePrivate = null;

    KeyFactory kf;
    try
    {
      // The key factory uses the key pair generator algorithm, so the given key must be of the
      // same type as the native pair.
      kf = KeyFactory.getInstance(cryptoSpec.getKeyPairGeneratorAlgorithm());
      alternativePrivate = kf.generatePrivate(new PKCS8EncodedKeySpec(keySpec));
    }
    catch(NoSuchAlgorithmException e1)
    {
      throw new VueRemoteException("Decrypter: Unsupported keypair generation algorithm", e1);
    }
    catch(InvalidKeySpecException e2)
    {
      throw new VueRemoteException("Decrypter: Invalid KeySpec", e2);
    }

    return alternativePrivate;
  }

  /**
   * Decrypts the given array with the native private key.
   *
   * @param arrayToBeEncrypted the encrypted data
   * @return the decrypted data
   * @throws VueRemoteException if decryption fails or no key pair exists
   */
  public byte[] decrypt(byte[] arrayToBeEncrypted) throws VueRemoteException
  {
    if (keyPair == null)
      throw new VueRemoteException("Decryption not initialized");
  
    return decryptWithKey(arrayToBeEncrypted, keyPair.getPrivate());
  }

  private byte[] decryptWithKey(byte[] arrayToBeEncrypted, PrivateKey aPrivatekey) throws VueRemoteException
  {
    byte[] result = null;
    // Null input gives a null result, not an exception; decrypt(byte[], byte[]) relies on this to
    // move on to its fallback.
    if (aPrivatekey == null || arrayToBeEncrypted == null)
      return result;
  
    Cipher cipher = null;
    String provider = cryptoSpec.getAsymmetricProvider();
    try
    {
      // A null or empty provider name lets the platform choose any installed provider for the
      // algorithm.
      if (provider == null || provider.length() == 0)
      {
        cipher = Cipher.getInstance(cryptoSpec.getAsymmetricAlgorithm());
      }
      else
      {
        cipher = Cipher.getInstance(cryptoSpec.getAsymmetricAlgorithm(), provider);
      }
      cipher.init(Cipher.DECRYPT_MODE, aPrivatekey);
      result = cipher.doFinal(arrayToBeEncrypted);
    }
    catch(NoSuchAlgorithmException e)
    {
      throw new VueRemoteException("Decrypter: Unsupported assymmetric encryption algorithm", e);
    }
    catch(NoSuchProviderException e1)
    {
      throw new VueRemoteException("Decrypter: Unsupported assymmetric encryption provider", e1);
    }
    catch(NoSuchPaddingException e2)
    {
      throw new VueRemoteException("Decrypter: Unsupported assymmetric encryption padding", e2);
    }
    catch(BadPaddingException e3)
    {
      throw new VueRemoteException("Decrypter: Bad padding for assymmetric encryption", e3);
    }
    catch(InvalidKeyException e4)
    {
      throw new VueRemoteException("Decrypter: Invalid Key for assymmetric encryption", e4);
    }
    catch(IllegalBlockSizeException e5)
    {
      throw new VueRemoteException("Decrypter: Illegal block size for assymmetric encryption", e5);
    }
  
    return result;
  }

  private void generateKeyPair() throws VueRemoteException
  {
    KeyPairGenerator kpg =  null;

    //Create the keys
    try
    {
      String provider = cryptoSpec.getKeyPairGeneratorProvider();
      if (provider == null || provider.length() == 0)
      {
        kpg = KeyPairGenerator.getInstance(cryptoSpec.getKeyPairGeneratorAlgorithm());
      }
      else
      {
        kpg = KeyPairGenerator.getInstance(cryptoSpec.getKeyPairGeneratorAlgorithm(), provider);
      }
      // A new SecureRandom seeds each generation, so every instance gets a different key pair.
      kpg.initialize(cryptoSpec.getKeyPairSize(), new SecureRandom());

      this.keyPair = kpg.generateKeyPair();
    }
    catch(NoSuchAlgorithmException e)
    {
      throw new VueRemoteException("Decrypter: Unsupported KeyPair generation algorithm", e);
    }
    catch(NoSuchProviderException e1)
    {
      throw new VueRemoteException("Decrypter: Unsupported KeyPair generation provider", e1);
    }
  }
}
