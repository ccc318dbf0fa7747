/*
 * Encodes its value as a single field under tag 2.
 */
package NordeLio;

class IntegerValueField extends StreamDecoder
{
  public IntegerValueField() {
    this.tag = 2;
  }
  
  @Override
  public void encode(OutputBuffer out) throws DecodeException
  {
    out.writeTagged(this.value, this.tag);
  }
}
