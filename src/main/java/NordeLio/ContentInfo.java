package NordeLio;

/**
 * CMS / PKCS#7 ContentInfo: SEQUENCE { contentType OID, content [0] EXPLICIT ANY OPTIONAL }.
 */
class ContentInfo extends StreamDecoder
{
  ObjectIdentifier contentType = new ObjectIdentifier();
  SequenceValue content = new SequenceValue();

  public ContentInfo()
  {
    tag = 48;
  }

  @Override
  protected int decodeContent(byte[] buf, int off)
  {
    off = contentType.decode(buf, off);
    if (!contentType.decoded) {
      return off;
    }
    if (content.headerLength == 0 && atEnd(buf, off)) {
      content.setPresent(false);
    }
    if (content.isPresent()) {
      off = content.decode(buf, off);
      if (!content.decoded) {
        return off;
      }
    }
    return completeDecode(buf, off);
  }

  @Override
  public void encode(OutputBuffer out) throws DecodeException
  {
    OutputBuffer data = new OutputBuffer();
    contentType.encode(data);
    if (content.isPresent()) {
      content.encode(data);
    }
    data.wrap(tag);
    out.write(data.toByteArray());
  }
}
