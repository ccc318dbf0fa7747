/*
 * Decodes and encodes OBJECT IDENTIFIER elements: decoding turns the content octets into dotted
 * text in oid, and encoding goes through OutputBuffer.writeOid, which calls toContent.
 */
package NordeLio;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * OBJECT IDENTIFIER element (tag 6), held as dotted text in oid.
 */
class ObjectIdentifier extends StreamDecoder
{
  String oid;

  public ObjectIdentifier()
  {
    tag = 6;
  }

  @Override
  protected int decodeContent(byte[] buf, int off)
  {
    off = super.decodeContent(buf, off);
    if (decoded) {
      oid = toText(value);
    }
    return off;
  }

  @Override
  public void encode(OutputBuffer out) throws DecodeException
  {
    out.writeOid(oid);
  }

  /** The content octets of a dotted OID: the first two arcs in one number, then base 128. */
  static byte[] toContent(String oid)
  {
    String[] arcs = oid.split("\\.");
    if (arcs.length < 2) {
      throw new DecodeException("Invalid object identifier \"" + oid + "\".");
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 1; i < arcs.length; i++) {
      BigInteger arc = new BigInteger(arcs[i]);
      if (i == 1) {
        // The first two arcs share one number, 40 times the first plus the second, so 1.2 gives
        // 42.
        arc = arc.add(BigInteger.valueOf(40L * Integer.parseInt(arcs[0])));
      }
      // Emits base-128 groups from the highest down, with the high bit set on all but the last;
      // 840 gives 0x86 0x48.
      for (int shift = (arc.bitLength() - 1) / 7 * 7; shift >= 0; shift -= 7) {
        out.write(arc.shiftRight(shift).intValue() & 0x7F | (shift > 0 ? 0x80 : 0));
      }
    }
    return out.toByteArray();
  }

  static String toText(byte[] content)
  {
    StringBuilder text = new StringBuilder();
    BigInteger arc = BigInteger.ZERO;
    for (byte b : content) {
      arc = arc.shiftLeft(7).or(BigInteger.valueOf(b & 0x7F));
      if ((b & 0x80) == 0) {
        if (text.length() == 0) {
          // A first number of 80 or more means first arc 2, with the rest as the second arc; below
          // 80 it splits by 40, so 42 reads 1.2.
          int first = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
          text.append(first).append('.').append(arc.subtract(BigInteger.valueOf(40L * first)));
        } else {
          text.append('.').append(arc);
        }
        arc = BigInteger.ZERO;
      }
    }
    return text.toString();
  }
}
