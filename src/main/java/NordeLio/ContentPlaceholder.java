package NordeLio;

/**
 * Stands for content that is streamed later, in place of its encoding: octets, sent as OCTET
 * STRING pieces.
 */
class ContentPlaceholder extends StreamDecoder {
}
