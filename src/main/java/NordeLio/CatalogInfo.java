package NordeLio;

/**
 * A catalog of the object tree.
 */
class CatalogInfo extends NamedNode {
    CatalogInfo(String name) {
        // NamedNode holds the catalog's name.
        super(name);
    }
}
