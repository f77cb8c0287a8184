/*
 * Callback pair that receives the dialog; the implementations shown dismiss it themselves.
 */
package app.catalogue;

import android.app.Dialog;

public interface DialogButtonListener {
    void onPositive(Dialog dialog);
    void onNegative(Dialog dialog);
}
