package NordeLio;

import java.util.Hashtable;

/**
 * What a connection keeps between statements (e.g. PersonalDriveId).
 */
public class SessionStore extends Hashtable<String, Object> {
}
