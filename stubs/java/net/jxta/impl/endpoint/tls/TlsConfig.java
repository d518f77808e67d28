/*
 * Stand-in for net.jxta.impl.endpoint.tls.TlsConfig, a class of an older JXTA release that no jxta
 * jar on Maven Central has (jxta 2.0 has the tls package but not this class, and its own certificate
 * code needs the JXTA security library, which is not on Maven Central either). Written from its
 * caller (the server's JXTAConfiguration): keeps the TLS principal and password and gives the
 * peer's root certificate, made once with the JDK keytool and kept in a PKCS12 key store under the
 * JXTA home directory.
 */
package net.jxta.impl.endpoint.tls;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;

import net.jxta.impl.config.Config;

public final class TlsConfig {

    private static final String ALIAS = "root";
    private static final String KEYSTORE_FILE = "pse" + File.separator + "root.p12";
    private static final String PASSWORD_VARIABLE = "JXTA_TLS_PASSWORD";

    private static String principal;
    private static String password;

    private TlsConfig() {
    }

    /**
     * Sets the identity of this peer and the password that protects its key.
     *
     * @param thePrincipal the principal name, used as the certificate's common name
     * @param thePassword the key store password
     */
    public static synchronized void init(String thePrincipal, String thePassword) {
        principal = thePrincipal;
        password = thePassword;
    }

    /**
     * Tells whether TLS still has to be configured, that is whether this peer has no root
     * certificate yet.
     *
     * @return true if the root certificate will be made by getRootCert
     */
    public static boolean willConfigureTls() {
        return !getKeyStoreFile().exists();
    }

    /**
     * Returns the root certificate of this peer, Base64 encoded, making it first if needed.
     *
     * @return the encoded certificate
     * @throws IOException if the certificate cannot be made or read
     */
    public static synchronized String getRootCert() throws IOException {
        File keyStore = getKeyStoreFile();
        if (!keyStore.exists()) {
            createRootCert(keyStore);
        }
        InputStream in = new FileInputStream(keyStore);
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password.toCharArray());
            Certificate cert = store.getCertificate(ALIAS);
            if (cert == null) {
                throw new IOException("No root certificate in " + keyStore);
            }
            return Base64.getMimeEncoder().encodeToString(cert.getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot read root certificate from " + keyStore + ": " + e);
        } finally {
            in.close();
        }
    }

    private static File getKeyStoreFile() {
        return new File(Config.JXTA_HOME, KEYSTORE_FILE);
    }

    private static void createRootCert(File keyStore) throws IOException {
        keyStore.getParentFile().mkdirs();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        ProcessBuilder builder = new ProcessBuilder(keytool, "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + principal, "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass:env", PASSWORD_VARIABLE, "-keypass:env",
                PASSWORD_VARIABLE);
        // the password goes through the environment, not the command line
        builder.environment().put(PASSWORD_VARIABLE, password);
        builder.redirectErrorStream(true);
        Process process = builder.start();
        try {
            byte[] output = process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) {
                keyStore.delete();
                throw new IOException("keytool failed: " + new String(output).trim());
            }
        } catch (InterruptedException e) {
            process.destroy();
            throw new IOException("Interrupted while making the root certificate");
        }
    }
}
