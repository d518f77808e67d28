/*
 * Stand-in for a class of PureTLS (package COM.claymoresystems), which no jar on Maven Central
 * holds. Written from jxta 2.0's call (PSEUtils.verifySignedCert, with the root certificate file
 * and the peer's certificate file): checks by the JDK that each file's first certificate is signed
 * by the key of the one before, the first by its own key; throws if one is not.
 */
package COM.claymoresystems.cert;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public final class CertVerify {

	private CertVerify() {
	}

	public static void main(String[] args) throws Exception {
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		PublicKey signer = null;
		for (String file : args) {
			Certificate cert;
			try (InputStream in = new FileInputStream(file)) {
				cert = factory.generateCertificate(in);
			}
			cert.verify(signer == null ? cert.getPublicKey() : signer);
			signer = cert.getPublicKey();
		}
	}
}
