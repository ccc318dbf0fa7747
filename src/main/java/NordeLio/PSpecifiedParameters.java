package NordeLio;

/**
 * The label of id-pSpecified (RFC 4055): an OCTET STRING, kept as raw content.
 */
class PSpecifiedParameters extends StreamDecoder
{
  public PSpecifiedParameters()
  {
    // 4 is the universal OCTET STRING tag.
    tag = 4;
  }
}
