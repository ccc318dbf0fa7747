package NordeLio;

import java.util.Hashtable;

/**
 * What the ops of one statement keep between the pages of its run (the row iterator, tenant ids).
 */
public class StateStore extends Hashtable<String, Object> {
}
