/*
 * Reads values from a byte array through one cursor, which each read moves forward by the width it
 * read. Integers come in big-endian or little-endian order, and each byte is masked to unsigned
 * before it is combined. Reads index the array directly, so reading past its end throws
 * ArrayIndexOutOfBoundsException.
 */
package NordeLio;

class ByteBufferReader
{
    private final byte[] data;
    private final int limit;
    private int position;

    /**
     * The cursor starts at offset, and the array is kept rather than copied, so later changes to
     * it show up in later reads.
     */
    protected ByteBufferReader(final byte[] data, final int offset, final int length)
    {
        this.data = data;
        this.position = offset;
        this.limit = this.position + length;
    }

    protected void setPosition(final int offset) { this.position = offset; }
    protected int getPosition() { return this.position; }
    protected byte[] getData() { return this.data; }

    /**
     * Returns the byte sign-extended, so 0xFF reads as -1, unlike the masked reads below.
     */
    protected int readInt8() { return this.data[this.position++]; }
    protected int readUnsignedShortBE()
    {
        // Example: bytes 0x12 0x34 give 0x1234 = 4660, while the little-endian read of the same
        // bytes gives 0x3412.
        int value = (this.data[this.position] & 0xFF) << 8;
        value |= (this.data[this.position + 1] & 0xFF);
        this.position += 2;
        return value;
    }
    protected int readUnsignedShortLE()
    {
        int value = (this.data[this.position] & 0xFF);
        value |= (this.data[this.position + 1] & 0xFF) << 8;
        this.position += 2;
        return value;
    }
    protected int readUnsignedMediumBE()
    {
        int value = (this.data[this.position] & 0xFF) << 16;
        value |= (this.data[this.position + 1] & 0xFF) << 8;
        value |= (this.data[this.position + 2] & 0xFF);
        this.position += 3;
        return value;
    }
    protected int readIntBE()
    {
        // The top byte shifted by 24 can set the sign bit, so bytes 0x80 0 0 0 read as
        // Integer.MIN_VALUE.
        int value = (this.data[this.position] & 0xFF) << 24;
        value |= (this.data[this.position + 1] & 0xFF) << 16;
        value |= (this.data[this.position + 2] & 0xFF) << 8;
        value |= (this.data[this.position + 3] & 0xFF);
        this.position += 4;
        return value;
    }
    protected int readIntLE()
    {
        int value = (this.data[this.position] & 0xFF);
        value |= (this.data[this.position + 1] & 0xFF) << 8;
        value |= (this.data[this.position + 2] & 0xFF) << 16;
        value |= (this.data[this.position + 3] & 0xFF) << 24;
        this.position += 4;
        return value;
    }
    protected long readLongLE()
    {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // The cast to long comes before the shift because an int shift by 56 would wrap to 24;
            // byte i lands at bits 8i.
            value |= ((long) (this.data[this.position + i] & 0xFF)) << (8 * i);
        }
        this.position += 8;
        return value;
    }
    protected byte readByte() { return this.data[this.position++]; }
    protected byte[] readBytes(final int length)
    {
        // Returns a new array of length bytes; a negative length throws
        // NegativeArraySizeException.
        byte[] ret = new byte[length];
        System.arraycopy(this.data, this.position, ret, 0, length);
        this.position += length;
        return ret;
    }
    /**
     * Moves the cursor without reading, and a negative count moves it back.
     */
    protected void skip(final int bytes) { this.position += bytes; }}
