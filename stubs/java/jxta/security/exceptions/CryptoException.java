/*
 * Stand-in for the exception of the JXTA security library (package jxta.security), which no jar on
 * Maven Central holds. Written from jxta 2.0's calls: its PSE membership catches it and reads its
 * message.
 */
package jxta.security.exceptions;

public class CryptoException extends Exception {

	private static final long serialVersionUID = 1L;

	public CryptoException() {
	}

	public CryptoException(String message) {
		super(message);
	}
}
