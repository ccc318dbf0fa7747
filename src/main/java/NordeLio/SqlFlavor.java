package NordeLio;

/**
 * How a generator writes names when no dialect quoter is set: STANDARD quotes every name in
 * double quotes.
 */
public enum SqlFlavor {
    /**
     * The only flavor; setFlavor installs double quoting for every name.
     */
    STANDARD
}
