/*
 * Stand-in for a class of PureTLS (package COM.claymoresystems), which no jar on Maven Central
 * holds. Written from jxta 2.0's calls (PSEUtils.readPrivateKey): the RSA key read back by
 * EAYEncryptedPrivateKey, with the parts PSEUtils rebuilds the JDK key from.
 */
package COM.claymoresystems.cert;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

public class EAYRSAPrivateKey extends X509RSAPrivateKey {

	private static final long serialVersionUID = 1L;

	public EAYRSAPrivateKey(RSAPrivateCrtKey key) {
		super(key);
	}

	public BigInteger getModulus() {
		return key.getModulus();
	}

	/** The private exponent. */
	public BigInteger getExponent() {
		return key.getPrivateExponent();
	}

	public BigInteger getP() {
		return key.getPrimeP();
	}

	public BigInteger getQ() {
		return key.getPrimeQ();
	}

	public BigInteger getInverseOfQModP() {
		return key.getCrtCoefficient();
	}
}
