package NordeLio;

/**
 * A node of the object tree that shows its name.
 */
class NamedNode {
    private final String name;

    NamedNode(String name) {
        this.name = name;
    }

    /**
     * The node shows as its name; a null name gives null here.
     */
    @Override
    public String toString() {
        return name;
    }
}
