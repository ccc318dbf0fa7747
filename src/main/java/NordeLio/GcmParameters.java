package NordeLio;

/**
 * GCMParameters (RFC 5084): SEQUENCE { nonce OCTET STRING, icvLen INTEGER DEFAULT 12 }, kept as raw content.
 */
class GcmParameters extends StreamDecoder
{
  public GcmParameters()
  {
    // 48 is 0x30, the DER tag of a constructed SEQUENCE.
    tag = 48;
  }
}
