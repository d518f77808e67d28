/*
 * Stand-in for a class of PureTLS (package COM.claymoresystems), which no jar on Maven Central
 * holds. Written from jxta 2.0's calls (PSEUtils.appendPrivateKey, readPrivateKey): writes a
 * private key encrypted with a passphrase as PEM-like text, and reads it back. Its own format,
 * by the JDK: the PKCS#8 key, AES-128-CBC with a key from PBKDF2 (HMAC-SHA256) of the passphrase.
 * PSEUtils reads the "-----BEGIN <type> PRIVATE KEY-----" line itself before createPrivateKey.
 */
package COM.claymoresystems.crypto;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import COM.claymoresystems.cert.EAYRSAPrivateKey;

public final class EAYEncryptedPrivateKey {

	private static final String DEK = "PBKDF2-AES-128-CBC";
	private static final int ITERATIONS = 10000;

	private EAYEncryptedPrivateKey() {
	}

	public static void writePrivateKey(PrivateKey key, byte[] passphrase, BufferedWriter out) throws IOException {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		byte[] data;
		try {
			data = cipher(Cipher.ENCRYPT_MODE, passphrase, iv).doFinal(key.getEncoded());
		} catch (GeneralSecurityException e) {
			throw new IOException("Cannot encrypt the private key: " + e);
		}
		out.write("-----BEGIN " + key.getAlgorithm() + " PRIVATE KEY-----");
		out.newLine();
		out.write("Proc-Type: 4,ENCRYPTED");
		out.newLine();
		out.write("DEK-Info: " + DEK + "," + HexFormat.of().formatHex(iv));
		out.newLine();
		out.newLine();
		out.write(Base64.getMimeEncoder(64, System.lineSeparator().getBytes()).encodeToString(data));
		out.newLine();
		out.write("-----END " + key.getAlgorithm() + " PRIVATE KEY-----");
		out.newLine();
	}

	public static PrivateKey createPrivateKey(BufferedReader in, String keyType, byte[] passphrase) throws IOException {
		byte[] iv = null;
		String line;
		while ((line = in.readLine()) != null && !line.isEmpty()) {
			if (line.startsWith("DEK-Info: " + DEK + ",")) {
				iv = HexFormat.of().parseHex(line.substring(line.indexOf(',') + 1).trim());
			}
		}
		StringBuilder body = new StringBuilder();
		while ((line = in.readLine()) != null && !line.startsWith("-----END")) {
			body.append(line.trim());
		}
		if (iv == null || line == null) {
			throw new IOException("Not an encrypted " + keyType + " private key");
		}
		try {
			byte[] data = cipher(Cipher.DECRYPT_MODE, passphrase, iv).doFinal(Base64.getDecoder().decode(body.toString()));
			PrivateKey key = KeyFactory.getInstance(keyType).generatePrivate(new PKCS8EncodedKeySpec(data));
			return new EAYRSAPrivateKey((RSAPrivateCrtKey) key);
		} catch (GeneralSecurityException e) {
			throw new IOException("Cannot decrypt the private key (wrong passphrase?): " + e);
		}
	}

	private static Cipher cipher(int mode, byte[] passphrase, byte[] iv) throws GeneralSecurityException {
		PBEKeySpec spec = new PBEKeySpec(new String(passphrase).toCharArray(), iv, ITERATIONS, 128);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
