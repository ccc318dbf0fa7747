/*
 * A single-method handler that receives a Message and may throw any exception.
 */
package NordeLio;

public interface Callback {
  void onEvent(Message msg) throws Exception;
}
