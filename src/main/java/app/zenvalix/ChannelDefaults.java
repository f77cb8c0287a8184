/*
 * Holds a fixed silent channel label and a shared, mutable, initially false flag.
 */
package app.zenvalix;

/** Notification channel defaults. */
public class ChannelDefaults {

  public static final CharSequence silentChannelName = "Silent Channel";

  public static boolean enabled = false;
}
