package NordeLio;

import java.io.OutputStream;

/**
 * An output written across a layout of blocks, each of a known length.
 */
interface SegmentedOutput {
    long getPosition();

    void setPosition(long position);

    OutputStream asStream();

    long getBytesWritten();

    /** Where the blocks go: each is opened, given its bytes as they come, and stored once full. */
    interface BlockStore {
        /** A stream that also takes the block's bytes, or null. */
        OutputStream openBlock(int key, Object storeKey);

        /**
         * Takes length bytes of the array, starting at offset, as the next part of the block under
         * that key.
         */
        void writeBlock(int key, byte[] bytes, int offset, int length);

        void putBlock(int key, byte[] block);
    }

    /** The length and store key of each block. */
    interface SegmentSource {
        SegmentInfo getSegment(int key);
    }

    /**
     * Both fields are final, so a block's length and store key stay as first given.
     */
    final class SegmentInfo {
        final long length;
        final Object storeKey;

        SegmentInfo(long length, Object storeKey) {
            this.length = length;
            this.storeKey = storeKey;
        }
    }
}
