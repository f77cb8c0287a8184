/*
 * Writes to the Android log under tag PTLog only when TemplateConfig's level is at least the
 * message's level, asking TemplateConfig.getLogLevel() afresh on every call.
 */
package app.zenvalix;

import android.util.Log;

public final class PtLogger {

  public static void verbose(String msg) {
    if (getLogLevel() >= TemplateConfig.LogLevel.VERBOSE.intValue())
      Log.v("PTLog", msg);
  }

  public static void verboseWithError(String msg, Throwable t) {
    if (getLogLevel() >= TemplateConfig.LogLevel.VERBOSE.intValue())
      Log.v("PTLog", msg, t);
  }

  public static void debug(String msg) {
    if (getLogLevel() >= TemplateConfig.LogLevel.DEBUG.intValue())
      Log.d("PTLog", msg);
  }

  public static int getLogLevel() {
    return TemplateConfig.getLogLevel();
  }
}
