/*
 * Stand-in for a class of the JXTA security library (package jxta.security), which no jar on Maven
 * Central holds. Written from jxta 2.0's calls (PSEConfig, binary IDs): URL-safe base64, by the JDK.
 */
package jxta.security.util;

import java.util.Arrays;
import java.util.Base64;

public final class URLBase64 {

	private URLBase64() {
	}

	public static byte[] encode(byte[] data) {
		return Base64.getUrlEncoder().withoutPadding().encode(data);
	}

	public static byte[] decode(byte[] data, int off, int len) {
		return Base64.getUrlDecoder().decode(Arrays.copyOfRange(data, off, off + len));
	}
}
