package app.util;

import com.fentavex.domain.model.ShareData;

/**
 * Delivers share data when ready, or a plain message, or an error text.
 */
public interface ShareListener {
    void onShareDataReady(ShareData shareData);

    void onMessageReceived(String message);

    void onErrorReceived(String msg);
}
