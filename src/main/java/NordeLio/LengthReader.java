package NordeLio;

/**
 * Reads the length octets of a BER/DER element.
 */
final class LengthReader
{
  /** Length modes: BER allows the indefinite form, DER does not. */
  static final int BER = 0;
  static final int DER = 1;
  static final int INDEFINITE = -1;
  /** Returned when buf ends before the length octets do. */
  static final int INCOMPLETE = -2;

  private LengthReader()
  {
  }

  /** The content length of the element whose identifier octet is at off. */
  static int readLength(byte[] buf, int off, int mode)
  {
    // The length octet follows a one-octet identifier at off, so off + 1 must be inside buf.
    if (off + 1 >= buf.length) {
      return INCOMPLETE;
    }
    int first = buf[off + 1] & 0xFF;
    // Short form: the octet is the length itself, 0 to 127.
    if (first < 0x80) {
      return first;
    }
    if (first == 0x80) {
      if (mode == DER) {
        throw new DecodeException("Indefinite length at offset " + off + " is not allowed in DER.");
      }
      return INDEFINITE;
    }
    // Long form: the low bits give how many length octets follow; at most 3 keeps the length
    // within 0xFFFFFF.
    int count = first & 0x7F;
    if (count > 3) {
      throw new DecodeException("Length of " + count + " octets at offset " + off + " is too long.");
    }
    // All count octets must be in buf, else the caller waits for more data.
    if (off + 1 + count >= buf.length) {
      return INCOMPLETE;
    }
    int len = 0;
    for (int i = 0; i < count; i++) {
      // Big-endian: octets 0x82 0x01 0x00 give a length of 256.
      len = len << 8 | buf[off + 2 + i] & 0xFF;
    }
    return len;
  }

  /** The size of the identifier and length octets of the element at off. */
  static int headerLength(byte[] buf, int off)
  {
    int first = buf[off + 1] & 0xFF;
    // 0x80, the indefinite form, has no extra octets; 0x82 gives a header of 4.
    return first > 0x80 ? 2 + (first & 0x7F) : 2;
  }
}
