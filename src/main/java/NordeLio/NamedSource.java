package NordeLio;

/**
 * A data source shared under a normalized name.
 */
class NamedSource {
    /**
     * Both fields are stored as given; any normalizing of the name happens before construction.
     */
    final int type;
    final String name;

    NamedSource(int type, String name) {
        this.type = type;
        this.name = name;
    }
}
