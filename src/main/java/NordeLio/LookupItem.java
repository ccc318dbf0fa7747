package NordeLio;

/**
 * One item an ItemLookup finds.
 */
public class LookupItem {
}
