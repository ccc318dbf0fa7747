package NordeLio;

/**
 * A view of the object tree.
 */
class ViewInfo extends NamedNode {
    ViewInfo(String name) {
        super(name);
    }
}
