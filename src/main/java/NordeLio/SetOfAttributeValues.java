/*
 * Decodes and encodes a set with tag 49 whose elements are created as DecodeStage items; encode
 * rejects any element of another type with error 222 before wrapping the encoded elements in the
 * tag.
 */
package NordeLio;

class SetOfAttributeValues extends SequenceDecoder {

	public SetOfAttributeValues() {
		super();
		tag = 49;
	}

	byte[] lengthBytes = null;

	// keeps the tag and length bytes of the first indefinite-length encoding
	@Override
	public int decode(byte[] strm, int offset) throws DecodeException {
		int end = super.decode(strm, offset);

		if (indefinite && lengthBytes == null) {
			// Example: a second byte of 0x82 is long form with 2 length octets, so 4 bytes are
			// kept (tag, 0x82 and both octets); a short-form byte keeps only 2.
			int h1 = strm[offset + 1] & 0xFF;

			if ((h1 & 0x80) > 0) {
				lengthBytes = new byte[2+(h1 & ~0x80)];
				for (int i = 0; i < lengthBytes.length; i++)
					lengthBytes[i] = strm[offset + i];
			} else {
				lengthBytes = new byte[]{strm[offset], strm[offset + 1]};
			}
		}

		return end;
	}

	@Override
	public void encode(OutputBuffer out) throws DecodeException {
		OutputBuffer buf = new OutputBuffer();

		for (int i = 0; i < elements.size(); i++) {
			if (!(elements.get(i) instanceof DecodeStage)) {
				throw new DecodeException(222, "Type validation error in SetOfAttributeValues.");
			}
			elements.get(i).encode(buf);
		}
		buf.wrap(tag);
		out.write(buf.toByteArray());
	}		

	@Override
	protected int decodeContent(byte[] strm, int offset) {
		// Reads the length again from where the header starts, at contentStart minus headerLength,
		// before the elements are parsed.
		length = LengthReader.readLength(strm, contentStart - headerLength, lengthMode);
		return super.decodeContent(strm, offset);
	}
	
	@Override
	protected StreamDecoder newElement() {
		return new DecodeStage();
	}

}
