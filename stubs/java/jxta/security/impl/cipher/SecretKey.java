/*
 * Stand-in for a class of the JXTA security library (package jxta.security), which no jar on Maven
 * Central holds. Written from jxta 2.0's calls: an RC4 key whose bytes are set after it is built;
 * it is also a JDK secret key ("ARCFOUR"), which the cipher of JxtaCryptoSuite uses.
 */
package jxta.security.impl.cipher;

import jxta.security.cipher.Key;

public class SecretKey implements Key, javax.crypto.SecretKey {

	private static final long serialVersionUID = 1L;

	private final byte[] key;

	SecretKey(int length) {
		key = new byte[length];
	}

	public void setKey(byte[] keyData, int offset) {
		System.arraycopy(keyData, offset, key, 0, key.length);
	}

	public String getAlgorithm() {
		return "ARCFOUR";
	}

	public String getFormat() {
		return "RAW";
	}

	public byte[] getEncoded() {
		return key.clone();
	}
}
