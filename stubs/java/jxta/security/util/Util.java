/*
 * Stand-in for a class of the JXTA security library (package jxta.security), which no jar on Maven
 * Central holds. Written from jxta 2.0's call (PSEUtils names certificates with it).
 */
package jxta.security.util;

import java.util.HexFormat;

public final class Util {

	private Util() {
	}

	public static String hexEncode(byte[] data) {
		return HexFormat.of().formatHex(data);
	}
}
