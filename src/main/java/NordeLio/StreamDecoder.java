package NordeLio;

/**
 * An element inside a structure: of any type (ASN.1 ANY) as it is, and the base of the typed
 * elements. An element that is not required is absent when the enclosing content ends where it
 * would start.
 */
class StreamDecoder extends BaseHandler
{
  private boolean required = true;
  private boolean present = true;

  public void setRequired(boolean required)
  {
    this.required = required;
  }

  public void setPresent(boolean present)
  {
    this.present = present;
  }

  public boolean isPresent()
  {
    return present;
  }

  /** Marks the element as fully decoded. */
  public void markDecoded()
  {
    decoded = true;
  }

  @Override
  public int decode(byte[] buf, int off) throws DecodeException
  {
    // Only an optional element that is not yet decoded and has no header read checks for the end.
    // It is then marked absent and done, and off comes back unchanged, so nothing is consumed.
    if (!required && !decoded && headerLength == 0 && atEnd(buf, off)) {
      present = false;
      decoded = true;
      return off;
    }
    return super.decode(buf, off);
  }
}
