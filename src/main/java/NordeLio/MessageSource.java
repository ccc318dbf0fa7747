package NordeLio;

/**
 * A source of bytes pulled on demand: readInto appends the bytes available, and appending nothing
 * means the end of the data.
 */
interface MessageSource {
    /**
     * Appending nothing ends the data, so nothing must be appended only at the end.
     */
    void readInto(CipherParam buffer);
}
