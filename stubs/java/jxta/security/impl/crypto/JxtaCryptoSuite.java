/*
 * Stand-in for a class of the JXTA security library (package jxta.security), which no jar on Maven
 * Central holds. Written from jxta 2.0's calls (PSEConfig, PSEUtils, JTlsUtil): its cipher is RC4
 * (the JDK's ARCFOUR) and its hash SHA-1, both from the JDK.
 */
package jxta.security.impl.crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.SecretKey;

import jxta.security.cipher.Cipher;
import jxta.security.cipher.Key;
import jxta.security.crypto.JxtaCrypto;
import jxta.security.exceptions.CryptoException;
import jxta.security.hash.Hash;
import jxta.security.impl.publickey.RSAKey;

public class JxtaCryptoSuite implements JxtaCrypto {

	/** Hash algorithm: SHA-1. */
	private static final byte ALG_SHA1 = 1;

	/** Cipher mode: decrypt (1 is encrypt). */
	private static final byte MODE_DECRYPT = 2;

	public JxtaCryptoSuite(byte profile, RSAKey key, byte signAlgorithm, byte macAlgorithm) {
	}

	public Cipher getJxtaCipher() throws CryptoException {
		try {
			final javax.crypto.Cipher rc4 = javax.crypto.Cipher.getInstance("ARCFOUR");
			return new Cipher() {
				public void init(Key key, byte mode) throws CryptoException {
					try {
						rc4.init(mode == MODE_DECRYPT ? javax.crypto.Cipher.DECRYPT_MODE : javax.crypto.Cipher.ENCRYPT_MODE,
								(SecretKey) key);
					} catch (GeneralSecurityException e) {
						throw new CryptoException(e.toString());
					}
				}

				public int doFinal(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws CryptoException {
					try {
						return rc4.doFinal(in, inOff, inLen, out, outOff);
					} catch (GeneralSecurityException e) {
						throw new CryptoException(e.toString());
					}
				}
			};
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e.toString());
		}
	}

	public Hash getJxtaHash(byte algorithm) throws CryptoException {
		if (algorithm != ALG_SHA1) {
			throw new CryptoException("Hash algorithm " + algorithm + " not supported");
		}
		try {
			final MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			return new Hash() {
				public byte getDigestLength() {
					return (byte) sha1.getDigestLength();
				}

				public int doFinal(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws CryptoException {
					sha1.update(in, inOff, inLen);
					try {
						return sha1.digest(out, outOff, sha1.getDigestLength());
					} catch (GeneralSecurityException e) {
						throw new CryptoException(e.toString());
					}
				}
			};
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e.toString());
		}
	}
}
