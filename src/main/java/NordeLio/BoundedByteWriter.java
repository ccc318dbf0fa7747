/*
 * Appends bytes into an array whose capacity is fixed at construction, with getPosition giving the
 * fill level.
 */
package NordeLio;

public class BoundedByteWriter
{
	private byte[] buffer;
	private int size;
	private BufferOwner exceptionSource;

	public BoundedByteWriter(int fixedSize, BufferOwner exceptionSource)
	{
		buffer = new byte[fixedSize];
		size = 0;
		this.exceptionSource = exceptionSource;
	}

	public byte[] getBuffer()
	{
		return buffer;
	}

	public int getPosition()
	{
		return size;
	}

	public int getCapacity()
	{
		return buffer.length;
	}

	public void write(byte[] bytes, int offset, int count)
		throws Exception
	{
		// A write that would overflow is rejected whole, leaving both buffer and position
		// unchanged.
		if (getPosition() + count > getCapacity())
		{
			throw new Exception("Buffer size is not enough.");
		}

		System.arraycopy(bytes, offset, buffer, size, count);
		size += count;
	}
}
