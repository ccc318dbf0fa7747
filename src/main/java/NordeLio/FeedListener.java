/*
 * Declares the callbacks a feed writer raises as it writes a feed: its status, entries, the start,
 * values, text and end of each aspect, and its properties, flags, sources, named values and tags.
 */
package NordeLio;

/**
 * Receives the events of a feed writer, each value already formatted.
 */
interface FeedListener {
    void onStatus(int code, String text);

    void onEntry(String id, int index, String title);

    void onAspect(int index, String name);

    void onAspectEnd(int index);

    void onValue(int index, long value, String text, byte[] extra);

    void onAspectStart(int index);

    void onText(int index, String text);

    void onProperty(String name, String value);

    void onFlags(String name, boolean[] flags);

    void onSource(String name, String url, String options, String latency, String version, boolean requestAll);

    void onNamedValue(String name, int index, String value);

    void onTag(int offset, String name, String tag);
}
