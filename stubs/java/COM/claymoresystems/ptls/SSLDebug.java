/*
 * Stand-in for a class of PureTLS (package COM.claymoresystems), which no jar on Maven Central
 * holds. Written from jxta 2.0's call: PSEUtils sets the debug level from its log level.
 */
package COM.claymoresystems.ptls;

public final class SSLDebug {

	private static int debug;

	private SSLDebug() {
	}

	public static void setDebug(int level) {
		debug = level;
	}
}
