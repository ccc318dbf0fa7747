/*
 * Adapts a MessageSource to an InputStream. refill asks the source for data only when the pending
 * holder is empty, then copies up to one buffer's worth into a local array. Both read methods
 * serve bytes from that array. Data the buffer cannot take stays pending for the next refill, and
 * end of stream is a refill that yields nothing.
 */
package NordeLio;

import java.io.IOException;
import java.io.InputStream;

class BufferedSourceInputStream extends InputStream
{
    private CipherParam pending = new CipherParam();
    private byte[] buffer = new byte[131072];
    private int pos = 0;
    private int limit = 0;
    private MessageSource source;

    BufferedSourceInputStream(MessageSource source)
    {
        this.source = source;
    }

    @Override
    public int read()
            throws IOException
    {
        if (this.pos >= this.limit)
        {
            refill();

            if (this.limit == 0) {
                return -1;
            }

        }

        return this.buffer[(this.pos++)] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len)
            throws IOException
    {
        if (len == 0) {
            return 0;
        }
        // The first byte goes through read(), so -1 comes back only when no byte is available at
        // all. A later refill that yields nothing just ends the loop with a shorter count.
        int first = read();
        if (first == -1) {
            return first;
        }
        b[off] = (byte)first;
        int count = 1;
        len--;
        while (len > 0)
        {
            if (this.pos >= this.limit)
            {
                refill();

                if (this.limit == 0) {
                    break;
                }

            }

            int chunk = len < this.limit - this.pos ? len : this.limit - this.pos;

            Bytes.copy(this.buffer, this.pos, b, count + off, chunk);
            len -= chunk;
            this.pos += chunk;
            count += chunk;
        }

        return count;
    }

    @Override
    public int available()
            throws IOException
    {
        return 0;
    }

    void refill()
    {
        this.pos = (this.limit = 0);

        if (this.pending.length() <= 0) {
            this.source.readInto(this.pending);
        }

        if (this.pending.length() <= 0) {
            return;
        }
        this.limit = this.pending.length();

        // Caps the copy at the buffer size: with 200000 pending bytes, 131072 are copied now and
        // 68928 stay pending for the next refill, which then skips the source.
        if (this.limit >= this.buffer.length) {
            this.limit = this.buffer.length;
        }
        Bytes.copy(this.pending.getBytes(), 0, this.buffer, 0, this.limit);
        this.pending.consume(this.limit);
    }
}
