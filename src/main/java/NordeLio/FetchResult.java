package NordeLio;

/**
 * The next rows of a running statement, as the connection SPI fetches them (none here).
 */
class FetchResult {
}
