/*
 * Checks the DER and BER element classes by decoding fixed byte strings and encoding them back to
 * the same bytes. The cases are algorithm identifiers with and without parameters, an optional
 * second element, a private-key structure read back by the JDK, an indefinite-length SET fed one
 * byte at a time, and the layers of a PKCS12 file written by the JDK KeyStore. Any BaseHandler is
 * encoded into an OutputBuffer. Decoding either takes a whole array through decodeAll or resumes
 * at an offset through decode, which returns the offset after what it consumed. Type errors and
 * truncated input surface as DecodeException.
 */
package NordeLio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class DerCodecTest {
    private static final HexFormat HEX = HexFormat.of();
    /**
     * A 32-byte private key value. It is only placed into an encoding and read back, never used to
     * sign.
     */
    private static final String ED_KEY = "d4ee72dbf913584ad5b6d8f1f769f8ad3afe7c28cbf1d4fbe097a88f44755842";

    private static byte[] encode(BaseHandler element) {
        OutputBuffer out = new OutputBuffer();
        element.encode(out);
        return out.toByteArray();
    }

    /**
     * Decodes the hex and asserts that encoding gives exactly the same hex back, so every call is
     * also a round-trip check.
     */
    private static DigestAlgorithmInfo algorithm(String hex) {
        DigestAlgorithmInfo a = new DigestAlgorithmInfo();
        a.decodeAll(HEX.parseHex(hex));
        assertEquals(hex, HEX.formatHex(encode(a)));
        return a;
    }

    @Test
    void algorithmIdentifierWithAndWithoutParameters() {
        // The first form ends in 0500, an explicit NULL, which must count as present parameters.
        // The second omits it and must come back with none.
        DigestAlgorithmInfo sha256 = algorithm("300d06096086480165030402010500");
        assertEquals("2.16.840.1.101.3.4.2.1", sha256.algorithm.oid);
        assertTrue(sha256.parameters.isPresent());
        assertFalse(algorithm("300b0609608648016503040201").parameters.isPresent());
        // Here the parameters are themselves an OID, so the parameters field holds an
        // ObjectIdentifier.
        DigestAlgorithmInfo ec = algorithm("301306072a8648ce3d020106082a8648ce3d030107");
        assertEquals("1.2.840.10045.3.1.7", ((ObjectIdentifier) ec.parameters).oid);
    }

    @Test
    void pairWithoutSecondElementEncodesWithoutIt() {
        byte[] der = HEX.parseHex("300b0609608648016503040201");
        PairSequenceCodec pair = new PairSequenceCodec();
        pair.decodeAll(der);
        assertFalse(pair.second.isPresent());
        // Encoding the pair must not add an empty second element.
        assertArrayEquals(der, encode(pair));
    }

    @Test
    void oneAsymmetricKeyWithAndWithoutPublicKey() throws Exception {
        // AlgorithmIdentifier serves as the private-key structure here: an algorithm OID,
        // privateKey, and an optional publicKey.
        AlgorithmIdentifier key = new AlgorithmIdentifier();
        key.algorithm = "1.3.101.112";
        key.privateKey = HEX.parseHex(ED_KEY);
        // Without a public key, the version is 0 (020100). The 32 key bytes sit in an OCTET STRING
        // (0420) nested inside another one (0422), and the outer SEQUENCE is 0x2e (46) bytes.
        assertEquals("302e020100300506032b65700422042" + "0" + ED_KEY, HEX.formatHex(encode(key)));
        key.publicKey = HEX.parseHex("0019bf44096984cdfe8541bac167dc3b96c85086aa30b6b6cb0c5c38ad703166e1");
        byte[] v2 = encode(key);
        // Adding the public key switches the version to 1 and grows the SEQUENCE to 0x51 (81)
        // bytes.
        assertEquals("3051020101", HEX.formatHex(v2, 0, 5));
        // The JDK must accept the version-1 encoding as an Ed25519 PKCS#8 key. A parse failure
        // throws and fails the test.
        KeyFactory.getInstance("Ed25519").generatePrivate(new PKCS8EncodedKeySpec(v2));
    }

    @Test
    void decodingResumesAtEveryByteBoundary() {
        String attribute = "302306092a864886f70d010915311604148f6f2cd5bd4d5fe3a3c4ef1f2c6a3f4d19e47b42";
        // 3180 opens a SET of indefinite length, and 0000 closes it.
        byte[] ber = HEX.parseHex("3180" + attribute + "0000");
        SetOfAttributeValues set = new SetOfAttributeValues();
        int off = 0;
        // The same decoder gets every prefix from empty to full, each time resuming at the offset
        // it returned before. decoded must stay false until the last byte arrives.
        for (int n = 0; n <= ber.length; n++) {
            off = set.decode(Arrays.copyOf(ber, n), off);
            assertEquals(n == ber.length, set.decoded);
        }
        assertEquals(ber.length, off);
        assertEquals(1, set.elements.size());
        // The indefinite header is kept in lengthBytes. Encoding still writes the definite length
        // 0x25 (37), which is the 2 header bytes plus 35 content bytes of the one attribute.
        assertArrayEquals(HEX.parseHex("3180"), set.lengthBytes);
        assertEquals("3125" + attribute, HEX.formatHex(encode(set)));
    }

    @Test
    void setOfReadsItsLengthAtItsOwnHeader() {
        // The header 3100 declares no content, so decode must stop after those 2 bytes and not
        // take the 04 84 element that follows into the set.
        assertEquals(2, new SetOfAttributeValues().decode(HEX.parseHex("3100048400000001aa"), 0));
    }

    @Test
    void pkcs12AuthenticatedSafeAndBagAttributesRoundTrip() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        char[] password = "pw".toCharArray();
        store.setEntry("k1", new KeyStore.SecretKeyEntry(new SecretKeySpec(new byte[16], "AES")), new KeyStore.PasswordProtection(password));
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        store.store(file, password);

        // PFX ::= SEQUENCE { version, authSafe ContentInfo (data), macData }
        StreamDecoder pfx = new StreamDecoder();
        pfx.decodeAll(file.toByteArray());
        ContentInfo authSafe = new ContentInfo();
        // The ContentInfo starts after the version INTEGER; decoding that INTEGER returns the
        // offset just past it.
        authSafe.decode(pfx.value, new IntegerValueField().decode(pfx.value, 0));
        // The data content's inner value holds the AuthenticatedSafe bytes.
        byte[] safe = authSafe.content.inner.value;
        ContentInfosSequence infos = new ContentInfosSequence();
        infos.decodeAll(safe);
        ContentInfo data = (ContentInfo) infos.elements.get(0);
        // The first ContentInfo must have the id-data content type.
        assertEquals("1.2.840.113549.1.7.1", data.contentType.oid);
        // Encoding the parsed sequence must reproduce the JDK's bytes exactly.
        assertArrayEquals(safe, encode(infos));

        // SafeContents ::= SEQUENCE OF SafeBag { bagId, [0] bagValue, bagAttributes SET OF Attribute }
        StreamDecoder bags = new StreamDecoder();
        // bags is the SafeContents sequence, and bag is its first SafeBag.
        bags.decodeAll(data.content.inner.value);
        StreamDecoder bag = new StreamDecoder();
        bag.decodeAll(bags.value);
        // Skips bagId and the [0] bagValue. start is the offset where bagAttributes begin.
        int start = new SequenceValue().decode(bag.value, new ObjectIdentifier().decode(bag.value, 0));
        SetOfAttributeValues attributes = new SetOfAttributeValues();
        // The attribute set must run exactly to the end of the bag.
        assertEquals(bag.value.length, attributes.decode(bag.value, start));
        assertEquals(2, attributes.elements.size());
        DecodeStage friendlyName = (DecodeStage) attributes.elements.get(0);
        assertEquals("1.2.840.113549.1.9.20", ObjectIdentifier.toText(friendlyName.headerStage.value));
        // friendlyName is a BMPString, so its bytes are UTF-16BE and must read back as the alias
        // k1.
        assertEquals("k1", new String(friendlyName.bodyStage.elements.get(0).value, StandardCharsets.UTF_16BE));
        assertArrayEquals(Arrays.copyOfRange(bag.value, start, bag.value.length), encode(attributes));

        // Dropping the last byte must make decodeAll throw instead of returning a partial result.
        byte[] cut = Arrays.copyOf(safe, safe.length - 1);
        assertThrows(DecodeException.class, () -> new ContentInfosSequence().decodeAll(cut));
    }

    @Test
    void elementsAreCheckedByType() {
        DigestAlgorithmIdentifierSet set = new DigestAlgorithmIdentifierSet();
        // A StreamDecoder is not an allowed element of this set, so encoding fails with code 222.
        set.elements.add(new StreamDecoder());
        assertEquals(222, assertThrows(DecodeException.class, () -> encode(set)).getCode());
        // the inner element claims more bytes than its sequence holds
        assertThrows(DecodeException.class, () -> new DigestAlgorithmInfo().decodeAll(HEX.parseHex("3005060960864801650304020105")));
    }
}
