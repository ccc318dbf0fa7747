/*
 * Declares lookup of a string by key and listing of the available keys.
 */
package NordeLio;

public interface KeyValueSource {
    String lookup(String s);
    String[] keys();
}
