package NordeLio;

/**
 * The caller's options for a statement the connection SPI runs (none here).
 */
class QueryOptions {
}
