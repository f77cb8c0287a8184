/*
 * Single callback that BottomPopupDialog calls after its back key handler dismisses the dialog.
 */
package app.catalogue;

public interface CancelListener {
    void onCancel();
}
