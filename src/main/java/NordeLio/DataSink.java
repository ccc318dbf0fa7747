package NordeLio;

/**
 * Something that takes written output.
 */
interface DataSink {
}
