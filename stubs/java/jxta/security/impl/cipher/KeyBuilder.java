/*
 * Stand-in for a class of the JXTA security library (package jxta.security), which no jar on Maven
 * Central holds. Written from jxta 2.0's calls: it builds RC4 secret keys (type 8) only.
 */
package jxta.security.impl.cipher;

import jxta.security.cipher.Key;
import jxta.security.exceptions.CryptoException;

public final class KeyBuilder {

	/** Type of an RC4 secret key. */
	private static final byte TYPE_RC4 = 8;

	private KeyBuilder() {
	}

	public static Key buildKey(byte type, short lengthBits, boolean external) throws CryptoException {
		if (type != TYPE_RC4) {
			throw new CryptoException("Key type " + type + " not supported");
		}
		return new SecretKey(lengthBits / 8);
	}
}
