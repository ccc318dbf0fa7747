package NordeLio;

import java.io.IOException;
import java.io.InputStream;

class BufferedSourceInputStream extends InputStream
{
    private CipherParam pending = new CipherParam();
    /**
     * Each refill copies at most 128 KiB; any excess stays in pending for the next refill.
     */
    private byte[] buffer = new byte[131072];
    private int pos = 0;
    private int limit = 0;
    private MessageSource source;

    BufferedSourceInputStream(MessageSource paramMessageSource)
    {
        this.source = paramMessageSource;
    }

    @Override
    public int read()
            throws IOException
    {
        int i = -1;

        if (this.pos >= this.limit)
        {
            refill();

            // A refill that returns nothing means end of stream.
            if (this.limit == 0) {
                return i;
            }

        }

        return this.buffer[(this.pos++)] & 0xFF;
    }

    @Override
    public int read(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
            throws IOException
    {
        // Blocks for at least one byte; after that it stops early instead of waiting for more.
        if (paramInt2 == 0) {
            return 0;
        }
        int i = read();
        if (i == -1) {
            return i;
        }
        paramArrayOfByte[paramInt1] = (byte)i;
        int b = 1;
        paramInt2--;
        int j = 0;
        while (paramInt2 > 0)
        {
            if (this.pos >= this.limit)
            {
                refill();

                if (this.limit == 0) {
                    break;
                }

            }

            int k = paramInt2 < this.limit - this.pos ? paramInt2 : this.limit - this.pos;

            // Copies the smaller of the bytes wanted and the bytes buffered.
            Bytes.copy(this.buffer, this.pos, paramArrayOfByte, b + paramInt1, k);
            paramInt2 -= k;
            this.pos += k;
            b += k;
        }

        return b;
    }

    @Override
    public int available()
            throws IOException
    {
        // Always reports 0, whatever is buffered.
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

        if (this.limit >= this.buffer.length) {
            this.limit = this.buffer.length;
        }
        Bytes.copy(this.pending.getBytes(), 0, this.buffer, 0, this.limit);
        this.pending.consume(this.limit);
    }
}
