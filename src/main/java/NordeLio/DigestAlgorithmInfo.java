package NordeLio;

class DigestAlgorithmInfo extends StreamDecoder
{
	ObjectIdentifier algorithm = new ObjectIdentifier();
	public StreamDecoder parameters = new StreamDecoder();
	private boolean parametersChecked = false;

	public DigestAlgorithmInfo()
	{
		tag = 48;
		parameters.setRequired(false);
		parameters.setPresent(true);
	}

	@Override
	public void encode(OutputBuffer buf)
		throws DecodeException
	{
		OutputBuffer content = new OutputBuffer();

		//write algorithm identifier
		algorithm.encode(content);

		//write parameters
		if (parameters.isPresent())
		{
			parameters.encode(content);
		}

		//wrap the content with the tag
		content.wrap(tag);

		//write the output
		buf.write(content.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] buf, int offset)
	{
		offset = algorithm.decode(buf, offset);

		if (algorithm.decoded)
		{
			// With indefinite length and fewer than two bytes left, decoding stops here to wait
			// for more input.
			if (indefinite && offset + 1 >= buf.length)
			{
				return offset;
			}

			// Whether parameters follow is decided only once per instance.
			if (!parametersChecked)
			{
				checkParametersPresent(algorithm.headerLength + algorithm.contentLength, buf, offset);
			}

			if (parameters.isPresent())
			{
				//Some algorithms need a dedicated parameter decoder.
				if (algorithm.oid.equals("1.2.840.113549.1.1.10"))
				{
					parameters = new PssParameters();
				}
				else if (algorithm.oid.equals("1.2.840.10045.2.1"))
				{
					parameters = new ObjectIdentifier();
				}
				else if (algorithm.oid.equals("1.2.840.113549.1.1.7"))
				{
					parameters = new OaepParameters();
				}
				else if (algorithm.oid.equals("1.2.840.113549.1.1.9"))
				{
					parameters = new PSpecifiedParameters();
				}
				else if (algorithm.oid.equals("1.2.840.113549.3.2"))
				{
					parameters = new Rc2Parameters();
				}
				else if (algorithm.oid.equals("2.16.840.1.101.3.4.1.6") || algorithm.oid.equals("2.16.840.1.101.3.4.1.26") ||
					algorithm.oid.equals("2.16.840.1.101.3.4.1.46"))
				{
					parameters = new GcmParameters();
				}

				offset = parameters.decode(buf, offset);

				// When the parameters are incomplete, the offset is returned without completing
				// the decode.
				if (!parameters.decoded)
				{
					return offset;
				}

				parameters.markDecoded();
			}

			return completeDecode(buf, offset);
		}

		return offset;
	}

	/**
	 * Checks once whether parameters follow the algorithm identifier.
	 */
	protected void checkParametersPresent(int identifierLength, byte[] buf, int offset)
	{
		if (indefinite)
		{
			//Two consecutive zero bytes mark the end of contents, so no parameters follow.
			if ((readByte(buf, offset) == 0) && (readByte(buf, offset + 1) == 0))
			{
				parameters.setPresent(false);
			}
		}
		else
		{
			if (identifierLength >= contentLength)
			{
				//the identifier fills the whole content, parameters are absent.
				parameters.setPresent(false);
			}
		}

		parametersChecked = true;
	}
}
