package NordeLio;

/**
 * Tag 48 is the DER SEQUENCE tag.
 */
class AlgorithmIdentifier extends StreamDecoder
{
	String algorithm;
	byte[] privateKey;
	byte[] publicKey;

	public AlgorithmIdentifier()
	{
		tag = 48;
	}

	@Override
	public void encode(OutputBuffer buf)
		throws DecodeException
	{
		// The public key is written, and the version set to 1, only when it is non-empty.
		boolean hasPublicKey =
			publicKey != null && publicKey.length > 0;

		//generate the version
		int version = hasPublicKey ? 0x1 : 0;

		OutputBuffer content = new OutputBuffer();
		content.beginSequence();

		//write the version
		content.writeInteger(version);
		content.beginSequence();

		//write algorithm
		content.writeOid(algorithm);
		content.endSequence();

		//write the private key
		content.beginTag(4);
		content.writeTagged(privateKey, 4);
		content.endTag();

		//write the public key
		if (hasPublicKey)
		{
			content.writeTagged(publicKey, 129);
		}

		content.endSequence();

		//write the output
		buf.write(content.toByteArray());
	}
}
