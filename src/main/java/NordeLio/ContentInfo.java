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
    // 48: a constructed SEQUENCE.
    tag = 48;
  }

  @Override
  protected int decodeContent(byte[] buf, int off)
  {
    off = contentType.decode(buf, off);
    // Stops at an incomplete OID without reading the content.
    if (!contentType.decoded) {
      return off;
    }
    // The content is optional: when no header is read yet and the SEQUENCE ends here, it is marked
    // absent.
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

  /**
   * Encodes as BER with indefinite lengths, so that content of unknown length can be streamed
   * where a ContentPlaceholder stands; the placeholder's offset comes back with the encoding.
   */
  public EncodedData encode()
  {
    OutputBuffer out = new OutputBuffer();
    int offset = encodeStreamed(out);
    return new EncodedData(out.toByteArray(), offset);
  }

  /**
   * Writes this with indefinite lengths down to the placeholder, which becomes an open constructed
   * OCTET STRING (as eContent is), and returns its offset in out.
   */
  int encodeStreamed(OutputBuffer out)
  {
    out.beginIndefinite(tag);
    contentType.encode(out);
    out.beginIndefinite(content.tag);
    int offset;
    if (content.inner instanceof ContentPlaceholder) {
      // 0x24 is a constructed OCTET STRING, opened with an indefinite length to hold the pieces.
      out.beginIndefinite(0x24);
      // The offset is taken after the open header, where pieces are to go; it is closed right
      // away.
      offset = out.toByteArray().length;
      out.endIndefinite();
    } else {
      // Any inner other than a placeholder must be CompressedData, or the cast throws; its own
      // offset is passed up.
      offset = ((CompressedData) content.inner).encodeStreamed(out);
    }
    // Closes [0] and then the SEQUENCE, the reverse of the order they were opened.
    out.endIndefinite();
    out.endIndefinite();
    return offset;
  }
}
