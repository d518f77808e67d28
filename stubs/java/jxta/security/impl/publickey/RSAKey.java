/*
 * Stand-in for a type of the JXTA security library (package jxta.security), which no jar on Maven
 * Central holds. jxta 2.0 names it in the JxtaCryptoSuite constructor and always passes null.
 */
package jxta.security.impl.publickey;

public class RSAKey {
}
