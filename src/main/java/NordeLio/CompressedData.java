package NordeLio;

/**
 * CMS CompressedData (RFC 3274): SEQUENCE { version 0, the compression AlgorithmIdentifier, the
 * encapsulated content }.
 */
class CompressedData extends StreamDecoder {
    final DigestAlgorithmInfo compressionAlgorithm = new DigestAlgorithmInfo();
    final ContentInfo encapsulatedContent = new ContentInfo();

    CompressedData() {
        // 48 is 0x30, the tag of a constructed SEQUENCE.
        tag = 48;
    }

    /** Writes this with an indefinite length, as ContentInfo.encodeStreamed does; returns the content's offset. */
    int encodeStreamed(OutputBuffer out) {
        out.beginIndefinite(tag);
        out.writeInteger(0);
        compressionAlgorithm.encode(out);
        // Passes up the offset of the inner placeholder, where the streamed content goes.
        int offset = encapsulatedContent.encodeStreamed(out);
        out.endIndefinite();
        return offset;
    }
}
