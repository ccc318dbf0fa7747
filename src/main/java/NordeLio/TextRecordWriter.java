package NordeLio;

import java.io.Writer;

/**
 * Writes text as records, one line each. Characters come in one at a time; outside quotes a
 * delimiter (by default a line break) ends the current record, and every record goes to the output
 * followed by a line break. A subclass may name a target for the records from their text.
 */
abstract class TextRecordWriter extends Writer {
    /** The records written so far. */
    static final class MessageBuffer {
        private final StringBuilder text = new StringBuilder();

        void append(char c) {
            text.append(c);
        }

        @Override
        public String toString() {
            return text.toString();
        }
    }

    /** Gives the length of the next record. */
    interface Transform {
        int getLength();
    }

    /** The tables that records go to, chosen by name. */
    interface MultiTableSelect {
        int getColumnCount();

        void setName(String name);
    }

    private final MessageBuffer output = new MessageBuffer();
    private final StringBuilder record = new StringBuilder();
    private int recordCount;
    private Object target;
    private boolean quoted;

    /** The base writer has no use for record lengths; subclasses that do override this. */
    public void setTransform(Transform transform) {
    }

    /** Ends the record still open. */
    public void finish() throws DecodeException {
        if (record.length() > 0) {
            endRecord(output, false);
        }
    }

    @Override
    public void write(char[] chars, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            writeChar(chars[i]);
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
        finish();
    }

    /** The output: each record on its own line. */
    @Override
    public String toString() {
        return output.toString();
    }

    protected boolean isDelimiter(char c) {
        return c == '\r' || c == '\n';
    }

    protected boolean isQuoteChar(char c) {
        return c == '"';
    }

    protected void writeChar(char c) {
        if (isQuoteChar(c)) {
            quoted = !quoted;
        }
        if (!quoted && isDelimiter(c)) {
            if (record.length() > 0) {
                endRecord(output, true);
            }
            if (c != '\r' && c != '\n') {
                appendChar(output, c);
            }
        } else {
            appendChar(output, c);
        }
    }

    protected void appendChar(MessageBuffer out, char c) {
        out.append(c);
        record.append(c);
    }

    /** Ends the current record, at a delimiter or else where the subclass decides. */
    protected void endRecord(MessageBuffer out, boolean atDelimiter) {
        out.append('\n');
        record.setLength(0);
        recordCount++;
    }

    /** The records ended so far. */
    public int getRecordCount() {
        return recordCount;
    }

    /** The characters of the current record. */
    public int getCount() {
        return record.length();
    }

    public String getText() {
        return record.toString();
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }
}
