package com.melsanor.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Encrypts data for another party that holds the private half of a key pair; the counterpart of
 * Decrypter. Each call makes a new session key, encrypts the data with it and encrypts the
 * session key with the given public key. The algorithms come from CryptoSpec.
 */
public final class Encrypter
{
  // The single instance of this class
  private static Encrypter instance = null;
  // The lock object used to guard the instance of this class
  private static final Object lock = new Object();
  // True when the server runs in-process with its client (jvueserver.direct.enable)
  private static boolean directConnection = false;

  private final CryptoSpec cryptoSpec = new CryptoSpec();
  private final SecureRandom random = new SecureRandom();

  private Encrypter()
  {
  }

  /**
   * Gets the single instance, creating it if needed.
   *
   * @return the encrypter
   */
  public static Encrypter getEncrypter()
  {
    // The check and the creation share the lock, so two threads never build two instances.
    synchronized(lock)
    {
      if (instance == null)
        instance = new Encrypter();
      return instance;
    }
  }

  /**
   * Records whether the server runs in direct (in-process) mode, where Decrypter has no key pair.
   * Encryption for other parties works the same in both modes.
   */
  public static void setDirectConnection(boolean direct)
  {
    directConnection = direct;
  }

  /**
   * Encrypts the data with a new session key.
   *
   * @param data the data to encrypt; it is not changed
   * @param publicKey the receiver's public key, X.509 encoded
   * @return [0] the encrypted data, preceded by the cipher's initialization vector (12 bytes for
   *         the default AES/GCM); [1] the session key encrypted with the public key
   * @throws Exception if the key cannot be decoded or an algorithm is not available
   */
  public byte[][] encrypt(byte[] data, byte[] publicKey) throws Exception
  {
    KeyFactory kf = KeyFactory.getInstance(cryptoSpec.getKeyPairGeneratorAlgorithm());
    // The key must be in X.509 form, as PublicKey.getEncoded gives it; other bytes throw here.
    PublicKey receiverKey = kf.generatePublic(new X509EncodedKeySpec(publicKey));

    KeyGenerator kg = KeyGenerator.getInstance(cryptoSpec.getSymmetricKeyAlgorithm());
    // Every call makes a new 128-bit key from the shared SecureRandom.
    kg.init(cryptoSpec.getSymmetricKeySize(), random);
    SecretKey sessionKey = kg.generateKey();

    // The cipher picks a random initialization vector, which travels in front of the data.
    Cipher dataCipher = Cipher.getInstance(cryptoSpec.getSymmetricAlgorithm());
    // No IV is passed, so the cipher picks a random one. A new key per call keeps an IV from being
    // reused under the same key.
    dataCipher.init(Cipher.ENCRYPT_MODE, sessionKey, random);
    // The IV is known only after init and must go with the data so the receiver can decrypt.
    byte[] iv = dataCipher.getIV();
    byte[] encrypted = dataCipher.doFinal(data);
    // The IV goes first, then the ciphertext with its tag. For example, 100 bytes of data give 12
    // + 116 = 128 bytes.
    byte[] encryptedData = new byte[iv.length + encrypted.length];
    System.arraycopy(iv, 0, encryptedData, 0, iv.length);
    System.arraycopy(encrypted, 0, encryptedData, iv.length, encrypted.length);

    Cipher keyCipher = null;
    String provider = cryptoSpec.getAsymmetricProvider();
    // An empty provider name counts the same as null.
    if (provider == null || provider.length() == 0)
      keyCipher = Cipher.getInstance(cryptoSpec.getAsymmetricAlgorithm());
    else
      keyCipher = Cipher.getInstance(cryptoSpec.getAsymmetricAlgorithm(), provider);
    keyCipher.init(Cipher.ENCRYPT_MODE, receiverKey, random);
    // These raw key bytes are zeroed right after encryption, so only the encrypted form leaves the
    // method.
    byte[] sessionKeyBytes = sessionKey.getEncoded();
    byte[] encryptedKey = keyCipher.doFinal(sessionKeyBytes);
    Crypto.obliterate(sessionKeyBytes);

    // The receiver first recovers the session key with its private key, then reads the IV from the
    // front of [0].
    return new byte[][] { encryptedData, encryptedKey };
  }
}
