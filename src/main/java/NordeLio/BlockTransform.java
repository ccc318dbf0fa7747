/*
 * Wraps an already initialized JDK Cipher so a message is finished in one call, and builds RC2
 * ciphers from numeric mode and padding codes looked up in two tables.
 */
package NordeLio;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A cipher transform over an initialized JDK Cipher.
 */
class BlockTransform implements CipherEngine
{
    /** JDK names of the cipher modes (1 CBC, 2 ECB, 3 OFB, 4 CFB, 5 CTS) and paddings (1 none, 2 PKCS#7, 5 ISO 10126). */
    private static final String[] MODES = { null, "CBC", "ECB", "OFB", "CFB", "CTS" };
    /**
     * Index 0 and the gaps hold null so that unsupported codes are caught by the null check in
     * rc2.
     */
    private static final String[] PADDINGS = { null, "NoPadding", "PKCS5Padding", null, null, "ISO10126Padding" };

    private final Cipher cipher;

    BlockTransform(Cipher cipher)
    {
        this.cipher = cipher;
    }

    @Override
    public byte[] transformFinalBlock(byte[] input, int offset, int length) throws CryptoException
    {
        try {
            // Each call treats the input as the final block; provider failures become
            // CryptoException, keeping only the message.
            return cipher.doFinal(input, offset, length);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e.getMessage());
        }
    }

    /** An RC2 cipher whose effective key bits are the key's bits. */
    static Cipher rc2(int opmode, byte[] key, byte[] iv, int mode, int padding) throws CryptoException
    {
        // Codes outside the tables, such as 0 or 6, map to null, so mode 2 with padding 3 also
        // throws.
        String modeName = mode > 0 && mode < MODES.length ? MODES[mode] : null;
        String paddingName = padding > 0 && padding < PADDINGS.length ? PADDINGS[padding] : null;
        if (modeName == null || paddingName == null) {
            throw new CryptoException("Cipher mode " + mode + " with padding " + padding + " is not supported.");
        }
        try {
            Cipher cipher = Cipher.getInstance("RC2/" + modeName + "/" + paddingName);
            int bits = key.length * 8;
            // Mode 2 (ECB) takes no IV, so only the effective bits are given; a 16-byte key gives
            // 128 effective bits.
            cipher.init(opmode, new SecretKeySpec(key, "RC2"), mode == 2 ? new RC2ParameterSpec(bits) : new RC2ParameterSpec(bits, iv));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e.getMessage());
        }
    }
}
