/*
 * Declares the callback that receives a file chooser's request code, result code and optional
 * result intent.
 */
package app.common

import android.content.Intent

interface FileChooserListener {
    fun onFileChooserResult(requestCode: Int, resultCode: Int, intent: Intent?)
}
