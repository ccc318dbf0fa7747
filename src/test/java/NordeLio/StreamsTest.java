/*
 * Tests stream helpers: a bit writer for deflate data, HTTP chunked output, an input stream filled
 * from a callback, a compressing stream that emits CMS compressed data, a two-way buffered stream,
 * and a stream that fills a queue of fixed-size blocks. Compressed output is checked by inflating
 * it with java.util.zip. Bare deflate uses raw mode, and the zlib payload taken from the CMS
 * structure uses wrapped mode. Block and transport behaviour is observed through small callback
 * objects that record what they receive.
 */
package NordeLio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.Test;

class StreamsTest {
    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static String inflate(byte[] data, boolean raw) throws Exception {
        // A raw Inflater expects bare deflate blocks with no zlib header.
        return new String(new InflaterInputStream(new ByteArrayInputStream(data), new Inflater(raw)).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void bitBufferWritesDeflateBitsInOrder() throws Exception {
        BitBuffer bits = new BitBuffer();
        bits.writeBits(5, 3);
        // reset discards the three bits written just before, so the stream that follows starts
        // clean.
        bits.reset();
        bits.writeBits(1, 1); // last block
        bits.writeBits(1, 2); // fixed Huffman codes
        for (char c : "hi".toCharArray()) {
            // Fixed codes for literals 0 to 143 are eight bits starting at 0x30. Reversing the int
            // and shifting right by 24 leaves those eight bits in reverse order, ready for a
            // writer that emits low bits first.
            bits.writeBits(Integer.reverse(0x30 + c) >>> 24, 8); // codes go most significant bit first
        }
        // The end-of-block symbol 256 has the fixed code of seven zero bits.
        bits.writeBits(0, 7); // end of block
        // flushBits pads the last partial byte, so readBytes can return whole bytes.
        bits.flushBits();
        byte[] out = new byte[10];
        int n = bits.readBytes(out, 0, out.length);
        assertEquals("hi", inflate(Arrays.copyOf(out, n), true));
        assertTrue(bits.isEmpty());
    }

    @Test
    void chunkingStreamFramesHttpChunks() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        ChunkingOutputStream out = new ChunkingOutputStream(b -> {
            // The sink frames each chunk as its hex length, CRLF, the data and CRLF.
            wire.write(bytes(Integer.toHexString(b.length()) + "\r\n"));
            wire.write(b.getBytes(), 0, b.length());
            wire.write(bytes("\r\n"));
        });
        out.write(bytes("hello"));
        // Writes are buffered, so nothing reaches the sink before close.
        assertEquals(0, wire.size());
        out.close();
        // close sends the pending chunk and then the zero-length chunk that ends the body.
        assertEquals("5\r\nhello\r\n0\r\n\r\n", wire.toString(StandardCharsets.UTF_8));
        wire.reset();
        out = new ChunkingOutputStream(b -> wire.write(bytes(b.length() + ";")));
        // 131073 single bytes fill one 131072-byte chunk, which is sent when full. The remaining
        // byte goes out on close, followed by the final 0.
        for (int i = 0; i <= 131072; i++) {
            out.write('x');
        }
        out.close();
        assertEquals("131072;1;0;", wire.toString(StandardCharsets.UTF_8));
    }

    @Test
    void sourceStreamReadsAllPiecesAndZeroLengthReadsNothing() throws Exception {
        List<String> pieces = new ArrayList<>(List.of("hello", "world!"));
        // Each fill call appends one piece, and once the list is empty it appends nothing, which
        // signals the end.
        BufferedSourceInputStream in = new BufferedSourceInputStream(b -> {
            if (!pieces.isEmpty()) {
                b.append(bytes(pieces.remove(0)));
            }
        });
        byte[] buf = new byte[100];
        // A zero-length read returns 0 without calling the source.
        assertEquals(0, in.read(buf, 0, 0));
        // One read of up to 100 keeps filling until the source adds nothing. That joins both
        // pieces into 11 bytes.
        assertEquals(11, in.read(buf, 0, 100));
        assertEquals("helloworld!", new String(buf, 0, 11, StandardCharsets.UTF_8));
        assertEquals(-1, in.read());
    }

    @Test
    void compressedStreamIsCmsCompressedDataThatInflatesBack() throws Exception {
        String head = "Content-Type: text/plain\r\n\r\n";
        // The repeated 90000-character body is long enough to produce several OCTET STRING pieces
        // and long-form lengths.
        String body = "hello hello hello ".repeat(5000);
        byte[] cms = new CompressedInputStream(new ByteArrayInputStream(bytes(body)), head, null).readAllBytes();
        String hex = java.util.HexFormat.of().formatHex(cms);
        // ContentInfo(compressedData) { CompressedData { 0, zlib, data [0] { OCTET STRING pieces } } }
        assertTrue(hex.startsWith("3080060b2a864886f70d0109100109a080" + "3080020100300d060b2a864886f70d0109100308"
            + "308006092a864886f70d010701a0802480"), hex);
        // Halving the hex index gives the byte index, and adding 2 skips those two bytes, so p
        // points at the first piece.
        int p = hex.indexOf("2480") / 2 + 2;
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        // Each piece has tag 4. A length byte of 128 or more gives, in its low seven bits, how
        // many big-endian length bytes follow. For example, 0x82 0x10 0x00 means 4096.
        while (cms[p] == 4) {
            int len = cms[p + 1] & 0xFF;
            int at = p + 2;
            if (len > 127) {
                at += len & 0x7F;
                len = 0;
                for (int i = p + 2; i < at; i++) {
                    len = len << 8 | cms[i] & 0xFF;
                }
            }
            zlib.write(cms, at, len);
            p = at + len;
        }
        // After the pieces come twelve zero bytes. They are the end-of-contents pairs that close
        // the indefinite-length constructs opened in the header.
        assertArrayEquals(new byte[12], Arrays.copyOfRange(cms, p, cms.length));
        // Inflating the payload gives head followed by body, so the header is compressed together
        // with the data.
        assertEquals(head + body, inflate(zlib.toByteArray(), false));
    }

    @Test
    void compressedStreamLogsCompletionOnce() throws Exception {
        List<String> logged = new ArrayList<>();
        new CompressedInputStream(new ByteArrayInputStream(bytes("x")), "", new LogSink() {
            public int getLevel() {
                return 1;
            }

            public boolean isEnabled() {
                return true;
            }

            public void log(int level, String text, String levelName) {
                logged.add(text);
            }
        }).readAllBytes();
        // Although readAllBytes reads repeatedly, the completion message is logged exactly once.
        assertEquals(List.of("Compression complete"), logged);
    }

    /**
     * The transport accepts at most accept bytes per send. A shorter send throws DecodeException
     * 135 to report that it would block.
     */
    static class Pipe extends DualBufferStream {
        StringBuilder sent = new StringBuilder();
        StringBuilder delivered = new StringBuilder();
        List<Boolean> deliveryStates = new ArrayList<>();
        int accept = 2;
        int lastSent;

        Pipe() {
            super(null, null);
        }

        @Override
        protected void send(byte[] data) {
            // lastSent is remembered so that getBytesSent reports how much of the refused send
            // went through.
            lastSent = Math.min(accept, data.length);
            sent.append(new String(data, 0, lastSent, StandardCharsets.UTF_8));
            if (lastSent < data.length) {
                throw new DecodeException(135, "would block");
            }
        }

        @Override
        protected int getBytesSent() {
            return lastSent;
        }

        @Override
        protected void onDeliveryChanged(boolean canWrite) {
            deliveryStates.add(canWrite);
        }

        @Override
        protected void deliver(byte[] data) {
            delivered.append(new String(data, StandardCharsets.UTF_8));
        }
    }

    @Test
    void dualBufferStreamHoldsBackWhatTheTransportRefuses() {
        Pipe pipe = new Pipe();
        // With a four-byte limit, the five bytes written next overflow the buffer.
        pipe.setMaxBufferSize(4);
        pipe.write(bytes("abc"));
        pipe.write(bytes("de"));
        pipe.pump();
        assertEquals("ab", pipe.sent.toString());
        // After that pump only ab went out. Delivery was reported as enabled, then disabled, then
        // enabled again.
        assertEquals(List.of(true, false, true), pipe.deliveryStates);
        pipe.pump();
        // A second pump sends nothing more while delivery stays off.
        assertEquals("ab", pipe.sent.toString());
        pipe.accept = 100;
        pipe.setDeliveryEnabled(true);
        pipe.pump();
        // Once the transport accepts more and delivery is enabled again, the refused c is sent
        // again along with de.
        assertEquals("abcde", pipe.sent.toString());
        assertTrue(pipe.isOutputEmpty());
        // Incoming bytes go straight to deliver, leaving the input buffer empty.
        pipe.receive(bytes("xyz"), false);
        assertEquals("xyz", pipe.delivered.toString());
        assertTrue(pipe.isInputEmpty());
    }

    static List<String> writeSegments(boolean byteByByte, TreeMap<Integer, String> streamed) throws Exception {
        ParserState layout = new ParserState();
        // The queue lists blocks 7, 8 and 9 with sizes 3, 0 and 2. Only 5 of the 7 written bytes
        // fit, so F and G are not stored.
        layout.queue.addAll(List.of(7, 8, 9));
        List<String> calls = new ArrayList<>();
        SegmentedOutputStream out = new SegmentedOutputStream(layout,
            key -> new SegmentedOutput.SegmentInfo(key == 7 ? 3 : key == 8 ? 0 : 2, "k" + key),
            new SegmentedOutput.BlockStore() {
                // openBlock returns null, so no stream is used and the block's bytes go through
                // writeBlock and putBlock.
                public OutputStream openBlock(int key, Object storeKey) {
                    calls.add("open " + storeKey);
                    return null;
                }

                public void writeBlock(int key, byte[] b, int offset, int length) {
                    // Pieces written to the same block key are concatenated in order.
                    streamed.merge(key, new String(b, offset, length, StandardCharsets.UTF_8), String::concat);
                }

                public void putBlock(int key, byte[] block) {
                    calls.add("put " + key + " " + new String(block, StandardCharsets.UTF_8));
                }
            });
        byte[] data = bytes("ABCDEFG");
        if (byteByByte) {
            for (int i = 0; i < data.length; i++) {
                out.write(data[i]);
            }
        } else {
            out.write(data, 0, data.length);
        }
        assertEquals(5, out.getBytesWritten());
        return calls;
    }

    @Test
    void segmentedStreamFillsTheBlocksOfTheLayout() throws Exception {
        // Each block is opened and then put in queue order. The zero-size block 8 is put empty and
        // never receives writeBlock, so it is missing from streamed.
        List<String> expected = List.of("open k7", "put 7 ABC", "open k8", "put 8 ", "open k9", "put 9 DE");
        TreeMap<Integer, String> streamed = new TreeMap<>();
        assertEquals(expected, writeSegments(false, streamed));
        assertEquals("{7=ABC, 9=DE}", streamed.toString());
        streamed.clear();
        // Writing one byte at a time must give exactly the same calls and contents as one bulk
        // write.
        assertEquals(expected, writeSegments(true, streamed));
        assertEquals("{7=ABC, 9=DE}", streamed.toString());
    }

    @Test
    void segmentedStreamClosesAndStoresAPartBlockOnClose() throws Exception {
        ParserState layout = new ParserState();
        layout.queue.addAll(List.of(7));
        List<String> calls = new ArrayList<>();
        SegmentedOutputStream out = new SegmentedOutputStream(layout, key -> new SegmentedOutput.SegmentInfo(3, "k" + key),
            new SegmentedOutput.BlockStore() {
                public OutputStream openBlock(int key, Object storeKey) {
                    // ByteArrayOutputStream.toString returns its contents, so the close message
                    // shows the bytes written.
                    return new ByteArrayOutputStream() {
                        public void close() {
                            calls.add("close " + this);
                        }
                    };
                }

                public void writeBlock(int key, byte[] b, int offset, int length) {
                }

                public void putBlock(int key, byte[] block) {
                    calls.add("put " + key + " " + new String(block, StandardCharsets.UTF_8));
                }
            });
        out.write(bytes("AB"), 0, 2);
        out.close();
        // Closing with a partly filled block (2 of 3 bytes) closes the opened stream first and
        // then puts the two bytes.
        assertEquals(List.of("close AB", "put 7 AB"), calls);
    }
}
