package NordeLio;

/**
 * Records where the next page starts: the token comes back to the op as its rows@next input.
 */
public interface Marker {
    void mark(String next);
}
