/*
 * Renders pushes through CleverTap: onMessageReceived builds and shows each message with
 * CleverTapAPI.createNotification, and both callbacks report true.
 */
package app.zenvalix;

import android.content.Context;
import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.interfaces.NotificationHandler;

/** The push notification handler the app hands to CleverTap: it renders a received push. */
public class PushTemplateNotificationHandler implements NotificationHandler {

    @Override
    public boolean onMessageReceived(Context context, Bundle message, String pushType) {
        CleverTapAPI.createNotification(context, message);
        return true;
    }

    @Override
    public boolean onNewToken(Context context, String token, String pushType) {
        // The new token is acknowledged but neither stored nor passed on here.
        return true;
    }
}
