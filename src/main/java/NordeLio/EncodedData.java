package NordeLio;

/**
 * An encoding and the offset in it where streamed content belongs.
 */
class EncodedData {
    final byte[] bytes;
    /**
     * The index in bytes where streamed content is placed.
     */
    final int contentOffset;

    EncodedData(byte[] bytes, int contentOffset) {
        this.bytes = bytes;
        this.contentOffset = contentOffset;
    }
}
