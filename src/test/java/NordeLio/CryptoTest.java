/*
 * Checks the crypto classes against fixed test vectors and against the JDK's own providers:
 * HMAC-SHA-384, Adler-32, RSA encryption and signatures, DSA, EC key rebuilding, AES-CBC,
 * CipherInitializer and a 64-bit block cipher. Helpers turn strings and fills into byte arrays and
 * generate JDK key pairs. They copy those pairs into a key object's publicKey and privateKey
 * fields and verify signatures with java.security.Signature. Each round trip is therefore checked
 * both inside the classes and by an independent implementation. Two tests initialize the driver
 * class first, because their names tie the sources they use to that driver's provider.
 */
package NordeLio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import org.junit.jupiter.api.Test;

class CryptoTest {
    /**
     * Lower-case hex with no delimiters, which is how every expected value below is written, so
     * formatted output can be compared as a string.
     */
    private static final HexFormat HEX = HexFormat.of();

    /**
     * Every test string here is plain ASCII, so these bytes are the same as the UTF-8 ones.
     */
    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Returns n bytes, each set to the low 8 bits of b. For example, fill(20, 0x0b) gives twenty
     * 0x0b bytes, and 0xff becomes the byte -1, which is still the wanted bit pattern.
     */
    private static byte[] fill(int n, int b) {
        byte[] a = new byte[n];
        Arrays.fill(a, (byte) b);
        return a;
    }

