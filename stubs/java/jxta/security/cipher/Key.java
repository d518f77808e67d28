/*
 * Stand-in for a type of the JXTA security library (package jxta.security), which no jar on Maven
 * Central holds. jxta 2.0 only passes keys of this type to a Cipher.
 */
package jxta.security.cipher;

public interface Key {
}
