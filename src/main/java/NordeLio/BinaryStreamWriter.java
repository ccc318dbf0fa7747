/*
 * Declares write calls that a DataSink must also offer to put strings, names, tags, attributes,
 * key-value pairs and raw bytes into a binary stream.
 */
package NordeLio;

public interface BinaryStreamWriter extends DataSink {
    void writeString(int length, String value);
    void writeName(int n, String value);
    void writeTag(int n);
    void writeAttribute(int n, String value);
    void writeKeyValue(String value1, String value2);
    void writeEnd(int n);
    void writeBinary(int value1, long value2, int value3, byte[] value4);
    void writeBytes(String key, byte[] value);
    void writeEntry(String value1, String value2, String value3, byte[] value4);
}
