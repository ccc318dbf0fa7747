package NordeLio;

/**
 * A schema of the object tree.
 */
class SchemaInfo extends NamedNode {
    SchemaInfo(String name) {
        super(name);
    }
}
