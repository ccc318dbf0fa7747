package NordeLio;

import java.util.Arrays;

/**
 * One BER/DER element (tag, length, content), decoded resumably: decode(buf, off) may return
 * before the element is complete, and is then called again from the offset it returned once buf
 * holds more of the same data (while incomplete, it returns an offset where an element starts).
 * Subclasses decode their content in decodeContent and end it with completeDecode; as it is, the
 * content is kept as raw bytes in value and written back by encode.
 */
class BaseHandler
{
  private static final int NO_END = Integer.MAX_VALUE;
  /**
   * -1 cannot clash with a real end, because content offsets are never negative.
   */
  private static final int EOC_END = -1;
  /** End of the content being decoded on this thread: an offset, EOC_END (ends at 00 00) or NO_END. */
  private static final ThreadLocal<Integer> enclosingEnd = ThreadLocal.withInitial(() -> NO_END);

  /** The expected identifier octet, -1 for any (it then takes the one decoded). */
  protected int tag = -1;
  /** The content octets. */
  byte[] value;
  /**
   * Once set, decode returns at once with the offset it was given.
   */
  boolean decoded;
  boolean indefinite;
  /** Declared length: the content length, or -1 for the indefinite form. */
  int length;
  int lengthMode = LengthReader.BER;
  int headerLength;
  int contentLength;
  int contentStart;

  public int decode(byte[] buf, int off) throws DecodeException
  {
    if (decoded) {
      return off;
    }
    // headerLength stays 0 until the header has been read, so a resumed call skips this block.
    if (headerLength == 0) {
      int len = LengthReader.readLength(buf, off, lengthMode);
      if (len == LengthReader.INCOMPLETE) {
        // Returning off unchanged asks the caller to call again once buf holds more bytes.
        return off;
      }
      int t = buf[off] & 0xFF;
      // All five low bits set mark a multi-octet tag number, as in 0x1F or 0x3F.
      if ((t & 0x1F) == 0x1F) {
        throw new DecodeException("High tag numbers are not supported (offset " + off + ").");
      }
      if (tag >= 0 && t != tag) {
        throw new DecodeException("Expected tag " + tag + " but found " + t + " at offset " + off + ".");
      }
      // With tag -1 the handler adopts the tag it found, so the check above passes.
      tag = t;
      length = len;
      indefinite = len == LengthReader.INDEFINITE;
      headerLength = LengthReader.headerLength(buf, off);
      contentLength = indefinite ? 0 : len;
      contentStart = off + headerLength;
      int end = enclosingEnd.get();
      // Only a definite length inside a definite enclosing end can be checked; at the outermost
      // level or inside indefinite content there is no bound.
      if (!indefinite && end != NO_END && end != EOC_END && contentStart + len > end) {
        throw new DecodeException("The element at offset " + off + " runs past the end of its enclosing element.");
      }
    }
    // A resumed call may come back at the start of the element, before its content.
    off = Math.max(off, contentStart);
    int outer = enclosingEnd.get();
    // Nested handlers read this element's end through atEnd. The finally restores the outer end
    // even when decodeContent throws.
    enclosingEnd.set(indefinite ? EOC_END : contentStart + contentLength);
    try {
      return decodeContent(buf, off);
    } finally {
      enclosingEnd.set(outer);
    }
  }

  /** Decodes one whole element from data, which must hold all of it. */
  public int decodeAll(byte[] data) throws DecodeException
  {
    int end = decode(data, 0);
    if (!decoded) {
      throw new DecodeException("Unexpected end of data at offset " + end + ".");
    }
    return end;
  }

  /** Keeps the content as it is, once all of it is in buf; until then returns the element's start. */
  protected int decodeContent(byte[] buf, int off)
  {
    // For indefinite content the end lies after the 00 00 that closes it, including any nested
    // indefinite elements.
    int end = indefinite ? skipContent(buf, off) : off + contentLength;
    if (end < 0 || end > buf.length) {
      // Returning the element's start lets the caller resume from there. decode then moves off
      // past the header it already read.
      return contentStart - headerLength;
    }
    // The two end-of-contents octets are not kept, so contentLength afterwards excludes them.
    value = Arrays.copyOfRange(buf, off, indefinite ? end - 2 : end);
    contentLength = value.length;
    decoded = true;
    return end;
  }

  /** The offset after the end-of-contents octets that close the content at off, -1 when buf ends first. */
  private static int skipContent(byte[] buf, int off)
  {
    // Two bytes are needed to test for 00 00. A nested indefinite element is skipped by recursion.
    while (off + 1 < buf.length) {
      if (buf[off] == 0 && buf[off + 1] == 0) {
        return off + 2;
      }
      int len = LengthReader.readLength(buf, off, LengthReader.BER);
      if (len == LengthReader.INCOMPLETE) {
        return -1;
      }
      off += LengthReader.headerLength(buf, off);
      off = len == LengthReader.INDEFINITE ? skipContent(buf, off) : off + len;
      if (off < 0) {
        return -1;
      }
    }
    // buf ran out before the closing 00 00.
    return -1;
  }

  /** True when off is at the end of the content being decoded (for the indefinite form, at 00 00). */
  protected static boolean atEnd(byte[] buf, int off)
  {
    int end = enclosingEnd.get();
    if (end == EOC_END) {
      // A single trailing 00 is not yet the end; the second octet must be in buf.
      return off + 1 < buf.length && buf[off] == 0 && buf[off + 1] == 0;
    }
    // Outside any element (NO_END), nothing is ever at the end.
    return end != NO_END && off >= end;
  }

  /** Ends the content at off: consumes the end-of-contents octets or checks the length. */
  protected int completeDecode(byte[] buf, int off)
  {
    if (indefinite) {
      // With fewer than two bytes left, returning off makes the caller repeat this call when more
      // data arrives.
      if (off + 1 >= buf.length) {
        return off;
      }
      if (buf[off] != 0 || buf[off + 1] != 0) {
        throw new DecodeException("Expected end of contents at offset " + off + ".");
      }
      // For the indefinite form, contentLength becomes the measured length without the 00 00.
      contentLength = off - contentStart;
      off += 2;
    } else if (off != contentStart + contentLength) {
      throw new DecodeException("The content ends at offset " + off + " instead of " + (contentStart + contentLength) + ".");
    }
    decoded = true;
    return off;
  }

  /** The byte at off, -1 past the end of buf. */
  protected int readByte(byte[] buf, int off)
  {
    return off < buf.length ? buf[off] & 0xFF : -1;
  }

  public void encode(OutputBuffer out) throws DecodeException
  {
    // Writes value back under the decoded or preset tag.
    out.writeTagged(value, tag);
  }
}
