package NordeLio;

/**
 * A running checksum over bytes.
 */
interface ChecksumAlgorithm
{
    /**
     * Adds length bytes of buffer from start to the running value.
     */
    void update(byte[] buffer, int start, int length);

    long getValue();
}
