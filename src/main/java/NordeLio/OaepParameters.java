package NordeLio;

/**
 * RSAES-OAEP-params (RFC 4055): SEQUENCE { hash, mask generation, label source }, kept as raw content.
 */
class OaepParameters extends StreamDecoder
{
  public OaepParameters()
  {
    // 48 is 0x30, the DER SEQUENCE tag of the outer parameter SEQUENCE.
    tag = 48;
  }
}
