/*
 * Stand-in for the random source of the JXTA security library, which no jar on Maven Central
 * holds. jxta 2.0 seeds its ID factory with it (IDFactory.newPeerGroupID, newPipeID); the
 * platform's SecureRandom does that work here.
 */
package jxta.security.impl.random;

import java.security.SecureRandom;

public class JRandom extends SecureRandom {

	private static final long serialVersionUID = 1L;
}
