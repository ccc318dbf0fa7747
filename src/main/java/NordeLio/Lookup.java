package NordeLio;

/**
 * Finds items of a table by a column's value (ItemLookup adds a file name).
 */
public interface Lookup {
}
