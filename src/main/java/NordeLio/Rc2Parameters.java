package NordeLio;

/**
 * RC2-CBC-Parameter (RFC 8018): SEQUENCE { version INTEGER OPTIONAL, iv OCTET STRING }, kept as raw content.
 */
class Rc2Parameters extends StreamDecoder
{
  public Rc2Parameters()
  {
    // 48 is 0x30, the DER tag of a SEQUENCE.
    tag = 48;
  }
}
