/*
 * Decodes and encodes a tagged wrapper around a single inner value, with tag 0xa0 by default.
 * encode writes the inner encoding and wraps it in the tag. decode reads the header through the
 * superclass, then the inner value, and returns early while the inner value is incomplete.
 */
package NordeLio;

class SequenceValue extends StreamDecoder {

	StreamDecoder inner = null;

	public SequenceValue() {
		super();
		tag = 0xa0;
	}

	public SequenceValue(int tg) {
		tag = tg;
	}

	@Override
	public void encode(OutputBuffer out) throws DecodeException {
		OutputBuffer buf = new OutputBuffer();
		inner.encode(buf);
		buf.wrap(tag);
		out.write(buf.toByteArray());
	}

	@Override
	public int decode(byte[] msg, int offset) throws DecodeException {
		if (decoded) return offset;

		int n = super.decode(msg, offset);

		if (inner == null) {
			inner = new StreamDecoder();
		}

		n = inner.decode(msg, n);

		if (!inner.decoded) {
			return n;
		}

		return completeDecode(msg, n);
	}

	/**
	 * The given decoder becomes the inner value only when none is set yet; an inner value that is
	 * already decoded is not read again.
	 */
	public int parseWith(byte[] msg, int offset, StreamDecoder d)
	throws DecodeException {

		int n = super.decode(msg, offset);

		if (inner == null) {
			inner = d;
		} 

		if (!inner.decoded) {
			n = inner.decode(msg, n);
			if (!inner.decoded) {
				return n;
			}
		}

		return completeDecode(msg, n);
	}

	@Override
	protected int decodeContent(byte[] msg, int offset) {
		return offset;
	}

}
