/*
 * Tests Encrypter end to end. encrypt returns two arrays: [0] is a 12-byte IV followed by GCM
 * ciphertext under a session key, and [1] is that session key encrypted for the public key.
 * Decrypter unwraps [1] and decryptData below decrypts [0], so a round trip proves both halves
 * agree on layout and algorithms. The last test checks that Crypto.obliterate zeroes arrays and
 * accepts null.
 */
package com.melsanor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * Encrypter encrypts for the holder of a key pair; here the holder is Decrypter, which recovers
 * the session key, and the session key recovers the data.
 */
public class EncrypterTest {

    /**
     * Reads the layout encrypt produces: bytes 0 to 11 are the IV and the rest is ciphertext plus
     * a 128-bit tag. doFinal checks the tag, so a wrong key or altered data throws instead of
     * returning garbage.
     */
    private static byte[] decryptData(byte[] ivAndData, byte[] sessionKey) throws Exception {
        CryptoSpec spec = new CryptoSpec();
        Cipher c = Cipher.getInstance(spec.getSymmetricAlgorithm());
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, spec.getSymmetricKeyAlgorithm()),
                new GCMParameterSpec(128, ivAndData, 0, 12));
        return c.doFinal(ivAndData, 12, ivAndData.length - 12);
    }

    @Test
    public void decrypterRecoversWhatEncrypterEncryptedForItsPublicKey() throws Exception {
        byte[] plain = "<Authorization><Password>secret</Password></Authorization>".getBytes(StandardCharsets.UTF_8);
        // The clone lets the first assertion below detect whether encrypt changed the caller's
        // array.
        byte[] copy = plain.clone();
        Decrypter decrypter = Decrypter.getDecrypter();

        byte[][] result = Encrypter.getEncrypter().encrypt(plain, decrypter.getPublicKey());

        assertArrayEquals("input is left alone", copy, plain);
        byte[] sessionKey = decrypter.decrypt(result[1]);
        // The key size is in bits, so dividing by 8 gives bytes, for example 256 gives 32.
        assertEquals(new CryptoSpec().getSymmetricKeySize() / 8, sessionKey.length);
        assertArrayEquals(plain, decryptData(result[0], sessionKey));
    }

    @Test
    public void eachCallUsesAFreshSessionKeyAndIv() throws Exception {
        // The same zero-filled input goes into both calls, so any difference in output can only
        // come from a new random key and IV.
        byte[] plain = new byte[64];
        byte[] publicKey = Decrypter.getDecrypter().getPublicKey();
        byte[][] a = Encrypter.getEncrypter().encrypt(plain, publicKey);
        byte[][] b = Encrypter.getEncrypter().encrypt(plain, publicKey);
        assertFalse(Arrays.equals(a[0], b[0]));
        assertFalse(Arrays.equals(Decrypter.getDecrypter().decrypt(a[1]), Decrypter.getDecrypter().decrypt(b[1])));
    }

    @Test
    public void obliterateWipesSecrets() {
        char[] password = "secret".toCharArray();
        Crypto.obliterate(password);
        // A new char[6] holds six '\0' chars, so this asserts every char was overwritten with
        // zero.
        assertArrayEquals(new char[6], password);
        // The casts pick each overload; both must return quietly on null.
        Crypto.obliterate((char[]) null);
        Crypto.obliterate((byte[]) null);
    }
}