    /**
     * Each call draws fresh random keys, so the tests built on it check round trips and JDK
     * agreement rather than fixed outputs.
     */
    private static KeyPair keyPair(String algorithm, int bits) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance(algorithm);
        g.initialize(bits);
        return g.generateKeyPair();
    }

    /**
     * Copies the pair into the key object's public fields and returns that same object, so it can
     * be passed inline to setSettings or init. The type parameter keeps the caller's subclass,
     * such as CipherSettings.
     */
    private static <T extends AsymmetricKeyData> T withKeys(T key, KeyPair pair) {
        key.publicKey = pair.getPublic();
        key.privateKey = pair.getPrivate();
        return key;
    }

    /**
     * A true result shows the signature bytes are in the format the JDK expects for that algorithm
     * name, not just in one the class under test accepts.
     */
    private static boolean jdkVerifies(String algorithm, PublicKey key, byte[] data, byte[] signature) throws Exception {
        Signature jdk = Signature.getInstance(algorithm);
        jdk.initVerify(key);
        jdk.update(data);
        return jdk.verify(signature);
    }

    @Test
    void hmacSha384MatchesRfc4231() throws Exception {
        // Sha384Digest built with a key acts as the keyed hash here: a 20-byte key of 0x0b over
        // the ASCII text must give exactly this tag.
        assertEquals("afd03944d84895626b0825f4ab46907f15f9dadbe4101ec682aa034c7cebc59cfaea9ea9076ede7f4af152e8b2fa9cb6",
            HEX.formatHex(new Sha384Digest(fill(20, 0x0b)).computeHash(ascii("Hi There"))));
        // case 6: a key longer than the block is hashed first
        assertEquals("4ece084485813e9088d2c63a041bc5b44f9ef1012a2b588f3cd11f05033ac4c60c2ef6ab4030fe8296248df163f44952",
            HEX.formatHex(new Sha384Digest(fill(131, 0xaa)).computeHash(ascii("Test Using Larger Than Block-Size Key - Hash Key First"))));
    }

    @Test
    void hmacHashesTwiceInARowOnOneObject() throws Exception {
        // Both calls below must give the same output, which shows computeHash starts fresh each
        // time instead of carrying the first input into the second.
        Sha384Digest hmac = new Sha384Digest();
        String empty = "6c1f2ee938fad2e24bd91298474382ca218c75db3d83e114b3d4367776d14d3551289e75e8209cd4b792302840234adc";
        assertEquals(empty, HEX.formatHex(hmac.computeHash(new byte[0])));
        assertEquals(empty, HEX.formatHex(hmac.computeHash(new byte[0])));
    }

    @Test
    void hmacOfAnUnlistedHashFails() {
        // An anonymous subclass lets HmacDigest be constructed directly. The constructor itself
        // throws for the unsupported name, and the message repeats that name.
        CryptoException e = assertThrows(CryptoException.class, () -> new HmacDigest("MD2", null) { });
        assertEquals("Keyed hash algorithm MD2 is not supported.", e.getMessage());
    }

    @Test
    void adler32OfWikipedia() {
        Adler32Checksum sum = new Adler32Checksum();
        // The second update takes 5 bytes from index 1 of "-pedia", which is "pedia", so the
        // checksum covers "Wikipedia" fed in two pieces.
        sum.update(ascii("Wiki"), 0, 4);
        sum.update(ascii("-pedia"), 1, 5);
        assertEquals(0x11E60398L, sum.getValue());
        // toBytes returns the 32-bit value big-endian, with the high byte first.
        assertArrayEquals(HEX.parseHex("11e60398"), sum.toBytes());
        Adler32Checksum big = new Adler32Checksum();
        // 100000 bytes of 0xff push the running sums far past the Adler-32 modulus, so this checks
        // the reduction and not just small sums.
        big.update(fill(100000, 0xff), 0, 100000);
        assertEquals(0x149A302CL, big.getValue());
    }

    @Test
    void rsaEncryptsDecryptsAndSignsForTheJdk() throws Exception {
        KeyPair pair = keyPair("RSA", 2048);
        RsaCipher rsa = new RsaCipher();
        rsa.setSettings(withKeys(new CipherSettings(), pair));
        byte[] text = ascii("hello");
        // With the padding flag false and null hash names, the class's own encrypt and decrypt
        // must round-trip.
        assertArrayEquals(text, rsa.decrypt(rsa.encrypt(text, false, null, null, null), false, null, null, null));
        Cipher oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        oaep.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // With the OAEP flag set and SHA256 and SHA-1 as the hash names, the output must decrypt
        // with the JDK's OAEPWithSHA-256AndMGF1Padding. That JDK transform uses SHA-1 for MGF1 by
        // default.
        assertArrayEquals(text, oaep.doFinal(rsa.encrypt(text, true, null, "SHA256", "SHA-1")));

        // sign takes the hash name SHA256 while verify below takes SHA-256, so both spellings must
        // work. The JDK check proves the signature is in the standard PKCS#1 form.
        byte[] signature = rsa.sign(text, "SHA256", false, null, 0);
        assertTrue(jdkVerifies("SHA256withRSA", pair.getPublic(), text, signature));
        assertTrue(rsa.verify(signature, text, "SHA-256", false, null, 0, true));
        // Changing a single letter of the data must make verification fail.
        assertFalse(rsa.verify(signature, ascii("hellO"), "SHA-256", false, null, 0, true));
    }

    @Test
    void dsaSignsAndVerifies() throws Exception {
        KeyPair pair = keyPair("DSA", 2048);
        DsaSignatureProvider dsa = new DsaSignatureProvider();
        dsa.init(withKeys(new AsymmetricKeyData(), pair));
        // The last argument, 2048, matches the size of the generated DSA pair.
        byte[] signature = dsa.sign(ascii("abc"), "SHA256", 2048);
        assertTrue(dsa.verify(signature, ascii("abc"), "SHA-256"));
        assertFalse(dsa.verify(signature, ascii("abd"), "SHA-256"));
        // The JDK accepting the same bytes shows the signature uses the encoding that
        // SHA256withDSA expects.
        assertTrue(jdkVerifies("SHA256withDSA", pair.getPublic(), ascii("abc"), signature));
    }

    @Test
    void ecP256KeyIsRecognisedByItsCurve() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        // The JDK-generated P-256 key supplies both the curve parameters and the point that the
        // EcKeyData fields are filled from.
        ECPublicKey jdk = (ECPublicKey) g.generateKeyPair().getPublic();
        EcKeyData key = new EcKeyData();
        key.curveId = EcKeyData.curveIdFromSpec(jdk.getParams());
        assertEquals("nistp256", EcKeyData.curveNameOf(key.curveId));
        key.publicX = jdk.getW().getAffineX();
        key.publicY = jdk.getW().getAffineY();
        // init builds publicKey from curveId and the two affine coordinates. Comparing the encoded
        // form with the JDK key's checks curve and point together.
        key.init(null);
        assertArrayEquals(jdk.getEncoded(), key.publicKey.getEncoded());
        // A fresh EcKeyData with no curve or point set must fail init with a DecodeException of
        // code 280.
        assertEquals(280, assertThrows(DecodeException.class, () -> new EcKeyData().init(null)).getCode());
    }

    @Test
    void aesCbcMatchesNistVector() throws Exception {
        byte[] plain = HEX.parseHex("6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51");
        BlockCipherEngine aes = new BlockCipherEngine("aes", "SunJCE");
        aes.setKey(HEX.parseHex("2b7e151628aed2a6abf7158809cf4f3c"));
        aes.setIv(HEX.parseHex("000102030405060708090a0b0c0d0e0f"));
        // The plaintext is two 16-byte blocks. Only the first 32 output bytes are compared, so any
        // padding block after them is not checked against the vector.
        byte[] sealed = aes.createEncryptor().transformFinalBlock(plain, 0, plain.length);
        assertEquals("7649abac8119b246cee98e9b12e9197d5086cb9b507219ee95db113a917678b2", HEX.formatHex(sealed, 0, 32));
        // Decrypting the whole output, padding included, must give back exactly the two blocks.
        assertArrayEquals(plain, aes.createDecryptor().transformFinalBlock(sealed, 0, sealed.length));
    }

    /**
     * Builds a new CipherInitializer for each call and runs the whole input through its
     * transformer in one final call, so encryption and decryption state never mix.
     */
    private static byte[] run(String algorithm, byte[] key, byte[] iv, boolean encrypt, byte[] data) throws Exception {
        CipherInitializer init = new CipherInitializer();
        // The zeros and the empty options string pass no block size or options. The refusal test
        // below shows that the options string can carry BlockSize=.
        init.initCipher(algorithm, key, iv, encrypt, 0, 0, "");
        return init.transformer.transformFinalBlock(data, 0, data.length);
    }

    @Test
    void cipherInitializerEncryptsAndDecryptsWithTheDriversProvider() throws Exception {
        // Initializing the driver class runs its static setup before the initializer picks a
        // provider.
        Class.forName("cdata.jdbc.excelonline.ExcelOnlineDriver");
        byte[] text = ascii("attack at dawn, attack at dusk");
        Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding");
        jdk.init(Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(fill(16, 1), "AES"), new javax.crypto.spec.IvParameterSpec(fill(16, 2)));
        // The result must equal the JDK's AES/CBC/PKCS5Padding output for the same key and IV, so
        // the name aes selects CBC with that padding here.
        assertArrayEquals(jdk.doFinal(text), run("aes", fill(16, 1), fill(16, 2), true, text));
        // Each row is algorithm, key length and IV length: a 24-byte key with an 8-byte IV for
        // tripledes, and 16 and 12 bytes for both AES modes.
        String[][] cases = {{"tripledes", "24", "8"}, {"aes-gcm", "16", "12"}, {"aes-ccm", "16", "12"}};
        for (String[] c : cases) {
            // The key is the first n ASCII bytes of the 24-character string. For example, the AES
            // modes get the 16 bytes 0123456789abcdef.
            byte[] key = Arrays.copyOf(ascii("0123456789abcdefghijklmn"), Integer.parseInt(c[1]));
            byte[] iv = fill(Integer.parseInt(c[2]), 4);
            // These modes are checked only as round trips, and the algorithm name is the failure
            // message.
            assertArrayEquals(text, run(c[0], key, iv, false, run(c[0], key, iv, true, text)), c[0]);
        }
    }

    @Test
    void cipherInitializerRefusesUnknownAlgorithmsAndBlockSizes() {
        CipherInitializer init = new CipherInitializer();
        CryptoException e = assertThrows(CryptoException.class, () -> init.initCipher("blowfish", new byte[16], new byte[0], true, 0, 0, ""));
        assertEquals("Could not create symmetric algorithm: \"blowfish\" not supported.", e.getMessage());
        // The error names 64 even though 128 is passed as the block-size argument, so the
        // BlockSize entry in the options string is what gets checked.
        e = assertThrows(CryptoException.class, () -> init.initCipher("AES", new byte[16], new byte[16], true, 128, 0, "BlockSize=64,Junk"));
        assertEquals("Block size 64 is not supported by AES.", e.getMessage());
    }

    @Test
    void rc2BlockMatchesRfc2268() throws Exception {
        // A 16-byte key and an 8-byte zero IV. One zero block must encrypt to the fixed 8 bytes
        // below.
        CipherEngine rc2 = new BlockCipherSpec().createEncryptor(HEX.parseHex("88bca90e90875a7f0f79c384627bafb2"), new byte[8]);
        assertEquals("2269552ab0f85ca6", HEX.formatHex(rc2.transformFinalBlock(new byte[8], 0, 8)));
        // setKeyBytes refuses a 5-byte key.
        assertThrows(CryptoException.class, () -> new BlockCipherSpec().setKeyBytes(new byte[5]));
    }

    @Test
    void secureRandomAndDefaultKeysFromTheDriversProvider() throws Exception {
        Class.forName("cdata.jdbc.excelonline.ExcelOnlineDriver");
        for (String algorithm : new String[] {"default", "NonceAndIV"}) {
            byte[] b = new byte[32];
            // Each named source must fill 32 bytes with something other than all zeros.
            new SecureRandomSource(algorithm).nextBytes(b);
            assertFalse(Arrays.equals(new byte[32], b), algorithm);
        }
        BlockCipherSpec spec = new BlockCipherSpec();
        // generateKey with no arguments must leave a 16-byte key in the key field.
        spec.generateKey();
        assertEquals(16, spec.key.length);
    }
}
