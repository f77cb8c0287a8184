/*
 * Keeps one mutable process-wide level, DEBUG until set; getLogLevel gives its number, 1 for DEBUG
 * and 2 for VERBOSE.
 */
package app.zenvalix;

/** The log level PtLogger writes at: a message is written when its level is at or above it. */
public final class TemplateConfig {

  public enum LogLevel {
    VERBOSE(2), DEBUG(1);

    private final int value;

    LogLevel(int value) {
      this.value = value;
    }

    public int intValue() {
      return value;
    }
  }

  public static LogLevel logLevel = LogLevel.DEBUG;

  public static int getLogLevel() {
    return logLevel.intValue();
  }
}
