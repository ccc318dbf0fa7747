package NordeLio;

import java.io.IOException;

/**
 * Takes the bytes a ChunkingOutputStream has gathered. The buffer is cleared after the call, so
 * the sink must use its bytes at once; an empty buffer marks the end of the stream.
 */
interface BufferSink {
    /**
     * Only the first length() bytes of the buffer hold data.
     */
    void consume(CipherParam buffer) throws IOException;
}
