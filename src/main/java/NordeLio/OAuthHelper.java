package NordeLio;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Collections;

/**
 * OAuth settings of a connection: the grant type, and the certificate of a JWT client assertion.
 */
public final class OAuthHelper {
    private OAuthHelper() {
    }

    /** True when the connection signs in as the app itself (OAuthGrantType=CLIENT). */
    public static boolean usesClientCredentials(ExcelConnection connection) {
        // Compared without case, so "client" also selects the client credentials grant.
        return Strings.equalsIgnoreCase(connection.getProperty("OAuthGrantType"), "CLIENT");
    }

    /** The x5t of the OAuthJWTCert certificate: base64url of its SHA-1 digest. */
    public static String certificateThumbprint(ExcelConnection connection) throws ContextException {
        try {
            KeyStore store = loadStore(connection.getProperty("OAuthJWTCert"), connection.getProperty("OAuthJWTCertPassword"));
            X509Certificate cert = (X509Certificate) store.getCertificate(alias(store, connection.getProperty("OAuthJWTCertSubject")));
            // getEncoded gives the certificate's DER form, so the digest covers the whole
            // certificate, not just its key.
            return Strings.base64UrlEncodeBytes(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded()));
        } catch (ContextException e) {
            throw e;
        } catch (Exception e) {
            // Other failures, such as a missing file, a wrong password or an entry that is not
            // X.509, are all reported under OAuthJWTCert.
            throw new ContextException("OAuthJWTCert", "The certificate could not be read: " + Strings.errorMessage(e), e);
        }
    }

    /** A PKCS#12 key store file. */
    static KeyStore loadStore(String file, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // try-with-resources closes the file even when load throws.
        try (FileInputStream in = new FileInputStream(file)) {
            // A null password loads the store with an empty password.
            store.load(in, password == null ? new char[0] : password.toCharArray());
        }
        return store;
    }

    /** The alias of the first key entry whose subject contains subject ("*" or empty: any). */
    static String alias(KeyStore store, String subject) throws Exception {
        // Aliases are tried in the store's own order, and the first fit wins.
        for (String alias : Collections.list(store.aliases())) {
            X509Certificate cert = (X509Certificate) store.getCertificate(alias);
            // Only key entries count, so a certificate-only entry is never picked. The subject
            // test is a case-sensitive substring match on the RFC 2253 form of the subject name.
            if (store.isKeyEntry(alias) && cert != null && (Strings.isEmpty(subject) || "*".equals(subject)
                || cert.getSubjectX500Principal().getName().contains(subject))) {
                return alias;
            }
        }
        throw new ContextException("OAuthJWTCert", "No certificate with subject [" + subject + "] in the store.");
    }
}
