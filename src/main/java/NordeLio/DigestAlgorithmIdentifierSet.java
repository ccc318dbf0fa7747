/*
 * Sequence decoder with tag 49 whose new elements are DigestAlgorithmInfo. encode writes each
 * element into a temporary buffer, wraps it with the tag, then copies it out. Any element of
 * another type throws DecodeException 222 before anything reaches os.
 */
package NordeLio;

class DigestAlgorithmIdentifierSet extends SequenceDecoder
{

    public DigestAlgorithmIdentifierSet()
    {
        tag = 49;
    }

    @Override
    public void encode(OutputBuffer os)
        throws DecodeException
    {
        OutputBuffer osTemp = new OutputBuffer();
        for(int i = 0; i < elements.size(); i++)
        {
            if(!(elements.get(i) instanceof DigestAlgorithmInfo))
            {
                throw new DecodeException(222, "Type validation error in DigestAlgorithmIdentifiers.");
            }
            elements.get(i).encode(osTemp);
        }

        osTemp.wrap(tag);
        os.write(osTemp.toByteArray());
    }

    @Override
    protected StreamDecoder newElement()
    {
        return new DigestAlgorithmInfo();
    }

}
