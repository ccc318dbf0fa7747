package NordeLio;

import java.util.ArrayList;

/**
 * SEQUENCE OF / SET OF: the elements made by newElement, decoded one after another until the
 * content ends. Encoding keeps their order.
 */
abstract class SequenceDecoder extends StreamDecoder
{
  protected ArrayList<StreamDecoder> elements = new ArrayList<>();
  private StreamDecoder current;

  protected abstract StreamDecoder newElement();

  @Override
  protected int decodeContent(byte[] buf, int off)
  {
    // Decodes as many whole elements as the buffer holds. An element that is only partly read
    // stays in current and goes on at the next call.
    while (true) {
      if (current == null) {
        if (atEnd(buf, off)) {
          return completeDecode(buf, off);
        }
        // With at most one byte left, no new element is started, and the call waits for more
        // input.
        if (off + 1 >= buf.length) {
          return off;
        }
        current = newElement();
      }
      off = current.decode(buf, off);
      if (!current.decoded) {
        return off;
      }
      elements.add(current);
      current = null;
    }
  }

  @Override
  public void encode(OutputBuffer out) throws DecodeException
  {
    OutputBuffer content = new OutputBuffer();
    for (StreamDecoder element : elements) {
      element.encode(content);
    }
    // All elements are encoded into content first, so it is whole before the tag wraps it.
    content.wrap(tag);
    out.write(content.toByteArray());
  }
}
