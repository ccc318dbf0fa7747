package NordeLio;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayDeque;

/**
 * DER writer. Writes go into the innermost constructed element opened with beginTag, which endTag
 * closes; wrap puts everything written so far inside one element.
 */
class OutputBuffer
{
  /**
   * The bottom entry is the top-level output. Each beginTag pushes a level, and its tag waits in
   * openTags until endTag.
   */
  private final ArrayDeque<ByteArrayOutputStream> open = new ArrayDeque<>();
  private final ArrayDeque<Integer> openTags = new ArrayDeque<>();

  public OutputBuffer()
  {
    // The constructor's level keeps open non-empty as long as endTag and wrap are never called
    // more often than begun.
    open.push(new ByteArrayOutputStream());
  }

  /** Writes bytes as they are. */
  public void write(byte[] bytes)
  {
    open.peek().writeBytes(bytes);
  }

  /** Writes one element: the tag, the DER length and the content. */
  public void writeTagged(byte[] content, int tag)
  {
    ByteArrayOutputStream out = open.peek();
    // ByteArrayOutputStream writes only the low byte, so the tag must fit in one octet.
    out.write(tag);
    int len = content.length;
    if (len >= 0x80) {
      // count is the number of bytes in len. Worked: 200 is written as 81 C8 and 300 as 82 01 2C;
      // lengths under 0x80 take one byte.
      int count = (32 - Integer.numberOfLeadingZeros(len) + 7) / 8;
      out.write(0x80 | count);
      for (int i = count - 1; i >= 0; i--) {
        // Each write keeps only the low 8 bits of the shifted length, giving big-endian bytes.
        out.write(len >>> (8 * i));
      }
    } else {
      out.write(len);
    }
    out.writeBytes(content);
  }

  public void writeInteger(int value)
  {
    // BigInteger gives the shortest two's complement form; for example, 128 becomes 00 80 so it
    // stays positive.
    writeTagged(BigInteger.valueOf(value).toByteArray(), 2);
  }

  public void writeOid(String oid)
  {
    writeTagged(ObjectIdentifier.toContent(oid), 6);
  }

  public void beginTag(int tag)
  {
    openTags.push(tag);
    open.push(new ByteArrayOutputStream());
  }

  public void endTag()
  {
    // Every endTag must pair with an earlier beginTag; otherwise openTags.pop throws
    // NoSuchElementException.
    byte[] content = open.pop().toByteArray();
    writeTagged(content, openTags.pop());
  }

  public void beginSequence()
  {
    beginTag(0x30);
  }

  public void endSequence()
  {
    endTag();
  }

  /** Puts everything written so far inside one element with the given tag. */
  public void wrap(int tag)
  {
    // The current level is swapped for a fresh one at the same depth. Inside an open tag, this
    // wraps only that tag's content written so far.
    byte[] content = open.pop().toByteArray();
    open.push(new ByteArrayOutputStream());
    writeTagged(content, tag);
  }

  /** Opens a constructed element with the indefinite length (BER); endIndefinite closes it. */
  public void beginIndefinite(int tag)
  {
    // A length octet of 0x80 marks an indefinite length.
    write(new byte[] {(byte) tag, (byte) 0x80});
  }

  /** Writes the end-of-contents octets that close the element opened last with beginIndefinite. */
  public void endIndefinite()
  {
    // These are the two zero end-of-contents octets.
    write(new byte[2]);
  }

  public byte[] toByteArray()
  {
    // This returns only the innermost level, so call it after every tag is closed to get the whole
    // output.
    return open.peek().toByteArray();
  }
}
