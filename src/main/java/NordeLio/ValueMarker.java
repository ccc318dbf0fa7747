/*
 * Extends Marker without adding any members.
 */
package NordeLio;

public interface ValueMarker extends Marker {}
