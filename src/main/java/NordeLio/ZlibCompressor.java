package NordeLio;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * Compresses one zlib stream (RFC 1950) piece by piece: each call returns the compressed bytes
 * that are ready, and finish returns the rest with the checksum.
 */
class ZlibCompressor {
    private final Deflater deflater = new Deflater();

    public byte[] compress(byte[] data) {
        return compressRange(data, 0, data.length);
    }

    public byte[] compressRange(byte[] data, int offset, int length) {
        deflater.setInput(data, offset, length);
        return drain();
    }

    public byte[] finish() {
        deflater.finish();
        byte[] rest = drain();
        deflater.end();
        return rest;
    }

    private byte[] drain() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = deflater.deflate(chunk)) > 0 || !deflater.needsInput() && !deflater.finished()) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }
}
