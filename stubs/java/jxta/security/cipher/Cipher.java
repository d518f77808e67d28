/*
 * Stand-in for a type of the JXTA security library (package jxta.security), which no jar on Maven
 * Central holds. Written from jxta 2.0's calls (PSEUtils.tlsCipher, JTlsUtil.tlsCipher).
 */
package jxta.security.cipher;

import jxta.security.exceptions.CryptoException;

public interface Cipher {

	/** mode: 1 to encrypt, 2 to decrypt. */
	void init(Key key, byte mode) throws CryptoException;

	/** Returns the number of bytes written to out. */
	int doFinal(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws CryptoException;
}
