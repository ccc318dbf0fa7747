/*
 * Computes a running Adler-32 checksum: update folds bytes into two sums kept modulo 65521, and
 * getValue or toBytes read them without resetting, so one instance covers one stream.
 */
package NordeLio;

public class Adler32Checksum implements ChecksumAlgorithm
{
    int modulus;
    int sum1;
    int sum2;
    
    public Adler32Checksum() {
        this.modulus = 65521;
        this.sum1 = 1;
        this.sum2 = 0;
    }
    
    @Override
    public void update(final byte[] buffer, final int start, final int length) {
        for (int i = start; i < start + length; ++i) {
            this.sum1 = (this.sum1 + (buffer[i] & 0xFF)) % this.modulus;
            this.sum2 = (this.sum2 + this.sum1) % this.modulus;
        }
    }
    
    @Override
    public long getValue() {
        // Example: after the single byte 0x61, sum1 and sum2 are both 98, giving 98 * 65536 + 98 =
        // 6422626.
        return ((long) this.sum2 << 16) + this.sum1;
    }
    
    // checksum as four big-endian bytes
    public byte[] toBytes() {
        final long checksum = this.getValue();
        final byte[] bytes = { 0, 0, 0, 0 };
        for (int i = 0; i < 4; ++i) {
            bytes[i] = (byte)(checksum >> 8 * (3 - i) & 0xFFL);
        }
        return bytes;
    }
}
