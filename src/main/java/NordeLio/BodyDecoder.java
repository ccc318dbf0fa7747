package NordeLio;

/**
 * The values of an attribute: a SET OF elements of any type.
 */
class BodyDecoder extends SequenceDecoder
{
  public BodyDecoder()
  {
    // 49 is 0x31, the constructed SET tag.
    tag = 49;
  }

  @Override
  protected StreamDecoder newElement()
  {
    return new StreamDecoder();
  }
}
