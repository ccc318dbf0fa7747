/*
 * Packs bit fields least-significant-bit first into a growable byte array: writeBits emits two
 * bytes whenever 16 bits are pending, flushBits writes the leftover bits, and readBytes drains
 * written bytes, rewinding both positions once all of them are read.
 */
package NordeLio;

public class BitBuffer
{
	protected byte[] data = new byte[33068];
	int readPos;
	int accumulator;
	int bitPos;
	int writePos;
	/**
	 * Keeps 20 bytes of headroom so a two-byte emit stays inside the array; grow recomputes it.
	 */
	int max = data.length - 20;

	public void reset()
	{
		readPos = 0;
		writePos = 0;
		bitPos = 0;
		accumulator = 0;
	}

	public void grow()
	{
		byte[] newData = new byte[data.length * 2];
		System.arraycopy(data, 0, newData, 0, data.length);
		data = newData;
		max = data.length - 20;
	}

	public void flushBits()
	{
		if (writePos == data.length)
		{
			grow();
		}

		if (bitPos > 0)
		{
			data[writePos++] = (byte)accumulator;
		}
		if (bitPos > 8)
		{
			data[writePos++] = (byte)(accumulator >> 8);
		}

		accumulator = 0;
		bitPos = 0;
	}

	public void writeBits(int value, int size)
	{
		// The value must fit in size bits, since extra high bits would overlap later fields; e.g.
		// writeBits(5,3) then writeBits(1,14) gives accumulator 13 with 17 bits pending, so bytes
		// 13 and 0 are emitted.
		accumulator |= (value) << bitPos;
		bitPos += size;

		// emit two bytes once at least 16 bits are pending
		if (bitPos >= 16)
		{
			if (writePos > max)
			{
				grow();
			}

			data[writePos++] = (byte)accumulator;
			data[writePos++] = (byte)(accumulator >> 8);

			accumulator >>>= 16;
			bitPos -= 16;
		}
	}

	public boolean isEmpty()
	{
		return writePos == 0;
	}

	public int readBytes(byte[] buffer, int index, int size)
	{
		if (bitPos >= 8)
		{
			data[writePos++] = (byte)accumulator;
			accumulator >>>= 8;
			bitPos -= 8;
		}

		int writeSize = Math.min(size, writePos - readPos);
		System.arraycopy(data, readPos, buffer, index, writeSize);
		readPos += writeSize;

		if (readPos == writePos)
		{
			writePos = 0;
			readPos = 0;
		}

		return writeSize;
	}
}
