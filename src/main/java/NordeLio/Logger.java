/*
 * A logging contract gated by level and message code. isEnabled reports whether a level and code
 * would be logged; the other methods log formatted messages, exceptions or raw text.
 */
package NordeLio;

public interface Logger {
  boolean isEnabled(int level, MessageCode code);

  void logMessage(int level, MessageCode code, String message,
      Object... args);

  void logException(int level, MessageCode code,
      Throwable error);

  void logText(int level, String source, String text);

  void logTextException(int level, String text,
    Throwable error);
}
