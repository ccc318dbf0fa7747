package NordeLio;

/**
 * Tag 48 is the DER SEQUENCE tag.
 */
class AlgorithmIdentifier extends StreamDecoder
{
	String algorithm;
	byte[] parameters;
	byte[] optionalParameters;

	public AlgorithmIdentifier()
	{
		tag = 48;
	}

	@Override
	public void encode(OutputBuffer buf)
		throws DecodeException
	{
		// Optional parameters are written, and the flag set to 1, only when they are non-empty.
		boolean isFixedOutputAlgorithm =
			optionalParameters != null && optionalParameters.length > 0;

		//generate optional params flag
		int optParamsFlag = isFixedOutputAlgorithm ? 0x1 : 0;

		OutputBuffer content = new OutputBuffer();
		content.beginSequence();

		//write optional params flag
		content.writeInteger(optParamsFlag);
		content.beginSequence();

		//write algorithm
		content.writeOid(algorithm);
		content.endSequence();

		//write params
		content.beginTag(4);
		content.writeTagged(parameters, 4);
		content.endTag();

		//write optional params
		if (isFixedOutputAlgorithm)
		{
			content.writeTagged(optionalParameters, 129);
		}

		content.endSequence();

		//write the output
		buf.write(content.toByteArray());
	}
}
