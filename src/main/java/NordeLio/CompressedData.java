package NordeLio;

/**
 * CMS CompressedData (RFC 3274): version 0, the compression AlgorithmIdentifier and the
 * encapsulated content.
 */
class CompressedData {
    final Algorithm compressionAlgorithm = new Algorithm();
    final CmsContentInfo encapsulatedContent = new CmsContentInfo();

    void writeTo(CmsContentInfo.Writer out) {
        out.open(0x30);
        out.writePrimitive(0x02, new byte[] {0});
        CmsContentInfo.Writer algorithm = new CmsContentInfo.Writer();
        algorithm.writeOid(compressionAlgorithm.algorithm.value);
        if (compressionAlgorithm.parameters.present) {
            algorithm.writePrimitive(0x05, new byte[0]);
        }
        out.writePrimitive(0x30, algorithm.toByteArray());
        encapsulatedContent.writeTo(out, true);
        out.end();
    }

    /** AlgorithmIdentifier: the algorithm and, when present, NULL parameters. */
    static final class Algorithm {
        final CmsContentInfo.Field<String> algorithm = new CmsContentInfo.Field<>();
        final Parameters parameters = new Parameters();
    }

    static final class Parameters {
        private boolean present = true;

        void setPresent(boolean present) {
            this.present = present;
        }
    }
}
