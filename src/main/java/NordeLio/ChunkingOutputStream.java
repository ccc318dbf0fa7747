/*
 * Collects written bytes in a CipherParam buffer and hands the whole buffer to a BufferSink when
 * it reaches 131072 bytes, on flush and on close, clearing it after each hand-off.
 */
package NordeLio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffers written bytes and passes them to the sink once 131072 bytes have accumulated.
 */
class ChunkingOutputStream extends OutputStream
{

    private CipherParam buffer;
    private BufferSink sink;

    ChunkingOutputStream( BufferSink sink )
    {
        buffer = new CipherParam();
        this.sink = sink;
    }

    public void write(int b)
        throws IOException
    {
        buffer.append((byte)b);


        if(buffer.size() >= 131072)
        {
            flush();
        }
    }

    public void write(byte buff[], int offset, int length)
        throws IOException
    {
        // The size check comes after the append, so one large write can overshoot. For example,
        // 100000 buffered plus a 50000-byte write hands 150000 bytes on at once.
        buffer.append(Bytes.slice(buff, offset, length), length);

        if(buffer.size() >= 131072)
        {
            flush();
        }
    }

    public void flush()
        throws IOException
    {
        if(buffer.size() > 0)
        {
            sink.consume(buffer);
            buffer.clear();
        }
    }

    public void close()
        throws IOException
    {
        flush();
        buffer.clear();
        // After the last data, the sink is also given the emptied buffer.
        sink.consume(buffer);
    }
}
