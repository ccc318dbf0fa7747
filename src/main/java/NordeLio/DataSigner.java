package NordeLio;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * Signs a text with SHA256withRSA using the key of a certificate in a PKCS#12 store (store type 2
 * and above name a store file).
 */
public class DataSigner {
    /**
     * Defaults to 0, which sign refuses until it is set to 2.
     */
    private int inputFormat;
    private PrivateKey key;
    private String input;
    private byte[] output;

    /** The form of the input text; 2 is plain text, the only one used. */
    public void setInputFormat(int format) {
        this.inputFormat = format;
    }

    public void setCertificate(int storeType, String store, String password, String subject) throws ContextException {
        try {
            KeyStore keys = OAuthHelper.loadStore(store, password);
            // A null password reads the key with an empty one.
            key = (PrivateKey) keys.getKey(OAuthHelper.alias(keys, subject), password == null ? new char[0] : password.toCharArray());
        } catch (ContextException e) {
            // Rethrown as is, so errors from OAuthHelper are not wrapped a second time.
            throw e;
        } catch (Exception e) {
            throw new ContextException("DataSigner", "The certificate could not be read: " + Strings.errorMessage(e), e);
        }
    }

    /** As setCertificate; the options name the security API, and only the JDK's is used. */
    public void setCertificateWithOptions(int storeType, String store, String password, String subject, String options) throws ContextException {
        setCertificate(storeType, store, password, subject);
    }

    public void setInputText(String text) {
        this.input = text;
    }

    public void sign() throws ContextException {
        // Needs format 2 and a loaded key; the default format 0 fails here.
        if (inputFormat != 2 || key == null) {
            throw new ContextException("DataSigner", "Set plain text input and a certificate before signing.");
        }
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(key);
            // Signs the UTF-8 bytes of the text; a null input fails inside the try and is reported
            // as unsignable.
            s.update(input.getBytes(StandardCharsets.UTF_8));
            output = s.sign();
        } catch (Exception e) {
            throw new ContextException("DataSigner", "The text could not be signed: " + Strings.errorMessage(e), e);
        }
    }

    public byte[] getOutput() {
        // Null until sign succeeds; the array itself is returned.
        return output;
    }
}
