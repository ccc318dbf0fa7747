/*
 * Encodes and decodes a value made of a header part followed by a body part. encode writes both
 * parts into a scratch buffer and wraps that buffer with the tag before copying it out.
 */
package NordeLio;

class DecodeStage extends StreamDecoder
{
	// Local members.
	EmptyHandler headerStage;
	BodyDecoder bodyStage;
	
	/**
	 * Creates the stages and sets the tag.
	 */
	public DecodeStage()
	{
		headerStage = new EmptyHandler();
		bodyStage = new BodyDecoder();
		tag = 48;
	}
	
	@Override
	public void encode(OutputBuffer outputBuffer) throws DecodeException
	{
		OutputBuffer temp = new OutputBuffer();
		headerStage.encode(temp);
		bodyStage.encode(temp);
		temp.wrap(tag);
		outputBuffer.write(temp.toByteArray());
	}
	
	@Override
	protected int decodeContent(byte[] body, int currentPos)
	{
		currentPos = headerStage.decode(body, currentPos);
		// Returns early with the position reached while either part is not yet fully decoded.
		if (!headerStage.decoded)
			return currentPos;

		currentPos = bodyStage.decode(body, currentPos);
		if (!bodyStage.decoded)
			return currentPos;

		return completeDecode(body, currentPos);
	}
}
