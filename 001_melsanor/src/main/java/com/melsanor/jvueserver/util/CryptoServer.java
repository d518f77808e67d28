package com.melsanor.jvueserver.util;

import com.melsanor.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * Holds only static helpers; the private constructor prevents instances.
 */
class CryptoServer
{
	private CryptoServer()
	{}

    /**
     * Encrypts the data block using Diffie-Hellman Key Agreement
     * protocol to generate a shared secret, which is then used to
     * generate a DES Cipher Key. If no client key is given, the data
     * is only Base64 encoded.
     * 
     * @param plainText is the data block to be encrypted
     * @param publicKeyBytes is client's public key encoded in X.509 format
     * @return byte[][] where byte[0] holds the Base64 encoded ciphertext, byte[1] holds the encoded server public key
     */
    static byte[][] encrypt( byte[] plainText, byte[] publicKeyBytes ) throws Exception 
    {
    	// Without a client key, the data is only Base64 encoded. An empty second element keeps the
    	// two-element result shape.
    	if ( publicKeyBytes == null )
    	{
    		return new byte[][]
    		    {
    				Base64.encode( plainText ).getBytes(),
    				new byte[0],
    		    };
    	}
        // Instantiate a Java Public Key from encoded form
    	KeyFactory kfClient = KeyFactory.getInstance("DH");
        X509EncodedKeySpec x509Spec = new X509EncodedKeySpec(publicKeyBytes); 
        PublicKey clientKey = kfClient.generatePublic(x509Spec);
        DHPublicKey dhPublicKey = (DHPublicKey)clientKey;
        // The server key pair must use the client's DH parameters, or the two sides cannot agree
        // on a secret.
        DHParameterSpec dhParamSpec = dhPublicKey.getParams();
        // Create your own DH key pair
        KeyPairGenerator kpGen = KeyPairGenerator.getInstance("DH");
        kpGen.initialize(dhParamSpec);
        KeyPair kp = kpGen.generateKeyPair();
        // Obtain encoded bytes of your public key
        byte[] pubKeyBytes = kp.getPublic().getEncoded();
        
        // Generate a shared secret, based on its own private keys
        // and the public key from the client
        KeyAgreement ka = KeyAgreement.getInstance("DH");
        ka.init( kp.getPrivate() );
        // True marks the last phase; a two-party agreement has only one.
        ka.doPhase( clientKey, true );
        // Generate the DES secret key directly from the agreement
        SecretKey skey = ka.generateSecret("DES");

        // Encrypt the data in plainText byte[] using a Cipher based on the shared
        // secret key
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // PKCS5 padding rounds the output up to a multiple of 8 bytes: 13 plaintext bytes give 16
        // ciphertext bytes, and those become 24 Base64 characters.
        cipher.init( Cipher.ENCRYPT_MODE, skey );
        
        byte[] cipherText = cipher.doFinal( plainText );
        cipherText = Base64.encode(cipherText).getBytes();
        // The second element is the server public key in X.509 encoding; the client needs it to
        // compute the same secret.
        return new byte[][]
            {
                cipherText,
                pubKeyBytes,
            };
    }

}
