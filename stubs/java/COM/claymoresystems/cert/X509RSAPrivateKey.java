/*
 * Stand-in for a class of PureTLS (package COM.claymoresystems), which no jar on Maven Central
 * holds. Written from jxta 2.0's call (PSEUtils wraps the peer's RSA key in it before writing it
 * with EAYEncryptedPrivateKey): a PrivateKey that hands everything to the JDK key it wraps.
 */
package COM.claymoresystems.cert;

import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;

public class X509RSAPrivateKey implements PrivateKey {

	private static final long serialVersionUID = 1L;

	final RSAPrivateCrtKey key;

	public X509RSAPrivateKey(RSAPrivateCrtKey key) {
		this.key = key;
	}

	public String getAlgorithm() {
		return key.getAlgorithm();
	}

	public String getFormat() {
		return key.getFormat();
	}

	public byte[] getEncoded() {
		return key.getEncoded();
	}
}
