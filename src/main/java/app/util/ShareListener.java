package app.util;

import com.fentavex.domain.model.ShareData;

/**
 * Delivers share data when ready, or a plain message, or the ids of the products asked for.
 */
public interface ShareListener {
    void onShareDataReady(ShareData shareData);

    void onMessageReceived(String message);

    void onProductRequested(String productIds);
}
