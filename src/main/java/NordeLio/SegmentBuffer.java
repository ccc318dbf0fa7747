package NordeLio;

import java.io.ByteArrayOutputStream;

/**
 * Gathers the bytes of one block.
 */
class SegmentBuffer extends ByteArrayOutputStream {
    /**
     * A new copy of the bytes gathered so far, so later writes to the buffer do not change an
     * array already returned.
     */
    public byte[] toBytes() {
        return toByteArray();
    }
}
