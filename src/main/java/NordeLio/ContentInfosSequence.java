/*
 * Encodes a sequence under tag 48 whose elements must all be ContentInfo objects; newElement
 * returns a new ContentInfo as the element type.
 */
package NordeLio;

class ContentInfosSequence extends SequenceDecoder
{
  public ContentInfosSequence()
  {
    this.tag = 48;
  }
  
  @Override
  public void encode(OutputBuffer out)
    throws DecodeException
  {
    // Elements are encoded into a scratch buffer, so out is written only after every element has
    // passed the type check.
    OutputBuffer data = new OutputBuffer();
    for (int index = 0; index < this.elements.size(); index++) {
      if ((this.elements.get(index) instanceof ContentInfo)) {
        this.elements.get(index).encode(data);
      } else {
        throw new DecodeException(222, "Type validation error in ContentInfos.");
      }
    }
    data.wrap(this.tag);
    out.write(data.toByteArray());
  }
  
  @Override
  protected StreamDecoder newElement()
  {
    return new ContentInfo();
  }
}
