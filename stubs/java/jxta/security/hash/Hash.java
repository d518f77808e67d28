/*
 * Stand-in for a type of the JXTA security library (package jxta.security), which no jar on Maven
 * Central holds. Written from jxta 2.0's calls (PSEConfig hashes its passwords with it).
 */
package jxta.security.hash;

import jxta.security.exceptions.CryptoException;

public interface Hash {

	byte getDigestLength();

	/** Returns the number of bytes written to out. */
	int doFinal(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws CryptoException;
}
