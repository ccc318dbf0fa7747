package NordeLio;

/**
 * A relation that is a query of its own: a select or a compound query.
 */
public abstract class QueryRelation extends Relation {
}
