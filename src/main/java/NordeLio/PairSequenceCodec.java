/*
 * Codec with tag 48 holding an object identifier followed by an optional second element. encode
 * writes the identifier, then the second element only if present, and wraps both under the tag.
 * decodeContent returns the position reached as soon as either part fails to decode.
 */
package NordeLio;

/**
 * Encodes and decodes a sequence of two elements.
 */
class PairSequenceCodec extends StreamDecoder
{
    ObjectIdentifier first = new ObjectIdentifier();
    StreamDecoder second = new StreamDecoder();

    public PairSequenceCodec()
    {
        tag = 48;
        second.setRequired(false);
    }

    @Override
    public void encode(OutputBuffer os) throws DecodeException
    {
        OutputBuffer osTemp = new OutputBuffer();
        first.encode(osTemp);
        if (second.isPresent()) second.encode(osTemp);
        osTemp.wrap(tag);
        os.write(osTemp.toByteArray());
    }

    @Override
    protected int decodeContent(byte data[],int i)
    {
        int j = first.decode(data, i);
        if(!first.decoded)
            return j;
        int k = second.decode(data, j);
        if(!second.decoded)
            return k;
        // Only after both parts have decoded is the second marked decoded and the rest finished by
        // completeDecode.
        second.markDecoded();
        return completeDecode(data, k);
    }
}
