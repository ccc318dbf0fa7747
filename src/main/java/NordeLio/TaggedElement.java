package NordeLio;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A node of a tagged value tree: a tag, flag bits, a value (the bytes of a string) and numbered
 * children. A node with neither value nor children is null.
 */
class TaggedElement {
  private static final int OCTET_STRING = 4;
  private static final int UTF8_STRING = 12;

  private long tag;
  private int flags;
  private byte[] value;
  private final ArrayList<TaggedElement> children = new ArrayList<>();

  public void setTag(long tag) {
    this.tag = tag;
  }

  /** The identifier octets of a tag number, packed into a long: one octet below 31, else 0x1F and base 128. */
  public long makeTag(long number) {
    if (number < 31) {
      return number;
    }
    long tag = 0x1F;
    for (int shift = (63 - Long.numberOfLeadingZeros(number)) / 7 * 7; shift >= 0; shift -= 7) {
      tag = tag << 8 | (number >>> shift & 0x7F) | (shift > 0 ? 0x80 : 0);
    }
    return tag;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  public boolean hasBit(int bit) {
    return (flags & 1 << bit) != 0;
  }

  /** Child i, null when there is none. */
  public TaggedElement child(int i) {
    return i < children.size() ? children.get(i) : null;
  }

  public void setChild(TaggedElement element, int i) {
    while (children.size() <= i) {
      children.add(null);
    }
    children.set(i, element);
  }

  public boolean isNull() {
    return value == null && children.isEmpty();
  }

  public void copyFrom(TaggedElement other) {
    tag = other.tag;
    flags = other.flags;
    value = other.value;
    children.clear();
    children.addAll(other.children);
  }

  /** A byte string (ISO 8859-1) node; null gives a null node. */
  public static TaggedElement encodeString(String s) {
    return leaf(OCTET_STRING, s == null ? null : s.getBytes(StandardCharsets.ISO_8859_1));
  }

  /** A UTF-8 text node; null gives a null node. */
  public static TaggedElement encodeText(String s) {
    return leaf(UTF8_STRING, s == null ? null : s.getBytes(StandardCharsets.UTF_8));
  }

  private static TaggedElement leaf(int tag, byte[] value) {
    TaggedElement e = new TaggedElement();
    e.tag = tag;
    e.value = value;
    return e;
  }

  public static String readString(TaggedElement e, String dflt) {
    return e == null || e.value == null ? dflt : new String(e.value, StandardCharsets.ISO_8859_1);
  }

  public static String readText(TaggedElement e, String dflt) {
    return e == null || e.value == null ? dflt : new String(e.value, StandardCharsets.UTF_8);
  }

  /** The name/value pairs held by e's children (child 0 the name, child 1 the value); empty for none. */
  public static Hashtable<String, String> readTable(TaggedElement e) {
    Hashtable<String, String> table = new Hashtable<>();
    for (int i = 0; e != null && i < e.children.size(); i++) {
      TaggedElement pair = e.children.get(i);
      if (pair != null) {
        table.put(readText(pair.child(0), ""), readText(pair.child(1), ""));
      }
    }
    return table;
  }
}
