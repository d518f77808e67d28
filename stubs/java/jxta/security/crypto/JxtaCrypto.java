/*
 * Stand-in for a type of the JXTA security library (package jxta.security), which no jar on Maven
 * Central holds. Written from jxta 2.0's calls (PSEConfig, PSEUtils, JTlsUtil): a suite that gives
 * a cipher and a hash.
 */
package jxta.security.crypto;

import jxta.security.cipher.Cipher;
import jxta.security.exceptions.CryptoException;
import jxta.security.hash.Hash;

public interface JxtaCrypto {

	Cipher getJxtaCipher() throws CryptoException;

	Hash getJxtaHash(byte algorithm) throws CryptoException;
}
