package NordeLio;

/**
 * RSASSA-PSS-params (RFC 4055): SEQUENCE { hash, mask generation, salt length, trailer }, kept as raw content.
 */
class PssParameters extends StreamDecoder
{
  public PssParameters()
  {
    tag = 48;
  }
}
