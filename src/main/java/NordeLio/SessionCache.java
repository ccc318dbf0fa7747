package NordeLio;

import java.util.Hashtable;

/**
 * A cache of values (e.g. external tenant tokens), per connection or shared by all connections.
 */
public class SessionCache extends Hashtable<String, Object> {
}
