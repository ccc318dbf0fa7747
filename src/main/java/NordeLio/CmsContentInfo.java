package NordeLio;

import java.io.ByteArrayOutputStream;

/**
 * A CMS ContentInfo (RFC 5652): SEQUENCE { contentType OBJECT IDENTIFIER, [0] EXPLICIT content }.
 * It is encoded as BER with indefinite lengths, so that content of unknown length can be streamed
 * where a ContentPlaceholder stands; the placeholder's offset comes back with the encoding.
 */
class CmsContentInfo {
    /** One field of a structure. */
    static final class Field<T> {
        T value;
    }

    final Field<String> contentType = new Field<>();
    final Field<Object> content = new Field<>();

    public EncodedData encode() {
        Writer out = new Writer();
        writeTo(out, false);
        return new EncodedData(out.toByteArray(), out.contentOffset);
    }

    /** With octets the content is wrapped in a constructed OCTET STRING, as eContent is. */
    void writeTo(Writer out, boolean octets) {
        out.open(0x30);
        out.writeOid(contentType.value);
        out.open(0xA0);
        if (octets) {
            out.open(0x24);
        }
        if (content.value instanceof ContentPlaceholder) {
            out.contentOffset = out.size();
        } else if (content.value instanceof CompressedData) {
            ((CompressedData) content.value).writeTo(out);
        }
        if (octets) {
            out.end();
        }
        out.end();
        out.end();
    }

    /** Writes BER: constructed values with indefinite lengths, primitive ones with short lengths. */
    static final class Writer extends ByteArrayOutputStream {
        int contentOffset = -1;

        void open(int tag) {
            write(tag);
            write(0x80);
        }

        /** The end-of-contents octets of the value opened last. */
        void end() {
            write(0);
            write(0);
        }

        void writePrimitive(int tag, byte[] value) {
            write(tag);
            write(value.length);
            write(value, 0, value.length);
        }

        void writeOid(String dotted) {
            String[] arcs = dotted.split("\\.");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(40 * Integer.parseInt(arcs[0]) + Integer.parseInt(arcs[1]));
            for (int i = 2; i < arcs.length; i++) {
                long arc = Long.parseLong(arcs[i]);
                int shift = 7 * ((63 - Long.numberOfLeadingZeros(arc | 1)) / 7);
                for (; shift > 0; shift -= 7) {
                    body.write((int) (arc >>> shift) & 0x7F | 0x80);
                }
                body.write((int) arc & 0x7F);
            }
            writePrimitive(0x06, body.toByteArray());
        }
    }
}
